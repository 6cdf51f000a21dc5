/*
 * Definition bean for allocation relations that adds no attributes. The one-argument constructor
 * passes AllocationRelationObjectClientBean.CLASS_NAME to the relation definition. The attribute,
 * document text and file relation definitions extend it and pass their own class names through the
 * second constructor.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for AllocationRelationObjectClientBean.
 */
public class AllocationRelationObjectClientBeanDefinition extends RelationObjectClientBeanDefinition implements Serializable
{
	public AllocationRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, AllocationRelationObjectClientBean.CLASS_NAME);
	}

	public AllocationRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
