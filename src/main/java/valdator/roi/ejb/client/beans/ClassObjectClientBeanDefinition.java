/*
 * Builds the definition for creating CLASSOBJECT entries. Each setter stores one value under the
 * attribute key constant defined on ClassObjectClientBean, so the bean's getters read the same
 * keys. Boolean options are boxed with Boolean.valueOf before they are wrapped as attribute
 * values. Attribute definitions collected through addAttributeDefinition are held in a list local
 * to this object and are not stored as an attribute.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Vector;

public class ClassObjectClientBeanDefinition extends DataBaseObjectClientBeanDefinition implements Serializable
{
    /**
     * Keeps attribute definitions in the order they were added. It starts empty and is filled only
     * through addAttributeDefinition.
     */
    private Vector vAllAttributeDefinition = new Vector();

    public ClassObjectClientBeanDefinition (SessionController sessionController) throws Exception
    {
        super(sessionController, ClassObjectClientBean.CLASS_NAME);
    }

    /**
     * Lets subclasses reuse these setters under another class name.
     */
    public ClassObjectClientBeanDefinition (SessionController sessionController, String

    className) throws Exception
    {
        super(sessionController, className);
    }

    /**
     * Get definition of the class
     * @return The Vector contains all defined attributes for this object class
     */
    public Vector getAllAttributeDefinitions()
            throws Exception
    {
        // Returns the list held by this definition, not a copy, so changes made by the caller are
        // visible here.
        return vAllAttributeDefinition;
    }

    /**
     * Add an attribute definition to the definition of the object class
     * @param attributeObjectClientBeanDefinition Specialized definition for an attributeobject class
     */
    public void addAttributeDefinition (AttributeObjectClientBeanDefinition attributeObjectClientBeanDefinition)
            throws Exception
    {
        // Appends without checking, so adding the same definition twice stores it twice.
        vAllAttributeDefinition.addElement(attributeObjectClientBeanDefinition);
    }

    public void setDataBaseObjectName (String name) throws Exception
    {
        setAttribute(ClassObjectClientBean.DATABASEOBJECTNAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(name));
    }
    
    public void setDescription (String description) throws Exception
    {
        setAttribute(ClassObjectClientBean.DESCRIPTION_ATTRIBUTE, AttributeValue.newAttributeValueObject(description));
    }

    public void setJndiNameHome (String value) throws Exception
    {
        setAttribute(ClassObjectClientBean.JNDINAMEHOME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setJndiNameEJB (String value) throws Exception
    {
        setAttribute(ClassObjectClientBean.JNDINAMEEJB_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }
    /**
     * Sets EJBHOMECLASS. ClassObjectClientBean declares that key but has no getter for it.
     */
    public void setEJBHomeClass(String value) throws Exception
    {
        setAttribute(ClassObjectClientBean.EJBHOMECLASS_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setClientBeanClass (String value) throws Exception
    {
        setAttribute(ClassObjectClientBean.CLIENTBEANCLASS_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }
    public void setCallBackClassPath (String value) throws Exception
    {
        setAttribute(ClassObjectClientBean.CALLBACKCLASSPATH_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    /**
     * This method and the setAbstract, setFinal and setPartitioned methods below all box the
     * primitive with Boolean.valueOf and store it under the matching key.
     */
    public void setClassAcl (boolean value) throws Exception
    {
        setAttribute(ClassObjectClientBean.CLASSACL_ATTRIBUTE, AttributeValue.newAttributeValueObject(
                Boolean.valueOf(value)));
    }

    public void setAbstract (boolean value) throws Exception
    {
        setAttribute(ClassObjectClientBean.ABSTRACT_ATTRIBUTE, AttributeValue.newAttributeValueObject(
                Boolean.valueOf(value)));
    }
    public void setFinal (boolean value) throws Exception
    {
        setAttribute(ClassObjectClientBean.FINAL_ATTRIBUTE, AttributeValue.newAttributeValueObject(Boolean.valueOf(value)));
    }
    
    
    
    public void setPartitioned (boolean value) throws Exception
    {
        setAttribute(ClassObjectClientBean.PARTITIONED_ATTRIBUTE, AttributeValue.newAttributeValueObject(
                Boolean.valueOf(value)));
    }

    public void setUniqueName (String value) throws Exception
    {
        setAttribute(ClassObjectClientBean.UNIQUENAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    /**
     * The bean passed in is wrapped as the attribute value. ClassObjectClientBean.getSuperClass
     * resolves it back and casts it to a class object.
     */
    public void setSuperClass (ClassObjectClientBean value) throws Exception
    {
        setAttribute(ClassObjectClientBean.SUPERCLASS_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }
}
