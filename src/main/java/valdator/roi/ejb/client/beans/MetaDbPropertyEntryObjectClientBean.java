/*
 * Client-side bean for a single metadata property entry, built on the file bean, that keeps its
 * value in typed attributes named by the constants below. A long bitmask stored in the entry data
 * type attribute says which kinds of value the entry carries. Setters wrap a value with
 * AttributeValue and store it under its attribute, and getters read it back, the array getters
 * converting through the session controller. toString walks every bit of the mask to render all
 * present values. getValueObject picks exactly one value by an exact type code, and
 * getValueToString passes that value to MetaDbEntryUtils for formatting.
 */
package valdator.roi.ejb.client.beans;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.common.MetaDbEntryUtils;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;
import java.util.Date;

/**
 * Client Bean for the MetaDbPropertyEntryObject Class
 */
@ObjDoc( groups={ObjDoc.Group.METADB}, description="Client Bean for the MetaDbPropertyEntryObject Class")
public class MetaDbPropertyEntryObjectClientBean extends FileObjectClientBean implements Serializable {

    /**
     * The Classname
     */
    public static String CLASS_NAME = "METADBPROPERTYENTRYOBJECT";


    // Attribute names under which each kind of value is stored; the encrypted value has no
    // attribute name of its own and reuses STRINGVALUE.
    public static final String ENTRYDATATYPE_ATTRIBUTE = "ENTRYDATATYPE";
    public static final String STRINGVALUE_ATTRIBUTE = "STRINGVALUE";
    public static final String BOOLEANVALUE_ATTRIBUTE = "BOOLEANVALUE";
    public static final String INTVALUE_ATTRIBUTE = "INTVALUE";
    public static final String LONGVALUE_ATTRIBUTE = "LONGVALUE";
    public static final String DATEVALUE_ATTRIBUTE = "DATEVALUE";
    public static final String DOUBLEVALUE_ATTRIBUTE = "DOUBLEVALUE";
    public static final String STRINGARRAYVALUE_ATTRIBUTE = "STRINGARRAYVALUE";
    public static final String BOOLEANARRAYVALUE_ATTRIBUTE = "BOOLEANARRAYVALUE";
    public static final String INTARRAYVALUE_ATTRIBUTE = "INTARRAYVALUE";
    public static final String LONGARRAYVALUE_ATTRIBUTE = "LONGARRAYVALUE";
    public static final String DATEARRAYVALUE_ATTRIBUTE = "DATEARRAYVALUE";
    public static final String DOUBLEARRAYVALUE_ATTRIBUTE = "DOUBLEARRAYVALUE";

    // Type codes are distinct powers of two so they can be OR-ed into one mask, e.g. STRING|INT
    // gives 5. toString tests them bit by bit with AND, while getValueObject compares whole codes
    // for equality.
    public static final long ENTRYDATATYPE_STRING = 1;
    public static final long ENTRYDATATYPE_BOOLEAN = 2;
    public static final long ENTRYDATATYPE_INT = 4;
    public static final long ENTRYDATATYPE_LONG = 8;
    public static final long ENTRYDATATYPE_DATE = 16;
    public static final long ENTRYDATATYPE_DOUBLE = 32;
    public static final long ENTRYDATATYPE_STRING_ARRAY = 64;
    public static final long ENTRYDATATYPE_BOOLEAN_ARRAY = 128;
    public static final long ENTRYDATATYPE_INT_ARRAY = 256;
    public static final long ENTRYDATATYPE_LONG_ARRAY = 512;
    public static final long ENTRYDATATYPE_DATE_ARRAY = 1024;
    public static final long ENTRYDATATYPE_DOUBLE_ARRAY = 2048;
    public static final long ENTRYDATATYPE_CONTENT = 4096;
    public static final long ENTRYDATATYPE_ENCRYPTED = 8192;


    /**
     *                    constructor for a non existing instance
     */
    public MetaDbPropertyEntryObjectClientBean() {
        super();
    }


    @Override
    public SuperObjectClientBeanDefinition getNewDefinition(final SessionController _sessionController) throws Exception {
        // A new definition bound to the given session controller is created per call.
        final MetaDbPropertyEntryObjectClientBeanDefinition myDef = new MetaDbPropertyEntryObjectClientBeanDefinition(_sessionController);
        return myDef;
    }


