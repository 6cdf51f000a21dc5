package valdator.commons.mail;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import valdator.commons.system.SystemProperties;

/**
 * Stands in for the maker's commons library (valdator.commons.mail.MailUtil): sends a plain text mail
 * with file attachments over SMTP (JavaMail). The server comes from the system properties mail.smtp.host
 * and mail.smtp.port (default localhost:25).
 */
public class MailUtil {

	private String from;
	private String[] to;
	private String subject;
	private String body;
	private File[] attachments;

	public void setFrom(String from) {
		this.from = from;
	}

	public void setTo(String[] to) {
		this.to = to;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setAttachments(File[] attachments) {
		this.attachments = attachments;
	}

	public void sendMail() throws MessagingException, java.io.IOException {
		Properties props = new Properties();
		props.put("mail.smtp.host", System.getProperty("mail.smtp.host", "localhost"));
		props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "25"));
		Session session = Session.getInstance(props);
		MimeMessage message = new MimeMessage(session);
		if (from != null) message.setFrom(new InternetAddress(from));
		for (String recipient : to) {
			if (recipient != null && !recipient.trim().isEmpty()) {
				message.addRecipient(Message.RecipientType.TO, new InternetAddress(recipient.trim()));
			}
		}
		message.setSubject(subject, SystemProperties.getCharsetName());
		message.setSentDate(new Date());
		String text = body == null ? "" : body;
		if (attachments == null || attachments.length == 0) {
			message.setText(text, SystemProperties.getCharsetName());
		} else {
			MimeMultipart multipart = new MimeMultipart();
			MimeBodyPart textPart = new MimeBodyPart();
			textPart.setText(text, SystemProperties.getCharsetName());
			multipart.addBodyPart(textPart);
			for (File f : attachments) {
				MimeBodyPart part = new MimeBodyPart();
				part.attachFile(f);
				multipart.addBodyPart(part);
			}
			message.setContent(multipart);
		}
		Transport.send(message);
	}
}
