package com.galvedor.iframe.extensions.tagutil;

import com.galvedor.iframe.commons.finder.CookieUtil;
import com.galvedor.iframe.commons.transform.SeparatorTokenizer;
import com.galvedor.iframe.extensions.taglib.sortorder.DefineTag;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility class to perform common functions in sort order tag libraries
 */
public class SortOrderUtil
{

  /**
   * Use this method to retrieve the currently selected value for sort.
   * 
   * @param request HttpServletRequest
   * @param sDefaultValue String - the default value
   * @return String the current sort value; otherwise the sDefaultValue is returned
   */
  public static String getSortValue(HttpServletRequest request, 
                                    String sDefaultValue)
  {
    // Same cookie-or-default rule as above, and the value is not checked against any list of keys.
    String sValue = CookieUtil.getCookieValue(request,
        DefineTag.COOKIE_SORT_VALUE);

    if (sValue != null)
    {
      return sValue;
    }

    return sDefaultValue;
  }

  /**
   * Use this method to retrieve the currently selected value for sort.
   * 
   * @param request HttpServletRequest
   * @param CookieName String - the cookiename of the sort function
   * @param sDefaultValue String - the default value used if cookie not found
   * @return String the current sort value; otherwise the sDefaultValue is returned
   */
  public static String getSortValue(HttpServletRequest request, 
                                    String CookieName, 
                                    String sDefaultValue)
  {
    String sValue = CookieUtil.getCookieValue(request,
        CookieName, DefineTag.COOKIE_SORT_VALUE);

    if (sValue != null)
    {
      return sValue;
    }

    return sDefaultValue;
  }
  
  /**
   * Use this method to retrieve the currently selected value for sort.
   * 
   * @param request HttpServletRequest
   * @param CookieName String - the cookiename of the sort function
   * @param sDefaultValue String - the default value used if cookie not found
   * @param sSortList the sortList
   * @return String the current sort value if it is in the sort list; otherwise the first
   *         sort key of the list, or the sDefaultValue if there is none
   */
  public static String getSortValue (HttpServletRequest request,
                                     String CookieName,
                                     String sDefaultValue,
                                     String sSortList)
  {
    // sValue may be null here. equalsIgnoreCase(null) is false, so a missing cookie counts as not
    // found in the list.
    String sValue = CookieUtil.getCookieValue(request,
        CookieName, DefineTag.COOKIE_SORT_VALUE);
    
    //determine the first sort key in the sortList and whether
    //the sort value is in the sort list
    String sFirstKey = null;
    // Only the first token is kept as the fallback key.
    boolean bFirst = true;
    if(sSortList != null){
      SeparatorTokenizer st = new SeparatorTokenizer(sSortList, "|");
      boolean bFound = false;
      // The loop stops at the first case-insensitive match. The returned value keeps the cookie's
      // casing, not the list's.
      while(st.hasMoreTokens() && !bFound){
        String sKey = st.nextToken();
        if(bFirst){
          sFirstKey = sKey;
          bFirst = false;
        }
        if(sKey.equalsIgnoreCase(sValue)){
          bFound = true;
        }
  
      }
      // A cookie value that is not among the listed keys is dropped, so callers only ever get a
      // listed key. For example, list "name|date" with cookie "size" returns "name".
      if(!(bFound)) sValue = null;
    }

    
    if (sValue != null)
    {
      return sValue;
    }
    
    
    // The list's first key wins over sDefaultValue. sDefaultValue is used only when the list is
    // null or yields no token.
    return ((sFirstKey != null) ? sFirstKey : sDefaultValue);
  }

  /**
   * Use this method to retrieve the currently selected value for sort order.
   * 
   * @param request HttpServletRequest
   * @param oDefaultValue Boolean - the default sort order
   * @return Boolean the current sort order; otherwise the oDefaultValue is returned
   */
  public static Boolean getSortOrder(HttpServletRequest request, 
                                     Boolean oDefaultValue)
  {
    String sValue = CookieUtil.getCookieValue(request,
        DefineTag.COOKIE_ASCENDING_ORDER);

    if (sValue != null)
    {
      // Any cookie value other than "true", ignoring case, means descending.
      return new Boolean(sValue);
    }

    return oDefaultValue;
  }

  /**
   * Use this method to retrieve the currently selected value for sort order.
   * 
   * Includes a cookie identifier for the sort tag, in the event there are more than 1 sort
   * tag in the page.
   * @param request HttpServletRequest
   * @param CookieName String cookie name
   * @param oDefaultValue Boolean - the default sort order
   * @return Boolean the current sort order; otherwise the oDefaultValue is returned
   */
  public static Boolean getSortOrder(HttpServletRequest request,
                                     String CookieName,
                                     Boolean oDefaultValue)
  {
    // Per-tag cookie variant, with the same true/false parsing as above.
    String sValue = CookieUtil.getCookieValue(request,
        CookieName, DefineTag.COOKIE_ASCENDING_ORDER);

    if (sValue != null)
    {
      return new Boolean(sValue);
    }

    return oDefaultValue;
  }
}
