package valdator.roi.metadb.common;

import valdator.agceptit.metadb.client.beans.PropertyElementBean;
import valdator.agceptit.metadb.client.beans.PropertyIdentifierBean;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.cache.GenericCache;
import valdator.commons.string.StringUtils;
import valdator.commons.system.SystemProperties;
import valdator.commons.system.SystemTools;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyBundleObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyBundleObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyGroupObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyGroupObjectClientBeanDefinition;
import valdator.roi.ejb.common.AssociatedGroupOfDirectoryObject;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.beans.MetaDbPropertyBean;
import valdator.roi.metadb.beans.MetaDbPropertyBundleBean;
import valdator.roi.metadb.beans.MetaDbPropertyEntryBean;
import valdator.roi.metadb.beans.MetaDbPropertyGroupBean;
import valdator.roi.metadb.beans.MetaDbReturnBean;
import valdator.roi.sessionfacade.beans.MetaDbPropertyEntryObjectSessionFacade;

import java.io.InputStream;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Helper class to get access to MetaDbPropertys ant MetaDbProperty entries.
 * 
 */
public class MetaDbUtils {

  private SessionController sessionController = null;

  private FolderObjectClientBean globalMetaDbBasePath = null;

  public static final String METADB_BASE_PATH = "/valdator/ngos/MetaDb";

  private String lastFoundId = null;

  private GenericCache gc = null;

  /**
   * Constructor.
   * 
   * @param sessionController
   *          A sessionController to get access to the Roi server.
   */
  public MetaDbUtils(final SessionController sessionController) {
    this.sessionController = sessionController;
  }

  /**
   * Sets the base path of MetaDb. Eg: /valdator/ngos/MetaDb. This value can set
   * for two time saves to set this value at the beginning of a work block.
   * 
   * @param metaDbBasePath
   *          The GlobalObjectClientBean.
   */
  public void setMetaDbBasePath(final FolderObjectClientBean metaDbBasePath) {
    // Once set, this folder is used by getMetaDbBasePath instead of the cache or a server lookup.
    this.globalMetaDbBasePath = metaDbBasePath;
  }

  /**
   * Returns the base path of MetaDb. Eg: /valdator/ngos/MetaDb.
   * 
   * @return GlobalObjectClientBean from the base path.
   * @throws Exception
   *           Throwable from EJB server.
   */
  public FolderObjectClientBean getMetaDbBasePath() throws Exception {
    // Collects a trace of the lookup steps. It is printed only when no base path could be
    // determined.
    String output = "";
    try {
      if (this.globalMetaDbBasePath != null) {
        output += "is set, use it: " + this.globalMetaDbBasePath + "\n";
        return this.globalMetaDbBasePath;
      }

      // try to get it out of the cache
      gc = getCache();
      // The cache is keyed by session id, so each session resolves the base path once and later
      // MetaDbUtils instances for the same session reuse it.
      String key = "" + sessionController.getSessionId().longValue();
      output += "get out of cache: " + key + "\n";
      if (gc.contains(key)) {
        output += "is in cache\n";
        this.globalMetaDbBasePath = ((FolderObjectClientBean) gc.get(key));
        return this.globalMetaDbBasePath;
      }

      // This resolves from the root, whereas the static overload uses findGlobalObjectByPath.
      this.globalMetaDbBasePath = (FolderObjectClientBean) sessionController
          .findGlobalObjectByPathFromRoot(METADB_BASE_PATH);

      output += "find by path: " + METADB_BASE_PATH + "\n";
      // The key is removed before putting, so the freshly found folder replaces any entry that
      // appeared after the contains check above.
      if (gc.contains(key)) {
        gc.remove(key);
      }

      output += "put to cache: key, " + this.globalMetaDbBasePath + "\n";
      gc.put(key, this.globalMetaDbBasePath);

      return this.globalMetaDbBasePath;
    } finally {
      // Runs on every exit, including exceptions, so a failed lookup always leaves a trace on
      // stderr.
      if (this.globalMetaDbBasePath == null) {
        System.err.println("Something wrong in getMetaDbBasePath: " + output);
      }
    }
  }

  /**
   * Returns the base path of MetaDb. Eg: /valdator/ngos/MetaDb.
   * 
   * @param sessionController
   *          The sessionController to get access to the Roi server.
   * @return GlobalObjectClientBean from the base path.
   * @throws Exception
   *           Throwable from EJB server.
   */
  public static FolderObjectClientBean getMetaDbBasePath(
      final SessionController sessionController) throws Exception {
    FolderObjectClientBean metaDbBasePath = (FolderObjectClientBean) sessionController
        .findGlobalObjectByPath(METADB_BASE_PATH);
    return metaDbBasePath;
  }

  /**
   * Returns all relevant MetaDb objects of given path. The values of the entries
   * was itterated to fullfill the keywords and prop categories.
   * 
   * @param path
   *          The path to find the objects.
   * @param fromFolder
   *          The folder to start the find.
   * @return MetaDbPropertyBean array of relevant objects. If it has no relevant
   *         objects an empty array is returned.
   * @throws Exception
   *           Throwable from EJB server.
   */
  public MetaDbPropertyBean[] getItems(final String path,
      final FolderObjectClientBean fromFolder) throws Exception {
    return getItems(path, fromFolder, false);
  }

  /**
   * Returns all relevant MetaDb objects of given path. The values of the entries
   * was itterated to fullfill the keywords and prop categories.
   * 
   * @param path
   *          The path to find the objects.
   * @param fromFolder
   *          The folder to start the find.
   * @param notCached
   *          Finds the data uncached.
   * @return MetaDbPropertyBean array of relevant objects. If it has no relevant
   *         objects an empty array is returned.
   * @throws Exception
   *           Throwable from EJB server.
   */
  public MetaDbPropertyBean[] getItems(final String path,
      final FolderObjectClientBean fromFolder, final boolean notCached)
      throws Exception {
    return getItems(this.sessionController, path, fromFolder, notCached);
  }

  /**
   * Returns all relevant MetaDb objects of given path. The values of the entries
   * was itterated to fullfill the keywords and prop categories.
   * 
   * @param path
   *          The path to find the objects.
   * @param bundle
   *          The folder to start the find.
   * @return MetaDbPropertyBean array of relevant objects. If it has no relevant
   *         objects an empty array is returned.
   * @throws Exception
   *           Throwable from EJB server.
   */
  public MetaDbPropertyBean[] getItems(final String path,
      final MetaDbPropertyBundleBean bundle) throws Exception {
    return getItems(path, bundle, false);
  }

  /**
   * Returns all relevant MetaDb objects of given path. The values of the entries
   * was itterated to fullfill the keywords and prop categories.
   * 
   * @param path
   *          The path to find the objects.
   * @param bundle
   *          The folder to start the find.
   * @param notCached
   *          Finds the data uncached.
   * @return MetaDbPropertyBean array of relevant objects. If it has no relevant
   *         objects an empty array is returned.
   * @throws Exception
   *           Throwable from EJB server.
   */
  public MetaDbPropertyBean[] getItems(final String path,
      final MetaDbPropertyBundleBean bundle, final boolean notCached)
      throws Exception {
    return getItems(this.sessionController, path, bundle, notCached);
  }

  /**
   * This methode finds an object in MetaDb. Returned will be an MetaDbProperty or
   * an MetaDbPropertyEntry depending on the path.
   * 
   * e.g.: "TEST/level2/level3/testName"
   * 
   * metaDbBasePath level2 level3
   *  |    |    |testName:"testValue" 
   *  |    |TEST3: ""
   *  |level2
   *  |TEST1
   *  "TEST" is on the same level as "level2".
   * 
   * @param path
   *          Relative path from the MetaDbBasePath. The default MetaDbBasePath is
   *          "/valdator/ngos/MetaDb".
   * @return Found MetaDbPropertyBean. It will a MetaDbPropertyGroup,
   *         MetaDbPropertyBundle or a MetaDbPropertyEntry depending on the
   *         called path.
   * @throws Exception
   *           Throwable from EJB server.
   */
  public MetaDbPropertyBean findByPath(final String path) throws Exception {
    return findByPath(path, false);
  }

  /**
   * This methode finds an object in MetaDb. Returned will be an MetaDbProperty or
   * an MetaDbPropertyEntry depending on the path.
   * 
   * e.g.: "TEST/level2/level3/testName"
   * 
   * metaDbBasePath level2 level3
   *  |    |    |testName:"testValue" 
   *  |    |TEST3: ""
   *  |level2
   *  |TEST1
   *  "TEST" is on the same level as "level2".
   * 
   * @param path
   *          Relative path from the MetaDbBasePath. The default MetaDbBasePath is
   *          "/valdator/ngos/MetaDb".
   * @param notCached
   *          Finds the data uncached.
   * @return Found MetaDbPropertyBean. It will a MetaDbPropertyGroup,
   *         MetaDbPropertyBundle or a MetaDbPropertyEntry depending on the
   *         called path.
   * @throws Exception
   *           Throwable from EJB server.
   */
  public MetaDbPropertyBean findByPath(final String path,
      final boolean notCached) throws Exception {
    return findByPath(path, getMetaDbBasePath(), false, notCached);
  }

  /**
   * This methode finds an object in MetaDb. Returned will be an MetaDbProperty or
   * an MetaDbPropertyEntry depending on the path.
   * 
   * e.g.: "TEST/level2/level3/testName"
   * 
   * folder level2 level3
   *  |    |    |testName:"testValue" 
   *  |    |TEST3: ""
   *  |level2
   *  |TEST1
   *  "TEST" is on the same level as "level2".
   * 
   * @param path
   *          Relative path from the MetaDbBasePath. The default MetaDbBasePath is
   *          "/valdator/ngos/MetaDb".
   * @param metaDbBasePath
   *          Sets the folder to start the find.
   * @return Found MetaDbPropertyBean. It will a MetaDbPropertyGroup,
   *         MetaDbPropertyBundle or a MetaDbPropertyEntry depending on the
   *         called path.
   * @throws Exception
   *           Throwable from EJB server.
   */
  public MetaDbPropertyBean findByPath(final String path,
      final GlobalObjectClientBean metaDbBasePath) throws Exception {
    return findByPath(path, metaDbBasePath, false, false);
  }

