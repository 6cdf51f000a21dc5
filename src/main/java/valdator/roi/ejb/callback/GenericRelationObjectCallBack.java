/*
 * Routes every lifecycle hook of a generic relation through a Behavior object chosen per relation
 * type from a MetaDb property, with the inherited relation handling as the fallback. Each
 * overridden hook first calls initializeBehavior with the bean's relation type and then delegates
 * to the behavior. On first use, initializeBehavior reads the class name, caches the class per
 * relation type in a static map, instantiates it and links it back to this callback. Behavior's
 * own methods call the matching Default methods, which run the superclass code, so a subclass that
 * overrides some hooks keeps superclass handling for the others. The MetaDb lookup uses one static
 * session controller, opened under the system user by a holder class the first time it is read.
 */
package valdator.roi.ejb.callback;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.common.ClassHolder;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.GenericRelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;

import java.util.HashMap;
import java.util.Map;

/**
 * Callback holder for a GenericRelationObjectClientBean.
 * 
 * The callback for a generic relation can be customized per relation type. For this you extend the class
 * {@link Behavior} and store its class name in the MetaDb property
 * MAIN_MODULE_MANAGEMENT/roi/control/genericrelation/$RELATION_TYPE/CallBackBehavior.
 * 
 * In the behavior class you are able to override the following functions:
 * 
 * executeAfterCreate
 * executeBeforeUpdate
 * executeAfterUpdate
 * executeBeforeCopy
 * executeAfterCopy
 * executeBeforeLeaveAcl
 * executeBeforeDelete
 * executeBeforeDeleteToRecycling
 * executeAfterDeleteToRecycling
 * executeBeforeUndelete
 * executeAfterUndelete
 * isDeleted
 * 
 * The default handling of each function is reached through the callback function with the postfix Default.
 * 
 * If no property is set for a relation type, the default behavior is used.
 *
 */
public class GenericRelationObjectCallBack extends CustomRelationObjectCallBack {

    /**
     * The property key is this prefix plus the relation type plus "/CallBackBehavior". For
     * relation type "owner" the key is
     * MAIN_MODULE_MANAGEMENT/roi/control/genericrelation/owner/CallBackBehavior.
     */
    private static final String METADB_BASE = "MAIN_MODULE_MANAGEMENT/roi/control/genericrelation/";

    /**
     * Null until the first hook runs on this instance, and set only once after that. Later calls
     * with a different relation type reuse the behavior picked for the first one.
     */
    private Behavior behavior;

    /**
     * Each method forwards to the Default method of the same name on the owning callback, so an
     * override can add work before or after that call or replace it. Subclasses are created
     * through newInstance, so they need a no-argument constructor.
     */
    public static class Behavior {
        /**
         * Filled in by initializeBehavior right after instantiation. Until then every forwarding
         * method would fail with a NullPointerException.
         */
        private GenericRelationObjectCallBack callback;
        
        public void executeAfterCreate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
            callback.executeAfterCreateDefault(sessionController, def, clientBean);
        }

