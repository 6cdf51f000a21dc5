/*
 * Collects the attribute values of an access counter object, whose class is
 * AccessCounterObjectClientBean.CLASS_NAME unless the second constructor is given another. Each
 * setter wraps its value with AttributeValue.newAttributeValueObject and stores it under the
 * matching attribute constant of the client bean, so the definition and the bean use one key.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Date;

/**
 * Definitions Bean for AccessCounterObjectClientBean.
 */
public class AccessCounterObjectClientBeanDefinition extends InternalObjectClientBeanDefinition implements Serializable
{
	public AccessCounterObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, AccessCounterObjectClientBean.CLASS_NAME);
	}

	public AccessCounterObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}

	public void setAccessCounter(long value) throws Exception
	{
		setAttribute(AccessCounterObjectClientBean.ACCESSCOUNTER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setLastAccessDate(Date value) throws Exception
	{
		setAttribute(AccessCounterObjectClientBean.LASTACCESSDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
