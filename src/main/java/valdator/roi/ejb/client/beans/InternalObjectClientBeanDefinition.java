/*
 * Base definition for internal objects that adds creator and creation date on top of the
 * super-object definition; the format, permission bundle, relation and session info definitions
 * extend it.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Date;

/**
 * Definitions Bean for InternalObjectClientBean.
 */
public class InternalObjectClientBeanDefinition extends SuperObjectClientBeanDefinition implements Serializable
{
	public InternalObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, InternalObjectClientBean.CLASS_NAME);
	}

	public InternalObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}

	/**
	 * The creator is given as a directory user bean and stored, wrapped, under the creator key.
	 */
	public void setCreator(DirectoryUserObjectClientBean value) throws Exception
	{
		setAttribute(InternalObjectClientBean.CREATOR_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	/**
	 * The date is wrapped exactly as given, and no default of the current time is applied here.
	 */
	public void setCreateDate(Date value) throws Exception
	{
		setAttribute(InternalObjectClientBean.CREATEDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
