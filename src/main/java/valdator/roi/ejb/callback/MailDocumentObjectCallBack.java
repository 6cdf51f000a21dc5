/*
 * Makes the copy definition available in the transaction store under
 * MailObjectClientBean.COPY_CONTEXT for the length of a mail document copy. It is stored before
 * the superclass's before-copy step and removed after the superclass's after-copy step, so code
 * that runs during the copy can read it.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;

/**
 * Callback class for the MailDocument object
 * 
 *
 */
public class MailDocumentObjectCallBack extends CustomFileObjectCallBack {
	
	@Override
	public void executeBeforeCopy(SessionController sessionController, SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBean) throws Exception {
		Transaction.put(MailObjectClientBean.COPY_CONTEXT, def);
		super.executeBeforeCopy(sessionController, def, clientBean);
	}
	
	@Override
	public void executeAfterCopy(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBeanSource, SuperObjectClientBean clientBeanDestination) throws Exception {
		super.executeAfterCopy(sessionController, def, clientBeanSource, clientBeanDestination);
		// Removed only after the superclass after-copy step has run, so that step still sees the
		// entry. If that step throws, the removal here is skipped.
		Transaction.remove(MailObjectClientBean.COPY_CONTEXT);
	}
}
