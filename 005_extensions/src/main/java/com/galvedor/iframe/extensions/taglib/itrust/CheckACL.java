/*
 * Shows its body only when the user session info held in the HTTP session allows the resource
 * named by tagId for tagType; otherwise the body is skipped.
 */
package com.galvedor.iframe.extensions.taglib.itrust;

import com.galvedor.iframe.base.web.action.BaseAction;
import com.galvedor.iframe.commons.usi.IUserSessionInfo;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class CheckACL extends BodyTagSupport {
	private String sTagId = null;
	private String sTagType = null;
	
	public String getTagId() {
	    return sTagId;
	}
	
	public void setTagId(String sTagId) {
	    this.sTagId = sTagId;
	}
	
	public String getTagType() {
	    return sTagType;
	}
	
	public void setTagType(String sTagType) {
	    this.sTagType = sTagType;
	}
		
	public int doStartTag() throws JspException {
		// An unset tagType defaults to "JSP_TAG", and the default is written back to the field.
		if (sTagType == null)
			sTagType = "JSP_TAG";
		
		IUserSessionInfo USI = (IUserSessionInfo) pageContext.getSession().
			getAttribute(BaseAction.USER_SESSION_INFO);
            
		// If the session holds no session info, the body is skipped as well.
		if (USI != null && USI.isResourceAllowed(sTagId, sTagType))
			return EVAL_BODY_INCLUDE;
		else
			return SKIP_BODY;
    }

    public int doEndTag() throws JspException {
    	return EVAL_PAGE;
    }
}