  /**
   * This methode finds an object in MetaDb. Returned will be an MetaDbProperty or
   * an MetaDbPropertyEntry depending on the path.
   * 
   * e.g.: "TEST/level2/level3/testName"
   * 
   * folder level2 level3
   *  |    |    |testName:"testValue" 
   *  |    |TEST3: ""
   *  |level2
   *  |TEST1
   *  "TEST" is on the same level as "level2".
   * 
   * @param path
   *          Relative path from the MetaDbBasePath. The default MetaDbBasePath is
   *          "/valdator/ngos/MetaDb".
   * @param metaDbBasePath
   *          Sets the folder to start the find.
   * @param notCached
   *          Finds the data uncached.
   * @return Found MetaDbPropertyBean. It will a MetaDbPropertyGroup,
   *         MetaDbPropertyBundle or a MetaDbPropertyEntry depending on the
   *         called path.
   * @throws Exception
   *           Throwable from EJB server.
   */
  public MetaDbPropertyBean findByPath(final String path,
      final GlobalObjectClientBean metaDbBasePath, final boolean notCached)
      throws Exception {
    return findByPath(path, metaDbBasePath, false, notCached);
  }

  /**
   * This methode finds an object in MetaDb. Returned will be an MetaDbProperty or
   * an MetaDbPropertyEntry depending on the path.
   * 
   * e.g.: "TEST/level2/level3/testName"
   * 
   * folder level2 level3
   *  |    |    |testName:"testValue" 
   *  |    |TEST3: ""
   *  |level2
   *  |TEST1
   *  "TEST" is on the same level as "level2".
   * 
   * @param path
   *          Relative path from the MetaDbBasePath. The default MetaDbBasePath is
   *          "/valdator/ngos/MetaDb".
   * @param metaDbBasePath
   *          Sets the folder to start the find.
   * @param withId
   *          Passed on to the internal search, it is not evaluated there.
   * @param notCached
   *          Finds the data uncached.
   * @return Found MetaDbPropertyBean. It will a MetaDbPropertyGroup,
   *         MetaDbPropertyBundle or a MetaDbPropertyEntry depending on the
   *         called path.
   * @throws Exception
   *           Throwable from EJB server.
   */
  public MetaDbPropertyBean findByPath(final String path,
      final GlobalObjectClientBean metaDbBasePath, final boolean withId,
      final boolean notCached) throws Exception {
    // A null path returns null and leaves the last found id unchanged.
    if (path != null) {
      MetaDbReturnBean mrb = findByPathInternal(this.sessionController, metaDbBasePath,
          path, withId, notCached);
      // Remembered so callers can read, via getLastFoundId, the deepest folder reached by this
      // search.
      this.lastFoundId = mrb.getLastFolderId();
      return mrb.getMetaDbPropertyBean();
    }
    return null;
  }

  /**
   * Prints the complete metaDb path to the standard error stream.
   * 
   * @throws Exception
   *           Throwable by EJB server.
   */
  public void printMetaDbStructur() throws Exception {
    printMetaDbStructur(getMetaDbBasePath());
  }

  /**
   * Prints the complete metaDb path to the standard error stream.
   * 
   * @param startPath
   *          The folder to start the search.
   * @throws Exception
   *           Throwable by EJB server.
   */
  public void printMetaDbStructur(final FolderObjectClientBean startPath)
      throws Exception {
    // Passing a null path makes getItems derive its key from the folder id instead.
    printMetaDbStructurIntern("", getItems(null, startPath));
  }

  private void printMetaDbStructurIntern(final String offset,
      final MetaDbPropertyBean[] items) throws Exception {
    if (items != null) {
      int len = items.length;
      for (int i = 0; i < len; i++) {
        // Bundles are printed as headings and their contents indented two more spaces. Groups
        // never appear here because getItems flattens them.
        if (items[i] instanceof MetaDbPropertyBundleBean) {
          System.err.println(offset + items[i].getName());

          FolderObjectClientBean folder = (FolderObjectClientBean) this.sessionController
              .getGlobalObjectById(items[i].getId());
          printMetaDbStructurIntern(offset + "  ", getItems(null, folder));
        } else if (items[i] instanceof MetaDbPropertyEntryBean) {
          System.err.println(offset + items[i].getName() + "="
              + ((MetaDbPropertyEntryBean) items[i]).getStringValue());
        }
      }
    }
  }

