/*
 * Holds a list of doubles as a Double array in attributeObjectArray, with the element count in
 * attributeValue. The constructors take a count, attribute values, or boxed or primitive doubles
 * and floats, and convert each element to Double. The type methods report the array and element
 * type names and the type code, and getTableName asks the database interface for the table.
 * getXMLTag writes one child element per value.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;

public class AttributeValueDoubleArray extends AttributeValueArray
    {
    /**
     * readonly final AVTABLENAME constant
     */
    public final String AVTABLENAME = "AVDOUBLEARRAY";

    /**
     * Method AttributeValueDoubleArray.
     * 
     * @param counter
     */
    public AttributeValueDoubleArray(Integer counter)
        {
        super();
        this.attributeValue = counter;
        }

    /**
     * Method AttributeValueDoubleArray.
     * 
     * @param av
     */
    public AttributeValueDoubleArray(AttributeValue[] av)
        {
        super();
        // av must not be null. The target is a Double array, so any getObject result that is not a
        // Double throws ArrayStoreException. Three values give a count of 3.
        int len = av.length;
        Object[] array = new Double[len];
        this.attributeValue = len;
        this.attributeObjectArray = array;
        for (int i = 0; i < len; i++)
            {
            array[i] = av[i].getObject();
            }
        }

    /**
     * Method AttributeValueDoubleArray.
     * 
     * @param value
     */
    public AttributeValueDoubleArray(Double[] value)
        {
        super();
        // Keeps the caller's array itself rather than a copy, so later writes to it change this
        // value. A null array gives a count of 0.
        this.attributeObjectArray = value;
        this.attributeValue = new Integer(this.getArrayLength());
        }

    /**
     * Method AttributeValueDoubleArray.
     * 
     * @param values
     */
    public AttributeValueDoubleArray(double[] values)
        {
        super();
        this.attributeObjectArray = null;
        // Unlike the Double[] constructor, a null or empty input leaves the array null and sets no
        // count here. getArrayLength still returns 0 in that case.
        Double[] doubles = null;
        if (values != null)
            {
            int len = values.length;
            if (len != 0)
                {
                doubles = new Double[len];
                for (int i = 0; i < len; i++)
                    {
                    doubles[i] = new Double(values[i]);
                    }
                this.attributeObjectArray = doubles;
                this.attributeValue = new Integer(values.length);
                }
            }
        }


    public AttributeValueDoubleArray(Float[] values)
        {
        super();
        Double[] doubles = null;
        this.attributeObjectArray = null;
        if (values != null)
            {
            int len = values.length;
            if (len != 0)
                {
                doubles = new Double[len];
                for (int i = 0; i < len; i++)
                    {
                    // Each Float is widened to double, which keeps the float's binary value: 0.1f
                    // is stored as 0.10000000149011612. A null element throws
                    // NullPointerException.
                    doubles[i] = new Double(((values[i]).floatValue()));
                    }
                this.attributeObjectArray = doubles;
                this.attributeValue = new Integer(values.length);
                }
            }
        }

    public AttributeValueDoubleArray(float[] values)
        {
        super();
        Double[] doubles = null;
        this.attributeObjectArray = null;
        if (values != null)
            {
            int len = values.length;
            if (len != 0)
                {
                doubles = new Double[len];
                for (int i = 0; i < len; i++)
                    {
                    // Widened the same way as in the Float[] constructor; primitive elements
                    // cannot be null.
                    doubles[i] = new Double(values[i]);
                    }
                this.attributeObjectArray = doubles;
                this.attributeValue = new Integer(values.length);
                }
            }
        }

    /**
     * Method getValue.
     * 
     * @return Double[]
     */
    private Double[] getValue()
        {
        return (Double[]) (Double[]) this.attributeObjectArray;
        } // getValue

    /**
     * Method getDataType.
     * 
     * @return String
     */
    @Override
    public String getDataType()
        {
        return "DOUBLE_ARRAY";
        } // getDataType

    /**
     * Method getDataTypeInt.
     * 
     * @return int
     */
    @Override
    public int getDataTypeInt()
        {
        return 15;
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
     * Method getTableName.
     * 
     * @return String
     */
    @Override
    public final String getTableName() throws Exception
        {
        DatabaseInterface dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
        return dbi.getAvDoubleArrayTableName();
        } // getTableName


    /**
     * Method getValueType.
     * 
     * @return String
     */
    @Override
    public final String getValueType()
        {
        return "DOUBLE";
        } // getValueType


    /**
     * Method getArrayLength.
     * 
     * @return int
     */
    @Override
    public int getArrayLength()
        {
        // Reads the stored array, so the result follows attributeObjectArray even when the Integer
        // constructor set the count in attributeValue on its own.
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

        // The values come from getDoubleArrayObject with the session controller rather than from
        // getValue. A null result writes only the enclosing tags. Each value is printed in
        // Double's plain string form, so 1.5 becomes "1.5" and 10000000.0 becomes "1.0E7", with no
        // fixed-width pattern applied.
        Double[] doubles = this.getDoubleArrayObject(sessionController);
        if (doubles != null)
            {
            int len = doubles.length;
            for (int i = 0; i < len; i++)
                {
                sb.append(getXMLArrayStartTag(attributeName));
                sb.append(">");
                sb.append("" + (doubles[i]).doubleValue());
                sb.append(getXMLArrayEndTag());
                }
            }
        sb.append(setXMLEndTag(attributeName));
        return sb.toString();
        } // getXMLTag

    } // class AttributeValueDoubleArray
