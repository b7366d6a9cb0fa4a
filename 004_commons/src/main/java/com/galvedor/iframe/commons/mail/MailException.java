package com.galvedor.iframe.commons.mail;

import com.galvedor.iframe.commons.exception.ChainedException;
import com.galvedor.iframe.commons.i18n.Message;

/**
 * A wrapper <code>Exception</code> for the inner
 * <code>Throwable</code> from the <code>MailHelper</code>
 * or its implemented sub-class.
 * 
 * @see com.galvedor.iframe.commons.exception.ChainedException
 * 
 */
public class MailException extends ChainedException {

	/**
	 * Construct a <code>MailException</code> with the specified default message.
	 */
	private MailException() {
		// Private, so every instance carries either a message key or a cause.
		super(new RuntimeException("Default Error Message"));
	}
	
	/**
	 * Construct a <code>MailException</code> with the specified Key of the message
     * 
	 * @param sMessage the Key of the message obtained from the resource bundle
	 */
	public MailException(String sMessage) {
		// The argument goes to Message as a key, while MailHelper passes bracketed literal text
		// here.
		super(new Message(sMessage));
	}
	
	/**
	 * Construct a <code>MailException</code> 
	 * with the specified inner throwable.
	 * 
	 * @param except the unsupported character encoding exception or the email exception
	 */
	public MailException(Throwable except) {
		super(except);
	}
	
	/**
	 * Construct a <code>MailException</code> 
	 * with the specified inner throwable and message key.
	 * 
	 * @param sMessage the Key of the message obtained from the resource bundle
	 * @param except the unsupported character encoding exception or the email exception 
	 */
	public MailException(String sMessage, Throwable except) {
		super(new Message(sMessage), except);
	}
	
}
