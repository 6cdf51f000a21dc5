/*
 * Gives typed access to a test object class whose attributes cover scalar, object reference and
 * array kinds. Each setter wraps its argument with AttributeValue.newAttributeValueObject, boxing
 * primitives first, and passes it to the inherited setAttribute under a fixed key. Each getter
 * reads the inherited getAttribute result and converts it to the declared return type. Getters for
 * object references and arrays also pass the inherited sessionController, so the stored value can
 * be turned back into client beans or arrays for that session. getNewDefinition links the bean to
 * RoiTestObjectClientBeanDefinition, which writes the same keys.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

/**
 * Bean for the class 'RoiTestObject'.<br>
 * This bean is for testing, do not use in real.
 * 
 */
public class RoiTestObjectClientBean extends FileObjectClientBean implements java.io.Serializable {

    /**
     * RoiTestObjectClientBeanDefinition's one-argument constructor passes this name to its
     * superclass, so changing it changes which class every default definition describes.
     */
    public static String CLASS_NAME = "ROITESTOBJECT";

    /**
     * The definition class looks attributes up by these same strings, so renaming a key changes it
     * for both classes at once.
     */
    public static String TSTRING_ATTRIBUTE = "TSTRING";

    public static String TLONGTEXT_ATTRIBUTE = "TLONGTEXT";

    public static String TBOOLEAN_ATTRIBUTE = "TBOOLEAN";

    public static String TINTEGER_ATTRIBUTE = "TINTEGER";

    public static String TLONG_ATTRIBUTE = "TLONG";

    public static String TDATE_ATTRIBUTE = "TDATE";

    public static String TDOUBLE_ATTRIBUTE = "TDOUBLE";

    public static String TGLOBALOBJECT_ATTRIBUTE = "TGLOBALOBJECT";

    public static String TINTERNALOBJECT_ATTRIBUTE = "TINTERNALOBJECT";

    public static String TDATABASEOBJECT_ATTRIBUTE = "TDATABASEOBJECT";

    /**
     * Keys for the array-valued attributes; unlike the scalar getters, every array getter hands
     * sessionController to its conversion.
     */
    public static String TSTRING_ARRAY_ATTRIBUTE = "TSTRING_ARRAY";

    public static String TBOOLEAN_ARRAY_ATTRIBUTE = "TBOOLEAN_ARRAY";

    public static String TINTEGER_ARRAY_ATTRIBUTE = "TINTEGER_ARRAY";

    public static String TLONG_ARRAY_ATTRIBUTE = "TLONG_ARRAY";

    public static String TDATE_ARRAY_ATTRIBUTE = "TDATE_ARRAY";

    public static String TDOUBLE_ARRAY_ATTRIBUTE = "TDOUBLE_ARRAY";

    public static String TGLOBALOBJECT_ARRAY_ATTRIBUTE = "TGLOBALOBJECT_ARRAY";

    public static String TINTERNALOBJECT_ARRAY_ATTRIBUTE = "TINTERNALOBJECT_ARRAY";

    public static String TDATABASEOBJECT_ARRAY_ATTRIBUTE = "TDATABASEOBJECT_ARRAY";

    public static String TDIRECTORYOBJECT_ARRAY_ATTRIBUTE = "TDIRECTORYOBJECT_ARRAY";

    public java.lang.String getTString() throws Exception {
        // Reads the stored value for the key and converts it with getString; getTLongtext uses the
        // same conversion, so both text attributes come back as java.lang.String.
        return getAttribute(TSTRING_ATTRIBUTE).getString();
    }

