/*
 * Finds stored mail addresses by matching each space-separated word of a query against the sender,
 * recipient, copy and blind-copy values of mail objects. getMailAddresses delegates to
 * selectMailData, which takes the four attribute definitions from the mail class, binds them to
 * the four attributeID placeholders, adds one condition per query word and passes the SQL pieces
 * to SearchClass.specialSearch. Each result row has three columns; the first two are always the
 * literal 'null', so a caller only receives an address.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.interfaces.mailsearch.MailSearchInterface;
import valdator.roi.search.SearchClass;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class MailSearchSpecialImpl implements MailSearchInterface {

    @Override
    public ArrayList getMailAddresses(SessionController sessionController, String query) throws Exception {
        return selectMailData(sessionController, query);
    }


    private ArrayList selectMailData(SessionController sessionController, String query) throws Exception {
        System.err.println("selectMailData");
        // The four attributes come from the mail class's effective attributes. They are added to
        // bindAttributes in the same order as the four attributeID placeholders in wherevalue, and
        // must stay in that order.
        ClassObjectClientBean co = sessionController.getClassObject( MailObjectClientBean.CLASS_NAME );
        Hashtable h = co.getEffectiveAttributes();
        AttributeObjectClientBean ao1 = (AttributeObjectClientBean) h.get("FROMADDRESS");
        AttributeObjectClientBean ao2 = (AttributeObjectClientBean) h.get("TOADDRESS");
        AttributeObjectClientBean ao3 = (AttributeObjectClientBean) h.get("CCADDRESS");
        AttributeObjectClientBean ao4 = (AttributeObjectClientBean) h.get("BCCADDRESS");

        Vector bindAttributes = new Vector();
        bindAttributes.add(ao1);
        bindAttributes.add(ao2);
        bindAttributes.add(ao3);
        bindAttributes.add(ao4);

        // The two literal 'null' columns fill the first-name and name positions that callers read
        // at indexes 0 and 1. distinct removes repeated address values.
        String selectvalues = "distinct 'null', 'null', roi_1.value";
        String fromvalues = "GLOBALOBJECT  roi_0, AVSTRINGARRAY roi_1, MAILOBJECT roi_2";
        String wherevalue = "roi_0.id = roi_2.id and roi_1.objectid = roi_2.id and (roi_1.attributeID=? or roi_1.attributeID=? or roi_1.attributeID=? or roi_1.attributeID=?) ";

        DatabaseUtils du = new DatabaseUtils();
        DatabaseInterface di = du.getDatabaseInterfaceImpl();
        // Each token adds one bind value and one condition, so every word must occur in the same
        // value. For example, "anna example" binds "%anna%" and "%example%" as the fifth and sixth
        // parameters. These follow the four attribute parameters.
        StringTokenizer st = new StringTokenizer(query, " ");
        while( st.hasMoreElements() ) {
	    String q = (String) st.nextElement();
	    bindAttributes.add( "%" + q.toLowerCase() +"%" );
	    wherevalue += " and " + di.buildCIWhere( "roi_1.value", "?" ) + " ";
	}
        SearchClass sc = new SearchClass( sessionController );
        // "limit 20" caps the number of rows. The three STRING types match the three selected
        // columns.
        ArrayList al = sc.specialSearch(selectvalues, fromvalues, wherevalue, "limit 20", new String[] { "STRING", "STRING", "STRING" }, bindAttributes, true);
        return al;
    }

}
