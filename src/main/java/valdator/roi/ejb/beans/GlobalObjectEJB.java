/*
 * Server-side operations on global objects: finding folder parents and building paths up to a root
 * folder, querying and counting relations, passing an ACL down through objects, deleting (into a
 * recycling object, by setting an expiration date, or directly), undeleting, copying, computing
 * effective access bits, managing scope ACL rows, and check-out, check-in and cancel of private
 * working copies. Most lookups build a SearchClass query, open it, read items or the counter, then
 * close it. ACL rows are read and written with plain JDBC on ACLOBJECTTABLE. Recursive operations
 * pass one definition down and use its system options ("FirstObjectOK", "FirstDeleteObjectOK",
 * "UndeleteHasStarted") to tell the first call from later calls that receive the same definition.
 * Path lookups share a per-session GenericCache of folder paths.
 */
package valdator.roi.ejb.beans;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.cache.GenericCache;
import valdator.commons.statistic.CoreStatistic;
import valdator.roi.behavior.BehaviorManager;
import valdator.roi.common.ClassHolder;
import valdator.roi.common.utils.JavaUtil;
import valdator.roi.common.utils.MetaDbNameMatcherUtils;
import valdator.roi.ejb.callback.SuperObjectCallBack;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.ChangeHistoryRelationObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderDeleteRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderPathRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GenericRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GenericRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.client.beans.RecyclingObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AclUserResolver;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.CallBackUtils;
import valdator.roi.ejb.common.CheckUtils;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.LockUtils;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.ejb.database.common.BaseDatabaseImpl;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.ejb.interfaces.remote.SuperObjectEntityRemote;
import valdator.roi.ejb.mbeans.ExpirationDateService;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.interfaces.beanhandling.BeanHandler;
import valdator.roi.interfaces.beanhandling.HandlerAction;
import valdator.roi.search.SearchClass;
import valdator.roi.sessionfacade.beans.RecyclingObjectSessionFacade;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.ejb.SessionBean;

/**
 * @ejb.bean name="GlobalObject" type="Stateless" local-jndi-name = "ejb/GlobalObjectEJB" view-type = "both"
 */
public class GlobalObjectEJB extends SuperObjectEJB implements SessionBean {

  /**
   * Name of the system option that delete sets on the definition in every non-first pass. Its
   * presence when a pass starts means an earlier pass with this definition got there first, and
   * delete hands the negated result to addDeletedItem.
   */
  private static String INDIRECT_DELETE_FLAG = "__IndirectDelete";

  /**
   * @throws Exception
   * @ejb.interface-method
   */
  public FolderObjectClientBean[] getParentsNew(SessionController sessionController, GlobalObjectClientBean ro) throws RemoteException, Exception {
    // Parents are the left objects of FolderRelation relations whose right object is ro, in the
    // order getLeftwardRelations returns them, with no sort. Returns null when there are no such
    // relations, and an empty array when relations exist but none of their left objects could be
    // loaded.
    GlobalObjectClientBean[] goRet = getLeftwardRelationObjects(sessionController, ro, FolderRelationObjectClientBean.CLASS_NAME);
    if (goRet != null) {
      JavaUtil ju = new JavaUtil();
      return (FolderObjectClientBean[]) (FolderObjectClientBean[]) ju.convertArray(goRet, FolderObjectClientBean.class.getName());
    }
    return null;
  }

  /**
   * @ejb.interface-method
   */
  public FolderObjectClientBean[] getParents(SessionController sessionController, GlobalObjectClientBean ro) throws RemoteException, Exception {
    try {
      GlobalObjectClientBean[] goRet = null;
      // A single query joins the global object, the base relation and the FolderRelation class. It
      // returns the global objects that sit at the left end of a folder relation whose right end
      // is ro, so each item is a parent folder.
      SearchClass sc = new SearchClass(sessionController);
      sc.setBindOn();
      // JoinName not used here
      sc.setClassname(new String[] { GlobalObjectClientBean.CLASS_NAME, RelationObjectClientBean.CLASS_NAME, FolderRelationObjectClientBean.CLASS_NAME });
      // Joins the object's id to the relation's left object attribute, so the returned rows are
      // the left (parent) ends and not ro itself.
      sc.setJoin(GlobalObjectClientBean.CLASS_NAME, null, RelationObjectClientBean.CLASS_NAME, RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE);
      // The second join names no attributes and ties the relation to the FolderRelation class, so
      // other relation types are not counted as parents.
      sc.setJoin(RelationObjectClientBean.CLASS_NAME, null, FolderRelationObjectClientBean.CLASS_NAME, null);
      sc.setSearchClauseAND();
      sc.setAttributeEQUAL(RelationObjectClientBean.CLASS_NAME, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, ro.getId(), false);
      sc.setSearchClauseAND();
      // sort the parents by the id of their folder relation
      sc.setSortSpezification(new String[] { RelationObjectClientBean.CLASS_NAME }, new String[] { RelationObjectClientBean.ID_ATTRIBUTE }, new int[] { 2 });
      sc.openSearch(GlobalObjectClientBean.CLASS_NAME, "GlobalObjectEJB.getParents");
      // getItems must run before closeSearch; the items stay usable after the search is closed.
      goRet = sc.getItems();
      sc.closeSearch();
      // A search with no matches gives null, and the caller gets null rather than an empty array.
      if (goRet == null) {
        return null;
      }
      JavaUtil ju = new JavaUtil();
      return (FolderObjectClientBean[]) (FolderObjectClientBean[]) ju.convertArray(goRet, FolderObjectClientBean.class.getName());
    }
    catch (Exception e) {
      // Every failure goes to ExceptionUtils.handleException; the final return null is reached
      // only if that call returns normally.
      ExceptionUtils.handleException(e);
    }
    return null;
  }

  /**
   * @ejb.interface-method
   */
  public FolderObjectClientBean getParent(SessionController sessionController, GlobalObjectClientBean ro, String name) throws RemoteException, Exception {
    long startTime = (new Date()).getTime();
    try {
      GlobalObjectClientBean[] goRet = null;
      SearchClass sc = new SearchClass(sessionController);
      sc.setBindOn();
      sc.setClassname(new String[] { GlobalObjectClientBean.CLASS_NAME, RelationObjectClientBean.CLASS_NAME, FolderRelationObjectClientBean.CLASS_NAME });
      sc.setJoin(GlobalObjectClientBean.CLASS_NAME, null, RelationObjectClientBean.CLASS_NAME, RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE);
      sc.setJoin(RelationObjectClientBean.CLASS_NAME, null, FolderRelationObjectClientBean.CLASS_NAME, null);
      sc.setSearchClauseAND();
      sc.setAttributeEQUAL(RelationObjectClientBean.CLASS_NAME, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, ro.getId(), false);
      sc.setSearchClauseAND();
      // Adds the parent's name as a second condition, so the query returns only parents of ro that
      // have exactly that name.
      sc.setAttributeEQUAL(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.NAME_ATTRIBUTE, name, true);
      sc.setSearchClauseAND();
      // sort the parents by the id of their folder relation
      sc.setSortSpezification(new String[] { RelationObjectClientBean.CLASS_NAME }, new String[] { RelationObjectClientBean.ID_ATTRIBUTE }, new int[] { 2 });
      sc.openSearch(GlobalObjectClientBean.CLASS_NAME, "GlobalObjectEJB.getParent");
      goRet = sc.getItems();
      sc.closeSearch();
      // Only a single match counts. With no match, or with two parents of the same name, the
      // method returns null. The item is cast straight to FolderObjectClientBean without
      // convertArray.
      if (goRet != null && goRet.length == 1) {
        return (FolderObjectClientBean) goRet[0];
      }
    }
    catch (Exception e) {
      ExceptionUtils.handleException(e);
    }
    return null;
  }

  /**
   * @ejb.interface-method
   */
  public SuperObjectClientBean[] getSpecificParents(SessionController sessionController, GlobalObjectClientBean ro, String className) throws RemoteException, Exception {
    try {
      GlobalObjectClientBean[] goRet = null;
      SearchClass sc = new SearchClass(sessionController);
      sc.setBindOn();
      // Like getParents, but className is added as a fourth class and joined to the global object,
      // so only parents of that class match. No sort order is set, and the raw search items are
      // returned, with null when there are none.
      sc.setClassname(new String[] { GlobalObjectClientBean.CLASS_NAME, className, RelationObjectClientBean.CLASS_NAME, FolderRelationObjectClientBean.CLASS_NAME });
      sc.setJoin(GlobalObjectClientBean.CLASS_NAME, null, RelationObjectClientBean.CLASS_NAME, RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE);
      sc.setJoin(RelationObjectClientBean.CLASS_NAME, null, FolderRelationObjectClientBean.CLASS_NAME, null);
      sc.setSearchClauseAND();
      sc.setJoin(GlobalObjectClientBean.CLASS_NAME, null, className, null);
      sc.setSearchClauseAND();
      sc.setAttributeEQUAL(RelationObjectClientBean.CLASS_NAME, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, ro.getId(), false);
      sc.setSearchClauseAND();
      sc.openSearch(GlobalObjectClientBean.CLASS_NAME, "GlobalObjectEJB.getSpecificParent");
      goRet = sc.getItems();
      sc.closeSearch();
      return goRet;
    }
    catch (Exception e) {
      ExceptionUtils.handleException(e);
    }
    return null;
  }

  /**
   * @ejb.interface-method
   */
  public String getAnyFolderPathOld(SessionController sessionController, GlobalObjectClientBean go, Long rootFolderLId) throws RemoteException, Exception {
    // Walks upward through the first parent only and prepends names until the root id is reached.
    // Example: "doc" in "b" in "a", where "a" sits in the root, gives "doc", then "b/doc", then
    // "a/b/doc", and at the root "/a/b/doc". The root's own name never enters the path, and a root
    // object gives "/".
    String path = "";
    String slash = "";
    long rootFolderId = rootFolderLId.longValue();
    for (;;) {
      if (go.getId().longValue() == rootFolderId) {
        path = "/" + path;
        break;
      }
      else {
        path = go.getName() + slash + path;
        slash = "/";
        GlobalObjectClientBean[] parents = go.getParents();
        // An object with no parents before reaching the root means the path cannot be built; the
        // error code is 63.
        if (parents == null) {
          ExceptionUtils.handleException("Unable get FolderPath, it has no contact to the root folder",
              "valdator.roi.remote.exception.FolderHasNoContactToRootFolder", 63);
        }
        else {
          // Only the first parent is followed, so a different parent chain that reaches the root
          // is never tried.
          go = parents[0];
        }
      }
    }
    return path;
  }

  /**
   * @throws Exception
   * @ejb.interface-method
   */
  public String getAnyFolderPath(SessionController sessionController, GlobalObjectClientBean go, Long rootFolderLId) throws RemoteException, Exception {
    String path = "";
    String slash = "";
    long rootFolderId = rootFolderLId.longValue();
    // Unlike getAnyFolderPathOld, this tries every parent chain and returns null instead of
    // raising an error when none reaches the root.
    path = getAnyFolderPathRec(rootFolderId, sessionController, go, path, slash);
    return path;
  }

  /**
   * Depth-first search upward. path carries the suffix built so far and slash is empty only for
   * the starting object. A result that starts with "/" means the root was reached. Example: object
   * "x" has parents P1, a dead end, and P2, which lies in the root. The P1 branch returns null,
   * the P2 branch returns "/P2/x", and that value wins.
   */
  private String getAnyFolderPathRec(long rootFolderId, SessionController sessionController, GlobalObjectClientBean go, String path, String slash) throws Exception {
    if (go.getId().longValue() == rootFolderId) {
      path = "/" + path;
    }
    else {
      path = go.getName() + slash + path;
      slash = "/";
      GlobalObjectClientBean[] parents = go.getParents();
      if (parents != null) {
        int len = parents.length;
        boolean found = false;
        for (int i = 0; i < len; i++) {
          String newPath = getAnyFolderPathRec(rootFolderId, sessionController, parents[i], path, slash);
          // The first parent chain that produces a rooted path is kept, and the remaining parents
          // are not tried. The result depends on the order getParents returns.
          if (newPath != null && newPath.startsWith("/")) {
            path = newPath;
            found = true;
            break;
          }
        }
        // null, not a partial path, tells the caller one level up that this branch has no way to
        // the root.
        if (!found) {
          path = null;
        }
      }
      else {
        path = null;
      }
    }
    return path;
  }

  /**
   * @ejb.interface-method
   */
  public String[] getAllFolderPath(SessionController sessionController, GlobalObjectClientBean gocb, Long rootFolderId) throws RemoteException, Exception {
    // Passes the root id as both start and root folder, so every path from gocb up to the root is
    // collected. The paths come back in Hashtable key order, which is unspecified. The result is
    // null when there are none.
    String[] allPath = null;
    Hashtable ht = getAllFolderPathObjects(sessionController, gocb, rootFolderId, rootFolderId);
    Enumeration pathEnum = ht.keys();
    int len = ht.size();
    if (len > 0) {
      allPath = new String[len];
      int count = 0;
      while (pathEnum.hasMoreElements()) {
        allPath[count] = pathEnum.nextElement().toString();
        count++;
      }
    }
    return allPath;
  }

  /**
   * Entry point for the recursion. It starts a fresh doneHash so each top-level search detects
   * cycles on its own.
   */
  private void getAllFolderPathsRec(Hashtable ht, Vector v, String s, GlobalObjectClientBean gocb, long rootId, Long startFolderId, boolean storeIt, GenericCache cache,
      Hashtable cacheHash) throws RemoteException, Exception {
    Hashtable doneHash = new Hashtable();
    getAllFolderPathsRec(doneHash, ht, v, s, gocb, rootId, startFolderId, storeIt, cache, cacheHash);
  }