  /**
   * Checks if the GlobalObject to be copied is already in the target bundle.
   * 
   * @param lo
   *          The object to copied.
   * @param ro
   *          The root to copied.
   * @throws Exception
   *           Throwable by EJB server.
   */
  public void hasDuplicatEntry(final GlobalObjectClientBean lo,
      final GlobalObjectClientBean ro) throws Exception {
    // Collects the nearest bundles above lo. Any name in them that equals, ignoring case, a name
    // in ro, or in ro's flattened contents when ro is a group, raises a duplicate-entry exception.
    MetaDbPropertyBundleBean[] loPB = getFirstBundles(lo);

    MetaDbPropertyBean[] roItems = null;
    // A single entry or bundle is compared by its own name. A group is compared by all bundles and
    // entries inside it.
    if ((ro instanceof MetaDbPropertyEntryObjectClientBean)
        || (ro instanceof MetaDbPropertyBundleObjectClientBean)) {
      roItems = new MetaDbPropertyBean[1];
      roItems[0] = getMetaDbPropertyBean(ro);
    } else if (ro instanceof MetaDbPropertyGroupObjectClientBean) {
      roItems = getItems(null, (FolderObjectClientBean) ro);
    }

    if ((roItems != null) && (loPB != null)) {
      int lenPB = loPB.length;
      for (int y = 0; y < lenPB; y++) {
        FolderObjectClientBean folder = (FolderObjectClientBean) this.sessionController
            .getGlobalObjectById(loPB[y].getId());
        MetaDbPropertyBean[] myItems = getItems(null, folder);
        if (myItems != null) {
          int lenB = myItems.length;
          int lenG = roItems.length;
          for (int i = 0; i < lenB; i++) {
            for (int k = 0; k < lenG; k++) {
              if (myItems[i].getName().equalsIgnoreCase(roItems[k].getName())) {
                String loString = lo.getName();
                String roString = ro.getName();

                String itemsPath = myItems[i].getName();
                String roItemsPath = roItems[k].getName();

                ExceptionUtils.handleException("Duplicate entry by MetaDb"
                    + " (lo.Name = " + loString + ", ro.Name = " + roString
                    + "\nItemPath = " + itemsPath + "\nroItemPath = "
                    + roItemsPath + ")", "valdator.roi.remote.exception.DuplicteEntry",
                    70);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Returns all bundles form source to top root. If the source is more than one
   * bundle as source, it can more than one first bundles.
   * 
   * It will fill the bean to break the reference to the server.
   * 
   * @param source
   *          Source to traverse to his bundles.
   * @return List of all bundles.
   * @throws Exception
   *           Throwable by EJB server.
   */
  /*
   * If the source is a folder and it contains more folders or bundles, the
   * functionality is the same as if the source is the element of the folder.
   */
  public MetaDbPropertyBundleBean[] getFirstBundles(
      final GlobalObjectClientBean source) throws Exception {
    return getFirstBundles(this.sessionController, source, false);
  }

  /*
   * Returns the value of the entry with all basic and advanced keywords
   * replaced.
   */
  public String[] replaceStringValue(MetaDbPropertyEntryBean openEntry,
      long entryDataType) throws Exception {
    // Only String and String[] values are processed. Any other value type yields null.
    String[] valueArray = null;
    Object o = openEntry.getValueObject(entryDataType);
    if (o instanceof String) {
      valueArray = new String[1];
      valueArray[0] = (String) o;
    } else if (o instanceof String[]) {
      valueArray = (String[]) (String[]) o;
    }

    if (valueArray != null) {
      MetaDbEntryUtils metaDbEntryUtils = new MetaDbEntryUtils(
          this.sessionController);
      // Basic keywords are replaced before advanced ones, so the advanced step sees the result of
      // the basic step.
      valueArray = metaDbEntryUtils.replaceBasicKeywords(valueArray);
      valueArray = replaceAdvancedKeywords(valueArray);
    }

    return valueArray;
  }

  public String getLastFoundId() {
    return this.lastFoundId;
  }

  /**
   * Resolve the entries from MetaDbPropertyElementBean and resolve all
   * ConfigKeywords and all EnvironmentKeywords.
   * 
   * @param sArr
   *          The String array of values to replace.
   * @return String from the value with replaced values.
   */
  @Deprecated
  private String[] replaceAdvancedKeywords(final String[] sArr) {
    replaceAdvanced(sArr);
    return sArr;
  }

  /**
   * Replace all MetaDbEntry keywords from each value from a String array.
   * 
   * @param sArr
   *          The String array to replace.
   */
  public static void replaceAdvanced(final String[] sArr) {
    // The array is modified in place. A null array is ignored.
    if (sArr == null) {
      return;
    }

    SystemTools systemTools = new SystemTools();
    int len = sArr.length;
    for (int i = 0; i < len; i++) {
      sArr[i] = systemTools.replaceIp(sArr[i]);
    }
  }

  /**
   * Creates a MetaDb path according to the values from names and class names. The
   * first element will append on the base path of MetaDb. If there are no path it
   * was created with the right type. If there is a path with the right type of
   * the next element it will be used. If an existing element has a different
   * type or a class name is not supported, null is returned.
   * 
   * @param names
   *          The path to create.
   * @param classNames
   *          The corresponding class names from the path.
   * @return The last GlobalObjectClientBean of the path, or null.
   * @throws Exception
   *           Throwable from EJB server.
   */
  public GlobalObjectClientBean createMetaDbPath(final String[] names,
      final String[] classNames) throws Exception {
    return createMetaDbPath(getMetaDbBasePath(), names, classNames);
  }

  /**
   * Creates a path according to the values from names and class names. The first
   * element will append on the base path. If there are no path it was created
   * with the right type. If there is a path with the right type of the next
   * element it will be used. If an existing element has a different type or a
   * class name is not supported, null is returned.
   * 
   * @param startFolder
   *          The start point for create the path.
   * @param names
   *          The path to create.
   * @param classNames
   *          The corresponding class names from the path.
   * @return Returns the last GlobalObjectClientBean of the path, or null.
   * @throws Exception
   *           Throwable from EJB server.
   */
  public GlobalObjectClientBean createMetaDbPath(
      final FolderObjectClientBean startFolder, final String[] names,
      final String[] classNames) throws Exception {
    GlobalObjectClientBean cbRet = null;
    // Names and class names must be paired one to one, and a start folder is required. Otherwise
    // nothing is created and null is returned.
    if ((names != null) && (classNames != null)
        && (names.length == classNames.length) && (startFolder != null)) {
      FolderObjectClientBean myRoot = startFolder;

      int len = names.length;
      for (int i = 0; i < len; i++) {

        // Existing items are reused when their class name matches, ignoring case. Only missing
        // items are created.
        GlobalObjectClientBean myCb = myRoot.getItem(names[i]);

        if (myCb == null) {
          if (classNames[i].equalsIgnoreCase(
              MetaDbPropertyGroupObjectClientBean.CLASS_NAME)) {
            MetaDbPropertyGroupObjectClientBeanDefinition def = new MetaDbPropertyGroupObjectClientBeanDefinition(
                this.sessionController);

            def.setName(names[i]);
            myCb = this.sessionController.createGlobalObject(def);
            myRoot.addItem(myCb);
          } else if (classNames[i].equalsIgnoreCase(
              MetaDbPropertyBundleObjectClientBean.CLASS_NAME)) {
            MetaDbPropertyBundleObjectClientBeanDefinition def = new MetaDbPropertyBundleObjectClientBeanDefinition(
                this.sessionController);

            def.setName(names[i]);
            myCb = this.sessionController.createGlobalObject(def);
            myRoot.addItem(myCb);
          } else {
            cbRet = null;
            break;
          }
        } else {
          // A name that exists with a different class also stops with null, so a bundle is never
          // replaced by a group or the reverse.
          if (!myCb.getClassName().equalsIgnoreCase(classNames[i])) {
            cbRet = null;
            break;
          }
        }

        // Every element, including the last, is treated as a folder, so only group and bundle
        // class names can appear in the path.
        myRoot = (FolderObjectClientBean) myCb;
        cbRet = myRoot;
      }
    }

    if (cbRet == null) {
      System.err.println("createMetaDbPath path : null");
    }

    return cbRet;
  }

  /**
   * Creates a new MetaDbPropertyEntry if it not exists. It creates a new entry in
   * the given bundle.
   * 
   * Create of MetaDbPropertyGroup:
   *
   * <pre>
   * _ConnectorDefinition
   *                                      _Connector
   *                                <code>
   * createMetaDbPath(new String[] {"_ConnectorDefinition", "_Connector"},
   *     new String[] {
   *     MetaDbPropertyBundleObjectClientBean.CLASS_NAME, 
   *     MetaDbPropertyGroupObjectClientBean.CLASS_NAME})</code>
   * </pre>
   *
   * Create of MetaDbPropertyBundle:
   *
   * <pre>
   * Classname
   *                                className
   * <code>  
   * GlobalObjectClientBean folder = createMetaDbPath(
   * new String[] {"Classname"},
   * new String[] {MetaDbPropertyBundleObjectClientBean.CLASS_NAME});
   * </code>
   * </pre>
   *
   * Create of MetaDbPropertyEntry:
   *
   * <pre>
   * AckString
   * DirectoryPath
   * <code>
   * createMetaDbPropertyEntryObjectClientBean(
   *                     folder, "AckString",
   *                     MetaDbPropertyEntryObjectClientBean.STRING_ARRAY_VALUE,
   *                     new String[] {""});
   * 
   * createMetaDbPropertyEntryObjectClientBean(
   *                     folder, "DirectoryPath",
   *                     MetaDbPropertyEntryObjectClientBean.STRING_VALUE,
   *                     "C:/Temp/");
   * </code>
   * </pre>
   * 
   * @param bundle
   *          Where is the new MetaDbPropertyEntry can created, if not exists at
   *          the path.
   * @param entryName
   *          Name of the MetaDbPropertyEntry. Can be a MetaDbPropertyBundle
   *          reference.
   * @param entryDataType
   *          Data type of the MetaDbPropertyEntry.
   * @param data
   *          Data to save.
   * @return Reference of the created element.
   * @throws Exception
   *           Throwable from EJB server.
   */
  public MetaDbPropertyEntryObjectClientBean createMetaDbPropertyEntryObjectClientBean(
      final FolderObjectClientBean bundle, final String entryName,
      final long entryDataType, final Object data) throws Exception {
    return createMetaDbPropertyEntryObjectClientBean(bundle, entryName,
        entryDataType, data, false);
  }

  /**
   * Creates a new MetaDbPropertyEntry if it not exists. It creates a new entry in
   * the given bundle.
   * 
   * Create of MetaDbPropertyGroup:
   *
   * <pre>
   * _ConnectorDefinition
   *                                      _Connector
   *                                <code>
   * createMetaDbPath(new String[] {"_ConnectorDefinition", "_Connector"},
   *     new String[] {
   *     MetaDbPropertyBundleObjectClientBean.CLASS_NAME, 
   *     MetaDbPropertyGroupObjectClientBean.CLASS_NAME})</code>
   * </pre>
   *
   * Create of MetaDbPropertyBundle:
   *
   * <pre>
   * Classname
   *                                className
   * <code>  
   * GlobalObjectClientBean folder = createMetaDbPath(
   * new String[] {"Classname"},
   * new String[] {MetaDbPropertyBundleObjectClientBean.CLASS_NAME});
   * </code>
   * </pre>
   *
   * Create of MetaDbPropertyEntry:
   *
   * <pre>
   * AckString
   * DirectoryPath
   * <code>
   * createMetaDbPropertyEntryObjectClientBean(
   *                     folder, "AckString",
   *                     MetaDbPropertyEntryObjectClientBean.STRING_ARRAY_VALUE,
   *                     new String[] {""}, true);
   * 
   * createMetaDbPropertyEntryObjectClientBean(
   *                     folder, "DirectoryPath",
   *                     MetaDbPropertyEntryObjectClientBean.STRING_VALUE,
   *                     "C:/Temp/", true);
   * </code>
   * </pre>
   * 
   * @param bundle
   *          Where is the new MetaDbPropertyEntry can created, if not exists at
   *          the path.
   * @param entryName
   *          Name of the MetaDbPropertyEntry. Can be a MetaDbPropertyBundle
   *          reference.
   * @param entryDataType
   *          Data type of the MetaDbPropertyEntry.
   * @param data
   *          Data to save.
   * @param notCached
   *          Finds the the first time uncached.
   * @return Reference of the created element.
   * @throws Exception
   *           Throwable from EJB server.
   */
  public MetaDbPropertyEntryObjectClientBean createMetaDbPropertyEntryObjectClientBean(
      final FolderObjectClientBean bundle, final String entryName,
      final long entryDataType, final Object data, final boolean notCached)
      throws Exception {
    MetaDbPropertyEntryBean entry = (MetaDbPropertyEntryBean) findByPath(
        entryName, bundle, notCached);
    return createMetaDbPropertyEntryObjectClientBean(bundle, entry, entryName,
        entryDataType, data, notCached);
  }

  /**
   * Creates a new MetaDbPropertyEntry if it not exists. It creates a new entry in
   * the given bundle.
   * 
   * Create of MetaDbPropertyGroup:
   *
   * <pre>
   * _ConnectorDefinition
   *                                      _Connector
   *                                <code>
   * createMetaDbPath(new String[] {"_ConnectorDefinition", "_Connector"},
   *     new String[] {
   *     MetaDbPropertyBundleObjectClientBean.CLASS_NAME, 
   *     MetaDbPropertyGroupObjectClientBean.CLASS_NAME})</code>
   * </pre>
   *
   * Create of MetaDbPropertyBundle:
   *
   * <pre>
   * Classname
   *                                className
   * <code>  
   * GlobalObjectClientBean folder = createMetaDbPath(
   * new String[] {"Classname"},
   * new String[] {MetaDbPropertyBundleObjectClientBean.CLASS_NAME});
   * </code>
   * </pre>
   *
   * Create of MetaDbPropertyEntry:
   *
   * <pre>
   * AckString
   * DirectoryPath
   * <code>
   * createMetaDbPropertyEntryObjectClientBean(
   *                     folder, "AckString",
   *                     MetaDbPropertyEntryObjectClientBean.STRING_ARRAY_VALUE,
   *                     new String[] {""});
   * 
   * createMetaDbPropertyEntryObjectClientBean(
   *                     folder, "DirectoryPath",
   *                     MetaDbPropertyEntryObjectClientBean.STRING_VALUE,
   *                     "C:/Temp/");
   * </code>
   * </pre>
   * 
   * @param bundle
   *          Where is the new MetaDbPropertyEntry can created, if not exists at
   *          the path.
   * @param entry
   *          The MetaDbEntry reference.
   * @param entryName
   *          Name of the MetaDbPropertyEntry. Can be a MetaDbPropertyBundle
   *          reference.
   * @param entryDataType
   *          Data type of the MetaDbPropertyEntry.
   * @param data
   *          Data to save.
   * @param notCached
   *          Finds the the first time uncached.
   * @return Reference of the created element.
   * @throws Exception
   *           Throwable from EJB server.
   */
  public MetaDbPropertyEntryObjectClientBean createMetaDbPropertyEntryObjectClientBean(
      final FolderObjectClientBean bundle, final MetaDbPropertyEntryBean entry,
      final String entryName, final long entryDataType, final Object data,
      final boolean notCached) throws Exception {
    MetaDbPropertyEntryObjectClientBean entryRet = null;
    // An existing entry is returned unchanged. The data is not written to it.
    if (entry == null) {
      MetaDbPropertyEntryObjectSessionFacade facadeEntry = new MetaDbPropertyEntryObjectSessionFacade(
          this.sessionController);
      facadeEntry.setWithTransaction(true);
      facadeEntry.setDestinationFolder(bundle);

      if (data != null) {
        // The entry data type selects which value attribute receives the data. Each type code maps
        // to exactly one attribute, and codes 1 and 8192 both write STRINGVALUE.
        if (entryDataType == 2L) {
          facadeEntry.setAttribute("BOOLEANVALUE", data);
        } else if (entryDataType == 1L) {
          facadeEntry.setAttribute("STRINGVALUE", data);
        } else if (entryDataType == 4L) {
          facadeEntry.setAttribute("INTVALUE", data);
        } else if (entryDataType == 8L) {
          facadeEntry.setAttribute("LONGVALUE", data);
        } else if (entryDataType == 16L) {
          facadeEntry.setAttribute("DATEVALUE", data);
        } else if (entryDataType == 32L) {
          facadeEntry.setAttribute("DOUBLEVALUE", data);
        } else if (entryDataType == 64L) {
          facadeEntry.setAttribute("STRINGARRAYVALUE", data);
        } else if (entryDataType == 128L) {
          facadeEntry.setAttribute("BOOLEANARRAYVALUE", data);
        } else if (entryDataType == 256L) {
          facadeEntry.setAttribute("INTARRAYVALUE", data);
        } else if (entryDataType == 512L) {
          facadeEntry.setAttribute("LONGARRAYVALUE", data);
        } else if (entryDataType == 1024L) {
          facadeEntry.setAttribute("DATEARRAYVALUE", data);
        } else if (entryDataType == 2048L) {
          facadeEntry.setAttribute("DOUBLEARRAYVALUE", data);
        } else if (entryDataType == 4096L) {
          // content entry: stream or string
          if (data instanceof InputStream) {
            facadeEntry.setContentStream((InputStream) data);
          } else if (data instanceof String) {
            StringUtils su = new StringUtils();
            InputStream is = su.stringToStream((String) data,
                SystemProperties.getCharsetName());
            facadeEntry.setContentStream(is);
          } else {
            ExceptionUtils.handleException(
                "Content not supported for object" + data.getClass().getName(),
                "valdator.roi.remote.exception.NoAttributeValue", 72);
          }
        } else if (entryDataType == 8192L) {
          facadeEntry.setAttribute("STRINGVALUE", data);
        } else {
          ExceptionUtils.handleException(
              "EntryDataType not supported: " + entryDataType,
              "valdator.roi.remote.exception.NoAttributeValue", 72);
        }

        // The data type is stored with the value, so readers know which attribute holds it.
        facadeEntry.setAttribute("ENTRYDATATYPE", new Long(entryDataType));

        if ((entryName != null)) {
          facadeEntry.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE,
              entryName);
        } else {
          ExceptionUtils.handleException(
              "EntryName must be defined ",
              "valdator.roi.remote.exception.NoAttributeValue", 72);
        }
      } else {
        ExceptionUtils.handleException(
            "Data is null: " + entryDataType,
            "valdator.roi.remote.exception.NoAttributeValue", 72);
      }
      // The create runs in a transaction, as set above, inside the destination bundle.
      entryRet = (MetaDbPropertyEntryObjectClientBean) facadeEntry.create();
    } else {
      entryRet = (MetaDbPropertyEntryObjectClientBean) this.sessionController
          .getGlobalObjectById(entry.getId());
    }

    return entryRet;
  }

  /**
   * Updates a existing MetaDbPropertyEntry.
   * 
   * Create of MetaDbPropertyGroup:
   *
   * <pre>
   * _ConnectorDefinition
   *                                      _Connector
   *                                <code>
   * createMetaDbPath(new String[] {"_ConnectorDefinition", "_Connector"},
   *     new String[] {
   *     MetaDbPropertyBundleObjectClientBean.CLASS_NAME, 
   *     MetaDbPropertyGroupObjectClientBean.CLASS_NAME})</code>
   * </pre>
   *
   * Create of MetaDbPropertyBundle:
   *
   * <pre>
   * Classname
   *                                className
   * <code>  
   * GlobalObjectClientBean folder = createMetaDbPath(
   * new String[] {"Classname"},
   * new String[] {MetaDbPropertyBundleObjectClientBean.CLASS_NAME});
   * </code>
   * </pre>
   *
   * Create of MetaDbPropertyEntry:
   *
   * <pre>
   * AckString
   * DirectoryPath
   * <code>
   * createMetaDbPropertyEntryObjectClientBean(
   *                     folder, "AckString",
   *                     MetaDbPropertyEntryObjectClientBean.STRING_ARRAY_VALUE,
   *                     new String[] {""}, true);
   * 
   * createMetaDbPropertyEntryObjectClientBean(
   *                     folder, "DirectoryPath",
   *                     MetaDbPropertyEntryObjectClientBean.STRING_VALUE,
   *                     "C:/Temp/", true);
   * </code>
   * </pre>
   * 
   * @param bundle
   *          Where is the new MetaDbPropertyEntry can created, if not exists at
   *          the path.
   * @param entryName
   *          Name of the MetaDbPropertyEntry. Can be a MetaDbPropertyBundle
   *          reference.
   * @param entryDataType
   *          Data type of the MetaDbPropertyEntry.
   * @param data
   *          Data to save.
   * @return Reference of the created element.
   * @throws Exception
   *           Throwable from EJB server.
   */
  public MetaDbPropertyEntryObjectClientBean updateMetaDbPropertyEntryObjectClientBean(
      final FolderObjectClientBean bundle, final String entryName,
      final long entryDataType, final Object data) throws Exception {
    return updateMetaDbPropertyEntryObjectClientBean(bundle, entryName,
        entryDataType, data, false);
  }

  /**
   * Updates a existing MetaDbPropertyEntry.
   * 
   * Create of MetaDbPropertyGroup:
   *
   * <pre>
   * _ConnectorDefinition
   *                                      _Connector
   *                                <code>
   * createMetaDbPath(new String[] {"_ConnectorDefinition", "_Connector"},
   *     new String[] {
   *     MetaDbPropertyBundleObjectClientBean.CLASS_NAME, 
   *     MetaDbPropertyGroupObjectClientBean.CLASS_NAME})</code>
   * </pre>
   *
   * Create of MetaDbPropertyBundle:
   *
   * <pre>
   * Classname
   *                                className
   * <code>  
   * GlobalObjectClientBean folder = createMetaDbPath(
   * new String[] {"Classname"},
   * new String[] {MetaDbPropertyBundleObjectClientBean.CLASS_NAME});
   * </code>
   * </pre>
   *
   * Create of MetaDbPropertyEntry:
   *
   * <pre>
   * AckString
   * DirectoryPath
   * <code>
   * createMetaDbPropertyEntryObjectClientBean(
   *                     folder, "AckString",
   *                     MetaDbPropertyEntryObjectClientBean.STRING_ARRAY_VALUE,
   *                     new String[] {""}, true);
   * 
   * createMetaDbPropertyEntryObjectClientBean(
   *                     folder, "DirectoryPath",
   *                     MetaDbPropertyEntryObjectClientBean.STRING_VALUE,
   *                     "C:/Temp/", true);
   * </code>
   * </pre>
   * 
   * @param bundle
   *          Where is the new MetaDbPropertyEntry can created, if not exists at
   *          the path.
   * @param entryName
   *          Name of the MetaDbPropertyEntry. Can be a MetaDbPropertyBundle
   *          reference.
   * @param entryDataType
   *          Data type of the MetaDbPropertyEntry.
   * @param data
   *          Data to save.
   * @param notCached
   *          Finds the the first time uncached.
   * @return Reference of the created element.
   * @throws Exception
   *           Throwable from EJB server.
   */
  public MetaDbPropertyEntryObjectClientBean updateMetaDbPropertyEntryObjectClientBean(
      final FolderObjectClientBean bundle, final String entryName,
      final long entryDataType, final Object data, final boolean notCached)
      throws Exception {
    // The entry must already exist. A missing entry makes findByPath return null and this line
    // throw.
    MetaDbPropertyEntryObjectClientBean entryObject = (MetaDbPropertyEntryObjectClientBean) this.sessionController
        .getGlobalObjectById(findByPath(entryName, bundle, notCached).getId());

    return updateMetaDbPropertyEntryObjectClientBean(bundle, entryObject,
        entryName, entryDataType, data, notCached);
  }

  /**
   * Updates a existing MetaDbPropertyEntry.
   * 
   * Create of MetaDbPropertyGroup:
   *
   * <pre>
   * _ConnectorDefinition
   *                                      _Connector
   *                                <code>
   * createMetaDbPath(new String[] {"_ConnectorDefinition", "_Connector"},
   *     new String[] {
   *     MetaDbPropertyBundleObjectClientBean.CLASS_NAME, 
   *     MetaDbPropertyGroupObjectClientBean.CLASS_NAME})</code>
   * </pre>
   *
   * Create of MetaDbPropertyBundle:
   *
   * <pre>
   * Classname
   *                                className
   * <code>  
   * GlobalObjectClientBean folder = createMetaDbPath(
   * new String[] {"Classname"},
   * new String[] {MetaDbPropertyBundleObjectClientBean.CLASS_NAME});
   * </code>
   * </pre>
   *
   * Create of MetaDbPropertyEntry:
   *
   * <pre>
   * AckString
   * DirectoryPath
   * <code>
   * createMetaDbPropertyEntryObjectClientBean(
   *                     folder, "AckString",
   *                     MetaDbPropertyEntryObjectClientBean.STRING_ARRAY_VALUE,
   *                     new String[] {""}, true);
   * 
   * createMetaDbPropertyEntryObjectClientBean(
   *                     folder, "DirectoryPath",
   *                     MetaDbPropertyEntryObjectClientBean.STRING_VALUE,
   *                     "C:/Temp/", true);
   * </code>
   * </pre>
   * 
   * @param bundle
   *          Where is the new MetaDbPropertyEntry can created, if not exists at
   *          the path.
   * @param entryObject
   *          The MetaDbPropertyEntryObjectClientBean to update. If it is null,
   *          nothing is updated and null is returned.
   * @param entryName
   *          Name of the MetaDbPropertyEntry. Can be a MetaDbPropertyBundle
   *          reference.
   * @param entryDataType
   *          Data type of the MetaDbPropertyEntry.
   * @param data
   *          Data to save.
   * @param notCached
   *          Finds the the first time uncached.
   * @return Reference of the updated element.
   * @throws Exception
   *           Throwable from EJB server.
   */
  public MetaDbPropertyEntryObjectClientBean updateMetaDbPropertyEntryObjectClientBean(
      final FolderObjectClientBean bundle,
      MetaDbPropertyEntryObjectClientBean entryObject,
      final String entryName, final long entryDataType, final Object data,
      final boolean notCached) throws Exception {
    // A null entry object is returned as null without any update.
    if (entryObject != null) {
      MetaDbPropertyEntryObjectSessionFacade facadeEntry = new MetaDbPropertyEntryObjectSessionFacade(
          this.sessionController);
      facadeEntry.setWithTransaction(true);
      facadeEntry.setGlobalObject(entryObject);

      if (data != null) {
        if (entryDataType == 2L) {
          facadeEntry.setAttribute("BOOLEANVALUE", data);
        } else if (entryDataType == 1L) {
          facadeEntry.setAttribute("STRINGVALUE", data);
        } else if (entryDataType == 4L) {
          facadeEntry.setAttribute("INTVALUE", data);
        } else if (entryDataType == 8L) {
          facadeEntry.setAttribute("LONGVALUE", data);
        } else if (entryDataType == 16L) {
          facadeEntry.setAttribute("DATEVALUE", data);
        } else if (entryDataType == 32L) {
          facadeEntry.setAttribute("DOUBLEVALUE", data);
        } else if (entryDataType == 64L) {
          facadeEntry.setAttribute("STRINGARRAYVALUE", data);
        } else if (entryDataType == 128L) {
          facadeEntry.setAttribute("BOOLEANARRAYVALUE", data);
        } else if (entryDataType == 256L) {
          facadeEntry.setAttribute("INTARRAYVALUE", data);
        } else if (entryDataType == 512L) {
          facadeEntry.setAttribute("LONGARRAYVALUE", data);
        } else if (entryDataType == 1024L) {
          facadeEntry.setAttribute("DATEARRAYVALUE", data);
        } else if (entryDataType == 2048L) {
          facadeEntry.setAttribute("DOUBLEARRAYVALUE", data);
        } else if (entryDataType == 4096L) {
          // content entry: stream or string
          if (data instanceof InputStream) {
            facadeEntry.setContentStream((InputStream) data);
          } else if (data instanceof String) {
            StringUtils su = new StringUtils();
            InputStream is = su.stringToStream((String) data,
                SystemProperties.getCharsetName());
            facadeEntry.setContentStream(is);
          } else {
            ExceptionUtils.handleException(
                "Content not supported for object" + data.getClass().getName(),
                "valdator.roi.remote.exception.NoAttributeValue", 72);
          }
        } else if (entryDataType == 8192L) {
          facadeEntry.setAttribute("STRINGVALUE", data);
        } else {
          ExceptionUtils.handleException(
              "EntryDataType not supported: " + entryDataType,
              "valdator.roi.remote.exception.NoAttributeValue", 72);
        }

        // The stored data type is overwritten too, so an update can change an entry's type.
        facadeEntry.setAttribute("ENTRYDATATYPE", new Long(entryDataType));
      } else {
        ExceptionUtils.handleException(
            "Data is null: " + entryDataType,
            "valdator.roi.remote.exception.NoAttributeValue", 72);
      }
      entryObject = (MetaDbPropertyEntryObjectClientBean) facadeEntry.update();
    }

    return entryObject;
  }

  /**
   * Creates a new MetaDbPropertyEntry if it not exists. Updates a existing
   * MetaDbPropertyEntry. It creates a new entry in the given bundle at the given
   * entryName.
   * 
   * Create of MetaDbPropertyGroup:
   *
   * <pre>
   * _ConnectorDefinition
   *                                      _Connector
   *                                <code>
   * createMetaDbPath(new String[] {"_ConnectorDefinition", "_Connector"},
   *     new String[] {
   *     MetaDbPropertyBundleObjectClientBean.CLASS_NAME, 
   *     MetaDbPropertyGroupObjectClientBean.CLASS_NAME})</code>
   * </pre>
   *
   * Create of MetaDbPropertyBundle:
   *
   * <pre>
   * Classname
   *                                className
   * <code>  
   * GlobalObjectClientBean folder = createMetaDbPath(
   * new String[] {"Classname"},
   * new String[] {MetaDbPropertyBundleObjectClientBean.CLASS_NAME});
   * </code>
   * </pre>
   *
   * Create of MetaDbPropertyEntry:
   *
   * <pre>
   * AckString
   * DirectoryPath
   * <code>
   * createMetaDbPropertyEntryObjectClientBean(
   *                     folder, "AckString",
   *                     MetaDbPropertyEntryObjectClientBean.STRING_ARRAY_VALUE,
   *                     new String[] {""});
   * 
   * createMetaDbPropertyEntryObjectClientBean(
   *                     folder, "DirectoryPath",
   *                     MetaDbPropertyEntryObjectClientBean.STRING_VALUE,
   *                     "C:/Temp/");
   * </code>
   * </pre>
   * 
   * @param bundle
   *          Where is the new MetaDbPropertyEntry can created, if not exists at
   *          the path.
   * @param entryName
   *          Name of the MetaDbPropertyEntry. Can be a MetaDbPropertyBundle
   *          reference.
   * @param entryDataType
   *          Data type of the MetaDbPropertyEntry.
   * @param data
   *          Data to save.
   * @return Reference of the created element.
   * @throws Exception
   *           Throwable from EJB server.
   */
  public MetaDbPropertyEntryObjectClientBean createOrUpdateMetaDbPropertyEntryObjectClientBean(
      final FolderObjectClientBean bundle, final String entryName,
      final long entryDataType, final Object data) throws Exception {
    return createOrUpdateMetaDbPropertyEntryObjectClientBean(bundle, entryName,
        entryDataType, data, false);
  }

  /**
   * Creates a new MetaDbPropertyEntry if it not exists. Updates a existing
   * MetaDbPropertyEntry. It creates a new entry in the given bundle at the given
   * entryName.
   * 
   * Create of MetaDbPropertyGroup:
   *
   * <pre>
   * _ConnectorDefinition
   *                                      _Connector
   *                                <code>
   * createMetaDbPath(new String[] {"_ConnectorDefinition", "_Connector"},
   *     new String[] {
   *     MetaDbPropertyBundleObjectClientBean.CLASS_NAME, 
   *     MetaDbPropertyGroupObjectClientBean.CLASS_NAME})</code>
   * </pre>
   *
   * Create of MetaDbPropertyBundle:
   *
   * <pre>
   * Classname
   *                                className
   * <code>  
   * GlobalObjectClientBean folder = createMetaDbPath(
   * new String[] {"Classname"},
   * new String[] {MetaDbPropertyBundleObjectClientBean.CLASS_NAME});
   * </code>
   * </pre>
   *
   * Create of MetaDbPropertyEntry:
   *
   * <pre>
   * AckString
   * DirectoryPath
   * <code>
   * createMetaDbPropertyEntryObjectClientBean(
   *                     folder, "AckString",
   *                     MetaDbPropertyEntryObjectClientBean.STRING_ARRAY_VALUE,
   *                     new String[] {""}, true);
   * 
   * createMetaDbPropertyEntryObjectClientBean(
   *                     folder, "DirectoryPath",
   *                     MetaDbPropertyEntryObjectClientBean.STRING_VALUE,
   *                     "C:/Temp/", true);
   * </code>
   * </pre>
   * 
   * @param bundle
   *          Where is the new MetaDbPropertyEntry can created, if not exists at
   *          the path.
   * @param entryName
   *          Name of the MetaDbPropertyEntry. Can be a MetaDbPropertyBundle
   *          reference.
   * @param entryDataType
   *          Data type of the MetaDbPropertyEntry.
   * @param data
   *          Data to save.
   * @param notCached
   *          Finds the the first time uncached.
   * @return Reference of the created element.
   * @throws Exception
   *           Throwable from EJB server.
   */
  public MetaDbPropertyEntryObjectClientBean createOrUpdateMetaDbPropertyEntryObjectClientBean(
      final FolderObjectClientBean bundle, final String entryName,
      final long entryDataType, final Object data, final boolean notCached)
      throws Exception {
    // Looks the entry up once to decide whether to create or update. The update path performs its
    // own lookup again.
    MetaDbPropertyEntryBean entry = (MetaDbPropertyEntryBean) findByPath(
        entryName, bundle, notCached);
    if (entry != null) {
      return updateMetaDbPropertyEntryObjectClientBean(bundle, entryName,
          entryDataType, data, notCached);
    } else {
      return createMetaDbPropertyEntryObjectClientBean(bundle, entryName,
          entryDataType, data, notCached);
    }
  }

  private MetaDbPropertyBean getMetaDbPropertyBean(
      final GlobalObjectClientBean globalObject) throws Exception {
    MetaDbPropertyBean mdb = null;
    if (globalObject instanceof MetaDbPropertyBundleObjectClientBean) {
      mdb = new MetaDbPropertyBundleBean();
    } else if (globalObject instanceof MetaDbPropertyEntryObjectClientBean) {
      mdb = new MetaDbPropertyEntryBean();
    } else if (globalObject instanceof MetaDbPropertyGroupObjectClientBean) {
      mdb = new MetaDbPropertyGroupBean();
    }

    mdb.fillBeanFromGlobalObject(globalObject);

    return mdb;
  }

  /**
   * One shared cache for all instances, created on first use and reused afterwards by name. The
   * last three numbers are passed unchanged to GenericCache.
   */
  private static GenericCache getCache() throws Exception {
    GenericCache gc = GenericCache.getInstance("MetaDbUtilsBasePathCache",
        Integer.MAX_VALUE, 10000, 600000);
    return gc;
  }

  /**
   * Returns all groups of the actual login user.
   * 
   * @return AssociatedGroupOfDirectoryObject array of the user groups.
   * @throws Exception
   *           Throwable from the EJB server.
   */
  public AssociatedGroupOfDirectoryObject[] getAllGroupsOfActualUser()
      throws Exception {
    AssociatedGroupOfDirectoryObject[] asso = this.sessionController
        .getAssociatedGroupOfDirectoryObject(this.sessionController.getLoginUser(),
            0, true);

    return asso;
  }

  /**
   * Returns all valid drive locations.
   * 
   * @param uniqueId
   *          Unique id of the machine.
   * @return The Vector of all valid drive locations.
   * @throws Throwable
   *           Throwable from EJB server.
   */
  public Vector getAllDriveLocations(final String uniqueId) throws Throwable {
    MetaDb metaDb = this.sessionController.getMetaDbInstance();
    Vector allLists = new Vector();
    // get all locations from machine
    PropertyIdentifierBean identifierMachine = new PropertyIdentifierBean();

    // Locations are gathered in a fixed order: first the machine, then each group of the login
    // user, then the user. Keys from later sources follow earlier ones, and duplicates are kept.
    identifierMachine
        .setPropertyKey("MAIN_MACHINE_MANAGEMENT/" + uniqueId + "/LOCATIONS");
    PropertyElementBean[] machineList = metaDb.listPropertyBundle(
        identifierMachine, 1);
    allLists.add(machineList);

    // get all groups of the user
    AssociatedGroupOfDirectoryObject[] asso = this.sessionController
        .getAssociatedGroupOfDirectoryObject(this.sessionController.getLoginUser(),
            0, true);

    // get all group locations
    if (asso != null) {
      int len = asso.length;
      for (int i = 0; i < len; i++) {
        PropertyIdentifierBean identifierGroup = new PropertyIdentifierBean();

        identifierGroup.setPropertyKey("MAIN_GROUP_MANAGEMENT/"
            + asso[i].getDirectoryObjectClientBean().getName() + "/LOCATIONS");
        PropertyElementBean[] groupList = metaDb.listPropertyBundle(
            identifierGroup, 1);

        allLists.add(groupList);
      }
    }

    // get all user locations
    PropertyIdentifierBean identifierUser = new PropertyIdentifierBean();

    identifierUser
        .setPropertyKey("MAIN_USER_MANAGEMENT/"
            + this.sessionController.getLoginUser().getName()
            + "/LOCATIONS");
    PropertyElementBean[] userList = metaDb.listPropertyBundle(identifierUser,
        1);
    allLists.add(userList);

    // put into vector
    int size = allLists.size();
    Vector resultList = new Vector();

    for (int i = 0; i < size; i++) {
      PropertyElementBean[] propElArr = (PropertyElementBean[]) allLists
          .elementAt(i);
      // A bundle that does not exist yields null and is skipped.
      if (propElArr != null) {
        int len = propElArr.length;
        for (int j = 0; j < len; j++) {
          String key = propElArr[j].getKey();
          resultList.addElement(key);
        }
      }
    }

    return resultList;
  }

  /**
   * Sets the ParameterNames and ParameterValues for a metaDb folder from a hash.
   * 
   * @param parameters
   *          The hash of the parameters to set.
   * @param path
   *          The metaDb path where to set the parameters.
   * @throws Exception
   *           Throwable from the EJB server.
   */
  public void setParameterHash(final Hashtable parameters, final String path)
      throws Exception {
    // Names and values are joined with "||" and split again, so the two arrays stay in the same
    // order as the Hashtable enumeration. Keys or values that contain "||" would be split into
    // extra elements.
    String names = "";
    String values = "";
    String sep = "";

    Enumeration keyEnum = parameters.keys();
    while (keyEnum.hasMoreElements()) {
      String key = (String) keyEnum.nextElement();

      names += sep + key;
      values += sep + (String) parameters.get(key);
      if (sep.length() == 0) {
        sep = "||";
      }
    }

    StringUtils su = new StringUtils();
    String[] parameterNames = su.getStringArrayFromString(names, "||");
    String[] parameterValues = su.getStringArrayFromString(values, "||");

    setParameterHash(parameterNames, parameterValues, path);
  }

  /**
   * Sets the ParameterNames and ParameterValues for a metaDb folder which get
   * created from names and values.
   * 
   * @param parameterNames
   *          Array of the parameter names.
   * @param parameterValues
   *          Array of the parameter values.
   * @param path
   *          The metaDb path where to set the parameters.
   * @throws Exception
   *           Throwable from the EJB server.
   */
  public void setParameterHash(final String[] parameterNames,
      final String[] parameterValues, final String path) throws Exception {
    // The path must name an existing bundle. Otherwise this lookup or the cast below throws.
    MetaDbPropertyBean bundle = findByPath(path);

    MetaDbPropertyBundleObjectClientBean folder = (MetaDbPropertyBundleObjectClientBean) this.sessionController
        .getGlobalObjectById(bundle.getId());

    setParameterHash(parameterNames, parameterValues, folder);
  }

  /**
   * Sets the ParameterNames and ParameterValues for a metaDb folder which get
   * created from names and values.
   * 
   * @param parameterNames
   *          Array of the parameter names.
   * @param parameterValues
   *          Array of the parameter values.
   * @param folder
   *          The metaDb bundle where to set the parameters.
   * @throws Exception
   *           Throwable from the EJB server.
   */
  public void setParameterHash(String[] parameterNames,
      String[] parameterValues, MetaDbPropertyBundleObjectClientBean folder)
      throws Exception {
    String folderPath = folder.getAnyFolderPath();

    // ParameterNames
    GlobalObjectClientBean pnEntry = this.sessionController
        .findGlobalObjectByPath(folderPath + "/ParameterNames");
    MetaDbPropertyEntryObjectSessionFacade pnFacadeEntry = new MetaDbPropertyEntryObjectSessionFacade(
        this.sessionController);
    if (pnEntry == null) {
      pnFacadeEntry.setDestinationFolder(folder);
    } else {
      pnFacadeEntry.setGlobalObject(pnEntry);
    }
    pnFacadeEntry.setWithTransaction(true);
    pnFacadeEntry.setAttribute("STRINGARRAYVALUE", parameterNames);
    // Type 64 is the string array type, matching the STRINGARRAYVALUE attribute set above.
    pnFacadeEntry.setAttribute("ENTRYDATATYPE", new Long(64L));
    pnFacadeEntry.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE,
        "ParameterNames");
    if (pnEntry == null) {
      pnFacadeEntry.create();
    } else {
      pnFacadeEntry.update();
    }

    // ParameterValues
    GlobalObjectClientBean pvEntry = this.sessionController
        .findGlobalObjectByPath(folderPath + "/ParameterValues");
    MetaDbPropertyEntryObjectSessionFacade pvFacadeEntry = new MetaDbPropertyEntryObjectSessionFacade(
        this.sessionController);
    if (pvEntry == null) {
      pvFacadeEntry.setDestinationFolder(folder);
    } else {
      pvFacadeEntry.setGlobalObject(pvEntry);
    }
    pvFacadeEntry.setWithTransaction(true);
    pvFacadeEntry.setAttribute("STRINGARRAYVALUE", parameterValues);
    pvFacadeEntry.setAttribute("ENTRYDATATYPE", new Long(64L));
    pvFacadeEntry.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE,
        "ParameterValues");
    if (pvEntry == null) {
      pvFacadeEntry.create();
    } else {
      pvFacadeEntry.update();
    }
  }

  /**
   * Return an ArrayList of objects to a String array of paths. The paths will
   * followed by all methods of search a path, what is supported by the
   * Autocompletion methode
   * {@link #getObjectsFromPathEntries(String[], boolean, FolderObjectClientBean, AccessControlListObjectClientBean, Date)}
   * . If a path cannot found it will skipped.
   * 
   * @param pathEntries
   *          String array of entries. Each can be a complete path, a path offset
   *          or a path from the last root folder. If a root is used and createPath
   *          is flagged so new entries will created from this root. That's not
   *          possible with second version. If objects with differently classes in
   *          the path cannot found a new one will be created.
   * @param createPath
   *          If set so not existing paths will created.
   * @return The ArrayList with objects of the found/created entries.
   * @throws Exception
   *           Throwable by EJB server.
   */
  public ArrayList getObjectsFromPathEntries(final String[] pathEntries,
      final boolean createPath) throws Exception {
    return getObjectsFromPathEntries(pathEntries, createPath, null, null, null);
  }

  /**
   * Return an ArrayList of objects to a String array of paths. The paths will
   * followed by all methods of search a path, what is supported by the
   * Autocompletion methode
   * {@link #getObjectsFromPathEntries(String[], boolean, FolderObjectClientBean, AccessControlListObjectClientBean, Date)}
   * . If a path cannot found it will skipped.
   * 
   * @param pathEntries
   *          String array of entries. Each can be a complete path, a path offset
   *          or a path from the last root folder. If a root is used and createPath
   *          is flagged so new entries will created from this root. That's not
   *          possible with second version. If objects with differently classes in
   *          the path cannot found a new one will be created.
   * @param createPath
   *          If set so not existing paths will created.
   * @param date
   *          If a path contains a date value with the syntax: ${SDF:format}, the
   *          date will used. If this value is set to null, the actual date is
   *          used.
   * @return The ArrayList with objects of the found/created entries.
   * @throws Exception
   *           Throwable by EJB server.
   */
  public ArrayList getObjectsFromPathEntries(final String[] pathEntries,
      final boolean createPath, final Date date) throws Exception {
    return getObjectsFromPathEntries(pathEntries, createPath, null, null, date);
  }

  /**
   * Return an ArrayList of objects to a String array of paths. The paths will
   * followed by all methods of search a path, what is supported by the
   * Autocompletion methode
   * {@link #getObjectsFromPathEntries(String[], boolean, FolderObjectClientBean, AccessControlListObjectClientBean, Date)}
   * . If a path cannot found it will skipped.
   * 
   * @param pathEntries
   *          String array of entries. Each can be a complete path, a path offset
   *          or a path from the last root folder. If a root is used and createPath
   *          is flagged so new entries will created from this root. That's not
   *          possible with second version. If objects with differently classes in
   *          the path cannot found a new one will be created.
   * @param createPath
   *          If set so not existing paths will created.
   * @param startFolder
   *          If a path does not begin with / or \ it will searched from this
   *          folder. If this folder is not set and the other methods of search
   *          does not met the so the path will skipped.
   * @param acl
   *          Is the ACL that was set on new objects. If the value is null that
   *          the ACL of the parent will inherited.
   * @param date
   *          If a path contains a date value with the syntax: ${SDF:format}, the
   *          date will used. If this value is set to null, the actual date is
   *          used.
   * @return The ArrayList with objects of the found/created entries.
   * @throws Exception
   *           Throwable by EJB server.
   */
  public ArrayList getObjectsFromPathEntries(final String[] pathEntries,
      final boolean createPath, final FolderObjectClientBean startFolder,
      final AccessControlListObjectClientBean acl, final Date date)
      throws Exception {
    ArrayList objects = new ArrayList();

    RoiFileSystem rfs = new RoiFileSystem(this.sessionController);

    if (pathEntries != null) {
      int entriesLen = pathEntries.length;
      for (int i = 0; i < entriesLen; i++) {
        GlobalObjectClientBean object = null;

        String path = pathEntries[i].trim();

        // Form "id;relative/path": resolves the path from the folder with that id. The relative
        // part must not start with a slash or backslash.
        if (path.matches("^\\s*\\d+\\s*;\\s*[^/\\\\].*$")) {
          String[] idAndPath = path.split(";", 2);
          FolderObjectClientBean sFolder = null;
          try {
            sFolder = (FolderObjectClientBean) this.sessionController
                .getGlobalObjectById(Long.valueOf(idAndPath[0].trim()));
          } catch (Exception e) {
            // an unknown id is skipped
          }
          // An unknown id, or an id that is not a folder, silently skips the entry.
          if (sFolder != null) {
            String datePath = idAndPath[1].trim();
            // A leading "./" or ".\" is dropped, so "./a" and "a" resolve the same way.
            if (datePath.startsWith(".\\") || datePath.startsWith("./")) {
              datePath = datePath.substring(2);
            }
            datePath = handleDatePath(datePath, date);
            object = this.sessionController.findGlobalObjectByPath(sFolder,
                datePath);
            if ((object == null) && createPath) {
              object = rfs.createFullpath(datePath, sFolder, acl);
            }
          }
        } else if (path.matches("^\\s*\\d+\\s*$")) {
          object = this.sessionController
              .getGlobalObjectById(Long.valueOf(path.trim()));
        } else if (path.matches("^\\s*[/\\\\].*$")) {
          String datePath = handleDatePath(path.trim(), date);
          object = this.sessionController.findGlobalObjectByPath(datePath);
          if ((object == null) && createPath) {
            object = rfs.createFullpath(datePath, null, acl);
          }
        } else if (path.matches("^\\s*[^/\\\\].*$") && (startFolder != null)) {
          String datePath = path.trim();
          if (datePath.startsWith(".\\") || datePath.startsWith("./")) {
            datePath = datePath.substring(2);
          }
          datePath = handleDatePath(datePath, date);
          object = this.sessionController.findGlobalObjectByPath(startFolder,
              datePath);
          if ((object == null) && createPath) {
            object = rfs.createFullpath(datePath, startFolder, acl);
          }
        }
        // Paths that are neither found nor created are left out, so the result can be shorter than
        // the input and indices do not line up.
        if (object != null) {
          objects.add(object);
        }
      }
    }

    return objects;
  }

  /**
   * Replaces each "${SDF:pattern}" with the date formatted by SimpleDateFormat. For example,
   * "/a/${SDF:yyyy}" becomes "/a/" followed by the four-digit year.
   */
  private String handleDatePath(final String path, Date date) {
    StringBuffer newPath = new StringBuffer("");

    // A null date means the current time, taken once so every placeholder in the path uses the
    // same instant.
    if (date == null) {
      date = new Date();
    }

    String tmpPath = path;
    while (true) {
      int startIdx = tmpPath.indexOf("${SDF:");
      if (startIdx != -1) {
        int endIdx = tmpPath.indexOf("}", startIdx);
        if (endIdx != -1) {
          newPath.append(tmpPath.substring(0, startIdx));
          String sdfPattern = tmpPath.substring(startIdx + 6, endIdx);
          // An invalid pattern makes SimpleDateFormat throw IllegalArgumentException.
          SimpleDateFormat sdf = new SimpleDateFormat(sdfPattern);
          newPath.append(sdf.format(date));
          tmpPath = tmpPath.substring(endIdx + 1);
          continue;
        } else {
          newPath.append(tmpPath);
        }
      } else {
        newPath.append(tmpPath);
      }
      break;
    }

    return newPath.toString();
  }

  public MetaDbPropertyBean[] getItems(SessionController sessionController,
      String path, FolderObjectClientBean fromFolder, boolean notCached)
      throws RemoteException, java.lang.Exception {
    String key = null;
    if (path == null) {
      key = "" + fromFolder.getId();
    } else {
      key = path;
    }

    MetaDbPropertyBean[] pb = getItems1(sessionController, fromFolder, null,
        notCached);
    // These overloads always return an array, empty when nothing is found, never null.
    if (pb == null) {
      pb = new MetaDbPropertyBean[0];
    }
    return pb;
  }

  public MetaDbPropertyBean[] getItems(SessionController sessionController,
      String path, MetaDbPropertyBundleBean fromFolder, boolean notCached)
      throws RemoteException, java.lang.Exception {
    String key = null;
    if (path == null) {
      key = "" + fromFolder.getId();
    } else {
      key = path;
    }

    MetaDbPropertyBean[] pb = getItems2(sessionController, fromFolder, null,
        notCached);
    if (pb == null) {
      pb = new MetaDbPropertyBean[0];
    }
    return pb;
  }

  public MetaDbReturnBean findByPathInternal(SessionController sessionController,
      GlobalObjectClientBean fromFolder, String path, boolean notCached)
      throws RemoteException, java.lang.Exception {
    return findByPathInternal(sessionController, fromFolder, path, false,
        notCached);
  }

  public MetaDbReturnBean findByPathInternal(SessionController sessionController,
      GlobalObjectClientBean fromFolder, String path, boolean withId,
      boolean notCached) throws RemoteException, java.lang.Exception {

    // The starting folder becomes the initial current bean, so an empty path returns a result with
    // no property bean and the start folder's id as the last folder id.
    MetaDbPropertyBean lastClient = new MetaDbPropertyBean();
    lastClient.fillBeanFromGlobalObject(fromFolder);
    MetaDbReturnBean mdbr = new MetaDbReturnBean();
    mdbr = findByPathInternal(sessionController, fromFolder, path, 1, lastClient,
        mdbr, notCached);

    return mdbr;
  }

  public MetaDbPropertyBundleBean[] getFirstBundles(
      SessionController sessionController, GlobalObjectClientBean source,
      boolean notCached) throws RemoteException, java.lang.Exception {
    return getFirstBundles(sessionController, source, new Vector(), true,
        notCached);
  }

  /**
   * Walks upward through parent groups until a bundle is reached on each branch. The vector
   * collects bundles across the recursion, and only the outermost call (retOk) converts them into
   * beans.
   */
  private MetaDbPropertyBundleBean[] getFirstBundles(
      SessionController sessionController, GlobalObjectClientBean source,
      Vector v, boolean retOk, boolean notCached) throws Exception {
    MetaDbPropertyBundleBean[] pRet = null;

    // A source that is itself a bundle counts as its own first bundle, and its parents are not
    // examined.
    if (source instanceof MetaDbPropertyBundleObjectClientBean) {
      v.addElement(source);
    } else {
      FolderObjectClientBean[] parents = source.getParents();
      if (parents != null) {
        int len = parents.length;
        for (int i = 0; i < len; i++) {
          if (parents[i] instanceof MetaDbPropertyBundleObjectClientBean) {
            v.addElement(parents[i]);
          } else if (parents[i] instanceof MetaDbPropertyGroupObjectClientBean) {
            // A parent group is searched further up. Parents that are neither groups nor bundles
            // end that branch.
            getFirstBundles(sessionController, parents[i], v, false, notCached);
          }
        }
      }
    }

    if (retOk) {
      int len = v.size();
      pRet = new MetaDbPropertyBundleBean[len];
      for (int i = 0; i < len; i++) {
        MetaDbPropertyBundleBean mpbb = new MetaDbPropertyBundleBean();
        MetaDbPropertyBundleObjectClientBean bundle = (MetaDbPropertyBundleObjectClientBean) v
            .elementAt(i);
        mpbb.fillBeanFromGlobalObject(bundle);
        pRet[i] = mpbb;
      }
    }

    return pRet;
  }

  private MetaDbPropertyBean[] getItems1(SessionController sessionController,
      FolderObjectClientBean fromFolder, String name, boolean notCached)
      throws java.lang.Exception {
    MetaDbPropertyBean[] items = null;

    Vector v = new Vector();
    getItemsInternal(sessionController, fromFolder, fromFolder.getItems(), v, name,
        notCached);

    int len = v.size();
    if (len > 0) {
      items = new MetaDbPropertyBean[len];
      for (int i = 0; i < len; i++) {
        GlobalObjectClientBean globalObject = (GlobalObjectClientBean) v
            .elementAt(i);
        items[i] = getMetaDbPropertyBeanEJB(globalObject);
      }
    }

    return items;
  }

  private MetaDbPropertyBean[] getItems2(SessionController sessionController,
      MetaDbPropertyBundleBean bundle, String name, boolean notCached)
      throws java.lang.Exception {
    FolderObjectClientBean fromFolder = (FolderObjectClientBean) sessionController
        .getGlobalObjectById(bundle.getId());

    MetaDbPropertyBean[] items = null;

    Vector v = new Vector();
    getItemsInternal(sessionController, fromFolder, fromFolder.getItems(), v, name,
        notCached);

    int len = v.size();
    if (len > 0) {
      items = new MetaDbPropertyBean[len];
      for (int i = 0; i < len; i++) {
        GlobalObjectClientBean globalObject = (GlobalObjectClientBean) v
            .elementAt(i);
        items[i] = getMetaDbPropertyBeanEJB(globalObject);
      }
    }

    return items;
  }

  /**
   * Groups are transparent: their children are collected as if they sat directly in the parent, at
   * any depth. Only bundles and entries are collected, and groups themselves never are.
   */
  private void getItemsInternal(SessionController sessionController,
      GlobalObjectClientBean parent, GlobalObjectClientBean[] items, Vector v,
      String name, boolean notCached) throws java.lang.Exception {
    if (items != null) {
      int len = items.length;
      for (int i = 0; i < len; i++) {
        GlobalObjectClientBean gocb = items[i];

        if (parent instanceof MetaDbPropertyGroupObjectClientBean) {
        }
        if (gocb instanceof MetaDbPropertyGroupObjectClientBean) {
          if (gocb instanceof MetaDbPropertyGroupObjectClientBean) {
          }
          getItemsInternal(sessionController, gocb,
              ((MetaDbPropertyGroupObjectClientBean) gocb).getItems(), v, name,
              notCached);
        } else if ((gocb instanceof MetaDbPropertyBundleObjectClientBean)
            || (gocb instanceof MetaDbPropertyEntryObjectClientBean)) {
          // A null name collects every bundle and entry. Otherwise names are compared ignoring
          // case, so "Foo" and "foo" both match.
          if ((name == null) || name.equalsIgnoreCase(gocb.getName())) {
            v.addElement(gocb);
          }
        }
      }
    }
  }

  /**
   * Returns an item only when exactly one match exists. No match, or several matches with the same
   * name (case-insensitive) across nested groups, gives null.
   */
  private MetaDbPropertyBean getItem1(SessionController sessionController,
      FolderObjectClientBean fromFolder, String name, String thePath,
      boolean notCached) throws Exception {
    MetaDbPropertyBean item = null;

    if (name != null) {
      MetaDbPropertyBean[] items = getItems1(sessionController, fromFolder, name,
          notCached);
      if ((items != null) && (items.length == 1)) {
        item = items[0];
      }
    }
    return item;
  }

  private FolderObjectClientBean[] getParents(
      GlobalObjectClientBean fromObject) throws Exception {
    FolderObjectClientBean[] parents = null;

    parents = fromObject.getParents();
    return parents;
  }

  /**
   * Resolves one '/'-separated segment per call, starting at pathPos 1, and recurses into each
   * folder it finds. For "A/B/c" the calls look up "A" in fromFolder, then "B" inside A, then "c"
   * inside B.
   */
  private MetaDbReturnBean findByPathInternal(SessionController sessionController,
      GlobalObjectClientBean fromFolder, String path, int pathPos,
      MetaDbPropertyBean lastClientBean, MetaDbReturnBean mrb, boolean notCached)
      throws Exception {
    // Each call records the folder it searched in, so after the recursion the return bean holds
    // the id of the deepest folder reached, even when the final segment was not found.
    String lastFoundId = "" + fromFolder.getId();
    mrb.setLastFolderId(lastFoundId);

    MetaDbReturnBean clientBean = null;
    StringUtils su = new StringUtils();
    String name = su.getStringFromPos(path, "/", pathPos);
    String thePath = "";
    String sep = "";
    // Builds the path prefix up to and including the current segment. For "A/B/c" at pathPos 2
    // this gives "A/B".
    for (int i = 1; i <= pathPos; i++) {
      String n = su.getStringFromPos(path, "/", i);
      thePath += sep + n;
      sep = "/";
    }
    pathPos++;

    if (name != null) {
      // ".." moves to the first parent only. When an object has several parents, the others are
      // never followed.
      if (name.equals("..")) {
        FolderObjectClientBean[] parents = getParents(fromFolder);
        if (parents != null) {
          lastClientBean = getMetaDbPropertyBeanEJB(parents[0]);
          mrb.setMetaDbPropertyBean(lastClientBean);
        }
      } else {
        ArrayList tmpAl = new ArrayList();
        lastClientBean = getItem1(sessionController,
            (FolderObjectClientBean) fromFolder, name, thePath, notCached);
        mrb.setMetaDbPropertyBean(lastClientBean);
      }

      // Only folder beans are descended into. An entry ends the walk and stays as the result when
      // it is the last segment.
      if ((lastClientBean != null) && lastClientBean.isFolder()) {
        GlobalObjectClientBean gocb = sessionController
            .getGlobalObjectById(lastClientBean.getId());
        mrb = findByPathInternal(sessionController, gocb, path, pathPos,
            lastClientBean, mrb, notCached);
      } else if (su.getStringFromPos(path, "/", pathPos) != null) {
        // more path elements follow, but no folder to continue in
        lastClientBean = null;
        mrb.setMetaDbPropertyBean(null);
      }
    }

    return mrb;
  }

  /**
   * Converts a server object into a detached bean. Entry values are returned with all prop
   * keywords already resolved.
   */
  private MetaDbPropertyBean getMetaDbPropertyBeanEJB(
      GlobalObjectClientBean globalObject) throws Exception {
    MetaDbPropertyBean mdb = null;

    if (globalObject instanceof MetaDbPropertyBundleObjectClientBean) {
      mdb = new MetaDbPropertyBundleBean();
    } else if (globalObject instanceof MetaDbPropertyEntryObjectClientBean) {
      mdb = new MetaDbPropertyEntryBean();
    } else if (globalObject instanceof MetaDbPropertyGroupObjectClientBean) {
      mdb = new MetaDbPropertyGroupBean();
    }

    mdb.fillBeanFromGlobalObject(globalObject);

    if (mdb instanceof MetaDbPropertyEntryBean) {
      MetaDbPropertyEntryBean entry = (MetaDbPropertyEntryBean) mdb;
      // Resolve the keywords from entry.
      String[] sArr = replaceValue(globalObject.getSessionController(), entry);
      entry.setValue(sArr);

    }

    return mdb;
  }

  /**
   * Replaces each "${prop:path}" or "${prop[n]:path}" keyword in the entry values with the value
   * of the referenced entry. The array is changed in place and also returned.
   */
  private String[] replaceValue(SessionController sessionController,
      MetaDbPropertyEntryBean mdb) throws Exception {
    // there are populated, it can contain keywords that must be replaced
    String[] valueArray = mdb.getValue();
    StringUtils su = new StringUtils();

    if (valueArray != null) {
      int len = valueArray.length;
      for (int i = 0; i < len; i++) {
        String value = valueArray[i];
        // Repeats on the same value until no keyword resolves, so a replacement that itself
        // contains a keyword is expanded again. The loop stops only when the lookup finds no entry
        // or no values, or no keyword is left.
        for (;;) {
          int propPos = 0;
          String propExt = "";

          if (value == null) {
            System.err.println("The element: " + i + " is null in key: "
                + mdb.getName() + ", id: " + mdb.getId().longValue());
            break;
          }

          // Check if in the path a digit or character inside brackets follows
          if (value.indexOf("${prop[") != -1) {
            // Extract the position
            String propPosS = su.getStringFrommTrenner(value, "${prop[",
                "]:", 1);
            // Is set in a string, so it must parsed to a int
            propPos = Integer.parseInt(propPosS);
            // Save the character or digit. Needs for replace the postfix
            propExt = "[" + propPosS + "]";
          }

          String prop = su.getStringFrommTrenner(value, "${prop" + propExt + ":",
              "}", 1);
          if (prop == null) {
            break;
          }

          GlobalObjectClientBean offset = null;
          // Paths starting with "../" are resolved relative to the entry itself. All other paths
          // are resolved from the MetaDb base path.
          if (prop.startsWith("../")) {
            offset = sessionController.getGlobalObjectById(mdb.getId());
          } else {
            offset = getMetaDbBasePath(sessionController);
          }

          MetaDbPropertyEntryBean nextEntry = null;
          MetaDbReturnBean findByPathInternal = findByPathInternal(sessionController,
              offset, prop, true);

          if (findByPathInternal != null) {
            // The cast assumes the path names an entry. A path that ends at a bundle or group
            // makes this cast throw.
            nextEntry = (MetaDbPropertyEntryBean) findByPathInternal
                .getMetaDbPropertyBean();
          }
          if (nextEntry == null) {
            break;
          }

          String[] valueNext = nextEntry.getValue();
          // If the referenced entry has no values, the keyword is left unchanged and the loop ends.
          if (valueNext != null) {
            // replace the keyword with the next value
            value = su.strReplaceFirst(value,
                "${prop" + propExt + ":" + prop + "}", valueNext[propPos]);
          } else {
            break;
          }
        }

        valueArray[i] = value;
      }
    }

    return valueArray;
  }

  /**
   * Depricated, does nothing.
   * 
   * @param mdbu
   *          Nicht verwendet.
   * @return Immer 1.
   * @throws Exception
   *           Nie.
   */
  @Deprecated
  public int warmupMetaDbStructur(MetaDbUtils mdbu) throws Exception {
    // this is no warmup anymore
    return 1;
  }

  public void setMetaDbEntry(String metaDbBundle, String metaDbPropertyName,
      long dataType, Object value) throws Exception {
    // The bundle path must exist. A missing bundle makes this line throw.
    Long mpId = findByPath(metaDbBundle).getId();
    MetaDbPropertyBundleObjectClientBean bundle = (MetaDbPropertyBundleObjectClientBean) sessionController
        .getGlobalObjectById(mpId);

    createOrUpdateMetaDbPropertyEntryObjectClientBean(bundle, metaDbPropertyName,
        dataType, value);
  }

  /**
   * These checks always resolve from the fixed base path, not from one set through
   * setMetaDbBasePath.
   */
  public boolean isPropertyGroup(String pathToCheck) throws Exception {
    GlobalObjectClientBean gocb = sessionController
        .findGlobalObjectByPath(METADB_BASE_PATH + '/' + pathToCheck);
    return (gocb instanceof MetaDbPropertyGroupObjectClientBean);
  }

  public boolean isPropertyEntry(String pathToCheck) throws Exception {
    GlobalObjectClientBean gocb = sessionController
        .findGlobalObjectByPath(METADB_BASE_PATH + '/' + pathToCheck);
    return (gocb instanceof MetaDbPropertyEntryObjectClientBean);
  }

  public boolean isPropertyBundle(String pathToCheck) throws Exception {
    GlobalObjectClientBean gocb = sessionController
        .findGlobalObjectByPath(METADB_BASE_PATH + '/' + pathToCheck);
    return (gocb instanceof MetaDbPropertyBundleObjectClientBean);
  }
}
