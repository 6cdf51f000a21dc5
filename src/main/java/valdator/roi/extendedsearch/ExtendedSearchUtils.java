/*
 * Query-string helpers for the extended search. makeQuery instantiates each named
 * ExtendedSearchInterface class and ORs the queries they return. Those implementations call
 * getAllANDQuerys, which checks a rule table against the submitted attributes, uses buildQuery for
 * single keys and buildToQuery for from/to ranges, and formats values through
 * getValueFromDataType. buildORQuery and buildANDQuery parenthesize their operands, skip null or
 * empty ones, and return null when both are missing.
 */
package valdator.roi.extendedsearch;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Hashtable;

public class ExtendedSearchUtils
{
	public static final String DATATYPE_DATEDATE = "DATEDATE";
	public static final String DATATYPE_DATETIME = "DATETIME";

	public String makeQuery(String[] classes,Hashtable attributes, SessionController sessionController) throws Exception {
		
		String query = null;

		if(classes != null && classes.length > 0)	{

			int len = classes.length;

			for (int i = 0; i < len; i++) {

				if(classes[i] != null) {

					// newInstance needs a no-argument constructor; null entries are skipped, and a
					// class returning null or an empty query adds nothing, so the result is null
					// when no class contributes.
					Class extendedSearchClass = Class.forName(classes[i]);
					ExtendedSearchInterface extendedSearchInterface = ((ExtendedSearchInterface)extendedSearchClass.newInstance());
					String query1 = extendedSearchInterface.getQuery(attributes, sessionController);

					if(query1 != null && query1.length() !=0) {

						// Successive calls nest; e.g. queries A then B give "(A)" and then "(((A))
						// OR (B))".
						query = buildORQuery(query, query1);

					}
				}
			}
		}

		return query;
	}

	
	
	/**
	 * Erzeugt aus dem uebergebenen Wert das spezifische Query
	 * 
	 * @param value = Wert (einzeln oder Array)
	 * @param attributeName  = Name des DB-Feldes
	 * @param dataType = Typ des DB-Feldes
	 * 
	 * @return Query_zusammenbau
	 */
	public String buildQuery(Object value, String attributeName,String dataType) throws Exception{
		String query = null;

		if (value != null){
			// A single value is wrapped unquoted, e.g. "report" becomes "(report)"; array elements
			// are each quoted and ORed, e.g. {"a","","b"} becomes ("a" OR "b"), and when every
			// element is empty the query stays null.
			if(!value.getClass().isArray()) {
				String v = getValueFromDataType(value, dataType,0);
				if (v != null && v.length() != 0) query = "("+v+")";
			}
			else{
				String or = "";
				int len = Array.getLength(value);		
				for(int i=0;i<len;i++){
					Object element = Array.get(value, i);
					String v = getValueFromDataType(element, dataType,0);
					if (v != null && v.length() != 0) {
						if(query==null) query="(";
						query += or+"\""+v+"\"";
						or=" OR ";
					}
				}
				if (query != null) query += ")";
			}
			// The lowercased field name is prefixed only when it has at least two characters, e.g.
			// "Subject" with "x" gives subject:(x).
			if(query != null && attributeName != null && attributeName.length() > 1) query = attributeName.toLowerCase()+":"+query;
		}
		return query;
	}
	
	/**
	 * Erzeugt aus den uebergebenen Grenzwerten das spezifische Bereichs-Query
	 * 
	 * @param valueFrom = unterer Wert oder null
	 * @param valueTo = oberer Wert oder null
	 * @param attributeName  = Name des DB-Feldes
	 * @param dataType = Typ des DB-Feldes
	 * 
	 * @return Query_zusammenbau
	 */
	public String buildToQuery(Object valueFrom,Object valueTo, String attributeName,String dataType) throws Exception{
		String query = null;

		// A missing bound is filled by getValueFromDataType with the type's minimum or maximum,
		// e.g. DATEDATE with only an upper value X gives lastmodifydatedatedate:[00010101 TO X].
		if (valueFrom != null || valueTo != null){
			String valueFromStr = getValueFromDataType(valueFrom,dataType,-1);
			String valueToStr = getValueFromDataType(valueTo,dataType,1);
			query = "";
			if(attributeName != null && attributeName.length() > 1) query = attributeName.toLowerCase()+":";
			query += "["+ valueFromStr +" TO "+ valueToStr +"]";
		}
		return query;
	}
	
