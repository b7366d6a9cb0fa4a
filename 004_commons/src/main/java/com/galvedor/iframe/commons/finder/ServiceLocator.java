package com.galvedor.iframe.commons.finder;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Singleton service locator based on JNDI
 */

public class ServiceLocator
{
	/** Singleton instance */
	protected static ServiceLocator svcLocator;

	/** JNDI Initial Context */
	protected InitialContext context = null;

	/**
	 * Protected constructor so that instances are obtained through getInstance()
	 */
	protected ServiceLocator() throws ServiceLocatorException
	{
		try
		{
			// Built from the default JNDI environment. One context is shared by every lookup
			// through the singleton.
			context = new InitialContext();
		}
		catch (NamingException e)
		{
			// Only the message is carried over. The NamingException itself is not attached.
			throw new ServiceLocatorException(e.getMessage());
		}
	}

	/**
	 * Gets the singleton instance
	 */
	public static ServiceLocator getInstance() throws ServiceLocatorException
	{
		// A construction failure leaves svcLocator null, so the next call tries again.
		if(svcLocator == null)
			svcLocator = new ServiceLocator();

		return svcLocator;
	}

	/**
	 * Retrieves an object using JNDI
	 */
	public Object lookup(String name) throws ServiceLocatorException
	{
		try
		{
			return context.lookup(name);
		}
		catch (NamingException e)
		{
			throw new ServiceLocatorException(e.getMessage());
		}
	}
}
