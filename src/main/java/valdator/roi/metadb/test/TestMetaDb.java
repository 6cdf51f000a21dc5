/*
 * A standalone check that logs into MetaDb as the system user from RoiProperties, reads the first
 * value of one fixed key, and prints the value and the elapsed milliseconds to standard error.
 */
package valdator.roi.metadb.test;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbEnvironment;
import valdator.roi.ejb.common.RoiProperties;

public class TestMetaDb {

  public void test() throws Throwable {
    RoiProperties rp = new RoiProperties();
    MetaDbEnvironment mdbEnv = new MetaDbEnvironment();
    mdbEnv.setParameter("userName", rp.getRoiSystemUser());
    mdbEnv.setParameter("passWord", rp.getRoiSystemPassword());

    // MetaDb is obtained directly from the environment credentials, with no SessionController.
    MetaDb mdb = MetaDb.getInstance(mdbEnv);
    String startKey = "";

    long time = System.currentTimeMillis();
    String cont = mdb.getSimplePropertyValue("MAIN_GROUP_MANAGEMENT/GRP_S0_S1_HOMEDIR/test7")[0];
    System.err.println("content: " + cont);

    System.err.println("Time: " + (System.currentTimeMillis() - time));

  }

  /**
   * Prints the entries under key with their first value, then handles each child bundle, indenting
   * two more spaces per level. A child whose value can be read is printed as an entry; if reading
   * it fails or yields null, the error is swallowed and the walk descends into it.
   */
  private void walkThrough(MetaDb mdb, String key, String depth) throws Throwable {
    System.err.println(depth + "Listing: " + key);

    String[] entries = mdb.listSimplePropertyEntry(key);

    if (entries != null) {
      int len = entries.length;
      for (int i = 0; i < len; i++) {
        System.err.println(depth + "  Entry: " + key + "/" + entries[i]);

        String[] value = mdb.getSimplePropertyValue(key + "/" + entries[i]);
        if (value != null) {
          System.err.println("value: " + value[0]);
        }
      }
    }

    String[] list = mdb.listSimplePropertyBundle(key);
    if (list != null) {
      int len = list.length;
      for (int i = 0; i < len; i++) {
        String[] val = null;
        try {
          val = mdb.getSimplePropertyValue(key + "/" + list[i]);
        }
        catch (Throwable e) {
        }

        if (val != null) {
          System.err.println(depth + "  Entry: " + key + "/" + list[i]);
        }
        else {
          walkThrough(mdb, key + "/" + list[i], depth + "  ");
        }
      }
    }
  }

  /**
   * Prints any failure's stack trace, then always prints the closing line.
   */
  public static void main(String[] args) {

    try {
      TestMetaDb tc = new TestMetaDb();
      tc.test();
    }
    catch (Throwable e) {
      e.printStackTrace(System.err);
    }
    System.err.println("Ende Programm");
  }
}
