package com.galvedor.iframe.commons.exception;

import com.galvedor.iframe.commons.i18n.Message;

/**
 * <p>
 * Chained Exception is the generic exception to be thrown when ever an exception occurs in an application.
 * It enables exceptions to be encapsulated with this exception and rethrown, without losing the informatino
 * about the exception originated by itself.
 * </p>
 */

public class ChainedException extends Exception
{

	/** Original Exception Object thrown */
	protected Throwable oThrowable;

	/** Message Containing Exception processing related information */
	/** Convenience for Foundation classes and Internationalization */
	protected Message oMessage;

	/**
	 * Chained Exception Object Constructor with Throwable
	 */
	public ChainedException(Throwable oThrowableParam)
	{
		// The wrapped throwable's message becomes this exception's message. A null argument throws
		// NullPointerException here.
		super(oThrowableParam.getMessage());
		// Kept in its own field rather than passed as the standard cause, so getCause() returns
		// null. Use getWrappedException.
		oThrowable = oThrowableParam;
	}

	/**
	 * Chained Exception Object Constructor with Message
	 */
	public ChainedException(Message oMessage)
	{
		// The message key, not localized text, becomes the exception message.
		super(oMessage.getMessageKey());
		this.oMessage = oMessage;
	}

	/**
	 * Chained Exception Object Constructor with Message and Throwable
	 */
	public ChainedException(Message oMessage, Throwable oThrowableParam)
	{
		super(oMessage.getMessageKey());
		this.oMessage = oMessage;
		oThrowable = oThrowableParam;
	}

	/**
	 * Retrieves JSTL/Message Object from which error messages for output purposes
	 * are to be displayed.
	 * 
	 */
	public Message getExceptionMessage()
	{
		return oMessage;
	}

	/**
	 * Retrieves Throwable Object on which this exception encapsulates.
	 * 
	 */
	public Throwable getWrappedException()
	{
		return oThrowable;
	}

}