  /**
   * Adds, for gocb and each parent chain above it, entries to ht that map a full path string to a
   * Vector of objects from the root down to the original object. v holds the objects from gocb
   * down to the original, s holds the path suffix, and storeIt tells whether the start folder has
   * been passed. cacheHash collects every parent id visited so that unresolved ones can later be
   * marked "isNotOK_".
   */
  private void getAllFolderPathsRec(Hashtable doneHash, Hashtable ht, Vector v, String s, GlobalObjectClientBean gocb, long rootId, Long startFolderId, boolean storeIt,
      GenericCache cache, Hashtable cacheHash) throws RemoteException, Exception {
    // doneHash holds the ids on the current upward branch. Each recursive call gets a clone, so
    // sibling branches do not block each other, but a chain that loops back to one of its own
    // ancestors stops.
    doneHash.put(gocb.getId(), "");
    FolderObjectClientBean[] parent = gocb.getParents();
    if (parent != null) {
      int len = parent.length;
      for (int i = 0; i < len; i++) {
        boolean storeThisParent = storeIt;
        // When this parent's paths to the root are already cached, they are joined to the current
        // suffix and the recursion above this parent is skipped.
        Hashtable cachedHash = (Hashtable) cache.get("isOK_" + parent[i].getId());
        if (cachedHash != null) {
          getRestFolderPathsFromCache(ht, v, s, cachedHash);
        }
        else if (storeThisParent || !cache.contains("isNotOK_" + parent[i].getId())) {
          Vector v1 = (Vector) v.clone();
          String s1 = s;
          // Storing begins at the start folder. With start folder S, a chain doc→a→S→root stores
          // its path, while a chain doc→b→root that never passes S does not.
          if (startFolderId != null && !storeThisParent && startFolderId.longValue() == parent[i].getId().longValue()) {
            storeThisParent = true;
          }
          // Inserting at index 0 puts the parent in front, so when the root is reached the vector
          // runs from the root to the original object.
          v1.insertElementAt(parent[i], 0);
          // Every parent reached is recorded here. getAllFolderPathObjects later marks as
          // "isNotOK_" each one that did not get an "isOK_" entry.
          cacheHash.put(parent[i].getId(), "");
          // Reaching the root ends this chain. The root adds only a leading "/", not its name.
          if (rootId == parent[i].getId().longValue()) {
            s1 = "/" + s1;
            if (storeThisParent) {
              ht.put(s1, v1);
            }
          }
          else {
            s1 = parent[i].getName() + "/" + s1;
            // Recursion continues upward only when the parent is not already on this branch, which
            // breaks cycles in the folder graph.
            if (!doneHash.containsKey(parent[i].getId())) {
              getAllFolderPathsRec((Hashtable) doneHash.clone(), ht, v1, s1, parent[i], rootId, startFolderId, storeThisParent, cache, cacheHash);
            }
          }
        }
      }
    }
  }

  /**
   * Joins each cached prefix path (root to the parent) with the current suffix s, and its object
   * vector with the current vector v, then stores the result in ht.
   */
  private void getRestFolderPathsFromCache(Hashtable ht, Vector v, String s, Hashtable cachedHash) throws Exception {
    Enumeration pathEnum = cachedHash.keys();
    while (pathEnum.hasMoreElements()) {
      String prePath = pathEnum.nextElement().toString();
      Vector cachedPathPieces = (Vector) cachedHash.get(prePath);
      // The cached vector is cloned before elements are appended, so the entry held in the cache
      // keeps its original contents.
      cachedPathPieces = (Vector) cachedPathPieces.clone();
      int vectorSize = cachedPathPieces.size();
      int size = v.size();
      for (int i = 0; i < size; i++) {
        cachedPathPieces.addElement(v.elementAt(i));
      }
      // A cached vector of size 1 holds only the root, whose path is "/", so no extra slash is
      // needed. Example: cached "/" with [root] plus s "a/doc" gives "/a/doc"; cached "/x" with
      // [root, x] plus "doc" gives "/x/doc".
      if (vectorSize > 1) {
        prePath = prePath + "/";
      }
      prePath = prePath + s;
      ht.put(prePath, cachedPathPieces);
    }
  }

  /**
   * Returns a Hashtable that maps each full path of gocb (through startFolderId when it is given)
   * to the Vector of objects from the root to gocb. It also fills the session's path cache with
   * the prefix paths of every object from the start folder down, and marks visited folders that
   * have no stored path.
   */
  public Hashtable getAllFolderPathObjects(SessionController sessionController, GlobalObjectClientBean gocb, Long startFolderId, Long rootFolderId) throws RemoteException,
      Exception {
    Vector v = new Vector();
    v.insertElementAt(gocb, 0);
    String s = gocb.getName();
    Hashtable ht = new Hashtable();
    long rootId = 0;
    rootId = rootFolderId.longValue();
    // When gocb is the root itself, the only path is "/". It is returned only when there is no
    // start folder or the start folder is the root; otherwise the table is empty.
    if (rootId == gocb.getId().longValue()) {
      if (startFolderId == null || startFolderId.longValue() == rootId) {
        s = "/";
        ht.put(s, v);
      }
      return ht;
    }
    // Storing is on from the outset when no start folder limits the paths, or when gocb is the
    // start folder.
    boolean storeIt = false;
    if (startFolderId == null) {
      storeIt = true;
    }
    else if (startFolderId.longValue() == gocb.getId().longValue()) {
      storeIt = true;
    }
    // the cache holds per folder id either its paths up to the root ("isOK_")
    // or a marker that the folder has no path to the root ("isNotOK_")
    GenericCache gc = GenericCache.getInstance(
        sessionController.getSessionId() + "_" + startFolderId + "_" + rootFolderId + "_getAllFolderPathObjects", 100000, 10000, 3000);
    Hashtable cacheHash = new Hashtable();
    getAllFolderPathsRec(ht, v, s, gocb, rootId, startFolderId, storeIt, gc, cacheHash);
    // tmpHash gathers, per object id, a table of prefix path to object vector, taken from the
    // paths just found. These tables become the "isOK_" cache entries.
    Hashtable tmpHash = new Hashtable();
    Enumeration pathEnum = ht.keys();
    while (pathEnum.hasMoreElements()) {
      String fullPath = pathEnum.nextElement().toString();
      Vector pathElements = (Vector) ht.get(fullPath);
      if (pathElements != null) {
        int len = pathElements.size();
        String pathPieces = "/";
        Vector newPathElements = new Vector();
        boolean startCaching = false;
        boolean isAlreadyCached = false;
        // Walks one stored path from the root end. pathPieces grows to the path of element i and
        // newPathElements grows to the objects up to element i.
        for (int i = 0; i < len; i++) {
          GlobalObjectClientBean globalObject = (GlobalObjectClientBean) pathElements.elementAt(i);
          Long objectId = globalObject.getId();
          // check if already cached
          isAlreadyCached = false;
          // Objects that already have either cache entry are left as they are.
          if (gc.contains("isOK_" + objectId) || gc.contains("isNotOK_" + objectId)) {
            isAlreadyCached = true;
          }
          // check start
          if (startFolderId == null || startFolderId.longValue() == objectId.longValue()) {
            startCaching = true;
          }
          // folders above the start folder are not cached
          Hashtable tableForCache = null;
          if (startCaching && !isAlreadyCached) {
            if (!tmpHash.containsKey(objectId)) {
              tmpHash.put(objectId, new Hashtable());
            }
            tableForCache = (Hashtable) tmpHash.get(objectId);
          }
          // the name of the root folder is not part of the path
          if (i > 0) {
            if (i > 1) {
              pathPieces = pathPieces + "/";
            }
            pathPieces = pathPieces + globalObject.getName();
          }
          newPathElements.addElement(globalObject);
          if (startCaching && !isAlreadyCached) {
            // The prefix path and the objects up to this element become one cached path of this
            // object.
            tableForCache.put(pathPieces, newPathElements);
          }
          // The vector is cloned after it is stored, so the next element is added to a new copy
          // and the stored vector stays at this element.
          newPathElements = (Vector) newPathElements.clone();
        }
      }
    }
    pathEnum = tmpHash.keys();
    while (pathEnum.hasMoreElements()) {
      // Put information to cache
      Long objectId = (Long) pathEnum.nextElement();
      Hashtable tableForCache = (Hashtable) tmpHash.get(objectId);
      // An existing "isOK_" entry is not overwritten. The id is then removed from cacheHash
      // because it now has a known path.
      if (!gc.contains("isOK_" + objectId)) {
        gc.put("isOK_" + objectId, tableForCache);
      }
      cacheHash.remove(objectId);
    }
    // Every id left in cacheHash was visited but got no "isOK_" table in this call, so it is
    // cached as having no path, unless it is already cached.
    pathEnum = cacheHash.keys();
    while (pathEnum.hasMoreElements()) {
      // Put information to cache, no paths
      Long objectId = (Long) pathEnum.nextElement();
      if (!gc.contains("isNotOK_" + objectId)) {
        gc.put("isNotOK_" + objectId, "");
      }
    }
    return ht;
  }

  /**
   * @ejb.interface-method
   */
  public RelationObjectClientBean[] getRightwardRelations(SessionController sessionController, GlobalObjectClientBean lo, String relationName) throws RemoteException,
      Exception {
    // Rightward means lo is the left object of the relation and the results point away from it.
    // Both optional filters are left empty.
    return getRelations(sessionController, relationName, RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE, lo, null, null);
  }

  /**
   * @ejb.interface-method
   */
  public RelationObjectClientBean[] getRightwardRelationsByClassId(SessionController sessionController, GlobalObjectClientBean lo, String relationName) throws RemoteException,
      Exception {
    // Same direction as getRightwardRelations, but the relation is matched by the class id of
    // relationName.
    return getRelationsByClassId(sessionController, relationName, RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE, lo, null, null);
  }

  /**
   * @ejb.interface-method
   */
  public GlobalObjectClientBean[] getLeftwardRelationObjects(SessionController sessionController, GlobalObjectClientBean goCb, String relationName) throws RemoteException,
      Exception {
    // Collects the left objects of the relations whose right object is goCb. Relations whose left
    // object throws on loading or is null are skipped, so the array can be shorter than the
    // relation list, or empty. null comes back only when there are no relations at all.
    GlobalObjectClientBean[] goArr = null;
    RelationObjectClientBean[] leftRel = getLeftwardRelations(sessionController, goCb, relationName);
    if (leftRel != null) {
      Vector v = new Vector();
      int len = leftRel.length;
      for (int i = 0; i < len; i++) {
        GlobalObjectClientBean gobc = null;
        try {
          gobc = leftRel[i].getLeftObject();
        }
        catch (Exception e) {
        }
        if (gobc != null) {
          v.addElement(gobc);
        }
      }
      len = v.size();
      goArr = new GlobalObjectClientBean[len];
      for (int i = 0; i < len; i++) {
        goArr[i] = (GlobalObjectClientBean) v.elementAt(i);
      }
    }
    return goArr;
  }

  /**
   * @ejb.interface-method
   */
  public GlobalObjectClientBean[] getRightwardRelationObjects(SessionController sessionController, GlobalObjectClientBean goCb, String relationName) throws RemoteException,
      Exception {
    // Mirror of getLeftwardRelationObjects. It collects the right objects of the relations whose
    // left object is goCb and skips relations whose right object throws or is null.
    GlobalObjectClientBean[] goArr = null;
    RelationObjectClientBean[] riRel = getRightwardRelations(sessionController, goCb, relationName);
    if (riRel != null) {
      Vector v = new Vector();
      int len = riRel.length;
      for (int i = 0; i < len; i++) {
        GlobalObjectClientBean gobc = null;
        try {
          gobc = riRel[i].getRightObject();
        }
        catch (Exception e) {
        }
        if (gobc != null) {
          v.addElement(gobc);
        }
      }
      len = v.size();
      goArr = new GlobalObjectClientBean[len];
      for (int i = 0; i < len; i++) {
        goArr[i] = (GlobalObjectClientBean) v.elementAt(i);
      }
    }
    return goArr;
  }

  /**
   * @ejb.interface-method
   */
  public GlobalObjectClientBean[] getLeftwardGenericRelationObjects(SessionController sessionController, GlobalObjectClientBean goCb, String relationType) throws RemoteException,
      Exception {
    // Uses generic relations filtered by relation type instead of a relation class. A relation
    // whose left object throws on loading is skipped.
    RelationObjectClientBean[] relations = getLeftwardGenericRelations(sessionController, goCb, relationType);
    if (relations != null) {
      List<GlobalObjectClientBean> objects = new ArrayList<GlobalObjectClientBean>(relations.length);
      for (RelationObjectClientBean relation : relations) {
        try {
          objects.add(relation.getLeftObject());
        }
        catch (Exception e) {
        }
      }
      return objects.toArray(new GlobalObjectClientBean[objects.size()]);
    }
    return null;
  }

  /**
   * @ejb.interface-method
   */
  public GlobalObjectClientBean[] getRightwardGenericRelationObjects(SessionController sessionController, GlobalObjectClientBean goCb, String relationType) throws RemoteException,
      Exception {
    // Right-hand counterpart of getLeftwardGenericRelationObjects. A relation whose right object
    // throws on loading is skipped.
    RelationObjectClientBean[] relations = getRightwardGenericRelations(sessionController, goCb, relationType);
    if (relations != null) {
      List<GlobalObjectClientBean> objects = new ArrayList<GlobalObjectClientBean>(relations.length);
      for (RelationObjectClientBean relation : relations) {
        try {
          objects.add(relation.getRightObject());
        }
        catch (Exception e) {
        }
      }
      return objects.toArray(new GlobalObjectClientBean[objects.size()]);
    }
    return null;
  }

  /**
   * @ejb.interface-method
   */
  public int getLeftwardRelationCount(SessionController sessionController, GlobalObjectClientBean ro, String relationName) throws RemoteException, Exception {
    // Counts relations in which ro is the right object, with the same filter getLeftwardRelations
    // uses.
    return getRelationCount(sessionController, relationName, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, ro, null, null);
  }

