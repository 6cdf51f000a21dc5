/*
 * Definition bean for attribute DTD objects, built on the file object definition and adding
 * nothing to it. Its class name is AttributeDTDObjectClientBean.CLASS_NAME unless the second
 * constructor passes another.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for AttributeDTDObjectClientBean.
 */
public class AttributeDTDObjectClientBeanDefinition extends FileObjectClientBeanDefinition implements Serializable
{
	public AttributeDTDObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, AttributeDTDObjectClientBean.CLASS_NAME);
	}

	public AttributeDTDObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
