/*
 * Imports a local directory tree into a repository folder, then prints the folder-delete relations
 * that tie the imported items together, and finally runs two searches and prints the names they
 * return. test() drives this: a first transaction runs importFileStructure, which recurses through
 * importRecursiveFileStructure into createFolderObject and createFileObject and registers each
 * newly created item on its parent with addDeletedItem. A second transaction reads the folder's
 * delete-info beans and walks them with printDeletesItems, which climbs relations through
 * getStartObject and the two getFolderDeleteRelationObjectUnDoBean methods until it reaches a left
 * object whose expiration time is 0. All output goes to System.err, and the only shared state is
 * the session controller.
 */
package valdator.roi.ejb.clients;

import valdator.roi.common.beans.FolderDeleteRelationObjectInfoBean;
import valdator.roi.common.beans.FolderDeleteRelationObjectUnDoBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderDeleteRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.search.SearchClass;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.Vector;

/**
 * Manual test driver; each helper goes through the one session passed to the constructor.
 */
public class TestFolderDeleteRelationObject
{
  /**
   * Used for every lookup, search, creation and folder check below.
   */
  private SessionController sessionController = null;

  public TestFolderDeleteRelationObject(SessionController sessionController)
  {
    this.sessionController = sessionController;
  }

  /**
   * The import must be committed before the relations are read, so each of the two phases runs in
   * its own transaction, and the searches come after both.
   */
  public void test()
    throws Exception
  {
    FolderObjectClientBean myRoot = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/valdator/roi/Files");
    RoiTransactionHandler rth = null;
    try
    {
      rth = new RoiTransactionHandler();
      rth.begin();

      String folderPath = "/agorum/roi/Files/d4wdemo/Projekte";
      FolderObjectClientBean f = null;
      f = importFileStructure("c:\\temp\\FolderDeleteRelationTest", folderPath);

      // Ending and then nulling the handler means the finally block does not abort a transaction
      // that has already ended.
      rth.end();
      rth = null;

      rth = new RoiTransactionHandler();
      rth.begin();

      if (f != null)
      {
        // Each info bean pairs a delete id with the object where that delete tree starts; a null
        // array skips the printout.
        FolderDeleteRelationObjectInfoBean[] infoBean = f.getFolderDeleteRelationObjectInfoBean();
        if (infoBean != null)
        {
          int len = infoBean.length;
          for (int i = 0; i < len; i++)
          {
            System.err.println(
              "\n --------------- \n" + "DeleteId :" + infoBean[i].getDeleteId() + "\n");
            // The helpers take a Long, so the primitive delete id is boxed here.
            printDeletesItems(infoBean[i].getGlobalObject(), new Long(infoBean[i].getDeleteId()), "");
          }
        }
      }
      rth.end();
      rth = null;

      // Runs after rth has been nulled, so no transaction opened in this method surrounds the two
      // searches.
      GlobalObjectClientBean[] allStartObjects = getAllStartObjects();
      if (allStartObjects != null)
      {
        int ls = allStartObjects.length;
        System.err.println("\n\n" + "Anzahl gefundene Objecte : " + ls + "\n\n");
        for (int i = 0; i < ls; i++)
          System.err.println("Name : " + allStartObjects[i].getName());
      }

      allStartObjects = getAllDeletedObjects();
      if (allStartObjects != null)
      {
        int ls = allStartObjects.length;
        System.err.println("\n\n" + "Anzahl gefundene Objecte : " + ls + "\n\n");
        for (int i = 0; i < ls; i++)
          System.err.println("Name : " + allStartObjects[i].getName());
      }

    }
    catch (Exception e)
    {
      // Rethrown unchanged; the finally block only has work to do when an exception left a begun
      // transaction unfinished.
      throw e;
    }
    finally
    {
      if (rth != null)
      {
        try
        {
          // Any failure during abort is swallowed so that it cannot replace the exception already
          // propagating.
          rth.abort();
          rth = null;
        }
        catch (Exception e)
        {}
      }
    }
  }

