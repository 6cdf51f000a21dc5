/*
 * Represents a boolean array attribute with type code 17 and element type BOOLEAN, stored in the
 * boolean array table named by the DatabaseInterface. attributeValue holds the element count as an
 * Integer, while attributeObjectArray holds the elements when they are present. getXMLTag reads
 * the elements through getBooleanArrayObject instead of the field directly.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;

public class AttributeValueBooleanArray extends AttributeValueArray {

    public static final String AVTABLENAME = "AVBOOLEANARRAY";

    /**
     * Only the count is set; getArrayLength reads attributeObjectArray, not this count, so the two
     * can disagree.
     */
    public AttributeValueBooleanArray(Integer counter) {
        attributeValue = counter;
    }

    public AttributeValueBooleanArray(AttributeValue[] values) {
        int len = values.length;
        Object[] array = new Boolean[len];
        attributeValue = Integer.valueOf(len);
        attributeObjectArray = array;
        for (int i = 0; i < len; i++) {
            // Each element's getObject result is stored into a Boolean[], so an element whose
            // object is not a Boolean raises ArrayStoreException.
            array[i] = values[i].getObject();
        }
    }

    public AttributeValueBooleanArray(Boolean[] value) {
        attributeObjectArray = value;
        // A null array gives a count of 0, because getArrayLength maps a null array to 0.
        attributeValue = Integer.valueOf(getArrayLength());
    }

    public AttributeValueBooleanArray(boolean[] values) {
        attributeObjectArray = null;
        Boolean[] bArr = null;
        if (values != null) {
            int len = values.length;
            // For null or empty input neither field is set, so attributeValue keeps whatever the
            // base class holds; the Boolean[] constructor instead stores 0.
            if (len != 0) {
                bArr = new Boolean[len];
                for (int i = 0; i < len; i++) {
                    bArr[i] = Boolean.valueOf(values[i]);
                }
                attributeObjectArray = bArr;
                attributeValue = Integer.valueOf(values.length);
            }
        }
    }

    private Boolean[] getValue() {
        return (Boolean[]) attributeObjectArray;
    }

    @Override
    public String getDataType() {
        return "BOOLEAN_ARRAY";
    }

    @Override
    public int getDataTypeInt() {
        return 17;
    }

    @Override
    public int getDataTypeEquals() {
        return getDataTypeInt();
    }

    @Override
    public final String getTableName() throws Exception {
        DatabaseInterface dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
        return dbi.getAvBooleanArrayTableName();
    }

    @Override
    public final String getValueType() {
        return "BOOLEAN";
    }

    @Override
    public int getArrayLength() {
        return (getValue() == null) ? 0 : getValue().length;
    }

    @Override
    public String getXMLTag(SessionController sessionController, String attributeName, boolean globalObjectOnly) throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append(setXMLStartTag(attributeName));
        sb.append(">\n");
        Boolean[] bArr = getBooleanArrayObject(sessionController);
        if (bArr != null) {
            int len = bArr.length;
            for (int i = 0; i < len; i++) {
                sb.append(getXMLArrayStartTag(attributeName));
                sb.append(">");
                // A null element here throws NullPointerException from booleanValue.
                sb.append(bArr[i].booleanValue());
                sb.append(getXMLArrayEndTag());
            }
        }
        sb.append(setXMLEndTag(attributeName));
        return sb.toString();
    }
}
