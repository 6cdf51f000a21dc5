/*
 * Describes a search by one attribute, with its name, the value to compare, an operator, a case
 * flag and the object class, added to the attribute list and paging fields inherited from
 * BaseItemsRequestBean. The value can be given as a String, with an optional format and an int
 * data type, or as an ObjectLookupBean; the bean holds both and does not enforce that only one is
 * set.
 */
package valdator.roi.interfaces.webservices.client.beans.items;

import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;

/**
 * Finds objects of a class by one attribute value.
 */
public class GetObjectByAttributeRequestBean extends BaseItemsRequestBean {
	private String attributeName = null;
	private String attributeValue = null;
	/**
	 * Set beside attributeValue rather than in its place; both can be null or both set.
	 */
	private ObjectLookupBean attributeValueObjectLookupBean = null;
	private String attributeValueFormat = null;
	/**
	 * Defaults to 0 when not set; the int is stored as given.
	 */
	private int attributeValueDataType = 0;
	private String objectClassName = null;
	/**
	 * A String, null until set, and not checked against any fixed set of operators.
	 */
	private String operator = null;
	/**
	 * Defaults to false when setIgnoreCase is not called.
	 */
	private boolean ignoreCase = false;

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public String getAttributeValue() {
		return attributeValue;
	}

	public void setAttributeValue(String attributeValue) {
		this.attributeValue = attributeValue;
	}

	public ObjectLookupBean getAttributeValueObjectLookupBean() {
		return attributeValueObjectLookupBean;
	}

	public void setAttributeValueObjectLookupBean(ObjectLookupBean attributeValueObjectLookupBean) {
		this.attributeValueObjectLookupBean = attributeValueObjectLookupBean;
	}

	public String getAttributeValueFormat() {
		return attributeValueFormat;
	}

	public void setAttributeValueFormat(String attributeValueFormat) {
		this.attributeValueFormat = attributeValueFormat;
	}

	public int getAttributeValueDataType() {
		return attributeValueDataType;
	}

	public void setAttributeValueDataType(int attributeValueDataType) {
		this.attributeValueDataType = attributeValueDataType;
	}

	public String getObjectClassName() {
		return objectClassName;
	}

	public void setObjectClassName(String objectClassName) {
		this.objectClassName = objectClassName;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public boolean getIgnoreCase() {
		return ignoreCase;
	}

	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}
}
