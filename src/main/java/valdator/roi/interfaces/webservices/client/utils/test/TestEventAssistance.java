/*
 * Exercises the event assistance service inside one transaction. It asks whether new items exist
 * and, if so, reads up to 50 of them with ID, NAME and ANYPATH, prints each one and deletes the
 * entries it read by id and class. It then counts what is left and deletes all remaining items.
 * main checks for two arguments, logs in and calls test for a connected session. The transaction
 * is ended when every step succeeds and aborted in the finally block otherwise.
 */
package valdator.roi.interfaces.webservices.client.utils.test;

import valdator.commons.string.StringUtils;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.eventassistance.EventAssistanceBean;
import valdator.roi.interfaces.webservices.client.beans.eventassistance.EventAssistanceGetItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.eventassistance.EventAssistanceHasNewItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.system.TransactionResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsProperties;
import valdator.roi.interfaces.webservices.client.utils.eventassistance.WsEventAssistanceDeleteAllItems;
import valdator.roi.interfaces.webservices.client.utils.eventassistance.WsEventAssistanceDeleteItems;
import valdator.roi.interfaces.webservices.client.utils.eventassistance.WsEventAssistanceGetItems;
import valdator.roi.interfaces.webservices.client.utils.eventassistance.WsEventAssistanceHasNewItems;
import valdator.roi.interfaces.webservices.client.utils.system.WsAbortTransaction;
import valdator.roi.interfaces.webservices.client.utils.system.WsBeginTransaction;
import valdator.roi.interfaces.webservices.client.utils.system.WsEndTransaction;

public class TestEventAssistance extends TestBaseClass {

    /**
     * Needs at least two arguments, user name and password; the URL comes from WsProperties.
     */
    public TestEventAssistance(String args[]) {
        /** Dem Test werden die Eingaengsparemter uebergeben */
        this.setUserName(args[0]);
        this.setPassWord(args[1]);

        WsProperties prop = new WsProperties();
        this.setUrl(prop.getWebServiceUrl());
    }

