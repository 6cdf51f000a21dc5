package valdator.roi.ejb.common;

/*
 represents a attribute of type float
*/

public class AttributeValueFloat extends AttributeValueBasis
{

	public AttributeValueFloat(Float value)
	{
		super();
		// A null argument is stored as 0.0f.
		this.attributeValue = (value == null ? Float.valueOf(0.0F) : value);
	} // AttributeValueFloat


	/**
	 * Method getValue.
	 * 
	 * @return Float
	 */
	public Float getValue()
	{
		return (Float) this.attributeValue;
	} // getValue


	/**
	 * Method getDataType.
	 * 
	 * @return String
	 */
	@Override
	public String getDataType()
	{
		return "FLOAT";
	} // getDataType


	/**
	 * Method getXMLTag.
	 * 
	 * @param sessionController
	 * @param attributeName
	 * @param globalObjectOnly
	 * @return String
	 */
	@Override
	public String getXMLTag(SessionController sessionController, String attributeName, boolean globalObjectOnly) throws Exception
	{
		StringBuffer sb = new StringBuffer();
		sb.append(setXMLStartTag(attributeName));
		sb.append(setXMLDoubleFormat());
		sb.append(">");
		// The float is formatted with the same pattern as a double.
		sb.append(setDoubleValue("000000000000000.0000000000", '.', getFloat()));
		sb.append(setXMLEndTag(attributeName));
		return sb.toString();
	} // getXMLTag

}
