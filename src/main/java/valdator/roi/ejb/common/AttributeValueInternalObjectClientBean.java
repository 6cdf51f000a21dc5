package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.InternalObjectClientBean;

/*
 represents a attribute of type internalobjectclientbean,
 held as its id
*/

public class AttributeValueInternalObjectClientBean extends
		AttributeValueBasis {

	public AttributeValueInternalObjectClientBean(Long id) {
		super();
		this.attributeValue = id;
	}

	public AttributeValueInternalObjectClientBean(InternalObjectClientBean iocb)
			throws Exception {
		super();
		// A null bean is stored as id 0.
		this.attributeValue = (iocb == null ? new Long(0) : iocb.getId());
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
		return "INTERNALOBJECT";
	} // getDataType

	/**
	 * Method getDataTypeInt.
	 * 
	 * @return int
	 */
	@Override
	public int getDataTypeInt() {
		return 10;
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

		// The bean is resolved through the session controller; if it cannot be resolved, id 0 is
		// written.
		InternalObjectClientBean iocb = getInternalObjectClientBean(sessionController);
		long id = 0;

		// Both the unresolved and the resolved case write the ClassName and RefType attributes.
		if (iocb == null) {
			sb.append(" ClassName=\"InternalObject\" RefType=\"ID\">");
			sb.append("" + id);
			sb.append(setXMLEndTag(attributeName));
		} else {
			id = iocb.getId();

			sb.append(" ClassName=\"InternalObject\" RefType=\"ID\">");
			sb.append("" + id);
			sb.append(setXMLEndTag(attributeName));
		}
		return sb.toString();
	} // getXMLTag

} // class AttributeValueInternalObjectClientBean
