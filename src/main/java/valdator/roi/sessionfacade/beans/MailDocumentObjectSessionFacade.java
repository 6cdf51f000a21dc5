/*
 * Saves mail document objects by running the inherited file-object create and update inside a
 * transaction of this facade's own. Each method gets a handler, begins, delegates to the
 * superclass, completes, and in finally passes the handler returned by completeTransaction to
 * abortTransaction. A superclass result that is not a MailDocumentObjectClientBean makes the cast
 * throw, and the catch hands that to ExceptionUtils.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailDocumentObjectClientBean;
import valdator.roi.ejb.client.beans.MailDocumentObjectClientBeanDefinition;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

public class MailDocumentObjectSessionFacade extends FileObjectSessionFacade {

    public MailDocumentObjectSessionFacade(SessionController sessionController) throws Exception {
        super(sessionController);
        // Set after super(...) returns, so this mail document definition is the one in place when
        // create and update run.
        setGlobalObjectClientBeanDefinition(new MailDocumentObjectClientBeanDefinition(sessionController));	
    }
    
    @Override
    public GlobalObjectClientBean create() throws Exception {
        FileObjectClientBean focb = null;
        RoiTransactionHandler rth = null;
        try {
            rth = getRoiTransactionHandler();
            beginTransaction(rth);
            focb = (MailDocumentObjectClientBean)super.create();
            rth = completeTransaction(rth);
        } catch (Exception e) {
            // focb is still null here, so if handleException returns instead of throwing, the
            // method returns null.
            ExceptionUtils.handleException(e);
        } finally {
            rth = abortTransaction(rth);
        }
        return(focb);
    }

    @Override
    public GlobalObjectClientBean update() throws Exception {
        FileObjectClientBean focb = null;
        RoiTransactionHandler rth = null;
        try {
            rth = getRoiTransactionHandler();
            beginTransaction(rth);
            focb = (MailDocumentObjectClientBean)super.update();
            rth = completeTransaction(rth);
        } catch (Exception e) {
            ExceptionUtils.handleException(e);
        } finally {
            rth = abortTransaction(rth);
        }
        return(focb);
    }

}
