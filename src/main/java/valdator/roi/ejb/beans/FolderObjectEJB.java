package valdator.roi.ejb.beans;

import valdator.commons.logging.Log;
import valdator.roi.common.utils.CycleUtils;
import valdator.roi.ejb.callback.SuperObjectCallBack;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.CallBackUtils;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.search.SearchClass;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.ejb.SessionBean;

/**
 * Session bean for folder objects: adding and removing items through folder relations, counting
 * and listing folder contents through a SearchClass, and deleting only the items of a folder.
 */
public class FolderObjectEJB extends GlobalObjectEJB implements SessionBean
{

  /**
   * Add a SuperObject with a relation in the folder.
   * 
   * @param sessionController
   *          a reference to an instance of the <code>SessionController</code> object
   * @param lo
   *          the current folder to add a new item from the def.
   * @param ro
   *          the reference to the super object that you want to add in the folder.
   * @param foldDef
   *          is a definition of the newly created super object.
   * @throws java.rmi.RemoteException
   *           on serialization or communication errors.
   * @throws Exception
   */
  public RelationObjectClientBean addItem(SessionController sessionController, GlobalObjectClientBean lo,
      GlobalObjectClientBean ro, SuperObjectClientBeanDefinition foldDef) throws java.rmi.RemoteException, Exception
  {
    try
    {
      FolderObjectClientBean leftFolder = (FolderObjectClientBean) lo;
      // The relation definition comes from the folder itself, so the folder decides which relation
      // class links it to the new item.
      RelationObjectClientBeanDefinition foro = (RelationObjectClientBeanDefinition) leftFolder
          .getFolderRelationObjectCreateDefinition(sessionController);
      if (foldDef != null)
      {
        // System options of the item definition are carried over to the relation; attributes are
        // only copied when the definition is an internal object definition.
        foro.addAllSystemOption(foldDef.getAllSystemOption(), true);
        if (foldDef instanceof InternalObjectClientBeanDefinition)
        {
          foro.setAttributes(foldDef.getAttributes());
        }
      }

      RelationObjectClientBean rel = lo.addRelationship(ro, foro);
      return rel;
    }
    catch (RemoteException re)
    {
      System.err.println("------------------s-RE-------------");
      re.printStackTrace(System.err);
      System.err.println("-------------------E--RE-----------");
      throw re;
    }
    catch (Exception e)
    {
      System.err.println("------------------s--------------");
      e.printStackTrace(System.err);
      System.err.println("-------------------E-------------");
      // If handleException returns instead of throwing, the method falls through and returns null.
      ExceptionUtils.handleException(e);
    }
    return null;
  }

  /**
   * Do a cycle check for moving folder in folder. This will be do in the filesystem methods.
   * 
   * @param sessionController
   *          a reference to the <code>SessionController</code> object.
   * @param lo
   *          the current folder to add a new item from the def.
   * @param ro
   *          the reference to the super object that you want to add in the folder.
   * @throws java.rmi.RemoteException
   *           on serialization or communication errors.
   * @throws Exception
   */

  public void checkCycle(SessionController sessionController, FolderObjectClientBean lo, GlobalObjectClientBean ro)
      throws java.rmi.RemoteException, Exception
  {
    RoiFileSystem rfs = new RoiFileSystem(sessionController);
    rfs.doCycleCheck(lo, ro);
  }

  /**
   * Checks with a single database connection whether a folder lies within the start folder.
   * 
   * @param sessionController
   *          a reference to the <code>SessionController</code> object.
   * @param startFolderId
   *          the id of the start folder.
   * @param subFolderId
   *          the id of the folder that is looked for below the start folder.
   * @return the result of the cycle check.
   * @throws Exception
   */

