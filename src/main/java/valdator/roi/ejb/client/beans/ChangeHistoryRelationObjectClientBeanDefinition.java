/*
 * Definition bean for change history relations, adding no attributes to the relation definition.
 * By default it uses ChangeHistoryRelationObjectClientBean.CLASS_NAME, and the two-argument
 * constructor allows any other class name a subclass needs.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for ChangeHistoryRelationObjectClientBean.
 */
public class ChangeHistoryRelationObjectClientBeanDefinition extends RelationObjectClientBeanDefinition implements Serializable
{
	public ChangeHistoryRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, ChangeHistoryRelationObjectClientBean.CLASS_NAME);
	}

	public ChangeHistoryRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
