package valdator.roi.ejb.common;

/**
 * An array element to remove by value, kept in a definition until the entity stores it.
 */
public class AttributeRemoveArrayBean {

	private String attributeName;
	/**
	 * The element is chosen by this value, not by position as in AttributeRemoveArrayAtBean.
	 */
	private AttributeValue attributeValue;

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

}
