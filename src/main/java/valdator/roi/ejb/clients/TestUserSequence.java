/*
 * Opens a MariaDB connection with auto-commit off and asks UserSequenceUtils for a user sequence
 * number for each of two ids. It prints both numbers and frees them again in the order they were
 * obtained, then commits. With auto-commit off, whatever those calls write becomes durable only at
 * the commit; an exception skips commit and close and is printed instead.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.common.UserSequenceUtils;

import java.sql.Connection;
import java.sql.DriverManager;

public class TestUserSequence {

	public static void main(String[] args) {
		try {
			String driverName = "org.mariadb.jdbc.Driver";
			Class.forName(driverName).newInstance();

			String dbserver = "192.168.0.1";
			String dbname = "roi";

			String user = "root";
			String password = "<password>";
			String cs = "jdbc:mariadb://" + dbserver + "/" + dbname + "?user="
					+ user + "&password=" + password;
			Connection conn = DriverManager.getConnection(cs);
			conn.setAutoCommit(false);

			testUserSequence(conn);

			conn.commit();
			conn.close();
		} catch (Exception ex) {
			System.out.println("An exception has been intercepted");
			ex.printStackTrace();
		}
		System.out.println("Programm Ende");

	}

	private static void testUserSequence(Connection conn) throws Exception {
		UserSequenceUtils us = new UserSequenceUtils(conn);
		int userSequence = us.getUserSequence(201L);
		System.err.println("UserSequence = " + userSequence);
		int userSequence1 = us.getUserSequence(200L);
		System.err.println("UserSequence = " + userSequence1);
		us.freeUserSequence(userSequence);
		us.freeUserSequence(userSequence1);
	}

}