    // The mask is stored as given; nothing here checks that its bits match the value attributes
    // actually set.
    public void setEntryDataType(long value) throws Exception {
        setAttribute(ENTRYDATATYPE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }


    public void setStringValue(String value) throws Exception {
        setAttribute(STRINGVALUE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }


    public void setBooleanValue(boolean value) throws Exception {
        setAttribute(BOOLEANVALUE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }


    public void setIntValue(int value) throws Exception {
        setAttribute(INTVALUE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }


    public void setLongValue(long value) throws Exception {
        setAttribute(LONGVALUE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }


    public void setDateValue(Date value) throws Exception {
        setAttribute(DATEVALUE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }


    public void setDoubleValue(double value) throws Exception {
        setAttribute(DOUBLEVALUE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }


    // The array setters follow the scalar pattern, each under its own array attribute, so a scalar
    // and an array value of the same kind are stored side by side.
    public void setStringArrayValue(String value[]) throws Exception {
        setAttribute(STRINGARRAYVALUE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }


    public void setBooleanArrayValue(boolean value[]) throws Exception {
        setAttribute(BOOLEANARRAYVALUE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }


    public void setIntArrayValue(int value[]) throws Exception {
        setAttribute(INTARRAYVALUE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }


    public void setLongArrayValue(long value[]) throws Exception {
        setAttribute(LONGARRAYVALUE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }


    public void setDateArrayValue(Date value[]) throws Exception {
        setAttribute(DATEARRAYVALUE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }


    public void setDoubleArrayValue(double value[]) throws Exception {
        setAttribute(DOUBLEARRAYVALUE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }


    // Writes the same STRINGVALUE attribute as setStringValue, so setting one replaces the other;
    // only toString treats them differently, by the mask bit.
    public void setEncryptedValue(String value) throws Exception {
        setAttribute(STRINGVALUE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }


    @ObjDocAttribute( value="the entry data type" )
    public long getEntryDataType() throws Exception {
        // Scalar getters unwrap the stored attribute directly and do not use the session
        // controller.
        return getAttribute(ENTRYDATATYPE_ATTRIBUTE).getLong();
    }


    @ObjDocAttribute( value="the string value" )
    public String getStringValue() throws Exception {
        return getAttribute(STRINGVALUE_ATTRIBUTE).getString();
    }


    @ObjDocAttribute( value="the boolean value" )
    public boolean getBooleanValue() throws Exception {
        return getAttribute(BOOLEANVALUE_ATTRIBUTE).getBoolean();
    }


    @ObjDocAttribute( value="the integer value" )
    public int getIntValue() throws Exception {
        return getAttribute(INTVALUE_ATTRIBUTE).getInteger();
    }


    @ObjDocAttribute( value="the long value" )
    public long getLongValue() throws Exception {
        return getAttribute(LONGVALUE_ATTRIBUTE).getLong();
    }


    @ObjDocAttribute( value="the date value" )
    public Date getDateValue() throws Exception {
        return getAttribute(DATEVALUE_ATTRIBUTE).getDate();
    }


    @ObjDocAttribute( value="the double value" )
    public double getDoubleValue() throws Exception {
        return getAttribute(DOUBLEVALUE_ATTRIBUTE).getDouble();
    }


    public String[] getStringArrayValue() throws Exception {
        // Array getters pass the inherited sessionController field so the stored attribute can be
        // turned into a Java array.
        return getAttribute(STRINGARRAYVALUE_ATTRIBUTE).getStringArrayObject(this.sessionController);
    }


    public boolean[] getBooleanArrayValue() throws Exception {
        return getAttribute(BOOLEANARRAYVALUE_ATTRIBUTE).getBooleanArray(this.sessionController);
    }


    public int[] getIntArrayValue() throws Exception {
        return getAttribute(INTARRAYVALUE_ATTRIBUTE).getIntegerArray(this.sessionController);
    }


    public long[] getLongArrayValue() throws Exception {
        return getAttribute(LONGARRAYVALUE_ATTRIBUTE).getLongArray(this.sessionController);
    }


    public Date[] getDateArrayValue() throws Exception {
        return getAttribute(DATEARRAYVALUE_ATTRIBUTE).getDateArrayObject(this.sessionController);
    }


    public double[] getDoubleArrayValue() throws Exception {
        return getAttribute(DOUBLEARRAYVALUE_ATTRIBUTE).getDoubleArray(this.sessionController);
    }


    @ObjDocAttribute( value="" )
    public String getEncryptedValue() throws Exception {
        // Reads STRINGVALUE, so it returns whatever setStringValue or setEncryptedValue stored
        // last.
        return getAttribute(STRINGVALUE_ATTRIBUTE).getString();
    }


    public String[] replaceBasicKeywords(final String _sArray[]) {
        // A new MetaDbEntryUtils bound to the current session controller is created on each call,
        // and all keyword replacement is delegated to it.
        MetaDbEntryUtils metaDbEntryUtils = new MetaDbEntryUtils(this.sessionController);
        return metaDbEntryUtils.replaceBasicKeywords(_sArray);
    }


    public String replaceBasicKeywords(final String _s) {
        // Single-string form of the keyword replacement, delegating the same way as the array
        // form.
        MetaDbEntryUtils metaDbEntryUtils = new MetaDbEntryUtils(this.sessionController);
        return metaDbEntryUtils.replaceBasicKeywords(_s);
    }


    @Override
    public String toString() {

        final StringBuffer sb = new StringBuffer();
        // Starts empty, so an entry whose mask has none of the known bits yields an empty string.
        sb.append("");

        try {
            // Each bit is tested on its own, so a mask of 5 (STRING|INT) renders a String section
            // followed by an Int section, always in the fixed order of the checks below.
            long myDataType = getEntryDataType();

            if (((myDataType & ENTRYDATATYPE_STRING) != 0)) {
                sb.append("String: '");
                // A null string is shown as empty quotes rather than as the text null.
                sb.append(getStringValue() == null ? "" : getStringValue());
                sb.append("'\n");
                sb.append("\n");
            }

            if (((myDataType & ENTRYDATATYPE_BOOLEAN) != 0)) {
                sb.append("Boolean: '");
                sb.append(getBooleanValue());
                sb.append("'\n");
                sb.append("\n");
            }

            if (((myDataType & ENTRYDATATYPE_INT) != 0)) {
                sb.append("Int: '");
                sb.append(getIntValue());
                sb.append("'\n");
                sb.append("\n");
            }

            if (((myDataType & ENTRYDATATYPE_LONG) != 0)) {
                sb.append("Long: '");
                sb.append(getLongValue());
                sb.append("'\n");
                sb.append("\n");
            }

            if (((myDataType & ENTRYDATATYPE_DATE) != 0)) {
                sb.append("Date: '");
                // Date.toString formats in the JVM default time zone, so the same entry can print
                // differently on different machines.
                sb.append(getDateValue() == null ? "" : getDateValue().toString());
                sb.append("'\n");
                sb.append("\n");
            }

            if (((myDataType & ENTRYDATATYPE_DOUBLE) != 0)) {
                sb.append("Double: '");
                sb.append(getDoubleValue());
                sb.append("'\n");
                sb.append("\n");
            }

            if (((myDataType & ENTRYDATATYPE_STRING_ARRAY) != 0)) {
                sb.append("String[]\n");
                String[] myArray = getStringArrayValue();
                // A null array prints only the header line; otherwise each element gets a line
                // with its index, e.g. String[0]: 'a'.
                if (myArray != null) {
                    int len = myArray.length;
                    for (int i = 0; i < len; i++) {
                        sb.append("String[" + i + "]: '" + (myArray[i] == null ? "" : myArray[i]) + "'\n");
                    }
                }
                sb.append("\n");
            }

            if (((myDataType & ENTRYDATATYPE_BOOLEAN_ARRAY) != 0)) {
                sb.append("Boolean[]\n");
                boolean[] myArray = getBooleanArrayValue();
                if (myArray != null) {
                    int len = myArray.length;
                    for (int i = 0; i < len; i++) {
                        sb.append("Boolean[" + i + "]: '" + myArray[i] + "'\n");
                    }
                }
                sb.append("\n");
            }

            if (((myDataType & ENTRYDATATYPE_INT_ARRAY) != 0)) {
                sb.append("Int[]\n");
                int[] myArray = getIntArrayValue();
                if (myArray != null) {
                    int len = myArray.length;
                    for (int i = 0; i < len; i++) {
                        sb.append("Int[" + i + "]: '" + myArray[i] + "'\n");
                    }
                }
                sb.append("\n");
            }

            if (((myDataType & ENTRYDATATYPE_LONG_ARRAY) != 0)) {
                sb.append("Long[]\n");
                long[] myArray = getLongArrayValue();
                if (myArray != null) {
                    int len = myArray.length;
                    for (int i = 0; i < len; i++) {
                        sb.append("Long[" + i + "]: '" + myArray[i] + "'\n");
                    }
                }
                sb.append("\n");
            }

            if (((myDataType & ENTRYDATATYPE_DATE_ARRAY) != 0)) {
                sb.append("Date[]\n");
                Date[] myArray = getDateArrayValue();
                if (myArray != null) {
                    int len = myArray.length;
                    for (int i = 0; i < len; i++) {
                        // Null dates inside the array are shown as empty quotes; others use
                        // Date.toString.
                        sb.append("Date[" + i + "]: '" + (myArray[i] == null ? "" : ("" + myArray[i].toString())) + "'\n");
                    }
                }
                sb.append("\n");
            }

            if (((myDataType & ENTRYDATATYPE_DOUBLE_ARRAY) != 0)) {
                sb.append("Double[]\n");
                double[] myArray = getDoubleArrayValue();
                if (myArray != null) {
                    int len = myArray.length;
                    for (int i = 0; i < len; i++) {
                        sb.append("Double[" + i + "]: '" + myArray[i] + "'\n");
                    }
                }
                sb.append("\n");
            }

            if (((myDataType & ENTRYDATATYPE_CONTENT) != 0)) {
                sb.append("Content\n'");
                // Content comes from the inherited getContentString, not from a value attribute.
                sb.append(getContentString());
                sb.append("'\n");
                sb.append("\n");
            }

            if (((myDataType & ENTRYDATATYPE_ENCRYPTED) != 0)) {
                // The encrypted value is never read here; a fixed row of asterisks is printed in
                // its place.
                sb.append("Encrypted: '" + "**********" + "'\n");
                sb.append("\n");
            }

        } catch (final Exception e) {
            // A failing getter stops rendering. The exception text is appended after the sections
            // already built, so toString returns normally instead of throwing.
            final StringUtils su = new StringUtils();
            sb.append(su.exceptionToString(e));
        }


        return sb.toString();
    }


    public String getValueToString(long dataType) {
        MetaDbEntryUtils metaDbEntryUtils = new MetaDbEntryUtils(this.sessionController);
        // The requested code and the raw value picked by getValueObject are both passed on. A code
        // that matches no single type therefore reaches the formatter with a null value, and a
        // failed read reaches it with exception text.
        return metaDbEntryUtils.getValueToString(dataType, getValueObject(dataType));
    }


    public Object getValueObject(long dataType) {
        // Stays null when dataType equals none of the single codes, for example the combined mask
        // 5.
        Object o = null;
        try {
            // Matching is by equality, not by bit, so at most one value is chosen; primitives are
            // boxed into Boolean, Integer, Long or Double.
            if (dataType == ENTRYDATATYPE_STRING) {
                o = getStringValue() == null ? "" : getStringValue();
            } else if (dataType == ENTRYDATATYPE_BOOLEAN) {
                o = getBooleanValue();
            } else if (dataType == ENTRYDATATYPE_INT) {
                o = getIntValue();
            } else if (dataType == ENTRYDATATYPE_LONG) {
                o = getLongValue();
            } else if (dataType == ENTRYDATATYPE_DATE) {
                o = getDateValue();
            } else if (dataType == ENTRYDATATYPE_DOUBLE) {
                o = getDoubleValue();
            } else if (dataType == ENTRYDATATYPE_STRING_ARRAY) {
                o = getStringArrayValue();
            } else if (dataType == ENTRYDATATYPE_BOOLEAN_ARRAY) {
                o = getBooleanArrayValue();
            } else if (dataType == ENTRYDATATYPE_INT_ARRAY) {
                o = getIntArrayValue();
            } else if (dataType == ENTRYDATATYPE_LONG_ARRAY) {
                o = getLongArrayValue();
            } else if (dataType == ENTRYDATATYPE_DATE_ARRAY) {
                o = getDateArrayValue();
            } else if (dataType == ENTRYDATATYPE_DOUBLE_ARRAY) {
                o = getDoubleArrayValue();
            } else if (dataType == ENTRYDATATYPE_CONTENT) {
                o = getContentString();
            } else if (dataType == ENTRYDATATYPE_ENCRYPTED) {
                // For the encrypted code the stored string itself is returned, unlike toString,
                // which masks it.
                o = getStringValue() == null ? "" : getStringValue();
            }
        } catch (final Exception e) {
            final StringUtils su = new StringUtils();
            // On failure the exception text becomes the result, so the caller receives a String in
            // place of the requested type instead of an exception.
            o = su.exceptionToString(e);
        }
        return o;
    }


    // This override and the two that follow answer false for every entry, whatever its type bits
    // or values.
    @Override
    public boolean createAccessCounterObject() {
        return false;
    }


    @Override
    public boolean shouldMakeHistory() {
        return false;
    }
    
    
    @Override
    public boolean countDownloadQuota() {
        return false;
    }

}