        public void executeBeforeUpdate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
            callback.executeBeforeUpdateDefault(sessionController, def, clientBean);
        }
        
        public void executeAfterUpdate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
            callback.executeAfterUpdateDefault(sessionController, def, clientBean);
        }
        
        public void executeBeforeCopy(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
            callback.executeBeforeCopyDefault(sessionController, def, clientBean);
        }
        
        /**
         * Receives both the copied bean and the new copy. The behavior was chosen from the source
         * bean's relation type.
         */
        public void executeAfterCopy(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBeanSource, SuperObjectClientBean clientBeanDestination) throws Exception {
            callback.executeAfterCopyDefault(sessionController, def, clientBeanSource, clientBeanDestination);
        }
        
        public void executeBeforeLeaveAcl(SessionController sessionController, SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition definition, AccessControlListObjectClientBean acl) throws Exception {
            callback.executeBeforeLeaveAclDefault(sessionController, clientBean, definition, acl);
        }
        
        public void executeBeforeDelete(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
            callback.executeBeforeDeleteDefault(sessionController, def, clientBean);
        }
        
        public void executeBeforeDeleteToRecycling(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
            callback.executeBeforeDeleteToRecyclingDefault(sessionController, def, clientBean);
        }
        
        public void executeAfterDeleteToRecycling(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
            callback.executeAfterDeleteToRecyclingDefault(sessionController, def, clientBean);
        }
        
        public void executeBeforeUndelete(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
            callback.executeBeforeUndeleteDefault(sessionController, def, clientBean);
        }
        
        public void executeAfterUndelete(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
            callback.executeAfterUndeleteDefault(sessionController, def, clientBean);
        }
        
        /**
         * Unlike the other hooks this returns a value: the superclass's deletion decision, unless
         * a subclass overrides it.
         */
        public boolean isDeleted(SuperObjectClientBeanDefinition def, SuperObjectClientBean socb) throws Exception {
            return callback.isDeletedDefault(def, socb);
        }
        
    }

    /**
     * The JVM runs the static block once, the first time sessionController is read, and serializes
     * it through class initialization. If connect throws, the error is printed, the field stays
     * null and is never retried, and initializeBehavior then fails at reconnectIfNeeded.
     */
    private static class SessionControllerHolder {
        public static SessionController sessionController;

        static {
            RoiProperties rp = new RoiProperties();
            CredentialObject credential = new CredentialObject();
            // RoiProperties supplies the system user name that the session logs in as, independent
            // of the user who triggered the hook.
            credential.setUserName(rp.getRoiSystemUser());
            credential.setModulInfo("GenericRelationObjectCallBack");
            credential.setAuthInterface(new ServiceAuthInterface());
            try {
                sessionController = SessionController.connect(credential);
            } catch (Exception e) {
                System.err.println("FATAL: GenericRelation session controller could not be initialized");
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Shared by all instances and keyed by relation type. It also stores the plain Behavior class
     * when no property is set, so MetaDb is read at most once per relation type. Entries are never
     * removed, so a changed property is not picked up while this class stays loaded. HashMap is
     * not thread-safe, so every get and put locks on the map itself.
     */
    private static Map<String, Class<Behavior>> behaviorCache = new HashMap<String, Class<Behavior>>();

    @SuppressWarnings("unchecked")
    private synchronized void initializeBehavior(String relationType) throws Exception {
        if (this.behavior == null) {
            Class<Behavior> behaviorClass = null;
            synchronized (GenericRelationObjectCallBack.behaviorCache) {
                behaviorClass = GenericRelationObjectCallBack.behaviorCache.get(relationType);
            }            
            if (behaviorClass == null) {
                SessionController sessionController = SessionControllerHolder.sessionController;
                // The cached controller lives as long as the class. It is reconnected if needed
                // before MetaDb is used.
                sessionController.reconnectIfNeeded();
                MetaDb metaDb = sessionController.getMetaDbInstance();
                String className = null;
                try {
                    // Only the first value of the property counts. A null or empty array, or any
                    // exception while reading, leaves className null and selects the default
                    // Behavior.
                    String[] array = metaDb.getSimplePropertyValue(GenericRelationObjectCallBack.METADB_BASE + relationType + "/CallBackBehavior");
                    if (array != null && array.length > 0) {
                        className = array[0];
                    }
                } catch (Exception e) {
                    // property not readable: the default behavior is used
                }
                if (className != null) {
                    // The cast is unchecked. A loaded class that does not extend Behavior is
                    // cached anyway and fails only when the new instance is assigned to the
                    // behavior field.
                    behaviorClass = (Class<Behavior>)ClassHolder.getClassInstance(className);
                } else {
                    behaviorClass = Behavior.class;
                }
                synchronized (GenericRelationObjectCallBack.behaviorCache) {
                    GenericRelationObjectCallBack.behaviorCache.put(relationType, behaviorClass);
                }
            }
            // The class is shared through the cache, but every callback instance gets its own
            // Behavior object. Any exception from instantiation propagates to the hook that called
            // this.
            this.behavior = behaviorClass.newInstance();
            // This back-link must be set before any hook runs, because Behavior's default methods
            // call through it.
            this.behavior.callback = this;
        }
    }
    
    @Override
    public void executeAfterCreate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        // The bean must be a GenericRelationObjectClientBean, or the cast throws before any
        // behavior runs. Every delegating hook below follows the same two steps: initialize, then
        // delegate.
        this.initializeBehavior(((GenericRelationObjectClientBean)clientBean).getRelationType());
        this.behavior.executeAfterCreate(sessionController, def, clientBean);
    }

    /**
     * Calls super directly, bypassing the behavior. If Behavior called executeAfterCreate on the
     * callback instead, control would return to the behavior and recurse without end. The method
     * is public so Behavior subclasses can reach it.
     */
    public void executeAfterCreateDefault(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        super.executeAfterCreate(sessionController, def, clientBean);
    }

    @Override
    public void executeBeforeUpdate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        this.initializeBehavior(((GenericRelationObjectClientBean)clientBean).getRelationType());
        this.behavior.executeBeforeUpdate(sessionController, def, clientBean);
    }
    
    public void executeBeforeUpdateDefault(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        super.executeBeforeUpdate(sessionController, def, clientBean);
    }

    @Override
    public void executeAfterUpdate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        this.initializeBehavior(((GenericRelationObjectClientBean)clientBean).getRelationType());
        this.behavior.executeAfterUpdate(sessionController, def, clientBean);
    }
    
    public void executeAfterUpdateDefault(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        super.executeAfterUpdate(sessionController, def, clientBean);
    }
    
    @Override
    public void executeBeforeCopy(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        this.initializeBehavior(((GenericRelationObjectClientBean)clientBean).getRelationType());
        this.behavior.executeBeforeCopy(sessionController, def, clientBean);
    }

    public void executeBeforeCopyDefault(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        super.executeBeforeCopy(sessionController, def, clientBean);
    }
    
    @Override
    public void executeAfterCopy(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBeanSource, SuperObjectClientBean clientBeanDestination) throws Exception {
        // A copy takes its relation type from the source bean, not the destination.
        this.initializeBehavior(((GenericRelationObjectClientBean)clientBeanSource).getRelationType());
        this.behavior.executeAfterCopy(sessionController, def, clientBeanSource, clientBeanDestination);
    }
    
    public void executeAfterCopyDefault(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBeanSource, SuperObjectClientBean clientBeanDestination) throws Exception {
        super.executeAfterCopy(sessionController, def, clientBeanSource, clientBeanDestination);
    }
    
    @Override
    public void executeBeforeLeaveAcl(SessionController sessionController, SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition definition, AccessControlListObjectClientBean acl) throws Exception {
        this.initializeBehavior(((GenericRelationObjectClientBean)clientBean).getRelationType());
        this.behavior.executeBeforeLeaveAcl(sessionController, clientBean, definition, acl);
    }
    
    public void executeBeforeLeaveAclDefault(SessionController sessionController, SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition definition, AccessControlListObjectClientBean acl) throws Exception {
        super.executeBeforeLeaveAcl(sessionController, clientBean, definition, acl);
    }
    
    @Override
    public void executeBeforeDelete(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        this.initializeBehavior(((GenericRelationObjectClientBean)clientBean).getRelationType());
        this.behavior.executeBeforeDelete(sessionController, def, clientBean);
    }
    
    public void executeBeforeDeleteDefault(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        super.executeBeforeDelete(sessionController, def, clientBean);
    }
    
    @Override
    public void executeBeforeDeleteToRecycling(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        this.initializeBehavior(((GenericRelationObjectClientBean)clientBean).getRelationType());
        this.behavior.executeBeforeDeleteToRecycling(sessionController, def, clientBean);
    }
    
    public void executeBeforeDeleteToRecyclingDefault(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        super.executeBeforeDeleteToRecycling(sessionController, def, clientBean);
    }
    
    @Override
    public void executeAfterDeleteToRecycling(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        this.initializeBehavior(((GenericRelationObjectClientBean)clientBean).getRelationType());
        this.behavior.executeAfterDeleteToRecycling(sessionController, def, clientBean);
    }
    
    public void executeAfterDeleteToRecyclingDefault(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        super.executeAfterDeleteToRecycling(sessionController, def, clientBean);
    }
    
    @Override
    public void executeBeforeUndelete(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        this.initializeBehavior(((GenericRelationObjectClientBean)clientBean).getRelationType());
        this.behavior.executeBeforeUndelete(sessionController, def, clientBean);
    }
    
    public void executeBeforeUndeleteDefault(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        super.executeBeforeUndelete(sessionController, def, clientBean);
    }
    
    @Override
    public void executeAfterUndelete(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        this.initializeBehavior(((GenericRelationObjectClientBean)clientBean).getRelationType());
        this.behavior.executeAfterUndelete(sessionController, def, clientBean);
    }
    
    public void executeAfterUndeleteDefault(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        super.executeAfterUndelete(sessionController, def, clientBean);
    }
    
    @Override
    public boolean isDeleted(SuperObjectClientBeanDefinition def, SuperObjectClientBean socb) throws Exception {
        // Even this read-only check can trigger the MetaDb lookup and class loading on first use.
        this.initializeBehavior(((GenericRelationObjectClientBean)socb).getRelationType());
        return this.behavior.isDeleted(def, socb);
    }
    
    public boolean isDeletedDefault(SuperObjectClientBeanDefinition def, SuperObjectClientBean socb) throws Exception {
        return super.isDeleted(def, socb);
    }

}
