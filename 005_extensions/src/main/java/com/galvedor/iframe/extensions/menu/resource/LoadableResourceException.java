/*
 * Subtype of the navigator library's LoadableResourceException with only no-argument and message
 * constructors.
 */
package com.galvedor.iframe.extensions.menu.resource;

public class LoadableResourceException extends net.sf.navigator.util.LoadableResourceException {
  public LoadableResourceException() {
    super();
  }

  public LoadableResourceException(String s) {
    super(s);
  }
}
