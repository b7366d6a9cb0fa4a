package com.galvedor.iframe.commons.finder;

/**
 * Exception thrown when a service cannot be located
 */

public class ServiceLocatorException extends Exception
{
	/**
	 * Constructs a new exception with default info
	 */
	public ServiceLocatorException()
	{
		super();
	}

	/**
	 * Constructs a new exception specifying details
	 */
	public ServiceLocatorException(String msg)
	{
		// Carries only a message. No cause is stored.
		super(msg);
	}
}
