/*
 * Builds the creation-time definition for ATTRIBUTEXMLOBJECT beans. It sets the DTD reference
 * under the same attribute key that the bean reads, and it can mark the object as inheritable.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class AttributeXMLObjectClientBeanDefinition extends FileObjectClientBeanDefinition implements Serializable
{
    public AttributeXMLObjectClientBeanDefinition (SessionController sessionController) throws Exception
    {
        super(sessionController, AttributeXMLObjectClientBean.CLASS_NAME);
    }
	
    /**
     * Lets subclasses pass their own class name while reusing these setters.
     */
    public AttributeXMLObjectClientBeanDefinition (SessionController sessionController, String className)
            throws Exception
    {
        super(sessionController, className);
        
    }
    
    public void setDTDObject (GlobalObjectClientBean value) throws Exception
	{
		setAttribute(AttributeXMLObjectClientBean.DTDOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
    
	/**
	 * Passes SPECIALBEHAVIOUR to setSystemFlags directly, with no add/remove mode, unlike the
	 * bean's setInheritable(boolean). There is no way to unset it here.
	 */
	public void setInheritable() throws Exception
	{
		setSystemFlags(GlobalObjectClientBean.SYSTEMFLAG_SPECIALBEHAVIOUR);

	}
}
