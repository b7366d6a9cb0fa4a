/*
 * Stand-in for Apache WSIF's exception (WSIF is not served by a package registry): the error
 * that org.apache.wsif.schema.Parser reports when a WSDL's types cannot be read.
 */
package org.apache.wsif;

public class WSIFException extends Exception {

	public WSIFException(String message) {
		super(message);
	}
}
