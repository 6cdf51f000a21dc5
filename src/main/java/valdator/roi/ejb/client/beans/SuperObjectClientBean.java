/*
 * Client-side proxy for one stored object, identified by its id. It holds a session-bean and an
 * entity-bean remote reference and keeps a local Hashtable cache of attribute values. Reads
 * compare the shared update counter from UpdateCounterCacheHandler with the counter this bean last
 * saw, and reload the whole cache when they differ. Writes go through the remote session bean
 * inside a transaction and then drop the shared counter entry for the id. It also renders the
 * object as nested XML, an index attribute map or JSON, walking its class and ancestor classes.
 * init or initFromEntity must run first, because most methods call checkInitialized, which throws.
 */
package valdator.roi.ejb.client.beans;

import valdator.commons.statistic.SystemObjectReference;
import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.common.AttributeInfo;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueArray;
import valdator.roi.ejb.common.AttributeValueGlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeValueGlobalObjectClientBeanArray;
import valdator.roi.ejb.common.EJBHomeHolder;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.ejb.common.UpdateCounterCacheHandler;
import valdator.roi.ejb.interfaces.home.ObjectUpdateHandlerHome;
import valdator.roi.ejb.interfaces.remote.ObjectUpdateHandlerRemote;
import valdator.roi.ejb.interfaces.remote.SuperObjectEntityRemote;
import valdator.roi.ejb.interfaces.remote.SuperObjectRemote;
import valdator.roi.exception.RoiException;
import valdator.roi.search.SearchClass;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.ejb.RemoveException;

public class SuperObjectClientBean implements Serializable, SystemObjectReference {
  public static String CLASS_NAME=null;
  /**
   * Counter value that matches the current contents of attributes; getAttribute compares it with
   * the shared counter to decide whether to reload.
   */
  protected long updateCounter=0;
  /**
   * When true, getUpdateCounterInternal and getUpdateCounterInitInternal return the local
   * updateCounter and never contact the update handler.
   */
  protected boolean getNoUpdateCounter=false;
  
  /**
   * setClassName only fills this while it is still null, so the first non-null name wins.
   */
  protected String className=null;
  public static boolean logEnabled=false;

	private Class classObjectEJB = null;
 	private Class classObjectEJBHome = null;

 	/**
 	 * Passed to every remote call; set by init or initFromSessionBean, and copied by clone.
 	 */
 	protected SuperObjectRemote remoteReference = null;
	protected SuperObjectEntityRemote entityRemoteReference = null;
	/**
	 * Forwarded as the last argument of every getXMLTag call made while rendering XML.
	 */
	public boolean globalObjectOnly = false;
    
  /**
   * Set only around the index rendering calls, which clear this flag in a finally block.
   */
  public boolean xmlForIndex=false;
  public boolean withAttributeXMLContent=false;
  public boolean xmlForTextindex=false;
  
  private String jndiNameEJB = null;
  /**
   * Private and never changed in this class, so ancestor classes are always walked for XML start
   * tags and listed under "classnames" in the index map.
   */
  private boolean takeAncestorsIntoIndex=true;
    
  /**
   * Local cache of attribute name to AttributeValue. It is replaced wholesale on reload, and clone
   * hands the same table object to the clone.
   */
  protected Hashtable attributes = new Hashtable();
  protected Long id = null;
  /**
   * Filled by getXMLStartTag with the object's class first and then its ancestors; getXml and
   * getXMLEndTag read it, so the start tag must be built before them.
   */
  protected Vector vXMLClassNames = null;
  /**
   * Reset to empty by getXMLStartTag; getXMLEndTag adds two spaces per closing tag.
   */
  protected String xmlOffset = "";

  protected SessionController sessionController = null;

  public static String ID_ATTRIBUTE = "ID";
  public static String CLASSID_ATTRIBUTE = "CLASSID";

  /**
   * Set by init, initFromEntity or setInitialized; checkInitialized throws while it is false.
   */
  protected boolean initialized = false;

  /**
   * Transient, so it is not serialized; it is created on first use from the home found under
   * "ejb/ObjectUpdateHandler".
   */
  protected transient ObjectUpdateHandlerRemote objectUpdateHandlerRemote=null;

  /**
   * Looks up the cached companion by id; it may be null, which every caller here checks.
   */
  public SuperObjectClientCachedBean getCachedBean()
  {
    return SuperObjectClientCachedBean.getCachedBean(id);
  }

  public String getJndiNameEJB()
  {
    return jndiNameEJB;
  }

  public void setJndiNameEJB(String jndiNameEJB)
  {
    this.jndiNameEJB=jndiNameEJB;
  }

  
  public Class getClassObjectEJBHome()
  {
  	return classObjectEJBHome;
  }
  
  public void setClassObjectEJBHome(Class classObjectEJBHome)
  {
  	this.classObjectEJBHome=classObjectEJBHome;
  }

  
  public Class getClassObjectEJB()
  {
  	return classObjectEJB;
  }
  
  public void setClassObjectEJB(Class classObjectEJB)
  {
  	this.classObjectEJB=classObjectEJB;
  }
    
  public void setSessionController(SessionController sessionController)
  {
	  this.sessionController = sessionController;
  }
    