  /**
   * @throws Exception
   * @ejb.interface-method
   */
  public RelationObjectClientBean[] getLeftwardRelations(SessionController sessionController, GlobalObjectClientBean ro, String relationName) throws RemoteException, Exception {
    // Leftward means ro is the right object of the relation, so these relations lead back to
    // objects on the left.
    return getRelations(sessionController, relationName, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, ro, null, null);
  }

  /**
   * @throws Exception
   * @ejb.interface-method
   */
  public RelationObjectClientBean[] getLeftwardRelationsByClassId(SessionController sessionController, GlobalObjectClientBean ro, String relationName) throws RemoteException,
      Exception {
    return getRelationsByClassId(sessionController, relationName, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, ro, null, null);
  }

  /**
   * @throws Exception
   * @ejb.interface-method
   */
  public RelationObjectClientBean[] getRightwardGenericRelations(SessionController sessionController, GlobalObjectClientBean lo, String relationType) throws RemoteException,
      Exception {
    // Relations of the GenericRelation class whose left object is lo and whose RELATIONTYPE
    // attribute equals relationType. The type filter uses the GenericRelation class, not the base
    // relation class.
    return getRelations(sessionController, GenericRelationObjectClientBean.CLASS_NAME, RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE, lo,
        GenericRelationObjectClientBean.CLASS_NAME, GenericRelationObjectClientBean.RELATIONTYPE_ATTRIBUTE, relationType);
  }

  /**
   * @throws Exception
   * @ejb.interface-method
   */
  public RelationObjectClientBean[] getLeftwardGenericRelations(SessionController sessionController, GlobalObjectClientBean ro, String relationType) throws RemoteException,
      Exception {
    // Like getRightwardGenericRelations, but ro must be the right object of the relation.
    return getRelations(sessionController, GenericRelationObjectClientBean.CLASS_NAME, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, ro,
        GenericRelationObjectClientBean.CLASS_NAME, GenericRelationObjectClientBean.RELATIONTYPE_ATTRIBUTE, relationType);
  }

  /**
   * Returns the relations of the given object, looked up in a cache per object id and relation name.
   *
   * @ejb.interface-method
   */
  public RelationObjectClientBean[] getRelationsFromCache(SessionController sessionController, String relationName, String attributeName1, Object o1, String attributeName2,
      Object o2) throws RemoteException, Exception {
    // The cache key is only the id of o1, and inside it the relation name. attributeName1,
    // attributeName2 and o2 are not part of the key, so callers must pass the same filters for a
    // given object and relation name, or a cached result from other filters comes back. o1 must be
    // a SuperObjectClientBean.
    RelationObjectClientBean[] relationRet = null;
    Hashtable hash = new Hashtable();
    GenericCache gc = getRelationCache();
    String cacheName = "" + ((SuperObjectClientBean) o1).getId();
    // The per-object table is read only when the cache already holds that id. A key present with a
    // null value is replaced with a new empty table in the cache.
    if (gc.contains(cacheName)) {
      hash = (Hashtable) gc.get(cacheName);
      if (hash == null) {
        hash = new Hashtable();
        gc.put(cacheName, hash);
      }
      if (hash.containsKey(relationName)) {
        Object[] relArr = (Object[]) ((Object[]) hash.get(relationName));
        // A non-empty cached array is converted and each relation is replaced by a clone bound to
        // the caller's session controller.
        if (relArr != null && relArr.length > 0) {
          JavaUtil ju = new JavaUtil();
          if (relArr != null) {
            relationRet = (RelationObjectClientBean[]) (RelationObjectClientBean[]) ju.convertArray(relArr, RelationObjectClientBean.class.getName());
            relationRet = cloneRelations(sessionController, relationRet);
          }
        }
        else if (relArr != null) {
          /* No relations, so we saved from DB, dont look for every time in DB */
          return null;
        }
      }
    }
    // On a miss the relations come from the database. An empty Object array is stored for "no
    // relations", so a later cache hit returns null without another query.
    if (relationRet == null) {
      // not found in cache, get from DB
      relationRet = getRelations(sessionController, relationName, attributeName1, o1, attributeName2, o2);
      if (relationRet != null) {
        hash.put(relationName, relationRet);
      }
      else {
        hash.put(relationName, new Object[0]);
      }
    }
    return relationRet;
  }

  /**
   * Every call asks GenericCache for the instance named "LeftwardRelationCache", so the relation
   * cache is shared by all callers of getRelationsFromCache.
   */
  private GenericCache getRelationCache() {
    return GenericCache.getInstance("LeftwardRelationCache", 5000, 60 * 1000, 10 * 60 * 1000);
  }

  /**
   * Replaces each element of the given array in place with a clone made through
   * RelationObjectClientBean.clone and bound to sessionController, then returns the same array. A
   * null array is returned unchanged.
   */
  private RelationObjectClientBean[] cloneRelations(SessionController sessionController, RelationObjectClientBean[] relations) throws Exception {
    if (relations != null) {
      int len = relations.length;
      for (int i = 0; i < len; i++) {
        RelationObjectClientBean relClone = new RelationObjectClientBean();
        relations[i] = (RelationObjectClientBean) relations[i].clone(relClone, sessionController);
        relations[i].setSessionController(sessionController);
      }
    }
    return relations;
  }

  /**
   * @throws Exception
   * @ejb.interface-method
   */
  public int getRelationCount(SessionController sessionController, String relationName, String attributeName1, Object o1, String attributeName2, Object o2) throws RemoteException,
      Exception {
    // The second filter is applied to an attribute of the base relation class.
    return getRelationCount(sessionController, relationName, attributeName1, o1, RelationObjectClientBean.CLASS_NAME, attributeName2, o2);
  }

  /**
   * @throws Exception
   * @ejb.interface-method
   */
  public RelationObjectClientBean[] getRelations(SessionController sessionController, String relationName, String attributeName1, Object o1, String attributeName2, Object o2)
      throws RemoteException, Exception {
    // The second filter, when given, is applied to an attribute of the base relation class.
    return getRelations(sessionController, relationName, attributeName1, o1, RelationObjectClientBean.CLASS_NAME, attributeName2, o2);
  }

  /**
   * relationName must be a class name, not a class id.
   *
   * @throws Exception
   * @ejb.interface-method
   */
  public RelationObjectClientBean[] getRelationsByClassId(SessionController sessionController, String relationName, String attributeName1, Object o1, String attributeName2,
      Object o2) throws RemoteException, Exception {
    // The second filter, when given, is applied to an attribute of the base relation class.
    return getRelationsByClassId(sessionController, relationName, attributeName1, o1, RelationObjectClientBean.CLASS_NAME, attributeName2, o2);
  }

  /**
   * Returns all relations of class <code>relationName</code> whose <code>attributeName1</code> equals <code>o1</code> and, if <code>attributeName2</code> is given, whose
   * <code>attributeName2</code> of <code>classNameAttribute2</code> equals <code>o2</code>.
   *
   * @param relationName
   *          class name of the relation, not a class id
   * @throws Exception
   * @ejb.interface-method
   */
  public RelationObjectClientBean[] getRelations(SessionController sessionController, String relationName, String attributeName1, Object o1, String classNameAttribute2,
      String attributeName2, Object o2) throws RemoteException, Exception {
    try {
      // The search name joins the relation name and both attribute names, so each combination of
      // filters gets its own name. The search comes back already open.
      SearchClass sc = getRelationSearchClass(sessionController, relationName, attributeName1, o1, classNameAttribute2, attributeName2, o2,
          "GlobalObjectEJB.getRelations_" + relationName + "_" + attributeName1 + "_" + attributeName2, false);
      InternalObjectClientBean[] ioRet = sc.getItemsInternalObject();
      sc.closeSearch();
      // No match gives null. Otherwise the InternalObject items are converted to a
      // RelationObjectClientBean array.
      if (ioRet == null) {
        return null;
      }
      // In this case, we can convert the Object here
      JavaUtil ju = new JavaUtil();
      return (RelationObjectClientBean[]) (RelationObjectClientBean[]) ju.convertArray(ioRet, RelationObjectClientBean.class.getName());
    }
    catch (Exception e) {
      ExceptionUtils.handleException(e);
    }
    return null;
  }

  /**
   * Counts the relations that {@link #getRelations(SessionController, String, String, Object, String, String, Object)} returns for the same arguments.
   *
   * @throws Exception
   * @ejb.interface-method
   */
  public int getRelationCount(SessionController sessionController, String relationName, String attributeName1, Object o1, String classNameAttribute2, String attributeName2,
      Object o2) throws RemoteException, Exception {
    try {
      // Same query as getRelations, but opened in count-only mode. closeSearch runs before
      // getSelectCounter, and the counter is still read afterwards. A handled failure gives 0.
      SearchClass sc = getRelationSearchClass(sessionController, relationName, attributeName1, o1, classNameAttribute2, attributeName2, o2,
          "GlobalObjectEJB.getRelationCount_" + relationName + "_" + attributeName1 + "_" + attributeName2, true);
      sc.closeSearch();
      return sc.getSelectCounter();
    }
    catch (Exception e) {
      ExceptionUtils.handleException(e);
    }
    return 0;
  }

  /**
   * Use the fastest way to determine whether the given <code>object</code> has related objects of the given <code>relationName</code>.
   *
   * @param sessionController
   *          the sessionController of the User who maybe has access
   * @param object
   *          the object to check
   * @param relationName
   *          name of the relationship to check
   * @param left
   *          whether the relationship to check refers from the given <code>object</code> to the related object or vice versa
   * @return whether there are related objects
   * @throws Exception
   * @ejb.interface-method
   */
  public boolean hasRelated(SessionController sessionController, GlobalObjectClientBean object, String relationName, boolean left) throws Exception {
    // Checks for at least one related object. When left is true, it looks for objects that are the
    // left end of a relationName relation whose right end is object; when false, for right ends of
    // relations whose left end is object.
    SearchClass sc = new SearchClass(sessionController);

    DatabaseUtils du = new DatabaseUtils();
    DatabaseInterface dbi = du.getDatabaseInterfaceImpl();

    // Which mode to use depends on the database: with limit support the search stops after one
    // row, otherwise the rows are counted. Both modes are read the same way below through
    // getSelectCounter.
    if (dbi.supportsLimit()) {
      /* we can let the DBMS stop searching when there is the first related object found */
      sc.setOnlyOneElement();
    }
    else {
      /* count the related objects because the DBMS cannot stop searching at the first related object found */
      sc.setCountOnly(true);
    }

    String[] classNameInternal = { GlobalObjectClientBean.CLASS_NAME, RelationObjectClientBean.CLASS_NAME, relationName };
    sc.setClassname(classNameInternal);
    sc.setJoin(GlobalObjectClientBean.CLASS_NAME, null, RelationObjectClientBean.CLASS_NAME, left ? RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE
        : RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE);
    sc.setJoin(RelationObjectClientBean.CLASS_NAME, null, relationName, null);
    sc.setSearchClauseAND();
    sc.setAttributeEQUAL(RelationObjectClientBean.CLASS_NAME, left ? RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE : RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE, object.getId(),
        false);
    sc.setSearchClauseAND();

    // The search is opened without a search name, unlike the other queries here.
    sc.openSearch(GlobalObjectClientBean.CLASS_NAME, null);
    try {
      /* in case of (setOnlyOneElement) it always returns 1 as counter even if there might be more matches */
      return sc.getSelectCounter() > 0;
    }
    finally {
      sc.closeSearch();
    }
  }

  /**
   * Builds and opens a query for relation rows whose class is relationName, with optional equality
   * filters. The caller owns the open search and must read items or the counter and then call
   * closeSearch. countOnly switches the query to counting.
   */
  private SearchClass getRelationSearchClass(SessionController sessionController, String relationName, String attributeName1, Object o1, String classNameAttribute2,
      String attributeName2, Object o2, String searchName, boolean countOnly) throws Exception {
    SearchClass sc = new SearchClass(sessionController);
    sc.setBindOn();
    if (countOnly) {
      sc.setCountOnly();
    }
    boolean makeJoin = false;
    // When relationName is the base relation class itself, that class is joined only once. Any
    // other relation class also needs the base class so that the left and right object attributes
    // can be filtered.
    if (relationName.equals(RelationObjectClientBean.CLASS_NAME)) {
      sc.setClassname(new String[] { InternalObjectClientBean.CLASS_NAME, RelationObjectClientBean.CLASS_NAME });
    }
    else {
      sc.setClassname(new String[] { InternalObjectClientBean.CLASS_NAME, RelationObjectClientBean.CLASS_NAME, relationName });
      makeJoin = true;
    }
    // The internal object is joined to relationName in every case. For the base relation class
    // this is the only join.
    sc.setJoin(InternalObjectClientBean.CLASS_NAME, null, relationName, null);
    if (makeJoin) {
      // For a specific relation class the base relation class is joined as well, so the attribute
      // filters below, which name the base class, refer to the same row.
      sc.setJoin(InternalObjectClientBean.CLASS_NAME, null, RelationObjectClientBean.CLASS_NAME, null);
      sc.setSearchClauseAND();
    }
    // A null attribute name drops that condition. With both names null, every relation of the
    // class matches.
    if (attributeName1 != null) {
      sc.setAttributeEQUAL(RelationObjectClientBean.CLASS_NAME, attributeName1, o1, false);
      sc.setSearchClauseAND();
    }
    if (attributeName2 != null) {
      sc.setAttributeEQUAL(classNameAttribute2, attributeName2, o2, false);
      sc.setSearchClauseAND();
    }
    sc.openSearch(InternalObjectClientBean.CLASS_NAME, searchName);
    return sc;
  }

