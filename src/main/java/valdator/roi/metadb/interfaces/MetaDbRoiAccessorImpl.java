/*
 * Serves MetaDb read requests from a process-wide node cache. It also answers connection, group
 * and deployment-descriptor queries through a SessionController stored in the MetaDbEnvironment
 * under "sessionController". connect must run first for an environment, since it creates that
 * controller from the "userName" and "passWord" parameters and stores it, and the other methods
 * read it back from there. Cached nodes become client beans: bundles become PropertyBundleBean,
 * and entries become PropertyEntryBean with their values passed through replace for keyword
 * substitution. Deployment descriptors are read directly from MetaDb under the provider's key
 * tree, not from the cache.
 */
package valdator.roi.metadb.interfaces;

import valdator.agceptit.metadb.client.beans.DeploymentDescriptorBean;
import valdator.agceptit.metadb.client.beans.GetPropertyBean;
import valdator.agceptit.metadb.client.beans.ListPropertyBean;
import valdator.agceptit.metadb.client.beans.PropertyBundleBean;
import valdator.agceptit.metadb.client.beans.PropertyElementBean;
import valdator.agceptit.metadb.client.beans.PropertyEntryBean;
import valdator.agceptit.metadb.client.beans.PropertyIdentifierBean;
import valdator.agceptit.metadb.client.beans.TypeMappingBean;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbEnvironment;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.agceptit.metadb.client.interfaces.MetaDbAccessorInterface;
import valdator.agceptit.metadb.client.statistic.MetaDbStatistic;
import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.common.AssociatedGroupOfDirectoryObject;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.cache.MetaDbCache;
import valdator.roi.metadb.cache.beans.BundleBean;
import valdator.roi.metadb.cache.beans.EntryBean;
import valdator.roi.metadb.cache.beans.NodeBean;
import valdator.roi.metadb.common.MetaDbEntryUtils;
import valdator.roi.metadb.common.MetaDbUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Default implementation of the MetaDb accessor as interface between server and remote MetaDb API
 * 
 * @see valdator.agceptit.metadb.client.interfaces.MetaDbAccessorInterface
 */
public class MetaDbRoiAccessorImpl implements MetaDbAccessorInterface {
  /**
   * Shared statistic sink that records debug messages and throwables before they are rethrown.
   */
  private static final SystemStatistic stat = MetaDbStatistic.getInstance();
  /**
   * One cache shared by all instances; when getInstance yields null, each cache-backed lookup
   * returns null instead of failing.
   */
  private static final MetaDbCache cache = MetaDbCache.getInstance();
  /**
   * Resolves the key to one cached node and maps it by type. A bundle yields id, name and key
   * only; an entry also gets its values with keywords replaced. A missing node or any other node
   * type gives null, and lookup errors are wrapped in MetaDbException.
   */
  public PropertyElementBean getElement(PropertyIdentifierBean identifier, MetaDbEnvironment mdbEnv) throws MetaDbException {
    if (cache == null) {
      return null;
    }
    String key = identifier.getPropertyKey();
    NodeBean nodeBean;
    try {
      nodeBean = cache.get(key);
    }
    catch (Exception e) {
      throw new MetaDbException(e);
    }
    if (nodeBean instanceof BundleBean) {
      BundleBean bundleBean = (BundleBean)nodeBean;
      PropertyBundleBean bundle = new PropertyBundleBean();
      bundle.setId(bundleBean.getId().toString());
      bundle.setName(bundleBean.getName());
      bundle.setKey(key);
      return bundle;
    }
    else if (nodeBean instanceof EntryBean) {
      // The entry utils are built from the session stored by connect, so keyword replacement runs
      // with that session.
      MetaDbEntryUtils mdbeu = new MetaDbEntryUtils((SessionController)mdbEnv.getParameter("sessionController"));
      EntryBean entryBean = (EntryBean)nodeBean;
      PropertyEntryBean entry = new PropertyEntryBean();
      entry.setId(entryBean.getId().toString());
      entry.setName(entryBean.getName());
      entry.setKey(key);
      entry.setValue(replace(mdbeu, entryBean.getValue()));
      return entry;
    }
    return null;
  }