    protected long getUpdateCounter() throws Exception
    {
      // The shared counter for this object, as held by the cache handler; getAttribute compares it
      // with updateCounter.
      return UpdateCounterCacheHandler.getInstance().getUpdateCounter(this);
    }
    
    public long getMyUpdateCounter()
    {
      return updateCounter;
    }
    
    public void setMyUpdateCounter(long uc)
    {
      updateCounter=uc;
    }
    
    /**
     * Used by init to seed updateCounter, so the first getAttribute reloads only if the object
     * changed after init.
     */
    protected long getUpdateCounterInit() throws Exception
    {
      long uc=UpdateCounterCacheHandler.getInstance().getUpdateCounterInit(this);
      if(logEnabled) doLog("Getting initial updatecounter: id="+id+", counter="+uc);
      
      return uc;
    }
    
    /**
     * Reads the counter directly from the update handler bean, which is created and kept in the
     * transient field on first use. A failure to create it is only printed to stderr; the counter
     * call is still made afterwards.
     */
    public  long getUpdateCounterInternal() throws Exception
    {
      if(!getNoUpdateCounter)
      {
      try{
        if(objectUpdateHandlerRemote==null)
        {
          ObjectUpdateHandlerHome updateHandler = 
            (ObjectUpdateHandlerHome)EJBHomeHolder.getHome("ejb/ObjectUpdateHandler");
          objectUpdateHandlerRemote = (ObjectUpdateHandlerRemote)updateHandler.create();
        } 
        } catch(Exception e){System.err.println("Error getting ObjectUpdateHandler Remote");}
        
        return objectUpdateHandlerRemote.getUpdateCounter(id);
      }
      else
        return updateCounter;
    }
    
    public  long getUpdateCounterInitInternal() throws Exception
    {
      // Same flow as getUpdateCounterInternal, but asks the handler for the initial counter value.
      if(!getNoUpdateCounter)
      {
        try{
        if(objectUpdateHandlerRemote==null)
        {
		  ObjectUpdateHandlerHome updateHandler = 
			(ObjectUpdateHandlerHome)EJBHomeHolder.getHome("ejb/ObjectUpdateHandler");
		  objectUpdateHandlerRemote = (ObjectUpdateHandlerRemote)updateHandler.create();
        } 
        } catch(Exception e){System.err.println("Error getting ObjectUpdateHandler Remote");}
  
        return objectUpdateHandlerRemote.getUpdateCounterInit(id);
      }
      else
        return updateCounter;
    }

  @ObjDocAttribute("get the ID of this Object")	
  public Long getId() {
	checkInitialized();
    return id;
  }

  @ObjDocAttribute("get the ID of this Object")	
  public String getID() {
	return String.valueOf(getId());
  }

  @Override
  public boolean equals(Object other) {
	return (other instanceof SuperObjectClientBean)
		&& getID().equals(((SuperObjectClientBean) other).getID());
  }

  @Override
  public int hashCode() {
	return getId().hashCode();
  }

  /**
   * Reads CLASSID through getAttribute, so this may trigger a full reload when the shared counter
   * has moved.
   */
  public Long getClassId() throws Exception {
	return new Long(getAttribute(CLASSID_ATTRIBUTE).getLong());
  }

  public String getClassName() throws Exception {
    return className;
  }

  /**
   * Only the first non-null name sticks: setClassName("A") followed by setClassName("B") keeps
   * "A".
   */
  public void setClassName(String newClassName) throws Exception {
    if (className == null)
      className = newClassName;
  }
  
  public boolean isWithAttributeXMLContent() {
      return withAttributeXMLContent;
  }

  public void setWithAttributeXMLContent(boolean withAttributeXMLContent) {
      this.withAttributeXMLContent = withAttributeXMLContent;
  }

  public void resetUpdateCounter() throws Exception
  {
    // Removes the shared counter entry for this id from UpdateCounterCacheHandler.
    UpdateCounterCacheHandler.removeUpdateCounter(getId());
  }

  /**
   * Writes remotely first and then updates the local cache, both inside a RoiTransactionHandler.
   * rth is nulled right after end(), so the finally block aborts only when a step before end()
   * threw. The exception is rethrown, so the counter removal after the try runs only on success.
   */
  public void setAttribute(String attribute,AttributeValue value) throws Exception {
    RoiTransactionHandler rth=null;
    try{
        rth=new RoiTransactionHandler();
        rth.begin();
    checkInitialized();
    
    SuperObjectRemote sor = getRemoteReference();
    sor.setAttribute(sessionController,this,id,attribute, value,entityRemoteReference);

    if (attributes.containsKey(attribute)) {
      attributes.remove(attribute);
    }
    attributes.put(attribute,value);
    
    rth.end();
    rth=null;
    }
    catch(Exception e)
    {
      e.printStackTrace(System.err);
      System.err.println("Exception");
      throw e;
    }
    finally
    {
      // Errors from abort are swallowed so that they cannot hide the original exception.
      try{if(rth!=null){rth.abort();rth=null;}}catch(Exception e){}
    }
    if(logEnabled) doLog("Remove from updatecountercache setAttribute id="+id);
    // Removing the shared counter entry after the write makes the next counter read differ from
    // the stored updateCounter, so other readers reload.
    UpdateCounterCacheHandler.getInstance().removeUpdateCounter(getId());
  }
  
