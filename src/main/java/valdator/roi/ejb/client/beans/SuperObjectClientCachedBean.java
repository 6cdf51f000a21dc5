/*
 * Keeps serializable snapshots of global and internal object client beans in a process-wide cache
 * keyed by object id, plus a cache from uuid to id, and rebuilds client beans from those
 * snapshots. Snapshots are built by get, which dispatches to getFromGlobalObject or
 * getFromInternalObject; these copy scalar state and shallow-clone the attribute tables, and
 * getGlobalObjectClientBean or getInternalObjectClientBean reverse the copy. While a transaction
 * is active, writes and invalidations for the current thread go to a per-thread map first, where
 * the shared WHITE_OUT marker records a deletion. invalidateTransactionCache then either evicts
 * those ids from the global cache on commit or just drops the map. Both caches are sized by a
 * property that loadCachedSize rereads at most once a minute, and a size of zero or less disables
 * them.
 */
package valdator.roi.ejb.client.beans;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.cache.GenericCache;
import valdator.commons.utils.CaseInsensitiveHashMap;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ObjectUpdateHandler;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.StartupInitializer;
import valdator.roi.ejb.interfaces.remote.SuperObjectEntityRemote;
import valdator.roi.ejb.interfaces.remote.SuperObjectRemote;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class SuperObjectClientCachedBean implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Shallow copy of the client bean's attribute table; setAttributes replaces it as a whole and
	 * may set it to null when the source table was null.
	 */
	private Hashtable<?, ?> attributes = new Hashtable<>();
	
	private String className = null;

	private Long classId = null;
	
	private String uuid = null;
	
	private String ejbName = null;
	
	private Class<?> classObject = null;

	private Class<?> classObjectEJBHome = null;
	
	private Long id = null;
	
	/**
	 * Both remote references are transient, so a deserialized snapshot has null references and
	 * getGlobalObjectClientBean or getInternalObjectClientBean on it throws the "Missing Remote
	 * Ref 2" exception.
	 */
	private transient SuperObjectRemote remoteReference;

	private transient SuperObjectEntityRemote entityRemoteReference;

	private long updateCounter;

	private boolean getNoUpdateCounter;

	private boolean globalObjectOnly;

	private boolean withAttributeXMLContent;

	private Vector<?> vXMLClassNames;

	private String xmlOffset;
	
	private boolean transacted = false;
	
	private boolean deleted = false;

	/**
	 * Written only by loadCachedSize; it starts at 0, so both caches stay disabled until the size
	 * property has been read once.
	 */
	public static int cacheSize;
	
	/**
	 * Time in milliseconds of the last property check; it starts at 0, so the first call to
	 * loadCachedSize always reads the property.
	 */
	public static long cacheCheckTime;
	
	/**
	 * Copies identity, counters, flags, class object, attributes and the three extended attribute
	 * maps. Any exception is only printed, and the partly filled snapshot is still returned.
	 */
	public static SuperObjectClientCachedBean getFromGlobalObject(GlobalObjectClientBean gocb) {
		SuperObjectClientCachedBean cBean = new SuperObjectClientCachedBean();
		
		try {
			cBean.setClassName(gocb.getClassName());
			cBean.setId(gocb.getId());
			cBean.setEjbName(gocb.getJndiNameEJB());
			cBean.setUuid(gocb.getUUID());
			cBean.setClassId(gocb.getClassId());
			
			cBean.setUpdateCounter(gocb.getMyUpdateCounter());
			
			cBean.setUpdateCounterExtendedAttributes(gocb.getUpdateCounterExtendedAttributes());
			cBean.setUpdateCounterExtendedAttributesAll(gocb.getUpdateCounterExtendedAttributesAll());
			cBean.setUpdateCounterExtendedAttributesInheritable(gocb.getUpdateCounterExtendedAttributesInheritable());
			
			cBean.setGetNoUpdateCounter(gocb.getGetNoUpdateCounter());
			cBean.setGlobalObjectOnly(gocb.isGlobalObjectOnly());
			cBean.setWithAttributeXMLContent(gocb.isWithAttributeXMLContent());
			cBean.setvXMLClassNames(gocb.getvXMLClassNames());
			cBean.setXmlOffset(gocb.getXmlOffset());
		
			cBean.setClassObject(gocb.getClassObjectEJB());
		
			cBean.setAttributes(getClonedAttributes(gocb.getAttributes()));

			cBean.setExtendedAttributes(getClonedEAAttributes(gocb.getExtendedAttributesForCache()));
			cBean.setExtendedAttributesAll(getClonedEAAttributes(gocb.getExtendedAttributesAllForCache()));
			cBean.setExtendedAttributesInheritable(getClonedEAAttributes(gocb.getExtendedAttributesInheritableForCache()));
			
			// The check comes after all data is copied, so when the remote reference is missing
			// the returned snapshot holds every other value but null remote references.
			if (gocb.getRemoteReference() == null) {
				throw new Exception ("Missing Remote Ref");
			}
			
			cBean.setRemoteReference(gocb.getRemoteReference());
			cBean.setEntityRemoteReference(gocb.getEntityRemoteReference());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return cBean;
	}
	
	/**
	 * Same copy as getFromGlobalObject without the extended attribute maps and their counters,
	 * which keep their defaults of empty maps and -2.
	 */
	public static SuperObjectClientCachedBean getFromInternalObject(InternalObjectClientBean iocb) {
		SuperObjectClientCachedBean cBean = new SuperObjectClientCachedBean();
		
		try {
			cBean.setClassName(iocb.getClassName());
			cBean.setId(iocb.getId());
			cBean.setEjbName(iocb.getJndiNameEJB());
			cBean.setUuid(iocb.getUUID());
			cBean.setClassId(iocb.getClassId());
			
			cBean.setUpdateCounter(iocb.getMyUpdateCounter());
			
			cBean.setGetNoUpdateCounter(iocb.getGetNoUpdateCounter());
			cBean.setGlobalObjectOnly(iocb.isGlobalObjectOnly());
			cBean.setWithAttributeXMLContent(iocb.isWithAttributeXMLContent());
			cBean.setvXMLClassNames(iocb.getvXMLClassNames());
			cBean.setXmlOffset(iocb.getXmlOffset());
		
			cBean.setClassObject(iocb.getClassObjectEJB());
		
			cBean.setAttributes(getClonedAttributes(iocb.getAttributes()));

			if (iocb.getRemoteReference() == null) {
				throw new Exception ("Missing Remote Ref");
			}
			
			cBean.setRemoteReference(iocb.getRemoteReference());
			cBean.setEntityRemoteReference(iocb.getEntityRemoteReference());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return cBean;
	}

	/**
	 * Other subclasses give null, which setCachedBean and setCachedBeanTransacted take as "nothing
	 * to cache".
	 */
	public static SuperObjectClientCachedBean get(SuperObjectClientBean cb) {
		if (cb instanceof GlobalObjectClientBean) {
			return SuperObjectClientCachedBean.getFromGlobalObject((GlobalObjectClientBean)cb);
		}
		else if (cb instanceof InternalObjectClientBean) {
			return SuperObjectClientCachedBean.getFromInternalObject((InternalObjectClientBean)cb);
		}
		else {
			return null;
		}
	}
	
	/**
	 * Does nothing.
	 */
	public void invalidateAllAttributes() {
	}
	
	/**
	 * Warning! This is not a deep clone!
	 */
	private static Hashtable getClonedAttributes(Hashtable attrs) {
		// A null table stays null, so the receiving bean gets null rather than an empty table.
		if (attrs == null) return null;
		
		//a clone of all attributes
		return (Hashtable)attrs.clone();
	}
	
	/**
	 * Same null rule as getClonedAttributes, applied to the extended attribute maps.
	 */
	private static CaseInsensitiveHashMap<Object> getClonedEAAttributes(CaseInsensitiveHashMap<Object> attrs) {
		if (attrs == null) return null;
		
		//a clone of all ea attributes
		return (CaseInsensitiveHashMap<Object>)attrs.clone();
	}
	
	/**
	 * Builds the client bean by reflection from classObject, which must therefore be set and have
	 * a no-argument constructor. It hands over the remote references, scalar state and a shallow
	 * attribute copy. Each extended attribute map is handed over only when its counter equals
	 * updateCounter. For example, counters 7 and 7 pass the map on, while 7 and 6 or the default
	 * -2 leave that map unset on the new bean.
	 */
	public GlobalObjectClientBean getGlobalObjectClientBean(SessionController sessionController) throws Exception {
		// The instance is created before the remote reference check, so a null classObject fails
		// here with a NullPointerException instead of the "Missing Remote Ref 2" exception.
		GlobalObjectClientBean clientBean = (GlobalObjectClientBean)getClassObject().newInstance();
		
		if (remoteReference == null) {
			throw new Exception("Missing Remote Ref 2");
		}
		
		clientBean.init(remoteReference, entityRemoteReference, sessionController, id);

		clientBean.setClassName(className);
		clientBean.setJndiNameEJB(ejbName); 
		clientBean.setClassObjectEJB(classObject);
		clientBean.setClassObjectEJBHome(classObjectEJBHome);
		clientBean.setMyUpdateCounter(updateCounter);
		
		clientBean.setUpdateCounterExtendedAttributes(updateCounterExtendedAttributes);
		clientBean.setUpdateCounterExtendedAttributesAll(updateCounterExtendedAttributesAll);
		clientBean.setUpdateCounterExtendedAttributesInheritable(updateCounterExtendedAttributesInheritable);
		
		clientBean.setGetNoUpdateCounter(getNoUpdateCounter);
		clientBean.setGlobalObjectOnly(globalObjectOnly);
		clientBean.setWithAttributeXMLContent(withAttributeXMLContent);
		clientBean.setvXMLClassNames(vXMLClassNames);
		clientBean.setXmlOffset(xmlOffset);
		clientBean.setInitialized(true);
		
		clientBean.setAttributes(getClonedAttributes(attributes));
		
		//in all three cases, if the update counter is the same, then we can use the cached entries to save a DB access
		if (updateCounter == updateCounterExtendedAttributes) {
			clientBean.setExtendedAttributesForCache(getClonedEAAttributes(extendedAttributes));
		}
		
		if (updateCounter == updateCounterExtendedAttributesAll) {
			clientBean.setExtendedAttributesAllForCache(getClonedEAAttributes(extendedAttributesAll));
		}
		
		if (updateCounter == updateCounterExtendedAttributesInheritable) {
			clientBean.setExtendedAttributesInheritableForCache(getClonedEAAttributes(extendedAttributesInheritable));
		}

		return clientBean;
	}
	
	/**
	 * Counterpart of getGlobalObjectClientBean for internal objects. Extended attributes and their
	 * counters are not passed on.
	 */
	public InternalObjectClientBean getInternalObjectClientBean(SessionController sessionController) throws Exception {
		InternalObjectClientBean clientBean = (InternalObjectClientBean)getClassObject().newInstance();
		
		if (remoteReference == null) {
			throw new Exception("Missing Remote Ref 2");
		}

		clientBean.init(remoteReference, entityRemoteReference, sessionController, id);

		clientBean.setClassName(className);
		clientBean.setJndiNameEJB(ejbName); 
		clientBean.setClassObjectEJB(classObject);
		clientBean.setClassObjectEJBHome(classObjectEJBHome);
		clientBean.setMyUpdateCounter(updateCounter);
		clientBean.setGetNoUpdateCounter(getNoUpdateCounter);
		clientBean.setGlobalObjectOnly(globalObjectOnly);
		clientBean.setWithAttributeXMLContent(withAttributeXMLContent);
		clientBean.setvXMLClassNames(vXMLClassNames);
		clientBean.setXmlOffset(xmlOffset);
		clientBean.setInitialized(true);
		
		//a full not deep clone of all attributes
		clientBean.setAttributes(getClonedAttributes(attributes));
		
		return clientBean;
	}
	
	/**
	 * Creates the per-thread map lazily, and only while a transaction is active. Null means "no
	 * transaction" to every caller. A map created earlier is still returned until
	 * invalidateTransactionCache removes it from the thread.
	 */
	private static Map<Long, SuperObjectClientCachedBean> getTransactionCache() {
		Map<Long, SuperObjectClientCachedBean> tCache = transactionCache.get();
		if (tCache == null && RoiTransactionHandler.isTransactionActive()) {
			transactionCache.set(tCache = new HashMap<Long, SuperObjectClientCachedBean>());
		}
		return tCache;
	}

	/**
	 * Per-thread, so pending changes and deletions of one thread's transaction are invisible to
	 * other threads.
	 */
	private static ThreadLocal<Map<Long, SuperObjectClientCachedBean>> transactionCache =
		new ThreadLocal<Map<Long,SuperObjectClientCachedBean>>();
	
	/**
	 * Sentinel compared by identity. In this class it is only ever put into transaction maps,
	 * never into the global cache.
	 */
	private static final SuperObjectClientCachedBean WHITE_OUT = new SuperObjectClientCachedBean();

	/**
	 * Returns null before startup has finished or while the cache is disabled. Otherwise the
	 * thread's transaction map takes precedence over the global cache. For example, if id 42 was
	 * invalidated inside the current transaction, this returns null even though the global cache
	 * still holds 42.
	 */
	public static SuperObjectClientCachedBean getCachedBean(Long id) {
		if (!StartupInitializer.isInitialized()) {
			return null;
		}
		
		GenericCache gc = getClientBeanCache();
		if (gc == null) {
			return null;
		}
		
		SuperObjectClientCachedBean cachedBean = null;

		Map<Long, SuperObjectClientCachedBean> tCache = getTransactionCache();
		if (tCache != null) {
			cachedBean = tCache.get(id);
			if (cachedBean == WHITE_OUT) {
				// a white out in the transaction cache means that this item has been deleted
				return null;
			}
		}
		
		if (cachedBean == null) {
			// no item yet, try the global cache
			cachedBean = (SuperObjectClientCachedBean)gc.get(id);
		}

		return cachedBean;
	}
	
	/**
	 * Returns null when the uuid cache is disabled or the uuid is not cached.
	 */
	public static Long getId(String uuid) {
		GenericCache gc = getUuidCache();
		return gc == null ? null : (Long)gc.get(uuid);
	}
	
	/**
	 * Does nothing while the uuid cache is disabled.
	 */
	public static void setId(String uuid, Long id) {
		GenericCache gc = getUuidCache();
		if (gc != null) {
			gc.put(uuid, id);
		}
	}
	
	/**
	 * Only global objects record a uuid to id entry. containsKey is also true for a WHITE_OUT
	 * entry, so caching an id that was invalidated in the current transaction replaces the marker
	 * in the transaction map and leaves the global cache untouched until commit.
	 */
	public static void setCachedBean(SuperObjectClientBean cb) {
		GenericCache gc = getClientBeanCache();
		if (gc == null) {
			return;
		}

		Long id = cb.getId();
		
		if (cb instanceof GlobalObjectClientBean) {
			SuperObjectClientCachedBean.setId(((GlobalObjectClientBean)cb).getUUID(), id);
		}
		
		Map<Long, SuperObjectClientCachedBean> tCache = getTransactionCache();
		if (tCache != null && tCache.containsKey(id)) {
			// the item is already in the transaction cache, so re-cache it in the transaction
			setCachedBeanTransacted(cb);
			return;
		}
		
		SuperObjectClientCachedBean cBean = SuperObjectClientCachedBean.get(cb);

		if (cBean != null) {
			gc.put(id, cBean);
		}
	}
	
	/**
	 * Always returns the new snapshot when the cache is enabled, but stores it and marks it
	 * transacted only when the thread has a transaction map.
	 */
	public static SuperObjectClientCachedBean setCachedBeanTransacted(SuperObjectClientBean cb) {

		GenericCache gc = getClientBeanCache();
		if (gc == null) {
			return null;
		}

		Map<Long, SuperObjectClientCachedBean> tCache = getTransactionCache();

		SuperObjectClientCachedBean cBean = SuperObjectClientCachedBean.get(cb);
		
		if (cBean != null && tCache != null) {
			cBean.setTransacted(true);
			tCache.put(cb.getId(), cBean);
		}
		return cBean;
	}
	
	/**
	 * On commit, every id touched by the transaction is removed from the global cache, so later
	 * reads miss and the transaction's snapshots never reach it. Without commit the map is simply
	 * discarded. In both cases the thread-local is cleared, so the next transaction starts empty.
	 */
	public static void invalidateTransactionCache(boolean commit) {
		GenericCache gc = getClientBeanCache();
		if (gc == null) {
			return;
		}

		if (commit) {
			Map<Long, SuperObjectClientCachedBean> tCache = getTransactionCache();
			if (tCache != null) {
				for(Long id: tCache.keySet()) {
					gc.remove(id);
				}
			}
		}
		transactionCache.remove();
	}
	
	/**
	 * Outside a transaction the id is evicted at once. Inside one, only this thread sees the
	 * deletion until invalidateTransactionCache removes the id globally on commit.
	 */
	public static void invalidateCachedObject(Long id) {
		GenericCache gc = getClientBeanCache();
		if (gc == null) {
			return;
		}

		Map<Long, SuperObjectClientCachedBean> tCache = getTransactionCache();
		if (tCache == null) {
			gc.remove(id);
		}
		else {
			//set a white out in the transaction cache to indicate that this item is deleted
			tCache.put(id, SuperObjectClientCachedBean.WHITE_OUT);
		}
	}

	/**
	 * Refreshes the size, then fetches the named cache with that size. A size of zero or less
	 * clears the cache and returns null, which every caller here treats as "caching off". For
	 * example, after the property is set to 0, the cache is emptied on the first access after the
	 * next check.
	 */
	public static GenericCache getClientBeanCache() {
		loadCachedSize();
		
		GenericCache gc = GenericCache.getInstance("ClientBeanCache", cacheSize, Integer.MAX_VALUE, Integer.MAX_VALUE);
		if (cacheSize <= 0 && gc != null)  {
			gc.invalidateCache();
			gc = null;
		}
		return gc;
	}

	/**
	 * Same sizing rule as getClientBeanCache, using the same cacheSize.
	 */
	private static GenericCache getUuidCache() {
		loadCachedSize();
		
		GenericCache gc = GenericCache.getInstance("UuidCache", cacheSize, Integer.MAX_VALUE, Integer.MAX_VALUE);
		if (cacheSize <= 0 && gc != null)  {
			gc.invalidateCache();
			gc = null;
		}
		return gc;
	}
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Class<?> getClassObjectEJBHome() {
		return classObjectEJBHome;
	}

	public void setClassObjectEJBHome(Class<?> classObjectEJBHome) {
		this.classObjectEJBHome = classObjectEJBHome;
	}

	public Class<?> getClassObject() {
		return classObject;
	}

	public void setClassObject(Class<?> classEjb) {
		this.classObject = classEjb;
	}

	/**
	 * The map is created on demand because setExtendedAttributes may have set it to null from a
	 * null source.
	 */
	public void addExtendedAttribute(String name, AttributeValue value) {
		if (extendedAttributes == null) {
			extendedAttributes = new CaseInsensitiveHashMap();
		}

		extendedAttributes.put(name, value);
	}

	/**
	 * Same on-demand creation as addExtendedAttribute, for the all-attributes map.
	 */
	public void addExtendedAttributesAll(String name, AttributeValue value) {
		if (extendedAttributesAll == null) {
			extendedAttributesAll = new CaseInsensitiveHashMap();
		}

		extendedAttributesAll.put(name, value);
	}

	/**
	 * Same on-demand creation as addExtendedAttribute, for the inheritable map.
	 */
	public void addExtendedAttributeInheritable(String name, AttributeValue value) {
		if (extendedAttributesInheritable == null) {
			extendedAttributesInheritable = new CaseInsensitiveHashMap();
		}

		extendedAttributesInheritable.put(name, value);
	}

	public Hashtable<?, ?> getAttributes() {
		return attributes;
	}

	public void setAttributes(Hashtable<?, ?> attributes) {
		this.attributes = attributes;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public Long getClassId() {
		return classId;
	}

	public void setClassId(Long classId) {
		this.classId = classId;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getEjbName() {
		return ejbName;
	}

	public void setEjbName(String ejbName) {
		this.ejbName = ejbName;
	}

	/**
	 * The -2 defaults fail the counter comparison in getGlobalObjectClientBean unless
	 * updateCounter is also -2, so maps whose counters were never set are not handed on.
	 */
	private long updateCounterExtendedAttributes = -2;
	private CaseInsensitiveHashMap<Object> extendedAttributes = new CaseInsensitiveHashMap();

	private long updateCounterExtendedAttributesAll = -2;
	private CaseInsensitiveHashMap<Object> extendedAttributesAll = new CaseInsensitiveHashMap();

	private long updateCounterExtendedAttributesInheritable = -2;
	private CaseInsensitiveHashMap<Object> extendedAttributesInheritable = new CaseInsensitiveHashMap();
	
	/**
	 * @return the extendedAttributes
	 */
	public CaseInsensitiveHashMap<Object> getExtendedAttributes() {
		return extendedAttributes;
	}

	/**
	 * @param extendedAttributes the extendedAttributes to set
	 */
	public void setExtendedAttributes(CaseInsensitiveHashMap<Object> extendedAttributes) {
		this.extendedAttributes = extendedAttributes;
	}

	/**
	 * @return the extendedAttributesAll
	 */
	public CaseInsensitiveHashMap<Object> getExtendedAttributesAll() {
		return extendedAttributesAll;
	}

	/**
	 * @param extendedAttributesAll the extendedAttributesAll to set
	 */
	public void setExtendedAttributesAll(CaseInsensitiveHashMap<Object> extendedAttributesAll) {
		this.extendedAttributesAll = extendedAttributesAll;
	}

	/**
	 * @return the extendedAttributesInheritable
	 */
	public CaseInsensitiveHashMap<Object> getExtendedAttributesInheritable() {
		return extendedAttributesInheritable;
	}

	/**
	 * @param extendedAttributesInheritable the extendedAttributesInheritable to set
	 */
	public void setExtendedAttributesInheritable(CaseInsensitiveHashMap<Object> extendedAttributesInheritable) {
		this.extendedAttributesInheritable = extendedAttributesInheritable;
	}

	public SuperObjectRemote getRemoteReference() {
		return remoteReference;
	}

	public void setRemoteReference(SuperObjectRemote remoteReference) {
		this.remoteReference = remoteReference;
	}

	public SuperObjectEntityRemote getEntityRemoteReference() {
		return entityRemoteReference;
	}

	public void setEntityRemoteReference(SuperObjectEntityRemote entityRemoteReference) {
		this.entityRemoteReference = entityRemoteReference;
	}

	public long getUpdateCounter() {
		return updateCounter;
	}

	public void setUpdateCounter(long updateCounter) {
		this.updateCounter = updateCounter;
	}

	public void setUpdateCounterExtendedAttributes(long updateCounter) {
		this.updateCounterExtendedAttributes = updateCounter;
	}

	public void setUpdateCounterExtendedAttributesAll(long updateCounter) {
		this.updateCounterExtendedAttributesAll = updateCounter;
	}

	public void setUpdateCounterExtendedAttributesInheritable(long updateCounter) {
		this.updateCounterExtendedAttributesInheritable = updateCounter;
	}

	public boolean isGetNoUpdateCounter() {
		return getNoUpdateCounter;
	}

	public void setGetNoUpdateCounter(boolean getNoUpdateCounter) {
		this.getNoUpdateCounter = getNoUpdateCounter;
	}

	public boolean isGlobalObjectOnly() {
		return globalObjectOnly;
	}

	public void setGlobalObjectOnly(boolean globalObjectOnly) {
		this.globalObjectOnly = globalObjectOnly;
	}

	public boolean isWithAttributeXMLContent() {
		return withAttributeXMLContent;
	}

	public void setWithAttributeXMLContent(boolean withAttributeXMLContent) {
		this.withAttributeXMLContent = withAttributeXMLContent;
	}

	public Vector<?> getvXMLClassNames() {
		return vXMLClassNames;
	}

	public void setvXMLClassNames(Vector<?> vXMLClassNames) {
		this.vXMLClassNames = vXMLClassNames;
	}

	public String getXmlOffset() {
		return xmlOffset;
	}

	public void setXmlOffset(String xmlOffset) {
		this.xmlOffset = xmlOffset;
	}

	public boolean isTransacted() {
		return transacted;
	}

	public void setTransacted(boolean transacted) {
		this.transacted = transacted;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	/**
	 * Rereads the size property at most once per 60000 ms. The check time is updated before the
	 * read, so a failing read is not retried for another minute.
	 */
	public static void loadCachedSize() {
		try {
			if (System.currentTimeMillis() - cacheCheckTime > 60000l) {
				cacheCheckTime = System.currentTimeMillis();
				SessionController sc = SessionControllerAdmin.getSessionControllerAdmin("SuperObjectCache");
				MetaDb mdb = sc.getMetaDbInstance();
				
				try {
					// Only the first value of the property is parsed. A missing or non-numeric
					// value ends up in the catch block below and keeps the current size.
					int tmpCacheSize = Integer.parseInt(mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roi/control/superobjectcache/CacheSize")[0]);
					
					// Logs only when the size actually changes.
					if (tmpCacheSize != cacheSize) {
						cacheSize = tmpCacheSize;
						System.out.println("Set superobjectcache size: " + cacheSize);
					}
					
					//set the size for the update handler to 1.2 times the cache size
					ObjectUpdateHandler.getInstance().setCacheSize((int)((double)cacheSize * 1.2d));
				}
				catch (Throwable e) {
					// property missing or invalid: keep the current cache size
				}
			}
		}
		catch (Exception e) {
			// Reached when the session controller or MetaDb lookup throws. The current cache size
			// stays in effect.
			e.printStackTrace();
		}
	}
	
	//count hit rates
	public static long cacheHitRateGlobalObjectsCached = 0;
	 
	public static long cacheHitRateGlobalObjectsNotCached = 0;

	public static long cacheHitRateInternalObjectsCached = 0;

	public static long cacheHitRateInternalObjectsNotCached = 0;
}
