/*
 * Builds the mail search query from four rule tables combined in a fixed shape: header fields,
 * attachment name and content, body content, and a date range. Each table goes through
 * getAllANDQuerys separately, so each part gets its own ancestors prefix, taken from its first row
 * that is present. The first three parts are ORed together, and the date part is ANDed onto that
 * result, so a date range narrows whichever header, attachment or body match applies.
 */
package valdator.roi.extendedsearch;

import valdator.roi.ejb.common.SessionController;

import java.util.Hashtable;

public class ExtendedSearchMailImpl implements ExtendedSearchInterface
{

	/* (non-Javadoc)
	 * @see valdator.roi.extendedsearch.ExtendedSearchInterface#getQuery(java.util.Hashtable, valdator.roi.ejb.common.SessionController)
	 */
	@Override
	public String getQuery(Hashtable attributes, SessionController sessionController) throws Exception 
	{
		// Muster:
		//	{Fenstername des Suchschlüssels	, unteres Datum oder null ,Attributname, Class (speziell Mail), zusätzliche Queryparameter, Datentyp}
		String mailAttribute[][] = { 
						{"mail_query", null, null, "(mailobject OR maildocumentobject)", null, "STRING"},
						{"mail_description", null, "description", "(mailobject OR maildocumentobject)", null, "STRING"},
						{"mail_subject", null, "subject", "(mailobject)", null, "STRING"},
						{"mail_fromAddress", null, "fromaddress", "(mailobject)", null, "STRING"},
						{"mail_toAddress", null, "toaddress", "(mailobject)",  null, "STRING"},
						{"mail_ccAddress", null, "ccaddress", "(mailobject)",  null, "STRING"},
						{"mail_bccAddress", null, "bccaddress", "(mailobject)", null, "STRING"},
						{"mail_priority", null, "priority", "mailobject", null, "STRING"},
						{"mail_sensitivity", null, "sensitivity", "mailobject", null, "STRING"}};

		// Attachment rows search maildocumentobject entries and also require
		// ismailattachment:true.
		String mailAttribute2[][] = { 
						{"mail_nameAttachment", null, "name", "maildocumentobject", " AND ismailattachment:true", "STRING"},
						{"mail_contentAttachment", null, "contentonly", "maildocumentobject", " AND ismailattachment:true", "STRING"}};

		// Body content searches maildocumentobject entries and also requires ismailbody:true.
		String mailAttribute3[][] = { 
						{"mail_content", null, "contentonly", "maildocumentobject", " AND ismailbody:true", "STRING"}};

		String mailAttribute4[][] = { 
						{"mail_fromDate", "mail_toDate", "lastmodifydatedatedate", "(maildocumentobject OR mailobject)", null, ExtendedSearchUtils.DATATYPE_DATEDATE}};

		ExtendedSearchUtils qu = new ExtendedSearchUtils();
		
		String att1 = qu.getAllANDQuerys(mailAttribute,attributes);
		String att2 = qu.getAllANDQuerys(mailAttribute2,attributes);
		String att3 = qu.getAllANDQuerys(mailAttribute3,attributes);
		String att4 = qu.getAllANDQuerys(mailAttribute4,attributes);

		// Empty parts drop out of both combiners; e.g. with only mail_subject and mail_fromDate
		// set, att2 and att3 are empty, so the inner OR is null and the result ANDs just the
		// header part, prefixed ancestors:(mailobject), with the date part.
		String query = qu.buildANDQuery(qu.buildORQuery(att1,qu.buildORQuery(att2,att3)),att4);
		return query;
	}
}
