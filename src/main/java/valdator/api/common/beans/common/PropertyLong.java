/*
 * A nullable Long leaf that also answers getDouble by widening; getBoolean keeps the null default.
 */
package valdator.api.common.beans.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "PropertyLong")
@XmlType(name = "PropertyLong")
public class PropertyLong extends Property {

	private static final long serialVersionUID = 1L;

	@XmlElement
	private Long value;

	public PropertyLong() {
	}

	public PropertyLong(final long value) {
		// The primitive is boxed, so a value built this way is never null. valueOf also routes
		// Integer here.
		this.value = value;
	}

	public PropertyLong(final Long value) {
		// A null Long is kept as is, so getLong and getDouble then yield null.
		this.value = value;
	}

	@Override
	public Object getObject() {
		return value;
	}

	@Override
	public Long getLong() {
		return value;
	}

	@Override
	public Double getDouble() {
		// Values above 2^53 in magnitude may lose precision; a null value yields
		// null.
		return value == null ? null : new Double(value.longValue());
	}
}
