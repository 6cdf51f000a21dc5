package valdator.roi.ejb.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.cache.GenericCache;
import valdator.commons.statistic.CoreStatistic;
import valdator.roi.common.utils.MetaDbNameMatcherUtils;
import valdator.roi.ejb.client.beans.ChangeHistoryRelationObjectClientBean;
import valdator.roi.ejb.client.beans.ChangeHistoryRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.exception.RoiException;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class ChangeHistoryUtils {

  private valdator.roi.ejb.common.SessionController sessionController = null;
  private MetaDb metaDb = null;

  private static String METADBOFFSET = "MAIN_MODULE_MANAGEMENT/roi/control/changeHistory/";
  private long actTime;
  private CoreStatistic stat = CoreStatistic.getInstance();
  private static final Set<Long> restoring = new HashSet<>();
  
  public ChangeHistoryUtils(SessionController sessionController) {
    this.sessionController = sessionController;
    try {
      this.metaDb = this.sessionController.getMetaDbInstance();
    } catch (Throwable t) {
    }
  }

  /**
   * This method makes a HistoryObject of the object (if it's necessary) and
   * marks the actual object as having a HistoryObject
   */
  public void makeHistoryWithUpdate(GlobalObjectClientBean clientBean,
      GlobalObjectClientBeanDefinition clientBeanDef, GlobalObjectClientBeanDefinition updateDef)
      throws Exception {

    // The session can name one object id whose next update must produce a history copy; the marker
    // is consumed (reset) here so it applies to exactly one update.
    if(clientBean.getId().equals(clientBean.getSessionController().getObjectIdNextHistoryEnsured())) { // it must be done really
      if(updateDef==null) updateDef = (GlobalObjectClientBeanDefinition) clientBean.getNewDefinition(clientBean.getSessionController());
      updateDef.setSystemOption("forceMakeHistory", "true");
      clientBean.getSessionController().resetObjectIdNextHistoryEnsured();
    }
    boolean historyMade = makeHistory(clientBean, clientBeanDef, updateDef);

    // mark HistoryObject in Database
    if (historyMade) {
      GlobalObjectClientBean gocb = clientBean; // this is the actual object
      boolean forceHistory = false;
      if (updateDef != null && updateDef.getSystemOption("forceMakeHistory") != null) {
        forceHistory = true;
      }
      // When history was forced, the InHistoryObject flag is not set, so a later update may again
      // create history; otherwise the flag is only set on locked objects (lock state other than
      // 0).
      if (!forceHistory && gocb.getLockState() != 0) {
        // system set flag "InHistoryObject" via updateDef
        boolean makeUpdate = false;
        if (updateDef == null) {
          updateDef =
              (GlobalObjectClientBeanDefinition) clientBean.getNewDefinition(clientBean
                  .getSessionController());
          makeUpdate = true;
        }
        updateDef.setAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE,
            AttributeValue.newAttributeValueObject(gocb.getSystemFlags()
                | GlobalObjectClientBean.SYSTEMFLAG_INHISTORYOBJECT));
        if (makeUpdate) {
          // Without makeNoHistory this update would itself run the history check and could create
          // a second copy.
          updateDef.setSystemOption("makeNoHistory", ""); // no further history creation
          clientBean.update(updateDef);
        }
      }
    }
  }


  /**
   * creates an history object of the called object with all attributes, relations and acls if it
   * is necessary
   */
  public boolean makeHistory(GlobalObjectClientBean clientBean) throws Exception {
    return makeHistory(clientBean, null, null);
  }


  /**
   * creates an history object of the called object with all attributes, relations and acls if it
   * is necessary with regards of the specified GlobalObjectClientBeanDefinition.</br> </br>
   */
  public boolean makeHistory(GlobalObjectClientBean clientBean,
      GlobalObjectClientBeanDefinition clientBeanDef) throws Exception {
    return makeHistory(clientBean, clientBeanDef, null);
  }


  /**
   * creates an history object of the called object with all attributes, relations and acls if it
   * is necessary with regards of the specified GlobalObjectClientBeanDefinition or an
   * updateDefinition</br> </br>
   */
  public boolean makeHistory(GlobalObjectClientBean clientBean,
      GlobalObjectClientBeanDefinition clientBeanDef, SuperObjectClientBeanDefinition updateDef)
      throws Exception {

    if (!clientBean.shouldMakeHistory() || clientBean.isHistoryObject()) {
      return false;
    }

    boolean bRet = false;

    // calculate if really a history object must be created
    if (checkNextHistory(clientBean, clientBeanDef,updateDef)) {
      // All copying, relation creation, flag fixes and cache updates are committed together; an
      // exception before commit leaves the transaction uncommitted.
      try (Transaction t = new Transaction()) {

        // temporary aktivate the audit for history objects
        boolean forceAudit = this.sessionController.forceAudit();
        try {
          // aktivate direct audit setting
          if (clientBeanDef != null
              && clientBeanDef.getSystemOption("enableAuditForHistory") != null) {
            if(this.sessionController.isInSychronization())this.sessionController.setForceAudit(true);
          }

          // The copy is first flagged as both history and proto-history; the later update at
          // goHistDef reduces it to the plain history flag once relation and dates are in place.
          SuperObjectClientBeanDefinition def = clientBean.getHistoryDefinition(this.sessionController);
          def.setSystemOption("ChangeHistoryCopy", "");

          // mark history object in flags
          def.setAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE,
              AttributeValue.newAttributeValueObject(GlobalObjectClientBean.SYSTEMFLAG_HISTORYOBJECT
                  | GlobalObjectClientBean.SYSTEMFLAG_PROTOHISTORYOBJECT));

          // get the last modifier from the clientBean
          DirectoryUserObjectClientBean lstModifier = clientBean.getLastModifier();
          // calculate the lastModifyDate
          Date lstModifyDate = clientBean.getLastModifyDate();
          // use the content modify date if it is newer
          Date cmDate = null;
          if (clientBean instanceof ContentInterface) {
            cmDate = ((ContentInterface) clientBean).getLastContentModifyDate();
            // Assumes every ContentInterface object returns a content modify date; the newer of
            // the two dates becomes the history object's last modify date.
            if (cmDate.getTime() > lstModifyDate.getTime()) {
              lstModifyDate = cmDate;
            }
          }

          // Copy an object as deactivated history.
          GlobalObjectClientBean goHist = (GlobalObjectClientBean) CopyUtils.fullCopy(clientBean, def);

          // every acl of the scope attribute should be inherited to the history object
          String[] scopeAclNames = clientBean.getScopeAclNames();
          if (scopeAclNames != null) {
            SuperObjectClientBeanDefinition scopeAclDef = goHist.getNewDefinition(this.sessionController);
            scopeAclDef.setSystemOption("doNotEA", "true");
            scopeAclDef.setSystemOption("setScopeAcls", scopeAclNames);
            scopeAclDef.setSystemOption("leaveAclToAllObjects", "true");
            goHist.leaveAcl(null, scopeAclDef);
          }

          // create the history relationship
          Date lmDateHOObject=goHist.getLastModifyDate();
          RelationObjectClientBean histRel =
              clientBean.addRelationship(goHist,
                  new ChangeHistoryRelationObjectClientBeanDefinition(this.sessionController));

          // fix last modifier and last modifyDate of the history object
          SuperObjectClientBeanDefinition goHistDef = goHist.getNewDefinition(this.sessionController);
          goHistDef.setAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE,
              AttributeValue.newAttributeValueObject(GlobalObjectClientBean.SYSTEMFLAG_HISTORYOBJECT));
          goHistDef.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE,
              AttributeValue.newAttributeValueObject(lstModifyDate));
          goHistDef.setAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE,
              AttributeValue.newAttributeValueObject(lstModifier));
          if (cmDate != null) {
            goHistDef.setAttribute(FileObjectClientBean.LASTCONTENTMODIFYDATE_ATTRIBUTE,
                AttributeValue.newAttributeValueObject(cmDate));
          }

          // update the history object with the fixed last modifier and lastModifyDate values
          goHistDef.setSystemOption("makeNoHistory", ""); // no history!!!
          goHist.update(goHistDef);

          Object hcDate = null;
          if (clientBeanDef != null)
            hcDate = clientBeanDef.getSystemOption("historyCreateDate");
          if (hcDate == null && updateDef != null)
            hcDate = updateDef.getSystemOption("historyCreateDate");
          // A caller-supplied historyCreateDate, first from clientBeanDef, then updateDef,
          // overrides the relation's creation date.
          if (hcDate != null) {
            histRel.setCreateDate((Date) hcDate);

          }

          bRet = true;
          
          // fix the object information of last modifier and last modify date, after a history object was made
          GenericCache gc = getGenericCache(clientBean);
          ChangeHistoryBean chb = new ChangeHistoryBean();
          chb.setLastModifier(sessionController.getLoginUserId());
          chb.setLastModifyDate(lmDateHOObject);
          // The cache entry prevents another history copy of this object from the same session
          // until the entry expires.
          gc.put(clientBean.getId(), chb);
          
          // delete all too much older versions on the history
          deleteToMaxHistory(clientBean);

        } finally {
          // Force-audit is only restored in synchronization, matching the only case where it was
          // changed.
          if(this.sessionController.isInSychronization())this.sessionController.setForceAudit(forceAudit);
        }
        t.commit();
      }
    }

    return bRet;

  }


  private GenericCache getGenericCache(GlobalObjectClientBean clientBean) throws Exception {
    // The cache name contains the session id, so the suppression of repeated history applies per
    // session and not across different users.
    String cacheName = getChangeHistoryUtilsCacheName(clientBean);
    // The last argument is the cache entry lifetime in milliseconds, derived from NextHistoryTime
    // (default 100 s, giving 100000).
    return GenericCache.getInstance(cacheName, Integer.MAX_VALUE, 10000,
        getNextHisxtoryTime(clientBean));

  }

  /**
   * returns true if the current user is not the last modifier of the object and the object was
   * created long enough ago.
   * 
   * @param clientBean - the object which will be cheked
   * @throws Exception
   */
  private boolean checkLastModifier(GlobalObjectClientBean clientBean) throws Exception {

    boolean lastModifierChanged = false;


    // get the last modifier of the object
    long creator =
        clientBean.getAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE).getLong();
    // prüfe, ob ich der letzte Bearbeiter bin
    if (sessionController.getLoginUserId().longValue() != creator
        && checkHistoryAfterCreateDate(clientBean)) {
      lastModifierChanged = true;
    }

    return lastModifierChanged;
  }


  private boolean checkHistoryAfterCreateDate(GlobalObjectClientBean clientBean) throws Exception {

    boolean historyAfterCreateDate = false;

    // prüfe FirstHistoryAfterCreate (Default 60 Sekunden)
    historyAfterCreateDate =
        clientBean.getCreateDate().getTime() < this.actTime
            - (getFirstHistoryAfterCreate(clientBean));

    return historyAfterCreateDate;
  }


  /**
   * check if something must be made on the history and returns true or false depending if the
   * history should be made or not.
   * 
   * @param clientBean - the object which will be cheked
   * @param clientBeanDef - optinal GlobalObjectClientBeanDefinition to set options
   * @throws Exception
   */
  private boolean checkNextHistory(GlobalObjectClientBean clientBean,
      GlobalObjectClientBeanDefinition clientBeanDef, SuperObjectClientBeanDefinition updateDef)
      throws Exception {

    // actTime is instance state read by checkHistoryAfterCreateDate, so it must be set before any
    // of the checks below; calls that reach those checks another way use whatever time was set
    // last.
    this.actTime = System.currentTimeMillis();
    boolean makeHistory = false;

    boolean forceHistory = false;
    if (updateDef != null && updateDef.getSystemOption("forceMakeHistory") != null) {
      forceHistory = true;
    }

    if (clientBeanDef != null && clientBeanDef.getSystemOption("forceMakeHistory") != null) {
      forceHistory = true;
      // Cleared on the definition so the force applies to this history step only and not to later
      // updates using the same definition.
      clientBeanDef.setSystemOption("forceMakeHistory", null); // only on next update step
    }

    /**
     * if caller is a SERVICE, no history will be made When caller is a user or USERWS, a history
     * object will be made.
     */
    if (!forceHistory && clientBean.getSessionController().isService()) {
      return false;
    }

    boolean makeNoHistory = false;
    if (clientBeanDef != null && clientBeanDef.getSystemOption("makeNoHistory") != null) {
      makeNoHistory = true;
    }

    GenericCache gc = getGenericCache(clientBean);

    // A cache entry for the object id means history was made or ruled out within the cache
    // lifetime (NextHistoryTime); only a forced history bypasses this.
    if ((makeNoHistory || gc.contains(clientBean.getId())) && !forceHistory) {
      return false;
    }

    boolean lastModifierChanged = checkLastModifier(clientBean);

    // beginning of main history creation
    if ((clientBean.getSystemFlags() & GlobalObjectClientBean.SYSTEMFLAG_INHISTORYOBJECT) == 0
        && checkObjectForHistory(clientBean, (GlobalObjectClientBeanDefinition) updateDef, gc, forceHistory)) {
      if (forceHistory) { // auf jeden Fall ein History anlegen!
        makeHistory = true;
      } else if (lastModifierChanged) {
        makeHistory = true;
      } else {

        ChangeHistoryBean chb = null;
        boolean historyAfterCreateDate = checkHistoryAfterCreateDate(clientBean);
        // Only objects created within FirstHistoryAfterCreate (default 60 s) look up the last
        // history object; that lookup just refreshes the cache, the decision itself rests on
        // historyAfterCreateDate.
        if (!historyAfterCreateDate) {
          // lookup the last historyobject
          GlobalObjectClientBean gocbLastHist = getLastHistoryObject(clientBean);
          if (gocbLastHist != null) { // possible don't has one
            long lastUpdateHist = gocbLastHist.getLastModifyDate().getTime();

            // prüfe NextHistoryTime. (Default 100 Sekunden)
            if (lastUpdateHist >= this.actTime - getNextHisxtoryTime(clientBean)) {
              /**
               * Der letzte History-Eintrag liegt innerhalb der NextHistoryTime: Cache-Eintrag
               * mit den Daten des letzten History-Eintrages machen.
               */
              chb = createChangeHistoryBean(
                  gocbLastHist.getAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE).getLong(),
                  gocbLastHist.getLastModifyDate());
              gc.put(clientBean.getId(), chb);
            }
          }
        }

        if (historyAfterCreateDate) { // Erzeugung liegt lange genug zurück
          makeHistory = true;
        } else {
          // immer einen akualisierten Cache Eintrag machen, um unnötige Lookups
          // auf die DB zu reduzieren!
          gc.put(clientBean.getId(), createChangeHistoryBean(this.sessionController.getLoginUserId(),
              new Date()));
        }
      }
    }
    return makeHistory;
  }

  private ChangeHistoryBean createChangeHistoryBean(long lastModifier, Date lastModifyDate)
      throws Exception {
    ChangeHistoryBean chb = new ChangeHistoryBean();
    chb.setLastModifier(Long.valueOf(lastModifier));
    chb.setLastModifyDate(lastModifyDate);
    return chb;
  }


  private String getChangeHistoryUtilsCacheName(GlobalObjectClientBean clientBean) throws Exception {
    return "ChangeHistoryUtilsCache_" + sessionController.getSessionId();
  }


  private int getNextHisxtoryTime(GlobalObjectClientBean clientBean) throws Exception {
    int nextHistoryTime = 100;
    try {
      String[] sArray = getMetaDbValue(metaDb, "NextHistoryTime", clientBean);
      if (sArray != null)
        nextHistoryTime = new Integer(sArray[0]).intValue();

    } catch (Throwable t) {
    }
    // Configured in seconds; for example a MetaDb value of 30 gives 30000 ms. A missing or
    // unparsable value keeps the default of 100 s.
    return nextHistoryTime * 1000;

  }


  private String[] getMetaDbValue(MetaDb metaDb, String name, GlobalObjectClientBean clientBean)
      throws Exception {
    String nameExtension = null;
    if (clientBean != null) {
      nameExtension = clientBean.getNameExtension();
    }
    String[] values = null;
    // look first for a special object-name extension
    if (nameExtension != null) {
      // A value set under the object's name extension takes precedence over the generic value with
      // the same name.
      values = MetaDbSuperCache.getSimplePropertyValues(this.sessionController,
          METADBOFFSET + nameExtension + "/" + name);
    }
    if (values == null) { // if no name extension entry then look for generic values
      values = MetaDbSuperCache.getSimplePropertyValues(this.sessionController,
          METADBOFFSET + name);
    }
    return values;
  }

  /**
   * returns true of false depending if the object name was configured for history creation or not.
   * 
   * @param clientBean - the object which will be cheked
   * @throws Exception
   */
  private boolean checkObjectNameForHistory(GlobalObjectClientBean clientBean) throws Exception {
    MetaDbNameMatcherUtils metaDbNameMatcherUtils = new MetaDbNameMatcherUtils(metaDb);
    return metaDbNameMatcherUtils.nameNotMatches(clientBean.getName(), METADBOFFSET
        + "NotObjectNameForHistory");

  }


  /**
   * returns true of false depending if the object class was configured for history creation or not.
   * If no history is to be made, a cache entry is made.
   * 
   * @param clientBean - the object which will be cheked
   * @throws Exception
   */
  private boolean checkObjectForHistory(GlobalObjectClientBean clientBean,
      GlobalObjectClientBeanDefinition clientBeanDef, GenericCache gc, boolean forceHistory)
      throws Exception {

    boolean makeHistory = false;

    if (clientBeanDef != null && clientBeanDef.getSystemOption("doNotCreateHistory") != null) {
      System.err.println("KEINE History erstellen, da SystemOption \"doNotCreateHistory\" gesetzt");
    } else if ((clientBean.getSystemFlags() & GlobalObjectClientBean.SYSTEMFLAG_HISTORYOBJECT) > 0) {
      System.err.println("KEINE History erstellen, da es ein HistoryObject ist");
    } else { // hole Liste der Ausnahme-IDs und prüfe, ob ID enthalten ist:
      String[] excludeIds = getHistoryExcludeIds(clientBean);
      boolean doExclude = false;
      if (excludeIds != null) {
        int len = excludeIds.length;
        String id = "" + clientBean.getId();
        for (int i = 0; i < len; i++) {
          // Ids are compared as decimal strings, so MetaDb entries must match the id text exactly,
          // without spaces.
          if (excludeIds[i].equals(id)) {
            doExclude = true;
          }
        }
      }
      if (!doExclude) {
        String classnameClinetBean = clientBean.getClassName();

        String[] historyClassNames = getHistoryClassNames(clientBean);
        if (historyClassNames != null) { // prüfe, ob die Klasse zum History-Konzept
          // gehört.
          int len = historyClassNames.length;
          for (int i = 0; i < len; i++) {
            // Class names are compared case-insensitively; with no HistoryClassNames entry only
            // file objects get history.
            if (classnameClinetBean.equalsIgnoreCase(historyClassNames[i])) {
              // Forcing skips the NotObjectNameForHistory name filter but never the class,
              // exclude-id or history-flag checks.
              if (forceHistory || checkObjectNameForHistory(clientBean)) {
                makeHistory = true;
              }
              break;
            }
          }
        }
      } else {
        makeHistory = false;
      }
    }

    if (!makeHistory) {// kein History-Objekt zu machen, Cache-Eintrag machen
      gc.put(clientBean.getId(), createChangeHistoryBean(sessionController.getLoginUserId(),
          new Date()));
    }
    return makeHistory;
  }


  public void deleteToMaxHistory(GlobalObjectClientBean clientBean) throws Exception {
    deleteHistoryObjects(clientBean, getMaxHistoryCounter(clientBean));
  }


  // look for the MetaDb entry MaxHistoryCounter
  public int getMaxHistoryCounter(GlobalObjectClientBean clientBean) throws Exception {

    int maxHistoryCounter = -1;
    try {
      String[] sArray = getMetaDbValue(metaDb, "MaxHistoryCounter", clientBean);
      if (sArray != null) {
        maxHistoryCounter = Integer.parseInt(sArray[0]);
      }
    } catch (Throwable t) {
    }

    if (maxHistoryCounter <= 0)
      maxHistoryCounter = -1;
    return maxHistoryCounter;


  }


  // look for the MetaDb entry HistoryClassNames
  public String[] getHistoryClassNames(GlobalObjectClientBean clientBean) throws Exception {

    // Default liegt auf dem Datei-Objekt
    String[] historyClassNames = new String[] {FileObjectClientBean.CLASS_NAME};

    try {
      String[] sArray = getMetaDbValue(metaDb, "HistoryClassNames", clientBean);
      if (sArray != null) {
        historyClassNames = sArray;
      }
    } catch (Throwable t) {
    }

    return historyClassNames;

  }


  // look for the MetaDb entry ExcludeIdList
  private String[] getHistoryExcludeIds(GlobalObjectClientBean clientBean) throws Exception {
    String[] historyExcludeIds = null;
    try {
      historyExcludeIds = getMetaDbValue(metaDb, "ExcludeIdList", clientBean);
    } catch (Throwable t) {
    }
    return historyExcludeIds;


  }


  // look for the MetaDb entry FirstHistoryAfterCreate
  public long getFirstHistoryAfterCreate(GlobalObjectClientBean clientBean) throws Exception {

    long firstHistoryAfterCreate = 60;

    try {
      String[] sArray = getMetaDbValue(metaDb, "FirstHistoryAfterCreate", clientBean);
      if (sArray != null) {
        firstHistoryAfterCreate = new Integer(sArray[0]).intValue();
      }
    } catch (Throwable t) {
    }
    // Seconds converted to milliseconds with a long multiplier; the default of 60 gives 60000.
    return firstHistoryAfterCreate * 1000L;

  }


  // return the number of history relations
  public int getHistoryCount(GlobalObjectClientBean clientBean) throws Exception {

    // collect all relations
    RelationObjectClientBean[] allHist =
        clientBean
            .getRightwardRelations(ChangeHistoryRelationObjectClientBean.CLASS_NAME);

    if (allHist == null)
      return 0;

    return allHist.length;


  }


  public GlobalObjectClientBean[] getHistoryObjects(GlobalObjectClientBean clientBean)
      throws Exception {

    // collect all relations
    GlobalObjectClientBean[] allHist =
        clientBean
            .getRightwardRelationObjects(ChangeHistoryRelationObjectClientBean.CLASS_NAME);
    // sort the result by id
    if(allHist!=null) {
    // Sorting by id puts the oldest copy first and the newest last, which getLastHistoryObject and
    // deleteHistoryObjects rely on.
    Arrays.sort(allHist, (l, r) -> l.getId().compareTo(r.getId()));
    }
    return allHist;
  }
  
  public GlobalObjectClientBean getLastHistoryObject(GlobalObjectClientBean clientBean)
      throws Exception {
    GlobalObjectClientBean[] allHist = getHistoryObjects(clientBean);
        
    if(allHist != null && allHist.length > 0) {
      return allHist[allHist.length - 1];
    }
    return null;
  }


  public void deleteHistoryObjects(GlobalObjectClientBean clientBean, int keep) throws Exception {

    // A negative keep, which getMaxHistoryCounter returns for a missing, zero, negative or
    // unparsable MaxHistoryCounter, disables deletion altogether rather than deleting everything.
    if (keep < 0) {
      stat.info().object(clientBean).send("History deletion is globally disabled");
      return;
    }

    // collect all the relationobjects and sort for Id
    GlobalObjectClientBean[] allHist = getHistoryObjects(clientBean);

    if (allHist == null)
      return;

    int remove = allHist.length - keep;
    // limit the number of deletions per call
    if (remove > 2)
      remove = 2;

    try (Transaction t = new Transaction()) {
      // Index 0 (the oldest history object, lowest id) is never deleted, so with remove capped at
      // 2 at most one object (index 1) is deleted per call. Example: 10 history objects and keep 5
      // give remove 5, capped to 2, so the loop runs for i = 1 only. If keep is larger than the
      // count, remove is zero or negative and nothing is deleted.
      for (int i = 1; i < remove; i++) { // start with 1, the first history object is kept
        // Objects registered through restoring() are skipped so a history object being restored is
        // not deleted while it is in use; the set is static and shared by all instances, hence the
        // synchronized access.
        if (!isRestoring(allHist[i])) {
          // skip History-Objects with SystemFlag SpecialBehaviour
          if ((allHist[i].getSystemFlags() &
              GlobalObjectClientBean.SYSTEMFLAG_SPECIALBEHAVIOUR) > 0) {
            continue;
          }

          // No events necessary. Do unchecked delete!
          clientBean.getSessionController().asAdmin().getGlobalObjectById(allHist[i].getId())
              .deleteInternal(null);
        }
      }
      t.commit();
    }

  }

  /**
   * restore a HistoryObject to the actual object
   * 
   * @param oldObject - the actual object which will be restored
   * @param historyObject - the historyobject, for that, it exists in the control classes
   * @throws Exception
   */
  public void restoreHistoryObject(GlobalObjectClientBean oldObject,
      GlobalObjectClientBean historyObject) throws Exception {
    restoreHistoryObject(oldObject, historyObject, null);
  }

  /**
   * restore a HistoryObject to the actual object
   * 
   * @param oldObject - the actual object which will be restored
   * @param historyObject - the historyobject, for that, it exists in the control classes
   * @param history - not used
   * @throws Exception
   */
  public void restoreHistoryObject(GlobalObjectClientBean oldObject,
      GlobalObjectClientBean historyObject, Boolean history) throws Exception {

    if (historyObject == null || oldObject == null) {
      throw new RoiException("History object or old object is null");
    }

    // the object have to be a HistoryObject
    GlobalObjectClientBean[] histObjects = getHistoryObjects(oldObject);
    boolean isHistoryObject = false;
    // The history object must be one of oldObject's own history relations, otherwise nothing is
    // restored.
    for (GlobalObjectClientBean histObject : histObjects){
      if (histObject.equals(historyObject)){
        isHistoryObject = true;
        break;
      }
    }

    if (isHistoryObject) {
      GlobalObjectClientBeanDefinition def = null;
      def = (GlobalObjectClientBeanDefinition) oldObject.getNewDefinition(oldObject.getSessionController()); // get definition for the update
      // Forcing history keeps the current state as a new history object before it is overwritten
      // by the restore.
      def.setSystemOption("forceMakeHistory", ""); // set option to make a history copy before restoration
      oldObject.restoreHistoryObject(historyObject, def);

    }
  }


  public static void restoring(GlobalObjectClientBean obj) throws Exception {
    synchronized(restoring) {
      restoring.add(obj.getId());
    }
  }
  
  public static void restored(GlobalObjectClientBean obj) throws Exception {
    synchronized(restoring) {
      restoring.remove(obj.getId());
    }
  }
  
  private static boolean isRestoring(GlobalObjectClientBean obj) throws Exception {
    synchronized(restoring) {
      return restoring.contains(obj.getId());
    }
  }
}
