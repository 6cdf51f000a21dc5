/*
 * Builds the folder search query the same way as the file search, except that every row requires
 * isfolder:true. When the MetaDB instance can be obtained, every row also gets a classid filter.
 * The class ids come from the search class filter entries under
 * MAIN_MODULE_MANAGEMENT/roi/control/foldersearch and are joined with OR. That filter text is
 * appended to each row's extra parameters before getAllANDQuerys combines the rows present in the
 * attributes.
 */
package valdator.roi.extendedsearch;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.MetaDbSearchClassFilterBean;
import valdator.roi.util.MetaDbSearchClassFilterUtility;

import java.util.ArrayList;
import java.util.Hashtable;

public class ExtendedSearchFolderImpl implements ExtendedSearchInterface {

    private static final String metaDbPath = "MAIN_MODULE_MANAGEMENT/roi/control/foldersearch";

    /* (non-Javadoc)
     * @see valdator.roi.extendedsearch.ExtendedSearchInterface#getQuery(java.util.Hashtable, valdator.roi.ejb.common.SessionController)
     */
    @Override
    public String getQuery(Hashtable attributes, SessionController sessionController) throws Exception
    {
        String classID = "";
        MetaDb metaDb = null;
        MetaDbSearchClassFilterUtility searchClassFilterUtility = null;

        // If getMetaDbInstance throws, the trace is printed and metaDb stays null, so the classid
        // filter is left out and folders of every class can match.
        try
        {
            metaDb = sessionController.getMetaDbInstance();
        }
        catch ( MetaDbException e )
        {
            e.printStackTrace();
        }

	    if (metaDb != null) {
		    searchClassFilterUtility = new MetaDbSearchClassFilterUtility( sessionController );

            // suche im MetaDB-Pfad nach MetaDbClass-Eintraegen, um diese unter "classid" einzutragen
            ArrayList searchClasses = searchClassFilterUtility.getMetaDbSearchClassFilters("MAIN_MODULE_MANAGEMENT/roi/control/foldersearch");

            int size = searchClasses.size();

            // With no filter entries, classID stays empty and the rows are unchanged.
            if(size > 0) {
                classID = " AND classid:(";

                // All ids except the last get a trailing " OR ", and the last one closes the
                // parenthesis; e.g. ids 12 and 15 give " AND classid:(12 OR 15)", and a single id
                // 12 gives " AND classid:(12)".
                for(int i=0 ; i < size-1 ; i++) {
                    MetaDbSearchClassFilterBean mdbSearchClassFilterBean = (MetaDbSearchClassFilterBean)searchClasses.get(i);
                    classID += mdbSearchClassFilterBean.getClassId()+ " OR ";
                }

                MetaDbSearchClassFilterBean mdbSearchClassFilterBean = (MetaDbSearchClassFilterBean)searchClasses.get(size-1);
                classID += mdbSearchClassFilterBean.getClassId()+ ")";

            }
	    }

		// Muster:
		//	{Fenstername des Suchschlüssels	, unteres Datum oder null ,Attributname, Class (speziell Mail), zusätzliche Queryparameter, Datentyp}
		String folderAttribute[][] = { 
						{"folder_query", null, null, "globalobject", " AND inpath:9999 AND isfolder:true"+classID, "STRING"},
						{"folder_description", null, "description", "globalobject", " AND inpath:9999 AND isfolder:true"+classID, "STRING"},
						{"folder_name", null, "name", "globalobject", " AND inpath:9999 AND isfolder:true"+classID, "STRING"},
						{"folder_fromDate", "folder_toDate", "lastmodifydatedatedate", "globalobject", " AND inpath:9999 AND isfolder:true"+classID, ExtendedSearchUtils.DATATYPE_DATEDATE}};

		ExtendedSearchUtils qu = new ExtendedSearchUtils();
		String query = qu.getAllANDQuerys(folderAttribute,attributes);
		return query;
	}
}
