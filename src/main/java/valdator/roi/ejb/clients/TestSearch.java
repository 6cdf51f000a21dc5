/*
 * Exercises the search API against a live session. Each distinct test builds a SearchClass on the
 * shared session and sets the classes, optional joins, distinct columns and sort order. It then
 * opens the search, prints the generated SQL and dumps the rows to standard error through
 * printDistinctList. testGetItems and testSort work on a folder found by path. testSort builds its
 * query with getSearchClassForGetItems, which reaches the items through relation objects whose
 * left object is the folder. main connects with the system user from the properties.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.NoteObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.search.SearchClass;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class TestSearch {

    /**
     * Session shared by every test: each SearchClass is built on it, and printDistinctList renders
     * attribute values through it. It is set once in the constructor.
     */
    private SessionController sessionController = null;

    public TestSearch(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    public void testDistinct() throws Exception {
        SearchClass sc = new SearchClass(sessionController);
        // Every search here turns binding on first, before classes, joins or conditions are set;
        // getSearchClassForGetItems keeps the same order.
        sc.setBindOn();

        sc.setClassname(new String[]{GlobalObjectClientBean.CLASS_NAME});

        String[] distinctAttribute = {GlobalObjectClientBean.FLAGS_ATTRIBUTE};
        // The class array runs parallel to the attribute array: entry j names the class that owns
        // distinct column j, so both arrays have one entry here.
        sc.setDistinctSpezification(new String[]{GlobalObjectClientBean.CLASS_NAME}, distinctAttribute);
        sc.openSearch(GlobalObjectClientBean.CLASS_NAME);
        // Printed after openSearch, so the output reflects every specification set above.
        System.err.println("SQL\n" + sc.getSQL());

        // The counter, not the size of the list, decides how many rows printDistinctList reads.
        int count = sc.getSelectCounter();
        ArrayList al = sc.getDistinctList();
        printDistinctList(al, count, distinctAttribute);
    }

    public void testDistinct1() throws Exception {
        SearchClass sc = new SearchClass(sessionController);
        sc.setBindOn();

        sc.setClassname(new String[]{GlobalObjectClientBean.CLASS_NAME});

        String[] distinctAttribute = {GlobalObjectClientBean.FLAGS_ATTRIBUTE, GlobalObjectClientBean.ISFOLDER_ATTRIBUTE};
        // Two distinct columns come from the same class, so the class name repeats once per
        // attribute to keep the two arrays aligned.
        sc.setDistinctSpezification(new String[]{GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.CLASS_NAME}, distinctAttribute);
        sc.openSearch(GlobalObjectClientBean.CLASS_NAME);
        System.err.println("SQL\n" + sc.getSQL());

        int count = sc.getSelectCounter();
        ArrayList al = sc.getDistinctList();
        printDistinctList(al, count, distinctAttribute);
    }

    public void testDistinct2() throws Exception {
        SearchClass sc = new SearchClass(sessionController);
        sc.setBindOn();

        sc.setClassname(new String[]{GlobalObjectClientBean.CLASS_NAME, FolderObjectClientBean.CLASS_NAME});

        String[] distinctAttribute = {GlobalObjectClientBean.FLAGS_ATTRIBUTE, GlobalObjectClientBean.ISFOLDER_ATTRIBUTE, FolderObjectClientBean.AREANAME_ATTRIBUTE};
        sc.setDistinctSpezification(new String[]{GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.CLASS_NAME, FolderObjectClientBean.CLASS_NAME}, distinctAttribute);
        // Links GlobalObject and FolderObject, naming no attribute on either side of the join.
        sc.setJoin(GlobalObjectClientBean.CLASS_NAME, null, FolderObjectClientBean.CLASS_NAME, null);
        // Sorts on the same three columns as the distinct list, with one order code per column, so
        // the int array is as long as the other two.
        sc.setSortSpezification(new String[]{GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.CLASS_NAME, FolderObjectClientBean.CLASS_NAME}, distinctAttribute, new int[]{2, 2, 2});
        // This search is opened on FolderObject, while the one-class tests open on GlobalObject.
        sc.openSearch(FolderObjectClientBean.CLASS_NAME);
        System.err.println("SQL\n" + sc.getSQL());

        int count = sc.getSelectCounter();
        ArrayList al = sc.getDistinctList();
        printDistinctList(al, count, distinctAttribute);
    }

    public void testDistinct3() throws Exception {
        SearchClass sc = new SearchClass(sessionController);
        sc.setBindOn();

        sc.setClassname(new String[]{GlobalObjectClientBean.CLASS_NAME, FolderObjectClientBean.CLASS_NAME});

        String[] distinctAttribute = {FolderObjectClientBean.AREANAME_ATTRIBUTE};
        sc.setDistinctSpezification(new String[]{FolderObjectClientBean.CLASS_NAME}, distinctAttribute);
        sc.setJoin(GlobalObjectClientBean.CLASS_NAME, null, FolderObjectClientBean.CLASS_NAME, null);
        // Only the area name is distinct and sorted, but both classes and their join stay in the
        // query.
        sc.setSortSpezification(new String[]{FolderObjectClientBean.CLASS_NAME}, new String[]{FolderObjectClientBean.AREANAME_ATTRIBUTE}, new int[]{2});
        sc.openSearch(FolderObjectClientBean.CLASS_NAME);
        System.err.println("SQL\n" + sc.getSQL());

        int count = sc.getSelectCounter();
        ArrayList al = sc.getDistinctList();
        printDistinctList(al, count, distinctAttribute);
    }

    public void testDistinct4() throws Exception {
        SearchClass sc = new SearchClass(sessionController);
        sc.setBindOn();

        sc.setClassname(new String[]{GlobalObjectClientBean.CLASS_NAME});

        // Same shape as testDistinct, but the single distinct column is the ACL attribute.
        String[] distinctAttribute = {GlobalObjectClientBean.ACL_ATTRIBUTE};
        sc.setDistinctSpezification(new String[]{GlobalObjectClientBean.CLASS_NAME}, distinctAttribute);
        sc.openSearch(GlobalObjectClientBean.CLASS_NAME);
        System.err.println("SQL\n" + sc.getSQL());

        int count = sc.getSelectCounter();
        ArrayList al = sc.getDistinctList();
        printDistinctList(al, count, distinctAttribute);
    }

    /**
     * Prints count rows from al, where each row is an ArrayList of AttributeValue in the order of
     * attributeName; row i, column j prints as attributeName[j]=value. For testDistinct1 each line
     * holds two such pairs joined by a comma. al needs at least count rows, and a row longer than
     * attributeName makes the array index throw.
     */
    private void printDistinctList(ArrayList al, int count, String[] attributeName) throws Exception {
        System.err.println("PrintDistinctList (" + count + ")");
        ArrayList alRow;
        AttributeValue av;
        String str;
        for (int i = 0; i < count; i++) {
            str = "";
            alRow = (ArrayList) al.get(i);
            int lenR = alRow.size();
            // The separator starts empty and becomes a comma after the first pair, so no comma
            // leads the line.
            String trenn = "";
            for (int j = 0; j < lenR; j++) {
                av = (AttributeValue) alRow.get(j);
                // Each value is rendered through the session, since this toString takes the
                // SessionController.
                str += trenn + attributeName[j] + "=" + av.toString(sessionController);
                trenn = ", ";
            }
            System.err.println("" + i + ": " + str);
        }
    }


    public void testGetItems() throws Exception {
        // The cast throws ClassCastException if the object at this path is not a
        // FolderObjectClientBean.
        FolderObjectClientBean folder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/Test/1/3");

        // alle items
        System.err.println("   ------------- all items -----------------------");
        GlobalObjectClientBean[] goArr = folder.getItems();
        printGoArr(goArr);

        // alle items
        System.err.println("   ------------- all items order by lower(name) desc-----------------------");
        // The ten-argument getItems takes a flag, then the same filter and sort arrays that
        // getSearchClassForGetItems takes after its folder. Here only the sort triple is given, on
        // the name attribute.
        goArr = folder.getItems(false, null, null, null, null, null, null, new String[]{GlobalObjectClientBean.CLASS_NAME}, new String[]{GlobalObjectClientBean.NAME_ATTRIBUTE}, new int[]{1});
        printGoArr(goArr);

        System.err.println("   -------------Item with name = \"NoteFile2\"-----------------------");
        GlobalObjectClientBean go = folder.getItem("NoteFile2");
        System.err.println(" : " + go.getAnyFolderPath());

        System.err.println("   ---------items, read the DocumentSize ---------------------------");
        goArr = folder.getItems(true);
        printGoArr(goArr);

        System.err.println("   ----------Only NoteObject's--------------------------");
        // Passes only a class array and leaves every condition and sort argument null.
        goArr = folder.getItems(false, new String[]{NoteObjectClientBean.CLASS_NAME}, null, null, null, null, null, null, null, null);
        printGoArr(goArr);
        System.err.println("   -- all items name like \"NoteM%\" or \"NoteF%\" order by upper(name) desc-----------------------");
        // Two conditions on the name attribute, one per pattern. The clause array holds three
        // codes for these two conditions, the shape getSearchClassForGetItems consumes: one code
        // after each condition and the rest after the last.
        goArr = folder.getItems(false
                , new String[]{GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.CLASS_NAME}
                , new String[]{GlobalObjectClientBean.NAME_ATTRIBUTE, GlobalObjectClientBean.NAME_ATTRIBUTE}
                , new Object[]{"NoteM%", "NoteF%"}
                , new int[]{8, 8}
                , new boolean[]{true, true}
                , new int[]{3, 2, 1}
                , new String[]{GlobalObjectClientBean.CLASS_NAME}, new String[]{GlobalObjectClientBean.NAME_ATTRIBUTE}, new int[]{1});
        printGoArr(goArr);
        System.err.println("   ----------count--------------------------");

        int count = folder.getItemsCount();
        System.err.println("   count = " + count);
        System.err.println("   ----------count (NoFolders)--------------------------");
        count = folder.getItemsCountNoFolder();
        System.err.println("   count = " + count);
        System.err.println("   ----------count (Folders only)--------------------------");
        count = folder.getItemsCountOnlyFolder();
        System.err.println("   count = " + count);
        System.err.println("   ----------count (like \"NoteM%\" or \"NoteF%\" )--------------------------");
        // Takes the same six filter arrays as the getItems call above, without the flag or the
        // sort arrays.
        count = folder.getItemsCount(new String[]{GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.CLASS_NAME}
                , new String[]{GlobalObjectClientBean.NAME_ATTRIBUTE, GlobalObjectClientBean.NAME_ATTRIBUTE}
                , new Object[]{"NoteM%", "NoteF%"}
                , new int[]{8, 8}
                , new boolean[]{true, true}
                , new int[]{3, 2, 1});
        System.err.println("   count = " + count);
    }

    /**
     * Prints each object's folder path and class name with its index. A null array prints a
     * fallback line instead, and an empty array prints nothing.
     */
    public void printGoArr(GlobalObjectClientBean[] gocb) throws Exception {
        int len;
        if (gocb != null) {
            len = gocb.length;

            for (int i = 0; i < len; i++) {
                System.err.println("i = " + i + " : " + gocb[i].getAnyFolderPath() + " (" + gocb[i].getClassName() + ")");
            }
        } else {
            System.err.println("Keine Objecte vorhanden");
        }
    }

    public void testSort(String path) throws Exception {
        FolderObjectClientBean folder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(path);

        // Three conditions with a four-entry clause array: the helper applies clause 0 to 2 after
        // each condition and then clause 3 on its own. The sort arrays carry a second entry with
        // null class and attribute, which is passed unchanged to setSortSpezification.
        SearchClass sc = getSearchClassForGetItems(sessionController, folder, false, new String[]{GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.CLASS_NAME}
                                                   , new String[]{GlobalObjectClientBean.NAME_ATTRIBUTE, GlobalObjectClientBean.NAME_ATTRIBUTE, GlobalObjectClientBean.ISFOLDER_ATTRIBUTE}
                                                   , new Object[]{"valdator", "Home", Boolean.TRUE}
                                                   , new int[]{0, 0, 0}
                                                   , new boolean[]{true, true, true}
                                                   , new int[]{3, 2, 1, 1}
                                                   , new String[]{GlobalObjectClientBean.CLASS_NAME, null}, new String[]{GlobalObjectClientBean.NAME_ATTRIBUTE, null}, new int[]{3, 0});
        // The helper has already opened the search, so the SQL is complete when printed.
        System.err.println("sql = " + sc.getSQL());
        GlobalObjectClientBean[] goRet = null;
        goRet = sc.getItems();
        // The search is closed right after getItems, and the returned array is printed after that.
        sc.closeSearch();


        printGlobalObjects(goRet);
    }

    /**
     * Prints only the names, between start and end markers; a null array prints just the markers.
     */
    private void printGlobalObjects(GlobalObjectClientBean[] go) throws Exception {
        int len;
        System.err.println("------- GlobalObjects start ------------");
        if (go != null) {
            len = go.length;
            for (int i = 0; i < len; i++) System.err.println(go[i].getName());
        }
        System.err.println("------- GlobalObjects ende ------------");
    }

    /**
     * Builds and opens a search for the items of folder. GlobalObject rows are joined to
     * RelationObject, whose right object is the item and whose left object must equal the folder's
     * id, and RelationObject is joined to FolderRelationObject. The filter arrays are indexed by
     * condition: attributeName, value, qualification and ignorecase need at least as many entries
     * as className, and clause may be longer. The caller reads the results and closes the search,
     * as testSort does.
     */
    private SearchClass getSearchClassForGetItems(SessionController sessionController, FolderObjectClientBean folder, boolean countOnly
                                                  , String[] className, String[] attributeName, Object[] value, int[] qualification, boolean[] ignorecase, int[] clause
                                                  , String[] sortClassnames, String[] sortAttribute, int[] sortOrder) throws Exception {
        SearchClass sc = new SearchClass(sessionController);
        sc.setBindOn();
        if (countOnly) sc.setCountOnly();

        // These three classes are always in the query, because the folder-to-item joins below
        // refer to them.
        String[] classNameInternal = {GlobalObjectClientBean.CLASS_NAME, RelationObjectClientBean.CLASS_NAME, FolderRelationObjectClientBean.CLASS_NAME};

        String[] allClassName = classNameInternal;
        // off marks where caller-added classes start, which is 3 here, so only those classes get
        // the extra join to GlobalObject below.
        int off = allClassName.length;
        int len, lenC, i;

        // With no className the query uses the three internal classes alone. Otherwise each caller
        // class that is not one of the internal names is appended in order, since the Hashtable
        // holds only the internal names. testSort passes GlobalObject three times, so its class
        // list stays at three.
        if ((className != null)) {
            Vector v = new Vector();
            Hashtable h = new Hashtable();
            len = classNameInternal.length;
            for (i = 0; i < len; i++) {
                v.addElement(classNameInternal[i]);
                h.put(classNameInternal[i], "");
            }
            len = className.length;
            for (i = 0; i < len; i++) {
                if (!h.containsKey(className[i])) {
                    v.addElement(className[i]);
                }
            }
            len = v.size();
            allClassName = new String[len];
            for (i = 0; i < len; i++) allClassName[i] = v.elementAt(i).toString();
        }
        sc.setClassname(allClassName);
        // The item is the right object of each relation; RelationObject then joins
        // FolderRelationObject with no attribute named.
        sc.setJoin(GlobalObjectClientBean.CLASS_NAME, null, RelationObjectClientBean.CLASS_NAME, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE);
        sc.setJoin(RelationObjectClientBean.CLASS_NAME, null, FolderRelationObjectClientBean.CLASS_NAME, null);
        sc.setSearchClauseAND();
        len = allClassName.length;
        // Each caller-added class, from index off onward, is joined to GlobalObject, with an AND
        // clause after the join.
        for (i = off; i < len; i++) {
            sc.setJoin(GlobalObjectClientBean.CLASS_NAME, null, allClassName[i], null);
            sc.setSearchClauseAND();
        }

        // Limits the query to relations whose left object is this folder's id.
        sc.setAttributeEQUAL(RelationObjectClientBean.CLASS_NAME, RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE, folder.getId(), false);
        sc.setSearchClauseAND();
        if (className == null) {
        } else {
            len = className.length;
            for (i = 0; i < len; i++) {
                // A null attribute skips its condition and also its clause entry, so the clause at
                // that index is never applied.
                if (attributeName[i] != null) {
                    sc.setAttributeData(className[i], attributeName[i], value[i], qualification[i], ignorecase[i]);
                    sc.setSearchClause(clause[i]);
                }
            }
            // Clause entries past the last condition are applied in order; with testSort's four
            // entries and three conditions, only clause[3] is applied here.
            lenC = clause.length;
            for (i = len; i < lenC; i++) sc.setSearchClause(clause[i]);
        }


        // A sort is set only when all three sort arrays are given; if any of them is null, no sort
        // is added.
        if (sortClassnames == null || sortAttribute == null || sortOrder == null) {
        } else sc.setSortSpezification(sortClassnames, sortAttribute, sortOrder);
        // The search is opened on GlobalObject, the class whose objects testSort reads back
        // through getItems.
        sc.openSearch(GlobalObjectClientBean.CLASS_NAME);

        return sc;
    }


    public static void main(String[] args) {
        System.err.println("Hallo");

        try {
            // The login uses the system user and password read from the properties.
            RoiProperties rp = new RoiProperties();

            CredentialObject co = new CredentialObject();
            co.setUserName(rp.getRoiSystemUser());
            co.setPassWord(rp.getRoiSystemPassword());
            co.setModulInfo("TestSearch");

            SessionController sessionController = SessionController.connect(co);

            TestSearch ts = new TestSearch(sessionController);
            // Only the five distinct tests run; main calls neither testGetItems nor testSort.
            ts.testDistinct();
            ts.testDistinct1();
            ts.testDistinct2();
            ts.testDistinct3();
            ts.testDistinct4();

        } catch (Exception e) {
            // The first failure skips the remaining tests, and the end line still prints.
            e.printStackTrace(System.err);
        }
        System.err.println("Ende Programm");
    }
}
