package valdator.roi.ejb.common;

/*
 represents a attribute of type integer
*/

public class AttributeValueInteger extends AttributeValueBasis
{
	// sets the inherited add flag
	public void setAdd(boolean add)
	{
		this.add = add;
	}

	public AttributeValueInteger(Integer value)
	{
		super();
		// A null argument is stored as 0.
		this.attributeValue = (value == null ? new Integer(0) : value);
	} // AttributeValueInteger


	public AttributeValueInteger(int value)
	{
		super();
		this.attributeValue = new Integer(value);
	} // AttributeValueInteger


	/**
	 * Method getDataType.
	 * 
	 * @return String
	 */
	@Override
	public String getDataType()
	{
		return "INTEGER";
	} // getDataType


	/**
	 * Method getDataTypeInt.
	 * 
	 * @return int
	 */
	@Override
	public int getDataTypeInt()
	{
		return 5;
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
		sb.append(setXMLIntegerFormat());
		sb.append(">");
		// Zero-padded to at least 10 digits, so 42 is written as 0000000042.
		sb.append(setIntegerValue("0000000000", getInteger()));
		sb.append(setXMLEndTag(attributeName));
		return sb.toString();
	} //  public String getXMLTag(...

} // class AttributeValueInteger
