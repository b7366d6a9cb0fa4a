/*
 * Wraps its body in a link that re-sorts the table by this column, calling the doSortOrder
 * function written by DefineTag for the same table id. The start tag reads the current column and
 * direction from DefineTag's page attributes and offers the opposite direction; the end tag closes
 * the link and, when this column is the current one, adds an arrow for the current direction.
 */
package com.galvedor.iframe.extensions.taglib.sortorder;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class ParameterTag extends TagSupport 	
{
	private String sValue = null;
	private String sStyleClass = null;
    private String sTableId = "";
	
    /**
     * Carried from doStartTag to doEndTag on the same instance to choose the arrow.
     */
    String sSortValue = null;
    boolean bAscending = false;

	public String getValue()
	{
		return sValue;
	}

	public void setValue(String val)
	{
		sValue = val;
	}

	public String getStyleClass()
	{
		return sStyleClass;
	}

	public void setStyleClass(String val)
	{
		sStyleClass = val;
	}

    public String getTableId() 
    { 
    	return sTableId; 
    }
    
    public void setTableId(String p) 
    { 
    	sTableId = p; 
    }
    
	/** Processing the start tag */
	public int doStartTag() 
		throws JspException
	{
		try
		{
			JspWriter out = pageContext.getOut();
	        
            sSortValue = (String)pageContext.getAttribute(sTableId + DefineTag.SORT_VALUE);
			Boolean oIsAscendingOrder = null;
			oIsAscendingOrder = (Boolean)pageContext.getAttribute(sTableId + DefineTag.ASCENDING_ORDER);
			// Without DefineTag's attribute the link uses defaultOrderType or ascending, and
			// bAscending keeps its prior value.
			if (oIsAscendingOrder == null) 
			{
				Boolean bOrderType = (Boolean)pageContext.getRequest().getAttribute("defaultOrderType");
				oIsAscendingOrder = bOrderType == null ? new Boolean(true) : bOrderType;
			} 
			else 
			{
				bAscending = oIsAscendingOrder.booleanValue();
				// Flips the direction: with column name sorted ascending on table orders, the link
				// becomes javascript:doSortOrderorders('name',false).
				oIsAscendingOrder = new Boolean(!bAscending);
			}
			out.print("<a href=\"javascript:doSortOrder" + sTableId + "('" + sValue + "'," + oIsAscendingOrder.toString() + ")\"");
                 
			if (sStyleClass != null && !sStyleClass.equals("")) 
			{
				out.println(" class=\"" + sStyleClass + "\"");
			}
			out.print(">");

		} 
		catch (IOException x) 
		{
			x.printStackTrace();
		}
	
		return EVAL_PAGE;
	} // ParameterTag.doStartTag	 	

	/** Processing the end tag */
	public int doEndTag()
		throws JspException
	{
			try
			{
				JspWriter out = pageContext.getOut();
				out.println("</a>");

            	if (sSortValue != null && sValue != null && sSortValue.equals(sValue))
            	{
					// Up arrow when the current sort is ascending, down otherwise; the image paths
					// are resolved relative to the page URL.
					if (bAscending) {
						out.println("<img src=\"../images/Uarrow.gif\">");
					} else {
						out.println("<img src=\"../images/Darrow.gif\">");
					}
				}
			} 
			catch (IOException x) 
			{
				
				x.printStackTrace();
			}
        
			return EVAL_PAGE;
	}

//--------------------------------------------------------------------------

} // Class ParameterTag
