/*
 * JSP tag that completes the ChartProperties that DefineTag stored under the same id, copying in
 * its own size, type, title, label, orientation and flag attributes, and has ChartGenerator build
 * a JFreeChart. The chart is kept in the session or written as a PNG temporary file. An img tag is
 * then printed whose URL sends the action the chart id and storage mode. Failures are logged and
 * the page carries on.
 */
package com.galvedor.iframe.extensions.taglib.chart;

import com.galvedor.iframe.commons.logging.Logger;
import com.galvedor.iframe.extensions.tagutil.chart.ChartGenerator;
import com.galvedor.iframe.extensions.tagutil.chart.ChartProperties;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.strutsel.taglib.utils.EvalHelper;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.StandardEntityCollection;

public class DisplayTag extends TagSupport {

    private static final String CLASS_NAME = "com.galvedor.iframe.extensions.taglib.chart.DisplayTag"; 
    private static final Logger log = Logger.getLogger(CLASS_NAME);

    protected String sType;
    /**
     * Width and height stay text: they go into the properties and the img tag as given and are
     * parsed as integers only for file storage.
     */
    protected String sWidth;
    protected String sHeight;
    protected String sAction;
    protected String sTitle;
    protected String sCategoryLabel;
    protected String sSeriesLabel;
    protected String sOrientation;
    /**
     * Each flag is true only for a case-insensitive "true"; null or any other text gives false.
     */
    protected boolean bLegend;
    protected boolean bTooltips;
    protected boolean bUrls;
    /**
     * Holds "session" or "file". Null or empty means session, and any other value stores nothing
     * yet still prints the img tag.
     */
    protected String sStorage;

    public int doEndTag() {
        try {
            if (pageContext == null || pageContext.getOut() == null) {
                return EVAL_PAGE;
            }
        
            // set chart properties
            ChartProperties oProperties = 
                    (ChartProperties)pageContext.getAttribute(
                    DefineTag.CHART_PROPERTIES + "-" + getId());
            // Without an earlier DefineTag of the same id on this page the properties are null, so
            // this call throws and the catch logs it; nothing is printed.
            oProperties.setWidth(getWidth());
            oProperties.setHeight(getHeight());
            oProperties.setType(getType());
            oProperties.setTitle(getTitle());
            oProperties.setCategoryLabel(getCategoryLabel());
            oProperties.setSeriesLabel(getSeriesLabel());
            oProperties.setOrientation(sOrientation);
            oProperties.setLegend(bLegend);
            oProperties.setTooltips(bTooltips);
            oProperties.setUrls(bUrls);
        
            // generate chart
            ChartGenerator oGenerator = new ChartGenerator();
            JFreeChart oChart = oGenerator.generateChart(oProperties);

            // No img tag is printed when the generator returns no chart; the page continues
            // without an image.
            if (oChart == null) {
                log.warn("Unable to generate chart");
                return EVAL_PAGE;
            }
        
            // store chart
            String sChartId = getId();
            if (sStorage == null || sStorage.equals("") || 
                        sStorage.equals("session")) {
                // store with session for generation by another tag or action
                HttpSession oSession = pageContext.getSession();
                // The properties are kept too, under "<id>-properties", so both can be read back
                // from the session by id. Storage is then set to "session" so the URL names it
                // even when the attribute was left out.
                oSession.setAttribute(getId(), oChart);
                oSession.setAttribute(getId() + "-properties", oProperties);
                setStorage("session");
            } else if (sStorage.equals("file")) {
                /* exclusively as PNG image */
                String sTempDir = System.getProperty("java.io.tmpdir");
                if (sTempDir == null) {
                    throw new RuntimeException("Temporary directory system property (java.io.tmpdir) is null");
                }
                ChartRenderingInfo oRenderingInfo = 
                        new ChartRenderingInfo(new StandardEntityCollection());
                File oTempDir = new File(sTempDir);
                // Parsed before the file is created, so a non-numeric size fails without leaving
                // an empty file.
                int iWidth = Integer.parseInt(oProperties.getWidth());
                int iHeight = Integer.parseInt(oProperties.getHeight());
                // Written as <java.io.tmpdir>/<id>-chart<unique number>.png, so charts sharing an id
                // each keep their own file; the img tag names that file.
                File oFile = File.createTempFile(getId() + "-chart", ".png", oTempDir);
                // Drops the four-character ".png", so a file "sales-chart123.png" gives the URL id
                // "sales-chart123".
                sChartId = oFile.getName().substring(0, oFile.getName().length() - 4);
                ChartUtilities.saveChartAsPNG(oFile, oChart, iWidth, iHeight);
            }
        
            // write image tag
            JspWriter out = pageContext.getOut();
            out.print("<img src=\"");
            String sContext = 
                    ((HttpServletRequest)pageContext.getRequest()).getContextPath();
            out.print(sContext + sAction);
            // Picks the separator by whether the action already has a query. For example, context
            // "/app", action "/chart.do?x=1", id "sales" and session storage give
            // "/app/chart.do?x=1&id=sales&storage=session".
            out.print(sAction != null && sAction.indexOf("?") >= 0 ? "&" : "?");
            out.print("id=" + sChartId + "&");
            out.print("storage=" + getStorage());
            out.print("\" width=\"" + sWidth + "\" height=\"" + sHeight + "\">");
        } catch(Exception e) {
            // Covers a missing properties object, a bad size and write errors; anything already
            // printed stays in the output.
            log.error("Unable to display chart " + getId(), e);
        }  
        
        return EVAL_PAGE;
    }
    
