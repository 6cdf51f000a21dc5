/*
 * Runs a one-off client check against the web service. main validates two arguments, logs in
 * through runLogin and, if the session is connected, calls test with the login bean. test opens a
 * transaction with a 30 second timeout and creates a folder under the root path with a
 * description. It then reads that description back, overwrites it with an empty string, reads it
 * again and prints each result to standard error. Every call after the begin shares the same
 * transaction id, and this code never ends that transaction: the finally block aborts it once an
 * id was obtained.
 */
package valdator.roi.interfaces.webservices.client.utils.test;

import valdator.commons.string.StringUtils;
import valdator.roi.interfaces.webservices.client.beans.common.ItemBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.items.ItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.parsexml.ParseXMLResponseBean;
import valdator.roi.interfaces.webservices.client.beans.system.TransactionResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsProperties;
import valdator.roi.interfaces.webservices.client.utils.filing.WsCreateObject;
import valdator.roi.interfaces.webservices.client.utils.filing.WsGetItemsAttributes;
import valdator.roi.interfaces.webservices.client.utils.filing.WsUpdateObject;
import valdator.roi.interfaces.webservices.client.utils.system.WsAbortTransaction;
import valdator.roi.interfaces.webservices.client.utils.system.WsBeginTransaction;

public class TestCreateAndUpdateObject extends TestBaseClass {

    /**
     * Takes the user name and password from the first two arguments, so callers must pass at least
     * two elements; main checks this before constructing. The service URL comes from WsProperties,
     * not from the arguments.
     */
    public TestCreateAndUpdateObject(String args[]) {
        /** Dem Test werden die Eingaengsparemter uebergeben */
        this.setUserName(args[0]);
        this.setPassWord(args[1]);

        WsProperties prop = new WsProperties();
        this.setUrl(prop.getWebServiceUrl());

    }

    /**
     * Exceptions from any step are caught and printed, so test normally returns without throwing.
     * The abort in finally runs whenever beginning the transaction produced an id, including after
     * a failure in a later step.
     */
    public void test(LoginResponseBean loginResponseBean) throws Exception {
        StringUtils su = new StringUtils();
        String transactionId = null;
        WsBeginTransaction wsBeginTransaction = null;

        try {

            /** Eine Transaktion wird gestartet */
            wsBeginTransaction = new WsBeginTransaction(loginResponseBean, this.getUrl());
            int transactionTimeout = 30;
            wsBeginTransaction.setTransactionTimeout(transactionTimeout);

            // The id from this response is needed by every following call, since all of them run
            // inside this transaction.
            TransactionResponseBean beginResponse = (TransactionResponseBean) wsBeginTransaction.doWs();
            checkResponseError(beginResponse);
            transactionId = beginResponse.getTransactionId();

            // Erzeugen des Ordners
            WsCreateObject ws = new WsCreateObject(loginResponseBean, this.getUrl(), transactionId);
            ws.setClassName("FolderObject");
            ws.setName("MeinTestFolderCreateAndUpdate");
            ObjectLookupBean destinationFolder = new ObjectLookupBean();
            destinationFolder.setFullPath("/");
            ws.setDestinationFolder(destinationFolder);
            ws.setDescription("Meine Description");

            ParseXMLResponseBean responseBean = (ParseXMLResponseBean) ws.doWs();
            checkResponseError(responseBean);
            // Double quotes are stripped from the first return value before it is parsed as the
            // folder id, so 4711 in surrounding quotes gives 4711. When no return values come
            // back, fId stays null.
            String folderId[] = responseBean.getReturnValues();
            Long fId = null;
            if (folderId != null) {
                fId = new Long(su.strReplace(folderId[0], "\"", ""));
            }
            System.err.println("Folder has been created with Id :" + fId);

            // Beschreibung des neuen Objektes auslesen
            WsGetItemsAttributes wsA = new WsGetItemsAttributes(loginResponseBean, this.getUrl(), transactionId);
            // The same lookup bean, identified by the new id and the FolderObject class, is reused
            // for the update and the second read, so all three calls target the folder just
            // created.
            ObjectLookupBean folder = new ObjectLookupBean();
            folder.setObjectId(fId);
            folder.setClassName("FolderObject");
            wsA.addObject(folder);
            wsA.addAttribute("DESCRIPTION");

            ItemsResponseBean responseBeanA = (ItemsResponseBean) wsA.doWs();
            checkResponseError(responseBeanA);
            ItemBean items[] = responseBeanA.getItems();
            if (items != null) {
                int len = items.length;
                for (int i = 0; i < len; i++) {
                    System.err.println("\n\n");
                    // Index 0 is DESCRIPTION, the only attribute requested, printed with its
                    // quotes stripped.
                    System.err.println("Description : " + su.strReplace(items[i].getAttributes()[0], "\"", ""));
                    System.err.println("\n\n");
                }
            }

            // Description des neuen Objektes aendern
            WsUpdateObject wsU = new WsUpdateObject(loginResponseBean, this.getUrl(), transactionId);
            // leeren String uebergeben
            wsU.addAttribute("DESCRIPTION", "");
            // Only the DESCRIPTION attribute is sent, set to the empty string, so the read that
            // follows shows how an emptied value comes back.
            wsU.setObject(folder);

            responseBean = (ParseXMLResponseBean) wsU.doWs();
            checkResponseError(responseBean);

            // Beschreibung des neuen Objektes noch einmal ueberpruefen
            wsA = new WsGetItemsAttributes(loginResponseBean, this.getUrl(), transactionId);
            wsA.addObject(folder);
            wsA.addAttribute("DESCRIPTION");
            responseBeanA = wsA.doWs();
            checkResponseError(responseBeanA);
            items = responseBeanA.getItems();
            if (items != null) {
                int len = items.length;
                for (int i = 0; i < len; i++) {
                    System.err.println("\n\n");
                    String description = items[i].getAttributes()[0];
                    // After the description is emptied, the value may arrive as null or as the
                    // literal text "null"; both print as an empty description, and anything else
                    // has its quotes removed.
                    if (description == null || description.equals("null"))
                        description = "";
                    else
                        description = su.strReplace(items[i].getAttributes()[0], "\"", "");
                    System.err.println("Description : " + description);
                    System.err.println("\n\n");
                }
            }

        } catch (Exception e) {
            e.printStackTrace(System.err);
        } finally {
            // The transaction is not ended anywhere in this method, so reaching here with an id
            // aborts it, and the folder creation and the update exist only inside that aborted
            // transaction.
            if (transactionId != null) {
                System.err.println("\n\n ------- Transaction ABORT ----------\n\n");
                WsAbortTransaction wsAbortTransaction = new WsAbortTransaction(loginResponseBean, this.getUrl(),transactionId);
                wsAbortTransaction.doWs();
                transactionId = null;
            }
        }
    }

    public static void main(String[] args) {
        TestCreateAndUpdateObject test;
        LoginResponseBean loginResponseBean;

        /** Pruefen, ob genuegend Parameter uebergeben wurden */
        if (args.length < 2) {
            System.err.println("Usage: TestCreateAndUpdateObject <UserName> <PassWord>");
        } else {
            try {
                test = new TestCreateAndUpdateObject(args);
                loginResponseBean = test.runLogin(test.getUserName(), test.getPassWord(), test.getUrl());
                // test runs only for a connected login. Exceptions from construction, login or
                // test are printed, and "ende test" follows either way.
                if (loginResponseBean.getConnected()) {
                    test.test(loginResponseBean);
                }
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
            System.err.println("ende test");
        }
    }

}
