package com.galvedor.iframe.commons.mail;

/**
 * Keys are read through DefaultIFrameProperties, and each DEFAULT_ value is used when its key is
 * absent. EMAIL_PROPERTIES holds the same key string as EMAIL_SMTP_HOST; one is read from the
 * config file and the other is put into the mail session.
 */
public interface IMailConstants {

	//key for smtp host in properties file
	public static final String EMAIL_SMTP_HOST = "mail.smtp.host";
	
	//key for sender's email in properties file
	public static final String EMAIL_SMTP_SENDER_EMAIL = "mail.smtp.sender_email";
	
	//key for sender's name in properties file
	public static final String EMAIL_SMTP_SENDER_NAME = "mail.smtp.sender_name";
	
	//key for smtp host in the mail session properties
	public static final String EMAIL_PROPERTIES = "mail.smtp.host";
	
	//content type of HTML mail
	public static final String EMAIL_HTML_CONTENT_TYPE = "text/html; charset=UTF-8";
	
	//encoding
	public static final String EMAIL_CHARSET_UTF8 = "UTF-8";

	//default SMTP host
	public static final String DEFAULT_EMAIL_SMTP_HOST = "localhost";
	
	//default SMTP sender email
	public static final String DEFAULT_EMAIL_SMTP_SENDER_EMAIL = "email@localhost";
	
	//default SMTP sender name
	public static final String DEFAULT_EMAIL_SMTP_SENDER_NAME = "Email Process";
	
}
