package valdator.roi.ejb.common;

/*
 represents a attribute of type double
*/

public class AttributeValueDouble extends AttributeValueBasis
{

	public AttributeValueDouble(Double value)
	{
		super();
		// A null argument is stored as 0.0, so getValue never returns null for this constructor.
		this.attributeValue = (value == null ? new Double(0) : value);
	} // AttributeValueDouble


	public AttributeValueDouble(double value)
	{
		super();
		this.attributeValue = new Double(value);
	} // AttributeValueDouble


	/**
	 * Method getValue.
	 * 
	 * @return Double
	 */
	public Double getValue()
	{
		return (Double) this.attributeValue;
	} // getValue


	/**
	 * Method getDataType.
	 * 
	 * @return String
	 */
	@Override
	public String getDataType()
	{
		return "DOUBLE";
	} // getDataType


	/**
	 * Method getDataTypeInt.
	 * 
	 * @return int
	 */
	@Override
	public int getDataTypeInt()
	{
		return 4;
	} // getDataTypeInt

	/**
	 * Method getDataTypeEquals.
	 * 
	 * @return int
	 */
	@Override
	public int getDataTypeEquals()
	{
		return this.getDataTypeInt();
	} // getDataTypeEquals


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
		// The pattern gives 15 integer and 10 fraction digits with '.' as the separator.
		sb.append(setDoubleValue("000000000000000.0000000000", '.', getDouble()));
		sb.append(setXMLEndTag(attributeName));
		return sb.toString();
	} // getXMLTag

}
