/*
 * Saves mail objects through the inherited folder-document create and update, each wrapped in a
 * transaction begun and completed here. The constructor installs the mail object bean definition
 * first. The superclass result is cast to MailObjectClientBean, and a failing cast or any other
 * exception goes to ExceptionUtils. The finally block always calls abortTransaction with whatever
 * handler completeTransaction last returned.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBeanDefinition;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

public class MailObjectSessionFacade extends FolderDocumentObjectSessionFacade {
    
    public MailObjectSessionFacade(SessionController sessionController) throws Exception {
        super(sessionController);
        // Runs after super(...), so the mail definition is the one create and update use.
        setGlobalObjectClientBeanDefinition(new MailObjectClientBeanDefinition(sessionController));	
    }

    @Override
    public GlobalObjectClientBean create() throws Exception {
        MailObjectClientBean focb = null;
        RoiTransactionHandler rth = null;
        try {
            rth = getRoiTransactionHandler();
            beginTransaction(rth);
            focb = (MailObjectClientBean)super.create();
            rth = completeTransaction(rth);
        } catch (Exception e) {
            ExceptionUtils.handleException(e);
        } finally {
            rth = abortTransaction(rth);
        }
        return(focb);
    }
    
    @Override
    public GlobalObjectClientBean update() throws Exception {
        MailObjectClientBean focb = null;
        RoiTransactionHandler rth = null;
        try {
            rth = getRoiTransactionHandler();
            beginTransaction(rth);
            focb = (MailObjectClientBean)super.update();
            rth = completeTransaction(rth);
        } catch (Exception e) {
            // focb is null when the exception came before or during the cast, and that null is
            // returned if handleException does not throw.
            ExceptionUtils.handleException(e);
        } finally {
            rth = abortTransaction(rth);
        }
        return(focb);
    }
}
