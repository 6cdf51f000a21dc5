/*
 * Connects to a MariaDB database the same way and replaces all rows of testss with one row whose
 * RIGHTOBJECTNAME is the lowercased "Schuß". It then prints how Java lowercases and uppercases
 * that word.
 */
package valdator.roi.ejb.clients;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

public class TestMySqlSSandScharfesS {
	private Connection conn = null;

	public static void main(String[] args) {
		try {
			Class.forName("org.mariadb.jdbc.Driver").newInstance();

			String dbserver = "dbhost.example:3306";
			String dbname = "roi";
			String user = "root";
			String password = "<password>";
			
			String cs = "jdbc:mariadb://"+dbserver+"/"+dbname+"?user="+user+"&password="+password+"&useUnicode=true&characterEncoding=ISO-8859-1";
			Connection conn = DriverManager.getConnection(cs);
			System.err.println(conn.getCatalog());

			TestMySqlSSandScharfesS test = new TestMySqlSSandScharfesS(conn);
			test.test();
			
			conn.close();
		} catch (Exception ex) {
			System.err.println("An exception has been intercepted");
			ex.printStackTrace();
		}
		System.err.println("Programm Ende");
	}
	
	public TestMySqlSSandScharfesS(Connection conn) {
		this.conn = conn;
	}	

	public void test() throws Exception {
		PreparedStatement pstmt = conn.prepareStatement("delete from testss");
		pstmt.execute();
		pstmt.close();
		pstmt = null;
		
		pstmt = conn.prepareStatement("insert into testss (id,LEFTOBJECTCOPY,RIGHTOBJECTNAME) values (?,?,?)");
		pstmt.setLong(1, 1);
		
		pstmt.setLong(2, 1);
		// toLowerCase leaves ß as it is, so the stored value is "schuß", five characters long.
		pstmt.setString(3, "Schuß".toLowerCase());
		pstmt.execute();
		pstmt.close();
		pstmt = null;
		
		System.err.println("Schuß".toLowerCase());
		
		java.util.Locale l = new java.util.Locale("de","DE");
		
		java.util.Locale l2 = new java.util.Locale("de");
		// Uppercasing turns ß into "SS", so with the German locale this prints "SCHUSS", one
		// character longer than the input.
		System.err.println("Schuß".toUpperCase(l));
	}
}
