/*
 * Backs a form item with one string property kept under a MetaDb bundle path. Every read and every
 * write opens its own MetaDbUtil session, which try-with-resources closes.
 */
package valdator.roi.statistic;

import valdator.commons.forms.FormItem;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.metadb.util.MetaDbUtil;

/**
 * Data source that stores values in the MetaDb
 */
public class MetaDbSource implements FormItem.DataSource
{
	private String propertyName;
	private String bundlePath;

	public MetaDbSource(final String basePath, final String key)
	{
		this.propertyName = key;
		this.bundlePath = basePath;
	}

	/**
	 * Stores value.toString() and commits. A null value is rejected before any session is opened.
	 */
	public void setValue(final Object value)
	{
		if (value == null)
		{
			throw new NullPointerException("Cannot store null in MetaDb");
		}

		try (MetaDbUtil mdu = new MetaDbUtil(SessionControllerAdmin.getSessionControllerAdmin(MetaDbSource.class.getSimpleName()), bundlePath))
		{
			mdu.setString(propertyName, value.toString());
			mdu.commit();
		}
	}

	public Object getValue()
	{
		// Opens the session with an extra true flag, unlike setValue, and returns the stored
		// string without committing.
		try (MetaDbUtil mdu = new MetaDbUtil(SessionControllerAdmin.getSessionControllerAdmin(MetaDbSource.class.getSimpleName()), bundlePath, true))
		{
			return mdu.getString(propertyName);
		}
	}
}
