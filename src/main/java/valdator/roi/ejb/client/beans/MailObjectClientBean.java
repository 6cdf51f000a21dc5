package valdator.roi.ejb.client.beans;

import valdator.commons.string.StringConverterUtils;
import valdator.commons.string.StringUtils;
import valdator.roi.common.utils.JavaUtil;
import valdator.roi.ejb.agents.mail.SendMail;
import valdator.roi.ejb.common.AccessCounterUtils;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueBoolean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.ContentUtils;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SendableContentInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.lucene.common.RoiHtml2Text;
import valdator.roi.preview.PreviewHelperGateway;
import valdator.roi.sessionfacade.beans.MailDocumentObjectSessionFacade;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ObjDoc(groups = ObjDoc.Group.MAIL, description = "Client Bean for the MailObject Class")
public class MailObjectClientBean extends FolderDocumentObjectClientBean implements Serializable {
	private boolean rfcMode = false;

	public static String CLASS_NAME = "MAILOBJECT";

	public static final String FROMADDRESS_ATTRIBUTE = "FROMADDRESS";
	public static final String TOADDRESS_ATTRIBUTE = "TOADDRESS";
	public static final String CCADDRESS_ATTRIBUTE = "CCADDRESS";
	public static final String BCCADDRESS_ATTRIBUTE = "BCCADDRESS";
	public static final String SENDER_ATTRIBUTE = "SENDER";
	public static final String SUBJECT_ATTRIBUTE = "SUBJECT";
	public static final String RFC822DATE_ATTRIBUTE = "RFC822DATE";
	public static final String REPLAYTO_ATTRIBUTE = "REPLAYTO";
	public static final String INREPLAYTO_ATTRIBUTE = "INREPLAYTO";
	public static final String MESSAGEID_ATTRIBUTE = "MESSAGEID";
	public static final String RFC822MESSAGEID_ATTRIBUTE = "RFC822MESSAGEID";
	public static final String RFC822SIZE_ATTRIBUTE = "RFC822SIZE";
	public static final String RFC822HEADER_ATTRIBUTE = "RFC822HEADER";
	public static final String PRIORITY_ATTRIBUTE = "PRIORITY";
	public static final String SENSITIVITY_ATTRIBUTE = "SENSITIVITY";
	public static final String DISPOSITIONNOTIFICATIONTO_ATTRIBUTE = "DISPOSITIONNOTIFICATIONTO";
	public static final String CONTENTTYPE_ATTRIBUTE = "CONTENTTYPE";
	public static final String CONTENTTYPEPARAMETERS_ATTRIBUTE = "CONTENTTYPEPARAMETERS";
	public static final String MESSAGEUID_ATTRIBUTE = "MESSAGEUID";
	public static final String RECENT_ATTRIBUTE = "RECENT";
	public static final String SEEN_ATTRIBUTE = "SEEN";
	public static final String FLAGGED_ATTRIBUTE = "FLAGGED";
	public static final String ANSWERED_ATTRIBUTE = "ANSWERED";
	public static final String DRAFT_ATTRIBUTE = "DRAFT";
	public static final String DELETED_ATTRIBUTE = "DELETED";
	public static final String MESSAGELOCK_ATTRIBUTE = "MESSAGELOCK";
	public static final String BYTECOUNT_ATTRIBUTE = "BYTECOUNT";
	public static final String LINECOUNT_ATTRIBUTE = "LINECOUNT";
	public static final String CONTENTTRANSFERENCODING_ATTRIBUTE = "CONTENTTRANSFERENCODING";
	public static final String MESSAGEOBJECT_ATTRIBUTE = "MESSAGEOBJECT";
	public static final String MAILSTATUS_ATTRIBUTE = "MAILSTATUS";
	public static final String READBYOWNER_ATTRIBUTE = "READBYOWNER";
	public static final String ORGCREATEDATE_ATTRIBUTE = "ORGCREATEDATE";
	public static final String ORGLASTMODIFYDATE_ATTRIBUTE = "ORGLASTMODIFYDATE";

	// Mail Status
	public static final String MAILSTATUS_INBOX = "inbox";
	public static final String MAILSTATUS_OUTBOX = "outbox";
	public static final String MAILSTATUS_SENTBOX = "sentbox";
	public static final String MAILSTATUS_DRAFTS = "drafts";
	public static final String MAILSTATUS_UNKNOWN = "unknown";
	// for internal use to indicate there was an error
	public static final String MAILSTATUS_ERROR = "error";

	private boolean seenHasBeenLoaded = false;
	private boolean seen = false;


	@Override
	public void setAttribute(String attribute, AttributeValue av) throws Exception {

		// SEEN is not stored as an attribute; it is turned into read or unread events on every
		// mail body. A mail without bodies changes nothing. The cached seen value in getSeen is
		// not reset here.
		if(attribute.equalsIgnoreCase("SEEN")){
			GlobalObjectClientBean mbd[] = getMailBodies();
			// The value must be an AttributeValueBoolean, otherwise the cast fails.
			boolean setSeen = ((AttributeValueBoolean)av).getBoolean();

			int len = mbd == null ? 0 : mbd.length;

			for (int i = 0; i < len; i++) {
				if(setSeen){
					AccessCounterUtils acu = new AccessCounterUtils(sessionController);
					acu.sendReadEvent((ContentInterface) mbd[i]);
				}
				else{
					AccessCounterUtils acu = new AccessCounterUtils(sessionController);
					acu.sendUnreadEvent((ContentInterface) mbd[i]);
				}
			}
		}
		else{
			super.setAttribute(attribute, av);
		}

	}

