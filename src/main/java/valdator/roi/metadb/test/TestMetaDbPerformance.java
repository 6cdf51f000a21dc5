/*
 * Times MetaDb access through a connected SessionController. main logs in as the system user and
 * runs test2, which times one bundle listing and one property read. test prints the whole tree
 * below the MetaDb base folder, with each bundle indented two spaces deeper than its parent and
 * each entry shown with its formatted value and its replaced string values; warmup walks the same
 * tree without printing. Both walks resolve each nested bundle by id through the session and then
 * list it with MetaDbUtils.getItems.
 */
package valdator.roi.metadb.test;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyBundleObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.beans.MetaDbPropertyBean;
import valdator.roi.metadb.beans.MetaDbPropertyBundleBean;
import valdator.roi.metadb.beans.MetaDbPropertyEntryBean;
import valdator.roi.metadb.common.MetaDbEntryUtils;
import valdator.roi.metadb.common.MetaDbUtils;

public class TestMetaDbPerformance {

  /**
   * Set once by the constructor and used by every test method to reach MetaDb.
   */
  private SessionController sessionController = null;

  public TestMetaDbPerformance(SessionController sessionController) {
    this.sessionController = sessionController;
  }

  /**
   * The elapsed time is printed only when the walk succeeds; the catch just rethrows.
   */
  public void test() throws Exception {

    long t1 = System.currentTimeMillis();
    try {
      MetaDbUtils mdbu = new MetaDbUtils(sessionController);
      printMetaDbStructur(mdbu);
    }
    catch (Exception e) {
      throw e;
    }
    System.err.println("Time : " + (System.currentTimeMillis() - t1));
  }

  /**
   * Times a listing of MAIN_ACL_MANAGEMENT and a read of one provider bean's class key, discarding
   * both results.
   */
  public void test2() throws Throwable {

    long t1 = System.currentTimeMillis();
    try {
      MetaDb mdb = sessionController.getMetaDbInstance();

      mdb.listSimplePropertyBundle("MAIN_ACL_MANAGEMENT");
      mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/dynawebservices/providers/HtmlB2BServices/beans/HtmlB2BAvailabilityEntryRequestBean/class");

    }
    catch (Throwable e) {
      throw e;
    }
    System.err.println("Time : " + (System.currentTimeMillis() - t1));
  }

  public void warmup() throws Exception {

    long t1 = System.currentTimeMillis();
    try {
      MetaDbUtils mdbu = new MetaDbUtils(sessionController);
      warmupMetaDbStructur(mdbu);
    }
    catch (Exception e) {
      throw e;
    }
    System.err.println("Time : " + (System.currentTimeMillis() - t1));
  }

  /**
   * Only top-level items that are property bundles are descended into. Their path starts with the
   * bare item name, e.g. "X", and grows as "X/child".
   */
  private void warmupMetaDbStructur(MetaDbUtils mdbu) throws Exception {

    FolderObjectClientBean startFolder = mdbu.getMetaDbBasePath();
    String startPath = "/valdator/ngos/MetaDb";
    GlobalObjectClientBean[] items = startFolder.getItems();
    if (items != null) {
      int len = items.length;
      for (int i = 0; i < len; i++) {
        if (items[i] != null && items[i] instanceof MetaDbPropertyBundleObjectClientBean) {
          String name = items[i].getName();
          String path = name;
          warmupMetaDbStructurIntern(mdbu, path, mdbu.getItems(path, (FolderObjectClientBean)items[i]));
        }
      }
    }
  }

  /**
   * Recurses into each child bundle, fetched as a folder by its id. Entries are visited but
   * nothing is done with them, so the walk only issues the lookups.
   */
  private void warmupMetaDbStructurIntern(MetaDbUtils mdbu, String path, MetaDbPropertyBean[] items)
    throws Exception {

    if (items != null) {
      int len = items.length;
      for (int i = 0; i < len; i++) {
        if (items[i] instanceof MetaDbPropertyBundleBean) {
          String myPath = path + "/" + items[i].getName();
          // The cast expects a bundle's id to resolve to a folder object.
          FolderObjectClientBean folder = (FolderObjectClientBean)sessionController.getGlobalObjectById(items[i].getId());
          warmupMetaDbStructurIntern(mdbu, myPath, mdbu.getItems(myPath, folder));
        }
        else if (items[i] instanceof MetaDbPropertyEntryBean) {
        }
      }
    }
  }

