/*
 * Definition bean for any-object relations with no attributes of its own. The one-argument
 * constructor hands AnyObjectRelationObjectClientBean.CLASS_NAME to the relation definition
 * parent, and the other constructor takes the class name from its caller.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for AnyObjectRelationObjectClientBean.
 */
public class AnyObjectRelationObjectClientBeanDefinition extends RelationObjectClientBeanDefinition implements Serializable
{
	public AnyObjectRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, AnyObjectRelationObjectClientBean.CLASS_NAME);
	}

	public AnyObjectRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