	/**
	 * Attach something to a mail. <br>
	 * If it is a mail, it will be added as subitem. <br>
	 * If it is a content interface, it will belinked
	 *
	 * @param attachmentObject
	 * @throws Exception
	 */
	public void addMailAttachment(
			GlobalObjectClientBean attachmentObject) throws Exception {

		MailAttachmentsRelationObjectClientBeanDefinition marDef = new MailAttachmentsRelationObjectClientBeanDefinition(
				sessionController);

		// Mails and sendable content are linked directly as attachments. Any other content is
		// copied into a new mail document that carries this mail's ACL, and the copy is linked
		// instead.
		if (attachmentObject instanceof MailObjectClientBean) {
			marDef.setSystemOption("doNotLeaveMainObject", "");
			addRelationship(attachmentObject, marDef);
		} else if (attachmentObject instanceof SendableContentInterface) {
			marDef.setSystemOption("doNotLeaveMainObject", "");
			addRelationship(attachmentObject, marDef);
		} else if (attachmentObject instanceof ContentInterface) {
			MailDocumentObjectSessionFacade mdosfAtta = new MailDocumentObjectSessionFacade(
					sessionController);
			mdosfAtta.setWithTransaction(true);
			mdosfAtta.setAccessControlList(this.getAcl());
			mdosfAtta.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE,
					attachmentObject.getName());
			mdosfAtta.setContentStream(((ContentInterface) attachmentObject)
					.getContentStream());
			MailDocumentObjectClientBean mdocbAtta = (MailDocumentObjectClientBean) mdosfAtta
					.create();
			this.addRelationship(mdocbAtta, marDef);
			// The original is deleted only when nothing else links to it and deletion is allowed.
			// If it is still linked elsewhere, it is kept and attached to the copy.
			boolean isAttached = false;
			if (attachmentObject
					.getLeftwardRelationCount(RelationObjectClientBean.CLASS_NAME) > 0) {
				isAttached = true;
			}
			if (!isAttached) {
				if (attachmentObject.mayBeDeleted()) {
					attachmentObject.delete();
				}
			} else {
				// For a mail document, its first attachment is linked to the copy instead; when it
				// has none, the object itself is used.
				if (attachmentObject instanceof MailDocumentObjectClientBean) {
					try {
						attachmentObject = attachmentObject
								.getAllAttachments()[0];
					} catch (Exception ee) {
						// ok, not attached in other mations
					}
				}
				mdocbAtta.addRelationship(attachmentObject,
						new AttachmentsRelationObjectClientBeanDefinition(
								sessionController));
			}

		}
	}

	// return a new definition of this class
	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(
			SessionController sessionController) throws Exception {

		MailObjectClientBeanDefinition bcbdef = new MailObjectClientBeanDefinition(
				sessionController);

		return bcbdef;

	}

	// setters

	public void setFromAddress(String value[]) throws Exception {

		setAttribute(FROMADDRESS_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(value));

	}

	public void setToAddress(String value[]) throws Exception {

		setAttribute(TOADDRESS_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(value));

	}

	public void setCcAddress(String value[]) throws Exception {

		setAttribute(CCADDRESS_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(value));

	}

	public void setBccAddress(String value[]) throws Exception {

		setAttribute(BCCADDRESS_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(value));

	}

	public void setSender(String value[]) throws Exception {

		setAttribute(SENDER_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(value));

	}

	public void setSubject(String value) throws Exception {

		setAttribute(SUBJECT_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(value));

	}

	public void setRFC822Date(Date value) throws Exception {

		setAttribute(RFC822DATE_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(value));

	}

	public void setReplyTo(String value[]) throws Exception {

		setAttribute(REPLAYTO_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(value));

	}

	public void setInReplyTo(String value) throws Exception {

		setAttribute(INREPLAYTO_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(value));

	}

	@Deprecated
	public void setReplayTo(String value[]) throws Exception {
		setReplyTo(value);
	}

	@Deprecated
	public void setInReplayTo(String value) throws Exception {
		setInReplyTo(value);
	}

	public void setMessageId(String value) throws Exception {

		setAttribute(MESSAGEID_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(value));

	}

	public void setRFC822MessageId(String value) throws Exception {

		setAttribute(RFC822MESSAGEID_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(value));

	}

	public void setRFC822Size(int value) throws Exception {

		setAttribute(RFC822SIZE_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(value));

	}

	public void setRFC822Header(String value[]) throws Exception {

		setAttribute(RFC822HEADER_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(value));

	}

	public void setContentType(String value) throws Exception {

		setAttribute(CONTENTTYPE_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(value));

	}

	public void setContentTypeParameters(GlobalObjectClientBean value)
			throws Exception {

		setAttribute(CONTENTTYPEPARAMETERS_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(value));

	}

	public void setMessageuId(int value) throws Exception {

		setAttribute(MESSAGEUID_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(value));

	}

	public void setRecent(boolean value) throws Exception {

		setAttribute(RECENT_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(value));

	}

	public void setSeen(boolean value) throws Exception {

		setAttribute(SEEN_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(value));

	}

	public void setFlagged(boolean value) throws Exception {

		setAttribute(FLAGGED_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(value));

	}

	public void setAnswered(boolean value) throws Exception {

		setAttribute(ANSWERED_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(value));

	}

	public void setDraft(boolean value) throws Exception {

		setAttribute(DRAFT_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(value));

	}

	public void setDeleted(boolean value) throws Exception {

		setAttribute(DELETED_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(value));

	}

	public void setMessageLock(boolean value) throws Exception {

		setAttribute(MESSAGELOCK_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(value));

	}

	public void setByteCount(int value) throws Exception {

		setAttribute(BYTECOUNT_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(value));

	}

	public void setLineCount(int value) throws Exception {

		setAttribute(LINECOUNT_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(value));

	}

	public void setContentTransferEncoding(String value) throws Exception {

		setAttribute(CONTENTTRANSFERENCODING_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(value));

	}

	public void setMessageObject(GlobalObjectClientBean value)
			throws Exception {

		setAttribute(MESSAGEOBJECT_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(value));

	}

	public void setMailStatus(String value) throws Exception {

		setAttribute(MAILSTATUS_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(value));

	}

	public void setReadByOwner(boolean value) throws Exception {

		setAttribute(READBYOWNER_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(value));

	}

	public void setOrgCreateDate(Date value) throws Exception {

		setAttribute(ORGCREATEDATE_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(value));

	}

	public void setOrgLastmodifyDate(Date value) throws Exception {

		setAttribute(ORGLASTMODIFYDATE_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(value));

	}

	public void setPriority(String value) throws Exception {

		setAttribute(PRIORITY_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(value));

	}

	public void setSensitivity(String value) throws Exception {

		setAttribute(SENSITIVITY_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(value));

	}

	public void setDispositionNotificationTo(String value) throws Exception {

		setAttribute(DISPOSITIONNOTIFICATIONTO_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(value));

	}


	// getters

	/**
	 * the from address of the mail
	 *
	 * @return array of from addresses
	 * @throws Exception
	 */
	@ObjDocAttribute("the from address of the mail")
	public String[] getFromAddress() throws Exception {

		return getAttribute(FROMADDRESS_ATTRIBUTE).getStringArrayObject(
				sessionController);

	}

	/**
	 * the to addresses of the mail
	 *
	 * @return array with to addresses
	 * @throws Exception
	 */
	@ObjDocAttribute("the to addresses of the mail")
	public String[] getToAddress() throws Exception {

		return getAttribute(TOADDRESS_ATTRIBUTE).getStringArrayObject(
				sessionController);

	}

	/**
	 * the cc addresses of the mail
	 *
	 * @return array with cc addresses
	 * @throws Exception
	 */
	@ObjDocAttribute("the cc addresses of the mail")
	public String[] getCcAddress() throws Exception {

		return getAttribute(CCADDRESS_ATTRIBUTE).getStringArrayObject(
				sessionController);

	}

	/**
	 * the bcc address of the mail
	 *
	 * @return array with bcc addresses
	 * @throws Exception
	 */
	@ObjDocAttribute("the bcc address of the mail")
	public String[] getBccAddress() throws Exception {

		return getAttribute(BCCADDRESS_ATTRIBUTE).getStringArrayObject(
				sessionController);

	}

	public String[] getSender() throws Exception {

		return getAttribute(SENDER_ATTRIBUTE).getStringArrayObject(
				sessionController);

	}

	/**
	 * the subject of a mail
	 *
	 * @return the subject
	 * @throws Exception
	 */
	@ObjDocAttribute("the subject")
	public String getSubject() throws Exception {

		return getAttribute(SUBJECT_ATTRIBUTE).getString();

	}

	/**
	 * the date and time of the mail in rfc822 format
	 *
	 * @return date in rfc822 format
	 * @throws Exception
	 */
	@ObjDocAttribute("the date in rfc822 format")
	public Date getRFC822Date() throws Exception {

		return getAttribute(RFC822DATE_ATTRIBUTE).getDate();

	}

	/**
	 * the email address to which the mail should be replied to
	 *
	 * @return reply to address
	 * @throws Exception
	 */
	@ObjDocAttribute("the mail address that should be used for a reply")
	public String[] getReplyTo() throws Exception {

		return getAttribute(REPLAYTO_ATTRIBUTE).getStringArrayObject(
				sessionController);

	}

	/**
	 * the same as reply to but used internally and not visible
	 *
	 * @return in reply to
	 * @throws Exception
	 */
	@ObjDocAttribute("the in reply to")
	public String getInReplyTo() throws Exception {

		return getAttribute(INREPLAYTO_ATTRIBUTE).getString();

	}

	/**
	 * Old name
	 *
	 * @return the reply to
	 * @throws Exception
	 */
	@Deprecated
	public String[] getReplayTo() throws Exception {
		return getReplyTo();
	}

	/**
	 * Old nane
	 *
	 * @return the reply to
	 * @throws Exception
	 */
	@Deprecated
	public String getInReplayTo() throws Exception {
		return getInReplyTo();
	}

	/**
	 * the message id
	 *
	 * @return message id as string
	 * @throws Exception
	 */
	@ObjDocAttribute("the message id")
	public String getMessageId() throws Exception {

		return getAttribute(MESSAGEID_ATTRIBUTE).getString();

	}

	/**
	 * a rfc822 conform message id
	 *
	 * @return rfc822 message id
	 * @throws Exception
	 */
	@ObjDocAttribute("the rfc822 conform message id")
	public String getRFC822MessageId() throws Exception {

		return getAttribute(RFC822MESSAGEID_ATTRIBUTE).getString();

	}

	/**
	 * the rfc822 size in bytes
	 *
	 * @return rfc822 size
	 * @throws Exception
	 */
	@ObjDocAttribute("the rfc822 conform size")
	public int getRFC822Size() throws Exception {

		return getAttribute(RFC822SIZE_ATTRIBUTE).getInteger();

	}

	/**
	 * the rfc822 header
	 *
	 * @return array of strings
	 * @throws Exception
	 */
	@ObjDocAttribute("the rfc 822 header of the mail")
	public String[] getRFC822Header() throws Exception {

		return getAttribute(RFC822HEADER_ATTRIBUTE).getStringArrayObject(
				sessionController);

	}

	/**
	 * the content type of the mail
	 *
	 * @return the content type
	 * @throws Exception
	 */
	@ObjDocAttribute("the content type")
	public String getContentType() throws Exception {

		return getAttribute(CONTENTTYPE_ATTRIBUTE).getString();

	}

	/**
	 * the content type parameters
	 *
	 * @return content type parameters
	 * @throws Exception
	 */
	@ObjDocAttribute("the content type parameters")
	public GlobalObjectClientBean getContentTypeParameters()
			throws Exception {

		return getAttribute(CONTENTTYPEPARAMETERS_ATTRIBUTE)
				.getGlobalObjectClientBean(sessionController);

	}

	/**
	 * the message uid
	 *
	 * @return the message uid
	 * @throws Exception
	 */
	@ObjDocAttribute("the message uid")
	public int getMessageuId() throws Exception {

		return getAttribute(MESSAGEUID_ATTRIBUTE).getInteger();

	}

	/**
	 * true if the mail is recent, else false
	 *
	 * @return boolean recent value
	 * @throws Exception
	 */
	@ObjDocAttribute("returns if recent")
	public boolean getRecent() throws Exception {

		return getAttribute(RECENT_ATTRIBUTE).getBoolean();

	}

	/**
	 * true if the mail is seen, else false
	 *
	 * @return boolean seen value
	 * @throws Exception
	 */
	@ObjDocAttribute("returns if seen")
	public boolean getSeen() throws Exception {
		// Nur laden wenn gebraucht und cachen
		if(!seenHasBeenLoaded){
			seenHasBeenLoaded = true;
			seen = hasUserRead();
		}

		return seen;

	}

	/**
	 * true if the mail is flagges, else false
	 *
	 * @return boolean flagged value
	 * @throws Exception
	 */
	@ObjDocAttribute("returns if flagged")
	public boolean getFlagged() throws Exception {

		return getAttribute(FLAGGED_ATTRIBUTE).getBoolean();

	}

	/**
	 * true if the mail is answered, else false
	 *
	 * @return boolean answered value
	 * @throws Exception
	 */
	@ObjDocAttribute("returns if answered")
	public boolean getAnswered() throws Exception {

		return getAttribute(ANSWERED_ATTRIBUTE).getBoolean();

	}

	/**
	 * true if the mail is a draft, else false
	 *
	 * @return boolean draft value
	 * @throws Exception
	 */
	@ObjDocAttribute("returns if drafted")
	public boolean getDraft() throws Exception {

		return getAttribute(DRAFT_ATTRIBUTE).getBoolean();

	}

	/**
	 * true if the mail is deleted, else false
	 *
	 * @return boolean deleted value
	 * @throws Exception
	 */
	@ObjDocAttribute("returns if deleted")
	public boolean getDeleted() throws Exception {

		return getAttribute(DELETED_ATTRIBUTE).getBoolean();

	}

	/**
	 * true if the message is locked, else false
	 *
	 * @return boolean message lock value
	 * @throws Exception
	 */
	@ObjDocAttribute("returns if message locked")
	public boolean getMessageLock() throws Exception {

		return getAttribute(MESSAGELOCK_ATTRIBUTE).getBoolean();

	}

	/**
	 * the number of bytes of the mail
	 *
	 * @return the byte size of the mail
	 * @throws Exception
	 */
	@ObjDocAttribute("returns if byte counted")
	public int getByteCount() throws Exception {

		return getAttribute(BYTECOUNT_ATTRIBUTE).getInteger();

	}

	/**
	 * the number of lines of the mail
	 *
	 * @return the number of lines
	 * @throws Exception
	 */
	@ObjDocAttribute("the counted lines")
	public int getLineCount() throws Exception {

		return getAttribute(LINECOUNT_ATTRIBUTE).getInteger();

	}

	/**
	 * the encoding that is used in this mail
	 *
	 * @return the content transfer encoding
	 * @throws Exception
	 */
	@ObjDocAttribute("the content transfer encoding")
	public String getContentTransferEncoding() throws Exception {

		return getAttribute(CONTENTTRANSFERENCODING_ATTRIBUTE).getString();

	}

	/**
	 * the method should return the data content of the document
	 *
	 * @return message object
	 * @throws Exception
	 */
	@ObjDocAttribute("the message object")
	public GlobalObjectClientBean getMessageObject() throws Exception {

		return getAttribute(MESSAGEOBJECT_ATTRIBUTE)
				.getGlobalObjectClientBean(sessionController);

	}

	/**
	 * the status of the mail
	 *
	 * @return the status of the mail
	 * @throws Exception
	 */
	@ObjDocAttribute("the mail status")
	public String getMailStatus() throws Exception {

		return getAttribute(MAILSTATUS_ATTRIBUTE).getString();

	}

	/**
	 * the direction of the mail
	 *
	 * @return either "in" or "out"
	 * @throws Exception
	 */
	@ObjDocAttribute("the mail direction (in or out)")
	public String getMailDirection() throws Exception {
		String mailStatus = getMailStatus();

		if ((mailStatus != null)
				&& mailStatus.equalsIgnoreCase(MailObjectClientBean.MAILSTATUS_INBOX))
			return "in";
		else
			return "out";

	}

	/**
	 * the first sender or the first receiver, depending on the direction of the mail.
	 *
	 * @return either the first sender/receiver or null if the receiver isn't set
	 * @throws Exception
	 */

	@ObjDocAttribute("the first sender or receiver, depending on direction")
	public String getSenderOrReceiver() throws Exception {
		String mailStatus = getMailStatus();

		if ((mailStatus != null)
				&& mailStatus.equalsIgnoreCase(MailObjectClientBean.MAILSTATUS_INBOX)) {
			String fromAdr[] = getFromAddress();
			if ((fromAdr != null) && (fromAdr.length > 0)) {
				return fromAdr[0];
			}
		} else {
			String toAdr[] = getToAddress();
			if ((toAdr != null) && (toAdr.length > 0)) {
				return toAdr[0];
			}
		}

		return null;
	}

	/**
	 * if the mail is read by the owner of the object this will be true
	 *
	 * @return is true if the owner has read this mail
	 * @throws Exception
	 */
	@ObjDocAttribute("returns if read by owner")
	public boolean getReadByOwner() throws Exception {

		return getAttribute(READBYOWNER_ATTRIBUTE).getBoolean();

	}

	/**
	 * the date when this dataset was created in the folder
	 *
	 * @return
	 * @throws Exception
	 */
	@ObjDocAttribute("the org create date")
	public Date getOrgCreateDate() throws Exception {

		return getAttribute(ORGCREATEDATE_ATTRIBUTE).getDate();

	}

	/**
	 * the date when this dataset was lastmodified in the folder
	 *
	 * @return
	 * @throws Exception
	 */
	@ObjDocAttribute("the org lst modify date")
	public Date getOrgLastmodifyDate() throws Exception {

		return getAttribute(ORGLASTMODIFYDATE_ATTRIBUTE).getDate();

	}

	/**
	 * get all mail bodies of this mail
	 *
	 * @return array with mail body documents
	 * @throws Exception
	 */
	public GlobalObjectClientBean[] getMailBodies() throws Exception {

		return getMailObjects(MailBodyRelationObjectClientBean.CLASS_NAME);

	}
	
	/**
	 * get the MIME Type of the best Body part if there is any
	 * @return
	 * @throws Exception
	 */
	public String getBodyMime() throws Exception {
		MailDocumentObjectClientBean body = (MailDocumentObjectClientBean) getBestBodyPart();
		if (body == null) return null;
		return body.getFormat().getMimeType();
	}

	/**
	 * get the best body part of a mail as string
	 *
	 * @return string of the body
	 * @throws Exception
	 */
	public String getBodyString() throws Exception {
		return getBodyString(true);
	}

	private String getBodyString(boolean retry) throws Exception{
		try{
			StringBuilder sb = new StringBuilder();
			for(GlobalObjectClientBean body : getBestBodyParts()){
				if(body instanceof ContentInterface){
					sb.append(((ContentInterface)body).getContentString());
				}
			}

			return sb.toString();
		}
		catch(Exception e){
			// Reading the body contents is tried twice; the second failure is rethrown.
			if(retry){
				return getBodyString(false);
			}
			else{
				throw e;
			}
		}
	}

	/**
	 * priority of the mail
	 *
	 * @return the priority
	 * @throws Exception
	 */
	@ObjDocAttribute("the priority")
	public String getPriority() throws Exception {

		return getAttribute(PRIORITY_ATTRIBUTE).getString();

	}

	@ObjDocAttribute("the sensivity")
	public String getSensitivity() throws Exception {

		return getAttribute(SENSITIVITY_ATTRIBUTE).getString();

	}

	@ObjDocAttribute("the disposition notification to")
	public String getDispositionNotificationTo() throws Exception {

		return getAttribute(DISPOSITIONNOTIFICATIONTO_ATTRIBUTE).getString();

	}

	@ObjDocAttribute("indicates, if a disposition notification should be sent")
	public boolean getShouldSendDispositionNotification() throws Exception {
		return Boolean.parseBoolean(MetaDbSuperCache.getSimplePropertyValue(sessionController, "MAIN_MODULE_MANAGEMENT/roi/control/mail/AllowDispositionNotification", "true"));

	}

	@ObjDocAttribute("the body part of the mail that should be used for display purposes (html preferred)")
	public GlobalObjectClientBean getBestBodyPart() throws Exception {
		GlobalObjectClientBean bodies[] = getMailBodies();
		MailDocumentObjectClientBean body = null;

		// Walks all bodies and stops at the first text/html one; if there is none, the last body
		// is returned. Each body must be a MailDocumentObjectClientBean.
		if (bodies != null) {
			int len = bodies.length;

			for (int i = 0; i < len; i++) {
				MailDocumentObjectClientBean mailBody = (MailDocumentObjectClientBean) bodies[i];
				body = mailBody;
				if (mailBody.getFormat().getMimeType().equalsIgnoreCase("text/html")) {
					break;
				}
			}
		}
		return body;
	}

	@ObjDocAttribute("update a body of a mail (has to be in drafts mode)")
	public void setBody(String body) throws Exception {
		try (Transaction t = new Transaction()) {
			// Bodies, attachments, RFC822 generation and sending are only allowed in drafts or
			// error status; a null status fails with a NullPointerException here.
			if (!getMailStatus().equals(MAILSTATUS_DRAFTS) && !getMailStatus().equals(MAILSTATUS_ERROR)) {
				throw new Exception("Body may not be changed, when not in drafts mode");
			}
			MailDocumentObjectClientBean mailBody = (MailDocumentObjectClientBean) getBestBodyPart();
			if (mailBody == null) {
				throw new Exception("Mail has no body");
			}
			mailBody.setContent(StringConverterUtils.toStream(body));
			t.commit();
		}
	}

	@ObjDocAttribute("update attachments of a mail (has to be in drafts mode)")
	public void setMailAttachmentsUpdate(String[] attachmentIds) throws Exception {
		try (Transaction t = new Transaction()) {
			if (!getMailStatus().equals(MAILSTATUS_DRAFTS) && !getMailStatus().equals(MAILSTATUS_ERROR)) {
				throw new Exception("Attachments may not be changed, when not in drafts mode");
			}
			GlobalObjectClientBean[] alreadyAttachedObjects = getMailAttachments();
			// Attachment ids are compared as decimal strings of the object ids, so the ids passed
			// in must use the same format.
			Set<String> alreadyAttached = new HashSet<>();
			if (alreadyAttachedObjects != null) {
				for (GlobalObjectClientBean alreadyAttachedObject : alreadyAttachedObjects) {
					alreadyAttached.add(alreadyAttachedObject.getId() + "");
				}
			}
			for (String newAttaId : attachmentIds) {
				// Every id not attached yet is added. Every id already attached is removed from
				// the set, so the set ends up holding only attachments to drop. For example,
				// attached {1,2} with request {2,3} adds 3 and removes 1.
				if (!alreadyAttached.contains(newAttaId)) {
					GlobalObjectClientBean attachmentObject = sessionController.getGlobalObjectById(new Long(newAttaId));
					addMailAttachment(attachmentObject);
				} else {
					alreadyAttached.remove(newAttaId);
				}
			}
			// remove all remaining attached
			for (String attaId : alreadyAttached) {
				GlobalObjectClientBean gocb = sessionController.getGlobalObjectById(new Long(attaId));

				// Mails and sendable content are only unlinked, while copied attachment documents
				// are deleted, with this mail passed as the parent folder of the delete.
				if (gocb instanceof MailObjectClientBean) {
					removeRelationship(gocb, MailAttachmentsRelationObjectClientBean.CLASS_NAME);
				} else if (gocb instanceof SendableContentInterface) {
					removeRelationship(gocb, MailAttachmentsRelationObjectClientBean.CLASS_NAME);

				} else {
					SuperObjectClientBeanDefinition def = gocb.getDefinition(sessionController);
					def.setSystemOption("parentFolderOfDeleteObject", this);
					gocb.delete(def);
				}
			}
			t.commit();
		}
	}

	@ObjDocAttribute("generates the RFC822 part of the mail, from the mail object")
	public void setGenerateRFC822(boolean generate) throws Exception {
		if (generate) {
			try (Transaction t = new Transaction()) {
				if (!getMailStatus().equals(MAILSTATUS_DRAFTS) && !getMailStatus().equals(MAILSTATUS_ERROR))
					throw new Exception("mail has to be in draft mode");

				SendMail sm = new SendMail(sessionController);

				sm.generateRFC822(this);

				RelationObjectClientBean parents[] = getLeftwardRelations(FolderPathRelationObjectClientBean.CLASS_NAME);
				if (parents != null) {
					for (RelationObjectClientBean parentRel : parents) {
						// A folder relation whose sort sequence differs from its own id is
						// recreated, so that after regeneration the sort sequence equals the new
						// relation's id.
						if (!parentRel.getId().equals(parentRel.getSortSequence())) {
							FolderObjectClientBean parent = (FolderObjectClientBean) parentRel.getLeftObject();
							// re-add to the parent to renew the sort sequence of the relation
							parentRel.delete();
							parent.add(this);
						}
					}
				}
				t.commit();
			}
		}
	}

	@ObjDocAttribute("forces to send this mail, and sets the state to outbox")
	public void setSendMail(boolean keepDraft) throws Exception {
		try (Transaction t = new Transaction()) {
			if (!getMailStatus().equals(MAILSTATUS_DRAFTS) && !getMailStatus().equals(MAILSTATUS_ERROR))
				throw new Exception("mail has to be in draft mode");

			MailObjectClientBean mail = this;
			FolderObjectClientBean draftFolder = (FolderObjectClientBean) sessionController
					.findGlobalObjectByPath(getSessionController().getHomeFolder(), "/mail/drafts");
			FolderObjectClientBean outboxFolder = (FolderObjectClientBean) sessionController
					.findGlobalObjectByPath(getSessionController().getHomeFolder(), "/mail/outbox");
			// With keepDraft, a copy goes to the outbox and the draft stays; the copy is named
			// from the subject and the copy's id. Without it, this mail is moved out of drafts.
			// Both folders are looked up by path under the home folder and are assumed to exist.
			if (keepDraft) {
				SuperObjectClientBeanDefinition def = getDefinition(sessionController);
				StringUtils su = new StringUtils();
				mail = (MailObjectClientBean) copy(def);
				mail.setName(su.strReplaceToFilename(this.getSubject() + "_" + mail.getID() + ".eml"));
			} else {
				draftFolder.removeItem(mail);
			}
			outboxFolder.add(mail);
			mail.setMailStatus(MAILSTATUS_OUTBOX);
			mail.setDraft(false);

			// handle reply state, if any
			mail.handleInReplyToMail();
			t.commit();
		}
	}

	public void handleInReplyToMail() throws Exception {
		try (Transaction t = new Transaction()) {
			SuperObjectClientBean inReplyToMails[] = null;
			String inReplyTo = getInReplyTo();

			// Every mail whose RFC822 message id equals this mail's in-reply-to value gets this
			// mail linked as a child. A failed lookup counts as no match.
			if ((inReplyTo != null) && (inReplyTo.length() > 0)) {
				try {
					inReplyToMails = sessionController.getSuperObjectByAttribute(sessionController,
							RFC822MESSAGEID_ATTRIBUTE, inReplyTo, false, sessionController
									.getClassObject(CLASS_NAME));
				} catch (Exception e2) {
					// this is ok, if no mail matched
				}

				if (inReplyToMails != null) {
					for (SuperObjectClientBean replyMail : inReplyToMails) {
						MailObjectClientBean inReplyToMail = (MailObjectClientBean) replyMail;

						// Set the mail as a child object
						inReplyToMail.addRelationship(this, new AttachmentsRelationObjectClientBeanDefinition(
								sessionController));

						// Answered is set only with access level 2. The update keeps the previous
						// last modifier and modify date and runs silently. A failure is printed
						// and does not stop the other matches.
						if (inReplyToMail.checkEffectiveAccess(2L)) {
							try {
								SuperObjectClientBeanDefinition irtmDef = inReplyToMail
										.getNewDefinition(sessionController);
								irtmDef.setSystemOption("doNotEA", "true");
								irtmDef.setAttribute(ANSWERED_ATTRIBUTE, AttributeValue.newAttributeValueObject(true));
								irtmDef.setAttribute(LASTMODIFIER_ATTRIBUTE, AttributeValue
										.newAttributeValueObject(inReplyToMail.getLastModifier()));
								irtmDef.setSystemOption("SetNoLASTMODIFYDATE", "true");
								irtmDef.setSystemOption("silentUpdate", "true");

								inReplyToMail.update(irtmDef);
							} catch (Exception e) {
								e.printStackTrace(System.err);
							}
						}
					}
				}
			}
			t.commit();
		}
	}

	/**
	 * set the name of the mail to nameAndSubject
	 *
	 * @param subject
	 * @throws Exception
	 */
	@ObjDocAttribute("set the name of the mail, with the subject")
	public void setNameAndSubject(String subject) throws Exception {
		try (Transaction t = new Transaction()) {

			StringUtils su = new StringUtils();

			this.setSubject(subject);

			this.setName(su.strReplaceToFilename(subject + "_" + this.getID() + ".eml"));
			t.commit();
		}
	}


	/**
	 * get the best body parts of a mail
	 *
	 * @return body document parts of the mail
	 * @throws Exception
	 */
	@ObjDocAttribute("the body parts of the mail that should be used for display purposes (html preferred)")
	public List<GlobalObjectClientBean> getBestBodyParts() throws Exception{
		GlobalObjectClientBean[] all = getMailBodies();
		if (all == null)
			return new ArrayList<>(0);

		// check if html part is available
		boolean isHtml = false;
		// If any html part exists, only html parts are returned; otherwise all parts are, in their
		// stored order.
		for(GlobalObjectClientBean part : all){
			if("text/html".equalsIgnoreCase(((ContentInterface) part).getFormat().getMimeType())){
				isHtml = true;
				break;
			}
		}

		List<GlobalObjectClientBean> result = new ArrayList<>(all.length);
		for(GlobalObjectClientBean part : all){
			if(isHtml){
				if("text/html".equalsIgnoreCase(((ContentInterface) part).getFormat().getMimeType())){
					result.add(part);
				}
			}
			else{
				result.add(part);
			}
		}
		return result;
	}

	/**
	 * get all attachments of this mail
	 *
	 * @return array with attachments
	 * @throws Exception
	 */
	public GlobalObjectClientBean[] getMailAttachments() throws Exception {

		return getMailObjects(MailAttachmentsRelationObjectClientBean.CLASS_NAME);

	}

	/**
	 * returns, if the mail has attachments
	 *
	 * @return true, if the mail has an attachment
	 * @throws Exception
	 */
	public boolean hasMailAttachments() throws Exception {

		// True whenever the attachment relation lookup returns a non-null array, even an empty
		// one.
		boolean hasAttachments = getRightwardRelations(MailAttachmentsRelationObjectClientBean.CLASS_NAME) != null;

		return hasAttachments;

	}

	/**
	 * returns, if the mail has attachments
	 *
	 * @return true, if the mail has an attachment
	 * @throws Exception
	 */
	@ObjDocAttribute("returns, if the mail has attachments or not (API usage)")
	public boolean getHasMailAttachments() throws Exception {

		return hasMailAttachments();
	}

	/**
	 * returns, if the mail has attachments
	 *
	 * @return true, if the mail has an attachment
	 * @throws Exception
	 */
	@Override
	@ObjDocAttribute("returns, if the mail has attachments or not (legacy usage)")
	public boolean hasOwnAttachments() throws Exception{

		return hasMailAttachments();
	}

	private GlobalObjectClientBean[] getMailObjects(String allocationType) throws Exception {
		GlobalObjectClientBean mdoArr[] = null;
		JavaUtil ju = new JavaUtil();

		// Lookup or conversion errors are swallowed and give null, so callers must treat null as
		// "none".
		try {
			mdoArr = (GlobalObjectClientBean[]) ju.convertArray(getAllocationFromType(allocationType),
					GlobalObjectClientBean.class.getName());
		} catch (Exception ex) {
			// fehler wird ignoriert
		}

		return mdoArr;
	}

	/**
	 * generate xml string for class
	 *
	 * @throws Exception
	 */
	@Override
	@ObjDocAttribute("returns the class as xml")
	public String getXml() throws Exception {
		StringBuffer sb = new StringBuffer();

		sb.append(super.getXml(false));

		if ((!globalObjectOnly) || xmlForIndex) {
			GlobalObjectClientBean mbd[] = getMailBodies();

			sb.append("<MAILBODIES>\n");
			if (mbd != null) {
				int len = mbd.length;

				for (int i = 0; i < len; i++) {
					sb.append(mbd[i].getXml());
				}
			}
			sb.append("</MAILBODIES>\n");

			mbd = getMailAttachments();

			sb.append("<MAILATTACHMENTS>\n");
			if (mbd != null) {
				int len = mbd.length;

				for (int i = 0; i < len; i++) {
					sb.append(mbd[i].getXml());
				}
			}
			sb.append("</MAILATTACHMENTS>\n");

		}

		sb.append(this.getXMLEndTag(sessionController));
		return sb.toString();

	}

	/**
	 * Timestamp when the Message is sent normally the rFC822 date. <br> The createdate is only a fallback if the rfc822 date is not set or 0.
	 */
	@ObjDocAttribute("Returns the sent date of the mail. Returns the create date for old mails")
	public Date getSentDate() throws Exception {
		Date sentDate = this.getRFC822Date();
		// A date of epoch 0 is treated as unset, the same as null.
		if ((sentDate == null) || (sentDate.getTime() == 0)) {
			sentDate = this.getCreateDate();
		}
		return sentDate;
	}

	/**
	 * hasUserRead does not check the last modifier for mails
	 */
	@Override
	@ObjDocAttribute("No NOT check if the actual user is the last modifier in the hasUserRead method")
	public boolean getUserReadWatchLastModifier() throws Exception {
		return false;
	}

	/**
	 * contentUtils object of this mail, override to took case in account, multi body mail
	 */
	@Override
	public void initContentUtils() throws Exception {
		// Content utils are built once and cached. For a .MSG mail outside RFC mode they wrap the
		// related msg object; if there is none, or in RFC mode, they wrap this mail itself.
		if (contentUtils == null) {
			if (getName().toUpperCase().endsWith(".MSG") && (!rfcMode)) {
				//look for the MessageObject with no check, to get the setContentInterface
				ContentInterface msgObject = getMsgObject();
				if (msgObject != null) {
					contentUtils = new ContentUtils(sessionController, msgObject);
				}
			}
			if (contentUtils == null) {
				contentUtils = new ContentUtils(sessionController, this);
			}
		}
	}

	/**
	 * set to true, if only the original eml file should be used
	 * @param mode
	 */
	public void setRFCMode(boolean mode) {
		// The cache is cleared first so the next initContentUtils call picks the source that
		// matches the new mode.
		contentUtils = null;
		rfcMode = mode;
	}

	@ObjDocAttribute("get the original eml-stream of this mail (even if it is a msg mail)")
	public InputStream getRFC822Stream() throws Exception {
		// The size call may generate the RFC822 content when none is stored yet. A fresh
		// ContentUtils on this object is used so the eml stream is returned even for .MSG mails,
		// whatever the cached utils wrap.
		getContentSize(); //trigger
		ContentUtils myContentUtils = new ContentUtils(sessionController, this);
		return myContentUtils.getContentStreamNoRead();
	}

	@ObjDocAttribute("the best body part of the mail as html")
	public String getHtmlBody() throws Exception {
		MailDocumentObjectClientBean mailBody = (MailDocumentObjectClientBean) getBestBodyPart();

		String text = "";

		if (mailBody != null)
			text = mailBody.getContentString();

		// Plain-text bodies are made HTML-safe only for angle brackets, and newlines become line
		// breaks; ampersands are left as they are.
		if ((mailBody != null)
				&& !mailBody.getFormat().getMimeType().equalsIgnoreCase("text/html")) {
			StringUtils su = new StringUtils();

			text = su.strReplace(text, "<", "&lt;");
			text = su.strReplace(text, ">", "&gt;");
			text = su.strReplace(text, "\n", "<br>");
		}

		return text;
	}

	/**
	 * if there is a msg object relation, its content size is used
	 * @param doNotGenerateContent boolean
	 * @return long contentSize
	 * @throws Exception
	 */
	@Override
	public long getContentSize(boolean doNotGenerateContent) throws Exception {
		// Size lookup order: for a .MSG mail outside RFC mode the related msg object's size is
		// used; otherwise, or when no single msg object exists, the stored size of this object is
		// used. -1 marks "not yet found".
		long myContentSize = -1;

		if (getName().toUpperCase().endsWith(".MSG") && (!rfcMode)) {
			ContentInterface msgObject = getMsgObject();
			if (msgObject != null) {
				myContentSize = msgObject.getContentSize();
			}
		}
		if (myContentSize == -1) {
			myContentSize = super.getContentSize(true);
			// A stored size of 0 means no RFC822 content yet, so it is generated unless the caller
			// forbids it; the size is then read again so the returned value reflects the generated
			// content.
			if (myContentSize == 0 && !doNotGenerateContent) {
				SendMail sendMail = new SendMail(sessionController);
				sendMail.generateRFC822(this);
			}
			myContentSize = super.getContentSize(true);
		}
		return myContentSize;
	}

	/**
	 * returns, if the mail has content
	 *
	 * @return true, if the content size is greater than 0
	 * @throws Exception
	 */
	public boolean isContentSet() throws Exception{
		return getContentSize() > 0;
	}

	/**
	 * get the MessageObject from the MessageObjectRelation
	 *
	 * @return message object
	 * @throws Exception
	 */
	@ObjDocAttribute("the appended msg object")
	public ContentInterface getMsgObject() throws Exception {
		GlobalObjectClientBean msgObjects[] = getRightwardRelationObjects(MailMsgRelationObjectClientBean.CLASS_NAME);
		// A msg object is returned only when exactly one msg relation exists; none or several give
		// null.
		if (msgObjects != null && msgObjects.length == 1) {
			return (ContentInterface) msgObjects[0];
		}
		return null;
	}

	/**
	 *
	 * @return the first reply to adress or if the adresse is not set the frist from adresse
	 * @throws Exception
	 */
	@ObjDocAttribute("get the address to reply to")
	public String getReplyToAddress() throws Exception {
		String replyToAddress = "";
		String[] replyToAddresses = getReplyTo();
		if (replyToAddresses != null && replyToAddresses.length > 0) {
			replyToAddress = replyToAddresses[0];
		} else {
			String[] fromAddresses = getFromAddress();
			if (fromAddresses != null && fromAddresses.length > 0) {
				replyToAddress = fromAddresses[0];
			}
		}
		return replyToAddress;
	}

	@ObjDocAttribute("the address in reply to")
	public String getInReplyToAddress() throws Exception {
		return getRFC822MessageId();
	}

	/**
	 * Gets the reply body of an email.
	 *
	 * @return
	 * @throws Exception
	 */

	@ObjDocAttribute("the reply body of an email")
	public String getReplyBody() throws Exception {
		String mailAddress = "";
		try {
			// Falls back to an empty address when the user has no mail profile;
			// getDefaultSenderAddress throws in that case instead.
			mailAddress = getSessionController().getLoginUser().getEmailUserProfiles()[0].getEmailAddress();
		} catch (Exception e) {
		}

		return getFooterText(mailAddress) + generateNewBody(true);
	}

	/**
	 * Gets the forward body of an email.
	 *
	 * @return
	 * @throws Exception
	 */
	@ObjDocAttribute("the body for forwarding a mail")
	public String getForwardBody() throws Exception {
		String mailAddress = "";
		try {
			mailAddress = getSessionController().getLoginUser().getEmailUserProfiles()[0].getEmailAddress();
		} catch (Exception e) {
		}

		return getFooterText(mailAddress) + generateNewBody(true);
	}

	/**
	 * Load footer text.
	 *
	 * @param fromAddress
	 * @return
	 * @throws Exception
	 */
	public String getFooterText(String fromAddress) throws Exception {

		// The footer is read from a per-address file in the user's MyAdmin/Mail folder; any
		// failure gives an empty footer.
		String footerName = "MailFooter" + "_" + fromAddress + ".txt";
		String footerText = "";
		FileObjectClientBean footerObject = null;

		try {
			String userName = sessionController.getLoginUser().getName();

			footerObject = (FileObjectClientBean)sessionController.findGlobalObjectByPath("/Home/" + userName + "/MyAdmin/Mail/" + footerName);

			if (footerObject != null) {
				StringUtils su = new StringUtils();
				footerText = "\n" + su.streamToString(footerObject.getContentStream()) + "\n\n\n";
			}
		} catch (Exception e) {
			// not needed
		}

		return footerText;

	}

	/****** private ***********/

	/**
	 * Generates the New mail-body.
	 * <ul>
	 * <li>Removes HTML-body and HTML-Code.</li>
	 * <li>Puts a mark into the text to show the original message.</li>
	 * </ul>
	 *
	 * @param replyOrForward
	 * @return String
	 * @throws Exception
	 */

	private String generateNewBody(boolean replyOrForward) throws Exception {
		final String RETURN_MARK = "%%return%%";

		MailDocumentObjectClientBean mailBody = (MailDocumentObjectClientBean) getBestBodyPart();
		String text = "";

		if (mailBody != null)
			text = mailBody.getContentString();

		// Non-plain bodies are reduced to their body element when both tags are found. Source
		// newlines are dropped, and line breaks, paragraph starts, div ends and row ends become a
		// marker that survives the HTML-to-text conversion and is then turned back into a newline.
		if ((mailBody != null) && !mailBody.getFormat().getMimeType().equalsIgnoreCase("text/plain")) {
			int beginIndex = text.toLowerCase().indexOf("<body");
			int endIndex = text.toLowerCase().indexOf("</body>");

			if (beginIndex != -1 && endIndex != -1)
				text = text.substring(beginIndex, endIndex);

			StringUtils su = new StringUtils();

			text = su.strReplace(text, "\n", "");

			Pattern p = Pattern.compile("<br\\s*/?>", Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(text);

			text = m.replaceAll(RETURN_MARK);

			p = Pattern.compile("<p[^>]*>", Pattern.CASE_INSENSITIVE);
			m = p.matcher(text);

			text = m.replaceAll(RETURN_MARK);
			text = su.str(text, "</div>", RETURN_MARK);
			text = su.str(text, "</tr>", RETURN_MARK);
			text = RoiHtml2Text.convert(text);
			text = su.strReplace(text, RETURN_MARK, "\n");
		}


		if (!replyOrForward) {
			return text;
		}


		StringBuffer buffer = new StringBuffer();


		StringReader contentReader = new StringReader(text);
		BufferedReader br = new BufferedReader(contentReader);
		String contentLine = "";

		buffer.append("\n\n");
		buffer.append("${Translate_OriginalMessage_Translate}: ");

		String fromAddresses[] = getFromAddress();
		String fromAddress = "";

		if (fromAddresses != null && fromAddresses.length > 0)
			fromAddress = fromAddresses[0];

		buffer.append("${Translate_From_Translate}:  " + fromAddress + "\n");

		if (getToAddress() != null && getToAddress().length > 0)
			buffer.append("To: " + generateStringFromArray(getToAddress(), ", ") + "\n");

		if (getCcAddress() != null && getCcAddress().length > 0)
			buffer.append("CC: " + generateStringFromArray(getCcAddress(), ", ") + "\n");

		buffer.append("${Translate_Date_Translate}: " + getCreateDate().toString() + "\n");
		buffer.append("${Translate_Subject_Translate}: " + getDisplayName() + "\n");
		buffer.append("---------------------------------------\n");

		// Each line of the original text is quoted with "> " below a header of original sender,
		// recipients, creation date and display name.
		while ((contentLine = br.readLine()) != null) {
			buffer.append("> ");
			buffer.append(contentLine);
			buffer.append("\n");
		}

		return buffer.toString();
	}


	/**
	 * Generates a string from an String array and separator.
	 *
	 * @param arr
	 * @param seperator
	 * @return string
	 */

	private String generateStringFromArray(String[] arr, String seperator) {
		String str = "";
		String sep = "";

		if (arr != null) {
			int len = arr.length;

			for (int i = 0; i < len; i++) {
				// Joins the entries with the separator between them, for example {"a","b"} with ",
				// " gives "a, b"; null gives an empty string.
				str += (sep + arr[i]);
				sep = seperator;
			}
		}

		return str;
	}


	/**
	 * sets the filter date of the relation to the rfc822 date of the added mail, if not set yet. <br>
	 */
	@Override
	public void executeBeforeItemAdded(SessionController sessionController,
			GlobalObjectClientBean lo, GlobalObjectClientBean ro,
			SuperObjectClientBeanDefinition relDef) throws Exception {

		// The filter date is set only when this mail is the object being added and no filter date
		// is given yet.
		if ((this.getId().longValue() == ro.getId().longValue())
				&& (relDef
						.getAttribute(RelationObjectClientBean.FILTERDATE_ATTRIBUTE) == null)) {
			relDef
			.setAttribute(
					RelationObjectClientBean.FILTERDATE_ATTRIBUTE,
					AttributeValue
					.newAttributeValueObject(((MailObjectClientBean) ro)
							.getRFC822Date()));
		}

		super.executeBeforeItemAdded(sessionController, lo, ro, relDef);

	}

	@Override
	@ObjDocAttribute("return BestBodyPart for displaying, cause mail has no display")
	public GlobalObjectClientBean getObjectForHighlighting() throws Exception {
		GlobalObjectClientBean retG = getBestBodyPart();
		if (retG == null)
			retG = this;
		return retG;
	}

	@Override
	public boolean supportsPreview() throws Exception{
		PreviewHelperGateway ph = new PreviewHelperGateway();
		return ph.getPreviewInterface().hasPreview(this);
	}

	@Override
	public boolean shouldMakeHistory() {
		return false;
	}

	@ObjDocAttribute("get the default sender address of the user")
	public String getDefaultSenderAddress() throws Exception {
		return sessionController.getLoginUser().getEmailUserProfiles()[0].getEmailAddress();
	}

	@Override
	public boolean belongsToUser() throws Exception {
		return getOwnerId().equals(sessionController.getLoginUserId());
	}

	@Override
	public boolean hasSubContent(){
		return true;
	}

	public static final String COPY_CONTEXT = MailObjectClientBean.class.getName() + "_CopyContext";

	/**
	 * Mail-specific access gate. During synchronization the parent rules apply unchanged;
	 * otherwise two levels are refused before the parent check runs.
	 */
	@Override
	public boolean checkEffectiveAccess(DirectoryObjectClientBean directoryObject, long accessLevel, boolean ignoreSharedLock) throws Exception {

		if(sessionController.isInSychronization()){
			return super.checkEffectiveAccess(directoryObject, accessLevel, ignoreSharedLock);
		}

		// non-draft mails with content deny this access level, except within a copy context
		if((accessLevel & 8L) != 0
				&& !getDraft()
				&& !MAILSTATUS_DRAFTS.equals(getMailStatus())
				&& super.getContentSize(false) > 0
				&& !Transaction.has(COPY_CONTEXT)){
			return false;
		}

		// this access level is never granted for mails
		if((accessLevel & 0x100000L) != 0){
			return false;
		}

		return super.checkEffectiveAccess(directoryObject, accessLevel, ignoreSharedLock);
	}

	@Override
	public boolean supportsFolderItemsChangeDelete() {
		return true;
	}

	@Override
	public DirectoryObjectClientBean getAssociatedUser() throws Exception{
		return getCreator();
	}

	/**
	 * Mails Anhaenge aggregieren zu parent, andere Objekte ignorieren
	 */
	@Override
	public List<GlobalObjectClientBean> getIndexMainObjects() throws Exception {
		Set<String> done = new HashSet<>();
		List<GlobalObjectClientBean> objects = new ArrayList<>();
		return getIndexMainObjects(this, objects, done);
	}

	private List<GlobalObjectClientBean> getIndexMainObjects(GlobalObjectClientBean obj, List<GlobalObjectClientBean> objects, Set<String> done) throws Exception {
		// Collects the mails this object is attached to, and those mails' parents through their
		// own recursive calls, or the object's own index main object when it has no parent mail.
		// The done set records visited parent ids.
		GlobalObjectClientBean[] mails = obj.getLeftwardRelationObjects(MailAttachmentsRelationObjectClientBean.CLASS_NAME);
		if (mails == null || (mails.length == 0)) {
			objects.add(getIndexMainObject());
		}else{
			for (GlobalObjectClientBean mail : mails) {
				objects.add(mail);
				if(!done.contains(mail.getID())){
					done.add(mail.getID());
					getIndexMainObjects(mail, objects, done);
				}
			}
		}
		return objects;
	}
}