  /**
   * Searches the relations by the class id of <code>relationName</code>.
   *
   * @param relationName
   *          class name of the relation, not a class id
   * @throws Exception
   * @ejb.interface-method
   * @see #getRelations
   */
  public RelationObjectClientBean[] getRelationsByClassId(SessionController sessionController, String relationName, String attributeName1, Object o1, String classNameAttribute2,
      String attributeName2, Object o2) throws RemoteException, Exception {
    try {
      // The class id is resolved through the session controller, and the query matches the stored
      // CLASSID of the internal object instead of joining the relation class. Unlike getRelations,
      // the first filter has no null check and is always added.
      Long classId = sessionController.getClassObject(relationName).getId();
      InternalObjectClientBean[] ioRet = null;
      String serachName = "GlobalObjectEJB.getRelationsByClassId_" + relationName + "_" + attributeName1 + "_" + attributeName2;
      SearchClass sc = new SearchClass(sessionController);
      sc.setBindOn();
      sc.setClassname(new String[] { InternalObjectClientBean.CLASS_NAME, RelationObjectClientBean.CLASS_NAME });
      sc.setJoin(InternalObjectClientBean.CLASS_NAME, null, RelationObjectClientBean.CLASS_NAME, null);
      sc.setAttributeEQUAL(InternalObjectClientBean.CLASS_NAME, InternalObjectClientBean.CLASSID_ATTRIBUTE, classId, false);
      sc.setSearchClauseAND();
      sc.setAttributeEQUAL(RelationObjectClientBean.CLASS_NAME, attributeName1, o1, false);
      sc.setSearchClauseAND();
      if (attributeName2 != null) {
        sc.setAttributeEQUAL(classNameAttribute2, attributeName2, o2, false);
        sc.setSearchClauseAND();
      }
      sc.openSearch(InternalObjectClientBean.CLASS_NAME, serachName);
      ioRet = sc.getItemsInternalObject();
      sc.closeSearch();
      if (ioRet == null) {
        return null;
      }
      JavaUtil ju = new JavaUtil();
      return (RelationObjectClientBean[]) (RelationObjectClientBean[]) ju.convertArray(ioRet, RelationObjectClientBean.class.getName());
    }
    catch (Exception e) {
      ExceptionUtils.handleException(e);
    }
    return null;
  }

  /**
   * @throws Exception
   * @ejb.interface-method
   */
  public RelationObjectClientBean addRelationship(SessionController sessionController, GlobalObjectClientBean leftObject, GlobalObjectClientBean rightObject,
      RelationObjectClientBeanDefinition relDef) throws RemoteException, Exception {
    // Both ends are written into the caller's relDef before the relation is created, so the passed
    // definition is changed by this call.
    relDef.setLeftObject(leftObject);
    relDef.setRightObject(rightObject);
    RelationObjectClientBean rel = (RelationObjectClientBean) sessionController.createInternalObject(relDef);
    return rel;
  }

  /**
   * @throws Exception
   * @ejb.interface-method
   */
  public void removeRelationship(SessionController sessionController, GlobalObjectClientBean goCb, RelationObjectClientBean rocb) throws RemoteException, Exception {
    // goCb is not used here. The relation is deleted through its own delete call.
    rocb.delete();
  }

  /**
   * @throws Exception
   * @ejb.interface-method
   */
  public void removeRelationship(SessionController sessionController, GlobalObjectClientBean goCb, RelationObjectClientBean[] rocb) throws RemoteException, Exception {
    // A null array or null entries are skipped. Each relation is removed one at a time, in array
    // order.
    if (rocb != null) {
      int len = rocb.length;
      for (int i = 0; i < len; i++) {
        if (rocb[i] != null) {
          removeRelationship(sessionController, goCb, rocb[i]);
        }
      }
    }
  }

  /**
   * @ejb.interface-method
   */
  public void leaveAcl(SessionController sessionController, SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition definition, AccessControlListObjectClientBean acl)
      throws RemoteException, Exception {
    // Sets acl on clientBean and, through the update that follows, on further objects. Later calls
    // share the same definition and use its system options as state.
    CallBackUtils cbu = null;
    try {
      boolean leaveACLToThisObject = true;
      GlobalObjectClientBean gocb = (GlobalObjectClientBean) clientBean;
      // First call only. "FirstObjectOK" is set here, so every later call with this definition
      // skips this block.
      if (definition.getSystemOption("FirstObjectOK") == null) {
        // For the ACL with id 12000, the owner of the first parent of the main object that also
        // has ACL 12000 is passed along as "NewOwnerForPrivateACL".
        if ((acl != null) && (acl.getId().longValue() == 12000)) {
          // Private Object ; get new owner
          DirectoryUserObjectClientBean newOwner = getFirstPrivateObjectOwner((GlobalObjectClientBean) clientBean);
          if (newOwner != null) {
            System.out.println("leaveAcl() with ACL \"Private\" and new Owner = " + newOwner.getName());
            definition.setSystemOption("NewOwnerForPrivateACL", newOwner);
          }
        }
        definition.setSystemOption("FirstObjectOK", "");
        // If the caller chose no scope, propagation is limited to objects that carry the first
        // object's current ACL.
        if (definition.getSystemOption("leaveAclToAllObjects") != null || definition.getSystemOption("leaveAclToObjectsWithThisAcl") != null) {
          // Leave all
        }
        else {
          // Leave only with this LEAVEACL
          definition.setSystemOption("leaveAclToObjectsWithThisAcl", gocb.getAcl());
        }
        CheckUtils cu = new CheckUtils();
        // When the first object is not the main object according to CheckUtils, the first object's
        // own ACL is left unchanged, but the options set above still hold for the calls that
        // follow.
        if (!cu.isThisTheMainObject(sessionController, (GlobalObjectClientBeanDefinition) definition, gocb)) {
          leaveACLToThisObject = false;
        }
      }
      // In limited mode an object is updated only if its old ACL matches the recorded one.
      // "leaveAclFromUpdateMyOldAcl", when present, replaces the object's current ACL in that
      // comparison and is cleared at once, so it affects this one object only.
      if (definition.getSystemOption("leaveAclToObjectsWithThisAcl") != null) {
        AccessControlListObjectClientBean changeAcl = (AccessControlListObjectClientBean) definition.getSystemOption("leaveAclToObjectsWithThisAcl");
        AccessControlListObjectClientBean oldAcl = gocb.getAcl();
        if (definition.getSystemOption("leaveAclFromUpdateMyOldAcl") != null) {
          oldAcl = (AccessControlListObjectClientBean) definition.getSystemOption("leaveAclFromUpdateMyOldAcl");
          definition.setSystemOption("leaveAclFromUpdateMyOldAcl", null);
        }
        if (changeAcl.getId().longValue() != oldAcl.getId().longValue()) {
          leaveACLToThisObject = false;
        }
      }
      if (leaveACLToThisObject) {
        // The class callback runs before any change. cbu is created only on this path, and finally
        // calls finishCallBack on it, ignoring failures.
        cbu = new CallBackUtils();
        SuperObjectCallBack callBack = cbu.getCallBackFromClassId(sessionController, clientBean.getClassId());
        callBack.executeBeforeLeaveAcl(sessionController, clientBean, definition, acl);

        GlobalObjectClientBean notLeaveObject = (GlobalObjectClientBean) definition.getSystemOption("NotLeaveAclToThisObject");
        // "NotLeaveAclToThisObject" names the starting object, which is not updated. The option is
        // cleared when met, so the skip happens once.
        if (notLeaveObject != null && notLeaveObject.getId().longValue() == gocb.getId().longValue()) {
          // Do NOT go down ; We are at startObject
          definition.setSystemOption("NotLeaveAclToThisObject", null);
        }
        else {
          // A new definition is built for the update rather than reusing the incoming one. Only
          // the listed options are copied into it: the new owner, the scope ACL options and
          // "doNotEA". "setACLFromLeaveACL" marks the update as coming from this method.
          SuperObjectClientBeanDefinition myAclDef = gocb.getNewDefinition(sessionController);
          myAclDef.setSystemOption("NewOwnerForPrivateACL", definition.getSystemOption("NewOwnerForPrivateACL"));
          if (acl != null) {
            // With a null acl the ACL attribute is not set, and the update carries only the
            // options.
            myAclDef.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, AttributeValue.newAttributeValueObject(acl));
          }
          myAclDef.setSystemOption("setACLFromLeaveACL", "");
          myAclDef.setSystemOption("deleteAllScopeAcls", definition.getSystemOption("deleteAllScopeAcls"));
          myAclDef.setSystemOption("deleteScopeAcls", definition.getSystemOption("deleteScopeAcls"));
          myAclDef.setSystemOption("setScopeAcls", definition.getSystemOption("setScopeAcls"));
          if (definition.getSystemOption("doNotEA") != null) {
            myAclDef.setSystemOption("doNotEA", "");
          }
          gocb.update(myAclDef);
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace(System.err);
      ExceptionUtils.handleException(e);
    }
    finally {
      try {
        cbu.finishCallBack(sessionController);
      }
      catch (Exception e) {
      }
    }
  }

  /**
   * Delete to Recycling ...
   *
   * @param superObjectClientBean
   *          Object
   * @param superObjectClientBeanDefinition
   *          Definition with <br>
   *          definition.setSystemOption( "parentFolderOfDeleteObject", parent folder);
   * @throws Exception
   * @ejb.interface-method
   */
  public void deleteToRecycling(SessionController sessionController, SuperObjectClientBean superObjectClientBean, SuperObjectClientBeanDefinition superObjectClientBeanDefinition)
      throws RemoteException, Exception {
    // Moves an object into a recycling object in the deleting user's recycling folder. The first
    // call must supply "parentFolderOfDeleteObject". Later calls with the same definition find
    // "FirstObjectOK" set and run without a parent.
    CallBackUtils cbu = new CallBackUtils();
    try {
      GlobalObjectClientBean parent = null;
      CheckUtils cu = new CheckUtils();
      boolean doNotSetDeletor = false;
      // On the first call the parent option is read once and cleared, so calls that follow with
      // this definition see no parent.
      if (superObjectClientBeanDefinition != null && superObjectClientBeanDefinition.getSystemOption("FirstObjectOK") == null
          && superObjectClientBeanDefinition.getSystemOption("parentFolderOfDeleteObject") != null) {
        superObjectClientBeanDefinition.setSystemOption("FirstObjectOK", "");
        parent = cu.getParentFolderFromSystemOption(sessionController, superObjectClientBeanDefinition.getSystemOption("parentFolderOfDeleteObject"));
        if (parent != null) {
          // The parent is kept only if it is a folder holding a FolderPathRelation to this object.
          // Any other parent is dropped, and the object is then handled without a recycling
          // object.
          if (parent instanceof FolderObjectClientBean) {
            FolderObjectClientBean folder = (FolderObjectClientBean) parent;
            RelationObjectClientBean[] relations = folder.getRelations(FolderPathRelationObjectClientBean.CLASS_NAME,
                RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, superObjectClientBean.getId());
            if (relations == null || relations.length == 0) {
              parent = null;
            }
          }
          else {
            parent = null;
          }
        }
        superObjectClientBeanDefinition.setSystemOption("parentFolderOfDeleteObject", null);
        // When CheckUtils.checkFolderRelation returns true, the callbacks, the deletor and the
        // recycling steps below are all skipped.
        doNotSetDeletor = cu.checkFolderRelation(sessionController, (GlobalObjectClientBeanDefinition) superObjectClientBeanDefinition,
            (GlobalObjectClientBean) superObjectClientBean, 1);
      }
      else if (superObjectClientBeanDefinition == null || superObjectClientBeanDefinition.getSystemOption("FirstObjectOK") == null) {
        ExceptionUtils.handleException("Cannot deleteToRecycling, use SystemOption \"parentFolderOfDeleteObject\"",
            "valdator.roi.remote.exception.UseParentFolderOfDeleteObject", 60);
      }
      // The access check uses the value 16. After it, the system flags can still refuse: NOTDELETE
      // always, ADMINDELETEONLY for sessions without admin rights.
      if (!((GlobalObjectClientBean) superObjectClientBean).checkEffectiveAccess(16L)) {
        ExceptionUtils.handleException("No Access", "valdator.roi.remote.exception.NoAccess", 21);
      }
      long systemflags = ((GlobalObjectClientBean) superObjectClientBean).getSystemFlags();
      if ((systemflags & GlobalObjectClientBean.SYSTEMFLAG_NOTDELETE) > 0) {
        ExceptionUtils.handleException("No Access", "valdator.roi.remote.exception.SystemFlagsNotDelete", 2000);
      }
      else if ((systemflags & GlobalObjectClientBean.SYSTEMFLAG_ADMINDELETEONLY) > 0) {
        if (!sessionController.isAdminEnabled()) {
          ExceptionUtils.handleException("No Access", "valdator.roi.remote.exception.SystemFlagsAdminDeleteOnly", 2002);
        }
      }
      SuperObjectCallBack callBack = cbu.getCallBackFromClassId(sessionController, superObjectClientBean.getClassId());
      if (!doNotSetDeletor) {
        callBack.executeBeforeDeleteToRecycling(sessionController, superObjectClientBeanDefinition, superObjectClientBean);
        // Only an admin session may name a different deletor through the definition. Every other
        // call records the logged-in user as deletor.
        AttributeValue deletor = null;
        if (superObjectClientBeanDefinition.getAttribute(GlobalObjectClientBean.DELETOR_ATTRIBUTE) != null && sessionController.isAdminEnabled()) {
          deletor = superObjectClientBeanDefinition.getAttribute(GlobalObjectClientBean.DELETOR_ATTRIBUTE);
        }
        else {
          deletor = AttributeValue.newAttributeValueObject(sessionController.getLoginUser());
        }
        System.err.println("deleteToRecycling : name = " + ((GlobalObjectClientBean) superObjectClientBean).getName());
        ((GlobalObjectClientBean) superObjectClientBean).setAttribute(GlobalObjectClientBean.DELETOR_ATTRIBUTE, deletor);
        // The recycling object is placed in the recycling folder of the deletor's primary user
        // profile. It keeps the parent as ORIGINALREFERENCE, which undelete later uses as the
        // default destination. With setNameWithId the "_$$ID$$" name gets the new id.
        if (parent != null) {
          FolderObjectClientBean recyclingFolder = ((DirectoryUserObjectClientBean) deletor.getDirectoryObjectClientBean(sessionController)).getPrimrayUserProfile()
              .getRecyclingFolder();
          RecyclingObjectSessionFacade facade = new RecyclingObjectSessionFacade(sessionController);
          facade.setWithTransaction(true);
          facade.setNameWithId(true);
          facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, RecyclingObjectClientBean.CLASS_NAME + "_$$ID$$");
          facade.setDestinationFolder(recyclingFolder);
          facade.setAttribute("ORIGINALREFERENCE", parent);
          RecyclingObjectClientBean rocb = (RecyclingObjectClientBean) facade.create();
          // The relations from the parent to the object are removed before the object is added to
          // the recycling object, so the object leaves the folder and is held only by the
          // recycling object.
          parent.removeRelationship(parent.getRelations(RelationObjectClientBean.CLASS_NAME, RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE,
              RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, (GlobalObjectClientBean) superObjectClientBean));
          rocb.addItem((GlobalObjectClientBean) superObjectClientBean);
        }
        callBack.executeAfterDeleteToRecycling(sessionController, superObjectClientBeanDefinition, superObjectClientBean);
        // The callback is finished here and cbu set to null, so finally does not finish it a
        // second time. On error, finally finishes it instead.
        cbu.finishCallBack(sessionController);
        cbu = null;
      }
    }
    catch (RemoteException e) {
      e.printStackTrace(System.err);
      ExceptionUtils.handleException(e);
    }
    catch (Exception e) {
      e.printStackTrace(System.err);
      ExceptionUtils.handleException(e);
    }
    finally {
      try {
        if (cbu != null) {
          cbu.finishCallBack(sessionController);
        }
      }
      catch (Exception e1) {
        e1.printStackTrace();
      }
    }
  }

