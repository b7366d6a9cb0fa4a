package com.galvedor.iframe.commons.mail;

import java.io.File;
import java.util.ArrayList;

/**
 * 	<code>Mail</code> is the common class for all the email including 
 * 	the setting of sender, recipients and content. This class can be 
 * 	used for plain text message (without HTML images)
 *  (For those contents with HTML images, please refer to <code>HtmlMail</code>) 
 * 
 */
public class Mail {

	/**
	 * The recipient email and name lists are parallel, and so are the attachment path and file
	 * lists. MailHelper reads each pair by the same index, so an entry must always be added to
	 * both lists.
	 */
	private String sFromEmail;
	private String sFromName;
	private ArrayList alToEmail;
	private ArrayList alToName;
	private ArrayList alCcEmail;
	private ArrayList alCcName;
	private ArrayList alBccEmail;
	private ArrayList alBccName;
	private String sSubject;
	private String sBody;
	private ArrayList alAttachmentPath;
	private ArrayList alAttachmentFile;
	/**
	 * Set only by a non-blank address and never cleared, because no method removes recipients.
	 */
	private boolean hasRecipients;
	
	/**
	 * Constructor of <code>Mail</code> to prepare arrays for storing
	 * recipients and attachments
	 */
	public Mail() {
		hasRecipients = false;
		alToEmail = new ArrayList();
		alToName = new ArrayList();
		alCcEmail = new ArrayList();
		alCcName = new ArrayList();
		alBccEmail = new ArrayList();
		alBccName = new ArrayList();
		alAttachmentPath = new ArrayList();
		alAttachmentFile = new ArrayList();
	}

	/**
	 * Setting the senders email and name
	 * @param sFromEmail the sender's email follows exactly the Internet email
	 * 					 format (e.g. xxxxxx@yyyy.com)
	 * @param sFromName  the sender's name will be displayed in the email
	 */	
	public void setSender(String sFromEmail, String sFromName) {
		this.sFromEmail = sFromEmail;
		this.sFromName = sFromName;
	}

	/**
	 * Return the sender's email or empty string if not yet set
	 */
	protected String getSenderEmail() {
		// Turns null into "" in the field itself, so callers never receive null.
		if(sFromEmail == null)
			sFromEmail = "";
		return sFromEmail;
	}
	
	/**
	 * Return the sender's name or empty string if not yet set
	 */
	protected String getSenderName() {
		if(sFromName == null)
			sFromName = "";
		return sFromName;
	}
	
	/**
	 * Add a "to" recipient (receiver of main body text) with his/her name and email.<br>
	 * At least 1 recipient (to, cc, or bcc) shall be added to the email
	 * before sending thru <code>MailHelper</code>.<br>
	 * The recipient's email follows exactly the Internet email format
	 * (e.g. xxxxxx@yyyy.com)
	 */
	public void addToRecipient(String sEmail, String sName) {		
		// A null or blank address becomes "" and is still stored, which keeps the name list
		// aligned. Only a non-blank address sets hasRecipients, and the name may be null.
		if(sEmail == null) sEmail = "";
		else sEmail = sEmail.trim();
		
		if(!sEmail.equals(""))
			hasRecipients = true;
		
		alToEmail.add(sEmail);
		alToName.add(sName);
	}
	
	/**
	 * Return the list of "TO" recipients' email (<code>ArrayList</code>)
	 */
	protected ArrayList getToEmail() {
		// Returns the internal list, not a copy.
		return alToEmail;
	}
	
	/**
	 * Return the list of "TO" recipients' name (<code>ArrayList</code>)
	 */
	protected ArrayList getToName() {
		return alToName;
	}
	
	/**
	 * Add a "cc" recipient (receiver of carbon copy) with his/her name and email.<br>
	 * At least 1 recipient (to, cc, or bcc) shall be added to the email
	 * before sending thru <code>MailHelper</code>.<br>
	 * The recipient's email follows exactly the Internet email format
	 * (e.g. xxxxxx@yyyy.com)
	 */
	public void addCcRecipient(String sEmail, String sName) {
		if(sEmail == null) sEmail = "";
		else sEmail = sEmail.trim();
		
		if(!sEmail.equals(""))
			hasRecipients = true;
		
		alCcEmail.add(sEmail);
		alCcName.add(sName);
	}
	
