package valdator.roi.ejb.common;

/*
 represents a attribute of type long
*/

public class AttributeValueLong extends AttributeValueBasis
{


	public AttributeValueLong(Long value)
	{
		super();
		// A null argument is stored as 0.
		this.attributeValue = (value == null ? new Long(0) : value);
	} // public AttributeValueLong(...


	public AttributeValueLong(long value)
	{
		super();
		this.attributeValue = new Long(value);
	} // public AttributeValueLong(...


	/**
	 * Method getDataType.
	 * 
	 * @return String
	 */
	@Override
	public String getDataType()
	{
		return "LONG";
	} // public String getDataType()


	/**
	 * Method getDataTypeInt.
	 * 
	 * @return int
	 */
	@Override
	public int getDataTypeInt()
	{
		return 8;
	} // public int getDataTypeInt()


	/**
	 * Method getDataTypeEquals.
	 * 
	 * @return int
	 */
	@Override
	public int getDataTypeEquals()
	{
		return this.getDataTypeInt();
	} // public int getDataTypeEquals()

	// sets the inherited add flag
	public void setAdd(boolean add)
	{
		this.add = add;
	}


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
		sb.append(">");
		// Written unpadded, unlike the integer form.
		sb.append("" + getLong());
		sb.append(setXMLEndTag(attributeName));
		return sb.toString();
	} // public String getXMLTag(...

} // public class AttributeValueLong extends AttributeValueBasis
