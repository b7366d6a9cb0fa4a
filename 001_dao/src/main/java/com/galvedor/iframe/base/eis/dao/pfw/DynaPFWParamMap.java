/*
 * Describes a parameter map as parallel lists indexed by position: names, types, stored procedure
 * types and stored procedure type classes. The SQL and LDAP methods share one type list. addName
 * pads the two stored procedure lists with null so each name has a slot at the same index. Every
 * ByName lookup finds the first name equal to the argument ignoring case and returns the value at
 * that index from its list, or null if no name matches.
 */
package com.galvedor.iframe.base.eis.dao.pfw;

import java.util.ArrayList;

public class DynaPFWParamMap
{
	private String sId = null;
	/**
	 * Position i in this list names the parameter whose values sit at position i in the other
	 * lists.
	 */
	private ArrayList oListName = new ArrayList();
	private ArrayList oListType = new ArrayList();
	private ArrayList oStoreProcType = new ArrayList();
	private ArrayList oStoreProcTypeClass = new ArrayList();
	
	public DynaPFWParamMap()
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
	
	public void addName( String sName )
	{
		oListName.add( sName );
		
		// trimToSize only shrinks spare capacity and leaves the contents unchanged.
		oListName.trimToSize();
		oStoreProcType.trimToSize();
		oStoreProcTypeClass.trimToSize();
		
		// Pad the stored procedure lists so they stay aligned with the name list
		if ( oStoreProcType.size() < oListName.size() )
		{
			oStoreProcType.add( null );
		}
		if ( oStoreProcTypeClass.size() < oListName.size() )
		{
			oStoreProcTypeClass.add( null );
		}
	}
	
	public String[] getNameArray()
	{
		return ( ( String[] ) oListName.toArray( new String[ 0 ] ) );
	}
	
	public void addSQLType( String sType )
	{
		oListType.add( sType );
	}
	
	public String[] getSQLTypeArray()
	{
		return ( ( String[] ) oListType.toArray( new String[ 0 ] ) );
	}
	
	public String getSQLTypeByName( String paramName )
	{
		// The type list is never padded, so a type must have been added for every name up to the
		// match, or get throws IndexOutOfBoundsException; a null paramName throws
		// NullPointerException.
		int iSize = oListName.size();
		for ( int i = 0; i < iSize; i++ )
		{
			String sListedName = ( String ) oListName.get( i );
			if ( paramName.equalsIgnoreCase( sListedName ) )
			{
				String sType = ( String ) oListType.get( i );
				return ( sType );
			}
		}
		
		return ( null );
	}
	
	/**
	 * Where to use? - Stored Procedure
	 */
	public void addStoredProcType( String sType )
	{
		oStoreProcType.add( sType );
	}
	
	public String[] getStoredProcTypeArray()
	{
		return ( ( String[] ) oStoreProcType.toArray( new String[ 0 ] ) );
	}
	
	public String getStoredProcTypeByName( String paramName )
	{
		int iSize = oListName.size();
		for ( int i = 0; i < iSize; i++ )
		{
			String sListedName = ( String ) oListName.get( i );
			if ( paramName.equalsIgnoreCase( sListedName ) )
			{
				String sStoredProcType = ( String ) oStoreProcType.get( i );
				return ( sStoredProcType );
			}
		}
		
		return ( null );
	}
	
	/**
	 * Where to use? - Stored Procedure
	 */
	public void addStoredProcTypeClass( String sClass )
	{
		oStoreProcTypeClass.add( sClass );
	}
	
	public String[] getStoredProcTypeClassArray()
	{
		return ( ( String[] ) oStoreProcTypeClass.toArray( new String[ 0 ] ) );
	}
	
	public String getStoredProcTypeClassByName( String paramName )
	{
		int iSize = oListName.size();
		for ( int i = 0; i < iSize; i++ )
		{
			String sListedName = ( String ) oListName.get( i );
			if ( paramName.equalsIgnoreCase( sListedName ) )
			{
				String sStoredProcTypeClass = ( String ) oStoreProcTypeClass.get( i );
				return ( sStoredProcTypeClass );
			}
		}
		
		return ( null );
	}
	
	/**
	 * Where to use? - LDAP
	 */
	public void addLDAPType( String sType )
	{
		// Writes to the same list as addSQLType, so SQL and LDAP types share positions and one
		// lookup serves both.
		oListType.add( sType );
	}
	
	public String[] getLDAPTypeArray()
	{
		return ( ( String[] ) oListType.toArray( new String[ 0 ] ) );
	}
	
	public String getLDAPTypeByName( String paramName )
	{
		// Gives the same result as getSQLTypeByName because both read oListType.
		int iSize = oListName.size();
		for ( int i = 0; i < iSize; i++ )
		{
			String sListedName = ( String ) oListName.get( i );
			if ( paramName.equalsIgnoreCase( sListedName ) )
			{
				String sType = ( String ) oListType.get( i );
				return ( sType );
			}
		}
		
		return ( null );
	}
}
