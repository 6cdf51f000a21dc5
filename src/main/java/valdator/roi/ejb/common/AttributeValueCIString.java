/*
 * Holds a CISTRING attribute value with type code 23, storing null as an empty string, and writes
 * the value to XML inside a CDATA section.
 */
package valdator.roi.ejb.common;

public class AttributeValueCIString extends AttributeValueBasis {

    public AttributeValueCIString(String value) {
        value = value == null ? "" : value;
        attributeValue = value;
    }

    @Override
    public String getDataType() {
        return "CISTRING";
    }

    @Override
    public int getDataTypeInt() {
        return 23;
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
        String s = getString();
        // Each "]]>" is split across two CDATA sections so it cannot end the section early; for
        // example, a]]>b becomes <![CDATA[a]]]]><![CDATA[>b]]>.
        sb.append("<![CDATA[" + ((s == null) ? "" : s.replace("]]>", "]]]]><![CDATA[>")) + "]]>");
        sb.append(setXMLEndTag(attributeName));
        return sb.toString();
    }

    /**
     * Demonstrates the constructor's null-to-empty mapping on its own and prints "x: " with
     * nothing after it.
     */
    public static void main(String[] args) {
        String x = null;
        x = ((x == null) ? "" : x);
        System.out.println("x: " + x);
    }
}
