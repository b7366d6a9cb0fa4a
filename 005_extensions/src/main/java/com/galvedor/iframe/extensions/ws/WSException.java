/*
 * Checked exception that wraps either a message or a cause.
 */
package com.galvedor.iframe.extensions.ws;

public class WSException extends Exception {

	public WSException(String string) {
		super(string);
	}

	public WSException(Throwable t) {
		super(t);
	}

}
