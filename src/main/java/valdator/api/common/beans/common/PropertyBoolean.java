/*
 * A nullable Boolean leaf: getLong and getDouble keep the null defaults, while getString gives
 * "true" or "false", or null for an empty value.
 */
package valdator.api.common.beans.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "PropertyBoolean")
@XmlType(name = "PropertyBoolean")
public class PropertyBoolean extends Property {

	private static final long serialVersionUID = 1L;

	@XmlElement
	private Boolean value;

	/**
	 * Leaves the value null until it is set.
	 */
	public PropertyBoolean() {
	}

	public PropertyBoolean(final Boolean value) {
		this.value = value;
	}

	@Override
	public Object getObject() {
		return value;
	}

	@Override
	public Boolean getBoolean() {
		return value;
	}
}
