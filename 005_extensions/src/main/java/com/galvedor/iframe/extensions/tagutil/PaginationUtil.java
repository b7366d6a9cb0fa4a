package com.galvedor.iframe.extensions.tagutil;

import com.galvedor.iframe.commons.finder.CookieUtil;
import com.galvedor.iframe.extensions.taglib.pagination.CollectionTag;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility class to perform common functions in pagination tag libraries.
 */

public class PaginationUtil
{
  /**
   * Holds static helpers only and is never instantiated.
   */
  private PaginationUtil()
  {
  }
  
  /**
   * Use this method to retrieve the currently selected page during search result
   * display. The value of this field is stored in a cookie.
   * 
   * @param request HttpServletRequest
   * @param sDefaultValue String - the default page value
   * @return String the current page selected; otherwise the sDefaultValue is returned
   */
  public static String getCurrentPage(HttpServletRequest request, String sDefaultValue)
  {
    // The cookie value is returned as is, without parsing. An empty value is returned instead of
    // the default.
    String sValue = CookieUtil.getCookieValue(request,
        CollectionTag.COOKIE_PAGE);

    if (sValue != null)
    {
      return sValue;
    }

    return sDefaultValue;
  }
  
  /**
   * Use this method to retrieve the currently selected page during search result
   * display. The value of this field is stored in a cookie.
   * This method allows you to specify a specific cookie name.
   * 
   * @param request HttpServletRequest
   * @param CookieName String - the cookie name
   * @param sDefaultValue String - the default page value
   * @return String the current page selected; otherwise the sDefaultValue is returned
   */
  public static String getCurrentPage(HttpServletRequest request, String CookieName, String sDefaultValue)
  {
    // Both CookieName and CollectionTag.COOKIE_PAGE go to the cookie lookup, and CookieUtil
    // decides how they combine.
    String sValue = CookieUtil.getCookieValue(request,
        CookieName, CollectionTag.COOKIE_PAGE);

    if (sValue != null)
    {
      return sValue;
    }

    return sDefaultValue;
  }
  
}
