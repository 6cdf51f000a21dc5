/*
 * Attribute value for an absent value: it wraps null and reports type NULL with type code 25.
 */
package valdator.roi.ejb.common;

public class AttributeValueNull extends AttributeValueBasis
{
	public AttributeValueNull()
	{
		super();
		this.attributeValue = null;
	}

  public String getDataType()
  {
    return "NULL";
  }

  public int getDataTypeInt()
  {
    return 25;
  }

  public int getDataTypeEquals()
  {
    return this.getDataTypeInt();
  }
}