  /*
   * Sucht die Objekte, die ueber eine FolderDeleteRelationObject-Beziehung
   * an einem linken Objekt haengen, und filtert beide nach ihrem Ablaufdatum.
   */
  private GlobalObjectClientBean[] getAllStartObjects()
    throws Exception
  {
    GlobalObjectClientBean[] allStartObjects = null;
    SearchClass sc = new SearchClass(sessionController);
    // Four aliases: a and d are both global objects, b is the relation and c is its folder-delete
    // row.
    sc.setClassname(
      new String[] {
        GlobalObjectClientBean.CLASS_NAME,
        RelationObjectClientBean.CLASS_NAME,
        FolderDeleteRelationObjectClientBean.CLASS_NAME,
        GlobalObjectClientBean.CLASS_NAME},
      new String[] { "a", "b", "c", "d" });
    sc.setBindOn();
    // Joining b to c with no attributes links a relation row to its folder-delete row; the next
    // two joins bind b's left object to d and its right object to a.
    sc.setJoin("b", null, "c", null);
    sc.setJoin("b", RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE, "d", null);
    sc.setSearchClauseAND();
    sc.setJoin("b", RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, "a", null);
    sc.setSearchClauseAND();
    // Both objects are compared with the epoch date; the last argument selects the comparison as
    // SearchClass defines it, 0 for d and 3 for a.
    sc.setAttribute("d", GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE, new Date(0), false, 0);
    sc.setSearchClauseAND();
    sc.setAttribute("a", GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE, new Date(0), false, 3);
    sc.setSearchClauseAND();
    // The result is read as global objects; the caller copes with a null array.
    sc.openSearch(GlobalObjectClientBean.CLASS_NAME);
    allStartObjects = sc.getItems();
    return allStartObjects;
  }

  /**
   * Finds global objects that pass the mode-3 expiration test against the epoch and that are the
   * right object of some folder-delete relation.
   */
  private GlobalObjectClientBean[] getAllDeletedObjects()
    throws Exception
  {
    GlobalObjectClientBean[] allStartObjects = null;
    SearchClass sc = new SearchClass(sessionController);
    sc.setClassname(new String[] { GlobalObjectClientBean.CLASS_NAME });
    sc.setBindOn();
    sc.setAttribute(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE, new Date(0), false, 3);
    // The value is raw SQL passed with mode 11, so the ID is matched against the RIGHTOBJECT of
    // every relation row that also has a folderdeleterelationobject row with the same id.
    sc.setAttribute(
      GlobalObjectClientBean.CLASS_NAME,
      GlobalObjectClientBean.ID_ATTRIBUTE,
      "select c.RIGHTOBJECT from relationobject c, folderdeleterelationobject d where c.id = d.id",
      false,
      11);
    sc.setSearchClauseAND();
    sc.openSearch(GlobalObjectClientBean.CLASS_NAME);
    allStartObjects = sc.getItems();
    return allStartObjects;
  }

