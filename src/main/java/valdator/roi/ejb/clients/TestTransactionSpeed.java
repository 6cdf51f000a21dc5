/*
 * Times 120 calls that each insert one row into ttt and then select the whole table, all on one
 * MariaDB connection left in its default auto-commit mode, and prints the elapsed milliseconds.
 */
package valdator.roi.ejb.clients;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

public class TestTransactionSpeed {

	public static void main(String[] argv) {
		try {
			Class.forName("org.mariadb.jdbc.Driver").newInstance();

			String dbserver = "dbserver.example";
			String dbname = "roi";
			String user = "root";
			String password = "PASSWORD_PLACEHOLDER";
			String cs = "jdbc:mariadb://" + dbserver + "/" + dbname + "?user="
					+ user + "&password=" + password;

			Connection conn = DriverManager.getConnection(cs);

			long time = System.currentTimeMillis();
			for (int i = 0; i < 120; i++) {
				test(conn, i);
			}
			System.err.println("time: " + (System.currentTimeMillis() - time));
		} catch (Exception ex) {
			System.out.println("An exception has been intercepted");
			ex.printStackTrace();
		}
		System.out.println("Programm Ende");
	}

	private static void test(Connection conn, int i) throws Exception {
		PreparedStatement pstmt = conn.prepareStatement("insert into ttt (ID,NAME) VALUES (?,?)");
		// Adding the loop index separates calls that fall in the same millisecond: calls 4 and 5
		// at time t give t+4 and t+5.
		pstmt.setLong(1, System.currentTimeMillis() + i);
		pstmt.setString(2, "Test");
		pstmt.execute();

		// The result of the select is not read, so only its execution time counts toward the
		// total.
		pstmt = conn.prepareStatement("select * from ttt");
		pstmt.executeQuery();
		pstmt.close();
	}

}