  public boolean isFolderInFolder(SessionController sessionController, long startFolderId, long subFolderId)
      throws java.rmi.RemoteException, Exception
  {
    // The connection is closed by try-with-resources even when the cycle check throws.
    try (Connection conn = (new ConnectionUtils()).getConnection())
    {
      CycleUtils cycleUtils = new CycleUtils(sessionController);
      boolean isFolderinFolder = cycleUtils.isFolderInFolder(conn, startFolderId, subFolderId);
      return isFolderinFolder;
    }
  }

  /**
   * Returns the count of all objects in a given folder.
   * 
   * @param sessionController
   *          a reference to the <code>SessionController</code> object.
   * @param lo
   *          clientbean reference to the folder object that should displays.
   * @param className
   *          is an optional parameter - it used for additional folder which contains addition object informtaion.
   * @param attributeName
   *          to define the current attribute bydefault <code>null</code>. If the className is set the attribute must
   *          too.
   * @param value
   *          to define the value of current attribute bydefault <code>null</code>.
   * @param qualification
   *          to define the qulification of the attribute name.
   * @param ignorecase
   *          to define the case sensitivity of the character search.
   * @param clause
   * @return the count of such objects
   * @throws java.rmi.RemoteException
   *           on serialization or communication errors.
   * @throws Exception
   */
  public int getItemsCount(SessionController sessionController, FolderObjectClientBean lo, String className[],
      String attributeName[], Object value[], int qualification[], boolean ignorecase[], int clause[])
      throws java.rmi.RemoteException, Exception
  {
    SearchClass sc = //
    getSearchClassForGetItems(sessionController, lo, true, className, attributeName, value, qualification,
        ignorecase, clause, null, null, null, null);
    // The counter is read before closeSearch, since the search is opened in count-only mode here.
    int count = sc.getSelectCounter();
    sc.closeSearch();

    return count;
  }

  /**
   * Checks if a given folder has items.
   * 
   * @param sessionController
   *          a reference to the <code>SessionController</code> object.
   * @param lo
   *          clientbean reference to the folder object that should displays.
   * @param className
   *          to define additional a className of the attribute bydeault the search class use only the
   *          <code>GlobalObjectClientBean.CLASS_NAME</code>.
   * @param attributeName
   *          to define the current attribute bydefault <code>null</code>. If the className is set the attribute must
   *          too.
   * @param value
   *          to define the value of current attribute bydefault <code>null</code>.
   * @param qualification
   *          to define the qulification of the attribute name.
   * @param ignorecase
   *          to define the case sensitivity of the character search.
   * @param clause
   * @return true if the folder has items
   * @throws java.rmi.RemoteException
   * @throws Exception
   */
  public boolean hasItems(SessionController sessionController, FolderObjectClientBean lo, String className[],
      String attributeName[], Object value[], int qualification[], boolean ignorecase[], int clause[])
      throws java.rmi.RemoteException, Exception
  {
    SearchClass sc;
    GlobalObjectClientBean goRet[] = null;

    DatabaseUtils du = new DatabaseUtils();
    DatabaseInterface dbi = du.getDatabaseInterfaceImpl();

    // With limit support one element is enough to answer the question, so no count is run;
    // otherwise the full count decides.
    if (dbi.supportsLimit())
    // dann kann ich den schnellen modus aufrufen und
    // brauche keinen count zu machen
    {
      sc = //
      getSearchClassForGetItems(sessionController, lo, false, className, attributeName, value, qualification,
          ignorecase, clause, null, null, null, null, true);

      goRet = sc.getItems();

      sc.closeSearch();

      // A null or empty result both mean the folder has no items.
      return goRet != null && goRet.length > 0;
    }
    else
    {
      int count = 0;
      sc = //
      getSearchClassForGetItems(sessionController, lo, true, className, attributeName, value, qualification,
          ignorecase, clause, null, null, null, null);
      goRet = sc.getItems();
      count = sc.getSelectCounter();
      sc.closeSearch();

      return count > 0;
    }
  }

