/*
 * Writes the opening of an HTML anchor whose href is chosen at run time and whose query string
 * comes from the tag body. doStartTag picks the URL from a Struts page path, a bean or bean
 * property found by name, or the literal paramProperty, and prints `<a href="` plus that URL and a
 * `?`. The body is then written straight after it, and doEndTag closes the quote, adds an optional
 * class attribute and ends the start tag.
 */
package com.galvedor.iframe.extensions.taglib.multiparamslink;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.taglib.TagUtils;
import org.apache.struts.util.RequestUtils;

public class BeginTag extends TagSupport
{
    /**
     * When set and non-empty, this wins over the bean name and property; see doStartTag.
     */
    private String sPage = null;
    private String sParamName = null;
    private String sParamProperty = null;
    private String sStyleClass = null;
    /**
     * Scope handed to the Struts lookups; while null, TagUtils searches every scope in turn.
     */
    private String sScope = null;

    public String getPage()
    {
        return ( sPage );
    }

    public void setPage( String sPage )
    {
        this.sPage = sPage;
    }

    public String getParamName()
    {
        return ( sParamName );
    }

    public void setParamName( String sParamName )
    {
        this.sParamName = sParamName;
    }

    public String getParamProperty()
    {
        return ( sParamProperty );
    }

    public void setParamProperty( String sParamProperty )
    {
        this.sParamProperty = sParamProperty;
    }

    public String getStyleClass()
    {
        return ( sStyleClass );
    }

    public void setStyleClass( String sStyleClass )
    {
        this.sStyleClass = sStyleClass;
    }

    /**
     * Tries page first, then paramName (with or without paramProperty), then paramProperty alone.
     * For example, page "/list.do" under context "/app" becomes "/app/list.do" and prints `<a
     * href="/app/list.do?`.
     */
    public int doStartTag ( ) throws JspException
    {
        try
        {
            JspWriter out = pageContext.getOut();
            String sUrl = "";
            // An empty page string counts as absent, so the bean branches get their turn.
            if ( sPage != null && !sPage.equals("") )
            {
                try
                {
                    sUrl = RequestUtils.computeURL( pageContext, null, null, sPage, null, null, null, false );
                }
                catch ( Exception e )
                {
                    RequestUtils.saveException( pageContext, e );
                    throw new JspException( "MalformedURLException" );
                }
            }
            else if ( sParamName != null )
            {
                if ( sParamProperty != null )
                {
                    Object oResultRow = TagUtils.getInstance().lookup( pageContext, sParamName, sScope );
                    // Reads the named property of the found bean as a String; any exception from
                    // the lookup or the read reaches the outer catch.
                    sUrl = BeanUtils.getProperty( oResultRow, sParamProperty );
                }
                else
                {
                    // The attribute itself must be a String here; any other type fails the cast
                    // and ends as a JspException.
                    sUrl = (String)TagUtils.getInstance().lookup( pageContext, sParamName, sScope );
                }
            }
            else if ( sParamProperty != null )
            {
                // With no page and no bean name, paramProperty is used as the URL text itself.
                sUrl = sParamProperty;
            }
            // With nothing set, sUrl stays "" and the output is `<a href="?`; the trailing `?`
            // lets the body append name=value pairs.
            out.println( new StringBuffer("<a href=\"").append(sUrl).append("?").toString() );
        }
        catch ( Exception e )
        {
            // Every failure ends here, including the JspException from the page branch, and stops
            // the page, so no half-written anchor is left.
            throw new JspException( e.getMessage() );
        }
        // The body goes to the same writer, so its text lands inside the href, between `?` and the
        // quote doEndTag writes.
        return ( EVAL_BODY_INCLUDE );
    } 

    /**
     * Closes the href; write errors are only printed, and the page still goes on.
     */
    public int doEndTag ( ) throws JspException
    {
        try
        {
            JspWriter out = pageContext.getOut();
            out.print( "\"" );
            if ( sStyleClass != null )
            {
                // For example, styleClass "link" gives `" class="link" >`.
                out.print(new StringBuffer(" class=\"").append(sStyleClass).append("\"").toString());
            }
            out.println( " >" );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        return ( EVAL_PAGE );
    } 


}
