package valdator.roi.ejb.common;

/**
 * The position of an array element to remove, kept in a definition until the entity stores it.
 */
public class AttributeRemoveArrayAtBean {

	private String attributeName;
	/**
	 * Position of the element to remove; it is not checked against the array size here.
	 */
	private long attributePos;

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public long getAttributePos() {
		return attributePos;
	}

	public void setAttributePos(long attributePos) {
		this.attributePos = attributePos;
	}

}
