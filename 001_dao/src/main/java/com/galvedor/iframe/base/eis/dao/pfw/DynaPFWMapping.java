/*
 * Keeps the mapping entries of one configuration in four separate lists: map classes, parameter
 * maps, result maps and SQL statements. Each add method ignores null. Each lookup scans its list
 * in order and returns the first entry whose id equals the given id, or null if none matches. A
 * null id throws NullPointerException as soon as the list has an entry, and with duplicate ids the
 * one added first wins.
 */
package com.galvedor.iframe.base.eis.dao.pfw;

import java.util.ArrayList;

public class DynaPFWMapping
{
	private ArrayList oListMapClass = new ArrayList();
	private ArrayList oListParamMap = new ArrayList();
	private ArrayList oListResultMap = new ArrayList();
	private ArrayList oListMapSQL = new ArrayList();

	public DynaPFWMapping()
	{
		super();
	}

	public void addMapClass( DynaPFWMapClass dpfwmc )
	{
		if ( dpfwmc != null )
		{
			oListMapClass.add( dpfwmc );
		}
	}

	public ArrayList getMapClassList()
	{
		// Returns the live list, so changes made by the caller show up in later lookups.
		return ( oListMapClass );
	}

	public DynaPFWMapClass getMapClassById( String sId )
	{
		int iSize = oListMapClass.size();
		for ( int i = 0; i < iSize; i++ )
		{
			DynaPFWMapClass dpfwmc = ( DynaPFWMapClass ) oListMapClass.get( i );
			if ( sId.equals( dpfwmc.getId() ) )
			{
				return ( dpfwmc );
			}
		}

		return ( null );
	}

	public void addParamMap( DynaPFWParamMap dpfwpm )
	{
		if ( dpfwpm != null )
		{
			oListParamMap.add( dpfwpm );
		}
	}

	public DynaPFWParamMap getParamMapById( String sId )
	{
		int iSize = oListParamMap.size();
		for ( int i = 0; i < iSize; i++ )
		{
			DynaPFWParamMap dpfwpm = ( DynaPFWParamMap ) oListParamMap.get( i );
			if ( sId.equals( dpfwpm.getId() ) )
			{
				return ( dpfwpm );
			}
		}

		return ( null );
	}

	public void addResultMap( DynaPFWResultMap dpfwrm )
	{
		if ( dpfwrm != null )
		{
			oListResultMap.add( dpfwrm );
		}
	}

	public DynaPFWResultMap getResultMapById( String sId )
	{
		int iSize = oListResultMap.size();
		for ( int i = 0; i < iSize; i++ )
		{
			DynaPFWResultMap dpfwrm = ( DynaPFWResultMap ) oListResultMap.get( i );
			if ( sId.equals( dpfwrm.getId() ) )
			{
				return ( dpfwrm );
			}
		}

		return ( null );
	}

	public void addMapSQL( DynaPFWMapSQL dpfwmsql )
	{
		if ( dpfwmsql != null )
		{
			oListMapSQL.add( dpfwmsql );
		}
	}

	public ArrayList getMapSQLList()
	{
		return ( oListMapSQL );
	}

	/**
	 * Replaces the whole statement list; later adds and lookups work on the new list, and a null
	 * list makes them throw NullPointerException.
	 */
	public void setMapSQLList( ArrayList oListMapSQL )
	{
		this.oListMapSQL = oListMapSQL;
	}
	
	public DynaPFWMapSQL getMapSQLById( String sId )
	{
		int iSize = oListMapSQL.size();
		for ( int i = 0; i < iSize; i++ )
		{
			DynaPFWMapSQL dpfwmsql = ( DynaPFWMapSQL ) oListMapSQL.get( i );
			if ( sId.equals( dpfwmsql.getId() ) )
			{
				return ( dpfwmsql );
			}
		}

		return ( null );
	}
}
