/*
 * Builds the paging and sorting state for a list from a web request. The current page comes from a
 * cookie through PaginationUtil, and the page size from the extensions.taglib.pagination.pageSize
 * property. The sort key and direction come from cookies through SortOrderUtil, checked against
 * the context's pipe-separated sortOrderList. All the work happens once, in the constructor; the
 * getters only read the results.
 */
package com.galvedor.iframe.extensions.tagutil;

import com.galvedor.iframe.commons.config.DefaultIFrameProperties;
import com.galvedor.iframe.commons.transform.SeparatorTokenizer;
import com.galvedor.iframe.commons.usi.IContext;
import com.galvedor.iframe.commons.usi.WebContext;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class PaginationSortOrderData
{

  /**
   * This field and iPageSize stay -1 when the context is not a WebContext, because the constructor
   * then sets nothing.
   */
  private int iCurrentPage  = -1;
  private int iPageSize     = -1;
  private String sSortValue = null;
  private boolean bAscending = true;
  private List oSortOrderList = null;

  public PaginationSortOrderData(IContext oContext)
  {

    if (oContext instanceof WebContext)
    {
      WebContext oWebContext = (WebContext) oContext;

      HttpServletRequest request = oWebContext.getRequest();

      String sCurrentPage = PaginationUtil.getCurrentPage(request, "1");
      // An empty cookie value falls back to page 1. A non-numeric value makes parseInt throw
      // NumberFormatException out of the constructor.
      if (sCurrentPage != null && !sCurrentPage.equals(""))
      {
        iCurrentPage = Integer.parseInt(sCurrentPage);
      }else{
        iCurrentPage=1;
      }

      String sPageSize = DefaultIFrameProperties.getPropertyAsString(
                       "extensions.taglib.pagination.pageSize", "10");
      iPageSize = Integer.parseInt(sPageSize);

      String sSortList   = (String) oContext.get("sortOrderList");
      // Keeps the cookie value only if it matches a list key, ignoring case; otherwise takes the
      // first key. With list "name|date", a cookie "DATE" gives "DATE" and a cookie "size" gives
      // "name".
      sSortValue = SortOrderUtil.getSortValue(request, null, null, sSortList);
      
      String defaultOrderTypeStr = (String) oContext.get("defaultOrderType");
      Boolean defaultOrderType = null;
      // Boolean(String) is true only for "true" in any case, so "yes" means descending; a missing
      // value means ascending.
      if(defaultOrderTypeStr != null)
        defaultOrderType = new Boolean(defaultOrderTypeStr);
      else
        defaultOrderType = new Boolean(true);
      Boolean oSortOrder = SortOrderUtil.getSortOrder(request, defaultOrderType);
      if (oSortOrder != null)
      {
        bAscending = oSortOrder.booleanValue();
      }
      
      if(sSortList != null){
        this.oSortOrderList = new ArrayList();
        SeparatorTokenizer st = new SeparatorTokenizer(sSortList, "|");
        while(st.hasMoreTokens()){
          oSortOrderList.add(st.nextToken());
        }
      }
    }
  }

  
  /**
   * @return Returns the iCurrentPage.
   */
  public int getCurrentPage()
  {
    return iCurrentPage;
  }
  /**
   * @return Returns the iPageSize.
   */
  public int getPageSize()
  {
    return iPageSize;
  }
  /**
   * @return Returns the sSortValue.
   */
  public String getSortValue()
  {
    return sSortValue;
  }
  /**
   * @return Returns the bAscending.
   */
  public boolean isAscending()
  {
    return bAscending;
  }
  
  
  /**
   * @return Returns the sort order [ASC or DESC]
   */
  public String getSortOrder(){
    if(bAscending){
      return "ASC";
    }else{
      return "DESC";
    }
  }
  
  /**
   * Utility function to get the start index for the paginated search
   * @return Returns the start index
   */
  public int getStartIndex(){
    // Gives the zero-based offset of the page's first row: page 3 with size 10 gives (3-1)*10 =
    // 20.
    return (iCurrentPage-1)*iPageSize;
  }
  
  /**
   * @return Returns the oSortOrderList.
   */
  public List getSortOrderList(){
    return oSortOrderList;
  }
}