  /**
   * Like getElement but for entries only, wrapping the converted entry in a GetPropertyBean whose
   * id is the requested key rather than the entry's node id.
   */
  public GetPropertyBean getProperty(PropertyIdentifierBean identifier, MetaDbEnvironment mdbEnv) throws MetaDbException {
    if (cache == null) {
      return null;
    }
    String key = identifier.getPropertyKey();
    EntryBean entryBean;
    try {
      // The cast expects the key to name an entry; a node of another type makes the cast throw and
      // lands in the catch below.
      entryBean = (EntryBean)cache.get(key);
    }
    catch (Exception e) {
      System.err.println("Error reading key: " + key);
      // Diagnostic only: re-reads the key to print a bundle's id and name. Any error here is just
      // printed, so the original exception is still the one wrapped and thrown.
      try {
        if (cache.get(key) instanceof BundleBean) {
          System.out.println("[BUNDLE] ID: " + ((BundleBean)cache.get(key)).getId() + ", name: " + ((BundleBean)cache.get(key)).getName());
        }
      }
      catch (Exception e1) {
        e1.printStackTrace();
      }
      throw new MetaDbException(e);
    }
    // An absent key yields null rather than an exception.
    if (entryBean == null) {
      return null;
    }
    MetaDbEntryUtils mdbeu = new MetaDbEntryUtils((SessionController)mdbEnv.getParameter("sessionController"));
    PropertyEntryBean entry = new PropertyEntryBean();
    entry.setId(entryBean.getId().toString());
    entry.setName(entryBean.getName());
    entry.setKey(key);
    entry.setValue(replace(mdbeu, entryBean.getValue()));

    GetPropertyBean result = new GetPropertyBean();
    result.setId(key);
    result.setEntry(entry);
    return result;
  }

  /**
   * Lists the direct children of a bundle and gives each the key parent + "/" + child name, e.g.
   * key "A/B" and child "c" give "A/B/c". Children that are neither bundles nor entries are
   * skipped, so the element array can be shorter than the cache's list. The result carries the
   * parent bundle's id.
   */
  public ListPropertyBean listPropertyBundle(PropertyIdentifierBean identifier, MetaDbEnvironment mdbEnv) throws MetaDbException {
    if (cache == null) {
      return null;
    }
    String key = identifier.getPropertyKey();
    BundleBean bundleBean;
    try {
      // A key that names an entry makes this cast throw, and that is wrapped as MetaDbException.
      bundleBean = (BundleBean)cache.get(key);
    }
    catch (Exception e) {
      throw new MetaDbException(e);
    }
    if (bundleBean == null) {
      return null;
    }
    List<NodeBean> beans;
    try {
      beans = cache.list(key, null);
    }
    catch (Exception e) {
      throw new MetaDbException(e);
    }
    if (beans == null) {
      return null;
    }
    // Capacity is the child count, the upper bound on the elements added.
    List<PropertyElementBean> elements = new ArrayList<PropertyElementBean>(beans.size());
    MetaDbEntryUtils mdbeu = new MetaDbEntryUtils((SessionController)mdbEnv.getParameter("sessionController"));

    for (NodeBean bean : beans) {
      if (bean instanceof BundleBean) {
        PropertyBundleBean bundle = new PropertyBundleBean();
        bundle.setId(bean.getId().toString());
        bundle.setKey(key + "/" + bean.getName());
        bundle.setName(bean.getName());
        elements.add(bundle);
      }
      else if (bean instanceof EntryBean) {
        EntryBean entryBean = (EntryBean)bean;
        PropertyEntryBean entry = new PropertyEntryBean();
        entry.setId(bean.getId().toString());
        entry.setKey(key + "/" + bean.getName());
        entry.setName(bean.getName());
        entry.setValue(replace(mdbeu, entryBean.getValue()));
        elements.add(entry);
      }
    }

    ListPropertyBean result = new ListPropertyBean();
    result.setId(bundleBean.getId().toString());
    result.setElements(elements.toArray(new PropertyElementBean[elements.size()]));

    return result;
  }

