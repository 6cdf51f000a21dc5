/*
 * Collects the mail-specific attributes of a new mail object on top of the folder document
 * definition: the transfer encoding and the RFC 822 date, header lines and message id.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Date;

/**
 * Definitions Bean for MailObjectClientBean.
 */
public class MailObjectClientBeanDefinition extends FolderDocumentObjectClientBeanDefinition implements Serializable
{
	public MailObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, MailObjectClientBean.CLASS_NAME);
	}

	public MailObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}

	/**
	 * The encoding is stored as a plain string, and nothing here checks it against known transfer
	 * encodings.
	 */
	public void setContentTransferEncoding(String value) throws Exception
	{
		setAttribute(MailObjectClientBean.CONTENTTRANSFERENCODING_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setRFC822Date(Date value) throws Exception
	{
		setAttribute(MailObjectClientBean.RFC822DATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	/**
	 * The whole header array is wrapped as one attribute value, so all header lines travel
	 * together under a single key.
	 */
	public void setRFC822Header(String[] value) throws Exception
	{
		setAttribute(MailObjectClientBean.RFC822HEADER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setRFC822MessageId(String value) throws Exception
	{
		setAttribute(MailObjectClientBean.RFC822MESSAGEID_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
