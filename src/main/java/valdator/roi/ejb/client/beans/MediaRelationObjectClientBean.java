/*
 * Client-side bean for media relation objects, built on the allocation relation bean. Asked for a
 * new definition, it returns its own definition type bound to the given session controller. Before
 * scope ACLs pass down to sub-objects, it first hands them to the global callback together with
 * this bean's session controller and right object, and only then lets the superclass carry on.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.callback.GlobalObjectCallBack;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Client Bean for the MediaRelationObject Class
 */
public class MediaRelationObjectClientBean extends AllocationRelationObjectClientBean implements Serializable {

    /**
     * The Classname
     */
    public static String CLASS_NAME = "MEDIARELATIONOBJECT";

    /**
     *                    constructor for a non existing instance
     */
    public MediaRelationObjectClientBean() {
        super();
    }

    /* (non-Javadoc)
     * @see valdator.roi.ejb.client.beans.SuperObjectClientBean#getNewDefinition(valdator.roi.ejb.common.SessionController)
     */
    @Override
    public SuperObjectClientBeanDefinition getNewDefinition(final SessionController _sessionController) throws Exception {
        // A fresh definition is built on every call, so nothing is cached on the bean between
        // calls.
        final MediaRelationObjectClientBeanDefinition myDef = new MediaRelationObjectClientBeanDefinition(_sessionController);
        return myDef;
    }

    /* (non-Javadoc)
     * @see valdator.roi.ejb.client.beans.GObjectClientBean#leaveScopeAclsToSubObjects(valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition)
     */
    @Override
    public void leaveScopeAclsToSubObjects(final GlobalObjectClientBeanDefinition _def) throws Exception {
        // The callback runs before the inherited step, so this object's right object gets the
        // scope ACLs ahead of whatever the superclass does next.
        GlobalObjectCallBack.scopeAcls(getSessionController(), getRightObject(), _def);
        super.leaveScopeAclsToSubObjects(_def);
    }
    
    
    
}