  /**
   * Checks with admin rights if a given folder has at least one entry.
   * 
   * @param sessionController
   *          a reference to the <code>SessionController</code> object.
   * @param lo
   *          clientbean reference to the folder object that should displays.
   * @param className
   *          to define additional a className of the attribute bydeault the search class use only the
   *          <code>GlobalObjectClientBean.CLASS_NAME</code>.
   * @param attributeName
   *          to define the current attribute bydefault <code>null</code>. If the className is set the attribute must
   *          too.
   * @param value
   *          to define the value of current attribute bydefault <code>null</code>.
   * @param qualification
   *          to define the qulification of the attribute name.
   * @param ignorecase
   *          to define the case sensitivity of the character search.
   * @param clause
   * @return true if the folder has at least one entry
   * @throws java.rmi.RemoteException
   *           on serialization or communication errors.
   * @throws Exception
   */
  public boolean hasItem(SessionController sessionController, FolderObjectClientBean lo, String className[],
      String attributeName[], Object value[], int qualification[], boolean ignorecase[], int clause[])
      throws java.rmi.RemoteException, Exception
  {
    SessionController scAdmin = null;
    int count = 0;
    try
    {
      // The admin session sees items hidden from the caller by rights, so the count covers every
      // entry of the folder.
      scAdmin = SessionControllerAdmin.getSessionControllerAdmin(sessionController, "UserAdminTmpMode");

      // The folder is loaded again through the admin session so the search runs under admin rights
      // instead of the caller's.
      lo = (FolderObjectClientBean) scAdmin.getGlobalObjectById(lo.getId());
      SearchClass sc = //
      getSearchClassForGetItems(scAdmin, lo, true, className, attributeName, value, qualification, ignorecase,
          clause, null, null, null, null);
      sc.getItems();
      count = sc.getSelectCounter();
      sc.closeSearch();
    }
    catch (Exception e)
    {
      throw e;
    }

    return count > 0;
  }

  /**
   * Returns all objects from a given folder.
   * 
   * @param sessionController
   *          a reference to the <code>SessionController</code> object.
   * @param lo
   *          clientbean reference to the folder object that should displays.
   * @param withDocumentOption
   *          if <code>true</code> the content size of document objects is loaded.
   * @param className
   *          is an optional parameter - it used for additional folder which contains addition object informtaion.
   * @param attributeName
   *          to define the current attribute bydefault <code>null</code>. If the className is set the attribute must
   *          too.
   * @param value
   *          to define the value of current attribute bydefault <code>null</code>.
   * @param qualification
   *          to define the qulification of the attribute name.
   * @param ignorecase
   *          to define the case sensitivity of the character search.
   * @param clause
   *          to define the search clauses.
   * @param sortClassnames
   *          to optional define the className of the attribute for the sort order.
   * @param sortAttribute
   *          to define the attribute name of the sort order.
   * @param sortOrder
   *          to define the direction of the sort order <code>SearchClass.SORT_UP</code> or
   *          <code>SearchClass.SORT_DOWN</code>.
   * @param serachName
   *          to optional define a search name; it is ignored if a sort order is set.
   * @return the result GlobalObjectClientBean array.
   * @throws java.rmi.RemoteException
   *           on serialization or communication errors.
   * @throws Exception
   */
  public GlobalObjectClientBean[] getItems(SessionController sessionController, FolderObjectClientBean lo,
      boolean withDocumentOption, String className[], String attributeName[], Object value[], int qualification[],
      boolean ignorecase[], int clause[], String sortClassnames[], String sortAttribute[], int sortOrder[],
      String serachName) throws java.rmi.RemoteException, Exception
  {

    GlobalObjectClientBean goRet[] = null;

    SearchClass sc = //
    getSearchClassForGetItems(sessionController, lo, false, className, attributeName, value, qualification,
        ignorecase, clause, sortClassnames, sortAttribute, sortOrder, serachName);

    goRet = sc.getItems();

    sc.closeSearch();
    // load the content size of all document objects

    if (withDocumentOption && goRet != null)
    {
      int len = goRet.length;
      if (len > 0)
      {
        for (int i = 0; i < len; i++)
        {
          // Only document objects are touched; calling getContentSize reflectively loads the size
          // into the bean, and the returned value is dropped.
          if (withDocumentOption && sessionController.isDocument(goRet[i]))
          {
            try
            {
              Method dynMethodSetS = goRet[i].getClass().getMethod("getContentSize");
              dynMethodSetS.invoke(goRet[i]);
            }
            catch (Exception e)
            {
              // A failure for one document is passed to handleException; if that returns, the loop
              // goes on with the next item.
              ExceptionUtils.handleException(e);
            }
          }
        }
      }
    }
    return goRet;
  }

