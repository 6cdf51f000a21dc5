/*
 * Builds the attribute values of a per-user access counter object, with
 * AccessCounterUserObjectClientBean.CLASS_NAME as the default class and the second constructor for
 * another. The counter and the last access date are each wrapped in an AttributeValue and stored
 * under the attribute name constants of AccessCounterUserObjectClientBean.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Date;

/**
 * Definitions Bean for AccessCounterUserObjectClientBean.
 */
public class AccessCounterUserObjectClientBeanDefinition extends InternalObjectClientBeanDefinition implements Serializable
{
	public AccessCounterUserObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, AccessCounterUserObjectClientBean.CLASS_NAME);
	}

	public AccessCounterUserObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}

	public void setAccessCounter(long value) throws Exception
	{
		setAttribute(AccessCounterUserObjectClientBean.ACCESSCOUNTER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setLastAccessDate(Date value) throws Exception
	{
		setAttribute(AccessCounterUserObjectClientBean.LASTACCESSDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