  /**
   * Each array edit builds a fresh definition, records one change in it and sends it through
   * update. The definition comes from getNewDefinition, which returns null in this class, so these
   * methods rely on a subclass override.
   */
  public void addArrayElement(String attribute, AttributeValue value) throws Exception {
    checkInitialized();
    SuperObjectClientBeanDefinition def = getNewDefinition(sessionController);
    def.addArrayElement(attribute,value);
    update(def);
  }

  public void removeArrayElement(String attribute, AttributeValue value) throws Exception {
    checkInitialized();
    SuperObjectClientBeanDefinition def = getNewDefinition(sessionController);
    def.removeArrayElement(attribute,value);
    update(def);
  }

  public void removeArrayElementAt(String attribute, long pos) throws Exception {
    checkInitialized();
    SuperObjectClientBeanDefinition def = getNewDefinition(sessionController);
    def.removeArrayElementAt(attribute,pos);
    update(def);
  }

  public void insertArrayElementAt(String attribute, AttributeValue value, long pos) throws Exception {
    checkInitialized();
    SuperObjectClientBeanDefinition def = getNewDefinition(sessionController);
    def.insertArrayElementAt(attribute,value,pos);
    update(def);
  }

  /**
   * Changes only the local cache. There is no remote write and no counter change, so a later
   * reload overwrites this value.
   */
  public void setAttributeInternal(String attribute,AttributeValue value) throws Exception {
    checkInitialized();
    if (attributes.containsKey(attribute)) {
      attributes.remove(attribute);
    }
    attributes.put(attribute,value);
  }
  
  protected void invalidateAllAttributes() throws Exception
  {
    SuperObjectClientCachedBean cachedBean=getCachedBean();
    if(cachedBean!=null)
      cachedBean.invalidateAllAttributes();
  }

  /**
   * ClassObjectClientBean and AttributeObjectClientBean skip the counter check. Every other bean
   * compares the shared counter with updateCounter and, on a mismatch, reloads all attributes from
   * the entity bean. For example, with a local counter of 5 and a shared counter of 7, the cache
   * is reloaded and updateCounter becomes 7; a later call that sees 7 is served from the cache.
   * The result is null when the attribute is missing even after the remote fetch below.
   */
  public AttributeValue getAttribute(String attribute) throws Exception
  {
    checkInitialized();
    
    AttributeValue av = null;
    if (!(this instanceof ClassObjectClientBean) && !(this instanceof AttributeObjectClientBean))
    {
      long update=getUpdateCounter();
      
      if(logEnabled) doLog("Getting updatecounter (1): id="+id+", counterOld="+updateCounter+", counterNew="+update);
      
      if(update!=updateCounter)
      {      
        // The cached companion is invalidated before the reload, so it never holds stale values
        // next to the new counter.
        invalidateAllAttributes();
                
        attributes=getEntityRemoteReference().getAttributes(sessionController);

        updateCounter=update;
        
        SuperObjectClientCachedBean cachedBean=getCachedBean();
        if(cachedBean!=null)
        {
          // A clone is handed over, so later puts into this bean's table do not change the
          // companion's copy.
          cachedBean.setAttributes((Hashtable)attributes.clone());
          cachedBean.setUpdateCounter(update);
        }
      }
    }

    av = (AttributeValue)attributes.get(attribute);
      
    if (av == null) {
      try{
      // On a cache miss the remote call may return several attributes at once. All of them are
      // cached, and the one whose key matches is returned.
      Map<String,AttributeValue> remAttributes=getRemoteReference().getAttributeArray(sessionController,id, attribute,getEntityRemoteReference());
      for(Map.Entry<String,AttributeValue> entry:remAttributes.entrySet()){
        if(entry.getKey().equals(attribute)) av=entry.getValue();//attribute is also in the list
        attributes.put(entry.getKey(),entry.getValue());
      }
      }catch(Exception t){System.err.println("ALARM: getAttribute: "+attribute+", av: "+av+", "+attributes);throw t;}
      SuperObjectClientCachedBean cachedBean=getCachedBean();
      if(cachedBean!=null)
        cachedBean.setAttributes((Hashtable)attributes.clone());
    }


    return av;
  }

  /**
   * Returns the live table, not a copy; changes made by the caller land directly in this bean's
   * cache.
   */
  public Hashtable getAttributes() throws Exception
  {
    checkInitialized();
    return attributes;
  }

  /**
   * Replaces the cache without touching updateCounter.
   */
  public void setAttributes(Hashtable ht) throws Exception
  {
    checkInitialized();
    attributes=ht;
  }

  public SuperObjectEntityRemote getEntityRemoteReference() throws Exception
  {
  	return entityRemoteReference;
  }

  /**
   * Stores the controller returned by sessionController.getSessionController(), not the argument
   * itself. All fields and the initialized flag are set before the initial counter is fetched,
   * because getUpdateCounterInit passes this bean to the cache handler.
   */
  public void init(SuperObjectRemote remote,SuperObjectEntityRemote entityRemote,SessionController sessionController, Long id) throws Exception {
    remoteReference = remote;
    entityRemoteReference = entityRemote;
    this.sessionController = sessionController.getSessionController();
    this.id = id;
    this.initialized = true;
    this.updateCounter=getUpdateCounterInit();
  }

