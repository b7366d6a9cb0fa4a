/*
 * Renders a language chooser. doStartTag writes a setLang script, and doEndTag builds either a
 * select list or a column of links from the lists DefineTag placed in page scope, so DefineTag
 * must run earlier on the same page.
 */
package com.galvedor.iframe.extensions.taglib.locale;

import java.util.List;
import java.util.Locale;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.Globals;

public class DisplayTag extends TagSupport {
	/**
	 * Any value other than these two makes doEndTag write no chooser, only the script.
	 */
	private String selectType = "DropDown"; // Possible values are "DropDown" and "Listing"
	private String forward;
	
	public DisplayTag() {
		super();
	}

	public int doStartTag() {
		JspWriter out = pageContext.getOut();
		StringBuffer sb = new StringBuffer();
		sb.append( "<script type=\"text/javascript\" locale=\"Javascript1.1\"> \n");
		sb.append( "function setLang(lg) {\n");
		// Retrieve ContextPath
		ServletRequest servletReq = pageContext.getRequest();
		String contextPath = "";
		if (servletReq instanceof HttpServletRequest) {
			contextPath = ((HttpServletRequest)servletReq).getContextPath(); 
		}
		// With context path "/app", forward "/lang.do" and lg "fr", the script sends the top
		// window to "/app/lang.do?code=fr".
		sb.append( "top.location.href = '" + contextPath + forward + "'\n" );
		sb.append( "+ '?code=' + lg;}\n" );
		sb.append( "</script>\n" );	
		
		try {
			out.println(sb.toString());
		} catch (Exception e) {}
		return SKIP_BODY;
	}

	public int doEndTag() {
		List lstLang = (List)pageContext.getAttribute("LanguageList");
		List lstDisp = (List)pageContext.getAttribute("LanguageName");
		
		// Without LanguageList the page gets only the script.
		if (lstLang == null) {
			return EVAL_PAGE;
		}
		
		if (selectType.equals("Listing")) {
			generateListing( lstLang, lstDisp );
		} else if (selectType.equals("DropDown")) {
			generateDropDown( lstLang, lstDisp );
		}
		return EVAL_PAGE;
	}
	
	public void generateDropDown( List lstLang, List lstDisp) {
		JspWriter out = pageContext.getOut();
		StringBuffer sb = new StringBuffer();
		sb.append( "<select name=\"iextend.locale.name\" " +				
				   "onchange=\"setLang(this.options[this.selectedIndex].value);\">\n");
		
		// The session must hold a Struts locale. Its toString, such as "en_US", must equal a list
		// code exactly for that option to be preselected, so "en" does not match "en_US".
		String currentLocale = ((Locale)pageContext.getSession().
				getAttribute(Globals.LOCALE_KEY)).toString();
		
		// lstDisp must hold at least as many names as lstLang, or get(i) throws.
		for (int i = 0; i < lstLang.size(); i++) {
			String sLang = (String)lstLang.get(i);
			String sDisp = (String)lstDisp.get(i);
			
			if (sLang.equals(currentLocale)) {
				sb.append( "<option value=\"" + sLang + "\" selected=\"selected\">" +
						sDisp + "</option>\n");
			} else {
				sb.append( "<option value=\"" + sLang + "\">" + sDisp +
				   "</option>\n");
			}			
		}
		sb.append( "</select>\n" );
		try {
			out.println(sb.toString());			
		} catch (Exception e) {} // ignore
	}
	public void generateListing( List lstLang, List lstDisp) {
		JspWriter out = pageContext.getOut();
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < lstLang.size(); i++) {
			String sLang = (String)lstLang.get(i);
			String sDisp = (String)lstDisp.get(i);
			// Each link calls the setLang function written by doStartTag.
			sb.append( "<a href=\"javascript:setLang('" + sLang +
					"')\">" + sDisp + "</a>\n");
			sb.append( "<br>\n" );
		}		
		
		try {
			out.println(sb.toString());			
		} catch (Exception e) {} // ignore
	}

	public String getForward() {
		return forward;
	}

	public void setForward(String string) {
		forward = string;
	}

	public String getType() {
		return selectType;
	}

	public void setType(String string) {
		selectType = string;
	}

}