  /**
   * Returns the session id as a string. Without a stored controller it logs in with the
   * environment's credentials and stores the new controller for later calls; with one it only
   * reconnects if needed. Any failure other than a MetaDbException is logged and rewrapped as the
   * generic unknown error.
   */
  public String connect(MetaDbEnvironment mdbEnv) throws MetaDbException {
    try {
      SessionController sessionController = (SessionController)mdbEnv.getParameter("sessionController");
      if (sessionController == null) {
        String userName = (String)mdbEnv.getParameter("userName");
        String passWord = (String)mdbEnv.getParameter("passWord");
        CredentialObject credentialObject = new CredentialObject();
        credentialObject.setUserName(userName);
        credentialObject.setPassWord(passWord);
        credentialObject.setModulInfo("MetaDbRoiAccessorImpl");
        sessionController = SessionController.connect(credentialObject);
        mdbEnv.setParameter("sessionController", sessionController);
      }
      else {
        sessionController.reconnectIfNeeded();
      }

      try {
        // Called only for its exception: anything thrown here is reported as failed
        // authentication.
        sessionController.isConnected();
      }
      catch (Exception e) {
        throw new MetaDbException("MetaDb authentification failed", "valdator.agceptit.metadb.remote.exception.AuthentificationFailed", 4003);
      }
      return "" + sessionController.getSessionId();
    }
    catch (Throwable t) {
      stat.debug(t);
      if (t instanceof MetaDbException) {
        throw (MetaDbException)t;
      }
      throw new MetaDbException(t.getMessage(), "valdator.agceptit.metadb.remote.exception.Unknown", 4000);
    }

  }

  /**
   * Only whether the session check throws decides the result. If connect never stored a
   * controller, the call on null throws NullPointerException, which is caught, so the answer is
   * false.
   */
  public boolean isConnected(MetaDbEnvironment mdbEnv) throws MetaDbException {

    SessionController sessionController = (SessionController)mdbEnv.getParameter("sessionController");
    boolean bRet = true;
    try {
      sessionController.isConnected();
    }
    catch (Exception e) {
      bRet = false;
    }
    return bRet;
  }

  /**
   * Collects the current user's group names into a Vector in the order the utils return them. A
   * null array gives an empty Vector, and any error is wrapped.
   */
  public Vector getAllGroupsOfUser(MetaDbEnvironment mdbEnv) throws MetaDbException {
    MetaDbUtils mdbu = new MetaDbUtils((SessionController)mdbEnv.getParameter("sessionController"));
    Vector groups = new Vector();
    try {
      AssociatedGroupOfDirectoryObject[] asso = mdbu.getAllGroupsOfActualUser();
      if (asso != null) {
        int len = asso.length;
        for (int i = 0; i < len; i++) {
          groups.addElement(asso[i].getDirectoryObjectClientBean().getName());
        }
      }
    }
    catch (Exception e) {
      throw new MetaDbException(e);
    }
    return groups;
  }

