package com.galvedor.iframe.base.eis.dao.pfw.fragment;

/**
 * Text or CDATA of a map-sql body, given as it stands.
 */
public class StaticFragment extends BaseFragment
{
	protected String getSqlFragment( Object parameterObject, boolean bDropPrepend )
	{
		return getBody( parameterObject );
	}
}
