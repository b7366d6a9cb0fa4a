/*
 * JSP tag that, at its end, builds a ChartProperties from its id and source, with the bean named
 * by source as data producer, and stores it in page scope under "pageContextChartProperties-<id>"
 * for DisplayTag to read.
 */
package com.galvedor.iframe.extensions.taglib.chart;

import com.galvedor.iframe.extensions.tagutil.chart.ChartProperties;
import com.galvedor.iframe.extensions.tagutil.chart.IChartDataProducer;

import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.taglib.TagUtils;
import org.apache.strutsel.taglib.utils.EvalHelper;

public class DefineTag extends TagSupport {
	
	public static final String CHART_PROPERTIES = "pageContextChartProperties";
	private String sSource = null;
	
	public DefineTag() {
		super();
	}
	
	
	public int doEndTag() {
		
		ChartProperties oProperties = new ChartProperties();
		oProperties.setId(getId());
		oProperties.setSource(sSource);
		
		try {
			// A failed lookup or a bean of another type is printed and skipped, leaving no
			// producer; the properties are stored anyway.
			Object oDataProducer = TagUtils.getInstance().lookup(pageContext, sSource, null);
			oProperties.setDataProducer((IChartDataProducer)oDataProducer);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		pageContext.setAttribute(CHART_PROPERTIES + "-" + getId(),
				oProperties);
		
		return EVAL_PAGE;
	}
	
	
	/**
	 * The id is evaluated as an expression, keeping the literal when evaluation fails or yields
	 * null; setSource does the same.
	 */
	public void setId(String sId) {
		String sEval = null;
		try {
			sEval = EvalHelper.evalString("id", sId, this, pageContext);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		super.setId(sEval == null ? sId : sEval);	
	}
	

	public String getSource() {
		return sSource;
	}

	
	public void setSource(String sSource) {
		String sEval = null;
		try {
			sEval = EvalHelper.evalString("source", sSource, this, pageContext);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		this.sSource = sEval == null ? sSource : sEval;
	}

}
