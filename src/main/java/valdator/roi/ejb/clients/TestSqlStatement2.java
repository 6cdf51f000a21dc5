/*
 * Writes a fixed string as bytes into the STRINGVALUE column of one METADBPROPERTYENTRYOBJECT row
 * over a MariaDB connection, then reads that column back, prints it and writes it to a local file,
 * so the round trip of byte data through the driver can be checked. main loads the driver, builds
 * a URL that carries the credentials in its query string, runs test and closes the connection. Any
 * exception is printed, and the end message is printed either way.
 */
package valdator.roi.ejb.clients;

import valdator.commons.string.StringUtils;

import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * test class for the sql handling with the mariadb driver
 */
public class TestSqlStatement2 {

	public static void main(String[] argv) {
		try {
			// Loading the class registers the MariaDB driver with DriverManager, so getConnection
			// accepts the jdbc:mariadb URL.
			Class.forName("org.mariadb.jdbc.Driver").newInstance();

			String dbserver = "dbserver.example";
			String dbname = "roi";
			String user = "root";
			String password = "PASSWORD_PLACEHOLDER";
			String cs = "jdbc:mariadb://" + dbserver + "/" + dbname + "?user="
					+ user + "&password=" + password;

			Connection conn = DriverManager.getConnection(cs);

			test(conn);
			conn.close();
		} catch (Exception ex) {
			System.out.println("An exception has been intercepted");
			ex.printStackTrace();
		}
		System.out.println("Programm Ende");
	}

	private static void test(Connection conn) throws Exception {
		String content = "RSA_KEY_PLACEHOLDER";
		content = "RSA_KEY_PART_PLACEHOLDER";
		// Only this last assignment reaches the database, and the length printed below shows how
		// many characters are sent.
		content = "12345678901234567891234567891234567891234567891234567891234567891234567891234567912345678912345678912345678912345678912345678912345678912345678912345678912345678912345678912345678912345678912345678912345678912345678912345678912345678912345678912345678912345";

		System.err.println("len: " + content.length());

		String c1 = "RSA_KEY_REST_PLACEHOLDER";

		PreparedStatement pstmt = conn
				.prepareStatement("update METADBPROPERTYENTRYOBJECT set STRINGVALUE=?,ENTRYDATATYPE=1 where ID=2226138");
		StringUtils stringUtils = new StringUtils();

		// getBytes uses the platform default charset, as does new String below, so the bytes read
		// back decode to the same text only when both steps run with that charset.
		pstmt.setBytes(1, content.getBytes());
		pstmt.executeUpdate();
		pstmt.close();
		pstmt = null;

		pstmt = conn
				.prepareStatement("select STRINGVALUE from metadbpropertyentryobject where id = 2226138");

		ResultSet rs = pstmt.executeQuery();
		// next moves the cursor onto the row with the ID just updated before getBytes reads column
		// 1.
		rs.next();

		byte[] bArr = rs.getBytes(1);

		String s = new String(bArr);

		System.err.println("Result: " + s);

		// The file receives the decoded text, encoded again with the default charset, not the raw
		// column bytes.
		FileOutputStream fos = new FileOutputStream("c:\\test.xxx");
		fos.write(s.getBytes());
		fos.close();

		rs.close();
		pstmt.close();

	}
}
