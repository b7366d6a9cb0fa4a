package com.galvedor.iframe.commons.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import javax.mail.Message;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/** Sends through the SMTP host of mail.smtp.host (default localhost), port 25: GreenMail listens there. */
public class MailHelperTest {

  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private GreenMail greenMail;

  @Before
  public void startSmtp() {
    // The port and host must match where MailHelper sends, or nothing arrives.
    greenMail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
    greenMail.start();
  }

  @After
  public void stopSmtp() {
    // Each test starts its own server and stops it here, so received messages never carry over and
    // the port is free for the next start.
    greenMail.stop();
  }

  private File file(String name, String content) throws Exception {
    File f = folder.newFile(name);
    // Written as UTF-8 bytes and read back from the part as the text "figures".
    Files.write(f.toPath(), content.getBytes("UTF-8"));
    return f;
  }

  @Test
  public void plainMailReachesToCcAndBccWithItsAttachment() throws Exception {
    Mail mail = new Mail();
    mail.addToRecipient("to@example.org", "To");
    mail.addCcRecipient("cc@example.org", null);
    mail.addBccRecipient("bcc@example.org", "Bcc");
    mail.setSubject("Report");
    mail.setBody("See the file.");
    mail.addAttachment(file("report.txt", "figures").getPath());
    MailHelper.sendMail(mail);

    MimeMessage[] received = greenMail.getReceivedMessages();
    // GreenMail keeps one copy per delivered recipient, so To, Cc and Bcc give three messages.
    assertEquals(3, received.length);
    MimeMessage msg = received[0];
    assertEquals("Report", msg.getSubject());
    // No sender was set, so From falls back to "Email Process <email@localhost>".
    assertEquals("Email Process <email@localhost>", msg.getFrom()[0].toString());
    assertEquals("To <to@example.org>", msg.getRecipients(Message.RecipientType.TO)[0].toString());
    assertEquals(1, msg.getRecipients(Message.RecipientType.TO).length);
    // A null personal name gives the bare address with no display name.
    assertEquals("cc@example.org", msg.getRecipients(Message.RecipientType.CC)[0].toString());
    // Bcc recipients receive the mail but never appear in its headers.
    assertEquals(null, msg.getRecipients(Message.RecipientType.BCC));
    MimeMultipart mixed = (MimeMultipart) msg.getContent();
    assertEquals(2, mixed.getCount());
    // The first part of the mixed multipart is itself a multipart holding the text; the second is
    // the attachment, named after its file.
    MimeMultipart text = (MimeMultipart) mixed.getBodyPart(0).getContent();
    assertEquals("See the file.", text.getBodyPart(0).getContent());
    assertEquals("report.txt", mixed.getBodyPart(1).getFileName());
    assertEquals("figures", mixed.getBodyPart(1).getContent());
  }

  @Test
  public void htmlMailCarriesItsInlinePartByContentId() throws Exception {
    HtmlMail mail = new HtmlMail();
    mail.setSender("app@example.org", "App");
    mail.addToRecipient("to@example.org", "To");
    mail.setSubject("Logo");
    mail.setBody("<html><body><img src=\"cid:logo\"/></body></html>");
    // The content id is given with angle brackets and kept as is in Content-ID, matching the
    // body's "cid:logo".
    mail.addHtmlContents("<logo>", file("logo.txt", "image bytes").getPath());
    MailHelper.sendHtmlMail(mail);

    MimeMessage msg = greenMail.getReceivedMessages()[0];
    assertEquals("App <app@example.org>", msg.getFrom()[0].toString());
    MimeMultipart related = (MimeMultipart) msg.getContent();
    assertTrue(msg.isMimeType("multipart/related"));
    assertEquals(2, related.getCount());
    assertTrue(related.getBodyPart(0).isMimeType("text/html"));
    assertEquals("<html><body><img src=\"cid:logo\"/></body></html>", related.getBodyPart(0).getContent());
    assertEquals("<logo>", ((MimeBodyPart) related.getBodyPart(1)).getContentID());
    assertEquals("image bytes", related.getBodyPart(1).getContent());
  }

  @Test
  public void htmlMailKeepsItsAttachmentOutsideTheInlineParts() throws Exception {
    HtmlMail mail = new HtmlMail();
    mail.addToRecipient("to@example.org", "To");
    mail.setSubject("Logo and report");
    mail.setBody("<html><body><img src=\"cid:logo\"/></body></html>");
    mail.addHtmlContents("<logo>", file("logo.txt", "image bytes").getPath());
    mail.addAttachment(file("report.txt", "figures").getPath());
    MailHelper.sendHtmlMail(mail);

    MimeMessage msg = greenMail.getReceivedMessages()[0];
    assertTrue(msg.isMimeType("multipart/mixed"));
    MimeMultipart mixed = (MimeMultipart) msg.getContent();
    assertEquals(2, mixed.getCount());
    assertTrue(mixed.getBodyPart(0).isMimeType("multipart/related"));
    assertEquals(2, ((MimeMultipart) mixed.getBodyPart(0).getContent()).getCount());
    assertEquals("report.txt", mixed.getBodyPart(1).getFileName());
  }

  @Test
  public void mailWithoutRecipientIsRefused() throws Exception {
    Mail mail = new Mail();
    // An address of only whitespace counts as no recipient; a new HtmlMail has no recipient at
    // all.
    mail.addToRecipient("  ", "Nobody");
    try {
      MailHelper.sendMail(mail);
      fail("a mail with no recipient was sent");
    } catch (MailException expected) {
    }
    try {
      MailHelper.sendHtmlMail(new HtmlMail());
      fail("an HTML mail with no recipient was sent");
    } catch (MailException expected) {
    }
    // Neither refused mail may reach the server.
    assertEquals(0, greenMail.getReceivedMessages().length);
  }
}
