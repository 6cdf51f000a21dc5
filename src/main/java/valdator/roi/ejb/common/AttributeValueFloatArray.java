package valdator.roi.ejb.common;

public class AttributeValueFloatArray extends AttributeValueArray
{

	/**
	 * Method AttributeValueFloatArray.
	 * 
	 * @param counter
	 */
	public AttributeValueFloatArray(Integer counter)
	{
		super();
		this.attributeValue = counter;
	}


	/**
	 * Method AttributeValueFloatArray.
	 * 
	 * @param av
	 */
	public AttributeValueFloatArray(AttributeValue[] av)
	{
		super();
		int len = av.length;
		// Every element's object must be a Float, or storing it throws ArrayStoreException.
		Object[] array = new Float[len];
		this.attributeValue = len;
		this.attributeObjectArray = array;
		for (int i = 0; i < len; i++)
		{
			array[i] = av[i].getObject();
		}
	}


	/**
	 * Method AttributeValueFloatArray.
	 * 
	 * @param value
	 */
	public AttributeValueFloatArray(Float[] value)
	{
		super();
		this.attributeObjectArray = value;
		// Autoboxed; a null array gives a count of 0.
		this.attributeValue = this.getArrayLength();
	}


	/**
	 * Method AttributeValueFloatArray.
	 * 
	 * @param value
	 */
	public AttributeValueFloatArray(float[] value)
	{
		super();
		// Unlike the double[] variant, a null input throws a NullPointerException, and an empty
		// input stores an empty array with count 0.
		int len = value.length;
		Float[] floats = new Float[len];
		for (int i = 0; i < len; i++)
		{
			floats[i] = new Float(value[i]);
		}
		this.attributeObjectArray = floats;
		this.attributeValue = len;
	}


	/**
	 * Method getValue.
	 * 
	 * @return Float[]
	 */
	private Float[] getValue()
	{
		return (Float[]) (Float[]) this.attributeObjectArray;
	} // getValue


	/**
	 * Method getDataType.
	 * 
	 * @return String
	 */
	@Override
	public String getDataType()
	{
		return "FLOAT_ARRAY";
	} // getDataType


	/**
	 * Method getValueType.
	 * 
	 * @return String
	 */
	@Override
	public final String getValueType()
	{
		return "FLOAT";
	} // getValueType


	/**
	 * Method getArrayLength.
	 * 
	 * @return int
	 */
	@Override
	public int getArrayLength()
	{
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

		Float[] floats = getFloatArrayObject(sessionController);
		if (floats != null)
		{
			int len = floats.length;
			for (int i = 0; i < len; i++)
			{
				sb.append(getXMLArrayStartTag(attributeName));
				sb.append(">");
				// Plain Float.toString output.
				sb.append("" + (floats[i]).floatValue());
				sb.append(getXMLArrayEndTag());
			}
		}
		sb.append(setXMLEndTag(attributeName));
		return sb.toString();
	} // getXMLTag

}