    /**
     * Exceptions are caught and printed, not rethrown. The finally block aborts only when the id
     * was not cleared after a successful end.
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

            TransactionResponseBean beginResponse = (TransactionResponseBean) wsBeginTransaction.doWs();
            checkResponseError(beginResponse);
            transactionId = beginResponse.getTransactionId();

            // Als erstes wird pruefen, ob neue Items in der EventAssistance vorhanden sind
            WsEventAssistanceHasNewItems wseahni = new WsEventAssistanceHasNewItems(loginResponseBean, this.getUrl(), transactionId);
            EventAssistanceHasNewItemsResponseBean responseBeanHasNewItems = (EventAssistanceHasNewItemsResponseBean) wseahni
                    .doWs();
            checkResponseError(responseBeanHasNewItems);
            // When no new items are reported, nothing is read or deleted and the transaction is
            // ended straight away.
            boolean hasNewItems = responseBeanHasNewItems.getHasNewItems();
            System.err.println("HasNewItems : " + hasNewItems);

            if (hasNewItems) {

                // Jetzt werden die Items ausgelesen
                WsEventAssistanceGetItems wseagi = new WsEventAssistanceGetItems(loginResponseBean, this.getUrl(),transactionId);

                // The order of these attribute names fixes the indexes read below: 0 is ID, 1 is
                // NAME and 2 is ANYPATH.
                String attributeNames[] = { "ID", "NAME", "ANYPATH" };
                wseagi.setAttributeNames(attributeNames);
                // Start item 0 with 50 items per request reads only the first page. Items beyond
                // the first 50 remain for the later count and the delete-all call.
                wseagi.setStartItem(0);
                wseagi.setItemsPerRequest(50);

                EventAssistanceGetItemsResponseBean responseBean = (EventAssistanceGetItemsResponseBean) wseagi.doWs();
                checkResponseError(responseBean);

                // Ergebnisse der Items anzeigen
                EventAssistanceBean eaBeans[] = responseBean.getEventAssistanceBeans();

                // ID des letzten gelesenen Items merken
                long userID = 0;

                int counter = 0;
                if (eaBeans != null) {

                    // Loeschen einzelner Items: je Item wird ein Objekt mit
                    // ID / ClassName uebergeben
                    WsEventAssistanceDeleteItems wseadi = new WsEventAssistanceDeleteItems(loginResponseBean, this.getUrl(), transactionId);
                    int len = eaBeans.length;
                    for (int i = 0; i < len; i++) {
                        System.err.println("-------  EventAssistance-Info ----------------");
                        System.err.println("EventAssistance ID (Has Read with this ID) : " + eaBeans[i].getId());
                        System.err.println("EventAssistance TYPE                       : " + eaBeans[i].getType());
                        System.err.println("EventAssistance ClassName                  : " + eaBeans[i].getClassName());
                        // The delete lookup uses the event assistance entry's own id and class
                        // name, not the ID attribute of the item it refers to.
                        ObjectLookupBean objectLookupBean = new ObjectLookupBean();
                        objectLookupBean.setClassName(eaBeans[i].getClassName());
                        objectLookupBean.setObjectId(eaBeans[i].getId());
                        // Lookups are collected for every entry during the loop, and the delete
                        // request is sent once afterwards, so the entries read are removed in a
                        // single call within the transaction.
                        wseadi.addObjectLookupBean(objectLookupBean);

                        System.err.println("-------  ITEMS-Info ----------------");
                        // Attribute values have their double quotes stripped before printing, and
                        // the ID value is also parsed as a long.
                        System.err.println("ID : " + su.strReplace(eaBeans[i].getItemBean().getAttributes()[0], "\"", ""));
                        userID = new Long(su.strReplace(eaBeans[i].getItemBean().getAttributes()[0], "\"", "")).longValue();
                        System.err.println("NAME : " + su.strReplace(eaBeans[i].getItemBean().getAttributes()[1], "\"", ""));
                        System.err.println("ANYPATH : " + su.strReplace(eaBeans[i].getItemBean().getAttributes()[2], "\"", ""));

                        counter++;

                    }

                    // getResultCount reports the total found, which can exceed the number shown
                    // when there were more than 50 items.
                    System.err.println("\nGEFUNDEN    : " + responseBean.getResultCount());
                    System.err.println("\nDargestellt : " + counter);

                    System.err.println("\nLöschen der gelesenen Items");
                    BaseResponseBean responseBeanDelete = wseadi.doWs();
                    checkResponseError(responseBeanDelete);
                    System.err.println("\nItems wurden gelöscht");
                }

                // Als Test wird die Anzahl der verbleibenden EventAssistance
                // ermittelt

                wseagi = new WsEventAssistanceGetItems(loginResponseBean, this.getUrl(), transactionId);

                // Only ID is requested, since this read serves only to get the count of entries
                // still present.
                String attributeNames2[] = { "ID" };
                wseagi.setAttributeNames(attributeNames2);
                wseagi.setStartItem(0);
                // Damit alle Eintraege gelesen werden
                wseagi.setItemsPerRequest(1000000);

                responseBean = (EventAssistanceGetItemsResponseBean) wseagi.doWs();
                checkResponseError(responseBean);

                System.err.println("\nNoch GEFUNDEN    : " + responseBean.getResultCount() + "\n\n");

                // Removes all remaining entries in one call, without listing or naming them, after
                // the single deletes above.
                WsEventAssistanceDeleteAllItems wseadai = new WsEventAssistanceDeleteAllItems(loginResponseBean, this.getUrl(),transactionId);

                System.err.println("\nAlle Items die noch vorhanden sind werden gelöscht");
                BaseResponseBean responseBeanDeleteAll = wseadai.doWs();
                checkResponseError(responseBeanDeleteAll);

                System.err.println("\nAlle restlichen Items wurden gelöscht");
            }

            WsEndTransaction wsEndTransaction = new WsEndTransaction(loginResponseBean, this.getUrl(), transactionId);
            TransactionResponseBean responseEnd = wsEndTransaction.doWs();
            checkResponseError(responseEnd);
            // Clearing the id marks the transaction as ended, so finally does not abort it.
            transactionId = null;

        } catch (Exception e) {
            e.printStackTrace(System.err);
        } finally {
            if (transactionId != null) {
                System.err.println("\n\n ------- Transaction ABORT ----------\n\n");
                WsAbortTransaction wsAbortTransaction = new WsAbortTransaction(loginResponseBean, this.getUrl(),transactionId);
                wsAbortTransaction.doWs();
                transactionId = null;
            }
        }
    }

    public static void main(String[] args) {
        TestEventAssistance test;
        LoginResponseBean loginResponseBean;

        /** Pruefen, ob genuegend Parameter uebergeben wurden */
        if (args.length < 2) {
            System.err.println("Usage: TestEventAssistance <UserName> <PassWord>");
        } else {

            try {
                test = new TestEventAssistance(args);
                loginResponseBean = test.runLogin(test.getUserName(), test.getPassWord(), test.getUrl());
                // Exceptions from construction, login or test are printed, and "ende test" prints
                // in either case.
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
