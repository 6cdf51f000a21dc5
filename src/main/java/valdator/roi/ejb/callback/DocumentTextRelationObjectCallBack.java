/*
 * After a document-text relation is created, the right object takes over the left object's main
 * object, and then the allocation-relation base handling runs.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.DocumentTextRelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

public class DocumentTextRelationObjectCallBack extends CustomAllocationRelationObjectCallBack {

    @Override
    public void executeAfterCreate(final SessionController sessionController,
                                   final SuperObjectClientBeanDefinition def,
                                   final SuperObjectClientBean clientBean)
            throws Exception {

        DocumentTextRelationObjectClientBean arocb = (DocumentTextRelationObjectClientBean) clientBean;

        // set the main object of the left object as main object of the right object
        arocb.getRightObject().setMainObject(arocb.getLeftObject().getMainObject());

        // The main object is copied before the base callback runs, so the base already sees the
        // updated right object.
        super.executeAfterCreate(sessionController, def, clientBean);
    }
}