  /**
   * Sets no remote references and reads no counter; methods that call the remote beans also need
   * initFromSessionBean.
   */
  public void initFromEntity(SessionController sessionController, Long id) {
    this.sessionController = sessionController;
    this.id = id;
    this.initialized = true;
  }

  /**
   * Sets only the two remote references and leaves initialized unchanged.
   */
  public void initFromSessionBean(SuperObjectRemote remote,SuperObjectEntityRemote entityRemote) {
    remoteReference = remote;
    entityRemoteReference = entityRemote;
  }



  protected SuperObjectRemote getRemoteReference() throws Exception{
	return remoteReference;
  }

  /**
   * Prints a stack trace of the call site, then throws with the id in the message.
   */
  protected void checkInitialized() {
    if (!initialized)
    {
      new Throwable("ClientBean has not been initialized").printStackTrace();
      throw new RuntimeException("ClientBean has not been initialized: " + id);
    }
  }

  public void delete() throws Exception {
    delete(null);
  }
  
  /**
   * A null definition is replaced by getNewDefinition. RemoveException is passed to
   * ExceptionUtils.handleException; other exceptions propagate after the finally block aborts the
   * transaction.
   */
  public void delete(SuperObjectClientBeanDefinition def) throws Exception {
	  RoiTransactionHandler rth = null;    
	  try{
	        rth = new RoiTransactionHandler();
	        rth.begin();
	  
	  if(def == null){ def = getNewDefinition(sessionController); }
      remoteReference.delete(sessionController,this,def,getEntityRemoteReference());
	        
	        rth.end();
	        rth = null;
	  }
      catch(RemoveException e)
      {
        ExceptionUtils.handleException(e);
      }
	  finally{
	        try{if(rth != null){rth.abort();rth = null;}
	        }catch (Exception e){}
	  }
  }

	/**
	 * Returns null in this class; callers such as the array edits and delete(null) depend on a
	 * subclass returning a real definition.
	 */
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
  {
    return null;
  }
  
	/**
	 * Asks the remote session bean to fill a fresh definition with this object's current state.
	 */
	public SuperObjectClientBeanDefinition getDefinition(SessionController sessionController) throws Exception
  {
  	SuperObjectClientBeanDefinition superObjectClientBeanDefinition = getNewDefinition(sessionController);
  	return remoteReference.getDefinition(sessionController,this,superObjectClientBeanDefinition,getEntityRemoteReference());
  }

    public SuperObjectClientBean copy(SuperObjectClientBeanDefinition superObjectClientBeanDefinition) throws Exception
  {
    SuperObjectClientBean sRet=null;
    RoiTransactionHandler rth=null;
    try{
      rth=new RoiTransactionHandler();
      rth.begin();
      
      // Marks the definition with the "CopySuperObjectClientBean" system option before it is
      // passed to the remote copy.
      superObjectClientBeanDefinition.setSystemOption("CopySuperObjectClientBean","");
  
      // There is no catch block, so a failure here propagates to the caller after the finally
      // block aborts the transaction.
      sRet=remoteReference.copy(sessionController,this,superObjectClientBeanDefinition,getEntityRemoteReference());
      
      rth.end();
      rth=null;
    }
    finally
    {
      try{if(rth!=null){rth.abort();rth=null;}}catch(Exception e){}
    }
	return sRet;
  }
    
    public SessionController getSessionController()
    {
        return this.sessionController;
    }
    
    /**
     * Emits closing tags in list order, the object's own class first, which mirrors the reversed
     * opening tags. vXMLClassNames must already be filled by getXMLStartTag.
     */
    public String getXMLEndTag(SessionController sessionController)
           throws Exception
    {
      StringBuffer xml=new StringBuffer();
      
      int len=vXMLClassNames.size();
      
      for(int i=0;i<len;i++)
      {
        xml.append("</"+((ClassObjectClientBean)vXMLClassNames.elementAt(i)).getUniqueName()+">\n");
        xmlOffset+="  ";
      }
      
      return xml.toString();
    }
        
    /**
     * Collects the class chain and then writes opening tags from the root down. For a class C
     * under B under root A, the list becomes [C, B, A] and the output is <A ID="42">, <B>, <C>.
     */
    public String getXMLStartTag(SessionController sessionController)
           throws Exception
    {
      StringBuffer xml=new StringBuffer();
      ClassObjectClientBean suCocb;
      
      ClassObjectClientBean cocb=sessionController.getClassObject(getClassName());
      vXMLClassNames=new Vector();
      xmlOffset="";
      
      vXMLClassNames.addElement(cocb);
      if(takeAncestorsIntoIndex)
      {
        while(true)
        {
          suCocb=cocb.getSuperClass(sessionController);
          vXMLClassNames.addElement(suCocb);
          // The root is recognised as the class whose superclass has the same id as itself.
          if(suCocb.getId().longValue()==((suCocb.getSuperClass(sessionController)).getId()).longValue())
            break;
          cocb=suCocb;
        }
      }
      
      int len=vXMLClassNames.size();
      int i=len-1;
      // Only the first tag written, the outermost one, carries the ID attribute; str is cleared
      // after the first pass.
      String str=" ID=\""+getId()+"\"";
      int j=0;

      for(j=0;i>=0;i--,j++)
      {
        xml.append("<"+((ClassObjectClientBean)vXMLClassNames.elementAt(i)).getUniqueName()+str+">\n");
        str="";
      }
      
      return xml.toString();
    }
  