	/**
	 * Return the list of "CC" recipients' email (<code>ArrayList</code>)
	 */
	protected ArrayList getCcEmail() {
		return alCcEmail;
	}
	
	/**
	 * Return the list of "CC" recipients' name (<code>ArrayList</code>)
	 */
	protected ArrayList getCcName() {
		return alCcName;
	}
	
	/**
	 * Add a "bcc" recipient (receiver of blind carbon copy) with his/her 
	 * name and email.<br>
	 * At least 1 recipient (to, cc, or bcc) shall be added to the email
	 * before sending thru <code>MailHelper</code>.<br>
	 * The recipient's email follows exactly the Internet email format
	 * (e.g. xxxxxx@yyyy.com)
	 */
	public void addBccRecipient(String sEmail, String sName) {
		if(sEmail == null) sEmail = "";
		else sEmail = sEmail.trim();
		
		if(!sEmail.equals(""))
			hasRecipients = true;
		
		alBccEmail.add(sEmail);
		alBccName.add(sName);
	}
	
	/**
	 * Return the list of "BCC" recipients' email (<code>ArrayList</code>)
	 */
	protected ArrayList getBccEmail() {
		return alBccEmail;
	}
	
	/**
	 * Return the list of "BCC" recipients' name (<code>ArrayList</code>)
	 */
	protected ArrayList getBccName() {
		return alBccName;
	}
	
	/**
	 * Return whether there exists at least 1 recipient (to, cc, or bcc)
	 */
	protected boolean hasRecipients() {
		return hasRecipients;
	}

	/**
	 * Setting the subject of the email.
	 */
	public void setSubject(String sSubject) {
		this.sSubject = sSubject;
	}
	
	/**
	 * Return the subject of the email  or empty string if not yet set
	 */
	protected String getSubject() {
		if(sSubject == null) sSubject = "";
		return sSubject;
	}
	
	/**
	 * Setting the body of the email.
	 */
	public void setBody(String sBody) {
		this.sBody = sBody;
	}

	/**
	 * Return the body of the email  or empty string if not yet set
	 */
	protected String getBody() {
		if(sBody == null) sBody = "";
		return sBody;
	}
			
	/**
	 * Add an attachment file to the email.
	 * @param sFullPath the full path of the file (path+filename with file extension)
	 */
	public void addAttachment(String sFullPath) {
		// A null path throws NullPointerException inside MailHelper.getAttachmentPath.
		addAttachment(MailHelper.getAttachmentPath(sFullPath),
						MailHelper.getAttachmentFile(sFullPath));
	}

	/**
	 * Add an attachment file to the email.
	 * @param sAttachmentPath the path of the file, default to empty string<br>
	 * 						  should end with File.separator (e.g. C:\TEMP\)<br>
	 * 						  It is recommended that using File.separator for 
	 * 						  the name.
	 * @param sAttachmentFile the filename of the file with file extension
	 */
	public void addAttachment(String sAttachmentPath, String sAttachmentFile) {
		// The path is prepended unchanged to the file name, so it must end with a separator or be
		// "". For example, "C:\TEMP\" + "xyz.txt" gives the full name.
		alAttachmentPath.add(sAttachmentPath);
		alAttachmentFile.add(sAttachmentFile);
	}

	/**
	 * Add an attachment file to the email.
	 * @param attachment refer to <code>IFileAttachment</code> for details
	 */
	public void addAttachment(IFileAttachment attachment) {
		// Here the separator is appended instead: a file path of "/tmp" becomes "/tmp/". A null
		// attachment throws NullPointerException.
		alAttachmentPath.add(attachment.getFilePath()+File.separator);
		alAttachmentFile.add(attachment.getFileName());
	}
	
	/**
	 * Retrieve the attachment path list (<code>ArrayList</code>)
	 */
	protected ArrayList getAttachmentPath() {
		return alAttachmentPath;
	}

	/**
	 * Retrieve the attachment filename list (<code>ArrayList</code>)
	 */
	protected ArrayList getAttachmentFile() {
		return alAttachmentFile;
	}
	
}