    public void setTString(java.lang.String value) throws Exception {
        // Replaces the stored value for the key with the wrapped string through the inherited
        // setAttribute.
        setAttribute(TSTRING_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public java.lang.String getTLongtext() throws Exception {
        return getAttribute(TLONGTEXT_ATTRIBUTE).getString();
    }

    public void setTLongtext(java.lang.String value) throws Exception {
        setAttribute(TLONGTEXT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public boolean getTBoolean() throws Exception {
        return getAttribute(TBOOLEAN_ATTRIBUTE).getBoolean();
    }

    public void setTBoolean(boolean value) throws Exception {
        // The primitive is boxed with Boolean.valueOf before wrapping; the int, long and double
        // setters below box the same way with their wrapper types.
        setAttribute(TBOOLEAN_ATTRIBUTE, AttributeValue.newAttributeValueObject(Boolean.valueOf(value)));
    }

    public int getTInteger() throws Exception {
        // The return type is a primitive int, so this getter can never return null for an unset
        // value.
        return getAttribute(TINTEGER_ATTRIBUTE).getInteger();
    }

    public void setTInteger(int value) throws Exception {
        setAttribute(TINTEGER_ATTRIBUTE, AttributeValue.newAttributeValueObject(Integer.valueOf(value)));
    }

    public long getTLong() throws Exception {
        return getAttribute(TLONG_ATTRIBUTE).getLong();
    }

    public void setTLong(long value) throws Exception {
        setAttribute(TLONG_ATTRIBUTE, AttributeValue.newAttributeValueObject(Long.valueOf(value)));
    }

    public double getTDouble() throws Exception {
        return getAttribute(TDOUBLE_ATTRIBUTE).getDouble();
    }

    public void setTDouble(double value) throws Exception {
        setAttribute(TDOUBLE_ATTRIBUTE, AttributeValue.newAttributeValueObject(Double.valueOf(value)));
    }

    public valdator.roi.ejb.client.beans.GlobalObjectClientBean getTGlobalObjectClientBean() throws Exception {
        // Passes sessionController so the stored reference comes back as a GlobalObjectClientBean
        // for this bean's session; the internal, database and directory object getters do the same
        // with their own bean types.
        return getAttribute(TGLOBALOBJECT_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
    }

    public void setTGlobalObjectClientBean(valdator.roi.ejb.client.beans.GlobalObjectClientBean value) throws Exception {
        setAttribute(TGLOBALOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public valdator.roi.ejb.client.beans.InternalObjectClientBean getTInternalObjectClientBean() throws Exception {
        return getAttribute(TINTERNALOBJECT_ATTRIBUTE).getInternalObjectClientBean(sessionController);
    }

    public void setTInternalObjectClientBean(valdator.roi.ejb.client.beans.InternalObjectClientBean value)
            throws Exception {
        setAttribute(TINTERNALOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public valdator.roi.ejb.client.beans.DataBaseObjectClientBean getTDataBaseObjectClientBean() throws Exception {
        return getAttribute(TDATABASEOBJECT_ATTRIBUTE).getDataBaseObjectClientBean(sessionController);
    }

    public void setTDataBaseObjectClientBean(valdator.roi.ejb.client.beans.DataBaseObjectClientBean value)
            throws Exception {
        setAttribute(TDATABASEOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public java.lang.String[] getTStringArray() throws Exception {
        // String arrays are converted with getStringArrayObject and the session, while the scalar
        // string getter above needs no session.
        return getAttribute(TSTRING_ARRAY_ATTRIBUTE).getStringArrayObject(sessionController);
    }

    public void setTStringArray(java.lang.String[] value) throws Exception {
        setAttribute(TSTRING_ARRAY_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public boolean[] getTBooleanArray() throws Exception {
        // Returns a primitive boolean[]; the integer, long and double array getters likewise
        // return primitive arrays.
        return getAttribute(TBOOLEAN_ARRAY_ATTRIBUTE).getBooleanArray(sessionController);
    }

    public void setTBooleanArray(boolean[] value) throws Exception {
        setAttribute(TBOOLEAN_ARRAY_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public int[] getTIntegerArray() throws Exception {
        return getAttribute(TINTEGER_ARRAY_ATTRIBUTE).getIntegerArray(sessionController);
    }

    public void setTIntegerArray(int[] value) throws Exception {
        setAttribute(TINTEGER_ARRAY_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public long[] getTLongArray() throws Exception {
        return getAttribute(TLONG_ARRAY_ATTRIBUTE).getLongArray(sessionController);
    }

    public void setTLongArray(long[] value) throws Exception {
        setAttribute(TLONG_ARRAY_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public java.util.Date[] getTDateArray() throws Exception {
        return getAttribute(TDATE_ARRAY_ATTRIBUTE).getDateArrayObject(sessionController);
    }

    public void setTDateArray(java.util.Date[] value) throws Exception {
        setAttribute(TDATE_ARRAY_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public double[] getTDoubleArray() throws Exception {
        // The matching setter takes a boxed Double[], so an array read here must be boxed element
        // by element before it can be written back.
        return getAttribute(TDOUBLE_ARRAY_ATTRIBUTE).getDoubleArray(sessionController);
    }

    public void setTDoubleArray(java.lang.Double[] value) throws Exception {
        setAttribute(TDOUBLE_ARRAY_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public valdator.roi.ejb.client.beans.GlobalObjectClientBean[] getTGlobalObjectClientBeanArray() throws Exception {
        return getAttribute(TGLOBALOBJECT_ARRAY_ATTRIBUTE).getGlobalObjectClientBeanArray(sessionController);
    }

    public void setTGlobalObjectClientBeanArray(valdator.roi.ejb.client.beans.GlobalObjectClientBean[] value)
            throws Exception {
        setAttribute(TGLOBALOBJECT_ARRAY_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public valdator.roi.ejb.client.beans.InternalObjectClientBean[] getTInternalObjectClientBeanArray() throws Exception {
        return getAttribute(TINTERNALOBJECT_ARRAY_ATTRIBUTE).getInternalObjectClientBeanArray(sessionController);
    }

    public void setTInternalObjectClientBeanArray(valdator.roi.ejb.client.beans.InternalObjectClientBean[] value)
            throws Exception {
        setAttribute(TINTERNALOBJECT_ARRAY_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public valdator.roi.ejb.client.beans.DataBaseObjectClientBean[] getTDataBaseObjectClientBeanArray() throws Exception {
        return getAttribute(TDATABASEOBJECT_ARRAY_ATTRIBUTE).getDataBaseObjectClientBeanArray(sessionController);
    }

    public void setTDataBaseObjectClientBeanArray(valdator.roi.ejb.client.beans.DataBaseObjectClientBean[] value)
            throws Exception {
        setAttribute(TDATABASEOBJECT_ARRAY_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public valdator.roi.ejb.client.beans.DirectoryObjectClientBean[] getTDirectoryObjectClientBeanArray()
            throws Exception {
        // Directory objects only have array accessors; no single-object key is declared for them
        // in this class.
        return getAttribute(TDIRECTORYOBJECT_ARRAY_ATTRIBUTE).getDirectoryObjectClientBeanArray(sessionController);
    }

    public void setTDirectoryObjectClientBeanArray(valdator.roi.ejb.client.beans.DirectoryObjectClientBean[] value)
            throws Exception {
        setAttribute(TDIRECTORYOBJECT_ARRAY_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    @Override
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController localSession) throws Exception {
        // Builds the definition through the one-argument constructor, so it carries CLASS_NAME and
        // the session passed in, not this bean's own sessionController.
        return new RoiTestObjectClientBeanDefinition(localSession);
    }

    // History auf "false"
    @Override
    public boolean shouldMakeHistory() {
        // A constant answer that never depends on any attribute value of the instance.
        return false;
    }

}
