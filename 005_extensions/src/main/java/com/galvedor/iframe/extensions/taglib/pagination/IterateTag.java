/*
 * Repeats its body over rows of the list CollectionTag published for the same table id, exposing
 * each row under the tag's id and its position under INDEX_ID, plus an absolute row number under
 * indexId when given. doStartTag reads the list and paging values and picks the first index,
 * doAfterBody steps on until lastIndex, and doEndTag writes the buffered body once. A complete
 * list is cut to the current page's slice; a partial list, already holding just that page, is
 * shown whole.
 */
package com.galvedor.iframe.extensions.taglib.pagination;

import com.galvedor.iframe.commons.config.DefaultIFrameProperties;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class IterateTag extends BodyTagSupport
{
    /**
     * Shared page attribute holding list index + 1; DisplayTag reads it for odd/even output.
     */
    public static String INDEX_ID = "pagination.indexId";
    
    private String indexId = null;
    private String sTableId = "";
    
	private List oList = null;
    private int iCurrentPage = 1;
    /**
     * True when the published list holds every match, so this tag must cut out the current page
     * itself.
     */
    private boolean bComplete = false;
    private int iMatchCount = 0;
    /**
     * Index into oList of the row the body is showing.
     */
    private int iCurrentIndex = 0;
    
    private int iPageSize = DefaultIFrameProperties.getPropertyAsInt("extensions.taglib.pagination.pageSize",10);

    public String getIndexId() 
	{ 
		return(  indexId  ); 
	}
    
    public void setIndexId(String indexId) 
	{ 
		this.indexId = indexId; 
	}
    
    public String getTableId() 
	{ 
		return(  sTableId  ); 
	}
    
    public void setTableId(String sTableId) 
	{ 
		this.sTableId = sTableId; 
	}
    
	    
    public int doStartTag() throws JspException 
	{		
		// Retrieve pagination values from attributes stored on pageContext
        oList = (List) pageContext.getAttribute( new StringBuffer(String.valueOf(sTableId)).append(CollectionTag.COLLECTION_LIST).toString() );
		if ( oList != null && oList.size() > 0 )
		{
			iCurrentPage = CollectionTag.getPageContextAttributeAsInt( pageContext, sTableId + CollectionTag.CURRENT_PAGE, iCurrentPage ); 
			iMatchCount = CollectionTag.getPageContextAttributeAsInt( pageContext, sTableId + CollectionTag.MATCH_COUNT, iMatchCount );
			iPageSize = CollectionTag.getPageContextAttributeAsInt( pageContext, sTableId + CollectionTag.PAGE_SIZE, iPageSize );
			Boolean oBoolean = (Boolean)pageContext.getAttribute( new StringBuffer(String.valueOf(sTableId)).append(CollectionTag.COMPLETE_IND).toString() );
			if ( oBoolean != null )
			{
				bComplete = oBoolean.booleanValue();
			}
			
			iCurrentIndex = firstIndex();
			// For example, the first row of page 3 with size 10 in a complete list stores 21.
			pageContext.setAttribute( INDEX_ID, new Integer( iCurrentIndex + 1 ) );
			if ( indexId != null )
			{
				pageContext.setAttribute( indexId, new Integer( calculateIndex() + 1 ) );
			}
            // If the cookie's page lies past the list's end, the first index exceeds the size and
            // get throws IndexOutOfBoundsException.
            pageContext.setAttribute( super.getId(), oList.get( iCurrentIndex ) );

			if ( iCurrentIndex <= 0 )
			{
		        // Both branches buffer the body; the buffer is written out in doEndTag.
		        return(  EVAL_BODY_BUFFERED  );
			}
			else
			{
		        return(  EVAL_BODY_BUFFERED  );
			}
		}
		else
        {
            return(  SKIP_BODY  );
        }
    }
    
    /**
     * Writes every buffered body pass at once; when doStartTag skipped the body there is no
     * content and nothing is written.
     */
    public int doEndTag() throws JspException 
	{
		try
		{
			if ( pageContext != null && pageContext.getOut() != null )
			{
				if ( super.getBodyContent() != null )
				{
		            super.getBodyContent().writeOut( pageContext.getOut() );
				}
			}
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
        return(  EVAL_PAGE  );
    } 
    
    public int doAfterBody() throws JspException
    {	
		if ( oList != null && oList.size() > 0 )
		{
			// Moves to the next row and republishes the index attributes and row before another
			// pass.
			iCurrentIndex++;
			if ( iCurrentIndex <= lastIndex() )
			{
				pageContext.setAttribute( INDEX_ID, new Integer( iCurrentIndex + 1 ) );
				if ( indexId != null )
				{
					pageContext.setAttribute( indexId, new Integer( calculateIndex() + 1 ) );
				}
				pageContext.setAttribute( super.getId(), oList.get( iCurrentIndex ) );
		        return(  EVAL_BODY_AGAIN  );
			}
			else
			{
		        return(  SKIP_BODY  );
			}
		}
		else
		{
	        return(  SKIP_BODY  );
		}
    }
    
    /**
     * A complete list starts at the current page's offset, e.g. page 3 with size 10 gives 20; a
     * partial list always starts at 0.
     */
    private int firstIndex() 
	{
		if ( oList == null || oList.size() <= 0 )
		{
			return ( 0 );
		}
        if(  bComplete  ) 
		{
			return(  ( iCurrentPage - 1 ) * iPageSize  );
        }
		return( 0 );            
    }
    
    /**
     * A complete list stops at its page's end or the list's end, e.g. page 3, size 10, 25 rows
     * gives min(29, 24) = 24; a partial list runs to its last element.
     */
    private int lastIndex() 
	{
		if ( oList == null || oList.size() <= 0 )
		{
			return ( 0 );
		}
        if(  bComplete  ) 
		{
            return(  Math.min(  firstIndex() + iPageSize - 1, oList.size() - 1  )  );
        } 
		return(  oList.size() - 1  );
    }
    
    /**
     * Gives the row's position among all matches: in a complete list the index already is that
     * position; in a partial list the page offset is added, e.g. page 3, size 10, index 0 gives
     * 20, published as 21.
     */
    private int calculateIndex() 
	{
        if(  bComplete  ) 
		{
            return(  iCurrentIndex  );
        }
		return(  ( iCurrentPage - 1 ) * iPageSize + iCurrentIndex  );
    }
    
}
