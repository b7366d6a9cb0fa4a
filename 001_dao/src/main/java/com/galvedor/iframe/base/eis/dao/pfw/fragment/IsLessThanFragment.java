package com.galvedor.iframe.base.eis.dao.pfw.fragment;

/**
 * Holds when the property is less than the compare value; never when either is null.
 */
public class IsLessThanFragment extends ConditionalFragment
{
	protected boolean isTrue( Object parameterObject )
	{
		Integer oResult = compare( parameterObject );
		return oResult != null && oResult.intValue() < 0;
	}
}
