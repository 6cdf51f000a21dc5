package valdator.roi.ejb.messaging.common;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The properties of one event; each entry becomes an object property of the JMS message that
 * carries the event. A null value removes the property, since a message has no null properties.
 */
public class MessageBean extends Hashtable implements Serializable {

	/**
	 * Fixed so serialized events keep their stream identity.
	 */
	private static final long serialVersionUID = 1L;

	public MessageBean() {
		super();
	}

	public void setObjectProperty(String name, Object value) {
		// Hashtable rejects null values, so a null clears the property instead.
		if (value == null) {
			remove(name);
		} else {
			put(name, value);
		}
	}

	/**
	 * Returns null when the property is not set.
	 */
	public Object getObjectProperty(String name) {
		return get(name);
	}

}
