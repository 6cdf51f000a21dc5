/*
 * Definition for attribute lookup relation objects: the one-argument constructor binds it to
 * AttributeLookupRelationObjectClientBean.CLASS_NAME, the two-argument one accepts any class name,
 * and everything else comes from RelationObjectClientBeanDefinition.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class AttributeLookupRelationObjectClientBeanDefinition extends RelationObjectClientBeanDefinition implements Serializable
{

	public AttributeLookupRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{

		super(sessionController, AttributeLookupRelationObjectClientBean.CLASS_NAME);

	}

	public AttributeLookupRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{

		super(sessionController, className);
	}

}
