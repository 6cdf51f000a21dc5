package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;

/**
 * Reference to a directory object by id, type 7, but it is exported and compared as a global
 * object.
 */
public class AttributeValueDirectoryObjectClientBean extends
		AttributeValueBasis {
	/**
	 * create an AttributeValue
	 * 
	 * @param id
	 */
	public AttributeValueDirectoryObjectClientBean(final Long id) {
		this.attributeValue = id;
	}

	/**
	 * create an AttributeValue
	 * 
	 * @param gocb
	 */
	public AttributeValueDirectoryObjectClientBean(
			final DirectoryObjectClientBean gocb) throws Exception {

		// A null bean is stored as id 0.
		this.attributeValue = (gocb == null) ? new Long(0) : gocb.getId();
	}

	/**
	 * get ID of the DirectoryObjectClientBean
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
		return "DIRECTORYOBJECT";
	}

	/**
	 * get the AttributeValue Data Type
	 * 
	 * @return the DataType as int
	 */
	public int getDataTypeInt() {
		return 7;
	}

	// compares equal to the global object type
	public int getDataTypeEquals() {
		// Returns 11, not 7, so type comparisons treat a directory object as a global object.
		return 11;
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
		// Written as GlobalObject, consistent with getDataTypeEquals, so it reads back as that
		// type.
		sb.append(" ClassName=\"GlobalObject\" RefType=\"ID\">");
		long id = 0;
		try {
			id = this.getId().longValue();
		} catch (Exception e) {
		}
		sb.append("" + id);
		sb.append(this.setXMLEndTag(attributeName));
		return sb.toString();
	}
}
