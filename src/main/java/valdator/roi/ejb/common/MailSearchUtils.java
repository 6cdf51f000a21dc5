/*
 * Collects mail address suggestions from every MailSearchInterface class listed in the MetaDb and
 * merges them into one sorted list. getMailAddresse reads the class list and creates each class by
 * reflection. Each result goes through fillHashFromList into one shared Hashtable keyed by
 * complete address, so repeated addresses collapse into one entry. The table is then turned into a
 * list, filtered so that every query word must occur, and sorted by name or address. A query
 * containing '*' loses its asterisks and uses a separate class list.
 */
package valdator.roi.ejb.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.string.StringUtils;
import valdator.roi.interfaces.mailsearch.MailSearchInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;

public class MailSearchUtils {
    private SessionController sessionController = null;
    public MailSearchUtils(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    public ArrayList getMailAddresse(String query) throws Exception {
	ArrayList alResult = null;
	StringUtils su = new StringUtils();
	String asteriskClasses = "";
        // An asterisk selects the AsteriskClasses property instead of Classes. For example, the
        // query "an*" becomes "an" and reads ".../mailsearch/AsteriskClasses".
        if( query.indexOf( "*" ) >= 0 ) {
	   query = su.strReplace( query, "*", "" );
	   asteriskClasses = "Asterisk";
	}
        String[] allClasses = null;
	MetaDb mdb = null;
	// Any failure while reading the configuration leaves allClasses null. In that case, and when
	// the list is empty, the method returns null rather than an empty list.
	try {
		 mdb = sessionController.getMetaDbInstance();
		 allClasses = mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roi/control/mailsearch/" + asteriskClasses + "Classes");
	} catch (Throwable e) { }
	if( allClasses != null ) {
	   int len = allClasses.length;
	   if( len > 0 ) {
	   	Hashtable h = new Hashtable();
    	   	for( int i=0; i<len; i++ ) {
    	   	    String className = allClasses[i];
    	   	    // Each listed class needs a public no-argument constructor and must implement
    	   	    // MailSearchInterface. An exception for one class skips only that class, and the
    	   	    // remaining classes still run.
    	   	    try {
	    	   	Class c = Class.forName( className );
        		MailSearchInterface mailSearchInterface = (MailSearchInterface) c.newInstance();
        		long time = System.currentTimeMillis();
                	ArrayList al = mailSearchInterface.getMailAddresses( sessionController, query );
System.err.println( "Time for: " + className + ": " + (System.currentTimeMillis() - time) );
		   	fillHashFromList( al, h );
		    } catch( Exception e ) { }
    	   	}
    	   	long time = System.currentTimeMillis();
        	ArrayList alTmp = fillHashToArrayList( h );
		// The word filter is applied to the merged entries, whatever each implementation matched
		// on. Sorting comes last because the Hashtable gives no order.
		alResult = filterOutArrayLists( alTmp, query );
		ResultSortComparator comp = new ResultSortComparator();
		Collections.sort(alResult, comp);
System.err.println( "Time for rest: " + (System.currentTimeMillis() - time) );
    	   }
    	}
    	return alResult;
    }

    /**
     * Each row must hold at least three AttributeValue columns: first name, name and address. The
     * text "null", in any case, counts as absent, which leaves the name fields empty for rows from
     * MailSearchSpecialImpl. Rows without an address are dropped. A later row with the same
     * complete address replaces the earlier one.
     */
    public void fillHashFromList(ArrayList al, Hashtable h) throws Exception {
        int count = al.size();
        if( count > 0 ) {
	   for( int i=0; i<count; i++ ) {
		    ArrayList alRow = (ArrayList) al.get(i);
		    MailSearchBean mailSearchBean = new MailSearchBean();
		    AttributeValue av = (AttributeValue) alRow.get(0);
	 	    String s = av.getString();
		    if (s != null && !s.equalsIgnoreCase("null")) {
			mailSearchBean.setFirstName(s);
		    }
		    av = (AttributeValue) alRow.get(1);
		    s = av.getString();
		    if (s != null && !s.equalsIgnoreCase("null")) {
			mailSearchBean.setName(s);
		    }
		    av = (AttributeValue) alRow.get(2);
		    s = av.getString();
		    if (s != null && !s.equalsIgnoreCase("null") && s.length() > 0) {
			mailSearchBean.setMailAddress(s);
			h.put(mailSearchBean.getCompleteAddress(), mailSearchBean);
		    }

	    }
	}
    }

    /**
     * The search is split on single spaces. An entry is kept only if every piece occurs in its
     * lowercased complete address. Two spaces in a row produce an empty piece, which indexOf
     * always finds, so it rejects nothing.
     */
    private ArrayList filterOutArrayLists( ArrayList al, String search ) {
    	ArrayList resultList = new ArrayList();
    	String[] patterns = search.split(" ");
    	int len = al.size();
    	int lenPatterns = patterns.length;
    	for( int i=0; i<len; i++ ) {
	    MailSearchBean mailSearchBean = (MailSearchBean) al.get(i);
	    String s = mailSearchBean.getCompleteAddress();
	    boolean matches = true;
	    for( int p=0; p<lenPatterns; p++ ) {
		String pattern = patterns[p].toLowerCase();
		if( s.toLowerCase().indexOf( pattern ) == -1 ) {
		   matches = false;
		   break;
		}
	    }
	    if( matches )
	    	resultList.add( mailSearchBean );
    	}
    	return resultList;
    }

    public ArrayList fillHashToArrayList(Hashtable h) throws Exception {
        ArrayList alRet = new ArrayList();
        int len = h.size();
        if( len > 0 ) {
           Enumeration enumH = h.elements();
           while( enumH.hasMoreElements() ) {
        	alRet.add( enumH.nextElement() );
	   }
	}
	return alRet;
    }

    /**
     * Orders entries by name, or by mail address when the name is null, ignoring case through
     * toUpperCase. If both values are null, the exception is printed and 0 is returned, so the
     * pair counts as equal.
     */
    private class ResultSortComparator implements Comparator {
	public ResultSortComparator() {

	}
	public int compare(Object o1, Object o2) {
	    int iRet = 0;
	    try {
		MailSearchBean msb1 = (MailSearchBean) o1;
		MailSearchBean msb2 = (MailSearchBean) o2;
		String s1 = msb1.getName();
		String s2 = msb2.getName();
		s1 = ( s1 == null ? msb1.getMailAddress() : s1 );
		s2 = ( s2 == null ? msb2.getMailAddress() : s2 );
		iRet = s1.toUpperCase().compareTo( s2.toUpperCase() );
	    } catch( Exception e ) {
		e.printStackTrace( System.err );
	    }
	    return iRet;
	}
    }


}
