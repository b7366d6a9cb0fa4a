/*
 * Copies the user's role collection from the session user info into a page-scope variable named by
 * var, writing no output and skipping the body; only the name UserRoles is acted on.
 */
package com.galvedor.iframe.extensions.taglib.session;

import com.galvedor.iframe.base.web.action.BaseAction;
import com.galvedor.iframe.commons.usi.IUserSessionInfo;

import javax.servlet.jsp.tagext.TagSupport;

public class CollectionTag extends TagSupport 
{
	private String sName;
	private String sVar;
	
	public int doStartTag()
	{
		IUserSessionInfo USI=(IUserSessionInfo)(pageContext.getSession().getAttribute(BaseAction.USER_SESSION_INFO));
		try {
			// A null name, missing session user info or any other exception is swallowed, leaving
			// the variable unset.
			if (sName.equals("UserRoles")) {
				if (sVar!=null) {
					pageContext.setAttribute(sVar,USI.getUserRoles());
				}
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
