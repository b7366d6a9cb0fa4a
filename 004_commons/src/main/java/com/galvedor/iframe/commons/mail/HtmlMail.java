package com.galvedor.iframe.commons.mail;

import java.util.ArrayList;

/**
 * 	<code>HtmlMail</code> is the extended version of <code>Mail</code>.
 * 	It is for the email with HTML contents (e.g. content with HTML images).
 * 
 */
public class HtmlMail extends Mail{

	/**
	 * The three lists are parallel: entry i of each describes the same inline part. They must
	 * always grow together, as addHtmlContents does, because sendHtmlMail reads them by one shared
	 * index.
	 */
	private ArrayList alContentID;
	private ArrayList alContentAttachmentPath;
	private ArrayList alContentAttachmentFile;
	
	public HtmlMail() {
		super();
		alContentID = new ArrayList();
		alContentAttachmentPath = new ArrayList();
		alContentAttachmentFile = new ArrayList();
	}

	/**
	 * Return the content type of the HTML email.
	 */
	String getContentType() {
		// sendHtmlMail uses this as the MIME type of the body part, so the body string is sent as
		// UTF-8 HTML.
		return IMailConstants.EMAIL_HTML_CONTENT_TYPE;
	}
	
	/**
	 * Add a HTML content (raw string content) to the email.
	 * @param sContentID 			the Content-ID of the content<br>
	 * 								(can be any string but it shall be referenced in 
	 * 								the email content).<br>
	 * 								Please make sure Content-ID is unique.
	 * @param sContentFullPath		the file name (with full path) of the content 
	 */
	public void addHtmlContents(String sContentID, String sContentFullPath) {
		// Splits on File.separator. For "/img/logo.gif" the path is "/img/" and the file is
		// "logo.gif", and sendHtmlMail joins them back into the full path.
		addHtmlContents(sContentID,MailHelper.getAttachmentPath(sContentFullPath),
							MailHelper.getAttachmentFile(sContentFullPath));
	}
	
	/**
	 * Add a HTML content file to the email.
	 * @param sContentID 			the Content-ID of the content<br>
	 * 								(can be any string but it shall be referenced in 
	 * 								the email content).<br>
	 * 								Please make sure Content-ID is unique.
	 * @param sContentAttachmentPath the path of the content file,
	 * 								default to empty string<br>
	 * 								It is recommended that using File.separator for the name.
	 * @param sContentAttachmentFile the filename of the content with file extension
	 */
	public void addHtmlContents(String sContentID, 
								String sContentAttachmentPath,
								String sContentAttachmentFile) {
		// Duplicate IDs are not rejected. Each value becomes the Content-ID header of its own part
		// exactly as given.
		alContentID.add(sContentID);							
		alContentAttachmentPath.add(sContentAttachmentPath);
		alContentAttachmentFile.add(sContentAttachmentFile);
	}
	
	/**
	 * Get the list of Content-ID (<code>ArrayList</code>). 
	 */
	protected ArrayList getContentID() {
		// Returns the internal list itself, so changes made by callers change this mail.
		return alContentID;
	}

	/**
	 * Get the list of paths of content file (<code>ArrayList</code>). 
	 */
	protected ArrayList getContentAttachmentPath() {
		return alContentAttachmentPath;
	}

	/**
	 * Get the list of filenames of content file (<code>ArrayList</code>). 
	 */
	protected ArrayList getContentAttachmentFile() {
		return alContentAttachmentFile;
	}
}