	/**
	 * Wandelt den Wert abhaengig vom Datentyp in seine Query-Darstellung um
	 * 
	 * @param value
	 * @param dataType
	 * @param returnValueMaxMin = bei fehlendem Wert: -1 Minimum, 1 Maximum, 0 keiner
	 * @return
	 */
	public String getValueFromDataType(Object value,String dataType,int returnValueMaxMin)
	{
		String retValue = null;
		if (dataType.equals("STRING")){
			retValue = (String)value;
		}
		else if(dataType.equals(DATATYPE_DATEDATE)){
			// With no value, mode -1 yields the lowest and mode 1 the highest value in the format,
			// while mode 0 leaves the result null; other objects are formatted as yyyyMMdd.
			if(value == null && returnValueMaxMin != 0){
				if(returnValueMaxMin == -1)	retValue = "00010101";
				else if(returnValueMaxMin == 1)	retValue = "99991231";
			}else if(value instanceof String)
				retValue = (String)value;
			else
			{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				retValue = sdf.format(value);
			}
		}
		else if(dataType.equals(DATATYPE_DATETIME)){
			if(value == null && returnValueMaxMin != 0){
				if(returnValueMaxMin == -1)	retValue = "00010101000000";
				else if(returnValueMaxMin == 1)	retValue = "99991231235959";
			}else if(value instanceof String)
				retValue = (String)value;
			else
			{
				// Seconds are always written as 00, so the value is precise to the minute.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm00");
				retValue = sdf.format(value);
			}
		}
		else if(dataType.equals("INTEGER")){
			// Strings are parsed with new Integer, which throws NumberFormatException on
			// non-numeric text; a missing bound becomes 0 or Integer.MAX_VALUE.
			if(value instanceof String) value = new Integer((String)value);
			if(value == null){
				if(returnValueMaxMin == -1)	value = new Integer(0);
				else if(returnValueMaxMin == 1)	value = new Integer(Integer.MAX_VALUE);
			}
			// In mode 0 a null value is still passed to AttributeValue.setIntegerValue with the
			// ten-zero pattern.
			if(value != null || returnValueMaxMin == 0)
				retValue = AttributeValue.setIntegerValue("0000000000",(Integer)value);
		}
		else if(dataType.equals("DOUBLE")){
			if(value instanceof String) value = new Double((String)value);
			if(value == null){
				if(returnValueMaxMin == -1)	value = new Double(0.0);
				else if(returnValueMaxMin == 1)	value = new Double(9.99999999999999E14);
			}
			if(value != null || returnValueMaxMin == 0)
				retValue = AttributeValue.setDoubleValue("000000000000000.0000000000",'.',(Double)value);
		}
		return retValue;
	}
	
	/**
	 * ODER-Verknüpfung zum Zusammenbau der Query
	 * 
	 * @param query1
	 * @param query2
	 * 
	 * @return OR_query
	 */
	public String buildORQuery(String query1,String query2) throws Exception{
		String query = null;
		
		// E.g. "a" and "b" give "((a) OR (b))", "a" and "" give "(a)", and two empty operands give
		// null.
		if (query1 != null && query1.length() > 0 && query2 != null && query2.length() > 0)
			query = "(("+query1+") OR ("+query2+"))";
		else if(query1 != null && query1.length() > 0)
			query = "("+query1+")";
		else if(query2 != null && query2.length() > 0)
			query = "("+query2+")";
		
		return query;
	}

	 /**
	  * UND-Verknüpfung zum Zusammenbau der Query
	  * 
	  * @param query1
	  * @param query2
	  * 
	  * @return gesamtes_AND_query
	  */
	public String buildANDQuery(String query1,String query2) throws Exception{
		String query = null;
		
		if (query1 != null && query1.length() > 0 && query2 != null && query2.length() > 0)
			query = "(("+query1+") AND ("+query2+"))";
		else if(query1 != null && query1.length() > 0)
			query = "("+query1+")";
		else if(query2 != null && query2.length() > 0)
			query = "("+query2+")";
			
		return query;
	}

	
	/**
	 * Durchsucht das Array nach Werten und verknuepft diese
	 * 
	 * @param sArr
	 * @param attributes
	 * @return
	 */
	public String getAllANDQuerys(String sArr[][], Hashtable attributes) throws Exception{
	  // Starts as an empty string, so a table with no matching keys returns "" rather than null.
	  String myQuery = "";
	  String ancestors=null;
	 
	  if(sArr != null && attributes != null){
		  int len = sArr.length;
		  if(len > 0){
				String queryConnector = "";
				for(int i=0;i<len;i++){
	 				String query = null;
	 				
	 				// Columns are: key, upper-bound key or null, field name, ancestors class,
	 				// extra query text, data type. A null second column marks a single-value row;
	 				// otherwise a range row is built when either key is present, and the absent
	 				// bound takes its default.
	 				if(sArr[i][1] == null){
		 				if(attributes.containsKey(sArr[i][0]))
		 					query = buildQuery(attributes.get(sArr[i][0]),sArr[i][2],sArr[i][5]);
	 				}
	 				else{
		 				if(attributes.containsKey(sArr[i][0]) || attributes.containsKey(sArr[i][1])){
		 					Object o1 = null;
		 					if(attributes.containsKey(sArr[i][0])) o1 = attributes.get(sArr[i][0]);
		 					Object o2 = null;
		 					if(attributes.containsKey(sArr[i][1])) o2 = attributes.get(sArr[i][1]);
		 					query = buildToQuery(o1, o2, sArr[i][2],sArr[i][5]);
		 				}
	 				}

	 				if (query != null)
	 				{
						// The ancestors prefix comes from the first row that yields a query; the
						// class column of later rows is ignored.
						if(ancestors == null && sArr[i][3] != null)
						{
							myQuery = "ancestors:"+sArr[i][3];
							ancestors = sArr[i][3];
							queryConnector = " AND ";
						}
	 					
						
						// Each row's extra query text goes inside that row's parentheses, so it
						// applies only to that row's condition.
						myQuery += queryConnector +"("+query+((sArr[i][4] != null) ? sArr[i][4] : "")+")";
	 					queryConnector = " AND ";
	 				}
				}
		  }
	  }
	  return myQuery;
	}
	
}
