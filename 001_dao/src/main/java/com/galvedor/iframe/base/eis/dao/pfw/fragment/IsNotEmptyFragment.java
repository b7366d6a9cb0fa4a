package com.galvedor.iframe.base.eis.dao.pfw.fragment;

/**
 * Holds when the property has a value that is not empty.
 */
public class IsNotEmptyFragment extends ConditionalFragment
{
	protected boolean isTrue( Object parameterObject )
	{
		return !isEmpty( parameterObject );
	}
}
