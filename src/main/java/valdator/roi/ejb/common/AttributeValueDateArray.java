package valdator.roi.ejb.common;

import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Array of dates, type 13; attributeValue holds the element count.
 */
public class AttributeValueDateArray extends AttributeValueArray {

	/**
	 * create an AttributeValue
	 * 
	 * @param counter
	 */
	public AttributeValueDateArray(final Integer counter) {
		this.attributeValue = counter;
	}

	/**
	 * create an AttributeValue
	 * 
	 * @param values
	 */
	public AttributeValueDateArray(final AttributeValue[] values) {
		// A null values array throws NullPointerException. Each element's getObject must return a
		// Date, or the store into the Date array throws ArrayStoreException.
		int len = values.length;
		Object[] array = new Date[len];
		// The count is set directly from len, since getArrayLength would give the same result.
		this.attributeValue = len;
		this.attributeObjectArray = array;
		for (int i = 0; i < len; i++)
			array[i] = values[i].getObject();
	}

	/**
	 * create an AttributeValue
	 * 
	 * @param value
	 */
	public AttributeValueDateArray(final Date[] value) {
		// The caller's array is stored without copying; a null array gives a count of 0.
		this.attributeObjectArray = value;
		this.attributeValue = new Integer(this.getArrayLength());
	}

	/**
	 * get the Value of the AttributeValue
	 * 
	 * @return the value as Date[]
	 */
	private Date[] getValue() {
		return (Date[]) this.attributeObjectArray;
	}

	/**
	 * get the AttributeValue Data Type
	 * 
	 * @return the DataType as String
	 */
	public String getDataType() {
		return "DATE_ARRAY";
	}

	/**
	 * get the AttributeValue Data Type
	 * 
	 * @return the DataType as int
	 */
	public int getDataTypeInt() {
		return 13;
	}

	public int getDataTypeEquals() {
		return this.getDataTypeInt();
	}

	public final String getTableName() throws Exception {
		DatabaseInterface dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
		return dbi.getAvDateArrayTableName();
	}

	public final String getValueType() {
		return "DATE";
	}

	/**
	 * returns the length of the Array
	 * 
	 * @return length as int.
	 */
	public int getArrayLength() {
		return this.getValue() == null ? 0 : this.getValue().length;
	}

	/**
	 * <pre>
	 * 		returns the XML-tag of the value
	 * </pre>
	 * 
	 * @param sessionController
	 * @param attributeName
	 * @param globalObjectOnly
	 * @return the XML-tag with data
	 * @throws Exception
	 */
	public String getXMLTag(SessionController sessionController,
			String attributeName, boolean globalObjectOnly) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append(this.setXMLStartTag(attributeName));
		sb.append(">\n");
		// Dates come from the session controller lookup; a null element makes the formatting
		// throw.
		Date[] dates = this.getDateArrayObject(sessionController);
		if (dates != null) {
			int len = dates.length;
			// A new formatter per call avoids the shared-instance locking used in
			// AttributeValueDate.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			for (int i = 0; i < len; i++) {
				sb.append(this.getXMLArrayStartTag(attributeName));
				sb.append(this.setXMLDateFormat());
				sb.append(this.setDateValue("yyyyMMdd", dates[i]));
				sb.append(this.setTimeValue("HHmmss", dates[i]));
				sb.append(">" + sdf.format(dates[i]));
				sb.append(this.getXMLArrayEndTag());
			}
		}
		sb.append(this.setXMLEndTag(attributeName));
		return sb.toString();
	}

}