  /**
   * Builds a service's descriptor from keys under
   * MAIN_MODULE_MANAGEMENT/dynawebservices/providers/<serviceName>. The provider bundle must
   * exist, each child of its beans bundle needs a class value, a methods bundle must exist and the
   * provider needs a class value. Each missing part ends in a PropertyNotFound MetaDbException
   * naming the key searched; other failures become the unknown error.
   */
  public DeploymentDescriptorBean getDeploymentDescriptor(String serviceName, MetaDbEnvironment mdbEnv) throws MetaDbException {
    SessionController sessionController = (SessionController)mdbEnv.getParameter("sessionController");
    DeploymentDescriptorBean dd = new DeploymentDescriptorBean();
    try {
      // let me first check if provider function is correctly defined
      MetaDb mdb = sessionController.getMetaDbInstance();
      String testKey = "MAIN_MODULE_MANAGEMENT/dynawebservices/providers/" + serviceName;
      String[] test = mdb.listSimplePropertyBundle(testKey);

      if (test == null) {
        String msg = "Provider not found: " + serviceName + "\nlook for key: " + testKey;
        stat.debug(msg);
        throw new MetaDbException(msg, "valdator.agceptit.metadb.remote.exception.PropertyNotFound", 4001);
      }
      String key = "MAIN_MODULE_MANAGEMENT/dynawebservices/providers/" + serviceName + "/beans";
      String[] beanNames = mdb.listSimplePropertyBundle(key);

      TypeMappingBean[] tms = null;
      // Without a beans bundle the type mappings stay null and the descriptor is still built.
      if (beanNames != null) {
        int len = beanNames.length;
        tms = new TypeMappingBean[len];
        for (int i = 0; i < len; i++) {
          String beanClass = null;
          key = "MAIN_MODULE_MANAGEMENT/dynawebservices/providers/" + serviceName + "/beans/" + beanNames[i] + "/class";
          try {
            // Taking element 0 throws on an empty or null result; the catch leaves beanClass null,
            // so that case is reported as an undefined class too.
            beanClass = mdb.getSimplePropertyValue(key)[0];
          }
          catch (Exception e) {
            // no usable class value; reported by the null check below
          }
          if (beanClass == null) {
            String msg = "Class for bean " + beanNames[i] + " not defined\nlook for key: \"" + key + "\"";
            stat.debug(msg);

            throw new MetaDbException(msg, "valdator.agceptit.metadb.remote.exception.PropertyNotFound", 4001);
          }
          tms[i] = new TypeMappingBean();
          tms[i].setBeanName(beanNames[i]);
          tms[i].setBeanClass(beanClass);
        }
      }
      dd.setTypeMappings(tms);
      key = "MAIN_MODULE_MANAGEMENT/dynawebservices/providers/" + serviceName + "/methods";
      String[] methods = mdb.listSimplePropertyBundle(key);
      if (methods == null) {
        String msg = "Provider " + serviceName + " has no methods defined" + "\nlook for key: \"" + key + "\"";
        stat.debug(msg);
        throw new MetaDbException(msg, "valdator.agceptit.metadb.remote.exception.PropertyNotFound", 4001);
      }
      // The names listed under the methods key are stored as they are.
      dd.setMethods(methods);

      String providerClass = null;
      key = "MAIN_MODULE_MANAGEMENT/dynawebservices/providers/" + serviceName + "/class";
      try {
        providerClass = mdb.getSimplePropertyValue(key)[0];
      }
      catch (Exception e) {
        // no usable class value; reported by the null check below
      }
      if (providerClass == null) {
        String msg = "Class definition for Provider " + serviceName + " is not defined" + "\nlook for key: \"" + key + "\"";
        stat.debug(msg);
        throw new MetaDbException(msg, "valdator.agceptit.metadb.remote.exception.PropertyNotFound", 4001);
      }
      dd.setProviderClass(providerClass);
    }
    catch (Throwable e) {
      stat.debug(e);
      if (e instanceof MetaDbException) {
        throw (MetaDbException)e;
      }
      throw new MetaDbException(e.getMessage(), "valdator.agceptit.metadb.remote.exception.Unknown", 4000);
    }
    return dd;
  }

  /**
   * Fixed answer of getPropertyChanges: every call returns this same array instance.
   */
  private static final String[] changes = { "all" };

  public String[] getPropertyChanges(MetaDbEnvironment mdbEnv) throws MetaDbException {
    return changes;
  }

  /**
   * Clones the array so that in-place changes made by the replacement steps land on the copy, not
   * on the array getValue returned; a null array is passed on as null.
   */
  private String[] replace(MetaDbEntryUtils mdbeu, String[] values) {
    if (values != null) {
      values = (String[])values.clone();
    }

    values = mdbeu.replaceBasicKeywords(values);
    // Runs after basic keyword replacement, on the array that step returned.
    MetaDbUtils.replaceAdvanced(values);

    return values;
  }
}
