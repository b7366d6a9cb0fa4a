package com.galvedor.iframe.commons.usi;

import java.util.HashMap;

/**
 * Base of the contexts: a mutable map of the values put into it.
 */
public class BaseContext extends HashMap implements IContext
{
	public BaseContext()
	{
	}
}
