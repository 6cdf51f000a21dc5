/*
 * A nullable Double leaf that also answers getLong by truncation; getBoolean keeps the null
 * default.
 */
package valdator.api.common.beans.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "PropertyDouble")
@XmlType(name = "PropertyDouble")
public class PropertyDouble extends Property {

	private static final long serialVersionUID = 1L;

	@XmlElement
	private Double value;

	public PropertyDouble() {
	}

	public PropertyDouble(final double value) {
		// The primitive is boxed, so a value built this way is never null.
		this.value = value;
	}

	public PropertyDouble(final Double value) {
		// A null Double is kept as is, so every getter then yields null.
		this.value = value;
	}

	@Override
	public Object getObject() {
		return value;
	}

	@Override
	public Long getLong() {
		// Truncates toward zero, e.g. 2.9 gives 2 and -2.9 gives -2; a null value yields
		// null.
		return value == null ? null : new Long(value.longValue());
	}

	@Override
	public Double getDouble() {
		return value;
	}
}
