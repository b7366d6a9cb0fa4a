/*
 * Looks up one field of the session user info, chosen by name, and either stores it as a
 * page-scope string under var or prints it HTML-filtered. The field is read only when the session
 * object is the concrete UserSessionInfo type; otherwise, and for unrecognised names, the value is
 * an empty string.
 */
package com.galvedor.iframe.extensions.taglib.session;

import com.galvedor.iframe.base.web.action.BaseAction;
import com.galvedor.iframe.commons.usi.IUserSessionInfo;
import com.galvedor.itrust.aa.UserSessionInfo;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.util.ResponseUtils;

public class SessionInfoTag extends TagSupport 
{
	private String sName;
	private String sVar;
	
	public int doStartTag()
	{
		IUserSessionInfo USI=(IUserSessionInfo)(pageContext.getSession().getAttribute(BaseAction.USER_SESSION_INFO));
		JspWriter out = pageContext.getOut();
        StringBuffer sb = new StringBuffer();
        if (USI instanceof UserSessionInfo) 
		{
        	UserSessionInfo iTrust_USI = (UserSessionInfo)USI;
	        // Names are matched exactly and case-sensitively, and name must be set whenever such
	        // user info is present.
	        if (sName.equals("LoginId"))
	        {
				sb.append(iTrust_USI.getLoginId());
	        } else if (sName.equals("LoginType"))
	        {
				sb.append(iTrust_USI.getLoginType());
	        } else if (sName.equals("RemoteAddress"))
	        {
				sb.append(iTrust_USI.getRemoteAddress());
	        } else if (sName.equals("UserFirstName"))
	        {
				sb.append(iTrust_USI.getUserFirstName());
			} else if (sName.equals("UserLastName"))
	        {
				sb.append(iTrust_USI.getUserLastName());
			} else if (sName.equals("UserId"))
	        {
				sb.append(iTrust_USI.getUserId());
			}
        }
        
		try {
            // The stored variable keeps the raw text, while printed text goes through
            // ResponseUtils.filter, which escapes HTML special characters such as < and &.
            if (sVar!=null)
            {
            	pageContext.setAttribute(sVar,sb.toString());
            } else
            {
                out.print(ResponseUtils.filter(sb.toString()));
            }
		} catch (Exception e)
		{
			
		}
		
		return SKIP_BODY;
	}
	
	public String getName()
	{
		return sName;
	}
	public void setName(String sName)
	{
		this.sName=sName;
	}

	public String getVar()
	{
		return sVar;
	}
	public void setVar(String sVar)
	{
		this.sVar=sVar;
	}
}
