/*
 * Definition bean for attribute relations, one level below the allocation relation definition. Its
 * default class name, AttributeRelationObjectClientBean.CLASS_NAME, goes up through the allocation
 * definition's second constructor and so replaces the allocation relation class name.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for AttributeRelationObjectClientBean.
 */
public class AttributeRelationObjectClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable
{
	public AttributeRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, AttributeRelationObjectClientBean.CLASS_NAME);
	}

	public AttributeRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
