package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.DataBaseObjectClientBean;

/**
 * Attribute value holding the id of a database object, type 9.
 */
public class AttributeValueDataBaseObjectClientBean extends AttributeValueBasis {
	/**
	 * create an AttributeValue
	 * 
	 * @param id
	 */
	public AttributeValueDataBaseObjectClientBean(final Long id) {
		this.attributeValue = id;
	}

	/**
	 * create an AttributeValue
	 * 
	 * @param gocb
	 */
	public AttributeValueDataBaseObjectClientBean(
			final DataBaseObjectClientBean gocb) throws Exception {

		// A null bean is stored as id 0, matching what the database reader produces for an
		// unreadable column.
		this.attributeValue = (gocb == null) ? new Long(0) : gocb.getId();
	}

	/**
	 * get ID of the DataBaseObjectClientBean
	 * 
	 * @return ID <code>Long</code>
	 */
	public Long getId() {
		return (Long) this.attributeValue;
	}

	/**
	 * get the AttributeValue Data Type
	 * 
	 * @return the DataType as String
	 */
	public String getDataType() {
		return "DATABASEOBJECT";
	}

	/**
	 * get the AttributeValue Data Type
	 * 
	 * @return the DataType as int
	 */
	public int getDataTypeInt() {
		return 9;
	}

	public int getDataTypeEquals() {
		return this.getDataTypeInt();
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
		sb.append(" ClassName=\"DataBaseObject\" RefType=\"ID\">");
		long id = 0;
		try {
			// A null id is caught here and written as 0.
			id = this.getId().longValue();
		} catch (Exception e) {
		}
		// Output example: start tag, then ClassName="DataBaseObject" RefType="ID">42, then end
		// tag.
		sb.append("" + id);
		sb.append(this.setXMLEndTag(attributeName));
		return sb.toString();
	}
}
