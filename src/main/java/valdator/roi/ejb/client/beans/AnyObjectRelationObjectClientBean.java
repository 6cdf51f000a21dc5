/*
 * Client-side bean for relations that may link any objects. It disables most inherited lifecycle
 * behavior with empty overrides: moving to the recycle bin, undeleting, leaving an ACL and copying
 * the right object all do nothing. Deleting the right object removes only this relation and never
 * the right object itself.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;

import java.io.Serializable;

@ObjDoc(groups = ObjDoc.Group.RELATION, description = "Client Bean for the AnyObjectRelationObject Class")
public class AnyObjectRelationObjectClientBean extends RelationObjectClientBean implements Serializable {

    public static String CLASS_NAME = "ANYOBJECTRELATIONOBJECT";

    @Override
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new AnyObjectRelationObjectClientBeanDefinition(sessionController);
    }

    /**
     * Empty override: recycle-bin deletion and undelete have no effect on this relation.
     */
    @Override
    public void deleteToRecycle(GlobalObjectClientBeanDefinition def) throws Exception {

    }

    @Override
    public void undelete(GlobalObjectClientBeanDefinition def) throws Exception {

    }

    @Override
    public void leaveAcl(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def) throws Exception {

    }

    @Override
    public void deleteRightObject(SuperObjectClientBeanDefinition def) throws Exception {
        // Only the relation is deleted; the right object is left untouched.
        this.delete(def);

    }

    /**
     * Empty override: copying under a new left object creates nothing.
     */
    @Override
    public void copyRightObject(SuperObjectClientBeanDefinition def, SuperObjectClientBean newLeftObject) throws Exception {

    }
}
