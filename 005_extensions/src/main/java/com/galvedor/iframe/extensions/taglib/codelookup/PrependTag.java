/*
 * Puts one extra CodeLookupTO, built from paramId and paramDesc, at the front of a code Vector
 * already stored under the tag's id, such as the one CollectionTag stores.
 */
package com.galvedor.iframe.extensions.taglib.codelookup;

import com.galvedor.iframe.extensions.tagutil.codelookup.CodeLookupTO;

import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.taglib.TagUtils;

public class PrependTag extends TagSupport
{
	private String sParamId = null;
	private String sParamDesc = null;
	
	protected String sScope = null;
	
	public String getParamId() {
	    return sParamId;
	}
	
	public void setParamId(String sParamId) {
	    this.sParamId = sParamId;
	}
	
	public String getParamDesc() {
	    return sParamDesc;
	}
	
	public void setParamDesc(String sParamDesc) {
	    this.sParamDesc = sParamDesc;
	}
	
	public int doEndTag() throws JspException 
	{
		CodeLookupTO oTO = new CodeLookupTO();
		oTO.setCodeId(sParamId);
		oTO.setCodeDesc(sParamDesc);
		// A Vector must already exist under id in sScope (all scopes when null), or clone throws
		// NullPointerException.
		Vector vCode = (Vector) TagUtils.getInstance().lookup(pageContext, id, sScope);
		// Only the shallow copy gets the new entry, so the Vector found by lookup keeps its
		// contents and just the page attribute is replaced.
		Vector vCodeCopy = (Vector) vCode.clone();
		vCodeCopy.insertElementAt(oTO, 0);
		pageContext.setAttribute(id, vCodeCopy);
		
		return EVAL_PAGE;
	}
}
