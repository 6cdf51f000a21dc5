/*
 * Wraps an array of Long values as an attribute value of type LONG_ARRAY, with the element count
 * in attributeValue and the elements in attributeObjectArray. The constructors fill those two
 * fields from a bare counter, from other attribute values, or from a boxed or primitive array.
 * getXMLTag writes one array element tag per value inside the named start and end tags.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;

public class AttributeValueLongArray extends AttributeValueArray
{
	/**
	 * Sets only the count, so no element array is set here.
	 */
	public AttributeValueLongArray(Integer pCounter)
	{
		this.attributeValue = pCounter;
	}

	/**
	 * Each element's getObject() result is stored into a Long[], so anything that is not a Long
	 * throws ArrayStoreException. A null pValue throws at the length read.
	 */
	public AttributeValueLongArray(AttributeValue[] pValue)
	{
		int len = pValue.length;
		Object[] i = new Long[len];
		this.attributeValue = len;
		this.attributeObjectArray = i;
		for (int j = 0; j < len; j++)
		{
			i[j] = pValue[j].getObject();
		}
	}

	public AttributeValueLongArray(Long[] pValue)
	{
		super();
		this.attributeObjectArray = pValue;
		int len = getArrayLength();
		this.attributeValue = new Integer(len);
	}

	public AttributeValueLongArray(long[] pValue)
	{
		super();
		Long[] i = null;
		this.attributeObjectArray = null;
		// For a null or empty input the element array stays null and the count is not set here, so
		// getArrayLength() gives 0.
		if (pValue != null)
		{
      int len = pValue.length;
      if (len != 0)
      {
			  i = new Long[len];
			  for (int j = 0; j < len; j++)
			  {
				  i[j] = new Long(pValue[j]);
			  }
			  this.attributeObjectArray = i;
			  // gesamte LÃ¤nge setzen
			  this.attributeValue = new Integer(pValue.length);
		}
	}
	}

	private Long[] getValue()
	{
    return (Long[])this.attributeObjectArray;
	}

  public String getDataType()
  {
    return "LONG_ARRAY";
  }

  public int getDataTypeInt()
  {
    return 19;
  }

  public int getDataTypeEquals()
  {
    return this.getDataTypeInt();
  }

  public final String getTableName() throws Exception
  {
    DatabaseInterface dbi = new DatabaseUtils().getDatabaseInterfaceImpl();

    return dbi.getAvLongArrayTableName();
  }

  public final String getValueType()
  {
    return "LONG";
  }

  public int getArrayLength()
  {
    return (getValue() == null) ? 0 : getValue().length;
  }

  public String getXMLTag(SessionController sessionController,
                          String pName,
                          boolean globalObjectOnly)
    throws Exception
  {
		StringBuffer sb = new StringBuffer();
		sb.append(this.setXMLStartTag(pName));
		sb.append(">\n");

    Long[] bArr = this.getLongArrayObject(sessionController);
		if (bArr != null)
		{
      int len = bArr.length;
      for (int i = 0; i < len; i++)
      {
        sb.append(this.getXMLArrayStartTag(pName));
        sb.append(">");
        // Each element is unboxed, so a null entry throws NullPointerException.
        sb.append(bArr[i].longValue() + "");
        sb.append(this.getXMLArrayEndTag());
      }
		}

		sb.append(this.setXMLEndTag(pName));
		return sb.toString();
  }
}
