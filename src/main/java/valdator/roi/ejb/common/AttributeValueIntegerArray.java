package valdator.roi.ejb.common;

import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;

public class AttributeValueIntegerArray extends AttributeValueArray
{
	/**
	 * readonly final AVTABLENAME constant
	 */
	public final String AVTABLENAME = "AVINTEGERARRAY";

	/**
	 * Method AttributeValueIntegerArray.
	 * 
	 * @param counter
	 */
	public AttributeValueIntegerArray(Integer counter)
	{
		super();
		this.attributeValue = counter;
	} // AttributeValueIntegerArray


	/**
	 * Method AttributeValueIntegerArray.
	 * 
	 * @param av
	 */
	public AttributeValueIntegerArray(AttributeValue[] av)
	{
		super();
		int len = av.length;
		// Every element's object must be an Integer, or storing it throws ArrayStoreException.
		Object[] array = new Integer[len];
		this.attributeValue = len;
		this.attributeObjectArray = array;
		for (int i = 0; i < len; i++)
		{
			array[i] = av[i].getObject();
		}
	}


	/**
	 * Method AttributeValueIntegerArray.
	 * 
	 * @param value
	 */
	public AttributeValueIntegerArray(Integer[] value)
	{
		super();
		this.attributeObjectArray = value;
		// A null array gives a count of 0.
		this.attributeValue = new Integer(this.getArrayLength());
	} // AttributeValueIntegerArray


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
	 * Method AttributeValueIntegerArray.
	 * 
	 * @param values
	 */
	public AttributeValueIntegerArray(int[] values)
	{
		super();
		// A null or empty input leaves the array null and the count unset by this constructor.
		this.attributeObjectArray = null;
		Integer[] integers = null;
		if (values != null)
		{
			int len = values.length;
			if (len != 0)
			{
				integers = new Integer[len];
				for (int i = 0; i < len; i++)
				{
					integers[i] = new Integer(values[i]);
				}
				this.attributeObjectArray = integers;
				this.attributeValue = new Integer(values.length);
			}
		}
	} // AttributeValueIntegerArray


	/**
	 * Method getValue.
	 * 
	 * @return Integer[]
	 */
	private Integer[] getValue()
	{
		return (Integer[]) (Integer[]) this.attributeObjectArray;
	} // getValue


	/**
	 * Method getDataType.
	 * 
	 * @return String
	 */
	@Override
	public String getDataType()
	{
		return "INTEGER_ARRAY";
	} // getDataType


	/**
	 * Method getDataTypeInt.
	 * 
	 * @return int
	 */
	@Override
	public int getDataTypeInt()
	{
		return 16;
	} // getDataTypeInt


	/**
	 * Method getTableName.
	 * 
	 * @return String
	 */
	@Override
	public final String getTableName() throws Exception
	{
		DatabaseInterface dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
		return dbi.getAvIntegerArrayTableName();
	} // getTableName


	/**
	 * Method getValueType.
	 * 
	 * @return String
	 */
	@Override
	public final String getValueType()
	{
		return "INTEGER";
	} // getValueType


	/**
	 * Method getArrayLength.
	 * 
	 * @return int
	 */
	@Override
	public int getArrayLength()
	{
		// A null array counts as length 0.
		return (this.getValue() == null ? 0 : this.getValue().length);
	} // getArrayLength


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
		sb.append(">\n");

		Integer[] integers = this.getIntegerArrayObject(sessionController);
		if (integers != null)
		{
			int len = integers.length;
			for (int i = 0; i < len; i++)
			{
				sb.append(getXMLArrayStartTag(attributeName));
				sb.append(">");
				// A null element throws a NullPointerException when unboxed.
				sb.append("" + (integers[i]).intValue());
				sb.append(getXMLArrayEndTag());
			}
		}
		sb.append(setXMLEndTag(attributeName));
		return sb.toString();
	} // getXMLTag

} // public class AttributeValueIntegerArray extends AttributeValueArray