  /**
   * Undelete Object
   *
   * @param superObjectClientBean
   *          recyclingObject or Object
   * @param superObjectClientBeanDefinition
   *          Definition of the undelete
   * @throws Exception
   * @ejb.interface-method
   */
  public void undelete(SessionController sessionController, SuperObjectClientBean superObjectClientBean, SuperObjectClientBeanDefinition superObjectClientBeanDefinition)
      throws RemoteException, Exception {
    // Two stages share one definition. The first call, without "UndeleteHasStarted", restores a
    // recycling object's item into a folder. A later call with the option set clears the deletor
    // of the object it is given.
    CallBackUtils cbu = new CallBackUtils();
    try {
      CheckUtils cu = new CheckUtils();
      if (superObjectClientBeanDefinition.getSystemOption("UndeleteHasStarted") == null) {
        // **************************************************************
        // First recycling object with Reference
        superObjectClientBeanDefinition.setSystemOption("UndeleteHasStarted", "");
        if (superObjectClientBean instanceof RecyclingObjectClientBean) {
          RecyclingObjectClientBean rocb = (RecyclingObjectClientBean) superObjectClientBean;
          // Only the first item of the recycling object is restored.
          GlobalObjectClientBean[] clientBeans = rocb.getItems();
          if (clientBeans != null) {
            GlobalObjectClientBean gocb = clientBeans[0];
            if (cu.checkDeletor(sessionController, gocb)) {
              try {
                // An explicit "UndeleteDestinationFolderObject" wins over the folder stored when
                // the object was deleted. If neither gives a folder, the result is error 21.
                FolderObjectClientBean destinationFolder = (FolderObjectClientBean) cu.getParentFolderFromSystemOption(sessionController,
                    superObjectClientBeanDefinition.getSystemOption("UndeleteDestinationFolderObject"));
                if (destinationFolder == null) {
                  destinationFolder = (FolderObjectClientBean) rocb.getOriginalReference();
                }
                if (destinationFolder != null) {
                  // Order: add the item to the folder, cut it from the recycling object, delete
                  // the recycling object, then undelete the item with the same definition. That
                  // definition already carries "UndeleteHasStarted", so a call that comes back
                  // here takes the second branch. Any failure in these steps is reported as error
                  // 21.
                  destinationFolder.addItem(gocb);
                  rocb.removeRelationship(rocb.getRelations(RelationObjectClientBean.CLASS_NAME, RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE,
                      RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, gocb));
                  rocb.delete();
                  gocb.undelete((GlobalObjectClientBeanDefinition) superObjectClientBeanDefinition);
                }
                else {
                  ExceptionUtils.handleException("No Access", "valdator.roi.remote.exception.NoAccess", 21);
                }
              }
              catch (Exception e) {
                ExceptionUtils.handleException("No Access", "valdator.roi.remote.exception.NoAccess", 21);
              }
            }
            else {
              ExceptionUtils.handleException("No Access", "valdator.roi.remote.exception.NoAccess", 21);
            }
          }
        }
        else {
          // Only a recycling object can start an undelete; any other object on a first call gives
          // error 110.
          ExceptionUtils.handleException("Undelete has no RecyclingObject", "valdator.roi.remote.exception.UndeleteHasNoRecyclingObject",
              110);
        }
        // **************************************************************
      }
      else {
        boolean doUndeleteThisObject = false;
        long deletorId = ((GlobalObjectClientBean) superObjectClientBean).getAttribute(GlobalObjectClientBean.DELETOR_ATTRIBUTE).getLong();
        if (sessionController.isAdminEnabled()) {
          if (deletorId > 0) {
            doUndeleteThisObject = true;
          }
        }
        else {
          if (deletorId == sessionController.getLoginUser().getId().longValue()) {
            doUndeleteThisObject = true;
          }
        }
        // The deletor check decides alone whether this object is restored. The callbacks surround
        // the change, and the deletor is cleared by writing an attribute value made from a null
        // object.
        if (cu.checkDeletor(sessionController, (GlobalObjectClientBean) superObjectClientBean)) {
          SuperObjectCallBack callBack = cbu.getCallBackFromClassId(sessionController, superObjectClientBean.getClassId());
          callBack.executeBeforeUndelete(sessionController, superObjectClientBeanDefinition, superObjectClientBean);
          // clear the deletor
          GlobalObjectClientBean gocb = null;
          AttributeValue deletor = AttributeValue.newAttributeValueObject(gocb);
          ((GlobalObjectClientBean) superObjectClientBean).setAttribute(GlobalObjectClientBean.DELETOR_ATTRIBUTE, deletor);
          System.err.println("undelete Object name = " + ((GlobalObjectClientBean) superObjectClientBean).getName());
          callBack.executeAfterUndelete(sessionController, superObjectClientBeanDefinition, superObjectClientBean);
          cbu.finishCallBack(sessionController);
          cbu = null;
        }
      }
    }
    catch (RemoteException e) {
      e.printStackTrace(System.err);
      ExceptionUtils.handleException(e);
    }
    catch (Exception e) {
      e.printStackTrace(System.err);
      ExceptionUtils.handleException(e);
    }
    finally {
      try {
        if (cbu != null) {
          cbu.finishCallBack(sessionController);
        }
      }
      catch (Exception e1) {
        e1.printStackTrace();
      }
    }
  }

  /**
   * @throws Exception
   * @ejb.interface-method
   */
  @Override
  public void delete(SessionController sessionController, SuperObjectClientBean superObjectClientBean, SuperObjectClientBeanDefinition superObjectClientBeanDefinition,
      SuperObjectEntityRemote entityRemote) throws RemoteException, Exception {
    try {
      // An optional handler class named in MetaDb may stop the delete. If it returns false,
      // nothing is deleted. If the name cannot be read, the class cannot be created or the handler
      // throws, a message is printed and the delete goes on.
      MetaDb metaDb = sessionController.getMetaDbInstance();
      final String metaDbPath = "MAIN_MODULE_MANAGEMENT/roi/control/handlers/DeleteHandler";

      String deleteHandler = null;

      try {
        deleteHandler = metaDb.getString(metaDbPath);
      }
      catch (Exception e) {
        e.printStackTrace();
      }

      if (deleteHandler != null && !deleteHandler.isEmpty()) {
        Object deleteHandlerImpl = null;
        try {
          deleteHandlerImpl = ClassHolder.getClassInstance(deleteHandler).newInstance();
        }
        catch (Exception e) {
          System.err.println("Error creating delete handler: " + deleteHandler + ", please check your properties");
        }
        try {
          boolean continueDelete = ((BeanHandler) deleteHandlerImpl).executeHandler(sessionController, superObjectClientBean, superObjectClientBeanDefinition, entityRemote,
              HandlerAction.DELETE);
          if (!continueDelete) {
            return;
          }
        }
        catch (Exception e) {
          System.err.println("Error in deleteHandler : Check your Properties.");
        }
      }
      // Subclasses can override deleteOnlyItems to take over the whole delete. This class always
      // returns false.
      if (!deleteOnlyItems(sessionController, superObjectClientBeanDefinition, superObjectClientBean)) {
        GlobalObjectClientBean gocb = (GlobalObjectClientBean) superObjectClientBean;
        // The first call chooses what to delete. It passes the same definition on to gocb.delete
        // or deleteRightObject; calls that then see "FirstDeleteObjectOK" set do the actual
        // removal in the else branch.
        if (superObjectClientBeanDefinition.getSystemOption("FirstDeleteObjectOK") == null) {
          // *************************** First Object delete
          superObjectClientBeanDefinition.setSystemOption("FirstDeleteObjectOK", "");
          // When all references are to be deleted, the parent folder is ignored, so the whole
          // object is deleted and not just one folder entry.
          if ((superObjectClientBeanDefinition.getSystemOption("deleteAllReferencesFromThisObject") != null)
              || (superObjectClientBeanDefinition.getSystemOption("deleteAllReferences") != null)) {
            superObjectClientBeanDefinition.setSystemOption("parentFolderOfDeleteObject", null);
          }
          // Soft deletion by expiration date is dropped for objects without trash support, and for
          // objects whose name matches the MetaDb exclude list.
          if (!gocb.supportsTrash()) {
            superObjectClientBeanDefinition.setSystemOption("SetExpirationDateInsteadOfDelete", null);
          }
          else if ((superObjectClientBeanDefinition.getSystemOption("SetExpirationDateInsteadOfDelete") != null)) {
            MetaDbNameMatcherUtils metaDbNameMatcherUtils = new MetaDbNameMatcherUtils(metaDb);
            if (metaDbNameMatcherUtils.nameMatches(gocb.getName(), "MAIN_MODULE_MANAGEMENT/roi/control/trashcan/ExcludeObjectsByName"))
            superObjectClientBeanDefinition.setSystemOption("SetExpirationDateInsteadOfDelete", null);
          }
          // **************************************************************
          CheckUtils cu = new CheckUtils();
          GlobalObjectClientBean parent = cu.getParentFolderFromSystemOption(sessionController, superObjectClientBeanDefinition.getSystemOption("parentFolderOfDeleteObject"));
          // The parent is kept only if it is a folder with a FolderPathRelation to this object,
          // the same check deleteToRecycling makes.
          if (parent != null) {
            if (parent instanceof FolderObjectClientBean) {
              FolderObjectClientBean folder = (FolderObjectClientBean) parent;
              RelationObjectClientBean[] relations = folder.getRelations(FolderPathRelationObjectClientBean.CLASS_NAME,
                  RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, superObjectClientBean.getId());
              if (relations == null || relations.length == 0) {
                parent = null;
              }
            }
            else {
              parent = null;
            }
          }
          if (parent != null) {
            // *************************** delete only to one parent ...
            RelationObjectClientBean[] rel = parent.getRelations(RelationObjectClientBean.CLASS_NAME, RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE,
                RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, gocb);
            // Only FolderRelation and FolderDeleteRelation links from that one parent are deleted,
            // so the object stays in any other folder.
            if (rel != null) {
              int relLen = rel.length;
              for (int i = 0; i < relLen; i++) {
                if (rel[i] instanceof FolderRelationObjectClientBean || rel[i] instanceof FolderDeleteRelationObjectClientBean) {
                  rel[i].deleteRightObject(superObjectClientBeanDefinition);
                }
              }
            }
          }
          else {
            // *************************** check, if we will delete only the path or the whole object with SetExpirationDateInsteadOfDelete
            if (superObjectClientBeanDefinition.getSystemOption("SetExpirationDateInsteadOfDelete") == null) {
              gocb.delete(superObjectClientBeanDefinition);
            }
            else {
              // In soft mode the object is deleted through each folder that holds it. Only when no
              // folder relation exists is it deleted directly.
              RelationObjectClientBean[] relFolderArr = gocb.getLeftwardRelations(FolderRelationObjectClientBean.CLASS_NAME);
              if (relFolderArr != null) {
                int lenF = relFolderArr.length;
                for (int i = 0; i < lenF; i++) {
                  if (relFolderArr[i] != null) {
                    relFolderArr[i].deleteRightObject(superObjectClientBeanDefinition);
                  }
                }
              }
              else {
                gocb.delete(superObjectClientBeanDefinition);
              }
            }
          }
        }
        else {
          // *************************** Others delete their relations ... and we delete finally
          boolean indirect = superObjectClientBeanDefinition.getSystemOption(INDIRECT_DELETE_FLAG) != null;
          // mark any sub-request as indirect delete
          superObjectClientBeanDefinition.setSystemOption(INDIRECT_DELETE_FLAG, "");

          // Lock and access checks use the same value 16 as deleteToRecycling and are skipped
          // while the session is synchronizing.
          if (!sessionController.isInSychronization()) {
            LockUtils lu = new LockUtils();
            lu.checkLock(sessionController, gocb, null);
            if (!gocb.checkEffectiveAccess(16L)) {
              ExceptionUtils.handleException("No Access", "valdator.roi.remote.exception.NoAccess", 21); //$NON-NLS-1$
            }
          }
          if (superObjectClientBeanDefinition.getSystemOption("SetExpirationDateInsteadOfDelete") == null) {
            super.delete(sessionController, superObjectClientBean, superObjectClientBeanDefinition, entityRemote);
          }
          else {
            // A folder whose getRealItemsCount differs from getItemsCount cannot be soft-deleted;
            // the result is error 21.
            if (gocb instanceof FolderObjectClientBean) {
              FolderObjectClientBean f = (FolderObjectClientBean) gocb;
              if (f.getRealItemsCount() != f.getItemsCount()) {
                ExceptionUtils.handleException("No Access", "valdator.roi.remote.exception.NoAccess", 21);
              }
            }

            // Soft delete: behaviour hook, then the expiration date from the session, then the
            // same delete on every object this folder holds through rightward folder relations,
            // using the same definition.
            BehaviorManager.beforeDelete(gocb, (GlobalObjectClientBeanDefinition) superObjectClientBeanDefinition, true);
            gocb.setExpirationDateSilent(sessionController.getDeleteObjectsExpirationDate(gocb));

            RelationObjectClientBean[] relFolderArr = gocb.getRightwardRelations(FolderRelationObjectClientBean.CLASS_NAME);
            if (relFolderArr != null) {
              int lenF = relFolderArr.length;
              for (int i = 0; i < lenF; i++) {
                if (relFolderArr[i] != null) {
                  relFolderArr[i].deleteRightObject(superObjectClientBeanDefinition);
                }
              }
            }

            if (gocb.isHistoryObject()) {
              // keep only the history object flag
              gocb.setSystemFlags(gocb.getSystemFlags() & GlobalObjectClientBean.SYSTEMFLAG_HISTORYOBJECT);
              // A history object also drops its leftward change-history relations; the objects at
              // their left ends are kept.
              RelationObjectClientBean[] relHistoryArr = gocb.getLeftwardRelations(ChangeHistoryRelationObjectClientBean.CLASS_NAME);
              if (relHistoryArr != null) {
                int lenF = relHistoryArr.length;
                for (int i = 0; i < lenF; i++)
                  if (relHistoryArr[i] != null) {
                  /* removes the relationship to the historyObject but does not delete this historyObject itself! */
                  gocb.removeRelationship(relHistoryArr[i]);
                }
              }
            }

            // Each parent drops the object as a normal item and adds it as a deleted item. The
            // second argument is true only when indirect is false.
            FolderObjectClientBean[] parents = gocb.getParents();
            if (parents != null) {
              int len = parents.length;
              for (int i = 0; i < len; i++) {
                parents[i].removeItem(gocb);
                parents[i].addDeletedItem(gocb, !indirect);
              }
            }
          }
        }
      }
    }
    catch (RemoteException re) {
      ExceptionUtils.handleException(re);
    }
    catch (Exception e) {
      ExceptionUtils.handleException(e);
    }
  }

