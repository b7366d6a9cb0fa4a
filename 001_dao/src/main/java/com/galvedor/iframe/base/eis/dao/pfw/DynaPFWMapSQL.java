/*
 * Holds one mapped SQL statement's settings and turns its statement text into a tree of SQL
 * fragments. The settings are the id, type, parameter map, result map, result class and cache
 * group names. setSQLStatement squeezes the whitespace, wraps the text in a root element and
 * parses it as XML. buildFragmentList then walks the children: text and CDATA become static
 * fragments, "dynamic" elements become dynamic fragments, and the other elements go to
 * buildConditionalFragment, which calls back into buildFragmentList for nested content.
 * getChildFragments reads the list built by a successful setSQLStatement, so it throws
 * NullPointerException if no parse has succeeded yet.
 */
package com.galvedor.iframe.base.eis.dao.pfw;

import com.galvedor.iframe.base.eis.dao.pfw.fragment.BaseFragment;
import com.galvedor.iframe.base.eis.dao.pfw.fragment.ConditionalFragment;
import com.galvedor.iframe.base.eis.dao.pfw.fragment.DynamicFragment;
import com.galvedor.iframe.base.eis.dao.pfw.fragment.IsEmptyFragment;
import com.galvedor.iframe.base.eis.dao.pfw.fragment.IsEqualFragment;
import com.galvedor.iframe.base.eis.dao.pfw.fragment.IsGreaterEqualFragment;
import com.galvedor.iframe.base.eis.dao.pfw.fragment.IsGreaterThanFragment;
import com.galvedor.iframe.base.eis.dao.pfw.fragment.IsLessEqualFragment;
import com.galvedor.iframe.base.eis.dao.pfw.fragment.IsLessThanFragment;
import com.galvedor.iframe.base.eis.dao.pfw.fragment.IsNotEmptyFragment;
import com.galvedor.iframe.base.eis.dao.pfw.fragment.IsNotEqualFragment;
import com.galvedor.iframe.base.eis.dao.pfw.fragment.IterateFragment;
import com.galvedor.iframe.base.eis.dao.pfw.fragment.StaticFragment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DynaPFWMapSQL
{
	private String sId = null;
	private String sType = null;
	private String sParamMap = null;
	private String sResultMap = null;
	private String sResultClass = null;
	private String sSQLStatement = null;
	private List oListFragment = null;
	/**
	 * Cache group names in the order they were added; duplicates are kept.
	 */
	private ArrayList oCacheGroupNames = new ArrayList();

	public DynaPFWMapSQL()
	{
		super();
	}

	public void setId( String sId )
	{
		this.sId = sId;
	}

	public String getId()
	{
		return ( this.sId );
	}

	public void setType( String sType )
	{
		this.sType = sType;
	}

	public String getType()
	{
		return ( this.sType );
	}

	public void setParamMap( String sParamMap )
	{
		this.sParamMap = sParamMap;
	}

	public String[] getCacheGroupNames()
	{
		// Each name is turned into a string by toString; an empty list gives an empty array.
		String [] sCacheGroupNames = new String[ oCacheGroupNames.size() ];
		for ( int i=0; i < oCacheGroupNames.size(); i++ )
		{
			sCacheGroupNames[i] = oCacheGroupNames.get( i ).toString();
		}
		return sCacheGroupNames;
	}
	
	public String getCacheGroupNamesAsString()
	{
		// Names are joined with no separator, so groups "a" and "b" give "ab".
		StringBuffer sCacheGroupNames = new StringBuffer();
		for ( int i=0; i < oCacheGroupNames.size(); i++ )
		{
			sCacheGroupNames.append( oCacheGroupNames.get( i ).toString() );
		}
		return sCacheGroupNames.toString();
	}
	
	public void addCacheGroupName( String groupName )
	{
		oCacheGroupNames.add( groupName );
	}

	public String getParamMap()
	{
		return ( this.sParamMap );
	}

	public void setResultMap( String sResultMap )
	{
		this.sResultMap = sResultMap;
	}

	public String getResultMap()
	{
		return ( this.sResultMap );
	}

	public void setResultClass( String sResultClass )
	{
		this.sResultClass = sResultClass;
	}

	public String getResultClass()
	{
		return ( this.sResultClass );
	}

	public void setSQLStatement( String sSQLStatement )
	{
		// Flatten line breaks and collapse runs of spaces into one
		sSQLStatement = sSQLStatement.replace( '\n', ' ' ).replace( '\r', ' ' ).trim();
		// Each pass deletes one space at the first double space until none is left, e.g. "a   b"
		// becomes "a  b" and then "a b"; a null argument throws NullPointerException at replace
		// above.
		while ( sSQLStatement.indexOf( "  " ) >= 0 )
		{
			int iPosition = sSQLStatement.indexOf( "  " );
			sSQLStatement = new StringBuffer().append( sSQLStatement.substring( 0, iPosition ) )
				.append( sSQLStatement.substring( iPosition+1 ) ).toString();
		}
		// The squeezed text is stored before parsing, so getSQLStatement returns it even when the
		// parse below fails.
		this.sSQLStatement = sSQLStatement;
		
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" );
		// The root element makes the mix of SQL text and tags one well-formed document; a bare '<'
		// or '&' outside CDATA still makes the parse fail.
		sBuffer.append( "<root>" );
		sBuffer.append( sSQLStatement );
		sBuffer.append( "</root>" );
		
		DocumentBuilderFactory oDocFactory;
		DocumentBuilder oDocBuilder;
		Document oDocSQL;
		try
		{
			oDocFactory = DocumentBuilderFactory.newInstance();
			oDocBuilder = oDocFactory.newDocumentBuilder();

			// Bytes are encoded as UTF-8 to match the encoding named in the XML declaration.
			oDocSQL = oDocBuilder.parse( new ByteArrayInputStream( sBuffer.toString().getBytes( "UTF-8" ) ) );
			oListFragment = buildFragmentList( oDocSQL.getDocumentElement() );
		}
		catch( Exception e )
		{
			// On a parse failure only the stack trace is printed and oListFragment keeps its
			// previous value, which is null on the first call.
			e.printStackTrace();
		}
	}

	public String getSQLStatement()
	{
		return ( this.sSQLStatement );
	}

	/**
	 * Builds fragments for the direct children in document order, so the list follows the order of
	 * the statement text; comments and other node types fit neither branch and are skipped.
	 */
	protected List buildFragmentList( Element oParentElement )
	{
		List oListChild = new ArrayList();
		DynamicFragment oDynamicFragment;
		StaticFragment oStaticFragment;
		BaseFragment oFragment;
		Element oChildElement;
		Node oChildNode;

		NodeList oChildList = oParentElement.getChildNodes();
		for ( int i = 0 ; i < oChildList.getLength(); i++ )
		{
			oChildNode = oChildList.item( i );
			if ( ( oChildNode.getNodeType() == Node.CDATA_SECTION_NODE  )
					|| ( oChildNode.getNodeType() == Node.TEXT_NODE ) )
			{
				oStaticFragment = new StaticFragment();
				oStaticFragment.setSqlFragment( oChildNode.getNodeValue() );
				oListChild.add( oStaticFragment );
			}
			else if ( oChildNode instanceof org.w3c.dom.Element )
			{
				oChildElement = ( Element ) oChildNode;
				// The tag name is matched ignoring case, so "Dynamic" also counts.
				if ( oChildNode.getNodeName().equalsIgnoreCase( "dynamic" ) )
				{
					oDynamicFragment = new DynamicFragment();
					oDynamicFragment.setPrepend( oChildElement.getAttribute( "prepend" ) );
					// Nested elements inside the dynamic tag are built by recursion into this same
					// method.
					oDynamicFragment.addAllChildFragment( buildFragmentList( oChildElement ) );
					
					oListChild.add( oDynamicFragment );
				}
				else
				{
					oFragment = buildConditionalFragment( oChildElement );
					if ( oFragment != null )
					{
						oListChild.add( oFragment );
					}
				}
			}
		}

		return oListChild;
	}

	/**
	 * Maps a comparison or iterate tag name, ignoring case, to its fragment type. Any other name returns
	 * null, and the caller then leaves out the element together with all its content.
	 */
	protected BaseFragment buildConditionalFragment( Element oElement )
	{
		BaseFragment oFragment = null;

		String sNodeName = oElement.getNodeName();
		ConditionalFragment oConditionalFragment;
		IterateFragment oIterateFragment;
		if ( sNodeName.equalsIgnoreCase( "isEqual" ) )
		{
			oFragment = new IsEqualFragment();
		}
		else if ( sNodeName.equalsIgnoreCase( "isNotEqual" ) )
		{
			oFragment = new IsNotEqualFragment();
		}
		else if ( sNodeName.equalsIgnoreCase( "isEmpty" ) )
		{
			oFragment = new IsEmptyFragment();
		}
		else if ( sNodeName.equalsIgnoreCase( "isNotEmpty" ) )
		{
			oFragment = new IsNotEmptyFragment();
		}
		else if ( sNodeName.equalsIgnoreCase( "isGreaterThan" ) )
		{
			oFragment = new IsGreaterThanFragment();
		}
		else if ( sNodeName.equalsIgnoreCase( "isGreaterEqual" ) )
		{
			oFragment = new IsGreaterEqualFragment();
		}
		else if ( sNodeName.equalsIgnoreCase( "isLessThan" ) )
		{
			oFragment = new IsLessThanFragment();
		}
		else if ( sNodeName.equalsIgnoreCase( "isLessEqual" ) )
		{
			oFragment = new IsLessEqualFragment();
		}
		else if ( sNodeName.equalsIgnoreCase( "iterate" ) )
		{
			oFragment = new IterateFragment();
		}
		else
		{
			return null;
		}

		if ( oFragment instanceof ConditionalFragment )
		{
			oConditionalFragment = ( ConditionalFragment ) oFragment;
			oConditionalFragment.setPrepend( oElement.getAttribute( "prepend" ) );
			oConditionalFragment.setPropertyName( oElement.getAttribute( "property" ) );
			oConditionalFragment.setCompareValue( oElement.getAttribute( "compareValue" ) );
			oConditionalFragment.setComparePropertyName( oElement.getAttribute( "compareProperty" ) );
			// DOM getNodeValue returns null for an element, so the element's text reaches the
			// fragment only through the child fragments built on the next line.
			oConditionalFragment.setSqlFragment( oElement.getNodeValue() );
			oConditionalFragment.addAllChildFragment( buildFragmentList( oElement ) );
		}
		else if ( oFragment instanceof IterateFragment )
		{
			oIterateFragment = ( IterateFragment ) oFragment;
			// Iterate tags read open, close and conjunction attributes instead of the compare
			// attributes used by conditional tags.
			oIterateFragment.setPrepend( oElement.getAttribute( "prepend" ) );
			oIterateFragment.setPropertyName( oElement.getAttribute( "property" ) );
			oIterateFragment.setClose( oElement.getAttribute( "close" ) );
			oIterateFragment.setOpen( oElement.getAttribute( "open" ) );
			oIterateFragment.setConjunction( oElement.getAttribute( "conjunction" ) );
			oIterateFragment.setSqlFragment( oElement.getNodeValue() );
			oIterateFragment.addAllChildFragment( buildFragmentList( oElement) );
		}

		return oFragment;
	}

	public Iterator getChildFragments()
	{
		// Iterates over the top-level fragments only; nested fragments are reached through each
		// fragment's own children.
		return oListFragment.iterator();
	}
}
