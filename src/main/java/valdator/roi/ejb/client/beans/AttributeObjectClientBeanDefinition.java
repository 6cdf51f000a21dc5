/*
 * Builder for attribute objects: the constructors pass the session controller and a class name,
 * ATTRIBUTEOBJECT by default, to the superclass. Each setter wraps its argument with
 * AttributeValue.newAttributeValueObject and stores it under the matching key from
 * AttributeObjectClientBean, boxing int and boolean arguments first.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Baut objekte dieses types
 */

public class AttributeObjectClientBeanDefinition extends DataBaseObjectClientBeanDefinition implements Serializable {
    /**
     * AttributeObjectClientBean.getNewDefinition creates definitions through this constructor.
     */
    public AttributeObjectClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, AttributeObjectClientBean.CLASS_NAME);
    }
    /**
     * Passes the given class name through to the superclass instead of ATTRIBUTEOBJECT.
     */
    public AttributeObjectClientBeanDefinition(SessionController sessionController, String  className) throws Exception {
        super(sessionController, className);
    }
    /**
     * Stored under CLASS, where getClassId on the bean expects a database-object reference value.
     */
    public void setClassObject (ClassObjectClientBean value) throws Exception {
        setAttribute ( AttributeObjectClientBean.CLASS_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }
    public void setDataBaseObjectName ( String name ) throws Exception {
        setAttribute ( AttributeObjectClientBean.DATABASEOBJECTNAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(name));
    }
    /**
     * The string should be one of the ATTRIBUTEDATATYPE_ names; any name the bean's lookup table
     * lacks resolves to code 0.
     */
    public void setDataType (String value) throws Exception {
        setAttribute ( AttributeObjectClientBean.DATATYPE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }
    /**
     * Boxed via Integer.valueOf and read back by getDataLength through getInteger.
     */
    public void setDataLength ( int value ) throws Exception {
        setAttribute ( AttributeObjectClientBean.DATALENGTH_ATTRIBUTE, AttributeValue.newAttributeValueObject( Integer.valueOf ( value )));
    }
    /**
     * Each boolean setter feeds the flag getter of the same name on the bean, one key each.
     */
    public void setIsUnique ( boolean value ) throws Exception {
        setAttribute ( AttributeObjectClientBean.ISUNIQUE_ATTRIBUTE, AttributeValue.newAttributeValueObject( Boolean.valueOf ( value )));
    }
    public void setRequired ( boolean value ) throws Exception {
        setAttribute ( AttributeObjectClientBean.REQUIRED_ATTRIBUTE, AttributeValue.newAttributeValueObject( Boolean.valueOf ( value )));
    }
    public void setIndexed ( boolean value ) throws Exception {
        setAttribute ( AttributeObjectClientBean.INDEXED_ATTRIBUTE, AttributeValue.newAttributeValueObject( Boolean.valueOf ( value )));
    }
    public void setSetable ( boolean value ) throws Exception {
        setAttribute ( AttributeObjectClientBean.SETABLE_ATTRIBUTE, AttributeValue.newAttributeValueObject( Boolean.valueOf ( value )));
    }
    public void setUpdateable ( boolean value ) throws Exception {
        setAttribute ( AttributeObjectClientBean.UPDATEABLE_ATTRIBUTE, AttributeValue.newAttributeValueObject( Boolean.valueOf ( value )));
    }
    public void setIndexedDataBaseObjects ( String value )  throws Exception {
        setAttribute ( AttributeObjectClientBean.INDEXEDDATABASEOBJECTS_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }
    public void setUniqueDataBaseObjects ( String value ) throws Exception {
        setAttribute ( AttributeObjectClientBean.UNIQUEDATABASEOBJECTS_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }
}
