package valdator.roi.extendedsearch;

import valdator.roi.ejb.common.SessionController;

import java.util.Hashtable;

/**
 * Query for all objects matching on name, description or a last-modified date range.
 */
public class ExtendedSearchAllImpl implements ExtendedSearchInterface
{

	/* (non-Javadoc)
	 * @see valdator.roi.extendedsearch.ExtendedSearchInterface#getQuery(java.util.Hashtable, valdator.roi.ejb.common.SessionController)
	 */
	@Override
	public String getQuery(Hashtable attributes, SessionController sessionController) throws Exception 
	{
		// alle Dokumente, die die Schlüsselwörter im Namen oder in der Beschreibung haben..
		// Muster:
		//	{Fenstername des Suchschlüssels	, unteres Datum oder null ,Attributname, Class (speziell Mail), zusätzliche Queryparameter, Datentyp}
		String allAttribute[][] = { 
						{"all_query", null, null, "globalobject", null, "STRING"},
						{"all_description", null, "description", "globalobject", null, "STRING"},
						{"all_name", null, "name", "globalobject", null, "STRING"},
						{"all_fromDate", "all_toDate", "lastmodifydatedatedate", "globalobject", null, ExtendedSearchUtils.DATATYPE_DATEDATE}};

		// Each entry present in the attributes adds a clause joined with AND, under
		// "ancestors:globalobject".
		ExtendedSearchUtils qu = new ExtendedSearchUtils();
		String query = qu.getAllANDQuerys(allAttribute,attributes);
		return query;
	}
}
