/*
 * Exercises the locale switch end to end against mock servlet objects. ChangeLocaleAction takes
 * the language from the "code" parameter and is expected to store the locale in the session twice,
 * under the Struts key and as the JSTL fmt locale, and to send a "locale_cookie" on the root path.
 * LocaleFilter must turn that cookie back into the same session values before it calls the rest of
 * the chain. DefineTag and DisplayTag write the language chooser, whose script calls the action,
 * into a captured body. Each test builds its own request, so no session is shared between them.
 */
package com.galvedor.iframe.extensions.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galvedor.iframe.extensions.filter.LocaleFilter;
import com.galvedor.iframe.extensions.taglib.TextBodyContent;
import com.galvedor.iframe.extensions.taglib.locale.DefineTag;
import com.galvedor.iframe.extensions.taglib.locale.DisplayTag;

import java.util.Locale;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.jstl.core.Config;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

/**
 * ChangeLocaleAction sets the session locale (Struts and JSTL) and the locale cookie;
 * LocaleFilter restores the locale from that cookie in a new session; the locale tags render the
 * chooser that calls the action.
 */
public class LocaleTest {

	@Test
	public void changeLocaleSetsSessionLocaleAndCookie() throws Exception {
		// The mapping holds only a "success" forward, and the assertSame below requires the action
		// to return that very instance.
		ActionMapping oMapping = new ActionMapping();
		ActionForward oSuccess = new ActionForward("success", "/index.jsp", false);
		oMapping.addForwardConfig(oSuccess);
		MockHttpServletRequest oRequest = new MockHttpServletRequest("GET", "/changeLocale.do");
		// Locale.FRENCH has language "fr" and no country, so the equality checks below need the
		// action to build the locale from the code alone.
		oRequest.addParameter("code", "fr");
		MockHttpServletResponse oResponse = new MockHttpServletResponse();

		// The form argument is null, so the action must not depend on an ActionForm.
		assertSame(oSuccess, new ChangeLocaleAction().execute(oMapping, null, oRequest, oResponse));

		assertEquals(Locale.FRENCH, oRequest.getSession().getAttribute(Globals.LOCALE_KEY));
		// Config.get with a session reads the JSTL session-scoped fmt locale, the value that fmt
		// tags on later pages will pick up.
		assertEquals(Locale.FRENCH, Config.get(oRequest.getSession(), Config.FMT_LOCALE));
		Cookie oCookie = oResponse.getCookie("locale_cookie");
		assertNotNull(oCookie);
		assertEquals("fr", oCookie.getValue());
		// A cookie on path "/" is sent with every request to the application, which is how the
		// filter sees it on "/index.jsp" in the next test.
		assertEquals("/", oCookie.getPath());
	}

	@Test
	public void localeFilterRestoresTheLocaleFromTheCookieBeforeTheChain() throws Exception {
		// A one-element array, because the anonymous chain can only capture final locals; it
		// records what the session held while the chain ran, which proves the locale was set
		// before the chain was called.
		final Locale[] aoSeen = new Locale[1];
		FilterChain oChain = new FilterChain() {
			public void doFilter(ServletRequest request, ServletResponse response) {
				aoSeen[0] = (Locale) ((HttpServletRequest) request).getSession().getAttribute(Globals.LOCALE_KEY);
			}
		};
		MockHttpServletRequest oRequest = new MockHttpServletRequest("GET", "/index.jsp");
		oRequest.setCookies(new Cookie[] {new Cookie("locale_cookie", "fr")});
		new LocaleFilter().doFilter(oRequest, new MockHttpServletResponse(), oChain);

		assertEquals(Locale.FRENCH, aoSeen[0]);
		assertEquals(Locale.FRENCH, Config.get(oRequest.getSession(), Config.FMT_LOCALE));

		// The same chain runs again and overwrites aoSeen[0] with the new request's fresh session
		// value, so a null result means the filter set nothing without the cookie.
		MockHttpServletRequest oNoCookie = new MockHttpServletRequest("GET", "/index.jsp");
		new LocaleFilter().doFilter(oNoCookie, new MockHttpServletResponse(), oChain);
		assertNull("without the cookie the session locale is left alone", aoSeen[0]);
	}

	@Test
	public void localeTagsRenderTheChooserOfTheConfiguredLanguages() throws Exception {
		MockServletContext oContext = new MockServletContext();
		MockHttpServletRequest oRequest = new MockHttpServletRequest(oContext);
		oRequest.setContextPath("/app");
		// Because the session holds English, the chooser must mark the "en" option as selected, as
		// asserted at the end.
		oRequest.getSession().setAttribute(Globals.LOCALE_KEY, Locale.ENGLISH);
		TextBodyContent oOut = new TextBodyContent();
		// Everything the tags print through this page context ends up in oOut, which getString
		// reads back.
		PageContext oPage = TextBodyContent.pageContext(oContext, oRequest, oOut);
		DefineTag oDefine = new DefineTag();
		oDefine.setPageContext(oPage);
		oDefine.doStartTag();
		// The display tag runs after the define tag on the same page context and gets both its
		// start and end calls, so its output may come from either step.
		DisplayTag oDisplay = new DisplayTag();
		oDisplay.setPageContext(oPage);
		oDisplay.setForward("/changeLocale.do");
		oDisplay.doStartTag();
		oDisplay.doEndTag();

		String sHtml = oOut.getString();
		// The expected script joins the context path "/app" to the forward and then appends the
		// chosen language as the "code" parameter; the "\n" inside the string must match the
		// generated text exactly.
		assertTrue(sHtml, sHtml.indexOf("top.location.href = '/app/changeLocale.do'\n+ '?code=' + lg;") >= 0);
		assertTrue(sHtml, sHtml.indexOf("<option value=\"en\" selected=\"selected\">English</option>") >= 0);
	}
}