  public String getXml()
  throws Exception
  {
    return getXml(true);
  }
  
  /**
   * Builds JSON by string concatenation from the map filled by fillIndexAttributes. Each key maps
   * to an object with "datatype" and "value", or to a list of such objects for arrays. Only double
   * quotes in String values are escaped; every other value is written with its toString inside
   * quotes. For example, He said "hi" becomes "value":"He said \"hi\"". Key order follows HashMap
   * iteration and is not fixed.
   */
  public String getIndexJson() throws Exception
  {
    Map<String, AttributeInfo> attributes = new HashMap<String, AttributeInfo>();
    fillIndexAttributes(attributes, null);
    String json = "{";
    String sep2 = "";
    for (Map.Entry<String, AttributeInfo> entry : attributes.entrySet())
    {
      json += sep2 + "\"" + entry.getKey() + "\":";
      AttributeInfo value = entry.getValue();
      if (value.array)
      {
        List<Object> l = (List<Object>) value.value;
        json += "[";
        String sep = "";
        for (Object o : l)
        {
          if (o instanceof String)
          {
            String s = (String) o;
            s = s.replace("\"", "\\\"");
            o = s;
          }
          json += sep + "{";
          json += "\"datatype\": \"" + value.dataType + "\",";
          json += "\"value\":\"" + o + "\"";
          json += "}";
          sep = ",";
        }
        json += "]";
      }
      else
      {
        Object o = value.value;
        if (o instanceof String)
        {
          String s = (String) o;
          s = s.replace("\"", "\\\"");
          o = s;
        }
        json += "{";
        json += "\"datatype\":\"" + value.dataType + "\",";
        json += "\"value\":\"" + o + "\"";
        json += "}";
      }

      sep2 = ",";
    }
    json += "}";
    return json;
  }

  /**
   * Stores the flag on the bean, so it also applies to later XML calls.
   */
  public String getParseableXml(boolean globalObjectOnly)
    throws Exception
  {
    this.globalObjectOnly = globalObjectOnly;
    return getParseableXml();
  }

    
  /**
   * Turns on the index flags and forces globalObjectOnly to true; xmlForIndex is cleared in
   * finally even when rendering throws.
   */
  public String getParseableForIndexXml()
  throws Exception
  {
    xmlForIndex=true;
    withAttributeXMLContent=true;
    xmlForTextindex=true;
    String xml=null;
    try
    {
    xml=getParseableXml(true);
    }
    finally{xmlForIndex=false;}
    
    return xml;
  }
  
    public String getXmlNormalOrIndex(boolean forTextIndex)
        throws Exception
    {
      // The text-index branch turns on the index flags and clears xmlForIndex and xmlForTextindex
      // in finally.
      if(forTextIndex)
      {
        xmlForIndex=true;
        withAttributeXMLContent=true;
        xmlForTextindex=true;
        try{
        String xml=getXml();
        return xml;
        }
        finally{xmlForIndex=false;xmlForTextindex=false;}
      }
      else
      {
        return getXml();
      }
    }
    
    /**
     * Prefixes the header from RoiProperties and a newline to the full XML, end tags included.
     */
    public String getParseableXml()
       throws Exception
    {
       StringBuffer sb=new StringBuffer();
       RoiProperties rp = new RoiProperties();
       sb.append(rp.getXMLHeaderForParsedXML());
       sb.append("\n");
       sb.append(getXml());
       return sb.toString();
    }
  
