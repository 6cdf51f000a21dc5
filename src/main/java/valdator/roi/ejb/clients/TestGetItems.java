/*
 * Lists and counts the items of ROI folders through FolderObjectClientBean.getItems and its
 * filtered variants, and builds an equivalent search directly with SearchClass. Filter conditions
 * are passed as parallel arrays with one entry per condition: class, attribute, value,
 * qualification, ignore-case and clause. getSearchClassForGetItems turns these arrays into joins
 * and conditions on an opened SearchClass, which testSort then reads and closes. main logs in and
 * runs only testGetItemsSelectId.
 */
package valdator.roi.ejb.clients;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.search.SearchClass;

import java.util.Hashtable;
import java.util.Vector;

public class TestGetItems {

	private SessionController sessionController = null;

	public TestGetItems(SessionController sessionController) {
		this.sessionController = sessionController;
	}

	public void testGetItems() throws Exception {

		FolderObjectClientBean folder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/valdator/roi/Files/Test");

		System.err.println("   ------------- all items -----------------------");
		// First lists every item of the folder with no filter, as a baseline for the filtered list
		// that follows.
		GlobalObjectClientBean[] goArr = folder.getItems();
		printGoArr(goArr);
		System.err.println("   -------------");

		sessionController.getClassObject("FolderObject");
		sessionController.getClassObject("FileObject");
		sessionController.getClassObject("ASmbMountPoint");
		sessionController.getClassObject("MailObject");

		// sArray stays null if the MetaDb read throws anything, because the Throwable is
		// swallowed; the null is then passed on to both the filtered list and the count.
		String[] sArray = null; 
		try {
			MetaDb metaDb = sessionController.getMetaDbInstance();
			sArray = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/AllowedObjectsAA");
		}
		catch(Throwable e) {
			
		}
		
		// The same sArray drives both the list and the count, so the two results describe the same
		// filter.
		goArr = folder.getItemsObjectsOnly( sArray );
		printGoArr(goArr);

		int count = folder.getItemsCountObjectsOnly(sArray);
		System.err.println("   count = " + count);
	}

	public void testGetItemsSelectId() throws Exception {
		FolderObjectClientBean folder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/home/d4wdemo_en/Mail/Inbox");
		GlobalObjectClientBean[] goArr = null;

		// Column i of these arrays forms condition i: both conditions test the ID attribute of the
		// global-object class, with qualifications 4 and 2 and clause 1.
		String className[] =     { GlobalObjectClientBean.CLASS_NAME,      GlobalObjectClientBean.CLASS_NAME  };
		String attributeName[] = { "ID",                                   "ID"  };
		Object value[] =         { new Long(1),                            new Long(3879288)  };
		int qualification[] =    { 4,                                      2  };
		boolean ignoreCase[] =   { false,                                  false  };
		int clause[] =           { 1,                                      1	};

		// Sortierung nach ID
		String[] sortClassName = { GlobalObjectClientBean.CLASS_NAME  }; 
		String[] sortAttributes = { "ID" }; 
		int[] sortOrders = { 2 };

		goArr = folder.getItems(false, className, attributeName, value, qualification, ignoreCase, clause, sortClassName, sortAttributes, sortOrders );

		System.err.println("len :" + ( goArr==null ? " null ":"" + goArr.length ) );

		// The arrays are reused and only the two bounds are replaced in place, so the second query
		// differs from the first only in its values.
		value[0] = new Long( 3879289 );
		value[1] = new Long( 9999999999999999L );
		goArr = folder.getItems(false, className, attributeName, value, qualification, ignoreCase, clause, sortClassName, sortAttributes, sortOrders );

		System.err.println("len :" + ( goArr==null ? " null ":"" + goArr.length ) );
		printGoArr(goArr);
		
		// The count is restricted to the class names returned for the mail class, and the
		// getItemsCount call below counts without that restriction.
		int count = folder.getItemsCountObjectsOnly(sessionController.getAllInstanceOfClassObject( MailObjectClientBean.CLASS_NAME ));
		System.err.println("Mails anzahl : " + count);

		
		System.err.println("MAXLONG : 9223372036854775807");
		
		count = folder.getItemsCount();
		System.err.println("Mails anzahl über alles : " + count);
	}

	public void printGoArr(GlobalObjectClientBean[] gocb) throws Exception {
		// A null array prints a single "no objects" line; each element prints its id, folder path
		// and class name.
		if (gocb != null) {
			int len = gocb.length;
			for (int i = 0; i < len; i++) {
				System.err.println("i = " + i + " : " + gocb[i].getId() + ", "+ gocb[i].getAnyFolderPath() + " (" + gocb[i].getClassName() + ")");
			}
		}
		else {
			System.err.println("Keine Objecte vorhanden");
		}
	}

	public void testSort(String path) throws Exception {

		FolderObjectClientBean folder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath( path );

		String className[]            = { GlobalObjectClientBean.CLASS_NAME,      GlobalObjectClientBean.CLASS_NAME,    GlobalObjectClientBean.CLASS_NAME  };
		String attributeName[]        = { GlobalObjectClientBean.NAME_ATTRIBUTE,  GlobalObjectClientBean.NAME_ATTRIBUTE,     GlobalObjectClientBean.ISFOLDER_ATTRIBUTE  };
		Object value[]                = { "valdator",                               "Home",                                     Boolean.valueOf("true")  };
		int qualification[] =           { 0,                                        0,                                          0  };
		boolean ignoreCase[] =          { true,                                     true,                                       true  };
		// clause has four entries for three conditions; getSearchClassForGetItems applies the
		// fourth on its own after the conditions.
		int clause[] =                  { 3,                                        2,                                          1, 1 };

		// Sortierung nach Name
		String[] sortClassName = { GlobalObjectClientBean.CLASS_NAME, null  };
		String[] sortAttributes = { GlobalObjectClientBean.NAME_ATTRIBUTE, null  };
		int[] sortOrders = { 3, 0 };

		// The returned SearchClass is already open, so the SQL can be printed and the items read
		// at once.
		SearchClass sc = getSearchClassForGetItems( sessionController, folder, false, className, attributeName, value, qualification, ignoreCase, clause, sortClassName, sortAttributes, sortOrders );
		System.err.println("sql = " + sc.getSQL());

		GlobalObjectClientBean[] goRet = null;
		goRet = sc.getItems();
		// closeSearch runs after getItems, because the items are read from the open search.
		sc.closeSearch();
		printGlobalObjects(goRet);

	}

