package valdator.roi.interfaces.webservices.client.beans.common;

import java.io.Serializable;

/**
 * One result object: the requested attribute values in the order they were requested.
 */
public class ItemBean implements Serializable {
	/**
	 * Positional: index i holds the value of the i-th requested attribute.
	 */
	private String[] attributes = null;

	public String[] getAttributes() {
		return attributes;
	}

	public void setAttributes(String[] attributes) {
		this.attributes = attributes;
	}
}
