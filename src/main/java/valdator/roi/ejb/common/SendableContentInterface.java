package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.MailObjectClientBean;

/**
 * An attachment that SendMail puts into an outgoing mail as a body part of its own.
 */
public interface SendableContentInterface {

	/**
	 * Tells SendMail whether this part goes ahead of the mail's body part.
	 */
	public boolean isBeforeBodyPart() throws Exception;

	/**
	 * Built for the given mail, so the content may differ from mail to mail.
	 */
	public String getSendableContentString(MailObjectClientBean mailObject) throws Exception;

	public String getSendableContentType() throws Exception;

	public String getSendableContentClass() throws Exception;

	public String getSendableContentTransferEncoding() throws Exception;
}