    /**
     * Walks the object's class and then each superclass until one is its own superclass. For every
     * attribute defined on each class it adds entries to the map: OWNER gets its raw value plus an
     * _uuid list when it refers to a global object, ACL gets merged ids, uuids and an admins flag,
     * and other attributes go through the three-argument overload. Class names seen are gathered
     * into "classnames".
     */
    public void fillIndexAttributes(Map<String, AttributeInfo> attributes, GlobalObjectClientBean mainObject)
            throws Exception
    {
      List<String> classNames = new ArrayList<String>();
      ClassObjectClientBean suCocb;
      ClassObjectClientBean cocb=sessionController.getClassObject(getClassName());
      AttributeInfo.put(attributes, "classname", AttributeInfo.getFromObject(cocb.getName()));

      AttributeInfo.put(attributes, "id", AttributeInfo.getFromObject(getId()));
      AttributeValue av;
      String key;
      Enumeration attrEnum;
      Hashtable myAttributes;
      while(true)
      {
        myAttributes=sessionController.getAllAttributesFromClassId(cocb.getId());
        attrEnum = myAttributes.keys();
        while(attrEnum.hasMoreElements())
        {
          key=attrEnum.nextElement().toString();
          // The owner value is always stored as a one-element list under the lowercased key, e.g.
          // "owner"; "owner_uuid" is added only when the referenced object resolves.
          if(key.equalsIgnoreCase(GlobalObjectClientBean.OWNER_ATTRIBUTE))
          {
            av=getAttribute(key);
            Object v = av.getAttributeValue();
            if(av instanceof AttributeValueGlobalObjectClientBean)
            {
              GlobalObjectClientBean obj = ((AttributeValueGlobalObjectClientBean)av).getGlobalObjectClientBean(sessionController);
              if (obj!=null)
              {
                String uuid=obj.getUUID();
                List<Object> valObjs = new ArrayList<Object>();
                valObjs.add(uuid);
                AttributeInfo.put(attributes, key.toLowerCase()+"_uuid", AttributeInfo.getFromObject(valObjs));
              }
            }
            List<Object> valObjs = new ArrayList<Object>();
            valObjs.add(v);
            AttributeInfo.put(attributes, key.toLowerCase(), AttributeInfo.getFromObject(valObjs));
          }
          else if (key.equalsIgnoreCase(GlobalObjectClientBean.ACL_ATTRIBUTE))
          {
            {
                List<Long> aclIds = new ArrayList<Long>();
                List<String> aclIdsUuid = new ArrayList<String>();
                boolean adminsAffected=true;
                // The cast means the ACL branch assumes this bean is a GlobalObjectClientBean.
                // Duplicate ACL ids are skipped. adminsAffected stays true only if every distinct
                // ACL reports true, and stays true when there are no ACLs.
                for(long aclId:((GlobalObjectClientBean)this).getAllAclIDs())
                {
                  if (!aclIds.contains(aclId))
                  {
                    AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean) sessionController.getGlobalObjectById(aclId);
                    aclIds.add(aclId);
                    aclIdsUuid.add(acl.getUUID());
                    adminsAffected = adminsAffected && acl.getAdminsAffected();
                  }
                }
                AttributeInfo.put(attributes, "acl", AttributeInfo.getFromObject(aclIds));
                AttributeInfo.put(attributes, "acl_uuid", AttributeInfo.getFromObject(aclIdsUuid));
                AttributeInfo.put(attributes, "acl_adminsaffected", Boolean.valueOf(adminsAffected));
            }
          }
          else
          {
            av=getAttribute(key);
            fillIndexAttributes(attributes, key, av);
          }
        }
        
        if(takeAncestorsIntoIndex)
        {
          String cName = cocb.getName();
          if(!(classNames.contains(cName)))
            classNames.add(cName);
        }
        
        suCocb=cocb.getSuperClass(sessionController);
        
        // The loop stops at the root, detected by equals here rather than the id comparison used
        // in getXMLStartTag.
        if(suCocb.equals(cocb))
          break;
        
        cocb=suCocb;
      }

