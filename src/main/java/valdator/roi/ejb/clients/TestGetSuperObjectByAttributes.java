/*
 * Builds and runs a search for objects that match attribute conditions across a class hierarchy,
 * then prints how many items were found. The helper gathers the root class, the queried class and
 * each attribute's owning class into an ordered list of names without duplicates. It chains those
 * classes with joins, binds one condition per attribute and optional sort keys, and opens the
 * search from the root class. testUpper and test pass it fixed criteria. main connects with system
 * credentials from RoiProperties, runs testUpper and disconnects in a finally block when a session
 * was opened.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InfoUserProfileObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.search.SearchClass;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class TestGetSuperObjectByAttributes {
  private SessionController sessionController = null;

  public TestGetSuperObjectByAttributes(SessionController sessionController) {
    this.sessionController = sessionController;
  }

  public void testUpper() throws Exception {
    // Searches the user profile class for GIVENNAME matching a pattern that ends in %, with the
    // ignore-case flag true; qualification 8 and clause 1 are passed through unchanged, and no
    // sort is requested.
    SearchClass sc = getSearchClassForGetSuperObjectByAttribute(this.sessionController, this.sessionController.getClassObject(InfoUserProfileObjectClientBean.CLASS_NAME), new String[]{"GIVENNAME"}, new Object[]{"Brunh\u00d6ld%"}, new int[]{8}, new boolean[]{true}, new int[]{1}, null, null);
    GlobalObjectClientBean[] items = sc.getItems();
    // getItems may return null when nothing matched, so null is reported as zero items.
    if(items != null) {
      System.err.println("Items : "+items.length);
    }
    else {
      System.err.println("Items : 0  NICHTS GEFUNDEN");
    }
  }

  public void test() throws Exception {
    // Compares the expiration date attribute with the current time, with the ignore-case flag
    // false; the returned search is not inspected, so only the SQL printed by the helper shows
    // what ran.
    getSearchClassForGetSuperObjectByAttribute(this.sessionController, this.sessionController.getClassObject(GlobalObjectClientBean.CLASS_NAME), new String[]{GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE}, new Object[]{new Date()}, new int[]{3}, new boolean[]{false}, new int[]{1}, null, null);
  }

  /**
   * value, qualification, ignorecase and clause are parallel to attributeName and must be at least
   * as long as it, or indexing throws. clause may be longer, and its extra entries are applied
   * after all conditions. A null attributeName yields a search with joins only.
   */
  private SearchClass getSearchClassForGetSuperObjectByAttribute(SessionController sessionController, ClassObjectClientBean classObject, String[] attributeName, Object[] value, int[] qualification, boolean[] ignorecase, int[] clause, String[] sortAttribute, int[] sortOrder) throws Exception {
    ClassObjectClientBean coRoot = sessionController.getRootClassObjectFromClassId(classObject.getId());
    Long[] attClassIDs = null;
    ClassObjectClientBean[] attClassObjects = null;
    // The hashtable rejects duplicate class names while the vector keeps first-seen order, and the
    // root always comes first, which fixes the order of the join chain below.
    Hashtable classNameHash = new Hashtable();
    classNameHash.put(coRoot.getName(), coRoot);
    Vector classNameVec = new Vector();
    classNameVec.addElement(coRoot.getName());

    if(!classNameHash.containsKey(classObject.getName())) {
      classNameHash.put(classObject.getName(), classObject);
      classNameVec.addElement(classObject.getName());
    }

    int lenAttr = 0;
    if(attributeName != null) {
      lenAttr = attributeName.length;
      attClassIDs = new Long[lenAttr];
      attClassObjects = new ClassObjectClientBean[lenAttr];
      for(int i = 0; i < lenAttr; i++) {
        //Klasse zum Attribut suchen
        attClassIDs[i] = sessionController.findClassIdByAttribute(attributeName[i].toUpperCase(), classObject.getId());
        attClassObjects[i] = sessionController.getClassObject(attClassIDs[i]);

        if(!classNameHash.containsKey(attClassObjects[i].getName())) {
          classNameHash.put(attClassObjects[i].getName(), attClassObjects[i]);
          classNameVec.addElement(attClassObjects[i].getName());
        }
      }
    }

    SearchClass sc = new SearchClass(sessionController);
    sc.setBindOn();

    int len = classNameVec.size();
    String[] classNameArr = new String[len];
    for(int i = 0; i < len; i++) {
      classNameArr[i] = (String)classNameVec.elementAt(i);
    }
    sc.setClassname(classNameArr);

    // Joins each class to the one before it. With names [root, queried, owner] this joins root to
    // queried, then queried to owner, and adds one AND at i=2 to combine the two joins. With a
    // single name the loop does nothing.
    for(int i = 1; i < len; i++) {
      sc.setJoin(classNameArr[i - 1], null, classNameArr[i], null);
      if(i > 1) {
        sc.setSearchClauseAND();
      }
    }

    //Daten setzen
    if(attributeName != null) {
      len = attributeName.length;
      for(int i = 0; i < len; i++) {
        // Each condition is bound to the class that owns its attribute, then its clause is set, so
        // conditions are linked in array order.
        sc.setAttributeData(attClassObjects[i].getName(), attributeName[i], value[i], qualification[i], ignorecase[i]);
        sc.setSearchClause(clause[i]);
      }
      int lenC = clause.length;
      // Clause entries beyond the attribute count are appended without conditions; with one
      // attribute and clause {1, 2}, clause 2 is set here.
      for(int i = len; i < lenC; i++) {
        sc.setSearchClause(clause[i]);
      }
    }

    String[] sortClassnames = null;
    int lenAttrSort = 0;
    if(sortAttribute != null) {
      lenAttrSort = sortAttribute.length;
      sortClassnames = new String[lenAttrSort];
      for(int i = 0; i < lenAttrSort; i++) {
        // Sort attributes resolve their owning class the same way as search attributes, but those
        // classes are not added to the join chain.
        sortClassnames[i] = sessionController.getClassObject(sessionController.findClassIdByAttribute(sortAttribute[i].toUpperCase(), classObject.getId())).getName();
      }
    }

    //Sortierung
    if(sortClassnames != null && sortAttribute != null && sortOrder != null) {
      sc.setSortSpezification(sortClassnames, sortAttribute, sortOrder);
    }

    // The search is opened from the root class, and the generated SQL is printed for inspection
    // before the search is returned.
    sc.openSearch(coRoot.getName());
    System.err.println(sc.getSQL());

    return sc;
  }

  public static void main(String args[]) {
    System.err.println("Hallo");
    SessionController sessionController = null;
    try {
      RoiProperties rp = new RoiProperties();
      CredentialObject credential = new CredentialObject();
      credential.setUserName(rp.getRoiSystemUser());
      credential.setPassWord(rp.getRoiSystemPassword());
      credential.setModulInfo("TestGetSuperObjectByAttributes");
      sessionController = SessionController.connect(credential);

      TestGetSuperObjectByAttributes testGetSuperObjectByAttributes = new TestGetSuperObjectByAttributes(sessionController);
      testGetSuperObjectByAttributes.testUpper();
    }
    catch(Exception e) {
      e.printStackTrace(System.err);
    }
    finally {
      // Disconnect errors are swallowed so that a failed cleanup does not replace the earlier
      // result; the end message follows either a normal run or a caught exception.
      if(sessionController != null) {
        try {
          sessionController.disconnect();
        }
        catch(Exception e) {

        }
      }
    }
    System.err.println("Ende Programm");
  }
}
