/*
 * Resolves the current sort column and direction for one table and publishes them as page
 * attributes for later ParameterTag links, so it must come before them on the page. Both values
 * come first from cookies named with the table id prefix, then from defaults: the default
 * attribute for the column, and a Boolean request attribute defaultOrderType, else ascending, for
 * the direction. It also writes a JavaScript function that stores a newly chosen column and
 * direction in those cookies and calls resubmit(), which the page has to supply.
 */
package com.galvedor.iframe.extensions.taglib.sortorder;

import com.galvedor.iframe.commons.finder.CookieUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class DefineTag extends TagSupport 	
{
	/**
	 * Suffixes joined after the table id; with table id orders the column cookie is
	 * orderscookie.sortOrderValue and the page attribute is orderssortOrder.sortValue.
	 */
	public static String SORT_VALUE = "sortOrder.sortValue";
	public static String ASCENDING_ORDER = "sortOrder.ascendingOrder";
	public static String COOKIE_SORT_VALUE = "cookie.sortOrderValue";
	public static String COOKIE_ASCENDING_ORDER = "cookie.sortOrderAscendingOrder";	

	// Attributes
	private String sDefault = null;
    private String sTableId = "";
    private Boolean oIsAscendingOrder = new Boolean(true);
    
	public String getDefault()
	{
		return sDefault;
	}

	public void setDefault(String val)
	{
		sDefault = val;
	}
    
    public String getTableId() 
    { 
    	return sTableId; 
    }
    
    public void setTableId(String p) 
    { 
    	sTableId = p; 
    }
    
	/** Processing the end tag */
	public int doEndTag()
		throws JspException
	{

		String sSortValue = null;
       sSortValue = CookieUtil.getCookieValue((HttpServletRequest) pageContext.getRequest(), sTableId + COOKIE_SORT_VALUE);
       if (sSortValue == null && sDefault != null) sSortValue = sDefault;
       
		String sAscendingOrder = null;
		sAscendingOrder = CookieUtil.getCookieValue((HttpServletRequest) pageContext.getRequest(), sTableId + COOKIE_ASCENDING_ORDER);
		if (sAscendingOrder != null) 
        {
           // The Boolean string constructor yields true only for "true" in any letter case, so any
           // other cookie text means descending.
           oIsAscendingOrder = new Boolean(sAscendingOrder);
        }
        else
        {
			Boolean bOrderType = (Boolean)pageContext.getRequest().getAttribute("defaultOrderType");
			if (bOrderType == null)
            {
            	oIsAscendingOrder = new Boolean(true);
        	}
            else
            {
				oIsAscendingOrder = bOrderType;
            }
        }

		StringBuffer sb = new StringBuffer();
		sb.append("\n");
		sb.append("<script type=\"text/javascript\" language=\"Javascript1.1\"> \n");
		sb.append("<!--//\n");
		// The function name also carries the table id, so several tables on one page each get
		// their own doSortOrder function.
		sb.append("function doSortOrder" + sTableId + " ( sortValue, sortOrder )\n");
		sb.append("{\n");
		sb.append("  document.cookie='" + sTableId + COOKIE_SORT_VALUE + "=' + sortValue + ';';\n");
		sb.append("  document.cookie='" + sTableId + COOKIE_ASCENDING_ORDER + "=' + sortOrder + ';';\n");
		sb.append("  resubmit(); // To be provided by individual applications\n");
		sb.append("}\n");
		sb.append("-->\n");
		sb.append("</script>\n");

		try
		{
			JspWriter out = pageContext.getOut();
			out.println(sb.toString());
		}
		catch (IOException x)
		{
			x.printStackTrace();
		}
       	if (sSortValue != null) 
       		pageContext.setAttribute(sTableId + SORT_VALUE, sSortValue);
       	if (oIsAscendingOrder != null) 
       		pageContext.setAttribute(sTableId + ASCENDING_ORDER, oIsAscendingOrder);

       	return EVAL_PAGE;
	}

//--------------------------------------------------------------------------

} // Class DefineTag
