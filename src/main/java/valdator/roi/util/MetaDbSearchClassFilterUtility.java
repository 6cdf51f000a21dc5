/*
 * Builds class filters for a search from a MetaDb path whose entries are class names mapped to
 * boolean flags. Each entry whose value parses as true becomes a filter bean holding the class
 * name and the id that the session controller reports for that class. The MetaDb handle is fetched
 * once in the constructor and reused on every call.
 */
package valdator.roi.util;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;

public class MetaDbSearchClassFilterUtility
{

	private MetaDb metaDb = null;
	private SessionController sessionController = null;

	public MetaDbSearchClassFilterUtility(SessionController sessionController)
	{
		this.sessionController = sessionController;
		try
		{
			// A MetaDbException here is only printed, leaving metaDb null for later calls.
			this.metaDb = sessionController.getMetaDbInstance();
		}
		catch (MetaDbException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * returns a list with MetaDbSearchClassFilterBeans by parsing the passed metadb-path
	 */
	public ArrayList getMetaDbSearchClassFilters(String metaDbPath) throws Exception
	{
		ArrayList result = new ArrayList();

		try
		{
			boolean insert;
			String[] propertyEntryKeys = metaDb.listSimplePropertyEntry(metaDbPath);
			// A null key list gives -1, so the loop body never runs and an empty list is returned.
			int len = (propertyEntryKeys != null) ? propertyEntryKeys.length : -1;
			for (int i = 0; i < len; i++)
			{
				MetaDbSearchClassFilterBean fb = new MetaDbSearchClassFilterBean();
				String val = metaDb.getSimplePropertyValue(metaDbPath + "/" + propertyEntryKeys[i])[0];
				// Missing or empty values count as false. Boolean.valueOf ignores case, so "TRUE"
				// includes the class while "yes" or "1" do not.
				if (val == null || val.length() == 0) val = "false";
				insert = Boolean.valueOf(val).booleanValue();
				if (insert)
				{
					ClassObjectClientBean cocb = sessionController.getClassObject(propertyEntryKeys[i]);
					fb.setClassName(propertyEntryKeys[i]);
					// The id is stored as a string, e.g. class id 17 becomes "17".
					fb.setClassId("" + (cocb.getId()));
					result.add(fb);
				}
			}
		}
		catch (MetaDbException e)
		{
			e.printStackTrace(System.err);
		}
		return result;
	}

}
