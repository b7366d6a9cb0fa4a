package com.galvedor.iframe.base.eis.dao.pfw.fragment;

import java.lang.reflect.Array;
import java.util.Collection;

/**
 * An iterate element: the children's output once for each element of the collection or array
 * property, joined by the conjunction and put between open and close. In the children's output
 * "[]" stands for the value of the current element. Nothing when the property is null or empty.
 */
public class IterateFragment extends BaseFragment
{
	private static final String ELEMENT_TOKEN = "[]";

	private String sPropertyName = "";
	private String sOpen = "";
	private String sClose = "";
	private String sConjunction = "";

	public void setPropertyName( String sPropertyName )
	{
		this.sPropertyName = sPropertyName;
	}

	public void setOpen( String sOpen )
	{
		this.sOpen = sOpen;
	}

	public void setClose( String sClose )
	{
		this.sClose = sClose;
	}

	public void setConjunction( String sConjunction )
	{
		this.sConjunction = sConjunction;
	}

	protected String getBody( Object parameterObject )
	{
		Object oValue = getProperty( parameterObject, sPropertyName );
		if ( oValue instanceof Collection )
		{
			oValue = ( ( Collection ) oValue ).toArray();
		}
		if ( oValue == null || Array.getLength( oValue ) == 0 )
		{
			return "";
		}
		StringBuffer sbSql = new StringBuffer( sOpen );
		String sChildSql = getChildSql( parameterObject, false );
		for ( int i = 0; i < Array.getLength( oValue ); i++ )
		{
			if ( i > 0 )
			{
				sbSql.append( " " ).append( sConjunction ).append( " " );
			}
			sbSql.append( sChildSql.replace( ELEMENT_TOKEN, String.valueOf( Array.get( oValue, i ) ) ) );
		}
		return sbSql.append( sClose ).toString();
	}
}
