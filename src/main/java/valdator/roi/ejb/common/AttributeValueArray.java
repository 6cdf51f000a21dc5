package valdator.roi.ejb.common;

/**
 * Basisklasse fuer alle Arrays von Attributen.
 */

public class AttributeValueArray extends AttributeValueBasis
{
    /**
     * The base class has no element type. Subclasses for each element type return real values.
     */
    @Override
    public String getDataType()
    {
        return null;
    }

    @Override
    public int getDataTypeInt()
    {
        return -1;
    }

    public String getTableName()
            throws Exception
    {
        return null;
    }

    public String getValueType()
    {
        return null;
    }

    /**
     * Returns length of this array.
     */
    public int getArrayLength()
    {
        // The base reports an empty array. Subclasses supply the real length.
        return 0;
    }


    /**
     * Setter for attributeID.
     *
     * @param aVal  New value.
     */
    public void setAttributeId (Long aVal)
    {
        attributeID=aVal;
    }


    /**
     * Setter for objectID.
     *
     * @param aVal  New value.
     */
    public void setObjectId (Long aVal)
    {
    	objectID=aVal;
    }




    /**
     * Getter for attributeID.
     */
    public Long getAttributeId ()
    {
        return attributeID;
    }

    /**
     * Getter for objectID.
     */
    public Long getObjectId ()
    {
        return objectID;
    }


    /** 
	 * liefert einen tag für ein Subattribut des Arrays
	 */
	protected String getXMLArrayStartTag(String attributeName)
	{
        // The start tag is left open, without the closing ">", so the caller can append more
        // attributes.
        return "  <ArrayElement DataType=\"" + getValueType() +
        			"\" ArrayTagName=\"" + attributeName + "\"";
	}

    /** 
	 * liefert einen Endtag für ein Subattribut des Arrays
	 */
	protected String getXMLArrayEndTag()
	{
		return "</ArrayElement>\n";
	}

	
	/**
	 * Liefert das Attribut-Objektarray.
	 */
	public Object[] getValueArray(){
		// The cast fails with ClassCastException if attributeObjectArray does not hold an
		// Object[], for example a primitive array.
		return (Object[]) attributeObjectArray;
	}
}
