package com.galvedor.iframe.base.eis.dao.pfw.fragment;

/**
 * Holds when the property equals the compare value; never when either is null.
 */
public class IsEqualFragment extends ConditionalFragment
{
	protected boolean isTrue( Object parameterObject )
	{
		Integer oResult = compare( parameterObject );
		return oResult != null && oResult.intValue() == 0;
	}
}
