/*
 * Definition bean for file relations that extends the allocation relation definition without new
 * attributes. It supplies FileRelationObjectClientBean.CLASS_NAME to that parent, or the class
 * name given to the second constructor.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for FileRelationObjectClientBean.
 */
public class FileRelationObjectClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable
{
	public FileRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, FileRelationObjectClientBean.CLASS_NAME);
	}

	public FileRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
