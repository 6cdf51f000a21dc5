/*
 * Definition bean for first associated relations with no attributes of its own. The one-argument
 * constructor hands FirstAssociatedRelationObjectClientBean.CLASS_NAME to the relation definition,
 * while the other constructor lets the caller choose the class name.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for FirstAssociatedRelationObjectClientBean.
 */
public class FirstAssociatedRelationObjectClientBeanDefinition extends RelationObjectClientBeanDefinition implements Serializable
{
	public FirstAssociatedRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, FirstAssociatedRelationObjectClientBean.CLASS_NAME);
	}

	public FirstAssociatedRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
