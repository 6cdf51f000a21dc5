/*
 * Definition for a format object that adds no attributes of its own; it only routes the format
 * class name into the internal-object definition and inherits that definition's creator and create
 * date setters.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for FormatObjectClientBean.
 */
public class FormatObjectClientBeanDefinition extends InternalObjectClientBeanDefinition implements Serializable
{
	public FormatObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, FormatObjectClientBean.CLASS_NAME);
	}

	public FormatObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