    /**
     * Same expression evaluation as DefineTag.setId, so both tags must resolve to the same id
     * string for the properties lookup to match.
     */
    public void setId(String sId) {
        String sEval = null;
        try {
            sEval = EvalHelper.evalString("id", sId, this, pageContext);
        } catch(Exception e) {
            e.printStackTrace();
        }
        super.setId(sEval == null ? sId : sEval);
    }

    public String getWidth() {
        return sWidth;
    }
    
    public void setWidth(String sWidth) {
        this.sWidth = sWidth;
    }

    public String getHeight() {
        return sHeight;
    }
    
    public void setHeight(String sHeight) {
        this.sHeight = sHeight;
    }

    public String getAction(){
        return sAction;
    }
    
    public void setAction(String sAction) {
        this.sAction = sAction;
    } 

    public String getType() {
        return sType;
    }

    public void setType(String sType) {
        this.sType = sType;
    }

    public String getTitle() {
        return sTitle;
    }

    public void setTitle(String sTitle) {
        this.sTitle = sTitle;
    }

    public String getCategoryLabel() {
        return sCategoryLabel;
    }

    public void setCategoryLabel(String categoryLabel) {
        this.sCategoryLabel = categoryLabel;
    }

    public String getSeriesLabel() {
        return sSeriesLabel;
    }

    public void setSeriesLabel(String seriesLabel) {
        this.sSeriesLabel = seriesLabel;
    }

    public String getOrientation() {
        return sOrientation;
    }

    public void setOrientation(String sOrientation) {
        this.sOrientation = sOrientation;
    }

    /**
     * Reports the flag as "true" or "false", whatever case was given to the setter.
     */
    public String getLegend() {
        return bLegend ? "true" : "false";
    }
    
    public void setLegend(String sLegend) {
        this.bLegend = sLegend != null && sLegend.equalsIgnoreCase("true");
    }
    
    public String getTooltips() {
        return bTooltips ? "true" : "false";
    }
    
    public void setTooltips(String sTooltips) {
        this.bTooltips = sTooltips != null && sTooltips.equalsIgnoreCase("true");
    }
    
    public String getUrls() {
        return bUrls ? "true" : "false";
    }
    
    public void setUrls(String sUrls) {
        this.bUrls = sUrls != null && sUrls.equalsIgnoreCase("true");
    }
    
    public String getStorage() {
        return sStorage;
    }
    
    /**
     * Also called from doEndTag to record "session" when the attribute was empty.
     */
    public void setStorage(String sStorage) {
        this.sStorage = sStorage;
    }
    
}
