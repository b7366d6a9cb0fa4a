package com.galvedor.iframe.base.eis.dao.pfw.fragment;

import java.math.BigDecimal;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Base of the comparison elements: the children's output when the condition holds on the
 * property, else nothing. The property is compared with compareValue or, when that is not set,
 * with the property named compareProperty. An empty string means not set.
 */
public abstract class ConditionalFragment extends BaseFragment
{
	private String sPropertyName = "";
	private String sCompareValue = "";
	private String sComparePropertyName = "";

	public void setPropertyName( String sPropertyName )
	{
		this.sPropertyName = sPropertyName;
	}

	public void setCompareValue( String sCompareValue )
	{
		this.sCompareValue = sCompareValue;
	}

	public void setComparePropertyName( String sComparePropertyName )
	{
		this.sComparePropertyName = sComparePropertyName;
	}

	protected abstract boolean isTrue( Object parameterObject );

	protected String getBody( Object parameterObject )
	{
		return isTrue( parameterObject ) ? getChildSql( parameterObject, false ) : "";
	}

	/** Null, an empty or blank string, an empty collection, map or array. */
	protected boolean isEmpty( Object parameterObject )
	{
		Object oValue = getProperty( parameterObject, sPropertyName );
		if ( oValue == null )
		{
			return true;
		}
		if ( oValue instanceof String )
		{
			return ( ( String ) oValue ).trim().length() == 0;
		}
		if ( oValue instanceof Collection )
		{
			return ( ( Collection ) oValue ).isEmpty();
		}
		if ( oValue instanceof Map )
		{
			return ( ( Map ) oValue ).isEmpty();
		}
		if ( oValue.getClass().isArray() )
		{
			return Array.getLength( oValue ) == 0;
		}
		return false;
	}

	/**
	 * Compares the property with the compare value: numerically when both read as numbers, else
	 * by the values' own order when they are of one class, else as strings. Returns null when
	 * either side is null or neither compare value nor compare property is set.
	 */
	protected Integer compare( Object parameterObject )
	{
		Object oValue = getProperty( parameterObject, sPropertyName );
		Object oCompare = ( sCompareValue.length() > 0 ) ? sCompareValue
			: ( sComparePropertyName.length() > 0 ) ? getProperty( parameterObject, sComparePropertyName ) : null;
		if ( oValue == null || oCompare == null )
		{
			return null;
		}
		try
		{
			return new Integer( new BigDecimal( oValue.toString().trim() )
				.compareTo( new BigDecimal( oCompare.toString().trim() ) ) );
		}
		catch ( NumberFormatException e )
		{
			if ( oValue instanceof Comparable && oValue.getClass() == oCompare.getClass() )
			{
				return new Integer( ( ( Comparable ) oValue ).compareTo( oCompare ) );
			}
			return new Integer( oValue.toString().compareTo( oCompare.toString() ) );
		}
	}
}
