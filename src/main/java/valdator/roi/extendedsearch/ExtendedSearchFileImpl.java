/*
 * Builds the file search query from a rule table that maps each form key to an index field.
 * ExtendedSearchUtils.getAllANDQuerys ANDs the rows whose keys are present and prefixes the result
 * with ancestors:globalobject. Each row carries " AND inpath:9999 AND isfolder:false" inside its
 * own parentheses; e.g. files_name "report" alone gives ancestors:globalobject AND (name:(report)
 * AND inpath:9999 AND isfolder:false).
 */
package valdator.roi.extendedsearch;

import valdator.roi.ejb.common.SessionController;

import java.util.Hashtable;

public class ExtendedSearchFileImpl implements ExtendedSearchInterface
{

	/* (non-Javadoc)
	 * @see valdator.roi.extendedsearch.ExtendedSearchInterface#getQuery(java.util.Hashtable, valdator.roi.ejb.common.SessionController)
	 */
	@Override
	public String getQuery(Hashtable attributes, SessionController sessionController) throws Exception 
	{
		// Muster:
		//	{Fenstername des Suchschlüssels	, unteres Datum oder null ,Attributname, Class (speziell Mail), zusätzliche Queryparameter, Datentyp}
		String fileAttribute[][] = { 
						{"files_query", null, null, "globalobject", " AND inpath:9999 AND isfolder:false", "STRING"},
						{"files_description", null, "description", "globalobject", " AND inpath:9999 AND isfolder:false", "STRING"},
						{"files_name", null, "name", "globalobject", " AND inpath:9999 AND isfolder:false", "STRING"},
						{"files_content", null, "contentonly", "globalobject", " AND inpath:9999 AND isfolder:false", "STRING"},
						{"files_fromDate", "files_toDate", "lastmodifydatedatedate", "globalobject", " AND inpath:9999 AND isfolder:false", ExtendedSearchUtils.DATATYPE_DATEDATE}};

		ExtendedSearchUtils qu = new ExtendedSearchUtils();
		// When no key of the table is in attributes, the result is an empty string, not null.
		String query = qu.getAllANDQuerys(fileAttribute,attributes);
		return query;
	}
}
