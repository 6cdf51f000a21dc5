/*
 * Wraps a byte array as a BLOB attribute value with type code 24; its XML form is an empty element
 * that carries none of the bytes.
 */
package valdator.roi.ejb.common;

public class AttributeValueBlob extends AttributeValueBasis {

    public AttributeValueBlob(byte[] value) {
        attributeValue = ((value == null) ? null : value);
    }

    @Override
    public String getDataType() {
        return "BLOB";
    }

    @Override
    public int getDataTypeInt() {
        return 24;
    }

    @Override
    public int getDataTypeEquals() {
        return getDataTypeInt();
    }

    @Override
    public String getXMLTag(SessionController sessionController, String attributeName, boolean globalObjectOnly) throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append(setXMLStartTag(attributeName));
        sb.append(">");
        // An empty string goes between the tags, so the stored bytes never appear in the XML
        // output.
        sb.append("");
        sb.append(setXMLEndTag(attributeName));
        return sb.toString();
    }
}
