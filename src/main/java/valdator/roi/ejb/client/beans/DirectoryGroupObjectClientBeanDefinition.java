/*
 * Definition bean for directory groups, with DirectoryGroupObjectClientBean.CLASS_NAME as the
 * class unless a subclass passes its own. On top of the directory definition's attributes it can
 * set the owner unique name.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for DirectoryGroupObjectClientBean.
 */
public class DirectoryGroupObjectClientBeanDefinition extends DirectoryObjectClientBeanDefinition implements Serializable
{
	public DirectoryGroupObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, DirectoryGroupObjectClientBean.CLASS_NAME);
	}

	public DirectoryGroupObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}

	public void setOwnerUniqueName(String value) throws Exception
	{
		// Stored under the client bean's OWNERUNIQUENAME_ATTRIBUTE key, so the bean reads the same
		// attribute.
		setAttribute(DirectoryGroupObjectClientBean.OWNERUNIQUENAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
