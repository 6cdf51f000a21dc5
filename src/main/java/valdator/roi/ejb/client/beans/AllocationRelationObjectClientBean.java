/*
 * Client-side bean for allocation relations between a left and a right object. Deleting the right
 * object lets Relations.deleteRightObject decide between deleting the right object and deleting
 * only this relation. Copying is delegated to the remote allocation relation interface. The
 * connected check combines CheckUtils with an id comparison of the two ends.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.common.Relations;
import valdator.roi.ejb.common.CheckUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.interfaces.remote.AllocationRelationObjectRemote;
import valdator.roi.util.annotations.ObjDoc;

import java.io.Serializable;

@ObjDoc(groups = ObjDoc.Group.RELATION, description = "Client Bean for the AllocationRelationObject Class")
public class AllocationRelationObjectClientBean extends RelationObjectClientBean implements Serializable {

    public static String CLASS_NAME = "ALLOCATIONRELATIONOBJECT";

    @Override
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new AllocationRelationObjectClientBeanDefinition(sessionController);
    }

    @Override
    public void deleteRightObject(SuperObjectClientBeanDefinition def) throws Exception {
        GlobalObjectClientBean gocb = null;
        GlobalObjectClientBean gocbLeft = null;

        // Lookup failures for either end are swallowed, so a right object that cannot be read ends
        // the method without deleting anything.
        try {
            gocb = getRightObject();
            gocbLeft = getLeftObject();
        } catch (Exception e) {
        }

        if (gocb == null) {
            return;
        }

        // When Relations approves, the right object itself is deleted; otherwise only this
        // relation goes and the right object stays.
        if (Relations.deleteRightObject(def, gocbLeft, gocb)) {
            gocb.delete(def);

        } else {
            this.delete(def);
        }

    }

    @Override
    public void copyRightObject(SuperObjectClientBeanDefinition def, SuperObjectClientBean newLeftObject) throws Exception {
        AllocationRelationObjectRemote remObj = (AllocationRelationObjectRemote) getRemoteReference();
        remObj.copyRightObject(sessionController, def, this, newLeftObject);
    }

    /**
     * True only when the right object exists, CheckUtils does not treat it as the main object, and
     * the left object exists with a different id. Example: left id 7 and right id 9 give true,
     * while left id 9 and right id 9 give false.
     */
    @Override
    public boolean isConnectedObject() throws Exception {

        GlobalObjectClientBean gocbRight = null;
        GlobalObjectClientBean gocbLeft = null;

        try {
            gocbRight = getRightObject();
            gocbLeft = getLeftObject();
        } catch (Exception e) {
        }

        if (gocbRight != null) {

            CheckUtils cu = new CheckUtils();
            if (!cu.isThisTheMainObject(sessionController, null, gocbRight)) {
                // The ids are compared as long values, because comparing the Long objects with !=
                // would test identity, not value.
                if (gocbLeft != null && gocbLeft.getId().longValue() != gocbRight.getId().longValue()) {
                    return true;
                }
            }
        }
        return false;
    }
}