  /**
   * Overload without the one-element limit.
   */
  private SearchClass getSearchClassForGetItems(SessionController sessionController, FolderObjectClientBean folder,
      boolean countOnly, String className[], String attributeClassName[], Object value[], int qualification[],
      boolean caseIgnore[], int clause[], String sortClassname[], String sortAttribute[], int sortOrder[],
      String searchName) throws java.rmi.RemoteException, Exception
  {
    return //
    getSearchClassForGetItems(sessionController, folder, countOnly, className, attributeClassName, value,
        qualification, caseIgnore, clause, sortClassname, sortAttribute, sortOrder, searchName, false);
  }

  /**
   * Builds and opens a search for the objects on the right side of the folder's folder relations;
   * the caller must close it.
   */
  private SearchClass getSearchClassForGetItems(SessionController sessionController, FolderObjectClientBean folder,
      boolean countOnly, String className[], String attributeClassName[], Object value[], int qualification[],
      boolean caseIgnore[], int clause[], String sortClassname[], String sortAttribute[], int sortOrder[],
      String searchName, boolean onlyOneElement) throws java.rmi.RemoteException, Exception
  {

    SearchClass sc = new SearchClass(sessionController);
    sc.setBindOn();
    if (countOnly)
      sc.setCountOnly();
    if (onlyOneElement)
      sc.setOnlyOneElement();

    // These three classes are always searched and joined; extra classes from the caller follow
    // them.
    String[] classNameInternal = new String[]
    { GlobalObjectClientBean.CLASS_NAME, RelationObjectClientBean.CLASS_NAME, FolderRelationObjectClientBean.CLASS_NAME };

    String[] allClassName = classNameInternal;
    // off marks where caller classes start, so only those get an extra join below.
    int off = allClassName.length;
    if (className != null)
    {
      Vector v = new Vector();
      // The Hashtable only filters out caller classes that repeat the three built-in ones, e.g. a
      // caller list with the relation class plus one other class adds just the other class.
      Hashtable h = new Hashtable();
      int len = classNameInternal.length;
      for (int i = 0; i < len; i++)
      {
        v.addElement(classNameInternal[i]);
        h.put(classNameInternal[i], "");
      }
      len = className.length;
      for (int i = 0; i < len; i++)
      {
        if (!h.containsKey(className[i]))
          v.addElement(className[i]);
      }
      len = v.size();
      allClassName = new String[len];
      for (int i = 0; i < len; i++)
      {
        allClassName[i] = v.elementAt(i).toString();
      }
    }
    sc.setClassname(allClassName);

    // Navigation Class must be set to run the search class correct!

    sc.setJoin(GlobalObjectClientBean.CLASS_NAME, null, RelationObjectClientBean.CLASS_NAME,
        RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE);
    sc.setJoin(RelationObjectClientBean.CLASS_NAME, null, FolderRelationObjectClientBean.CLASS_NAME, null);
    sc.setSearchClauseAND();
    int len = allClassName.length;
    // Each extra class is joined to the global object so its attributes can be filtered on.
    for (int i = off; i < len; i++)
    {
      sc.setJoin(GlobalObjectClientBean.CLASS_NAME, null, allClassName[i], null);
      sc.setSearchClauseAND();
    }

    // Restricts results to relations whose left side is this folder.
    sc.setAttributeEQUAL(RelationObjectClientBean.CLASS_NAME, RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE,
        folder.getId(), false);
    sc.setSearchClauseAND();
    if (className != null && attributeClassName != null && clause != null)
    {
      len = className.length;
      for (int i = 0; i < len; i++)
      {
        // attributeClassName, value, qualification and caseIgnore are indexed like className and
        // must be at least as long; a null attribute name skips that entry with its clause.
        if (attributeClassName[i] != null)
        {
          sc.setAttributeData(className[i], attributeClassName[i], value[i], qualification[i], caseIgnore[i]);
          sc.setSearchClause(clause[i]);
        }
      }
      // Clauses beyond className's length are appended as they are, e.g. for closing groupings.
      int lenC = clause.length;
      for (int i = len; i < lenC; i++)
        sc.setSearchClause(clause[i]);
    }

    // if a sort order is set, we don't used a search name!
    if (sortClassname != null && sortAttribute != null && sortOrder != null)
    {
      sc.setSortSpezification(sortClassname, sortAttribute, sortOrder);
      // A sort order overrides the search name.
      searchName = null;
    }

    sc.openSearch(GlobalObjectClientBean.CLASS_NAME, searchName);
    return sc;
  }

