package valdator.roi.ejb.common;

/**
 * One event assistance entry: object id, event type and class name.
 */
public class EventAssistanceBean implements java.io.Serializable {

	/**
	 * Boxed, so an unset id stays null rather than 0.
	 */
	private Long id;
	/**
	 * Free text, not checked against any set of types here.
	 */
	private String type;
	private String className;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

}
