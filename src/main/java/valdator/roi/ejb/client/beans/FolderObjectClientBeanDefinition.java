/*
 * Builds up attribute values for a new folder-type object, adding an area name on top of the
 * global-object definition it extends.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for FolderObjectClientBean.
 */
public class FolderObjectClientBeanDefinition extends GlobalObjectClientBeanDefinition implements Serializable
{
	public FolderObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, FolderObjectClientBean.CLASS_NAME);
	}

	/**
	 * Subclasses call this form so that their own class name, not the folder one, reaches the
	 * parent definition.
	 */
	public FolderObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}

	public void setAreaName(String value) throws Exception
	{
		setAttribute(FolderObjectClientBean.AREANAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
