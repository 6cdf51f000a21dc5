package valdator.roi.ejb.common;

import java.util.Hashtable;

/**
 * An application user profile value UserManager writes for a user; the keyword attributes (RefType, ToString) come from the XML.
 */
public class UserManagerAppUserProfileBean implements java.io.Serializable {

	private String application;
	private String keyword;
	/**
	 * Raw Hashtable, so keys and values are untyped and readers must cast what they take out.
	 */
	private Hashtable keywordAttribute;
	private String value;

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public Hashtable getKeywordAttribute() {
		return keywordAttribute;
	}

	/**
	 * The table is stored by reference; changes made through the getter or by the caller affect
	 * this bean.
	 */
	public void setKeywordAttribute(Hashtable keywordAttribute) {
		this.keywordAttribute = keywordAttribute;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
