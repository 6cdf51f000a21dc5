package valdator.roi.ejb.common;

/**
 * Der AttributeValueText wird ben√∂tigt, wenn im Handler aus einem Text ein AttributeValue erstellt werden soll
 * welcher dann als TEXT ausgewiesen werden soll.
 */
public class AttributeValueText extends AttributeValueString
{
	/**
	 * Same as a string value but reported as TEXT, with null still becoming "".
	 */
	public AttributeValueText(String pValue)
	{
		super(pValue);
	}

  public String getDataType()
  {
    return "TEXT";
  }  
}
