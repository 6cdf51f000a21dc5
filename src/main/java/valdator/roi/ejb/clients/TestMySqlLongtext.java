/*
 * Opens a JDBC connection to a MariaDB database and replaces all rows of testlongtext with two
 * rows whose descriptions are long and start with German umlauts and ß. It then reads the rows
 * back, printing each name with the length and the text of its description.
 */
package valdator.roi.ejb.clients;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TestMySqlLongtext {
	private Connection conn = null;

	public static void main(String[] args) {
		try {
			// Loading the driver class lets it register with DriverManager before getConnection is
			// called.
			Class.forName("org.mariadb.jdbc.Driver").newInstance();

			String dbserver = "dbhost.example:3306";
			String dbname = "roi";
			String user = "root";
			String password = "<password>";
			
			String cs = "jdbc:mariadb://"+dbserver+"/"+dbname+"?user="+user+"&password="+password+"&useUnicode=true&characterEncoding=ISO-8859-1";
			Connection conn = DriverManager.getConnection(cs);
			System.err.println(conn.getCatalog());

			TestMySqlLongtext testMySqlLongtext = new TestMySqlLongtext(conn);
			testMySqlLongtext.test();
			
			conn.close();
		} catch (Exception ex) {
			System.err.println("An exception has been intercepted");
			ex.printStackTrace();
		}
		System.err.println("Programm Ende");
	}
	
	public TestMySqlLongtext(Connection conn) {
		this.conn = conn;
	}	

	public void test() throws Exception {
		String des = "a";
		// Fifteen doublings give 2^15 = 32768 'a' characters, and the appended "e" makes 32769.
		// The first description is then 11 + 32769 = 32780 characters and the second, with "HUGO"
		// in front, 32784.
		des = des+des;
		des = des+des;
		des = des+des;
		des = des+des;
		des = des+des;
		des = des+des;
		des = des+des;
		des = des+des;
		des = des+des;
		des = des+des;
		des = des+des;
		des = des+des;
		des = des+des;
		des = des+des;
		des = des+des;
		des = des+"e";
		
		// Each run starts from an empty table, so the select below returns only the two rows
		// inserted here.
		PreparedStatement pstmt = conn.prepareStatement("delete from testlongtext");
		pstmt.execute();
		pstmt.close();
		pstmt = null;
		
		pstmt = conn.prepareStatement("insert into testlongtext (id,name,description) values (?,?,?)");
		pstmt.setLong(1, 1);
		
		pstmt.setString(2, "MyName_256");
		pstmt.setString(3, "üöäßÖÜÄyYZz"+des);
		pstmt.execute();
		pstmt.close();
		pstmt = null;

		pstmt = conn.prepareStatement("insert into testlongtext (id,name,description) values (?,?,?)");
		pstmt.setLong(1, 2);
		
		
		pstmt.setString(2, "MyName_260");
		pstmt.setString(3, "HUGOüöäßÖÜÄyYZz"+des);
		pstmt.execute();
		pstmt.close();
		pstmt = null;
	
		pstmt = conn.prepareStatement("select * from testlongtext");
		ResultSet rs = pstmt.executeQuery();
		while (rs.next()) {
			String name = rs.getString("NAME");
			String description = rs.getString("DESCRIPTION");
			int len = description.length();
			System.err
					.println("Name : " + name + ", (" + len + ") '" + description + "'");
		}
	}
}
