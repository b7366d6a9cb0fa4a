package com.galvedor.iframe.base.eis.dao.pfw.fragment;

/**
 * Holds when the property is null, blank, or an empty collection, map or array.
 */
public class IsEmptyFragment extends ConditionalFragment
{
	protected boolean isTrue( Object parameterObject )
	{
		return isEmpty( parameterObject );
	}
}
