/*
 * Extends the folder relation definition with two path attributes: a copy of the left-hand object
 * and the name of the right-hand object.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for FolderPathRelationObjectClientBean.
 */
public class FolderPathRelationObjectClientBeanDefinition extends FolderRelationObjectClientBeanDefinition implements Serializable
{
	public FolderPathRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, FolderPathRelationObjectClientBean.CLASS_NAME);
	}

	public FolderPathRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}

	/**
	 * Wraps the given bean with AttributeValue.newAttributeValueObject and stores it under the
	 * left-object-copy key.
	 */
	public void setLeftObjectCopy(GlobalObjectClientBean value) throws Exception
	{
		setAttribute(FolderPathRelationObjectClientBean.LEFTOBJECTCOPY_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	/**
	 * The right side is recorded here only by name, as a string, not as an object bean.
	 */
	public void setRightObjectName(String value) throws Exception
	{
		setAttribute(FolderPathRelationObjectClientBean.RIGHTOBJECTNAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
