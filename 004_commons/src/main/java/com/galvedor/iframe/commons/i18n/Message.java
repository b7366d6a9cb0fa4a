package com.galvedor.iframe.commons.i18n;

import java.io.Serializable;

/**
 *  A server message contains both a message key and argument to be formatted into the string.
 *  Each Message object may have to be localized or customize before they are used for rendering.
 */
public class Message implements Serializable {
  /** Holds value of property MessageKey. */
  protected String sMessageKey;

  /** Holds value of property MessageArguments. */
  protected Object[] args;

  /** Creates new Message */
  public Message(String messageKey) {
    this(messageKey, (Object[]) null);
  }

  /** Creates new Message */
  public Message(String messageKey, Object arg) {
    this(messageKey, new Object[] { arg });
  }

  /** Creates new Message */
  public Message(String messageKey, Object arg, Object arg1) {
    this(messageKey, new Object[] { arg, arg1 });
  }

  /** Creates new Message */
  public Message(String messageKey, Object arg, Object arg1, Object arg2) {
    this(messageKey, new Object[] { arg, arg1, arg2 });
  }

  /** Creates new Message */
  public Message(String sMessageKey, Object[] args) {
    this.sMessageKey = sMessageKey;
    this.args = args;
  }

  /** Getter for property MessageArguments.
	* @return Value of property MessageArguments.
	*/
  public Object[] getMessageArguments() {
    return args;
  }

  /** Getter for property MessageKey.
	* @return Value of property MessageKey.
	*/
  public String getMessageKey() {
    return sMessageKey;
  }
}