  /**
   * Same traversal as warmupMetaDbStructur, printing each top-level bundle name without indent and
   * starting its children at two spaces.
   */
  private void printMetaDbStructur(MetaDbUtils mdbu) throws Exception {

    FolderObjectClientBean startFolder = mdbu.getMetaDbBasePath();
    String startPath = "/valdator/ngos/MetaDb";
    GlobalObjectClientBean[] items = startFolder.getItems();
    if (items != null) {
      int len = items.length;
      for (int i = 0; i < len; i++) {
        if (items[i] != null && items[i] instanceof MetaDbPropertyBundleObjectClientBean) {
          String name = items[i].getName();
          String path = name;
          System.err.println(name);
          printMetaDbStructurIntern(mdbu, "  ", path, mdbu.getItems(path, (FolderObjectClientBean)items[i]));
        }
      }
    }
  }

  /**
   * Each level adds two spaces to offset and appends "/name" to path.
   */
  private void printMetaDbStructurIntern(MetaDbUtils mdbu, String offset, String path,
    MetaDbPropertyBean[] items) throws Exception {

    if (items != null) {
      int len = items.length;
      for (int i = 0; i < len; i++) {
        if (items[i] instanceof MetaDbPropertyBundleBean) {
          System.err.println(offset + items[i].getName());
          String myPath = path + "/" + items[i].getName();
          FolderObjectClientBean folder = (FolderObjectClientBean)sessionController.getGlobalObjectById(items[i].getId());
          printMetaDbStructurIntern(mdbu, offset + "  ", myPath, mdbu.getItems(myPath, folder));
        }
        else if (items[i] instanceof MetaDbPropertyEntryBean) {
          MetaDbPropertyEntryBean bean = (MetaDbPropertyEntryBean)items[i];
          long dataType = bean.getEntryDataType();

          // Joins the replaced values with "||", e.g. ["a","b"] gives "a||b"; a null result leaves
          // s empty.
          String[] sa = mdbu.replaceStringValue(bean, dataType);
          String s = "";
          if (sa != null) {
            int lenA = sa.length;
            String token = "";
            for (int k = 0; k < lenA; k++) {
              s = s + token + sa[k];
              token = "||";
            }
          }
          // A new MetaDbEntryUtils is built for each entry to format its value object for its data
          // type.
          MetaDbEntryUtils metaDbEntryUtils = new MetaDbEntryUtils(sessionController);
          String sv = metaDbEntryUtils.getValueToString(bean.getEntryDataType(),
            bean.getValueObject(bean.getEntryDataType()));
          // Output line: indent, name=formatted value, then the joined replaced values in
          // parentheses.
          System.err.println(offset + items[i].getName() + "=" + sv + " (" + s + ")");
        }
      }
    }
  }

  /**
   * Connects as the system user from RoiProperties and runs only test2. Any failure's stack trace
   * is printed before the closing line.
   */
  public static void main(String[] args) {

    System.err.println("Hallo");

    try {
      RoiProperties rp = new RoiProperties();
      CredentialObject credential = new CredentialObject();
      credential.setUserName(rp.getRoiSystemUser());
      credential.setPassWord(rp.getRoiSystemPassword());
      credential.setModulInfo("TestMetaDbUtils");
      SessionController sessionController = SessionController.connect(credential);

      TestMetaDbPerformance testMetaDbPerformance = new TestMetaDbPerformance(sessionController);
      testMetaDbPerformance.test2();

    }
    catch (Throwable e) {
      e.printStackTrace(System.err);
    }
    System.err.println("Ende Programm");
  }
}
