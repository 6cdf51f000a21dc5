/*
 * Holds a boolean attribute value with type code 6 and writes it to XML as the text true or false
 * between the attribute's start and end tags.
 */
package valdator.roi.ejb.common;

public class AttributeValueBoolean extends AttributeValueBasis {

    public AttributeValueBoolean(Boolean value) {
        // A null Boolean is stored as FALSE, so getXMLTag's booleanValue call does not meet a null
        // from this constructor.
        attributeValue = ((value == null) ? Boolean.FALSE : value);
    }

    public AttributeValueBoolean(boolean value) {
        attributeValue = Boolean.valueOf(value);
    }

    public Boolean getValue() {
        return (Boolean) attributeValue;
    }

    @Override
    public String getDataType() {
        return "BOOLEAN";
    }

    @Override
    public int getDataTypeInt() {
        return 6;
    }

    @Override
    public int getDataTypeEquals() {
        return getDataTypeInt();
    }

    @Override
    public String getXMLTag(SessionController sessionController, String attributeName, boolean globalObjectObly) throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append(setXMLStartTag(attributeName));
        sb.append(">");
        // Concatenating with the empty string turns the primitive into its text form, true or
        // false.
        sb.append("" + getValue().booleanValue());
        sb.append(setXMLEndTag(attributeName));
        return sb.toString();
    }
}
