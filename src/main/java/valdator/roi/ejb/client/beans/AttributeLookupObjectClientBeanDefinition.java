/*
 * Definition object for attribute lookup beans, used to set the ident and the two values before an
 * object exists. The one-argument constructor fixes the class name to
 * AttributeLookupObjectClientBean.CLASS_NAME, while the two-argument one lets a caller pass
 * another class name. The setters write under the bean's shared attribute names.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class AttributeLookupObjectClientBeanDefinition extends GlobalObjectClientBeanDefinition implements Serializable
{


	public AttributeLookupObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
	    super(sessionController, AttributeLookupObjectClientBean.CLASS_NAME);
	}
	
	public AttributeLookupObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
	    super(sessionController, className);
	}
	
	public void setIdent(String value) throws Exception
	{
		setAttribute(AttributeLookupObjectClientBean.IDENT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	
	public void setValue1(String value) throws Exception
	{
		setAttribute(AttributeLookupObjectClientBean.VALUE1_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	
	public void setValue2(String value) throws Exception
	{
		setAttribute(AttributeLookupObjectClientBean.VALUE2_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

}
