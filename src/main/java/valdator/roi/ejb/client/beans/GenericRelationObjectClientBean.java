/*
 * Relation client bean whose ACL, delete, undelete, copy and connectivity operations go through a
 * pluggable Behavior chosen by the RELATIONTYPE attribute. On first use, initializeBehavior looks
 * up a class name in the MetaDb for that type, loads it through ClassHolder or falls back to the
 * base Behavior, caches the class per type and instantiates it with a back-reference to this bean.
 * The base Behavior forwards each call to a private *Default method here, which runs the inherited
 * implementation, so a subclass overrides only what it changes.
 */
package valdator.roi.ejb.client.beans;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.common.ClassHolder;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@ObjDoc(groups = ObjDoc.Group.RELATION, description="The Client Bean for the GenericRelationObject Class")
public class GenericRelationObjectClientBean
  extends RelationObjectClientBean
  implements Serializable
{
  private static final long serialVersionUID = 1L;
  
  private static final String METADB_BASE = "MAIN_MODULE_MANAGEMENT/roi/control/genericrelation/";
  public static String CLASS_NAME = "GENERICRELATIONOBJECT";
  public static String RELATIONTYPE_ATTRIBUTE = "RELATIONTYPE";
  
  /**
   * Strategy base class; classes named in the MetaDb must extend it and keep an accessible
   * no-argument constructor, because instances are built with Class.newInstance.
   */
  public static class Behavior
  {
    /**
     * Set by initializeBehavior right after construction; each forwarding method except
     * isConnectedObject dereferences it, so a Behavior built elsewhere without it fails with
     * NullPointerException.
     */
    protected GenericRelationObjectClientBean relation;
    
    public void leaveAcl(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def)
      throws Exception
    {
      this.relation.leaveAclDefault(acl, def);
    }
    
    public void leaveAclToSubObjects(AccessControlListObjectClientBean acl, GlobalObjectClientBeanDefinition def)
      throws Exception
    {
      this.relation.leaveAclToSubObjectsDefault(acl, def);
    }
    
    public void leaveScopeAclsToSubObjects(GlobalObjectClientBeanDefinition def)
      throws Exception
    {
      this.relation.leaveScopeAclsToSubObjectsDefault(def);
    }
    
    public void deleteRightObject(SuperObjectClientBeanDefinition def)
      throws Exception
    {
      this.relation.deleteRightObjectDefault(def);
    }
    
    public void deleteToRecycle(GlobalObjectClientBeanDefinition def)
      throws Exception
    {
      this.relation.deleteToRecycleDefault(def);
    }
    
    public void deleteToRecycle(GlobalObjectClientBeanDefinition def, int relationOffset)
      throws Exception
    {
      this.relation.deleteToRecycleDefault(def, relationOffset);
    }
    
    public void undelete(GlobalObjectClientBeanDefinition def)
      throws Exception
    {
      this.relation.undeleteDefault(def);
    }
    
    public void copyRightObject(SuperObjectClientBeanDefinition def, SuperObjectClientBean newLeftObject)
      throws Exception
    {
      this.relation.copyRightObjectDefault(def, newLeftObject);
    }
    
    public boolean isConnectedObject()
      throws Exception
    {
      return false;
    }
  }
  
  /**
   * Holder class whose static block runs only when sessionController is first read, so the
   * system-user connection is opened lazily, once per class load. If connect throws, the error is
   * printed and the field stays null, and the next initializeBehavior that misses the cache fails
   * with NullPointerException.
   */
  private static class SessionControllerHolder
  {
    public static SessionController sessionController;
    
    static
    {
      RoiProperties rp = new RoiProperties();
      CredentialObject credential = new CredentialObject();
      credential.setUserName(rp.getRoiSystemUser());
      credential.setModulInfo("GenericRelationObjectClientBean");
      credential.setAuthInterface(new ServiceAuthInterface());
      try
      {
        sessionController = SessionController.connect(credential);
      }
      catch (Exception e)
      {
        System.err.println("FATAL: GenericRelation session controller could not be initialized");
        e.printStackTrace();
      }
    }
  }
  
  public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController)
    throws Exception
  {
    return new GenericRelationObjectClientBeanDefinition(sessionController);
  }
  
  /**
   * Transient, so a deserialized bean starts with null and rebuilds its behavior on the next
   * delegated call.
   */
  private transient Behavior behavior;
  /**
   * Shared by all instances and keyed by relation type, so the MetaDb is consulted once per type;
   * each access locks the map itself because HashMap is not thread-safe.
   */
  private static Map<String, Class<Behavior>> behaviorCache = new HashMap();
  
  /**
   * Synchronized on the instance so one bean never builds two behaviors. The lookup and
   * newInstance run outside the map lock, so two beans of a new type may both query the MetaDb,
   * and the later put replaces the entry.
   */
  private synchronized void initializeBehavior()
    throws Exception
  {
    if (this.behavior == null)
    {
      String relationType = getRelationType();
      Class<Behavior> behaviorClass = null;
      synchronized (behaviorCache)
      {
        behaviorClass = (Class)behaviorCache.get(relationType);
      }
      if (behaviorClass == null)
      {
        SessionController sessionController = SessionControllerHolder.sessionController;
        
        // the behavior class for a relation type may be configured in the MetaDb
        sessionController.reconnectIfNeeded();
        MetaDb metaDb = sessionController.getMetaDbInstance();
        String className = null;
        try
        {
          // Only the first value is used; for a relation type TASK the key read is
          // MAIN_MODULE_MANAGEMENT/roi/control/genericrelation/TASK/ClientBeanBehavior.
          String[] array = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roi/control/genericrelation/" + relationType + 
            "/ClientBeanBehavior");
          if ((array != null) && (array.length > 0)) {
            className = array[0];
          }
        }
        catch (Exception e)
        {
          throw e;
        }
        if (className != null) {
          behaviorClass = (Class<Behavior>)ClassHolder.getClassInstance(className);
        } else {
          // With no configured class, the base Behavior reproduces the inherited behavior. This
          // choice is cached too, and nothing shown removes entries, so a MetaDb entry added later
          // is not seen by this class.
          behaviorClass = Behavior.class;
        }
        synchronized (behaviorCache)
        {
          behaviorCache.put(relationType, behaviorClass);
        }
      }
      // The back-reference must be set before any delegated call, since the forwarding methods
      // reach the private defaults through it.
      this.behavior = ((Behavior)behaviorClass.newInstance());
      this.behavior.relation = this;
    }
  }
  
  public void setRelationType(String relationType)
    throws Exception
  {
    setAttribute(RELATIONTYPE_ATTRIBUTE, AttributeValue.newAttributeValueObject(relationType));
  }
  
  @ObjDocAttribute("the relation type")
  public String getRelationType()
    throws Exception
  {
    return getAttribute(RELATIONTYPE_ATTRIBUTE).getString();
  }
  
  public void leaveAcl(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def)
    throws Exception
  {
    // Each public operation below first makes sure the behavior exists, then lets it decide; the
    // base Behavior comes back to the matching *Default method.
    initializeBehavior();
    this.behavior.leaveAcl(acl, def);
  }
  
  /**
   * Private, so only the nested Behavior can reach it. The super call runs
   * RelationObjectClientBean's version directly; calling this.leaveAcl here would loop back into
   * the behavior without end.
   */
  private void leaveAclDefault(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def)
    throws Exception
  {
    super.leaveAcl(acl, def);
  }
  
  public void leaveAclToSubObjects(AccessControlListObjectClientBean acl, GlobalObjectClientBeanDefinition def)
    throws Exception
  {
    initializeBehavior();
    this.behavior.leaveAclToSubObjects(acl, def);
  }
  
  private void leaveAclToSubObjectsDefault(AccessControlListObjectClientBean acl, GlobalObjectClientBeanDefinition def)
    throws Exception
  {
    super.leaveAclToSubObjects(acl, def);
  }
  
  public void leaveScopeAclsToSubObjects(GlobalObjectClientBeanDefinition def)
    throws Exception
  {
    initializeBehavior();
    this.behavior.leaveScopeAclsToSubObjects(def);
  }
  
  private void leaveScopeAclsToSubObjectsDefault(GlobalObjectClientBeanDefinition def)
    throws Exception
  {
    super.leaveScopeAclsToSubObjects(def);
  }
  
  public void deleteRightObject(SuperObjectClientBeanDefinition def)
    throws Exception
  {
    initializeBehavior();
    this.behavior.deleteRightObject(def);
  }
  
  private void deleteRightObjectDefault(SuperObjectClientBeanDefinition def)
    throws Exception
  {
    super.deleteRightObject(def);
  }
  
  public void deleteToRecycle(GlobalObjectClientBeanDefinition def)
    throws Exception
  {
    initializeBehavior();
    this.behavior.deleteToRecycle(def);
  }
  
  private void deleteToRecycleDefault(GlobalObjectClientBeanDefinition def)
    throws Exception
  {
    super.deleteToRecycle(def);
  }
  
  public void deleteToRecycle(GlobalObjectClientBeanDefinition def, int relationOffset)
    throws Exception
  {
    initializeBehavior();
    this.behavior.deleteToRecycle(def, relationOffset);
  }
  
  private void deleteToRecycleDefault(GlobalObjectClientBeanDefinition def, int relationOffset)
    throws Exception
  {
    super.deleteToRecycle(def, relationOffset);
  }
  
  public void undelete(GlobalObjectClientBeanDefinition def)
    throws Exception
  {
    initializeBehavior();
    this.behavior.undelete(def);
  }
  
  private void undeleteDefault(GlobalObjectClientBeanDefinition def)
    throws Exception
  {
    super.undelete(def);
  }
  
  public void copyRightObject(SuperObjectClientBeanDefinition def, SuperObjectClientBean newLeftObject)
    throws Exception
  {
    initializeBehavior();
    this.behavior.copyRightObject(def, newLeftObject);
  }
  
  private void copyRightObjectDefault(SuperObjectClientBeanDefinition def, SuperObjectClientBean newLeftObject)
    throws Exception
  {
    super.copyRightObject(def, newLeftObject);
  }
  
  public boolean isConnectedObject()
    throws Exception
  {
    initializeBehavior();
    return this.behavior.isConnectedObject();
  }
}
