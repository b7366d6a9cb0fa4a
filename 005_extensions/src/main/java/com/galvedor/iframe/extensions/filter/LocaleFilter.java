/*
 * Servlet filter that, whenever a request carries the locale cookie, turns the cookie value into a
 * Locale and stores it in the HTTP session for both Struts and JSTL formatting, then passes the
 * request on. Requests without the cookie go through unchanged, so a locale stored earlier in the
 * session stays in effect.
 */
package com.galvedor.iframe.extensions.filter;

import com.galvedor.iframe.commons.finder.CookieUtil;
import com.galvedor.iframe.commons.logging.Logger;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.jstl.core.Config;

import org.apache.struts.Globals;

/**
 * Detect and set the locale preference based on cookies.
 */

public class LocaleFilter implements Filter {

    public static String LOCALE_COOKIE = "locale_cookie";

    protected FilterConfig filterConfig = null;

    protected transient Logger log = Logger.getLogger(getClass());

    public void destroy() {
        this.filterConfig = null;
    }

    /**
     * Requests are cast to HttpServletRequest, so the filter expects to be mapped to HTTP
     * requests.
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {

        // get the cookie...
        String sLocale = getCookieLocale(request);

        // Only the language part is filled and the country is left empty, so a cookie value "fr"
        // gives language "fr" with no country. getSession() creates a session if the request has
        // none.
        if (sLocale != null) {
            // cookie found, override
            Locale locale = new Locale(sLocale, "");
            ((HttpServletRequest) request).getSession().setAttribute(Globals.LOCALE_KEY, locale);
            Config.set(((HttpServletRequest) request).getSession(), Config.FMT_LOCALE, locale);
        }

        chain.doFilter(request, response);
    }

    public void init(FilterConfig filterConfig) throws ServletException {
        this.filterConfig = filterConfig;
    }

    protected String getCookieLocale(ServletRequest request) {
        Cookie cookie = CookieUtil.getCookie((HttpServletRequest) request, LOCALE_COOKIE);
        if (cookie != null) {
            return cookie.getValue();
        }

        return null;
    }
}