      AttributeInfo.put(attributes, "classnames", AttributeInfo.getFromObject(classNames));
    }

  /**
   * For arrays it stores the raw values as a list and, for global-object arrays, a parallel
   * "_uuid" list. Null arrays add nothing. Keys are lowercased, so "TAGS" becomes "tags" and
   * "tags_uuid".
   */
  protected void fillIndexAttributes(Map<String, AttributeInfo> attributes, String key, AttributeValue av) throws Exception
  {
    if(av instanceof AttributeValueArray)
    {
      AttributeValueArray avArr = (AttributeValueArray)av;
      Object[] vals=avArr.getAttributeValueArray(sessionController);
      if(vals!=null)
      {
        List<Object> valObjs = new ArrayList<Object>();
        for(Object v : vals)
        {
          valObjs.add(v);
        }
        AttributeInfo.put(attributes, key.toLowerCase(), AttributeInfo.getFromObject(valObjs, avArr));
      }
      if(av instanceof AttributeValueGlobalObjectClientBeanArray)
      {
        AttributeValueGlobalObjectClientBeanArray goArr = (AttributeValueGlobalObjectClientBeanArray)av;
        GlobalObjectClientBean[] objs = goArr.getGlobalObjectClientBeanArray(sessionController);
        if(objs!=null)
        {
          List<Object> valObjs = new ArrayList<Object>();
          for(GlobalObjectClientBean obj : objs)
          {
            valObjs.add(obj.getUUID());
          }
          AttributeInfo.put(attributes, key.toLowerCase()+"_uuid", AttributeInfo.getFromObject(valObjs));
        }
      }
    }
    else
    {
      av.getAttributeValue();
      if(av instanceof AttributeValueGlobalObjectClientBean)
      {
        GlobalObjectClientBean obj = null;
        try
        {
          obj = ((AttributeValueGlobalObjectClientBean)av).getGlobalObjectClientBean(sessionController);
        }
        catch (RoiException e)
        {
          // RoiException code 101 is swallowed, so only the "_uuid" entry is left out; any other
          // error code is rethrown.
          if(e.getErrorCode() != 101) throw e;
        }
        if (obj!=null)
        {
          AttributeInfo.put(attributes, key.toLowerCase()+"_uuid", AttributeInfo.getFromObject(obj.getUUID()));
        }
      }
      // Single values are stored as the AttributeValue itself, not its raw value.
      AttributeInfo.put(attributes, key.toLowerCase(), av);
    }
  }

    /**
     * Writes the start tags, then each class's attributes from the root class down, so inherited
     * attributes come first. ACL is written only when xmlForTextindex is set, as one element
     * holding all ACL ids separated by spaces, e.g. ids 3 and 9 give ID="3 9" and content 3 9,
     * followed by an ACL_ADMINSAFFECTED element. With withEndTag false the tags are left open for
     * the caller to close with getXMLEndTag.
     */
    public String getXml(boolean withEndTag)
       throws Exception
    {
      StringBuffer sb=new StringBuffer();
      
      sb.append(getXMLStartTag(sessionController));
  
      int len=vXMLClassNames.size();
      ClassObjectClientBean cocb;
      String key;
      Enumeration attrEnum;
      Hashtable myAttributes;
      for(int i=len-1;i>=0;i--)
      {
        cocb=(ClassObjectClientBean)vXMLClassNames.elementAt(i);
        myAttributes=sessionController.getAllAttributesFromClassId(cocb.getId());
        attrEnum = myAttributes.keys();
        while(attrEnum.hasMoreElements())
        {
          key=attrEnum.nextElement().toString();
          if(!key.equalsIgnoreCase(GlobalObjectClientBean.ACL_ATTRIBUTE))
            sb.append(getAttribute(key).getXMLTag(sessionController,key,globalObjectOnly));
          else if(xmlForTextindex)
          {
            String sAllAclIds="";
            String blank = "";
            boolean adminsAffected=true;
            AccessControlListObjectClientBean acl;
            for(long aclId:((GlobalObjectClientBean)this).getAllAclIDs())
            {
              acl = (AccessControlListObjectClientBean) sessionController.getGlobalObjectById(aclId);
              sAllAclIds+=(blank+aclId);
              blank=" ";
              adminsAffected = adminsAffected && acl.getAdminsAffected();
            }
            sb.append("<");
            sb.append(GlobalObjectClientBean.ACL_ATTRIBUTE);
            sb.append(" DataType=\"GLOBALOBJECT\" ID=\"");
            sb.append(sAllAclIds);
            sb.append("\">");
            sb.append(sAllAclIds);
            sb.append("</");
            sb.append(GlobalObjectClientBean.ACL_ATTRIBUTE);
            sb.append(">\n<ACL_ADMINSAFFECTED DataType=\"BOOLEAN\">");
            sb.append(adminsAffected);
            sb.append("</ACL_ADMINSAFFECTED>");
          }
            // Runs for every key, including an ACL that was not written, which then adds only a
            // newline.
            sb.append("\n");
        }
      }
      
      if(withEndTag) sb.append(getXMLEndTag(sessionController));
      
      return sb.toString();
    }
    
    /**
     * Covers only attributes defined directly on the object's own class id, not those of its
     * ancestors, and needs no prior getXMLStartTag call.
     */
    public StringBuffer getMyAttributesAsXML()
               throws Exception
    {
      StringBuffer sb=new StringBuffer();
      
      Hashtable myAttributes=sessionController.getAllAttributesFromClassId(getClassId());
      AttributeValue av;
      String key;
      Enumeration attrEnum = myAttributes.keys();
      AttributeObjectClientBean aocb;
      while(attrEnum.hasMoreElements())
      {
        key=attrEnum.nextElement().toString();
        aocb=(AttributeObjectClientBean)myAttributes.get(key);
        av=getAttribute(key);
        sb.append(av.getXMLTag(sessionController,key,globalObjectOnly));
        sb.append("\n");
      }
      return sb;
    }

  public void update(SuperObjectClientBeanDefinition socbd) throws Exception
  {
    checkInitialized();
    
    // The try-with-resources Transaction reaches commit only when the remote update and the
    // counter removal both succeed.
    try(Transaction t=new Transaction()){
    
    getRemoteReference().update(sessionController,this,socbd,getEntityRemoteReference());
    
    if(logEnabled) doLog("Remove from updatecountercache update id="+id);
    UpdateCounterCacheHandler.removeUpdateCounter(id);
    t.commit();
    }
  }
    
        
  /**
   * Copies state into the supplied instance and returns it. attributes and vXMLClassNames are
   * shared by reference, not duplicated. The session controller comes from the parameter.
   * jndiNameEJB, the class objects and the xmlForIndex and xmlForTextindex flags are not copied.
   */
  public SuperObjectClientBean clone(SuperObjectClientBean clonedObject,SessionController sessionController)
  {
  clonedObject.updateCounter=updateCounter;
  clonedObject.getNoUpdateCounter=getNoUpdateCounter;
  
  clonedObject.className=className;

  clonedObject.remoteReference=remoteReference;
  clonedObject.entityRemoteReference=entityRemoteReference;
  clonedObject.globalObjectOnly=globalObjectOnly;
  clonedObject.withAttributeXMLContent=withAttributeXMLContent;
  clonedObject.attributes=attributes;
  clonedObject.id=id;
  clonedObject.vXMLClassNames=vXMLClassNames;
  clonedObject.xmlOffset=xmlOffset;
  clonedObject.sessionController=sessionController;
  clonedObject.initialized=initialized;
  clonedObject.objectUpdateHandlerRemote=objectUpdateHandlerRemote;
  
  return clonedObject;
  }
  
  
	public boolean isGlobalObjectOnly()
	{
	  return globalObjectOnly;
	}

	public void setGlobalObjectOnly(boolean globalObjectOnly)
	{
	  this.globalObjectOnly=globalObjectOnly;
	}

    public String getXmlOffset() {
        return xmlOffset;
    }

    public void setXmlOffset(String xmlOffset) {
        this.xmlOffset = xmlOffset;
    }

    public Vector getvXMLClassNames() {
        return vXMLClassNames;
    }

    public void setvXMLClassNames(Vector vXMLClassNames) {
        this.vXMLClassNames = vXMLClassNames;
    }

    public boolean getGetNoUpdateCounter() {
        return getNoUpdateCounter;
    }

    public void setGetNoUpdateCounter(boolean b) {
        getNoUpdateCounter = b;
    }

    public void setInitialized(boolean b) {
        initialized = b;
    }

  public void setObjectUpdateHandlerRemote(ObjectUpdateHandlerRemote r) {
    objectUpdateHandlerRemote = r;
  }

  public ObjectUpdateHandlerRemote getObjectUpdateHandlerRemote() {
    return objectUpdateHandlerRemote;
  }
    
  /**
   * Checks logEnabled again, so direct calls are silent while logging is off; callers check it
   * first to avoid building the message.
   */
  public static void doLog(String msg)
  {
    if(logEnabled) System.out.println("ClientBean, "+Thread.currentThread().getName()+": "+msg);
  }

  /**
   * Single-element class-name arrays reused by every isExisting search.
   */
  private static final String[] classNamesGlobalObject = new String[]{GlobalObjectClientBean.CLASS_NAME};
  private static final String[] classNamesInternalObject = new String[]{InternalObjectClientBean.CLASS_NAME};
  private static final String[] classNamesDataBaseObject = new String[]{DataBaseObjectClientBean.CLASS_NAME};

  /**
   * Searches the base class that matches this bean's type for an ID equal to this id. Search
   * errors are swallowed, which leaves items null, and the result is false. Any hit is then
   * confirmed by comparing ids. A bean of any other type logs to stderr and returns false.
   */
  public boolean isExisting()
  {
    SearchClass sc = new SearchClass(sessionController);
    sc.setBindOn();
    SuperObjectClientBean[] items=null;
    
    if(this instanceof GlobalObjectClientBean)
    {
      try{
        sc.setClassname(classNamesGlobalObject);
        sc.setAttributeEQUAL(GlobalObjectClientBean.CLASS_NAME,GlobalObjectClientBean.ID_ATTRIBUTE,id,false);
        sc.openSearch(GlobalObjectClientBean.CLASS_NAME);
        items=sc.getItems();
      }catch(Exception e){}
    }
    else if(this instanceof InternalObjectClientBean)
    {
      try{
        sc.setClassname(classNamesInternalObject);
        sc.setAttributeEQUAL(InternalObjectClientBean.CLASS_NAME,InternalObjectClientBean.ID_ATTRIBUTE,id,false);
        sc.openSearch(InternalObjectClientBean.CLASS_NAME);
        items=sc.getItemsInternalObject();
      }catch(Exception e){}
    }
    else if(this instanceof DataBaseObjectClientBean)
    {
      try{
        sc.setClassname(classNamesDataBaseObject);
        sc.setAttributeEQUAL(DataBaseObjectClientBean.CLASS_NAME,DataBaseObjectClientBean.ID_ATTRIBUTE,id,false);
        sc.openSearch(DataBaseObjectClientBean.CLASS_NAME);
        items=sc.getItemsDataBaseObject();
      }catch(Exception e){}
    }
    else
    {
      System.err.println("SuperObjectClientBean.isExisting(): Unknown client bean class " + this.getClass().getCanonicalName());
    }

    if(items==null) return false;
    for (SuperObjectClientBean item : items)
    {
      try{if (item.getId().equals(id)) return true;}catch(Exception e){e.printStackTrace();}
    }
    return false;
  }

  public int makeAuditEntry()
  {
    // Default audit action for this class: AuditUtil.ACTION_EXT_NORMAL.
    return AuditUtil.ACTION_EXT_NORMAL;
  }

  public void setUUID(String uuid) throws Exception
  {
    //Nothing to do here, we do not have UUIDs
  }

  public String getUUID() throws Exception
  {
    // This class keeps no UUID, so null is always returned here.
    return null;
  }

  public boolean sendUpdateEvents()
  {
    // Returns true in this class.
    return true;
  }

  /**
   * Lists class names from the object's own class up to the root, each once: C under B under root
   * A gives [C, B, A]. The loop ends when a class's superclass equals itself.
   */
  public List<String> getInstanceOf() throws Exception
  {
    List<String> classNames = new ArrayList<String>();
    ClassObjectClientBean next = sessionController.getClassObject(getClassId());
    ClassObjectClientBean current;
    do
    {
      current = next;
      classNames.add(current.getName());
      next = current.getSuperClass(sessionController);
    }
    while(!next.equals(current));
    return classNames;
  }

  public boolean supportsFolderItemsChangeDelete()
  {
    // Returns false in this class.
    return false;
  }
}
