package valdator.roi.ejb.client.beans;

import valdator.commons.logging.Log;
import valdator.roi.ejb.callback.GlobalObjectCallBack;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.workers.AclInheritor;

import java.io.Serializable;

/**
 * diese Klasse stellt ein AttributeRelationObjectClientBean als ClientObjekt dar
 */

public class AttributeRelationObjectClientBean extends AllocationRelationObjectClientBean implements Serializable {

    public static String CLASS_NAME = "ATTRIBUTERELATIONOBJECT";


    /**
     * Liefert eine neue Definition zum anlegen eines AttributeRelationobjectClientBean
     * @throws Exception
     * @param sessionController
     * @return SuperObjectClientBeanDefinition
     */
    @Override
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new AttributeRelationObjectClientBeanDefinition(sessionController);
    }

    /**
     * Entfernt das rechte Objekt, wenn es nur an mir haengt, sonst nur die Verbindung
     *
     * @param def
     * @throws Exception
     */
    @Override
    public void deleteRightObject(SuperObjectClientBeanDefinition def) throws Exception {
        // Lookup failures are swallowed. If either side cannot be read, nothing is deleted.
        GlobalObjectClientBean gocb = null;
        GlobalObjectClientBean gocbLeft = null;

        try {
            gocb = this.getRightObject();
            gocbLeft = this.getLeftObject();
        } catch (Exception e) {
        }

        if (gocb != null && gocbLeft != null) {
            // The right object counts as owned when its main object is the left object. Then the
            // right object itself is deleted; otherwise only this relation is deleted.
            if (gocbLeft.getId().equals(gocb.getMainObjectId())) {
                // die rechte haengen nur an mir, also das objekt mit loeschen
                gocb.delete(def);
            } else {
                this.delete(def);
            }
        }
    }

    /**
     * die verbindung verweist lediglich auf meine Hauptmappe
     * @return true wenn die verbindung verweist lediglich auf meine Hauptmappe
     * @throws Exception
     */
    @Override
    public boolean isConnectedObject() throws Exception {
        // Errors while reading either end count as "not connected", not as a failure.
        GlobalObjectClientBean gocbRight = null;
        GlobalObjectClientBean gocbLeft = null;

        try {
            gocbRight = this.getRightObject();
            gocbLeft = this.getLeftObject();
        } catch (Exception e) {
        }

        if (
                (gocbRight != null)
                        &&
                        (gocbLeft != null)
                        &&
                        (gocbLeft.getId().equals(gocbRight.getMainObjectId()))
        ) {
            return true;
        }

        return false;
    }

    /**
     * True only when both ends have the same non-null main object id. A failure reading the right
     * side is logged and gives false, but a failure reading the left side propagates.
     */
    private boolean shouldLeave() throws Exception {
        // true, wenn linkes und rechtes Objekt dieselbe Hauptmappe haben
        Long leftObjMOId = this.getLeftObject().getMainObjectId();
        GlobalObjectClientBean rightObj = null;
        Long rightObjMOId = null;

        try {
            rightObj = this.getRightObject();
            rightObjMOId = rightObj.getMainObjectId();
        } catch (Exception e) {
            Log.debug(e);
        }

        if (leftObjMOId != null && rightObj != null && rightObjMOId != null && leftObjMOId.equals(rightObjMOId)) {
            return true;
        }

        return false;
    }

    // ***************************************************************************
    // Zusätzliche Methoden zum Inheritor
    // ***************************************************************************

    /**
     * acl an unterobjekte weitergeben, wenn vererbt werden darf und beide objekte dieselbe Hauptmappe haben
     *
     * @param acl
     * @param def
     */
    @Override
    public void leaveAclToSubObjects(AccessControlListObjectClientBean acl, GlobalObjectClientBeanDefinition def) throws Exception {
        // Inheritance passes through this relation only when the AclInheritor allows it and both
        // ends share a main object, so ACLs do not leak into objects owned elsewhere.
        if (AclInheritor.mayInherit() && this.shouldLeave()) {
            this.setSubObjectAcl(acl, def);
        }
    }

    /**
     * an unterobjekte Scope Acls anhängen
     *
     * @param def
     * @throws Exception
     */
    @Override
    public void leaveScopeAclsToSubObjects(GlobalObjectClientBeanDefinition def) throws Exception {
        if (AclInheritor.mayInherit() && this.shouldLeave()) {
            // Scope ACLs go to the right object under the same two conditions as
            // leaveAclToSubObjects.
            GlobalObjectCallBack.scopeAcls(this.getSessionController(), getRightObject(), def);
        }
    }

    /**
     * hier wird kein acl weitergegeben
     */
    @Override
    public void leaveAcl(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def) throws Exception {
    }
}
