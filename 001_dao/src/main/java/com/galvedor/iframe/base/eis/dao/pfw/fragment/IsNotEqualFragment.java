package com.galvedor.iframe.base.eis.dao.pfw.fragment;

/**
 * Holds when the property differs from the compare value, or either is null.
 */
public class IsNotEqualFragment extends ConditionalFragment
{
	protected boolean isTrue( Object parameterObject )
	{
		Integer oResult = compare( parameterObject );
		return oResult == null || oResult.intValue() != 0;
	}
}
