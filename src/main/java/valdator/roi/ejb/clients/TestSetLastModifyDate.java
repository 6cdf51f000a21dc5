/*
 * Sets the last-modify date of one object found by path, with all the work done inside the
 * constructor. It logs in with the system credentials, begins a RoiTransactionHandler transaction
 * and reads the object's definition. It then replaces the date attribute, writes the definition
 * back with update and ends the transaction. On any exception it aborts the transaction and prints
 * the error.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

import java.util.Date;

public class TestSetLastModifyDate {

    public TestSetLastModifyDate() {
        // Declared outside the try block so the catch can abort the transaction.
        RoiTransactionHandler rth = null;
        try {
            // Propertiesdatei wird verwendet
            RoiProperties rp = new RoiProperties();
            CredentialObject co = new CredentialObject();
            co.setUserName(rp.getRoiSystemUser());
            co.setPassWord(rp.getRoiSystemPassword());
            co.setModulInfo("TestSetLastModifyDate");
            SessionController sessionController = SessionController.connect(co);
            // Transaktion starten
            rth = new RoiTransactionHandler();
            rth.begin();
            GlobalObjectClientBean gocb = sessionController.findGlobalObjectByPath("/agorum/roi/Files/d4wdemo");
            // The definition is changed and then handed to update; the object itself changes only
            // through that call.
            GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) gocb.getDefinition(sessionController);
            // The deprecated Date constructor counts years from 1900 and months from zero.
            Date d = new Date(102, 10, 10);
            def.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(d));
            gocb.update(def);
            // Transaktion ende
            rth.end();
            System.err.println("Finished");
        } catch (Exception e) {
            try {
                // If the failure came before the handler was created, rth is null, and the inner
                // catch swallows the resulting exception so the stack trace below still prints.
                rth.abort();
            } catch (Exception ee) {
            }
            e.printStackTrace();
            System.out.println("Exception: " + e.getMessage());
        }

    }

    public static void main(String[] args) {
        // All the work happens in the constructor, so creating the instance runs the update.
        new TestSetLastModifyDate();
    }

}
