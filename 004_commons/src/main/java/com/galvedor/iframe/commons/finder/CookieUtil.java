/*
 * Reads and writes servlet cookies by name, with an optional prefix put in front of the name.
 * Reading scans the request's cookies for a match, and the value getters build on that scan.
 * Writing builds one Cookie and adds it to the response, leaving max age and path unset unless
 * they are given.
 */
package com.galvedor.iframe.commons.finder;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This contains methods to retrieve cookies from the incoming request 
 * and set cookies in the outgoing response.
 * 
 */
public class CookieUtil
{
	public static Cookie getCookie(HttpServletRequest request, String strName)
	{
		return getCookie(request, null, strName);
	}
	
	public static Cookie getCookie(HttpServletRequest request, String strPrefix, String strName)
	{
		Cookie cookies[] = request.getCookies();

		if (cookies == null)
			return null;
		
		if ((strPrefix != null) && (strPrefix.length() > 0))
		{
			// The prefix is trimmed before joining, so prefix " app_" with name "id" looks up
			// "app_id".
			strName = strPrefix.trim() + strName;
		}

		Cookie cookie = null;
		// The last matching cookie wins, and a match whose max age is 0 is skipped.
		for (int i = 0; i < cookies.length; i++)
		{
			if (cookies[i].getName().equals(strName) && cookies[i].getMaxAge() != 0)
				cookie = cookies[i];
		}

		return cookie;
	}

	public static String getCookieValue(HttpServletRequest request, String strName)
	{
		return getCookieValue(request, null, strName);
	}

	public static String getCookieValue(HttpServletRequest request, String strPrefix, String strName)
	{

		if ((strPrefix != null) && (strPrefix.length() > 0))
		{
			strName = strPrefix.trim()	+	strName;
		}

		// The prefix is already joined into strName, so the two-argument getCookie passes a null
		// prefix and the prefix is not added twice.
		Cookie cookie = getCookie(request, strName);

		// If cookie is null, return null.
		if (cookie == null)
		{
			return null;
		}

		return cookie.getValue();
	}

	public static void setCookie(HttpServletResponse response, String strName, String strValue)
	{
		setCookie(response, null, strName, strValue);
	}

	public static void setCookie(HttpServletResponse response, String strPrefix, String strName, String strValue)
	{
		// Integer.MIN_VALUE marks "no age given", so setMaxAge is not called and the cookie keeps
		// its default max age.
		setCookie(response, strPrefix, strName, strValue, Integer.MIN_VALUE, null);
	}

	public static void setCookie(HttpServletResponse response, String strPrefix, String strName, String strValue, int intAge, String strPath)
	{
		if ((strPrefix != null) && strPrefix.length() > 0)
		{
			strName = strPrefix + strName;
		}

		Cookie cookie = new Cookie(strName, strValue);

		if (intAge != Integer.MIN_VALUE)
		{
			cookie.setMaxAge(intAge);
		}

		if (strPath != null)
		{
			cookie.setPath(strPath);
		}
		response.addCookie(cookie);
	}
}
