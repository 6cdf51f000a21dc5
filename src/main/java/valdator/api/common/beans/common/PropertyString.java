/*
 * JAXB-bound property holding a single string, which both getters return unchanged.
 */
package valdator.api.common.beans.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "PropertyString")
@XmlType(name = "PropertyString")
public class PropertyString extends Property {

	private static final long serialVersionUID = 1L;

	/**
	 * With access type NONE, this annotated field is the only member bound to XML here.
	 */
	@XmlElement
	private String value;

	/**
	 * JAXB needs the no-argument constructor; value stays null until it is unmarshalled.
	 */
	public PropertyString() {
	}

	public PropertyString(final String value) {
		this.value = value;
	}

	@Override
	public Object getObject() {
		return value;
	}

	@Override
	public String getString() {
		return value;
	}
}
