package com.galvedor.iframe.commons.mail;

import com.galvedor.iframe.commons.config.DefaultIFrameProperties;
import com.galvedor.iframe.commons.logging.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * <p>This helper class helps to send email messages. 
 *  For SMTP sending with HTML content (e.g. content with HTML images), 
 *  please refer to <code>HtmlMail</code>.</p>
 * <p>
 * All functions of this helper class are <code>public</code> <code>static</code>
 * methods. Therefore, it is NO need to create an instance of this helper class before calling
 * <code>sendMail(Mail)</code> and <code>sendHtmlMail(HtmlMail)</code>
 * <p>
 * However, we have NOT enforced this class to be singleton. So the developers
 * from other component still can create instance of this class.
 * <p>
 * <b>SMTP host setting</b>
 * <p>
 * The key "<code>mail.smtp.host</code>" should be set with the correct SMTP host name
 * in the default properties.
 * <p>
 */
public class MailHelper {
	
	//static variable
	private static transient Logger log = 
		Logger.getLogger(MailHelper.class);
	
	/**
	 * Send the email.
	 * <p>
	 * The email (subject, body, sender, recipient, cc, bcc and attachment) 
	 * is set before sending through the class <code>Mail</code>.
	 * <p>
	 * The SMTP SENDER's email address can be set either with
	 * <code>Mail.setSender(String,String)</code> or 
	 * <code>"mail.smtp.sender_email"</code> in the default properties.
	 * <p>
	 * The former setting will override the latter one if both exist.
	 * If neither is set, the default sender email is used.
	 * <p>
	 * If no sender's email address is set with <code>Mail.setSender(String,String)</code>,
	 * the SMTP SENDER's name is taken from <code>"mail.smtp.sender_name"</code> 
	 * in the default properties (or the default sender name if not set).
	 * <p>
	 * If there is no recipient (to, cc, or bcc), a <code>MailException</code> is thrown.
	 * <p>
	 * If there exists attachment file, it is compliant to MIME.
	 * 
	 * @param mail the email with all the details to be send
	 * @throws MailException	if cannot send the email
	 *                          (refer to the stack trace for the details) or if 
	 *                          there is no recipients.
	 */
	public static void sendMail(Mail mail) throws MailException {
		// Only UnsupportedEncodingException and MessagingException are caught below. The
		// no-recipients MailException leaves this method directly.
		try {
			//no recipients, warn/log and throw
			if(!mail.hasRecipients()) {
				// Checked before any configuration is read or any session is made, so a mail
				// without recipients never reaches the server.
				if(log.isWarnEnabled())
					log.warn("No recipients specified for email");
				throw new MailException(
					"[MailHelper.sendMail] no recipients specified!");
			}
				
			//read the SMTP host name from the default properties file 
			String sHost = DefaultIFrameProperties.getPropertyAsString(
					IMailConstants.EMAIL_SMTP_HOST,
					IMailConstants.DEFAULT_EMAIL_SMTP_HOST);
					
			//preparing the sender information
			String sFromEmail = mail.getSenderEmail();
			String sFromName = mail.getSenderName();
			// When the mail has no sender email, the email and the name both come from
			// configuration. A name given through setSender is then dropped.
			if(sFromEmail == null || sFromEmail.equals("")) {
				sFromEmail = DefaultIFrameProperties.getPropertyAsString(
								IMailConstants.EMAIL_SMTP_SENDER_EMAIL,
								IMailConstants.DEFAULT_EMAIL_SMTP_SENDER_EMAIL);
				sFromName = DefaultIFrameProperties.getPropertyAsString(
								IMailConstants.EMAIL_SMTP_SENDER_NAME,
								IMailConstants.DEFAULT_EMAIL_SMTP_SENDER_NAME);
			}
			if(log.isDebugEnabled()) {
				log.debug(new StringBuffer().append("Host: ").append(sHost).toString());
				log.debug(new StringBuffer().append("From Email: ").append(sFromEmail).toString());
				log.debug(new StringBuffer().append("From Name: ").append(sFromName).toString());
			}
			
			Properties props = new Properties();
			// Only the SMTP host is put into the session properties.
			props.put(IMailConstants.EMAIL_PROPERTIES, sHost);
						
			//prepare a mail session
			Session session = Session.getDefaultInstance(props, null);
			
			//for encoding
			String enc = MimeUtility.mimeCharset(IMailConstants.EMAIL_CHARSET_UTF8);
		
			//prepare email message
			Message message = new MimeMessage(session);
			
			//set from - sender 
			message.setFrom(new InternetAddress(sFromEmail, sFromName));
			
			//preparing "to" recipients' information
			ArrayList alToEmail = mail.getToEmail();
			ArrayList alToName = mail.getToName();
			
			// Indexes the name list with the email list's index. This relies on the two lists
			// having the same length, and a null name gives an address with no display name.
			for(int i=0; i<alToEmail.size(); i++) {
				String sEmail = (String) alToEmail.get(i);
				String sName = (String) alToName.get(i);
				
				//set to
				message.addRecipient(Message.RecipientType.TO, 
									new InternetAddress(sEmail, sName));
			}
			
			//preparing "cc" recipients' information
			ArrayList alCcEmail = mail.getCcEmail();
			ArrayList alCcName = mail.getCcName();
			
			for(int i=0; i<alCcEmail.size(); i++) {
				String sEmail = (String) alCcEmail.get(i);
				String sName = (String) alCcName.get(i);
				
				//set cc
				message.addRecipient(Message.RecipientType.CC, 
									new InternetAddress(sEmail, sName));
			}

			//preparing "bcc" recipients' information
			ArrayList alBccEmail = mail.getBccEmail();
			ArrayList alBccName = mail.getBccName();
			
			for(int i=0; i<alBccEmail.size(); i++) {
				String sEmail = (String) alBccEmail.get(i);
				String sName = (String) alBccName.get(i);
				
				//set bcc
				message.addRecipient(Message.RecipientType.BCC, 
									new InternetAddress(sEmail, sName));
			}

			//prepare subject information
			String sSubject = mail.getSubject();
			
			//set subject
			((MimeMessage)message).setSubject(sSubject,enc);
			
			//prepare content information
			String sBody = mail.getBody();
			
			//preparing attachment files' information 
			ArrayList alFileAttachmentPath = mail.getAttachmentPath();
			ArrayList alFileAttachmentFile = mail.getAttachmentFile();
			
			//without attachment
			if(alFileAttachmentFile.size()==0) {
				// Without attachments the text is the single part of a plain multipart.
				Multipart mp = new MimeMultipart();
				MimeBodyPart mbpBody = new MimeBodyPart();
				
				//set content
				mbpBody.setText(sBody,enc);
				mp.addBodyPart(mbpBody);

				//add the content to the container
				message.setContent(mp);				
			}
			//with attachment
			else {
				// With attachments this multipart holds only the text. It is wrapped as the first
				// part of the "mixed" multipart, and each file follows it.
				Multipart mp = new MimeMultipart("alternative");
				MimeBodyPart mbpBody = new MimeBodyPart();
				
				//set content
				mbpBody.setText(sBody,enc);				
				mp.addBodyPart(mbpBody); 
				
				//add attachment files to the container
				Multipart mpMixed = new MimeMultipart("mixed");
	
				MimeBodyPart mbp = new MimeBodyPart();
				mbp.setContent(mp);
				mpMixed.addBodyPart(mbp);	
				// Iterates the path list but indexes the file list too, so both must have the same
				// length.
				for(int i=0; i<alFileAttachmentPath.size(); i++) {
					
					//prepare the filesystem's data source
					String sAttachmentFilePath = (String)alFileAttachmentPath.get(i);
					String sAttachmentFileName = (String)alFileAttachmentFile.get(i);
				
					mbp = new MimeBodyPart();
					// The file is read only when the message is written during Transport.send. A
					// missing file therefore fails there, and the failure arrives as a
					// MessagingException.
					FileDataSource fds = new FileDataSource(
												sAttachmentFilePath+sAttachmentFileName);
							
					//set the handler
					mbp.setDataHandler(new DataHandler(fds));
					// Only the bare file name is set, so the recipient never sees the local path.
					mbp.setFileName(sAttachmentFileName);
					
					mpMixed.addBodyPart(mbp);
				}
						
				message.setContent(mpMixed);
			}
						
			//send
			Transport.send(message);
			
		} catch(UnsupportedEncodingException uee) {
			uee.printStackTrace();
			// Both checked failures are rethrown as MailException with the cause attached.
			// InternetAddress raises the encoding one when a display name cannot be encoded.
			throw new MailException("[MailHelper] unsupported encoding", uee);
		} catch(MessagingException me) {
			me.printStackTrace();
			throw new MailException("[MailHelper] messaging exception", me);
		}
	}
	
	
	/**
	 * Obtain the path part of a filename with full path
	 * @param sFullPath the filename with full path (e.g. C:\TEMP\xyz.txt)
	 * @return the path part (e.g. for C:\TEMP\xyz.txt, the path is C:\TEMP\).<br>
	 * 		   If not exists, empty <code>String</code> will be returned
	 */
	public static String getAttachmentPath(String sFullPath) {
		// File.separator depends on the platform. On Windows "C:\TEMP\xyz.txt" gives "C:\TEMP\";
		// on Unix the same string has no "/" and gives "". The input must not be null.
		int idx = sFullPath.lastIndexOf(File.separator);
		if(idx==-1) return "";
		// Keeps the trailing separator so that path + file rebuilds the input: "/tmp/a.txt" gives
		// "/tmp/".
		return sFullPath.substring(0,idx+1);
	}
	
	
	/**
	 * Obtain the filename part of a filename with full path
	 * @param sFullPath the filename with full path (e.g. C:\TEMP\xyz.txt)
	 * @return the filename part (e.g. for C:\TEMP\xyz.txt, the filename is xyz.txt). 
	 * 		   If not exists "file separator (e.g. /)",
	 * 		   the full path is considered as the filename (e.g. if full path is xyz.txt, 
	 * 		   the filename is xyz.txt)
	 */
	public static String getAttachmentFile(String sFullPath) {
		int idx = sFullPath.lastIndexOf(File.separator);
		if(idx==-1) return sFullPath;
		// For "/tmp/a.txt" this returns "a.txt". A trailing separator, as in "/tmp/", gives "".
		return sFullPath.substring(idx+1);
	}


