/*
 * Switches the user's locale to the language in the "code" request parameter. It sets the locale
 * three ways: for Struts through setLocale, for JSTL formatting through the session's
 * Config.FMT_LOCALE, and in a cookie named by LocaleFilter.LOCALE_COOKIE. It then forwards to
 * "success".
 */
package com.galvedor.iframe.extensions.action;

import com.galvedor.iframe.extensions.filter.LocaleFilter;

import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.jstl.core.Config;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ChangeLocaleAction extends Action {

	public ChangeLocaleAction() {
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		String localeCode = request.getParameter("code");
		// Only the language is set and the country is left empty; a missing "code" parameter makes
		// this constructor throw NullPointerException.
		Locale locale = new Locale(localeCode, "");

		setLocale(request, locale);

		Config.set(request.getSession(),
				   Config.FMT_LOCALE,
				   locale);

		Cookie localeCookie = new Cookie(LocaleFilter.LOCALE_COOKIE,request.getParameter("code"));
		// The cookie lasts 3000 seconds, which is 50 minutes, and its path "/" sends it with every
		// request to the host.
		localeCookie.setMaxAge(3000);
		localeCookie.setPath("/");
		
		response.addCookie(localeCookie);
		
		return mapping.findForward("success");
	}

}
