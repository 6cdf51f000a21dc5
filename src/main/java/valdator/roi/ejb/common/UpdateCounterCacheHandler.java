/*
 * Caches the update counters of objects by id in one named GenericCache and hands out a single
 * shared instance. Reads look in the cache first and, on a miss, load the counter from the client
 * bean inside a class-locked store method; removeUpdateCounter evicts an id under the same lock.
 */
package valdator.roi.ejb.common;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;

import javax.jms.Message;
import javax.jms.MessageListener;

public class UpdateCounterCacheHandler implements MessageListener, JMSEventListenerInterface {

  public static UpdateCounterCacheHandler instance = null;
  
  /**
   * These three values are passed unchanged to GenericCache.getInstance whenever the cache is
   * looked up.
   */
  public static final int MAX_ITEMS_IN_CACHE = 100000;
  
  public static final int CACHE_INTERVAL = 10000;
  
  public static final int CACHE_LIFE_TIME = 300000;
  
  private JMSEventListenerBean jmsBean = null;

  private JMSEventController eventController = null;
  
  public static boolean killTest = false;
  
  private MessageConnectionHolder messageConnectionHolder = null;

  public UpdateCounterCacheHandler() {
    super();
    init();
  }
  
  private synchronized void init() {
  }

  /**
   * Static synchronized, so lazy creation happens at most once even with concurrent callers.
   */
  public synchronized static UpdateCounterCacheHandler getInstance() {
    if (instance == null) {
      instance = new UpdateCounterCacheHandler();
    }
    return instance;
  }
  
  private void connectEvents() {
  }

  private void disconnectEvents() {
  }

  @Override
  public void reconnectEvent() {
  }
  
  @Override
  public void sendCheckEvent() {
  }

  /**
   * 
   * @param clientBean
   * @return cached update counter of the object
   * @throws Exception
   */
  public long getUpdateCounter(SuperObjectClientBean clientBean) throws Exception {
    GenericCache gc;
    Long uCounter = null;
    Long id;
    
    gc = getCache();
    id = clientBean.getId();
    if (gc.contains(id)) {
      uCounter = (Long)gc.get(id);
    }
    // A null here covers both a miss and an entry gone between contains and get; the store method
    // then checks again under the lock.
    if (uCounter == null) {
      uCounter = storeUpdateCounter(gc, clientBean);
    }
    return uCounter;
  }
  
  /**
   * 
   * @param clientBean
   * @return cached initial update counter of the object
   * @throws Exception
   */
  public long getUpdateCounterInit(SuperObjectClientBean clientBean) throws Exception {
    GenericCache gc;
    Long uCounter = null;
    Long id;
    
    gc = getCache();
    id = clientBean.getId();
    if (gc.contains(id)) {
      uCounter = (Long)gc.get(id);
    }
    // Uses the same cache and keys as getUpdateCounter, so a value stored by either method is
    // returned by both.
    if (uCounter == null) {
      uCounter = storeUpdateCounterInit(gc, clientBean);
    }
    return uCounter;
  }
  
  /**
   * 
   * @param id
   * @return true if the id is cached
   */
  public boolean isInCache(Long id) {
    GenericCache gc = getCache();
    return gc.contains(id);
  }
  
  /**
   * 
   * @param gc
   * @param clientBean
   * @return cached update counter
   * @throws Exception
   */
  private synchronized static Long storeUpdateCounter(GenericCache gc, SuperObjectClientBean clientBean) 
    throws Exception {
    Long id = clientBean.getId();
    Long uCounter = null;
    // Checking again while holding the class lock keeps two threads from loading and putting the
    // same id twice.
    if (!gc.contains(id)) {
      // The counter comes from getUpdateCounterInternal here, and from
      // getUpdateCounterInitInternal in the Init variant.
      uCounter = new Long(clientBean.getUpdateCounterInternal());
      gc.put(id, uCounter);
    }
    else {
      uCounter = (Long)gc.get(id);
    }
    return uCounter;
  }

  /**
   * 
   * @param gc
   * @param clientBean
   * @return cached initial update counter
   * @throws Exception
   */
  private synchronized static Long storeUpdateCounterInit(GenericCache gc, SuperObjectClientBean clientBean) 
  throws Exception {
    Long id = clientBean.getId();
    Long uCounter = null;
    if (!gc.contains(id)) {
      uCounter = new Long(clientBean.getUpdateCounterInitInternal());
      gc.put(id, uCounter);
    }
    else {
      uCounter = (Long)gc.get(id);
    }
    return uCounter;
  }
  
  /**
   * 
   * @param id
   */
  public synchronized static void removeUpdateCounter(Long id) {
    // Synchronized on the class like the store methods, so an eviction cannot fall between their
    // check and put.
    GenericCache gc = getCache();
    if (gc.contains(id)) {
      gc.remove(id);
    }
  }

  /**
   * 
   * @return the update counter cache
   */
  public static GenericCache getCache() {
    return GenericCache.getInstance("UpdateCounterCache", MAX_ITEMS_IN_CACHE, CACHE_INTERVAL, CACHE_LIFE_TIME);
  }

  @Override
  public void onMessage(Message message) {
  }
}