  /**
   * Recursive printer: it prints the object's path, its start folders and its undo data, then
   * descends into a folder's deleted items for the same delete id. With offset "" and name
   * "Projekte" it prints "/Projekte", and a child "a.txt" prints "/Projekte/a.txt".
   */
  private void printDeletesItems(GlobalObjectClientBean gocb, Long deleteId, String offset)
    throws Exception
  {
    if (gocb != null)
    {
      String nextOffset = offset + "/" + gocb.getName();
      System.err.println(nextOffset);

      // Null when the object has no matching relation or none of them leads to a folder with
      // expiration time 0.
      FolderObjectClientBean[] startFolders = getStartObject(gocb, deleteId);
      if (startFolders != null)
      {
        int len = startFolders.length;
        for (int i = 0; i < len; i++)
        {
          if (startFolders[i] != null)
          {
            System.err.println("    startFolder: " + startFolders[i].getAnyFolderPath());
          }
        }
      }
      FolderDeleteRelationObjectUnDoBean folderDeleteRelationObjectUnDoBean =
        getFolderDeleteRelationObjectUnDoBean(gocb, deleteId);
      // Falls back to the text "null", so FullPath still prints when the climb found no start
      // folder.
      String startFolderPath = (folderDeleteRelationObjectUnDoBean.getStartFolder() != null) ? folderDeleteRelationObjectUnDoBean
        .getStartFolder()
        .getAnyFolderPath()
        : "null";

      // FullPath joins the start folder path, the collected folder path and the name, e.g.
      // "/x/Projekte" + "/sub" + "/a.txt".
      System.err.println(
        "----- startFolder: "
          + startFolderPath
          + "\n"
          + "----- StartUndoObject : "
          + ((folderDeleteRelationObjectUnDoBean.getStartUndoObject() != null)
            ? folderDeleteRelationObjectUnDoBean.getStartUndoObject().getName()
            : "null")
          + "\n"
          + "----- MyObject : "
          + folderDeleteRelationObjectUnDoBean.getMyObject().getName()
          + "\n"
          + "----- DeleteId : "
          + folderDeleteRelationObjectUnDoBean.getDeleteId()
          + "\n"
          + "----- MyObjectFolderPath : "
          + folderDeleteRelationObjectUnDoBean.getMyObjectFolderPath()
          + "\n"
          + "----- FullPath : "
          + startFolderPath
          + folderDeleteRelationObjectUnDoBean.getMyObjectFolderPath()
          + "/"
          + folderDeleteRelationObjectUnDoBean.getMyObject().getName());

      // Only folders carry deleted items, and this check is what makes the cast on the next line
      // valid.
      if (sessionController.isFolder(gocb))
      {
        FolderObjectClientBean f = (FolderObjectClientBean) gocb;
        GlobalObjectClientBean[] deletedItems = f.getDeletedItems(deleteId);
        if (deletedItems != null)
        {
          int len = deletedItems.length;
          for (int i = 0; i < len; i++)
          {
            printDeletesItems(deletedItems[i], deleteId, nextOffset);
          }
        }
      }
    }
  }

  /**
   * Reads the folder-delete relations in which clientBean is the right object and whose DELETEID
   * equals deletedId. Left objects with expiration time 0 are collected; the first left object
   * without it is climbed recursively instead, and the loop stops there.
   */
  private FolderObjectClientBean[] getStartObject(GlobalObjectClientBean clientBean, Long deletedId) throws Exception {
	  FolderObjectClientBean[] startFolders = null;
	    RelationObjectClientBean[] rel = clientBean.getRelations(FolderDeleteRelationObjectClientBean.CLASS_NAME,
	        FolderDeleteRelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE,
	        FolderDeleteRelationObjectClientBean.CLASS_NAME,
	        "DELETEID",
	        deletedId);
	    if (rel != null) {
		    int len = rel.length;
		    Vector v = new Vector();
	      for (int i = 0; i < len; i++)
	      {
	        GlobalObjectClientBean lo = null;
	        try
	        {
	          // A failed lookup is swallowed and leaves lo null, so that relation is skipped.
	          lo = rel[i].getLeftObject();
	        }
	        catch (Exception e)
	        {}
	        if (lo != null && lo.getExpirationDate().getTime() == 0)
	        {
	          v.addElement(lo);
	        }
	        else if(lo != null) {
	        	startFolders = getStartObject(lo, deletedId);
	        	break;
	        }
	      }
	      // If any epoch-expired objects were collected, they replace whatever the recursive call
	      // returned.
	      len = v.size();
	      if(len > 0) {
	    	  startFolders = new FolderObjectClientBean[len];
	    	  for (int i = 0; i < len; i++) {
	    		  // Throws ClassCastException if a collected left object is not a folder.
	    		  startFolders[i] = (FolderObjectClientBean) v.elementAt(i);
	    	  }
	      }
	      
	      return startFolders;
	    }
	    return startFolders;
  }
  
