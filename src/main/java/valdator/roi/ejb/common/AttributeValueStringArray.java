/*
 * Wraps an array of strings as an attribute value of type STRING_ARRAY, with the element count in
 * attributeValue and the elements in attributeObjectArray. The constructors take a bare counter,
 * other attribute values, or a String array. getXMLTag writes each element as its own
 * CDATA-wrapped array element tag.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;

public class AttributeValueStringArray extends AttributeValueArray
{
	/**
	 * Sets only the count, so no element array is set here.
	 */
	public AttributeValueStringArray(Integer pCounter)
	{
		this.attributeValue = pCounter;
	}

	public AttributeValueStringArray(AttributeValue[] pValue)
	{
		int len = pValue.length;
		Object[] i = new String[len];
		this.attributeValue = len;
		this.attributeObjectArray = i;
		for (int j = 0; j < len; j++)
		{
			// Each getObject() result must be a String, or the store into the String[] throws
			// ArrayStoreException. A null pValue throws at the length read.
			i[j] = pValue[j].getObject();
		}
	}

	public AttributeValueStringArray(String[] pValue)
	{
		if (pValue != null)
		{
		  for (int i = 0; i < pValue.length; i++)
      {
        // Null elements are replaced by "" in the caller's own array, because that array is kept
        // as the element array rather than copied.
        pValue[i] = (pValue[i] == null) ? "" : pValue[i];
      }
		}

		this.attributeObjectArray = pValue;
		// A null array gives a count of 0 through getArrayLength().
		int len = this.getArrayLength();
		this.attributeValue = new Integer(len);
	}

	private String[] getValue()
	{
		return (String[])this.attributeObjectArray;
	}

  public String getDataType()
  {
    return "STRING_ARRAY";
  }

  public int getDataTypeInt()
  {
    return 14;
  }

  public int getDataTypeEquals()
  {
    return this.getDataTypeInt();
  }

  public final String getTableName() throws Exception
  {
    DatabaseInterface dbi = new DatabaseUtils().getDatabaseInterfaceImpl();

    return dbi.getAvStringArrayTableName();
  }

  public final String getValueType()
  {
    return "STRING";
  }

  public int getArrayLength()
  {
    return (this.getValue() == null) ? 0 : this.getValue().length;
  }

  public String getXMLTag(SessionController sessionController,
                          String pName,
                          boolean globalObjectOnly)
    throws Exception
  {
		StringBuffer sb = new StringBuffer();
		sb.append(this.setXMLStartTag(pName));
		sb.append(">\n");

		// Each element is written as CDATA; null elements are written as empty.
		String[] bArr = this.getStringArrayObject(sessionController);
		if (bArr != null)
		{
      int len = bArr.length;
      for (int i = 0; i < len; i++)
      {
        String s = bArr[i];
        sb.append(this.getXMLArrayStartTag(pName));
        sb.append(">");
        // The "]]>" split works as in AttributeValueString, so element text cannot close its
        // section early.
        sb.append("<![CDATA[" + ((s == null) ? "" : s.replace("]]>", "]]]]><![CDATA[>")) + "]]>");
        sb.append(this.getXMLArrayEndTag());
      }
		}

		sb.append(this.setXMLEndTag(pName));
		return sb.toString();
  }
}
