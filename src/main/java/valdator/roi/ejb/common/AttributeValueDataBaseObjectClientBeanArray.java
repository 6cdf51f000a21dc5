package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.DataBaseObjectClientBean;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;

/**
 * Array of database object ids, type 20; attributeValue holds the element count used when binding
 * the parent row.
 */
public class AttributeValueDataBaseObjectClientBeanArray extends
		AttributeValueArray {

	/**
	 * create an AttributeValue
	 * 
	 * @param counter
	 */
	public AttributeValueDataBaseObjectClientBeanArray(final Integer counter) {
		this.attributeValue = counter;
	}

	/**
	 * create an AttributeValue
	 * 
	 * @param value
	 */
	public AttributeValueDataBaseObjectClientBeanArray(
			final DataBaseObjectClientBean[] value) throws Exception {
		// An empty or null input leaves the array null, so the count becomes 0.
		Long[] ids = null;
		if (value != null) {
			int len = value.length;
			if (len > 0) {
				ids = new Long[len];
				for (int i = 0; i < ids.length; i++) {
					DataBaseObjectClientBean gocb = value[i];
					// A null element throws NullPointerException.
					ids[i] = gocb.getId();
				}
			}
		}
		this.attributeObjectArray = ids;
		// Must run after attributeObjectArray is set, because the count is derived from it.
		this.attributeValue = new Integer(this.getArrayLength());
	}

	/**
	 * get the IDs of the DataBaseObjectClientBeans
	 * 
	 * @return IDs <code>Long[]</code>
	 */
	private Long[] getValue() {
		return (Long[]) this.attributeObjectArray;
	}

	public String getDataType() {
		return "DATABASEOBJECT_ARRAY";
	}

	public int getDataTypeInt() {
		return 20;
	}

	public int getDataTypeEquals() {
		return this.getDataTypeInt();
	}

	/**
	 * Elements are stored in a table named by the database interface implementation.
	 */
	public final String getTableName() throws Exception {
		DatabaseInterface dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
		return dbi.getAvDatabaseObjectArrayTableName();
	}

	public final String getValueType() {
		return "DATABASEOBJECT";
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
		// Elements are fetched through the session controller, not from the local id array.
		DataBaseObjectClientBean[] beans = this
				.getDataBaseObjectClientBeanArray(sessionController);
		if (beans != null) {
			int len = beans.length;
			for (int i = 0; i < len; i++) {
				sb.append(this.getXMLArrayStartTag(attributeName));
				sb.append(" ClassName=\"DataBaseObject\" RefType=\"ID\">");
				// Each element becomes one nested array tag carrying its id.
				sb.append("" + beans[i].getId());
				sb.append(this.getXMLArrayEndTag());
			}
		}
		sb.append(this.setXMLEndTag(attributeName));
		return sb.toString();
	}
}
