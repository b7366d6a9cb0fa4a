/*
 * Renders a login or logout control depending on whether the session holds user info: without it
 * the login path and text are used, with it the logout ones. The text attribute is a message key
 * resolved through the Struts message resources, in the session locale when one is stored. The
 * control is either an anchor or a button whose onclick sets a location, optionally in a named
 * frame; write errors are ignored and the body is skipped.
 */
package com.galvedor.iframe.extensions.taglib.session;

import com.galvedor.iframe.base.web.action.BaseAction;
import com.galvedor.iframe.commons.usi.IUserSessionInfo;

import java.util.Locale;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.Globals;
import org.apache.struts.util.MessageResources;

public class LoginTag extends TagSupport 
{
	private String sName;
	private String sType;
	private String sLoginPath;
	private String sLogoutPath;
	private String sLoginText;
	private String sLogoutText;
	private String  sTarget;
	
	/**
	 * Key under which pageContext.findAttribute looks up the Struts message resources, defaulting
	 * to the standard Struts key.
	 */
	private String bundleKey=Globals.MESSAGES_KEY;
	
	public int doStartTag()
	{
		IUserSessionInfo USI=(IUserSessionInfo)(pageContext.getSession().getAttribute(BaseAction.USER_SESSION_INFO));
		if (USI==null) {
			renderTag(getLoginPath(),getLoginText());
		} else {
			renderTag(getLogoutPath(),getLogoutText());
		}
		return SKIP_BODY;
	}
    
    private void renderTag(String logPath, String logText) 
    {
        JspWriter out = pageContext.getOut();
        StringBuffer sb = new StringBuffer();
		MessageResources resources=(MessageResources)pageContext.findAttribute(bundleKey);
		// A stored session locale selects the message variant; without one the resources' default
		// locale is used.
		Locale currLocale=(java.util.Locale)pageContext.getSession().getAttribute(Globals.LOCALE_KEY);
		if (currLocale!=null) {
			logText=resources.getMessage(currLocale,logText);
		} else {
			logText=resources.getMessage(logText);
		}

        //  <input type="button" value="Go To Pager 1" onClick="child1.location.href='resource-references.html'">
        if ("link".equals(getType())) {
        	sb.append("<a href=\"");sb.append(logPath);sb.append("\"");
        	// A target becomes a plain target attribute on the anchor, so the link opens in that
        	// window or frame.
        	if (getTarget()!=null) 
        	{
        		sb.append(new StringBuffer(" target='").append(getTarget()).append("'").toString());
        	}
			sb.append(new StringBuffer(">").append(logText).append("</a>\n").toString());
            try {
             	 out.println(sb.toString());
          	} catch (Exception ignore) {	}
        } else {
        	String theLink;
        	if (getTarget()==null) 
        	{
        		theLink="location.href";
        	} else 
        	{
        		// With target main the button runs parent.main.location.href='<path>', loading the
        		// path into that sibling frame; without a target it replaces the current page.
        		theLink=new StringBuffer("parent.").append(getTarget()).append(".location.href").toString();
        	}
			sb.append("<input type=\"button\" value=\"");sb.append(logText);sb.append("\" ");
			sb.append("onclick=\"");
			sb.append(new StringBuffer(theLink).append("='").append(logPath).append("'\" />\n").toString());
            try {
             	 out.println(sb.toString());
          	} catch (Exception ignore) {}
		}

	}

	public String getName()
	{
		return sName;
	}
	
	public void setName(String sName)
	{
		this.sName=sName;
	}

	public String getType()
	{
		return sType;
	}
	
	public void setType(String sType)
	{
		this.sType=sType;
	}

	public String getLoginPath()
	{
		return sLoginPath;
	}
	
	public void setLoginPath(String sLoginPath)
	{
		this.sLoginPath=sLoginPath;
	}
	
	public String getLogoutPath()
	{
		return sLogoutPath;
	}
	
	public void setLogoutPath(String sLogoutPath)
	{
		this.sLogoutPath=sLogoutPath;
	}
	
	public String getLoginText()
	{
		return sLoginText;
	}
	
	public void setLoginText(String sLoginText)
	{
		this.sLoginText=sLoginText;
	}
	
	public String getLogoutText()
	{
		return sLogoutText;
	}
	
	public void setLogoutText(String sLogoutText)
	{
		this.sLogoutText=sLogoutText;
	}
	
	public String getTarget()
	{
		return sTarget;
	}
	
	public void setTarget(String sTarget)
	{
		this.sTarget=sTarget;
	}
	

}