  /**
   * Seeds the bean with the delete id and the object itself, then lets the overload fill in the
   * start folder, the start undo object and the folder path.
   */
  private FolderDeleteRelationObjectUnDoBean getFolderDeleteRelationObjectUnDoBean(
    GlobalObjectClientBean clientBean,
    Long deleteId)
    throws Exception
  {
    FolderDeleteRelationObjectUnDoBean folderDeleteRelationObjectUnDoBean = new FolderDeleteRelationObjectUnDoBean();
    folderDeleteRelationObjectUnDoBean.setDeleteId(deleteId);
    folderDeleteRelationObjectUnDoBean.setMyObject(clientBean);
    getFolderDeleteRelationObjectUnDoBean(clientBean, deleteId, folderDeleteRelationObjectUnDoBean);
    return folderDeleteRelationObjectUnDoBean;
  }

  /**
   * Climbs one relation per level. Starting from an empty path, a.txt whose left object is "sub"
   * gets "/sub"; if sub's left object "Projekte" has expiration time 0, Projekte becomes the start
   * folder and sub the start undo object. If lo is null, nothing is set.
   */
  private void getFolderDeleteRelationObjectUnDoBean(
    GlobalObjectClientBean clientBean,
    Long deleteId,
    FolderDeleteRelationObjectUnDoBean folderDeleteRelationObjectUnDoBean)
    throws Exception
  {
    RelationObjectClientBean[] rel =
      clientBean.getRelations(
        FolderDeleteRelationObjectClientBean.CLASS_NAME,
        FolderDeleteRelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE,
        FolderDeleteRelationObjectClientBean.CLASS_NAME,
        "DELETEID",
        deleteId);
    if (rel != null)
    {
      int len = rel.length;
      // nur die erste Beziehung wird ausgewertet
      for (int i = 0; i < len; i++)
      {
        GlobalObjectClientBean lo = null;
        try
        {
          lo = rel[i].getLeftObject();
        }
        catch (Exception e)
        {}
        if (lo != null && lo.getExpirationDate().getTime() == 0)
        {
          folderDeleteRelationObjectUnDoBean.setStartFolder((FolderObjectClientBean) lo);
          folderDeleteRelationObjectUnDoBean.setStartUndoObject(clientBean);
        }
        else if (lo != null)
        {
          // The name is prepended because the climb runs from the item upward toward the start.
          folderDeleteRelationObjectUnDoBean.setMyObjectFolderPath(
            "/" + lo.getName() + folderDeleteRelationObjectUnDoBean.getMyObjectFolderPath());
          getFolderDeleteRelationObjectUnDoBean(lo, deleteId, folderDeleteRelationObjectUnDoBean);
        }
        break;
      }
    }
    else
    {
      // With no relation at all, the object itself is the undo start and the start folder stays
      // unset.
      folderDeleteRelationObjectUnDoBean.setStartUndoObject(clientBean);
    }
  }

  /**
   * Returns null if pathOnDisk is not a directory, and returns the target folder found by path
   * otherwise, even if the import failed partway. Exceptions are printed, not thrown.
   */
  private FolderObjectClientBean importFileStructure(String pathOnDisk, String pathRoi) throws Exception {
    FolderObjectClientBean folder = null;

    try {
      File f = new File(pathOnDisk);

      if(f.isDirectory() == false) {
        return folder;
      }

      // Zielordner im Roi suchen
      folder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(pathRoi);
      if(folder != null) {
        // The folder's path becomes the base for the child path strings that createFolderObject
        // falls back on.
        String folderPath = folder.getAnyFolderPath();
        importRecursiveFileStructure(f, folder, folderPath);
      }
    }
    catch (Exception e) {
      e.printStackTrace(System.err);
    }
    
    return folder;
  }

  
  /**
   * Imports one file into the folder at pathRoi with an empty folder path; non-files are ignored
   * and errors are printed.
   */
  private void importFile(String pathOnDisk, String pathRoi) throws Exception {
    try {
      File f = new File(pathOnDisk);

      if(f.isFile() == false) {
        return;
      }

      // Zielordner im Roi suchen
      FolderObjectClientBean folder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(pathRoi);
      if(folder != null) {
        createFileObject(f, folder, "");
      }
    }
    catch (Exception e) {
      e.printStackTrace(System.err);
    }
  }
  
