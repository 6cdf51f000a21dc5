/*
 * Attribute value wrapping one string, of type STRING with code 3, and written to XML as a CDATA
 * section.
 */
package valdator.roi.ejb.common;

public class AttributeValueString extends AttributeValueBasis
{
	public AttributeValueString(String pValue)
	{
    super();
    // A null input becomes "", so this constructor never stores null.
    pValue = (pValue == null) ? "" : pValue;

		this.attributeValue = pValue;
	}

	public AttributeValueString()
	{
		super();
	}

  public String getDataType()
  {
    return "STRING";
  }

  public int getDataTypeInt()
  {
    return 3;
  }

  public int getDataTypeEquals()
  {
    return this.getDataTypeInt();
  }

  public String getXMLTag(SessionController sessionController,
                          String pName,
                          boolean globalObjectOnly)
    throws Exception
  {
		StringBuffer sb = new StringBuffer();
		sb.append(this.setXMLStartTag(pName));
		sb.append(">");
		String s = this.getString();
		// Any "]]>" in the text would end the section early, so it is split across two sections:
		// "a]]>b" becomes <![CDATA[a]]]]><![CDATA[>b]]>.
		sb.append("<![CDATA[" + ((s == null) ? "" : s.replace("]]>", "]]]]><![CDATA[>")) + "]]>");
		sb.append(this.setXMLEndTag(pName));
		return sb.toString();
  }
}
