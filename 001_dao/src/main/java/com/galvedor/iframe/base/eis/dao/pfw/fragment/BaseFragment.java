package com.galvedor.iframe.base.eis.dao.pfw.fragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * One piece of a mapped SQL statement, as DynaPFWMapSQL parses it from the map-sql body.
 * DynaPFWStatement asks each piece for its SQL with the parameter object of the call. A
 * fragment holds only what the mapping gives it, since mappings are shared by threads.
 */
public abstract class BaseFragment
{
	private String sPrepend = "";
	private String sSqlFragment = "";
	private List oListChildFragment = new ArrayList();

	public void setPrepend( String sPrepend )
	{
		this.sPrepend = ( sPrepend == null ) ? "" : sPrepend;
	}

	public void setSqlFragment( String sSqlFragment )
	{
		this.sSqlFragment = ( sSqlFragment == null ) ? "" : sSqlFragment;
	}

	public void addAllChildFragment( List oListFragment )
	{
		oListChildFragment.addAll( oListFragment );
	}

	/**
	 * Returns the SQL of this fragment for the parameter object, its prepend first; an empty
	 * string, never null, when it gives nothing.
	 */
	public String getSqlFragment( Object parameterObject )
	{
		return getSqlFragment( parameterObject, false );
	}

	/**
	 * bDropPrepend leaves out the prepend, for the first child of a dynamic fragment that gives
	 * text: the dynamic fragment's own prepend stands in its place.
	 */
	protected String getSqlFragment( Object parameterObject, boolean bDropPrepend )
	{
		String sBody = getBody( parameterObject );
		if ( sBody.trim().length() == 0 )
		{
			return "";
		}
		if ( bDropPrepend || sPrepend.length() == 0 )
		{
			return sBody;
		}
		return sPrepend + " " + sBody;
	}

	/** The text that this fragment gives without its prepend. */
	protected String getBody( Object parameterObject )
	{
		return sSqlFragment;
	}

	/** The children's text, each child's output set apart by spaces. */
	protected String getChildSql( Object parameterObject, boolean bDropFirstPrepend )
	{
		StringBuffer sbSql = new StringBuffer();
		boolean bDropPrepend = bDropFirstPrepend;
		for ( Iterator iter = oListChildFragment.iterator(); iter.hasNext(); )
		{
			String sChild = ( ( BaseFragment ) iter.next() ).getSqlFragment( parameterObject, bDropPrepend );
			if ( sChild.trim().length() > 0 )
			{
				sbSql.append( " " ).append( sChild ).append( " " );
				bDropPrepend = false;
			}
		}
		return sbSql.toString();
	}

	/**
	 * Reads a property of the parameter object with PropertyUtils, as DynaPFWStatement does; an
	 * empty name stands for the parameter object itself.
	 */
	protected static Object getProperty( Object parameterObject, String sPropertyName )
	{
		if ( parameterObject == null || sPropertyName == null || sPropertyName.length() == 0 )
		{
			return parameterObject;
		}
		try
		{
			return PropertyUtils.getProperty( parameterObject, sPropertyName );
		}
		catch ( Exception e )
		{
			throw new IllegalArgumentException( "Cannot read property " + sPropertyName + ": " + e );
		}
	}
}
