/*
 * Definition bean for document text relations, a kind of allocation relation. The default
 * constructor sends DocumentTextRelationObjectClientBean.CLASS_NAME through the allocation
 * definition's class-name constructor, so it replaces the allocation relation class name.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for DocumentTextRelationObjectClientBean.
 */
public class DocumentTextRelationObjectClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable
{
	public DocumentTextRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, DocumentTextRelationObjectClientBean.CLASS_NAME);
	}

	public DocumentTextRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
