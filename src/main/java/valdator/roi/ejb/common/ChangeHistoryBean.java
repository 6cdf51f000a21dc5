package valdator.roi.ejb.common;

import java.util.Date;

/**
 * Last modifier and modify date of an object, as the change history reads them.
 */
public class ChangeHistoryBean implements java.io.Serializable {

	/**
	 * Boxed, so it stays null until set.
	 */
	private Long lastModifier;
	/**
	 * The Date is kept as given, not copied.
	 */
	private Date lastModifyDate;

	public Long getLastModifier() {
		return lastModifier;
	}

	public void setLastModifier(Long lastModifier) {
		this.lastModifier = lastModifier;
	}

	public Date getLastModifyDate() {
		return lastModifyDate;
	}

	public void setLastModifyDate(Date lastModifyDate) {
		this.lastModifyDate = lastModifyDate;
	}

}
