/*
 * Checks that the multi-params link begin tag writes an opening anchor whose href is either a
 * context-relative page or a URL read from a bean property, with the tag body appended as the
 * query string. Each case builds a fresh tag, renders it through render and compares the whole
 * output.
 */
package com.galvedor.iframe.extensions.taglib;

import static org.junit.Assert.assertEquals;

import com.galvedor.iframe.extensions.taglib.multiparamslink.BeginTag;

import java.util.Collections;

import org.apache.struts.Globals;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;

/**
 * The begin tag opens an anchor to the page, or to the URL a bean holds, whose query string
 * is the tag's body.
 */
public class MultiParamsLinkTest {

	/**
	 * Drives the tag lifecycle by hand on one writer: start tag, body text, end tag, then closing
	 * text. The expected output puts the body inside the href, so the body has to be written after
	 * doStartTag and before doEndTag.
	 */
	private static String render(MockServletContext context, MockHttpServletRequest request, BeginTag tag) throws Exception {
		TextBodyContent oOut = new TextBodyContent();
		tag.setPageContext(TextBodyContent.pageContext(context, request, oOut));
		tag.doStartTag();
		oOut.print("a=1&amp;b=2");
		tag.doEndTag();
		oOut.print("Countries</a>");
		// Both \n and \r\n are stripped, so the comparison does not depend on how the tag breaks
		// its output into lines.
		return oOut.getString().replaceAll("\\r?\\n", "");
	}

	@Test
	public void opensAnAnchorWhoseQueryIsTheBody() throws Exception {
		MockServletContext oContext = new MockServletContext();
		// Registers a default Struts module with an empty prefix, so /countries.do is expected to
		// gain only the context path /app.
		oContext.setAttribute(Globals.MODULE_KEY, new ModuleConfigImpl(""));
		MockHttpServletRequest oRequest = new MockHttpServletRequest(oContext);
		oRequest.setContextPath("/app");

		BeginTag oTag = new BeginTag();
		oTag.setPage("/countries.do");
		oTag.setStyleClass("link");
		assertEquals("<a href=\"/app/countries.do?a=1&amp;b=2\" class=\"link\" >Countries</a>", render(oContext, oRequest, oTag));

		// The bean is a map, so property url resolves to its entry. That URL is used as it stands,
		// with no context path added, and no class attribute appears because none was set.
		oRequest.setAttribute("target", Collections.singletonMap("url", "http://127.0.0.1/list.do"));
		oTag = new BeginTag();
		oTag.setParamName("target");
		oTag.setParamProperty("url");
		assertEquals("<a href=\"http://127.0.0.1/list.do?a=1&amp;b=2\" >Countries</a>", render(oContext, oRequest, oTag));
	}
}