  private void importRecursiveFileStructure(File f, FolderObjectClientBean folder, String folderPath) throws Exception {
    // listFiles returns null for a non-directory or on an I/O error, and then nothing is imported.
    File fArr[] = f.listFiles();
    if (fArr != null) {
      int len = fArr.length;
      for (int i = 0; i < len; i++) {
        // Entries named CVS, in any letter case, are skipped along with everything below them.
        if (fArr[i].getName().equalsIgnoreCase("CVS") == false) {
          System.err.println("create: " + folderPath + "/" + fArr[i].getName());
          if (fArr[i].isDirectory()) {
            FolderObjectClientBean focb = createFolderObject(fArr[i].getName(), folder, folderPath);
            // Recursion keeps the folder object and its path string in step, one level down.
            importRecursiveFileStructure(fArr[i], focb, folderPath + "/" + fArr[i].getName());
          }
          else {
            createFileObject(fArr[i], folder, folderPath);
          }
        }
      }
    }
  }

  /**
   * Finds an item of the same name in the folder, treating a failed lookup as absent, and updates
   * it if found or creates it otherwise. Only a newly created file is registered with
   * addDeletedItem.
   */
  private FileObjectClientBean createFileObject(File f, FolderObjectClientBean folder, String folderPath)
    throws Exception {
    FileObjectClientBean focb = null;

    GlobalObjectClientBean updateObject = null;
    try {
      updateObject = sessionController.findGlobalObjectByPath(folder, f.getName());
    }
    catch (Exception e) {}

    FileObjectSessionFacade fileSF = new FileObjectSessionFacade(sessionController);
    if (updateObject != null)
      fileSF.setGlobalObject(updateObject);

    fileSF.setWithTransaction(true);
    fileSF.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, f.getName());
    // The expiration date is set to the current time on both create and update.
    fileSF.setAttribute(GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE, new Date());
    FileInputStream fis = new FileInputStream(f);
    fileSF.setContentStream(fis);
    if (updateObject != null) {
      focb = (FileObjectClientBean) fileSF.update();
    }
    else {
      focb = (FileObjectClientBean) fileSF.create();
      System.err.println("Folder : " + folder.getName() + " - Item: " + focb.getName());
      folder.addDeletedItem(focb);
    }
    fis.close();
    return focb;
  }

  /**
   * Creates a subfolder with the parent's ACL and the current time as its expiration date, then
   * registers it on the parent. If any step throws, it looks the folder up by folderPath + "/" +
   * name instead.
   */
  private FolderObjectClientBean createFolderObject(String name, FolderObjectClientBean folder, String folderPath)
    throws Exception {
    FolderObjectClientBean focb = null;
    try {
      FolderObjectClientBeanDefinition focbd = new FolderObjectClientBeanDefinition(sessionController);
      focbd.setName(name);
      focbd.setAcl(folder.getAcl());
      focbd.setExpirationDate(new Date());
      focb = (FolderObjectClientBean) sessionController.createGlobalObject(focbd);
      System.err.println("Folder : " + folder.getName() + " - Item: " + focb.getName());
      folder.addDeletedItem(focb);
    }
    catch (Exception e) {
      focb = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(folderPath + "/" + name);
    }
    return focb;
  }

  /**
   * Connects as the system user from RoiProperties, runs test(), and prints the end message
   * whether or not an error occurred.
   */
  public static void main(String[] args)
  {
    try
    {
      RoiProperties rp = new RoiProperties();
      CredentialObject credential = new CredentialObject();
      credential.setUserName(rp.getRoiSystemUser());
      credential.setPassWord(rp.getRoiSystemPassword());
      credential.setModulInfo("TestFolderDeleteRelationObjec");
      SessionController sessionController = SessionController.connect(credential);

      TestFolderDeleteRelationObject testFolderDeleteRelationObject = new TestFolderDeleteRelationObject(sessionController);
      testFolderDeleteRelationObject.test();
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
    }
    System.err.println("Programm ende");
  }
}
