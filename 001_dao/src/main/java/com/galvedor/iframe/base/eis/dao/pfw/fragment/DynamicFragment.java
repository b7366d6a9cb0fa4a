package com.galvedor.iframe.base.eis.dao.pfw.fragment;

/**
 * A dynamic element: its prepend, then the output of its children, where the first child that
 * gives text leaves out its own prepend. Nothing at all when the children give nothing.
 */
public class DynamicFragment extends BaseFragment
{
	protected String getBody( Object parameterObject )
	{
		return getChildSql( parameterObject, true );
	}
}
