/*
 * Feeds a series of attribute tables into ExtendedSearchUtils.makeQuery and prints each query
 * string it returns to stderr. The same four extended-search implementation class names are used
 * for every call. Each table maps prefixed field names (mail_, folder_, files_) to search values.
 * The scenarios range from every mail field at once down to a single field, and include date
 * ranges and mixes of prefixes. main passes a null controller into test, so every makeQuery call
 * receives null as its session controller.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.extendedsearch.ExtendedSearchUtils;

import java.util.Hashtable;

public class TestExtendedSearch {

    private SessionController sessionController = null;

    public TestExtendedSearch(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    public void test() throws Exception {
        // The same array is passed unchanged to every makeQuery call, so only the attribute table
        // differs between the printed queries.
        String[] classes = new String[]{
            "valdator.roi.extendedsearch.ExtendedSearchMailImpl",
            "valdator.roi.extendedsearch.ExtendedSearchAllImpl",
            "valdator.roi.extendedsearch.ExtendedSearchFileImpl",
            "valdator.roi.extendedsearch.ExtendedSearchFolderImpl",
        };

        ExtendedSearchUtils qu = new ExtendedSearchUtils();
        // Hashtable rejects null keys and values, so every field has to be given a real string; an
        // unused field is simply left out.
        Hashtable af = new Hashtable();
        af.put("mail_query", "hugo");
        af.put("mail_description", "description");
        // Dates are given as eight-digit strings, for example 20040101 to 20041201 for the widest
        // range here.
        af.put("mail_fromDate", "20040101");
        af.put("mail_toDate", "20041201");
        af.put("mail_subject", "subject");
        af.put("mail_content", "content");
        af.put("mail_fromAddress", "fromAddress");
        af.put("mail_toAddress", "toaddress");
        af.put("mail_ccAddress", "ccaddress");
        af.put("mail_bccAddress", "bccaddress");
        af.put("mail_nameAttachment", "nameAttachment");
        af.put("mail_contentAttachment", "contentAttachment");
        System.err.println("query : "
            + qu.makeQuery(classes, af, sessionController));

        // A fresh table is made for each case so that keys from the previous case do not carry
        // over into the next query.
        af = new Hashtable();
        af.put("mail_subject", "roi");
        System.err.println("query : "
            + qu.makeQuery(classes, af, sessionController));

        af = new Hashtable();
        af.put("mail_subject", "roi");
        af.put("mail_content", "lukas");
        System.err.println("query : "
            + qu.makeQuery(classes, af, sessionController));

        af = new Hashtable();
        af.put("mail_subject", "neuer");
        af.put("mail_contentAttachment", "personentage");
        System.err.println("query : "
            + qu.makeQuery(classes, af, sessionController));

        af = new Hashtable();
        // The tilde and the spaces inside this value reach makeQuery untouched, so how they end up
        // in the query is decided there.
        af.put("mail_content", "februar~ 2004 jonas");
        af.put("mail_nameAttachment", "portal");
        System.err.println("query : "
            + qu.makeQuery(classes, af, sessionController));

        af = new Hashtable();
        af.put("mail_nameAttachment", "data");
        System.err.println("query : "
            + qu.makeQuery(classes, af, sessionController));

        af = new Hashtable();
        // The from and to dates are the same day here, which tests a range that covers exactly one
        // day.
        af.put("mail_fromDate", "20040728");
        af.put("mail_toDate", "20040728");
        System.err.println("query : "
            + qu.makeQuery(classes, af, sessionController));

        af = new Hashtable();
        af.put("mail_fromDate", "20040728");
        af.put("mail_toDate", "20040728");
        af.put("mail_nameAttachment", "data");
        af.put("mail_content", "februar~ 2004 jonas");
        System.err.println("query : "
            + qu.makeQuery(classes, af, sessionController));

        af = new Hashtable();
        af.put("mail_fromDate", "20040728");
        af.put("mail_toDate", "20040803");
        af.put("mail_nameAttachment", "data");
        af.put("mail_content", "februar~ 2004 jonas");
        System.err.println("query : "
            + qu.makeQuery(classes, af, sessionController));

        af = new Hashtable();
        af.put("mail_fromDate", "20040728");
        af.put("mail_toDate", "20040803");
        af.put("mail_nameAttachment", "data");
        af.put("mail_content", "februar~ 2004 jonas");
        // This case mixes folder_ and files_ keys with mail_ keys in one table, alongside the same
        // date and attachment filters as before.
        af.put("folder_name", "home");
        af.put("files_name", "htm");
        System.err.println("query : "
            + qu.makeQuery(classes, af, sessionController));

        af = new Hashtable();
        // This is the only case with no mail_ key, so it shows the query built when only a file
        // field is given.
        af.put("files_name", "htm");
        System.err.println("query : "
            + qu.makeQuery(classes, af, sessionController));

    }

    public static void main(String[] args) {
        System.err.println("Hallo");
        try {
            RoiProperties rp = new RoiProperties();
            CredentialObject credential = new CredentialObject();
            credential.setUserName(rp.getRoiSystemUser());
            credential.setPassWord(rp.getRoiSystemPassword());
            credential.setModulInfo("TestExtendedSearch");
            // The credential built above is never used to connect, so test runs without a session.
            SessionController sessionController = null;

            TestExtendedSearch ts = new TestExtendedSearch(sessionController);
            ts.test();

        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        System.err.println("Ende Programm");
    }

}
