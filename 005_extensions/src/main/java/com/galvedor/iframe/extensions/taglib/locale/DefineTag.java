/*
 * Reads the configured language codes and display names, splits each on spaces, and puts them in
 * page scope as "LanguageList" and "LanguageName" for DisplayTag's doEndTag to read.
 */
package com.galvedor.iframe.extensions.taglib.locale;

import com.galvedor.iframe.commons.config.DefaultIFrameProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.jsp.tagext.TagSupport;

public class DefineTag extends TagSupport {

	public DefineTag() {
	    super();
	}

	public int doStartTag() {
		String localeList = DefaultIFrameProperties.getPropertyAsString( 
		        "extensions.taglib.locale.languages", "en");
		
		String nameList = DefaultIFrameProperties.getPropertyAsString(
				"extensions.taglib.locale.display", "English");
		
		// Entries pair by position: "en fr" with "English French" gives en with English and fr
		// with French. A display name therefore cannot contain a space.
		StringTokenizer st = new StringTokenizer(localeList, " ");
		List<String> lstLang = new ArrayList<String>();
		while (st.hasMoreTokens()) {
			lstLang.add( st.nextToken());
		}
		
		
		st = new StringTokenizer(nameList, " ");
		List<String> lstDisp = new ArrayList<String>();
		while (st.hasMoreTokens()) {
			lstDisp.add( st.nextToken());
		}
		
		
		pageContext.setAttribute( "LanguageList", lstLang);
		pageContext.setAttribute( "LanguageName", lstDisp);
		

		return SKIP_BODY;
	}
}