  /**
   * Removes an item from the folder by removing its folder relation.
   * 
   * @param sessionController
   *          a reference to the <code>SessionController</code> object.
   * @param focb
   *          the current folder.
   * @param gocb
   *          the reference to the super object that you want to remove from the folder.
   * @throws java.rmi.RemoteException
   *           on serialization or communication errors.
   * @throws Exception
   */
  public void removeItem(SessionController sessionController, FolderObjectClientBean focb, GlobalObjectClientBean gocb)
      throws java.rmi.RemoteException, Exception
  {
    try
    {
      // The folder's definition selects the callback, so callbacks are per folder class.
      SuperObjectClientBeanDefinition defLo = focb.getNewDefinition(sessionController);

      CallBackUtils cbu = new CallBackUtils();
      SuperObjectCallBack callBack = null;

      try
      {
        callBack = cbu.getCallBackFromClassId(sessionController, defLo.getClassId());
        callBack.executeBeforeRemoveItem(sessionController, defLo, focb, gocb);
        String name = gocb.getName();
        // alle FolderObjectRelation Objecte mit dem FolderObject als
        // LEFT und dem Item als RIGHT entfernen
        focb.removeRelationship(focb.getRelations(FolderRelationObjectClientBean.CLASS_NAME,
            RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, gocb));

        // The name is read before the relation is removed, so the after-callback still gets it.
        callBack.executeAfterRemoveItem(sessionController, defLo, focb, name);

        cbu.finishCallBack(sessionController);
        // Setting cbu to null keeps the finally block from finishing the callback a second time;
        // on failure the finally block still finishes it.
        cbu = null;
      }
      catch (Exception e)
      {
        throw e;
      }
      finally
      {
        try
        {
          if (cbu != null)
          {
            cbu.finishCallBack(sessionController);
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    catch (RemoteException re)
    {
      System.err.println("------------------s-RE-------------");
      re.printStackTrace(System.err);
      System.err.println("-------------------E--RE-----------");
      throw re;
    }
    catch (Exception e)
    {
      System.err.println("------------------s--------------");
      e.printStackTrace(System.err);
      System.err.println("-------------------E-------------");
      ExceptionUtils.handleException(e);
    }
  }

  /**
   * Use the <code>removeItem</code> call with a list of objects.
   * 
   * @param sessionController
   *          a reference to the <code>SessionController</code> object.
   * @param focb
   *          the current folder.
   * @param gocb
   *          the references to the super objects that you want to remove from the folder.
   * @throws java.rmi.RemoteException
   *           on serialization or communication errors.
   * @throws Exception
   */

  public void removeItems(SessionController sessionController, FolderObjectClientBean focb, GlobalObjectClientBean gocb[])
      throws java.rmi.RemoteException, Exception
  {
    if (gocb != null)
    {
      int len = gocb.length;
      for (int i = 0; i < len; i++)
      {
        // Items are removed one by one; an exception stops the loop and leaves the later items in
        // place.
        removeItem(sessionController, focb, gocb[i]);
      }
    }
  }

  /**
   * Use the <code>removeItem</code> call with all items of the folder.
   * 
   * @param sessionController
   *          a reference to the <code>SessionController</code> object.
   * @param focb
   *          the current folder that contains all objects to be removed
   * @throws java.rmi.RemoteException
   *           on serialization or communication errors.
   * @throws Exception
   */

  public void removeAllItems(SessionController sessionController, FolderObjectClientBean focb)
      throws java.rmi.RemoteException, Exception
  {
    removeItems(sessionController, focb, focb.getItems());
  }

  /***
   * This method delete only items.
   * 
   * @param sessionController
   *          a reference to the <code>SessionController</code> object.
   * @param def
   *          a clientbean definition of object that should delete.
   * @param clientBean
   *          the current objekt reference that should deleted.
   * @throws Exception
   * @return true if objects will be deleted.
   */

  @Override
  protected boolean deleteOnlyItems(SessionController sessionController, SuperObjectClientBeanDefinition def,
      SuperObjectClientBean clientBean) throws Exception
  {
    // Returns false and does nothing unless the deleteOnlyItemsFromFolder system option is set.
    boolean delItems = false;
    if (def.getSystemOption("deleteOnlyItemsFromFolder") != null)
    {
      FolderObjectClientBean folder = (FolderObjectClientBean) clientBean;
      // This is the definition's own option table, so the changes below affect def itself.
      Hashtable systemOptions = def.getAllSystemOption();

      // wir prüfen ob in diser Folder Löschaktion
      // eine parentFolderOfDeleteObject gesetzt ist und setzen
      // hier entsprechend den Folder_Wert
      if (systemOptions.containsKey("parentFolderOfDeleteObject"))
      {
        // den Hashtable-String Eintrag entfernen
        systemOptions.remove("parentFolderOfDeleteObject");
        // Den FolderClientBean einsetzen für Korrektes handling!
        systemOptions.put("parentFolderOfDeleteObject", folder);
      }
      // Den Inidcator dieses löschens entfernen, da ansonsten die
      // kinder ihre items nicht mehr löschen können
      systemOptions.remove("deleteOnlyItemsFromFolder");
      // alle Folder-Relationen des Ordners holen
      RelationObjectClientBean allRel[] = folder.getRightwardRelations(FolderRelationObjectClientBean.CLASS_NAME);
      if (allRel != null)
      {
        int len = allRel.length;
        for (int i = 0; i < len; i++)
        {
          GlobalObjectClientBean gocb;
          try
          {
            // If the right object cannot be read but the relation itself still loads, the error is
            // thrown again; if the relation is gone as well, the entry is skipped.
            gocb = (GlobalObjectClientBean) allRel[i].getRightObject();
          }
          catch (Exception e)
          {
            try
            {
              if ((sessionController.getInternalObjectById(allRel[i].getId())) != null)
              {
                throw e;
              }
            }
            catch (Exception e2)
            {
              if (e2 == e)
                throw e;
              Log.debug(e2);
              continue;
            }
            gocb = null;
          }
          if (gocb != null)
          {
            // Every item gets the folder's remaining options, including the folder bean as
            // parentFolderOfDeleteObject.
            SuperObjectClientBeanDefinition myDef = gocb.getNewDefinition(sessionController);
            if (systemOptions != null)
            {
              Enumeration enumO = systemOptions.keys();
              while (enumO.hasMoreElements())
              {
                Object key = enumO.nextElement();
                Object value = systemOptions.get(key);
                myDef.setSystemOption((String) key, value);
              }
            }
            gocb.delete(myDef);
          }
        }
      }
      delItems = true;
    }
    return delItems;
  }
}
