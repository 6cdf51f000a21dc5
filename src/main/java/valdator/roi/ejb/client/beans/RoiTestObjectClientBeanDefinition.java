/*
 * Describes the test object class and provides setters that write the same attribute keys as
 * RoiTestObjectClientBean through the inherited setAttribute. Values are wrapped with
 * AttributeValue.newAttributeValueObject, with primitives boxed first, exactly as the bean's
 * setters do, so a value set here and one set on a bean end up in the same form. No getters are
 * declared in this class. The class name comes from RoiTestObjectClientBean.CLASS_NAME unless a
 * caller supplies another one through the second constructor.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

public class RoiTestObjectClientBeanDefinition extends FileObjectClientBeanDefinition implements java.io.Serializable {

    /**
     * Both getNewDefinition methods go through this constructor, which fixes the class name to
     * RoiTestObjectClientBean.CLASS_NAME.
     */
    public RoiTestObjectClientBeanDefinition(SessionController localSession) throws Exception {
        super(localSession, RoiTestObjectClientBean.CLASS_NAME);
    }

    /**
     * Lets a caller choose the class name passed to the superclass; getNewDefinition below does
     * not carry that choice over to the definition it creates.
     */
    public RoiTestObjectClientBeanDefinition(SessionController localSession, String classname) throws Exception {
        super(localSession, classname);
    }

    public void setTString(java.lang.String value) throws Exception {
        setAttribute(RoiTestObjectClientBean.TSTRING_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setTLongtext(java.lang.String value) throws Exception {
        setAttribute(RoiTestObjectClientBean.TLONGTEXT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setTBoolean(boolean value) throws Exception {
        // Primitive arguments are boxed with valueOf before wrapping, matching the bean's setters
        // for boolean, int, long and double.
        setAttribute(RoiTestObjectClientBean.TBOOLEAN_ATTRIBUTE, AttributeValue.newAttributeValueObject(Boolean.valueOf(value)));
    }

    public void setTInteger(int value) throws Exception {
        setAttribute(RoiTestObjectClientBean.TINTEGER_ATTRIBUTE, AttributeValue.newAttributeValueObject(Integer.valueOf(value)));
    }

    public void setTLong(long value) throws Exception {
        setAttribute(RoiTestObjectClientBean.TLONG_ATTRIBUTE, AttributeValue.newAttributeValueObject(Long.valueOf(value)));
    }

    public void setTDouble(double value) throws Exception {
        setAttribute(RoiTestObjectClientBean.TDOUBLE_ATTRIBUTE, AttributeValue.newAttributeValueObject(Double.valueOf(value)));
    }

    public void setTGlobalObjectClientBean(valdator.roi.ejb.client.beans.GlobalObjectClientBean value) throws Exception {
        setAttribute(RoiTestObjectClientBean.TGLOBALOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setTInternalObjectClientBean(valdator.roi.ejb.client.beans.InternalObjectClientBean value)
            throws Exception {
        setAttribute(RoiTestObjectClientBean.TINTERNALOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setTDataBaseObjectClientBean(valdator.roi.ejb.client.beans.DataBaseObjectClientBean value)
            throws Exception {
        setAttribute(RoiTestObjectClientBean.TDATABASEOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setTStringArray(java.lang.String[] value) throws Exception {
        setAttribute(RoiTestObjectClientBean.TSTRING_ARRAY_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setTBooleanArray(boolean[] value) throws Exception {
        setAttribute(RoiTestObjectClientBean.TBOOLEAN_ARRAY_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setTIntegerArray(int[] value) throws Exception {
        setAttribute(RoiTestObjectClientBean.TINTEGER_ARRAY_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setTLongArray(long[] value) throws Exception {
        setAttribute(RoiTestObjectClientBean.TLONG_ARRAY_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setTDateArray(java.util.Date[] value) throws Exception {
        setAttribute(RoiTestObjectClientBean.TDATE_ARRAY_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    /**
     * Takes a boxed Double[] like the bean's setter, although the bean's getter for this key
     * returns a primitive double[].
     */
    public void setTDoubleArray(java.lang.Double[] value) throws Exception {
        setAttribute(RoiTestObjectClientBean.TDOUBLE_ARRAY_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setTGlobalObjectClientBeanArray(valdator.roi.ejb.client.beans.GlobalObjectClientBean[] value)
            throws Exception {
        // Object reference arrays go to newAttributeValueObject as they are, with no session
        // involved; the session only comes in when the bean's getters convert the value back.
        setAttribute(RoiTestObjectClientBean.TGLOBALOBJECT_ARRAY_ATTRIBUTE, AttributeValue
                .newAttributeValueObject(value));
    }

    public void setTInternalObjectClientBeanArray(valdator.roi.ejb.client.beans.InternalObjectClientBean[] value)
            throws Exception {
        setAttribute(RoiTestObjectClientBean.TINTERNALOBJECT_ARRAY_ATTRIBUTE, AttributeValue
                .newAttributeValueObject(value));
    }

    public void setTDataBaseObjectClientBeanArray(valdator.roi.ejb.client.beans.DataBaseObjectClientBean[] value)
            throws Exception {
        setAttribute(RoiTestObjectClientBean.TDATABASEOBJECT_ARRAY_ATTRIBUTE, AttributeValue
                .newAttributeValueObject(value));
    }

    public void setTDirectoryObjectClientBeanArray(valdator.roi.ejb.client.beans.DirectoryObjectClientBean[] value)
            throws Exception {
        setAttribute(RoiTestObjectClientBean.TDIRECTORYOBJECT_ARRAY_ATTRIBUTE, AttributeValue
                .newAttributeValueObject(value));
    }

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController localSession) throws Exception {
        // Always returns a definition for RoiTestObjectClientBean.CLASS_NAME, even when this
        // instance was created with the two-argument constructor and a different class name.
        return new RoiTestObjectClientBeanDefinition(localSession);
    }

}
