/*
 * Definition for a single meta-DB property entry, built on the file object definition, that adds a
 * string value attribute.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for MetaDbPropertyEntryObjectClientBean.
 */
public class MetaDbPropertyEntryObjectClientBeanDefinition extends FileObjectClientBeanDefinition implements Serializable
{
	public MetaDbPropertyEntryObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, MetaDbPropertyEntryObjectClientBean.CLASS_NAME);
	}

	public MetaDbPropertyEntryObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}

	/**
	 * Only a string form of the value can be set through this definition, and the argument is
	 * passed to newAttributeValueObject unchanged before being stored under the string-value key.
	 */
	public void setStringValue(String value) throws Exception
	{
		setAttribute(MetaDbPropertyEntryObjectClientBean.STRINGVALUE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
