package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;

/*
 represents an array of internalobjectclientbeans,
 held as their ids
*/

public class AttributeValueInternalObjectClientBeanArray extends
		AttributeValueArray {

	public AttributeValueInternalObjectClientBeanArray(Integer counter) {
		super();
		this.attributeValue = counter;
	}

	public AttributeValueInternalObjectClientBeanArray(
			InternalObjectClientBean[] value) throws Exception {
		// A null or empty input leaves the id array null, so the stored count is 0.
		Long ids[] = null;
		if (value != null) {
			int len = value.length;
			if (len > 0) {
				ids = new Long[len];
				for (int i = 0; i < len; i++) {
					ids[i] = ((value[i]).getId());
				}
			}
		}
		this.attributeObjectArray = ids;
		// Must follow the assignment of the ids, because the count is derived from them.
		this.attributeValue = new Integer(this.getArrayLength());
	}

	/**
	 * Method getValue.
	 * 
	 * @return Long[]
	 */
	private Long[] getValue() {
		return (Long[]) (Long[]) this.attributeObjectArray;
	} // getValue

	/**
	 * Method getDataType.
	 * 
	 * @return String
	 */
	@Override
	public String getDataType() {
		return "INTERNALOBJECT_ARRAY";
	} // getDataType

	/**
	 * Method getDataTypeInt.
	 * 
	 * @return int
	 */
	@Override
	public int getDataTypeInt() {
		return 21;
	} // getDataTypeInt

	/**
	 * Method getDataTypeEquals.
	 * 
	 * @return int
	 */
	@Override
	public int getDataTypeEquals() {
		return this.getDataTypeInt();
	} // getDataTypeEquals

	/**
	 * Method getTableName.
	 * 
	 * @return String
	 */
	@Override
	public final String getTableName() throws Exception {
		DatabaseInterface dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
		return dbi.getAvInternalObjectArrayTableName();
	} // getTableName

	/**
	 * Method getValueType.
	 * 
	 * @return String
	 */
	@Override
	public final String getValueType() {
		return "INTERNALOBJECT";
	} // getValueType

	/**
	 * Method getArrayLength.
	 * 
	 * @return int
	 */
	@Override
	public int getArrayLength() {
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
	public String getXMLTag(SessionController sessionController,
			String attributeName, boolean globalObjectOnly) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append(setXMLStartTag(attributeName));
		sb.append(">\n");

		InternalObjectClientBean[] internalObjects;
		internalObjects = getInternalObjectClientBeanArray(sessionController);
		if (internalObjects != null) {
			int len = internalObjects.length;
			for (int i = 0; i < len; i++) {
				sb.append(getXMLArrayStartTag(attributeName));
				// Like the single-value tag, each element carries the ClassName attribute.
				sb.append(" ClassName=\"InternalObject\" RefType=\"ID\">");
				sb.append("" + (internalObjects[i]).getId());
				sb.append(getXMLArrayEndTag());
			}
		}
		sb.append(setXMLEndTag(attributeName));
		return sb.toString();
	} // getXMLTag

}
