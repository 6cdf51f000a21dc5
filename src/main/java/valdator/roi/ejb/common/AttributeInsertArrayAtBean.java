package valdator.roi.ejb.common;

/**
 * An array element to insert at a position, kept in a definition until the entity stores it.
 */
public class AttributeInsertArrayAtBean {

	private String attributeName;
	private AttributeValue attributeValue;
	/**
	 * Target position in the array. It is not checked against the array size here, and a long
	 * allows values beyond int.
	 */
	private long attributePos;

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public AttributeValue getAttributeValue() {
		return attributeValue;
	}

	public void setAttributeValue(AttributeValue attributeValue) {
		this.attributeValue = attributeValue;
	}

	public long getAttributePos() {
		return attributePos;
	}

	public void setAttributePos(long attributePos) {
		this.attributePos = attributePos;
	}

}