	private void printGlobalObjects(GlobalObjectClientBean[] go) throws Exception {
		System.err.println("------- GlobalObjects start ------------");
		if (go != null) {
			int len = go.length;
			for (int i = 0; i < len; i++) {
				System.err.println(go[i].getName());
			}
		}
		System.err.println("------- GlobalObjects ende ------------");
	}

	private SearchClass getSearchClassForGetItems(SessionController sessionController, FolderObjectClientBean folder, boolean countOnly, String[] className,
			String[] attributeName, Object[] value, int[] qualification, boolean[] ignorecase, int[] clause, String[] sortClassnames, String[] sortAttribute,
			int[] sortOrder) throws Exception {

		// Bind mode is switched on before any condition is added; countOnly only changes the
		// search type and adds no condition.
		SearchClass sc = new SearchClass(sessionController);
		sc.setBindOn();
		if (countOnly) {
			sc.setCountOnly();
		}

		// These three base classes are always joined; off marks where any extra classes begin in
		// allClassName.
		String[] classNameInternal = { GlobalObjectClientBean.CLASS_NAME, RelationObjectClientBean.CLASS_NAME, FolderRelationObjectClientBean.CLASS_NAME };
		String[] allClassName = classNameInternal;
		int off = allClassName.length; // Normal 3

		if (className != null) {
			Vector v = new Vector();
			// The Hashtable holds only the base names, so a className entry equal to a base class
			// is skipped, while a repeated extra name is added once per occurrence. testSort
			// passes only the global-object class three times, so allClassName stays at three
			// entries.
			Hashtable h = new Hashtable();
			int len = classNameInternal.length;
			for (int i = 0; i < len; i++) {
				v.addElement(classNameInternal[i]);
				h.put(classNameInternal[i], "");
			}
			
			len = className.length;
			for (int i = 0; i < len; i++) {
				if (!h.containsKey(className[i])) {
					v.addElement(className[i]);
				}
			}
			len = v.size();
			allClassName = new String[len];
			for (int i = 0; i < len; i++) {
				allClassName[i] = v.elementAt(i).toString();
			}
		}

		sc.setClassname(allClassName);

		// Verknüpfungen und Einschränkungen (Relations)
		sc.setJoin(GlobalObjectClientBean.CLASS_NAME, null, RelationObjectClientBean.CLASS_NAME, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE);
		sc.setJoin(RelationObjectClientBean.CLASS_NAME, null, FolderRelationObjectClientBean.CLASS_NAME, null);
		sc.setSearchClauseAND();

		int len = allClassName.length;
		// Each extra class beyond the three base ones is joined to the global-object class and
		// ANDed in.
		for (int i = off; i < len; i++) {
			sc.setJoin(GlobalObjectClientBean.CLASS_NAME, null, allClassName[i], null);
			sc.setSearchClauseAND();
		}

		// nur Objekte aus diesem Folder
		sc.setAttributeEQUAL(RelationObjectClientBean.CLASS_NAME, RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE, folder.getId(), false);
		sc.setSearchClauseAND();

		if (className != null) {
			len = className.length;
			for (int i = 0; i < len; i++) {
				// An entry with a null attributeName is skipped together with its clause;
				// otherwise each condition is followed directly by its own clause. The
				// attributeName, value, qualification and ignorecase arrays must be at least as
				// long as className.
				if (attributeName[i] != null) {
					sc.setAttributeData(className[i], attributeName[i], value[i], qualification[i], ignorecase[i]);
					sc.setSearchClause(clause[i]);
				}
			}

			int lenC = clause.length;
			// Clause entries beyond className's length are applied with no condition of their own,
			// for example the fourth clause in testSort.
			for (int i = len; i < lenC; i++) {
				sc.setSearchClause(clause[i]);
			}
		}
		// Sorting is set only when all three sort arrays are non-null; otherwise the search is
		// left unsorted.
		if (sortClassnames != null && sortAttribute != null && sortOrder != null) {
			sc.setSortSpezification(sortClassnames, sortAttribute, sortOrder);
		}

		// The search is opened on the global-object class after every join and condition is in
		// place; the caller owns the open search and must call closeSearch.
		sc.openSearch(GlobalObjectClientBean.CLASS_NAME);

		return sc;
	}

	public static void main(String[] args) {
		System.err.println("Hallo");
		try {
			// Get Property configuration
			RoiProperties rp = new RoiProperties();
			// RoiDefault Parameters Setting
			CredentialObject credential = new CredentialObject();
			credential.setUserName(rp.getRoiSystemUser());
			credential.setPassWord(rp.getRoiSystemPassword());
			credential.setModulInfo("TestGetItems");
			// Login
			SessionController sessionController = SessionController.connect(credential);
			// Run Test
			TestGetItems testGetItems = new TestGetItems(sessionController);

			// Only the ID-range test runs.
			testGetItems.testGetItemsSelectId();
			
		}
		catch (Exception e) {
			e.printStackTrace(System.err);
		}
		System.err.println("Ende Programm");
	}
}