	/**
	 * Send the email of HTML format.<br>
	 * <p>
	 * The email (subject, body, sender, recipient, cc, bcc, HTML contents and attachment) 
	 * is set before sending through the class <code>HtmlMail</code>.
	 * <p>
	 * The SMTP SENDER's email address can be set either with
	 * <code>Mail.setSender(String,String)</code> or 
	 * <code>"mail.smtp.sender_email"</code> in the default properties.
	 * <p>
	 * The former setting will override the latter one if both exist.
	 * If neither is set, the default sender email is used.
	 * <p>
	 * If no sender's email address is set with <code>Mail.setSender(String,String)</code>,
	 * the SMTP SENDER's name is taken from <code>"mail.smtp.sender_name"</code> 
	 * in the default properties (or the default sender name if not set).
	 * <p>
	 * If there is no recipient (to, cc, or bcc), a <code>MailException</code> is thrown.
	 * <p>
	 * If there exists attachment file, it is compliant to MIME.
	 * 
	 * @param mail the email with all the details to be send
	 * @throws MailException	if cannot send the email
	 *                          (refer to the stack trace for the details) or if 
	 *                          there is no recipients.
	 */	
	public static void sendHtmlMail(HtmlMail mail) throws MailException {
		try {
		
			//no recipients, throw
			if(!mail.hasRecipients()) {
				// Same recipient rule as sendMail, but here nothing is logged before the throw.
				throw new MailException(
						"[MailHelper.sendHtmlMail] no recipients specified!");
			}
					
			//read the SMTP host name from the default properties file 
			String sHost = DefaultIFrameProperties.getPropertyAsString(
					IMailConstants.EMAIL_SMTP_HOST,
					IMailConstants.DEFAULT_EMAIL_SMTP_HOST);
					
			//preparing the sender information
			String sFromEmail = mail.getSenderEmail();
			String sFromName = mail.getSenderName();
			// Same sender fallback as sendMail: an empty sender email replaces both the email and
			// the name with the configured values.
			if(sFromEmail == null || sFromEmail.equals("")) {
				sFromEmail = DefaultIFrameProperties.getPropertyAsString(
								IMailConstants.EMAIL_SMTP_SENDER_EMAIL,
								IMailConstants.DEFAULT_EMAIL_SMTP_SENDER_EMAIL);
				sFromName = DefaultIFrameProperties.getPropertyAsString(
								IMailConstants.EMAIL_SMTP_SENDER_NAME,
								IMailConstants.DEFAULT_EMAIL_SMTP_SENDER_NAME);
			}
			
			Properties props = new Properties();
			props.put(IMailConstants.EMAIL_PROPERTIES, sHost);
						
			//prepare a mail session
			Session session = Session.getDefaultInstance(props, null);
			
			//for encoding
			String enc = MimeUtility.mimeCharset(IMailConstants.EMAIL_CHARSET_UTF8);
		
			//prepare email message
			Message message = new MimeMessage(session);
			
			//set from - sender 
			message.setFrom(new InternetAddress(sFromEmail, sFromName));
			
			//preparing "to" recipients' information
			ArrayList alToEmail = mail.getToEmail();
			ArrayList alToName = mail.getToName();
			
			// Each recipient loop relies on its email and name lists being the same length.
			for(int i=0; i<alToEmail.size(); i++) {
				String sEmail = (String) alToEmail.get(i);
				String sName = (String) alToName.get(i);
				
				//set to
				message.addRecipient(Message.RecipientType.TO, 
									new InternetAddress(sEmail, sName));
			}
			
			//preparing "cc" recipients' information
			ArrayList alCcEmail = mail.getCcEmail();
			ArrayList alCcName = mail.getCcName();
			
			for(int i=0; i<alCcEmail.size(); i++) {
				String sEmail = (String) alCcEmail.get(i);
				String sName = (String) alCcName.get(i);
				
				//set cc
				message.addRecipient(Message.RecipientType.CC, 
									new InternetAddress(sEmail, sName));
			}

			//preparing "bcc" recipients' information
			ArrayList alBccEmail = mail.getBccEmail();
			ArrayList alBccName = mail.getBccName();
			
			for(int i=0; i<alBccEmail.size(); i++) {
				String sEmail = (String) alBccEmail.get(i);
				String sName = (String) alBccName.get(i);
				
				//set bcc
				message.addRecipient(Message.RecipientType.BCC, 
									new InternetAddress(sEmail, sName));
			}

			//prepare subject information
			String sSubject = mail.getSubject();
			
			//set subject
			((MimeMessage)message).setSubject(sSubject,enc);
			
			//prepare information of the content (filename, path & content-id)
			ArrayList alContentID = mail.getContentID();
			ArrayList alContentPath = mail.getContentAttachmentPath();
			ArrayList alContentName = mail.getContentAttachmentFile();
			
			//preparing attachment files' information 
			ArrayList alFileAttachmentPath = mail.getAttachmentPath();
			ArrayList alFileAttachmentFile = mail.getAttachmentFile();
			
			//without content
			if (alContentID.size()==0) {
				//no attachment
				if(alFileAttachmentFile.size()==0) {
					System.out.println("no content, no attachment");
					
					Multipart mp = new MimeMultipart();
					MimeBodyPart mbpBody = new MimeBodyPart();
					
					//set content
					mbpBody.setContent(mail.getBody(),mail.getContentType());
					// The body is set with getContentType, so it is HTML in UTF-8, not plain text
					// as in sendMail.
					mp.addBodyPart(mbpBody);
	
					//add the content to the container
					message.setContent(mp);
				//with attachment	
				} else {
					System.out.println("no content, with attachment");
					//prepare main content
					Multipart mp = new MimeMultipart("alternative");
					MimeBodyPart mbpBody = new MimeBodyPart();

					//set content
					Multipart mpBody = new MimeMultipart();
					mbpBody.setContent(mail.getBody(),mail.getContentType());
					mpBody.addBodyPart(mbpBody);
					
					//add main content to the container
					mp.addBodyPart(mbpBody);
					
					//add the contents to the container
					Multipart mpMixed = new MimeMultipart("mixed");
					// The HTML body ends up as the first part of the "mixed" multipart, followed
					// by each file in the order it was added.
					MimeBodyPart mbp = new MimeBodyPart();
					mbp.setContent(mp);
					mpMixed.addBodyPart(mbp);
					
					//add files to the content
					for(int i=0; i<alFileAttachmentPath.size(); i++) {
						
						//prepare the filesystem's data source for the file
						String sAttachmentFilePath = (String) 	alFileAttachmentPath.get(i);
						String sAttachmentFileName = (String)	alFileAttachmentFile.get(i);
					
						mbp = new MimeBodyPart();
						FileDataSource fds = new FileDataSource(sAttachmentFilePath+sAttachmentFileName);
								
						//set the handler
						mbp.setDataHandler(new DataHandler(fds));
						mbp.setFileName(sAttachmentFileName);
							
						//add file into the attachment
						mpMixed.addBodyPart(mbp);
					}
							 
					message.setContent(mpMixed);
				} // end of with - without attachment
			//with content	
			} else {
				//no attachment
				if(alFileAttachmentFile.size()==0) {
					System.out.println("with content, no attachment");
					//set content
					MimeBodyPart mbpBody = new MimeBodyPart();
					mbpBody.setContent(mail.getBody(),mail.getContentType());
					
					// The HTML body must be added first: in a "related" multipart the first part
					// is the root, and the later parts are the resources it refers to by
					// Content-ID.
					Multipart mpRelated = new MimeMultipart("related");
					mpRelated.addBodyPart(mbpBody);
										
					//add content
					for(int i=0; i<alContentPath.size(); i++) {
						
						//prepare the filesystem's data source for the content
						String sContentID = (String) 			alContentID.get(i);
						String sContentFilePath = (String) 		alContentPath.get(i);
						String sContentFileName = (String) 	alContentName.get(i);
						
						MimeBodyPart mContentBody = new MimeBodyPart();
						FileDataSource fds = new FileDataSource(sContentFilePath+sContentFileName);
					
						//set the handler
						mContentBody.setDataHandler(new DataHandler(fds));
						// The ID is set verbatim, and no file name is set, unlike the attachments.
						mContentBody.setHeader("Content-ID", sContentID);
						
						//add content
						mpRelated.addBodyPart(mContentBody);
					}
					message.setContent(mpRelated);					
				//with attachment	
				} else {
					System.out.println("with content, with attachment");
					//set content
					MimeBodyPart mbpBody = new MimeBodyPart();
					mbpBody.setContent(mail.getBody(),mail.getContentType());
					
					// With both kinds present, the HTML and its inline parts sit in this "related"
					// multipart, which is the first part of a "mixed" one followed by the files.
					Multipart mpRelated = new MimeMultipart("related");
					mpRelated.addBodyPart(mbpBody);
										
					//add content
					for(int i=0; i<alContentPath.size(); i++) {
						
						//prepare the filesystem's data source for the content
						String sContentID = (String) 			alContentID.get(i);
						String sContentFilePath = (String) 		alContentPath.get(i);
						String sContentFileName = (String) 	alContentName.get(i);
						
						MimeBodyPart mContentBody = new MimeBodyPart();
						FileDataSource fds = new FileDataSource(sContentFilePath+sContentFileName);
					
						//set the handler
						mContentBody.setDataHandler(new DataHandler(fds));
						mContentBody.setHeader("Content-ID", sContentID);
						
						//add content
						mpRelated.addBodyPart(mContentBody);
					}
					Multipart mpMixed = new MimeMultipart("mixed");
					MimeBodyPart mbpRelated = new MimeBodyPart();
					mbpRelated.setContent(mpRelated);
					mpMixed.addBodyPart(mbpRelated);
					
					//add files to the content
					for(int i=0; i<alFileAttachmentPath.size(); i++) {
						
						//prepare the filesystem's data source for the file
						String sAttachmentFilePath = (String) 	alFileAttachmentPath.get(i);
						String sAttachmentFileName = (String)	alFileAttachmentFile.get(i);
					
						MimeBodyPart mbp = new MimeBodyPart();
						FileDataSource fds = new FileDataSource(sAttachmentFilePath+sAttachmentFileName);
								
						//set the handler
						mbp.setDataHandler(new DataHandler(fds));
						// The attachment parts carry a file name but no Content-ID, which is what
						// separates them from the inline parts above.
						mbp.setFileName(sAttachmentFileName);
							
						//add file to content
						mpMixed.addBodyPart(mbp);						
					}
					message.setContent(mpMixed);					
				} // end of with content - without/with attachment
			}//end of with/withoutcontent
			
			//send
			Transport.send(message);

		} catch(UnsupportedEncodingException uee) {
			uee.printStackTrace();
			throw new MailException("[MailHelper] unsupported encoding", uee);
		} catch(MessagingException me) {
			me.printStackTrace();
			throw new MailException("[MailHelper] messaging exception", me);
		}
		
	}

}
