/*
 * Command-line harness that assembles a SearchClass query joining PUBLICOBJECT to
 * FOLDERRELATIONSHIP, restricted to class id 2 and one folder id, and reports to standard error;
 * searchTest configures the criteria and returns without executing them.
 */
package valdator.roi.search;

import java.sql.Connection;

public class TestSearch {

	private Connection connection = null;

	public TestSearch() {
		try {
			System.err.println("Connection o.k.");
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}
	
	public void searchTest() throws Exception {
		String classname = "FOLDER";
		Long folder = new Long(9999);
		SearchClass sc = new SearchClass(null);
		sc.setBindOn();
		sc.setClassname(new String[]{"PUBLICOBJECT", "FOLDERRELATIONSHIP"});
		
		Long cid = new Long(2);
		sc.setAttributeEQUAL("PUBLICOBJECT", "CLASSID", cid, false);
		
		sc.setJoin("PUBLICOBJECT", null, "FOLDERRELATIONSHIP", "RIGHTOBJECT");
		
		// Each criterion, the join included, is followed by setSearchClauseAND to link it to the
		// next one.
		sc.setSearchClauseAND();
		
		sc.setAttributeEQUAL("FOLDERRELATIONSHIP", "LEFTOBJECT", folder, false);
		
		sc.setSearchClauseAND();
		
		sc.setAttributeNOT_EQUAL(null, "ID", folder, false);
		
		sc.setSearchClauseAND();
		
		sc.setSortSpezification(new String[]{"PUBLICOBJECT", "FOLDERRELATIONSHIP"}, new String[]{"NAME", "RIGHTOBJECT"}, new int[]{2, 0});
		
	}

	public static void main(String[] args) {
		TestSearch testSearch = new TestSearch();
		try {
			testSearch.searchTest();
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		System.err.println("Programm ende");
	}
}
