package valdator.roi.ejb.common;

/**
 * Server settings kept in the MetaDb under MAIN_MODULE_MANAGEMENT/roi/control/properties. A
 * missing entry gives the default.
 */
public class RoiPropertiesMetaDb {

	/**
	 * Ends with a slash, so setting names are appended as they are.
	 */
	private static final String BASE = "MAIN_MODULE_MANAGEMENT/roi/control/properties/";

	private SessionController sessionController;

	public RoiPropertiesMetaDb(SessionController sessionController) {
		this.sessionController = sessionController;
	}

	private String getValue(String name, String def) {
		// The default comes back when the MetaDb has no entry under BASE + name.
		return MetaDbSuperCache.getSimplePropertyValue(sessionController, BASE + name, def);
	}

	/**
	 * Characters an object name may not contain.
	 */
	public String getNotAllowedNameChars() {
		return getValue("NotAllowedNameChars", "/\\:*?\"<>|");
	}

	/**
	 * Characters an object name may not end with.
	 */
	public String getNameEndNotWithChars() {
		// The default is a dot and a space.
		return getValue("NameEndNotWithChars", ". ");
	}

	public String getMailserverHostaddress() {
		return getValue("MailserverHostaddress", "localhost");
	}

	public String getMailserverPort() {
		// Returned as text; the caller converts it.
		return getValue("MailserverPort", "25");
	}

	public String getMailserverUser() {
		// Null when not set, and likewise for the password.
		return getValue("MailserverUser", null);
	}

	public String getMailserverPassword() {
		return getValue("MailserverPassword", null);
	}

	/**
	 * The domain of the e-mail addresses given to new users.
	 */
	public String getEmailDomain() {
		return getValue("EmailDomain", "localhost");
	}

	public String getDefaultLanguage() {
		return getValue("DefaultLanguage", "en");
	}

	/**
	 * Comma-separated class names whose objects are not put into the text index.
	 */
	public String getClassnameNotToTextindex() {
		// The empty default names no class.
		return getValue("ClassnameNotToTextindex", "");
	}
}
