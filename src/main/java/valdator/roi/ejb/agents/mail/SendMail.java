/*
 * Turns stored mail objects into MIME messages, sends them over SMTP and files them afterwards.
 * sendAllMails and sendSingleMail take outbox mails and either reuse the stored RFC 822 content or
 * build it with generateMessage. The content and header data are written back to the mail object
 * before the message goes to Transport, and the mail is then moved to its sent folder and its
 * attachments are relinked. A failure moves the mail to drafts with an error status and may also
 * file an error notice. sendSimpleMail builds a new mail object and body document from plain
 * arguments and either sends it or leaves it in a user's inbox. Attachment files collected in
 * delVector are deleted after each send or generation, and the noErrorMail flag keeps error
 * reporting from nesting.
 */
package valdator.roi.ejb.agents.mail;

import valdator.commons.statistic.CoreStatistic;
import valdator.commons.string.StringConverterUtils;
import valdator.commons.string.StringUtils;
import valdator.commons.system.SystemProperties;
import valdator.commons.utils.TempFile;
import valdator.commons.uuid.UUIDGenerator;
import valdator.roi.ejb.agents.mail.internet.EmlMimeMessage;
import valdator.roi.ejb.client.beans.AttachmentsRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MailBodyRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MailDocumentObjectClientBean;
import valdator.roi.ejb.client.beans.MailFilterObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.CryptKeyController;
import valdator.roi.ejb.common.MailFilterUtils;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiPropertiesMetaDb;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SendableContentInterface;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.sessionfacade.beans.MailDocumentObjectSessionFacade;
import valdator.roi.sessionfacade.beans.MailObjectSessionFacade;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public class SendMail {

	/**
	 * Session used for every lookup, update and folder move in this class. It is set once by the
	 * constructor and stays null if the constructor's login failed.
	 */
	private SessionController sessionController = null;
	/**
	 * Supplies the system user name used by doLogin.
	 */
	private RoiProperties rp = new RoiProperties();
	/**
	 * Temporary attachment files written by handleDocumentAttachments. The finally blocks of
	 * sendSingleMail and generateRFC822 walk this list and delete each file, ignoring delete
	 * failures.
	 */
	private Vector delVector = new Vector();
	/**
	 * True only while sendErrorMail runs. It keeps the sendSimpleMail call made during error
	 * reporting from starting another error report.
	 */
	private boolean noErrorMail;
	/**
	 * The mail object most recently created by sendSimpleMail. It is assigned right after the mail
	 * is created, so it is set even when later steps of that call fail.
	 */
	private MailObjectClientBean sentMail = null;	

	/**
	 * A null session makes the instance log in as the configured system user. Login errors are
	 * only printed, which leaves sessionController null and makes later calls fail.
	 */
	public SendMail(SessionController sessionController) {
		try {
			if (sessionController == null) {
				this.sessionController = doLogin();
			} else {
				this.sessionController = sessionController;
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	public MailObjectClientBean getSentMail() {
		return sentMail; 
	}

	/**
	 * Opens a fresh system-user session each time it is called. It does not replace this
	 * instance's own sessionController.
	 */
	public SessionController login() throws Exception {
		return doLogin();
	}

	/**
	 * Builds a credential from the system user name with a service auth interface and the module
	 * tag "SendMail", then connects with it.
	 */
	private final SessionController doLogin() throws Exception {
		CredentialObject credential = new CredentialObject();
		credential.setUserName(rp.getRoiSystemUser());
		credential.setAuthInterface(new ServiceAuthInterface());
		credential.setModulInfo("SendMail");
		
		SessionController sessionController = SessionController.connect(credential);
		return sessionController;
	}

	/**
	 * Returns every mail-class object whose MAILSTATUS attribute equals "outbox", looked up
	 * through the instance session.
	 */
	public SuperObjectClientBean[] getAllMailObjects() throws Exception {
		ClassObjectClientBean classObject = sessionController.getClassObject(MailObjectClientBean.CLASS_NAME);
		SuperObjectClientBean[] superObjects = sessionController.getSuperObjectByAttribute(sessionController,
				"MAILSTATUS", "outbox", false, classObject);
		return superObjects;
	}

	/**
	 * Sends one mail in three separate transactions: a probe, the build-and-send, and an optional
	 * error marking. Errors are logged rather than thrown.
	 */
	public void sendSingleMail(MailObjectClientBean mailObject) throws Exception {

		boolean markAsError = false;
		
		try {
			// Probe: reading the content flag inside its own transaction fails while another
			// worker holds the mail. In that case the mail is skipped with a warning and left for
			// the next cycle without being marked as an error.
			try (Transaction trans = new Transaction()) {
				mailObject.isContentSet();
				trans.commit();
			}
		} catch (Exception e) {
			CoreStatistic.getInstance().warning(
					e,
					"Mail with UUID: " + mailObject.getUUID()
							+ " can not be sent! Maybe some kind of content worker is currently accessing the mail. Next try to sent the email in the next email cycle");
			return;
		}
		// The admin session is used to decrypt the SMTP password and to write the header fields
		// below.
		SessionController scAdmin = SessionControllerAdmin.getSessionControllerAdmin(
				mailObject.getSessionController(), "SendMail");
		
		Exception sendException = null;		
		MimeMessage message = null;
		try (Transaction trans = new Transaction()) {
			Properties props = new Properties();
			RoiPropertiesMetaDb rpmd = new RoiPropertiesMetaDb(sessionController);
			props.put("mail.smtp.host", rpmd.getMailserverHostaddress());
			props.put("mail.smtp.port", rpmd.getMailserverPort());

			Authenticator auth = null;
			String user = rpmd.getMailserverUser();
			String passwordTmp = rpmd.getMailserverPassword();
			String password = null;
			// The stored password is first decrypted with the "metadb" key. If decryption throws
			// or returns null, the stored value is used as it is.
			try {
				password = new CryptKeyController().decrypt(passwordTmp, "metadb", scAdmin);
			} catch (Exception e) {
			}
			if (password == null) {
				password = passwordTmp;
			}
			// SMTP authentication is switched on only for a non-blank user with a non-null
			// password. For example, user "   " results in mail.smtp.auth=false and no
			// authenticator.
			if (user != null && user.trim().length() > 0 && password != null) {
				auth = new SMTPAuthenticator(user, password);
			}
			props.put("mail.smtp.auth", auth == null ? "false" : "true");

			Session session = Session.getInstance(props, auth);
			session.setDebug(false);

			boolean contentIsAlreadySet = false;
			// Stored content is parsed back into a message and sent unchanged. Otherwise a new
			// message is built from the mail's fields and attachments.
			if (mailObject.isContentSet()) {
				message = new EmlMimeMessage(session, mailObject.getContentStream());
				contentIsAlreadySet = true;
			} else {
				message = generateMessage(mailObject, session);
			}

			try {
				if (message != null) {
					message.saveChanges();

					// Only newly generated messages are serialized. The message goes through a
					// temporary file that is then stored as the mail's content, so a later attempt
					// takes the content-set branch and sends the same bytes.
					if (contentIsAlreadySet == false) {
						File tmpFile = TempFile.createTempFile(1000000L);
						FileOutputStream fos = new FileOutputStream(tmpFile);
						message.writeTo(fos);
						fos.close();

						FileInputStream fis = new FileInputStream(tmpFile);
						mailObject.setContent(fis);
						fis.close();
						tmpFile.delete();
					}
					// The header data is written through the admin session, with the mail owner
					// recorded as last modifier.
					MailObjectClientBeanDefinition mailDef = (MailObjectClientBeanDefinition) mailObject
							.getNewDefinition(scAdmin);
					mailDef.setLastModifier(mailObject.getOwner());
					
					mailDef.setRFC822Date(message.getSentDate());
					mailDef.setRFC822MessageId(message.getMessageID());
					
					// Every header line of the final message is copied in order into the mail's
					// RFC 822 header attribute. generateMessage later reads this attribute on
					// replies to find the References chain.
					Enumeration e = message.getAllHeaderLines();
					ArrayList headerList = new ArrayList();
					while (e.hasMoreElements()) {
						headerList.add(e.nextElement());
					}
					mailDef.setRFC822Header((String[]) headerList.toArray(new String[headerList.size()]));
					mailDef.setContentTransferEncoding(message.getEncoding());
					mailObject.update(mailDef);
					// restart is called between storing the message data and the network send.
					trans.restart();
					
					// The sent-folder move and the attachment relinking run only after
					// Transport.send returned without an exception.
					Transport.send(message);
					moveSentMail(mailObject, message);
					handleAttachments(mailObject);
				}
				trans.commit();
			} catch (Exception e2) {
				sendException = e2;
				throw e2;
			} finally {
				// Attachment temp files are deleted whether or not sending succeeded.
				int len = delVector.size();
				for (int i = 0; i < len; i++) {
					try {
						File f = (File) delVector.elementAt(i);
						f.delete();
					} catch (Exception e) {
					}
				}
			}

		} catch (Exception e) {
			System.err.println("Mail could not be sent: " + mailObject.getId());
			e.printStackTrace(System.err);
			markAsError = true;
		}

		// A notice is filed only when the inner block failed after a message existed, and never
		// while an error report is already running.
		if (sendException != null && message != null && noErrorMail == false) {
			sendErrorMail(mailObject, message, sendException);
		}

		// Error marking runs in a fresh transaction, so it does not depend on the failed one. This
		// can repeat the drafts move and status change already made by sendErrorMail.
		if (markAsError) {
			try (Transaction trans = new Transaction()) {
				moveErrorMail(mailObject);

				// Set some system information (force a new event)
				GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) mailObject
						.getNewDefinition(sessionController);
				def.setLastModifier(mailObject.getOwner());
				// These system options accompany the status change to "error" (see the existing
				// force-event note).
				def.setSystemOption("ShowAlwaysEA", "true");
				def.setSystemOption("ForceEA", "true");
				def.setAttribute("MAILSTATUS", AttributeValue.newAttributeValueObject("error"));
				mailObject.update(def);

				trans.commit();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	/**
	 * Builds the RFC 822 content for a mail and stores it with its header data but does not send
	 * it. Both updates carry the "doNotEA" system option.
	 */
	public void generateRFC822(MailObjectClientBean mailObject) throws Exception {

		Exception exception = null;
		try (Transaction t = new Transaction()) {

			Properties props = new Properties();
			RoiPropertiesMetaDb rpmd = new RoiPropertiesMetaDb(sessionController);
			props.put("mail.smtp.host", rpmd.getMailserverHostaddress());
			props.put("mail.smtp.port", rpmd.getMailserverPort());

			Authenticator auth = null;
			String user = rpmd.getMailserverUser();
			String password = rpmd.getMailserverPassword();
			// The password is used as stored here, without the decryption step that sendSingleMail
			// applies.
			if (user != null && user.trim().length() > 0 && password != null) {
				props.put("mail.smtp.auth", "true");
				auth = new SMTPAuthenticator(user, password);
			}

			Session session = Session.getInstance(props, auth);
			session.setDebug(false);

			MimeMessage message = generateMessage(mailObject, session);

			try {
				SessionController scAdmin = SessionControllerAdmin.getSessionControllerAdmin(sessionController,
						"GenerateMail");
				// The mail is reloaded through an admin session tagged "GenerateMail", and the
				// updates below go through that reloaded object.
				mailObject = (MailObjectClientBean) scAdmin.getGlobalObjectById(mailObject.getId());

				if (message != null) {
					message.saveChanges();

					// The message is written to a temporary file and then read back as the new
					// content. The file is deleted in the finally block even when storing fails.
					File tmpFile = TempFile.createTempFile(1000000L);
					try (FileOutputStream fos = new FileOutputStream(tmpFile)) {
						message.writeTo(fos);
					}
					try (FileInputStream fis = new FileInputStream(tmpFile)) {
						MailObjectClientBeanDefinition mailDef = (MailObjectClientBeanDefinition) mailObject
								.getNewDefinition(scAdmin);
						mailDef.setSystemOption("doNotEA", "true");
						mailDef.setRFC822Date(message.getSentDate());
						mailDef.setRFC822MessageId(message.getMessageID());

						Enumeration<String> e = message.getAllHeaderLines();
						List<String> headerList = new ArrayList<String>();
						while (e.hasMoreElements()) {
							headerList.add(e.nextElement());
						}
						mailDef.setRFC822Header(headerList.toArray(new String[headerList.size()]));
						mailDef.setContentTransferEncoding(message.getEncoding());
						mailObject.update(mailDef);

						// A second definition with "doNotEA" is created for the content update, so
						// the content write carries the same option as the header update.
						mailDef = (MailObjectClientBeanDefinition) mailObject.getNewDefinition(scAdmin);
						mailDef.setSystemOption("doNotEA", "true");

						mailObject.setContent(fis, mailDef);
					} finally {
						tmpFile.delete();
					}
				}
				t.commit();
			} catch (MessagingException e2) {
				exception = e2;
				e2.printStackTrace(System.err);
			} finally {
				int len = delVector.size();
				for (int i = 0; i < len; i++) {
					try {
						File f = (File) delVector.elementAt(i);
						f.delete();
					} catch (Exception e) {
					}
				}
			}
			if (exception != null && noErrorMail == false) {
				sendErrorMail(mailObject, message, exception);
			}
		}
	}

	/**
	 * Marks the mail as failed and files a notice for the first From address containing the failed
	 * subject and the stack trace. All errors in here are only printed.
	 */
	private void sendErrorMail(MailObjectClientBean mailObject, MimeMessage message, Exception e) throws Exception {
		try (Transaction t = new Transaction()) {
			// This is set before any other call and reset in finally, so the nested sendSimpleMail
			// cannot trigger another error report.
			noErrorMail = true;

			moveErrorMail(mailObject);

			// Set some system information (force a new event)
			SuperObjectClientBeanDefinition def = mailObject.getNewDefinition(sessionController);
			def.setSystemOption("ShowAlwaysEA", "true");
			def.setSystemOption("ForceEA", "true");
			def.setAttribute("MAILSTATUS", AttributeValue.newAttributeValueObject("error"));
			mailObject.update(def);

			// Inform the senders about the error ...
			InternetAddress adr = (InternetAddress) message.getFrom()[0];
			String stackTrace = "An error occured sending the mail: \"" + message.getSubject() + "\":\n\n";

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);
			e.printStackTrace(ps);
			stackTrace += new String(baos.toByteArray());
			baos.close();

			// With sendIt false, the notice is not transmitted. It is created as an inbox mail
			// owned by the directory user matching the sender address, or by the login user if
			// none matches.
			sendSimpleMail(new String[] { adr.getAddress() }, null, null, "Error sending Mail: "
					+ message.getSubject(), stackTrace, false);
			t.commit();
		} catch (Exception e2) {
			e2.printStackTrace(System.err);
		} finally {
			noErrorMail = false;
		}
	}

	/**
	 * Parses "Name <address>" or a bare address into an InternetAddress. It returns null for blank
	 * input or when parsing throws, including on null input, and prints the exception.
	 */
	private InternetAddress formatedInternetAddress(String mailAddressWithName) throws Exception {
		try {
			mailAddressWithName = mailAddressWithName.trim();
			if (mailAddressWithName.length() > 0) {
				int startPos = mailAddressWithName.indexOf("<");
				if (startPos != -1) {
					StringUtils su = new StringUtils();
					String mailAddress = su.getStringFrommTrenner(mailAddressWithName, "<", ">", 1);
					mailAddress = mailAddress.replaceAll("[\\s]*", "");

					String name = mailAddressWithName.substring(0, startPos);
					name = name.replaceAll("^[\\s]*", "");
					name = name.replaceAll("[\\s]*$", "");
					name = name.replaceAll("^[\"]*", "");
					name = name.replaceAll("[\"]*$", "");

					return new InternetAddress(mailAddress, name, SystemProperties.getCharsetName());
				} else {
					return new InternetAddress(mailAddressWithName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return null;
	}

	/**
	 * Supplies the fixed SMTP user and password to the mail session whenever the transport asks
	 * for authentication.
	 */
	private class SMTPAuthenticator extends javax.mail.Authenticator {
		private String username = null;
		private String password = null;

		public SMTPAuthenticator(String username, String password) {
			this.username = username;
			this.password = password;
		}

		public PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(username, password);
		}
	}

	/**
	 * Builds a new message from the mail object's address, subject, header, body and attachment
	 * fields, with the sent date set to now. Invalid addresses are logged and skipped instead of
	 * failing the build.
	 */
	private EmlMimeMessage generateMessage(MailObjectClientBean mailObject, Session session) throws Exception {
		EmlMimeMessage message = new EmlMimeMessage(session);

		message.setSentDate(new Date());

		int len;
		// setFrom replaces the previous sender on each call, so with several valid From entries
		// the last one is used.
		if (mailObject.getFromAddress() != null) {
			len = mailObject.getFromAddress().length;
			for (int i = 0; i < len; i++) {

				InternetAddress iAdr = formatedInternetAddress(mailObject.getFromAddress()[i]);
				if (iAdr != null) {
					message.setFrom(iAdr);
					System.err.println("Send from: " + mailObject.getFromAddress()[i]);
				} else {
					System.err.println("Error in mail: FromAdress has Errors!!");
				}
			}
		}

		// Invalid Reply-To entries are dropped. If all of them are invalid, an empty Reply-To list
		// is set.
		if (mailObject.getReplayTo() != null) {
			List<Address> iAddrs = new ArrayList<Address>();

			for (String addr : mailObject.getReplayTo()) {
				InternetAddress iAdr = formatedInternetAddress(addr);
				if (iAdr != null) {
					iAddrs.add(iAdr);
					System.err.println("Reply-To: " + addr);
				} else {
					System.err.println("Reply-To: " + addr + " is invalid");
				}
			}
			message.setReplyTo(iAddrs.toArray(new Address[iAddrs.size()]));
		}

		if (mailObject.getToAddress() != null) {
			len = mailObject.getToAddress().length;
			for (int i = 0; i < len; i++) {
				InternetAddress iAdr = formatedInternetAddress(mailObject.getToAddress()[i]);
				if (iAdr != null) {
					message.addRecipient(Message.RecipientType.TO, iAdr);
				} else {
					System.err.println("Error in mail: ToAdress has Errors!!");
				}
			}
		}

		if (mailObject.getCcAddress() != null) {
			len = mailObject.getCcAddress().length;
			for (int i = 0; i < len; i++) {
				InternetAddress iAdr = formatedInternetAddress(mailObject.getCcAddress()[i]);
				if (iAdr != null) {
					message.addRecipient(Message.RecipientType.CC, iAdr);
				} else {
					System.err.println("Error in mail: CCAdress has Errors!!");
				}
			}
		}

		if (mailObject.getBccAddress() != null) {
			len = mailObject.getBccAddress().length;
			for (int i = 0; i < len; i++) {
				InternetAddress iAdr = formatedInternetAddress(mailObject.getBccAddress()[i]);
				if (iAdr != null) {
					message.addRecipient(Message.RecipientType.BCC, iAdr);
				} else {
					System.err.println("Error in mail: BCCAdress has Errors!!");
				}
			}
		}

		if (mailObject.getSubject() != null) {
			message.setSubject(mailObject.getSubject(), SystemProperties.getCharsetName());
		}
				

		if (mailObject.getDispositionNotificationTo() != null && mailObject.getDispositionNotificationTo().trim().length() > 0) {
			message.setHeader("Disposition-Notification-To", mailObject.getDispositionNotificationTo());
		}

		// Only "high" and "low" (any case) produce priority headers. For "High" this gives
		// Importance "high", X-Priority "1 (High)" and X-MSMail-Priority "High"; any other value
		// adds none.
		if (mailObject.getPriority() != null) {
			String priority = mailObject.getPriority();
			if (priority.equalsIgnoreCase("high")) {
				message.setHeader("Importance", priority.toLowerCase());
				message.setHeader("X-Priority", "1 (High)");
				message.setHeader("X-MSMail-Priority", priority);
			} else if (priority.equalsIgnoreCase("low")) {
				message.setHeader("Importance", priority.toLowerCase());
				message.setHeader("X-Priority", "5 (Low)");
				message.setHeader("X-MSMail-Priority", priority);
			}
		}

		if (mailObject.getSensitivity() != null && mailObject.getSensitivity().trim().length() > 0) {
			message.setHeader("Sensitivity", mailObject.getSensitivity());
		}

		// For a reply, the parent mail is found through its id while this mail is a draft, and
		// through its stored message id otherwise. Lookup failures just leave the parent null.
		String inReplyTo = mailObject.getInReplayTo();
		if (inReplyTo != null && inReplyTo.trim().length() > 0) {
			MailObjectClientBean inReplyToMail = null;
			if (mailObject.getMailStatus().equals("drafts")) {
				try {
					inReplyToMail = (MailObjectClientBean) sessionController.getGlobalObjectById(new Long(inReplyTo));
				} catch (Exception e) {
				}
			} else {
				try {
					inReplyToMail = (MailObjectClientBean) sessionController.getSuperObjectByAttribute(
							sessionController, "RFC822MESSAGEID", inReplyTo, false,
							sessionController.getClassObject(MailObjectClientBean.CLASS_NAME))[0];
				} catch (Exception e) {
				}
			}
			String references = "";
			if(inReplyToMail != null){
				String[] headers = inReplyToMail.getRFC822Header();
				boolean referencesFound = false;
				if(headers != null){
					int headerLen = headers.length;
					for (int i = 0; i < headerLen; i++) {
						// Only the first References header of the parent is used. The text after
						// the 11-character "references:" label is split on whitespace.
						if (headers[i].toLowerCase().startsWith("references:")) {
							references = "";
							referencesFound = true;
							
							//check field len
							String oldReferences = headers[i].substring(11).trim();
							String[] oldReferencesArr = oldReferences.split("\\s+");
							
							if(oldReferencesArr != null){
								
								//Store the fist message id (should be the origin)
								String firstOldReference = oldReferencesArr[0].trim();
								// The first (oldest) id is always kept, and newer ids are added
								// from the end backwards while the field stays at most 986
								// characters. For example, a 20-character parent id, a
								// 20-character first id and 200 ids of 20 characters each start at
								// 41; each id adds 21, so 45 newest ids fit (41 + 45 × 21 = 986)
								// and older ones are dropped.
								int fieldlen = inReplyTo.length() + firstOldReference.length() + 1;
								
								int oldRefLen = oldReferencesArr.length;
								for (int j = oldRefLen - 1; j > 0; j--) {
									String actOldReference = oldReferencesArr[j].trim();
									if(fieldlen + actOldReference.length() + 1 > 986) //keep the header field short enough
										break;
									// Kept IDs are prefixed here, so they keep their original
									// order after the first one. For old "A B C D" and a new
									// parent P this gives "A B C D P".
									fieldlen += actOldReference.length() + 1;
									references = " " + actOldReference + references;
								}
								
								//Store the first message id (should be the origin)
								references = firstOldReference + references + " ";
								referencesFound = true;
							}
							break;
						}
					}					
				}
						
				//Check a fallback reference and fill the references header with the parents message id
				if(referencesFound == false){
					String inReplyToParent = inReplyToMail.getInReplayTo();
					if(inReplyToParent != null && inReplyToParent.length() > 0){
						references = inReplyToParent + " ";
					}
				}
			}
			//Set the message id of the parent as last references value 
			references += inReplyTo;
			message.setHeader("References", references);

			//Set the message if of the parent as the in reply to value
			message.setHeader("In-Reply-To", inReplyTo);
		}
		// The best body part supplies text and MIME type. Without one, the body is an empty
		// text/plain. The system charset is always appended to the type.
		MailDocumentObjectClientBean mailBody = (MailDocumentObjectClientBean) mailObject.getBestBodyPart();
		String body = "";
		String mimeType = "text/plain";
		if (mailBody != null) {
			body = (StringConverterUtils.toString(mailBody.getContentStreamNoRead()));
			mimeType = mailBody.getFormat().getMimeType();
		}

		mimeType += ("; charset=" + SystemProperties.getCharsetName());

		GlobalObjectClientBean[] attachmentObjects = mailObject.getMailAttachments();
		if (attachmentObjects != null && attachmentObjects.length > 0) {
			Multipart multiPart = new MimeMultipart();
			int attaLen = attachmentObjects.length;
			System.err.println(attaLen + " attachments gefunden");

			// Attachments are laid out in two passes. Pass 0 adds only sendable parts marked as
			// before-body. Pass 1 adds the text body and then, in array order, mails as
			// message/rfc822, the remaining sendable parts and all other objects as file parts.
			// For [sendable A before, file F, mail M, sendable B after] the order is A, body, F,
			// M, B.
			for (int pass = 0; pass < 2; pass++) {
				if (pass == 1) {
					MimeBodyPart textBodyPart = new MimeBodyPart();
					textBodyPart.setContent(body, mimeType);
					multiPart.addBodyPart(textBodyPart);
				}

				for (int i = 0; i < attaLen; i++) {
					if (pass == 1 && attachmentObjects[i] instanceof MailObjectClientBean) {
						MailObjectClientBean moc = (MailObjectClientBean) attachmentObjects[i];
						// RFC mode is switched on only while the attached mail's content is read
						// into the embedded message.
						moc.setRFCMode(true);
						MimeMessage myMessage = new MimeMessage(session, moc.getContentStream());

						MimeBodyPart attaBodyPart = new MimeBodyPart();
						attaBodyPart.setContent(myMessage, "message/rfc822");
						moc.setRFCMode(false);

						multiPart.addBodyPart(attaBodyPart);
					} else if (attachmentObjects[i] instanceof SendableContentInterface) {
						SendableContentInterface sci = (SendableContentInterface) attachmentObjects[i];

						if ((pass == 0 && sci.isBeforeBodyPart()) || (pass == 1 && sci.isBeforeBodyPart() == false)) {

							String content = sci.getSendableContentString(mailObject);
							// A sendable object that returns null content adds no part.
							if (content != null) {
								MimeBodyPart mimeBodyPart = new MimeBodyPart();
								mimeBodyPart.setContent(content, sci.getSendableContentType());
								mimeBodyPart.setHeader("Content-Type", sci.getSendableContentType());
								mimeBodyPart.setHeader("Content-Class", sci.getSendableContentClass());
								mimeBodyPart.setHeader("Content-Transfer-Encoding",
										sci.getSendableContentTransferEncoding());

								multiPart.addBodyPart(mimeBodyPart);
							}
						}
					} else if (pass == 1) {
						MimeBodyPart attaBodyPart = handleDocumentAttachments(message, attachmentObjects[i]);
						multiPart.addBodyPart(attaBodyPart);
					}
				}
			}

			message.setContent(multiPart);
		} else {
			message.setContent(body, mimeType);
		}

		return message;
	}

	/**
	 * Copies a file object's content to a uniquely named file in the working directory and wraps
	 * it as an octet-stream attachment named after the object. It returns null if any step throws.
	 */
	private MimeBodyPart handleDocumentAttachments(MimeMessage parentMsg, GlobalObjectClientBean attachmentObject) {
		MimeBodyPart mRet = null;
		try {
			FileObjectClientBean attDoc = (FileObjectClientBean) attachmentObject;

			String fName = "tmpSendMail_" + UUIDGenerator.get();
			File f = new File(fName);
			// An existing file of that name is reused without rewriting its content.
			if (f.exists() == false) {
				FileOutputStream fos = new FileOutputStream(fName);
				InputStream is = attDoc.getContentStream();

				try {
					StringConverterUtils.pipe(is, fos);
				} finally {
					fos.close(); 
					is.close();
				}
			}

			mRet = new MimeBodyPart();
			FileDataSource fds = new FileDataSource(fName);
			mRet.setDataHandler(new DataHandler(fds));

			// The name is Q- or B-encoded as UTF-8. Each "?= =?UTF-8?Q?" joint between encoded
			// words becomes a CRLF plus space, so every encoded word starts a folded header line.
			String name = MimeUtility.encodeText(attDoc.getName(), "UTF-8", null);

			// Put each encoded word of the file name on its own folded header line
			name = name.replaceAll("\\?= =\\?UTF-8\\?Q\\?", "?=\r\n =?UTF-8?Q?");

			mRet.setHeader("Content-Type", "application/octet-stream;name=\"" + name + "\"");
			mRet.setHeader("Content-Disposition", "attachment;filename=\"" + name + "\"");

			// The file is registered for deletion only when the part was built without error.
			File f1 = new File(fName);
			delVector.addElement(f1);
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return mRet;
	}

	/**
	 * Links the originals of the attachments to the sent mail. Mails and sendable objects link
	 * directly. Any other attachment that has exactly one attachment of its own gives up that
	 * object, which is unlinked from it and linked to the mail. Attachments with zero or several
	 * attachments of their own are not linked.
	 */
	private void handleAttachments(MailObjectClientBean mailObject) throws Exception {
		// Handle Attachments (up to now)
		GlobalObjectClientBean[] attaObjects = mailObject.getMailAttachments();
		if (attaObjects != null) {
			int len = attaObjects.length;
			for (int i = 0; i < len; i++) {
				GlobalObjectClientBean attaObject = attaObjects[i];
				GlobalObjectClientBean orgAttaObject = null;
				if ((attaObject instanceof MailObjectClientBean) || (attaObject instanceof SendableContentInterface)) {
					orgAttaObject = attaObject;
				} else {
					GlobalObjectClientBean[] orgAttaObjects = attaObject.getAllAttachments();
					if (orgAttaObjects != null && orgAttaObjects.length == 1) {
						orgAttaObject = orgAttaObjects[0];
						attaObject.removeAttachments(orgAttaObjects);
					}
				}
				if (orgAttaObject != null) {
					mailObject.addRelationship(orgAttaObject, new AttachmentsRelationObjectClientBeanDefinition(
							sessionController));
				}
			}
		}

	}

	/**
	 * Sends each given mail that has an "outbox" parent. The others are skipped. The objects must
	 * be mail objects, or the cast fails.
	 */
	public void sendAllMails(SuperObjectClientBean[] superObjects) throws Exception {

		if (superObjects != null) {
			int len = superObjects.length;
			for (int i = 0; i < len; i++) {
				MailObjectClientBean mo = (MailObjectClientBean) superObjects[i];
				GlobalObjectClientBean outbox = mo.getParent("outbox");
				if (outbox != null) {
					// sendSingleMail logs its own failures, so one failing mail does not stop the
					// loop.
					sendSingleMail((MailObjectClientBean) superObjects[i]);
				}
			}
		}
	}

	/**
	 * Moves a sent mail into the owner's "sentbox" folder when the owner's mail filters allow it.
	 * The mail's status is always set to "sentbox" afterwards.
	 */
	public void moveSentMail(MailObjectClientBean mailObject, MimeMessage mimeMessage) throws Exception {

		MailFilterUtils mailFilterUtils = new MailFilterUtils();
		MailFilterObjectClientBean[] mailFilters = mailFilterUtils.getMailFilters(sessionController,
				mailObject.getOwner());
		boolean move = mailFilterUtils.filterOutboxAction(sessionController, mailObject, mailFilters);

		if (move) {

			FolderObjectClientBean userMailFolder = mailObject.getOwner().getPrimrayUserProfile().getMailFolder();
			FolderObjectClientBean sentBox = (FolderObjectClientBean) userMailFolder.getItem("sentbox");
			Map folderPathObjects = mailObject.getAllFolderPathObjects(userMailFolder.getId());
			FolderObjectClientBean fromBox = null;
			if (folderPathObjects != null) {
				String name = null;
				// Each value is a folder path list whose second-to-last entry is the folder
				// holding the mail. The first holder named "outbox" or "drafts" is chosen; if none
				// matches, the holder on the last path examined is used.
				for (Iterator iter = folderPathObjects.values().iterator(); iter.hasNext();) {
					List pathObjects = (List) iter.next();
					fromBox = (FolderObjectClientBean) pathObjects.get(pathObjects.size() - 2);
					name = fromBox.getName();
					if (name.equalsIgnoreCase("outbox") || name.equalsIgnoreCase("drafts")) {
						break;
					}
				}
			}
			if (fromBox != null) {
				RoiFileSystem rfs = new RoiFileSystem(sessionController);
				rfs.move(fromBox, sentBox, mailObject);
			} else {
				// With no folder path under the mail folder, the mail is added to the sent box
				// instead of moved.
				sentBox.addItem(mailObject);
			}
		}

		// Set some system information (force a new event)
		GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) mailObject
				.getNewDefinition(sessionController);
		def.setSystemOption("ForceEA", "true");
		def.setSystemOption("PerformUpdateCallbacks", "");
		def.setLastModifier(mailObject.getOwner());
		def.setAttribute("MAILSTATUS", AttributeValue.newAttributeValueObject("sentbox"));
		mailObject.update(def);
	}

	/**
	 * Moves a failed mail back to the Drafts folder under the owner's home folder. Nothing moves
	 * when either folder cannot be found.
	 */
	public void moveErrorMail(MailObjectClientBean mailObject) throws Exception {
		String userHomeFolderPath = mailObject.getOwner().getPrimrayUserProfile().getHomeFolder().getAnyFolderPath();
		Hashtable allFPaths = mailObject.getAllFolderPathObjects();
		FolderObjectClientBean fromBox = null;
		Enumeration pathEnum = allFPaths.keys();
		// The mail is taken from the holder folder on the first path that starts with the owner's
		// home folder path, compared case-insensitively. If none matches, the holder on the last
		// path enumerated is used.
		while (pathEnum.hasMoreElements()) {
			String path = (String) pathEnum.nextElement();
			Vector allPObjects = (Vector) allFPaths.get(path);
			fromBox = (FolderObjectClientBean) allPObjects.elementAt(allPObjects.size() - 2);

			// Use the first folder where the user parent is the user home dir
			if (path.toUpperCase().startsWith(userHomeFolderPath.toUpperCase())) {
				break;
			}
		}

		// Select the drafts folder ...
		FolderObjectClientBean sentbox = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(userHomeFolderPath
                    + "/Mail/Drafts");

		if (fromBox != null && sentbox != null) {
			RoiFileSystem rfs = new RoiFileSystem(sessionController);
			rfs.move(fromBox, sentbox, mailObject);
		}
	}
        
	/**
	 * The overloads below chain toward the full variant with defaults: sender from the login user,
	 * sendIt true, no attachments, plain text, no Reply-To and no In-Reply-To.
	 */
	public void sendSimpleMail(String[] toAddress, String[] ccAddress, String[] bccAddress, String subject, String body) throws Exception {
            sendSimpleMail(null, toAddress, ccAddress, bccAddress, subject, body, true, null);
        }
    
	public void sendSimpleMail(String[] toAddress, String[] ccAddress, String[] bccAddress, String subject, String body, GlobalObjectClientBean[] attachments) throws Exception {
            sendSimpleMail(null, toAddress, ccAddress, bccAddress, subject, body, true, attachments);
        }
        
	public void sendSimpleMail(String[] fromAddress, String[] toAddress, String[] ccAddress, String[] bccAddress, String subject, String body, GlobalObjectClientBean[] attachments) throws Exception {
            sendSimpleMail(fromAddress, toAddress, ccAddress, bccAddress, subject, body, true, attachments);
        }

	public void sendSimpleMail(String[] toAddress, String[] ccAddress, String[] bccAddress, String subject, String body, boolean sendIt) throws Exception {
            sendSimpleMail(null, toAddress, ccAddress, bccAddress, subject, body, sendIt, null);
        }
        
	public void sendSimpleMail(String[] fromAddress, String[] toAddress, String[] ccAddress, String[] bccAddress, String subject, String body, boolean sendIt, GlobalObjectClientBean[] attachments) throws Exception {
            sendSimpleMail(fromAddress, toAddress, ccAddress, bccAddress, subject, body, sendIt, attachments, false);
        }
        
	public MailObjectClientBean sendSimpleMail(String[] fromAddress, String[] toAddress, String[] ccAddress, String[] bccAddress, String subject, String body, boolean sendIt, GlobalObjectClientBean[] attachments, boolean html) throws Exception {
            return sendSimpleMail(fromAddress, toAddress, ccAddress, bccAddress, subject, body, sendIt, attachments, html, null);
        }
        
	public MailObjectClientBean sendSimpleMail(String[] fromAddress, String[] toAddress, String[] ccAddress, String[] bccAddress, String subject, String body, boolean sendIt, GlobalObjectClientBean[] attachments, boolean html, String[] replyToAddress) throws Exception {
            return sendSimpleMail(fromAddress, toAddress, ccAddress, bccAddress, subject, body, sendIt, attachments, html, replyToAddress, null);
        }

	/**
	 * Creates a mail object and its body document inside one transaction handler, optionally sends
	 * the mail, and returns it. If anything throws before end() is reached, the finally block
	 * aborts the handler.
	 */
	public MailObjectClientBean sendSimpleMail(String[] fromAddress, String[] toAddress, String[] ccAddress, String[] bccAddress, String subject, String body, boolean sendIt, GlobalObjectClientBean[] attachments, boolean html, String[] replyToAddress, String inReplyTo) throws Exception {
            RoiTransactionHandler rth = new RoiTransactionHandler();
            rth.begin();
            try {
                StringUtils stringUtils = new StringUtils();
                DirectoryUserObjectClientBean mailOwner = null;
                // An unsent mail is owned by the directory user of the first To address. A null or
                // empty To array fails here. When no user matches, and for every sent mail, the
                // login user is the owner.
                if (sendIt == false) {
                    // Search and set the correct mail owner
                    mailOwner = sessionController.getDirectoryUserFromEmailAddress(toAddress[0]);
                }

                if (mailOwner == null) {
                    mailOwner = sessionController.getLoginUser();
                }

                MailObjectSessionFacade mosf = new MailObjectSessionFacade(sessionController);

                if (fromAddress == null) {
                    fromAddress = new String[1];
                    DirectoryUserObjectClientBean loginUser = sessionController.getLoginUser();
                    String mailOwnerAddress = loginUser.getEmailUserProfiles()[0].getEmailAddress();
                    String mailOwnerName = loginUser.getInfoUserProfile().getFullName();
                    if (mailOwnerName != null && mailOwnerName.equals("") == false) {
                        fromAddress[0] = mailOwnerName + " <" + mailOwnerAddress + ">";
                    } else {
                        fromAddress[0] = mailOwnerAddress;
                    }
                }

                // Create the mail in the outbox
                String outbox = mailOwner.getPrimrayUserProfile().getHomeFolder().getAnyFolderPath() + "/Mail/outbox";

                // An unsent mail is created in the owner's inbox with status "inbox" and the owner
                // set explicitly. A sent one starts in the outbox with status "outbox", which
                // sendSingleMail later changes.
                if (sendIt == false) {
                    // a mail that is not sent is delivered to the owner's inbox
                    outbox = mailOwner.getPrimrayUserProfile().getHomeFolder().getAnyFolderPath() + "/Mail/inbox";
                }

                mosf.setDestinationFolder((FolderObjectClientBean) sessionController.findGlobalObjectByPath(outbox));

                mosf.setNameWithId(true);
                mosf.setWithTransaction(true);
                mosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, stringUtils
                                  .strReplaceToFilename(subject + "_" + "$$ID$$" + ".eml"));

                if (sendIt) {
                        mosf.setAttribute("MAILSTATUS", "outbox");
                } else {
                        // a mail that is not sent belongs to a local user
                        mosf.setAttribute("MAILSTATUS", "inbox");
                        mosf.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, mailOwner);
                }

                mosf.setAttribute("FROMADDRESS", fromAddress);
                mosf.setAttribute("TOADDRESS", toAddress);
                mosf.setAttribute("CCADDRESS", ccAddress);
                mosf.setAttribute("BCCADDRESS", bccAddress);
                mosf.setAttribute("SUBJECT", subject);
                if(inReplyTo != null){
                    mosf.setAttribute("INREPLAYTO", inReplyTo);
                }
                if(replyToAddress != null){
                    mosf.setAttribute("REPLAYTO", replyToAddress);
                } 

                MailObjectClientBean mailObject = (MailObjectClientBean) mosf.create();

                sentMail = mailObject;
                
                // Create the mail body object ...
                MailDocumentObjectSessionFacade mdosf = new MailDocumentObjectSessionFacade(sessionController);
                mdosf.setWithTransaction(true);
                // The body becomes a separate document whose name marks HTML or text. It gets the
                // mail's access control list and is linked to the mail through a body relation.
                mdosf.setContentStream(StringConverterUtils.toStream(body));
                mdosf.setNameWithId(true);
                String fileName = null;
                if (html == true) {
                    fileName = "(Html) $$ID$$.html";
                } else {
                    fileName = "(Text) $$ID$$.txt";
                }
                mdosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, fileName);

                if (sendIt == false) {
                    // a mail that is not sent belongs to a local user
                    mdosf.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, mailOwner);
                }

                mdosf.setAccessControlList(mailObject.getAcl());

                MailDocumentObjectClientBean mdocb = (MailDocumentObjectClientBean) mdosf.create();

                mailObject.addRelationship(mdocb, new MailBodyRelationObjectClientBeanDefinition(sessionController));

                // Add possible attachments
                if (attachments != null) {
                    for (GlobalObjectClientBean attachment : attachments) {
                        mailObject.addMailAttachment(attachment);
                    }
                }

                // Sending happens inside this transaction handler. sendSingleMail logs its own
                // failures, so the mail is still returned and the handler is ended.
                if (sendIt) {
                    sendSingleMail(mailObject);
                }
                rth.end();
                rth = null;
                return mailObject;
		} finally {
			if (rth != null) {
				rth.abort();
                                rth = null;
			}
		}
	}
        

	/**
	 * Builds a one-part test message from a quoted name with a bracketed address, using the same
	 * parsing steps as formatedInternetAddress but encoding the name as ISO-8859-15. It writes the
	 * result as an .eml file to a fixed local path.
	 */
	public static void main(String[] args) {

		try {
			Properties props = new Properties();
			Session session = Session.getInstance(props);

                        String mailAddressWithName = "\"t\u00e4\u00f6\u00fcst\" <test@domain.example>";
                        
			InternetAddress res = null;
                        try {
                            mailAddressWithName = mailAddressWithName.trim();
                            if (mailAddressWithName.length() > 0) {
                                    int startPos = mailAddressWithName.indexOf("<");
                                    if (startPos != -1) {
                                            StringUtils su = new StringUtils();
                                            String mailAddress = su.getStringFrommTrenner(mailAddressWithName, "<", ">", 1);
                                            mailAddress = mailAddress.replaceAll("[\\s]*", "");

                                            String name = mailAddressWithName.substring(0, startPos);
                                            name = name.replaceAll("^[\\s]*", "");
                                            name = name.replaceAll("[\\s]*$", "");
                                            name = name.replaceAll("^[\"]*", "");
                                            name = name.replaceAll("[\"]*$", "");

											  res = new InternetAddress(mailAddress, name, "ISO-8859-15");
                                    } else {
                                            res = new InternetAddress(mailAddressWithName);
                                    }
                            }
                        } catch (Exception e) {
                            e.printStackTrace(System.err);
                        }
                        							
			// create the message
			EmlMimeMessage message = new EmlMimeMessage(session);
			message.setSentDate(new Date());
			message.setFrom(res);
			// The parsed address serves as both sender and recipient. If parsing failed, res is
			// null.
			message.addRecipient(Message.RecipientType.TO, res);

			Multipart multiPart = new MimeMultipart();
			MimeBodyPart textBodyPart = new MimeBodyPart();
			textBodyPart.setContent("Hallo", "text/plain");
			multiPart.addBodyPart(textBodyPart);

			message.setContent(multiPart);
			message.writeTo(new FileOutputStream("c:\\temp\\mails\\out.eml"));

		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}
}
