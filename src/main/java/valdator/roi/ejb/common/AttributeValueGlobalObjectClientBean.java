package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

/*
 represents a attribute of type globalobjectclientbean,
 held as its id
*/

public class AttributeValueGlobalObjectClientBean extends AttributeValueBasis {

	public AttributeValueGlobalObjectClientBean(Long id) {
		super();
		this.attributeValue = id;
	}

	public AttributeValueGlobalObjectClientBean(GlobalObjectClientBean gocb)
			throws Exception {
		super();
		// A null bean is stored as id 0, the same value getXMLTag writes when no id is set.
		this.attributeValue = (gocb == null ? new Long(0) : gocb.getId());
	}

	/**
	 * Method getId.
	 * 
	 * @return Long
	 */
	public Long getId() {
		return (Long) this.attributeValue;
	} // getId

	/**
	 * Method getDataType.
	 * 
	 * @return String
	 */
	@Override
	public String getDataType() {
		return "GLOBALOBJECT";
	} // getDataType

	/**
	 * Method getDataTypeInt.
	 * 
	 * @return int
	 */
	@Override
	public int getDataTypeInt() {
		return 11;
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
		sb.append(" ClassName=\"GlobalObject\" RefType=\"ID\">");
		// Unboxing a null id throws in getId's caller; the catch below keeps 0 in that case.
		long id = 0;
		try {
			id = getId();
		} catch (Exception e) {
			// no id set: write 0
		}
		sb.append("" + id);
		sb.append(setXMLEndTag(attributeName));
		return sb.toString();
	} // getXMLTag

} // class AttributeValueGlobalObjectClientBean