  /**
   * Hook for subclasses. Returning true makes delete skip all its own handling after the delete
   * handler.
   */
  protected boolean deleteOnlyItems(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
    return false;
  }

  /**
   * Check effective Access of an object by object and user
   *
   * @param gocb
   *          object
   * @param directoryObject
   *          user or group
   * @param accessLevel
   *          not evaluated
   * @return the effective access bits of <code>directoryObject</code> on <code>gocb</code>
   * @throws Exception
   * @ejb.interface-method
   */
  public long checkEffectiveAccess(SessionController sessionController, GlobalObjectClientBean gocb, DirectoryObjectClientBean directoryObject, long accessLevel) throws RemoteException,
      Exception {
    // Delegates with ignoreSharedLock false, so shared locks also remove the bits that any lock
    // removes.
    return checkEffectiveAccess(sessionController, gocb, directoryObject, accessLevel, false);
  }

  /**
   *
   * @param gocb
   *          object
   * @param directoryObject
   *          user or group
   * @param accessLevel
   *          not evaluated
   * @param ignoreSharedLock
   *          true, when shared lock are to be handled as there are not lock
   * @return the effective access bits of <code>directoryObject</code> on <code>gocb</code>
   * @throws Exception
   * @ejb.interface-method
   */
  public long checkEffectiveAccess(SessionController sessionController, GlobalObjectClientBean gocb, DirectoryObjectClientBean directoryObject, long accessLevel,
      boolean ignoreSharedLock) throws RemoteException, Exception {
    // Starts from the ACLs or from ownership and then removes bits for read-only mode, system
    // flags and locks. Only a user with getAdminenabled counts as admin; a group never does.
    // accessLevel does not affect the result.
    long effAccessLevel = 0L;
    boolean isAdmin = false;
    if (directoryObject instanceof DirectoryUserObjectClientBean) {
      isAdmin = ((DirectoryUserObjectClientBean) directoryObject).getAdminenabled();
    }
    boolean isMainAdmin = directoryObject.getId().equals(11000L);
    boolean isReadOnly = false;

    if (sessionController.getReadOnlyMode()
        || (directoryObject instanceof DirectoryUserObjectClientBean && ((DirectoryUserObjectClientBean) directoryObject).getReadOnlyMode())) {
      isReadOnly = true;
    }
    // Evaluate Acls
    if (isMainAdmin || gocb.ownedBy(directoryObject)) {
      effAccessLevel = 4294967295L;
    }
    else {
      // Merge all
      for (long aclId : gocb.getAllAclIDs()) {
        if (isAdmin && !isAdminAffectedAcl(sessionController, aclId)) {
          effAccessLevel = 4294967295L;
        }
        else {
          effAccessLevel = effAccessLevel | AclUserResolver.resolveAcl(directoryObject, aclId);
        }
      }
      // Read-only mode keeps only the bits in 5 for non-admins. Admins and owners are not masked
      // here.
      if (!isAdmin && isReadOnly) {
        effAccessLevel &= 5L;
      }
    }
    // Evaluate SystemFlags
    long systemFlags = 0;
    // If the flags cannot be read they count as 0 and the error is only logged, so no flag-based
    // bit is removed.
    try {
      systemFlags = gocb.getAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE).getLong();
    }
    catch (Exception e) {
      CoreStatistic.getInstance().debug(e);
    }
    Date expirationDate = gocb.getExpirationDate();
    // An expiration date counts only when it is after ExpirationDateService.MIN_EXPIRATION and
    // before now.
    boolean expired = expirationDate != null && expirationDate.after(ExpirationDateService.MIN_EXPIRATION) && expirationDate.before(new Date());
    // && binds tighter than ||: bit 0x10 is cleared when the object is unexpired with NOTDELETE,
    // or when a non-admin meets ADMINDELETEONLY. Example: an expired NOTDELETE object keeps 0x10
    // for everyone except a non-admin when ADMINDELETEONLY is also set. 0x10 equals the 16 that
    // delete and deleteToRecycling check.
    if (!expired && (systemFlags & GlobalObjectClientBean.SYSTEMFLAG_NOTDELETE) > 0
        || !isAdmin && (systemFlags & GlobalObjectClientBean.SYSTEMFLAG_ADMINDELETEONLY) > 0) {
      effAccessLevel &= ~0x10L;
    }
    // The same mask 0xc0007a is cleared below for locked objects.
    if (!isAdmin && (systemFlags & GlobalObjectClientBean.SYSTEMFLAG_ADMINCHANGEONLY) > 0) {
      effAccessLevel &= ~0xc0007aL;
    }
    // A history object that is not also a proto-history object loses bit 8, as do objects flagged
    // CONTENTREADONLY or NOTCHANGE.
    if ((systemFlags & GlobalObjectClientBean.SYSTEMFLAG_HISTORYOBJECT) > 0 && (systemFlags & GlobalObjectClientBean.SYSTEMFLAG_PROTOHISTORYOBJECT) == 0) {
      effAccessLevel &= ~8L;
    }
    if ((systemFlags & (GlobalObjectClientBean.SYSTEMFLAG_CONTENTREADONLY | GlobalObjectClientBean.SYSTEMFLAG_NOTCHANGE)) != 0) {
      // read-only content
      effAccessLevel &= ~8L;
    }
    if (!isAdmin && (systemFlags & GlobalObjectClientBean.SYSTEMFLAG_ADMINADDITEMONLY) > 0) {
      effAccessLevel &= ~0x4000L;
    }
    // Evaluate Lock
    if (!isAdmin && LockUtils.checkIsLocked(gocb, ignoreSharedLock)) {
      effAccessLevel &= ~0xc0007aL;
    }
    return effAccessLevel;
  }

  /**
   * Counts objects of className whose MAINOBJECT attribute equals objectId. getItems runs before
   * the counter is read and the search is closed.
   */
  public int getMainObjectCount(SessionController sessionController, String className, Long objectId) throws Exception {
    String serachName = "GlobalObjectEJB.getMainObjectCount_" + className;
    SearchClass sc = new SearchClass(sessionController);
    sc.setBindOn();
    sc.setCountOnly();
    String[] allClassName = { GlobalObjectClientBean.CLASS_NAME, className };
    sc.setClassname(allClassName);
    sc.setJoin(GlobalObjectClientBean.CLASS_NAME, null, className, null);
    sc.setAttributeEQUAL(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE, objectId, false);
    sc.setSearchClauseAND();
    sc.openSearch(GlobalObjectClientBean.CLASS_NAME, serachName);
    sc.getItems();
    int count = sc.getSelectCounter();
    sc.closeSearch();
    return count;
  }

  /**
   * @throws Exception
   * @ejb.interface-method
   */
  @Override
  public SuperObjectClientBean copy(SessionController sessionController, SuperObjectClientBean superObjectClientBean, SuperObjectClientBeanDefinition superObjectClientBeanDefinition,
      SuperObjectEntityRemote entityRemote) throws RemoteException, Exception {
    // Copies the object and then, unless turned off, copies its rightward related objects to the
    // copy. The return value is the copy, the original when a link is added instead, or null when
    // the target folder refuses the object.
    SuperObjectClientBean copySuperObjectClientBean = null;
    CallBackUtils cbu = new CallBackUtils();
    try {
      boolean isAllow = true;
      // With "addToFolder" the target folder decides whether the object may be copied there. If it
      // refuses, nothing is copied and null is returned.
      if (superObjectClientBeanDefinition.getSystemOption("addToFolder") != null) {
        FolderObjectClientBean toFolderObject = (FolderObjectClientBean) superObjectClientBeanDefinition.getSystemOption("addToFolder");
        GlobalObjectClientBean gocb = (GlobalObjectClientBean) superObjectClientBean;
        isAllow = ((GlobalObjectClientBean) toFolderObject).isObjectAllowedForCopy(gocb);
        if (isAllow) {
          // ********************* we have some options for links
          if (superObjectClientBeanDefinition.getSystemOption("LinkLinksInsteadOfCopy") != null && gocb.isLinked()) {
            isAllow = false;
            toFolderObject.addItem(gocb);
            copySuperObjectClientBean = gocb;
          }
          else {
            // Otherwise the definition is replaced by one derived for the target folder, and the
            // rest of the method uses that definition.
            superObjectClientBeanDefinition = gocb.getDefinitionFromFolder((GlobalObjectClientBeanDefinition) superObjectClientBeanDefinition, toFolderObject);
          }
        }
      }
      if (isAllow) {
        // The callbacks surround the creation. cbu is finished and set to null before the
        // relations are copied, so finally does not finish it twice.
        SuperObjectCallBack callBack = cbu.getCallBackFromClassId(sessionController, superObjectClientBean.getClassId());
        callBack.executeBeforeCopy(sessionController, superObjectClientBeanDefinition, superObjectClientBean);
        copySuperObjectClientBean = sessionController.createSuperObject(superObjectClientBeanDefinition);
        callBack.executeAfterCopy(sessionController, superObjectClientBeanDefinition, superObjectClientBean, copySuperObjectClientBean);
        cbu.finishCallBack(sessionController);
        cbu = null;
        if (superObjectClientBeanDefinition.getSystemOption("NoCopyObjectsFromRelations") == null) {
          // copy the rightward related objects to the new object
          SessionController scAdm = sessionController.asAdmin();
          GlobalObjectClientBean objAdm = scAdm.getGlobalObjectById(superObjectClientBean.getId());
          RelationObjectClientBean[] relArr = objAdm.getRightwardRelations();
          if (relArr != null) {
            int len = relArr.length;
            for (int i = 0; i < len; i++) {
              if (relArr[i] != null) {
                GlobalObjectClientBean ro = relArr[i].getRightObject();
                if (ro != null) {
                  // check whether the related object may be copied to the new object
                  boolean isAllowed = ((GlobalObjectClientBean) copySuperObjectClientBean).isObjectAllowedForCopy(ro);
                  if (isAllowed) {
                    RelationObjectClientBean relUsr = (RelationObjectClientBean) sessionController.getInternalObjectById(relArr[i].getId());
                    GlobalObjectClientBean roUsr = null;
                    try {
                      roUsr = relUsr.getRightObject();
                    }
                    catch (Exception e) {
                    }
                    if (roUsr != null) {
                      relUsr.copyRightObject(superObjectClientBeanDefinition, copySuperObjectClientBean);
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    catch (RemoteException e) {
      // RemoteException is rethrown as is; other exceptions go through
      // ExceptionUtils.handleException.
      throw e;
    }
    catch (Exception e) {
      ExceptionUtils.handleException(e);
    }
    finally {
      try {
        if (cbu != null) {
          cbu.finishCallBack(sessionController);
        }
      }
      catch (Exception e1) {
        e1.printStackTrace();
      }
    }
    return copySuperObjectClientBean;
  }

  /**
   * @throws RemoteException
   * @throws Exception
   * @ejb.interface-method
   */
  public long[] getAllAclIDs(SessionController sessionController, GlobalObjectClientBean clientBean) throws RemoteException, Exception {
    // -1 selects every ACL row of the object, scope or not.
    return getAllAclIDs(sessionController, clientBean, -1);
  }

  /**
   * @throws RemoteException
   * @throws Exception
   * @ejb.interface-method
   */
  public long[] getScopeAclsById(SessionController sessionController, GlobalObjectClientBean clientBean) throws RemoteException, Exception {
    // 1 selects only the scope ACL rows.
    return getAllAclIDs(sessionController, clientBean, 1);
  }

  /**
   * @throws RemoteException
   * @throws Exception
   * @ejb.interface-method
   */
  public AccessControlListObjectClientBean[] getScopeAcls(SessionController sessionController, GlobalObjectClientBean clientBean) throws RemoteException, Exception {
    // Each scope ACL id is loaded as a global object and cast to an ACL bean. The result is null,
    // not empty, when there are none.
    AccessControlListObjectClientBean[] allScopeAlcs = null;
    long[] allScopeAclsById = getAllAclIDs(sessionController, clientBean, 1);
    if (allScopeAclsById != null) {
      int len = allScopeAclsById.length;
      if (len > 0) {
        allScopeAlcs = new AccessControlListObjectClientBean[len];
        for (int i = 0; i < len; i++) {
          allScopeAlcs[i] = (AccessControlListObjectClientBean) sessionController.getGlobalObjectById(new Long(allScopeAclsById[i]));
        }
      }
    }

    return allScopeAlcs;
  }

  /**
   * Reads the adminsaffected column of one ACL. A missing row gives false. Each call opens its own
   * connection, and checkEffectiveAccess calls this once per ACL for admins.
   */
  public static boolean isAdminAffectedAcl(SessionController sessionController, Long id) throws Exception {
    boolean adminsAffected = false;

    ConnectionUtils cu = new ConnectionUtils(sessionController);
    try (Connection conn = cu.getConnection()) {
      try (PreparedStatement pstmt = conn.prepareStatement("select adminsaffected from accesscontrollistobject where id=?")) {
        pstmt.setLong(1, id);
        try (ResultSet rSet = pstmt.executeQuery()) {
          if (rSet.next()) {
            adminsAffected = rSet.getBoolean(1);
          }
        }
      }
    }
    return adminsAffected;
  }

  /**
   * @param isScope
   *          0 for non-scope ACLs, 1 for scope ACLs, any other value for all ACLs
   * @throws RemoteException
   * @throws Exception
   * @ejb.interface-method
   */
  public long[] getAllAclIDs(SessionController sessionController, GlobalObjectClientBean clientBean, int isScope) throws RemoteException, Exception {
    // Returns the ACL ids linked to the object in ACLOBJECTTABLE, filtered by ISSCOPE when isScope
    // is 0 or 1. The result is an empty array, not null, when nothing matches or a handled error
    // occurs.
    long[] lRetArr = new long[0];

    Connection conn = null;
    PreparedStatement ps = null;
    ConnectionUtils cu = null;
    ResultSet rs = null;
    try {
      cu = new ConnectionUtils(sessionController);
      conn = cu.getConnection();
      String sIsScope = "";
      if (isScope == 0) {
        sIsScope = "select ACLID from ACLOBJECTTABLE where OBJECTID=? and ISSCOPE=0";
      }
      else if (isScope == 1) {
        sIsScope = "select ACLID from ACLOBJECTTABLE where OBJECTID=? and ISSCOPE=1";
      }
      else {
        sIsScope = "select ACLID from ACLOBJECTTABLE where OBJECTID=?";
      }
      ps = conn.prepareStatement(sIsScope);
      ps.setLong(1, clientBean.getId().longValue());
      rs = ps.executeQuery();
      if (rs != null) {
        Vector v = new Vector();
        while (rs.next()) {
          v.addElement(Long.valueOf(rs.getLong(1)));
        }
        int len = v.size();
        if (len > 0) {
          lRetArr = new long[len];
          for (int i = 0; i < len; i++) {
            lRetArr[i] = ((Long) v.elementAt(i)).longValue();
          }
        }
      }
    }
    catch (Exception e) {
      ExceptionUtils.handleException(e);
    }
    finally {
      // Each resource is closed in its own try, so a null or failing ResultSet or statement does
      // not stop the connection from being released through ConnectionUtils.
      try {
        rs.close();
        rs = null;
      }
      catch (Exception e) {
      }
      try {
        ps.close();
        ps = null;
      }
      catch (Exception e) {
      }
      try {
        cu.closeConnection();
      }
      catch (Exception e) {
      }
    }
    return lRetArr;
  }

  /**
   * @throws RemoteException
   * @throws Exception
   * @ejb.interface-method
   */
  public boolean isScopeAclSet(SessionController sessionController, GlobalObjectClientBean clientBean, AccessControlListObjectClientBean acl, int isScope) throws RemoteException,
      Exception {
    return isScopeAclSet(sessionController, clientBean, acl.getId().longValue(), isScope);
  }

  /**
   * @throws RemoteException
   * @throws Exception
   * @ejb.interface-method
   */
  public boolean isScopeAclSet(SessionController sessionController, GlobalObjectClientBean clientBean, long aclId, int isScope) throws RemoteException, Exception {
    // With isScope other than 0 or 1 no ISSCOPE condition is added, so any link between the object
    // and the ACL counts. The result is true when count(*) is above zero.
    boolean isAclSet = false;
    Connection conn = null;
    PreparedStatement ps = null;
    ConnectionUtils cu = null;
    ResultSet rs = null;
    try {
      cu = new ConnectionUtils(sessionController);
      conn = cu.getConnection();
      String sIsScope = "";
      if (isScope == 0) {
        sIsScope = " and IsScope=0";
      }
      else if (isScope == 1) {
        sIsScope = " and IsScope=1";
      }
      ps = conn.prepareStatement("select count(*) from ACLOBJECTTABLE where OBJECTID=? and ACLID=?" + sIsScope);
      ps.setLong(1, clientBean.getId().longValue());
      ps.setLong(2, aclId);
      rs = ps.executeQuery();
      int count = 0;
      if (rs != null) {
        while (rs.next()) {
          count = rs.getInt(1);
        }
      }
      if (count > 0) {
        isAclSet = true;
      }
    }
    catch (Exception e) {
      ExceptionUtils.handleException(e);
    }
    finally {
      try {
        rs.close();
        rs = null;
      }
      catch (Exception e) {
      }
      try {
        ps.close();
        ps = null;
      }
      catch (Exception e) {
      }
      try {
        cu.closeConnection();
      }
      catch (Exception e) {
      }
    }
    return isAclSet;
  }

  /**
   * @ejb.interface-method
   */
  public void setScopeAcl(SessionController sessionController, GlobalObjectClientBean clientBean, AccessControlListObjectClientBean[] acls) throws RemoteException, Exception {
    setScopeAcl(sessionController, clientBean, acls, null);
  }

  /**
   * @ejb.interface-method
   */
  public void setScopeAcl(SessionController sessionController, GlobalObjectClientBean clientBean, AccessControlListObjectClientBean[] acls, SuperObjectClientBeanDefinition def)
      throws RemoteException, Exception {
    // Null entries are dropped and the remaining ACL ids are passed on together with def.
    if (acls != null) {
      int len = acls.length;
      Vector v = new Vector();
      for (int i = 0; i < len; i++) {
        if (acls[i] != null) {
          v.addElement(acls[i].getId());
        }
      }
      len = v.size();
      long[] aclIds = new long[len];
      for (int i = 0; i < len; i++) {
        aclIds[i] = ((Long) v.elementAt(i)).longValue();
      }
      setScopeAcl(sessionController, clientBean, aclIds, def);
    }
  }

  /**
   * @ejb.interface-method
   */
  public void setScopeAcl(SessionController sessionController, GlobalObjectClientBean clientBean, long[] aclIds) throws RemoteException, Exception {
    setScopeAcl(sessionController, clientBean, aclIds, null);
  }

  /**
   * @ejb.interface-method
   */
  public void setScopeAcl(SessionController sessionController, GlobalObjectClientBean clientBean, long[] aclIds, SuperObjectClientBeanDefinition def) throws RemoteException,
      Exception {
    // Each id is set on its own, so one failing insert is handled by ExceptionUtils before the
    // next id is tried.
    if (aclIds != null) {
      int len = aclIds.length;
      for (int i = 0; i < len; i++) {
        setScopeAcl(sessionController, clientBean, aclIds[i], def);
      }
    }
  }

  /**
   * @ejb.interface-method
   */
  public void setScopeAcl(SessionController sessionController, GlobalObjectClientBean clientBean, AccessControlListObjectClientBean acl) throws RemoteException, Exception {
    setScopeAcl(sessionController, clientBean, acl, null);
  }

  /**
   * @ejb.interface-method
   */
  public void setScopeAcl(SessionController sessionController, GlobalObjectClientBean clientBean, AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def)
      throws RemoteException, Exception {
    setScopeAcl(sessionController, clientBean, acl.getId().longValue(), def);
  }

  /**
   * @throws RemoteException
   * @throws Exception
   * @ejb.interface-method
   */
  public void setScopeAcl(SessionController sessionController, GlobalObjectClientBean clientBean, long aclId) throws RemoteException, Exception {
    setScopeAcl(sessionController, clientBean, aclId, null);
  }

  /**
   * @throws RemoteException
   * @throws Exception
   * @ejb.interface-method
   */
  public void setScopeAcl(SessionController sessionController, GlobalObjectClientBean clientBean, long aclId, SuperObjectClientBeanDefinition def) throws RemoteException, Exception {
    // The check uses -1, so an ACL already linked to the object in any way, scope or not, is not
    // inserted again as scope. Example: an ACL present with ISSCOPE=0 keeps that row, and no scope
    // row is added.
    if (!isScopeAclSet(sessionController, clientBean, aclId, -1)) {
      Connection conn = null;
      PreparedStatement ps = null;
      ConnectionUtils cu = null;
      try {
        cu = new ConnectionUtils(sessionController);
        conn = cu.getConnection();
        // The row is inserted with ISSCOPE 1. The update event is sent only after the insert
        // succeeds.
        ps = conn.prepareStatement("insert into ACLOBJECTTABLE (ISSCOPE,ACLID,OBJECTID) values (1,?,?)");
        ps.setLong(1, aclId);
        ps.setLong(2, clientBean.getId().longValue());
        ps.execute();
        sendUpdateEvent(clientBean, def);
      }
      catch (Exception e) {
        ExceptionUtils.handleException(e);
      }
      finally {
        try {
          ps.close();
          ps = null;
        }
        catch (Exception e) {
        }
        try {
          cu.closeConnection();
        }
        catch (Exception e) {
        }
      }
    }
  }

  /**
   * @ejb.interface-method
   */
  public void deleteScopeAcl(SessionController sessionController, GlobalObjectClientBean clientBean, AccessControlListObjectClientBean[] acls) throws RemoteException, Exception {
    deleteScopeAcl(sessionController, clientBean, acls, null);
  }

  /**
   * @ejb.interface-method
   */
  public void deleteScopeAcl(SessionController sessionController, GlobalObjectClientBean clientBean, AccessControlListObjectClientBean[] acls, SuperObjectClientBeanDefinition def)
      throws RemoteException, Exception {
    if (acls != null) {
      int len = acls.length;
      for (int i = 0; i < len; i++) {
        if (acls[i] != null) {
          deleteScopeAcl(sessionController, clientBean, acls[i], def);
        }
      }
    }
  }

  /**
   * @ejb.interface-method
   */
  public void deleteScopeAcl(SessionController sessionController, GlobalObjectClientBean clientBean, AccessControlListObjectClientBean acl) throws RemoteException, Exception {
    deleteScopeAcl(sessionController, clientBean, acl, null);
  }

  /**
   * @throws RemoteException
   * @throws Exception
   * @ejb.interface-method
   */
  public void deleteScopeAcl(SessionController sessionController, GlobalObjectClientBean clientBean, AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def)
      throws RemoteException, Exception {
    // Only an ACL present as scope ACL is deleted; the row removal itself is left to the database
    // implementation.
    if (isScopeAclSet(sessionController, clientBean, acl, 1)) {
      Connection conn = null;
      ConnectionUtils cu = null;
      try {
        cu = new ConnectionUtils(sessionController);
        conn = cu.getConnection();
        BaseDatabaseImpl dbi = (BaseDatabaseImpl) new DatabaseUtils().getDatabaseInterfaceImpl();
        dbi.deleteAclObjectTable(conn, 1, clientBean.getId().longValue(), acl.getId().longValue());
        sendUpdateEvent(clientBean, def);
      }
      catch (Exception e) {
        ExceptionUtils.handleException(e);
      }
      finally {
        try {
          cu.closeConnection();
        }
        catch (Exception e) {
        }
      }
    }
  }

  /**
   * @throws RemoteException
   * @throws Exception
   * @ejb.interface-method
   */
  public void deleteAllScopeAcls(SessionController sessionController, GlobalObjectClientBean clientBean) throws RemoteException, Exception {
    deleteAllScopeAcls(sessionController, clientBean, null);
  }

  /**
   * @throws RemoteException
   * @throws Exception
   * @ejb.interface-method
   */
  public void deleteAllScopeAcls(SessionController sessionController, GlobalObjectClientBean clientBean, SuperObjectClientBeanDefinition def) throws RemoteException, Exception {
    // Removes every scope ACL row of the object without checking first, and always sends the
    // update event when the delete succeeds.
    Connection conn = null;
    ConnectionUtils cu = null;
    try {
      cu = new ConnectionUtils(sessionController);
      conn = cu.getConnection();
      BaseDatabaseImpl dbi = (BaseDatabaseImpl) new DatabaseUtils().getDatabaseInterfaceImpl();
      dbi.deleteAclObjectTable(conn, 1, clientBean.getId().longValue());
      sendUpdateEvent(clientBean, def);
    }
    catch (Exception e) {
      ExceptionUtils.handleException(e);
    }
    finally {
      try {
        cu.closeConnection();
      }
      catch (Exception e) {
      }
    }
  }

  /**
   * Protected so subclasses can change how ACL changes are announced; here the event goes out
   * through MessageUtils.
   */
  protected void sendUpdateEvent(SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition def) throws Exception {
    MessageUtils mu = new MessageUtils();
    mu.sendUpdateEvent(clientBean, def);
  }

  /**
   * Looks at the parents of the main object, not of clientBean itself. It returns the owner of the
   * first parent with ACL id 12000 whose owner is not null, and null when there is none.
   */
  private DirectoryUserObjectClientBean getFirstPrivateObjectOwner(GlobalObjectClientBean clientBean) throws Exception {
    DirectoryUserObjectClientBean newOwner = null;
    FolderObjectClientBean[] parents = clientBean.getMainObject().getParents();
    if (parents != null && parents.length > 0) {
      int len = parents.length;
      for (int i = 0; i < len; i++) {
        if (parents[i].getAcl().getId().longValue() == 12000) {
          newOwner = parents[i].getOwner();
        }
        if (newOwner != null) {
          return newOwner;
        }
      }
    }
    return null;
  }

  /**
   * Efficient database request to get ids of related objects
   *
   * @param id
   *          of the left object
   * @param relationName
   *          class name of the relation
   * @return an array in relation to the given leftObject or null
   * @throws Exception
   * @ejb.interface-method
   */
  public Long[] getRightwardIdsFromRelations(Long id, String relationName) throws RemoteException, Exception {

    // the relation name is used as table name in the statement
    if (relationName == null || !relationName.matches("\\w+")) {
      // relationName goes into the SQL text as a table name, so only word characters are allowed;
      // anything else, or null, throws IllegalArgumentException.
      throw new IllegalArgumentException("invalid relation name: " + relationName);
    }

    Long[] ret = null;

    List<Long> ids = new ArrayList<>();

    ConnectionUtils cu = new ConnectionUtils();
    try (Connection conn = cu.getConnection()) {

      // Joins the base relation table with the relation's own table on id, so only relations of
      // that class whose left object is id are returned. The result is null when there are none.
      String sql = "select a.rightobject from relationobject a, " + relationName + " b where a.id=b.id and a.leftobject=?";

      try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
        pstmt.setLong(1, id);
        try (ResultSet rSet = pstmt.executeQuery()) {
          while (rSet.next()) {
            ids.add(rSet.getLong(1));
          }
        }
      }
      if (ids.size() > 0) {
        ret = ids.toArray(new Long[0]);
      }
    }

    return ret;
  }

  public GlobalObjectClientBean checkOut(SessionController sessionController, GlobalObjectClientBean obj, GlobalObjectClientBean versionToUse) throws RemoteException, Exception {
    // The work happens inside one Transaction, and commit is called only after every step has
    // succeeded.
    try (Transaction t = new Transaction()) {
      // Only content objects that allow check-out and are not already checked out pass these
      // checks; each failure gives error 20.
      if (!(obj instanceof ContentInterface)) {
        ExceptionUtils.handleException("Not allowed, object is not a content object", "valdator.roi.remote.exception.NotAllowed", 20);
      }
      if (!obj.getMayCheckOut()) {
        ExceptionUtils.handleException("Not allowed, object is not allowed to be checked out", "valdator.roi.remote.exception.NotAllowed", 20);
      }
      if (obj.isCheckedOut()) {
        ExceptionUtils.handleException("Object is already checked out", "valdator.roi.remote.exception.NotAllowed", 20);
      }
      // versionToUse, when given, is copied instead of obj. The relation and the lock are still
      // placed on obj.
      GlobalObjectClientBean objToCopy = obj;
      if (versionToUse != null) {
        objToCopy = versionToUse;
      }
      // The working copy gets the "private" ACL, copies no related objects, and carries no creator
      // or create date from the source definition.
      GlobalObjectClientBeanDefinition globalObjectDefinition = (GlobalObjectClientBeanDefinition) objToCopy.getDefinition(sessionController);
      globalObjectDefinition.setAcl(sessionController.getAclByName("private"));
      globalObjectDefinition.setSystemOption("NoCopyObjectsFromRelations", "");
      globalObjectDefinition.removeAttribute(GlobalObjectClientBean.CREATOR_ATTRIBUTE);
      globalObjectDefinition.removeAttribute(GlobalObjectClientBean.CREATEDATE_ATTRIBUTE);
      GlobalObjectClientBean copy = (GlobalObjectClientBean) objToCopy.copy(globalObjectDefinition);
      copy.copyExtendedAttributes(objToCopy);
      GenericRelationObjectClientBeanDefinition def = new GenericRelationObjectClientBeanDefinition(sessionController);
      def.setRelationType("PrivateWorkingCopy");
      // obj is the left object and the copy the right object of a "PrivateWorkingCopy" generic
      // relation. obj is then locked.
      obj.addRelationship(copy, def);
      obj.lock();

      FolderObjectClientBean pwcFolder = obj.getPWCFolder(sessionController);
      if (pwcFolder != null) {
        // On a name clash in the working-copy folder, a subfolder named from base name, id and
        // extension is created and used. Example: "report.pdf" with id 42 goes into
        // "report_42.pdf" inside that folder.
        if (pwcFolder.hasItem(copy.getName())) {
          RoiFileSystem rfs = new RoiFileSystem(sessionController);
          pwcFolder = rfs.createFullpath(copy.getBaseName() + "_" + copy.getId() + "." + copy.getNameExtension(), pwcFolder, pwcFolder.getAcl());
        }
        pwcFolder.add(copy);
      }
      t.commit();
      return copy;
    }
  }

  public GlobalObjectClientBean checkIn(SessionController sessionController, String checkInComment, String versionNumber, boolean isMajorVersion, GlobalObjectClientBean obj)
      throws RemoteException, Exception {
    // Copies name, description, extended attributes and content from the working copy back to obj,
    // sets a new version number, and then unlocks obj and removes the working copy, all in one
    // transaction.
    try (Transaction t = new Transaction()) {
      GlobalObjectClientBean pwc = obj.getWorkingCopy();
      if (pwc == null) {
        ExceptionUtils.handleException("No working copy found", "valdator.roi.remote.exception.NotAllowed", 20);
      }
      else {
        // define the Strings needed for versioning
        String versionNumberAttribute = MetaDbSuperCache.getSimplePropertyValue(sessionController, "MAIN_MODULE_MANAGEMENT/roi/control/changeHistory/VersionNumberAttribute",
            "VersionNumber");
        String checkinCommentAttribute = MetaDbSuperCache.getSimplePropertyValue(sessionController, "MAIN_MODULE_MANAGEMENT/roi/control/changeHistory/CheckinCommentAttribute",
            "CheckinComment");

        // before work because value can be changed below
        String previousVersion = "1.0";

        // previousVersion keeps the version before this check-in and is the base for the increment
        // below.
        String actVersion = obj.getVersionNumber();
        if (actVersion != null) {
          previousVersion = actVersion;
        }
        // An object without a version first gets "1.0" in an update without history that keeps the
        // last modifier and modify date.
        if (actVersion == null) {
          // BEGIN: if the VersionNumber is not set yet, it will now be initialized to 1.0
          // the version number will not be incremented here
          // if no specific version number is set below, the version number will be incremented automatically below
          GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) obj.getNewDefinition(sessionController);
          def.setExtendedAttribute(versionNumberAttribute, AttributeValue.newAttributeValueObject(previousVersion), true);
          // keep the last modifier and the last modify date
          def.setAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE, AttributeValue.newAttributeValueObject(obj.getLastModifier()));
          def.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(obj.getLastModifyDate()));
          def.setExtendedAttribute(versionNumberAttribute, AttributeValue.newAttributeValueObject(previousVersion), true);
          def.saveUpdatedExtendedAttributes();
          def.setSystemOption("makeNoHistory", "true");
          obj.update(def);
          // END initialize VersionNumber
        }

        ContentInterface ciPWC = (ContentInterface) pwc;
        ContentInterface ciObj = (ContentInterface) obj;
        GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) obj.getNewDefinition(sessionController);
        def.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(pwc.getName()));
        def.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, AttributeValue.newAttributeValueObject(pwc.getDescription()));
        // isTemp is read before the temporary flag is removed below, so it describes the object as
        // it was before this check-in.
        boolean isTemp = (obj.getSystemFlags() & GlobalObjectClientBean.SYSTEMFLAG_TEMPORARY) > 0;

        // A non-temporary object with no version gets actVersion "1.0", so the first check-in also
        // increments: "1.0" becomes "1.1", or "2.0" for a major version.
        if (actVersion == null && !isTemp) {
          actVersion = "1.0";
        }
        if (isTemp) {
          // no history for a temporary object
          def.setSystemOption("makeNoHistory", "true");
        }
        else {
          // always create a history entry on check-in
          def.setSystemOption("forceMakeHistory", "true");
          def.setSystemOption("historyCreateDate", pwc.getCreateDate());
        }
        Map<String, AttributeValue> localmetadata = pwc.getExtendedAttributes();
        // Each extended attribute of the working copy is copied on its own. A failing attribute is
        // printed and skipped, and the rest continue.
        localmetadata.forEach((k, v) -> {
          try {
            def.setExtendedAttribute(k, v, true);
          }
          catch (Exception e2) {
            e2.printStackTrace();
          }
        });
        if (checkInComment == null) {
          checkInComment = "";
        }
        def.setExtendedAttribute(checkinCommentAttribute, AttributeValue.newAttributeValueObject(checkInComment), true);
        def.saveUpdatedExtendedAttributes();

        if (isTemp) {
          // remove the temporary flag
          def.setAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE, AttributeValue.newAttributeValueObject((obj.getSystemFlags() & ~GlobalObjectClientBean.SYSTEMFLAG_TEMPORARY)));
        }
        // This is the update that creates the history entry, unless the object is temporary.
        obj.update(def);

        GlobalObjectClientBeanDefinition defUpd = (GlobalObjectClientBeanDefinition) obj.getNewDefinition(sessionController);

        // An explicit versionNumber wins. Otherwise "major.minor" is incremented, but only for
        // non-temporary objects. Example: "1.3" becomes "1.4", or "2.0" for a major version. A
        // version not made of two dot-separated parts gives error 20.
        if (versionNumber != null && versionNumberAttribute != null) {
          defUpd.setExtendedAttribute(versionNumberAttribute, AttributeValue.newAttributeValueObject(versionNumber), true);
        }
        else if (actVersion != null && versionNumberAttribute != null && !isTemp) {
          String[] versionSplits = previousVersion.split("\\.");
          if (versionSplits.length == 2) {
            int major = Integer.parseInt(versionSplits[0]);
            int minor = Integer.parseInt(versionSplits[1]);
            if (isMajorVersion) {
              major++;
              minor = 0;
            }
            else {
              minor++;
            }
            defUpd.setExtendedAttribute(versionNumberAttribute, AttributeValue.newAttributeValueObject(major + "." + minor), true);
          }
          else {
            ExceptionUtils.handleException("invalid version number: " + previousVersion, "valdator.roi.remote.exception.NotAllowed", 20);
          }
        }
        defUpd.saveUpdatedExtendedAttributes();

        // The version update makes no history, so a check-in leaves at most one history entry.
        defUpd.setSystemOption("makeNoHistory", "true");

        obj.update(defUpd);

        // The content is copied last, using the version update's definition. obj is then replaced
        // by its main object, which is unlocked and returned.
        ciObj.setContent(ciPWC.getContentStream(), defUpd);
        obj = obj.getMainObject();
        obj.unlock();
        pwc.remove();
      }
      t.commit();
    }
    return obj;
  }

  public void cancelCheckOut(SessionController sessionController, GlobalObjectClientBean obj) throws RemoteException, Exception {
    // Unlocks obj and removes the working copy. A temporary object that has no history is removed
    // as well.
    try (Transaction t = new Transaction()) {
      GlobalObjectClientBean pwc = obj.getWorkingCopy();
      if (pwc == null) {
        ExceptionUtils.handleException("No working copy found", "valdator.roi.remote.exception.NotAllowed", 20);
      }
      else {
        obj.unlock();
        if ((obj.getSystemFlags() & GlobalObjectClientBean.SYSTEMFLAG_TEMPORARY) > 0 && obj.getHistoryCount() == 0) {
          obj.remove();
        }
        pwc.remove();
      }
      t.commit();
    }
  }

  /**
   * The folder path comes from the first value of a MetaDb property. If the property is missing or
   * unreadable, the result is null. A folder that cannot be found by path or id is created.
   */
  public FolderObjectClientBean getPWCFolder(SessionController sessionController) throws RemoteException, Exception {
    String pwcFolderName = null;
    try {
      MetaDb metaDb = sessionController.getMetaDbInstance();
      pwcFolderName = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roi/control/changeHistory/PrivateWorkingCopyFolder")[0];
    }
    catch (Exception e) {
    }
    if (pwcFolderName != null) {
      FolderObjectClientBean pwcFolder = null;
      try {
        pwcFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPathOrId(pwcFolderName);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      if (pwcFolder == null) {
        RoiFileSystem rfs = new RoiFileSystem(sessionController);
        pwcFolder = rfs.createFullpath(pwcFolderName);
      }
      return pwcFolder;
    }
    return null;
  }

  public void executeAfterUpdate(SessionController sessionController, GlobalObjectClientBean gocb, SuperObjectClientBeanDefinition def) throws RemoteException, Exception {
    // The callback for the object's class runs, and finishCallBack is always called, even when the
    // callback throws.
    CallBackUtils cbu = new CallBackUtils();
    try {
      SuperObjectCallBack callBack = cbu.getCallBackFromClassId(sessionController, gocb.getClassId());
      callBack.executeAfterUpdate(sessionController, def, gocb);
    }
    finally {
      cbu.finishCallBack(sessionController);
    }
  }

}
