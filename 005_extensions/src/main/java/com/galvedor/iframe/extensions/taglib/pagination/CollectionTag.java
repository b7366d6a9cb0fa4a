/*
 * Publishes a list and its paging figures in page scope for the other pagination tags. doEndTag
 * finds the list bean, takes the match count from the list size (complete list) or from a separate
 * bean (partial list), reads the page size and the current page from a cookie, and stores all of
 * them as page attributes named by the table id followed by the constants below. It also writes a
 * script defining gotoPage plus the table id, which sets that cookie and calls resubmit().
 * IterateTag and DisplayTag read these attributes back through getPageContextAttributeAsInt, so
 * this tag must come before them on the page.
 */
package com.galvedor.iframe.extensions.taglib.pagination;

import com.galvedor.iframe.commons.config.DefaultIFrameProperties;
import com.galvedor.iframe.commons.finder.CookieUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.taglib.TagUtils;

public class CollectionTag extends TagSupport
{
	/**
	 * Attribute name suffixes; the table id is put in front so several tables on one page keep
	 * apart, e.g. tableId "orders" gives "orderspagination.matchCount".
	 */
	public static String COLLECTION_LIST = "pagination.collectionList";
	public static String MATCH_COUNT     = "pagination.matchCount";
	public static String PAGE_SIZE       = "pagination.pageSize";
	public static String COMPLETE_IND    = "pagination.complete";
	public static String CURRENT_PAGE    = "pagination.currentPage";

	public static String COOKIE_PAGE     = "cookie.currentPage";

	private String sName             = null;
	private String sTableId          = "";
	private String sMatchCount       = null;
	private String sPageSize         = null;
	/**
	 * True means the list holds only the rows of the current page and the total comes from the
	 * matchCount bean; false means it holds every match.
	 */
	private boolean bPartialList     = true;
	
	private List oList               = null;

	private int iMatchCount          = 0;
	private int iCurrentPage         = 1;
	
	protected String sScope          = null;

	/**
	 * Default from configuration, 10 if unset; a pageSize attribute overrides it and the new value
	 * stays on this instance.
	 */
	private int iPageSize            = DefaultIFrameProperties.getPropertyAsInt("extensions.taglib.pagination.pageSize", 10);


	public String getName() 
	{ 
		return(  sName  ); 
	}

	public void setName(String sName) 
	{
		this.sName = sName;
	}

	public String getTableId() 
	{ 
		return(  sTableId  ); 
	}

	public void setTableId( String sTableId ) 
	{
		this.sTableId = sTableId;
	}

	public boolean isPartialList() 
	{ 
		return(  bPartialList  ); 
	}

	public void setPartialList( boolean bPartialList ) 
	{
		this.bPartialList = bPartialList;
	}

	public String getMatchCount() 
	{ 
		return(  sMatchCount  ); 
	}

	public void setMatchCount(String sMatchCount) 
	{
		this.sMatchCount = sMatchCount;
	}
	
	public String getPageSize() 
	{ 
		return(  sPageSize  ); 
	}

	public void setPageSize(String sPageSize) 
	{
		this.sPageSize = sPageSize;
	}

	public int doEndTag( ) throws JspException
	{
		try 
		{	
			JspWriter out = pageContext.getOut();
			// The container may reuse this instance: nothing of an earlier use is published.
			iMatchCount = 0;
			iCurrentPage = 1;

			// A null scope makes the lookup search every scope.
			oList = (List)TagUtils.getInstance().lookup( pageContext, sName, sScope );
			// A missing or empty list still publishes an empty list and default figures, so
			// IterateTag skips its body and DisplayTag sees zero matches.
			if ( oList == null || oList.size() == 0 )
			{
				pageContext.setAttribute( new StringBuffer(String.valueOf(sTableId)).append(COLLECTION_LIST).toString(), new ArrayList() );
				pageContext.setAttribute( new StringBuffer(String.valueOf(sTableId)).append(MATCH_COUNT).toString(), new Integer( iMatchCount ) );
				pageContext.setAttribute( new StringBuffer(String.valueOf(sTableId)).append(PAGE_SIZE).toString(), new Integer( iPageSize ) );
				// The complete flag is stored as the inverse of partialList.
				pageContext.setAttribute( new StringBuffer(String.valueOf(sTableId)).append(COMPLETE_IND).toString(), new Boolean( !bPartialList ) );
				pageContext.setAttribute( new StringBuffer(String.valueOf(sTableId)).append(CURRENT_PAGE).toString(), new Integer( iCurrentPage ) );
				return ( SKIP_BODY );
			}
			if ( !bPartialList )
			{
				iMatchCount = oList.size();
			}
			else if ( sMatchCount != null )
			{
				String sMatchCountBean = (String)TagUtils.getInstance().lookup( pageContext, sMatchCount, sScope );
				if ( sMatchCountBean != null )
				{
					// A non-numeric count throws NumberFormatException out of the tag, since only
					// IOException is caught below.
					iMatchCount = Integer.parseInt( sMatchCountBean );
				}
			}
			// With no positive count nothing is published and no script is written; the reading
			// tags fall back on their own defaults.
			if ( iMatchCount <= 0 )
			{
				return ( SKIP_BODY );
			}
			if ( sPageSize != null )
			{
				try 
				{
					// A bad pageSize is printed and the earlier size is kept.
					iPageSize = Integer.parseInt( sPageSize );
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}


			StringBuffer sb = new StringBuffer();
			sb.append( "<script type=\"text/javascript\" language=\"Javascript1.1\"> \n");
			sb.append( new StringBuffer("function gotoPage").append(sTableId).append("( page )\n").toString() );
			sb.append( "{\n" );
			// The cookie name is the table id plus COOKIE_PAGE, e.g.
			// "orderscookie.currentPage=3;".
			sb.append( new StringBuffer("  document.cookie='").append(sTableId).append(COOKIE_PAGE).append("=' + page + ';';\n").toString() );
			sb.append( "  resubmit(); // To be provided by individual applications\n" );
			sb.append( "}\n" );
			// Runs on every load, so the browser's cookie goes back to 1 and a resubmit not made
			// through gotoPage returns to page 1.
			sb.append( new StringBuffer("document.cookie='").append(sTableId).append(COOKIE_PAGE).append("=1;';\n").toString() );
			sb.append( "</script>\n" );
			out.println( sb.toString() );
			
			// This value was sent with the current request, before the script above ran, so it
			// still holds the page gotoPage chose; without the cookie, page 1 is used.
			String sCurrentPage = CookieUtil.getCookieValue( (HttpServletRequest)pageContext.getRequest(), sTableId, COOKIE_PAGE );
			if ( sCurrentPage != null )
			{
				iCurrentPage = Integer.parseInt( sCurrentPage );
			}
			else
			{
				iCurrentPage = 1;
			}
			pageContext.setAttribute( new StringBuffer(String.valueOf(sTableId)).append(COLLECTION_LIST).toString(), oList );
			pageContext.setAttribute( new StringBuffer(String.valueOf(sTableId)).append(MATCH_COUNT).toString(), new Integer( iMatchCount ) );
			pageContext.setAttribute( new StringBuffer(String.valueOf(sTableId)).append(PAGE_SIZE).toString(), new Integer( iPageSize ) );
			pageContext.setAttribute( new StringBuffer(String.valueOf(sTableId)).append(COMPLETE_IND).toString(), new Boolean( !bPartialList ) );
			pageContext.setAttribute( new StringBuffer(String.valueOf(sTableId)).append(CURRENT_PAGE).toString(), new Integer( iCurrentPage ) );
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		} 
		return EVAL_PAGE;
	}
	
	/**
	 * Returns the Integer stored under sParameter in page scope; a missing attribute, or a value
	 * of another type (the failed cast is caught), gives iDefaultValue.
	 */
	public static int getPageContextAttributeAsInt( PageContext pageContext, String sParameter, int iDefaultValue )
	{
		try 
		{
			Integer oInt = (Integer)pageContext.getAttribute( sParameter );
			if ( oInt != null )
			{
				return(  oInt.intValue()  );
			}
			return ( iDefaultValue );
		}
		catch ( Exception e )
		{
			return ( iDefaultValue );
		}
	}

}
