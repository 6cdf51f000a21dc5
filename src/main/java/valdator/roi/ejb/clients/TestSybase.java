/*
 * Runs three manual checks against a Sybase server on localhost port 2638 through the jConnect
 * driver. doTest1 streams a local file in 512 KB chunks into rows of test_blob inside one
 * transaction and prints the time and megabytes before and after the commit. doTest2 opens a given
 * number of connections and reports whether each one succeeded. doTest3 inserts and renames a row
 * in INDEX_DOCUMENT_T on one connection under statement-snapshot isolation, commits, and then
 * queries the old name on a second connection. main runs only doTest3.
 */
package valdator.roi.ejb.clients;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Random;

public class TestSybase {

	public TestSybase() {
		super();
	}

	public void doTest1() {
		try {
			// Registers the jConnect driver so that DriverManager accepts the jdbc:sybase:Tds URL.
			Class.forName("com.sybase.jdbc3.jdbc.SybDriver").newInstance();

			String dbserver = "localhost:2638";
			// With an empty name the URL becomes host:port/ followed by the options, which leaves
			// the choice of database to the server.
			String dbname = "";
			String user = "dba";
			String password = "sql";
			String cs = "jdbc:sybase:Tds:" + dbserver + "/" + dbname
					+ "?JCONNECT_VERSION=6";

			Connection conn = DriverManager.getConnection(cs, user, password);
			System.err.println(conn.getCatalog());

			FileInputStream fis = new FileInputStream("c:\\imap.log");
			// From here on, each insert stays uncommitted until the commit after the loop, so the
			// whole file is stored in one transaction.
			conn.setAutoCommit(false);

			PreparedStatement pstmtT = conn
					.prepareStatement("truncate table test_blob");
			pstmtT.execute();
			pstmtT.close();
			pstmtT = null;
			// The truncate is committed on its own, before the timing starts.
			conn.commit();

			// The chunk size is 1024 * 512 = 524288 bytes, so a 1.2 MB file gives three rows, and
			// the last row holds the remaining bytes.
			int len = 1024 * 512;
			byte[] buffer = new byte[len];
			byte[] buffer2 = new byte[len];

			for (int i = 0; i < len; i++) {
				buffer2[i] = (byte) 'Í';
			}

			long seqId = 0;

			long time = System.currentTimeMillis();
			long timeEnd;

			long amount = 0;
			Random r = new Random(System.currentTimeMillis());

			int c = 0;
			int read;
			// read returns -1 at end of file, which ends the loop; it may also return fewer bytes
			// than len, and only that many bytes are passed on.
			while ((read = fis.read(buffer, 0, len)) > 0) {

				amount += read;
				// The stream covers only the first read bytes of the reused buffer, so leftover
				// bytes from a longer earlier chunk are not sent.
				ByteArrayInputStream bais = new ByteArrayInputStream(buffer, 0,
						read);
				PreparedStatement pstmt = conn
						.prepareStatement("insert into test_blob (ID, testblob) values (?,?)");
				pstmt.setLong(1, seqId);
				pstmt.setBinaryStream(2, bais, read);
				pstmt.executeUpdate();
				bais.close();

				// IDs start at 0 and rise by one for each chunk; the truncate above leaves no
				// older rows in the table to collide with.
				seqId = seqId + 1;
				pstmt.close();
				pstmt = null;
			}
			fis.close();
			timeEnd = System.currentTimeMillis();
			// amount / 1024 / 1024 is integer division, so anything under 1 MB prints as 0 MB, and
			// 3 MB plus 100 KB prints as 3.
			System.err.println("Time used: " + (timeEnd - time) + " for "
					+ (amount / 1024 / 1024) + " MB");
			conn.commit();

			// This second timing includes the commit, so its difference from the first shows how
			// long the commit itself took.
			timeEnd = System.currentTimeMillis();
			System.err.println("Time used: " + (timeEnd - time) + " for "
					+ (amount / 1024 / 1024) + " MB");

			conn.close();

		} catch (Exception e) {
			e.printStackTrace(System.err);
		}

	}

	/**
	 * Each iteration opens a new connection and keeps no reference to it; when an attempt throws,
	 * FAILED is printed and the loop goes on with the next index.
	 */
	public void doTest2(int numberOfConnections) {
		for (int i = 0; i < numberOfConnections; i++) {
			try {
				Class.forName("com.sybase.jdbc3.jdbc.SybDriver").newInstance();

				String dbserver = "localhost:2638";
				String dbname = "roi";
				String user = "dba";
				String password = "sql";
				String cs = "jdbc:sybase:Tds:" + dbserver + "/" + dbname;

				DriverManager
						.getConnection(cs, user, password);
				System.err.println("Connection #" + i + ": OK");
			} catch (Exception e) {
				System.err.println("Connection #" + i + ": FAILED!");
			}
		}
	}

	public void doTest3() {
		Connection conn = null;
		Connection conn2 = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			Class.forName("com.sybase.jdbc3.jdbc.SybDriver").newInstance();

			String dbserver = "localhost:2638";
			String dbname = "roi";
			String user = "dba";
			String password = "sql";
			String cs = "jdbc:sybase:Tds:" + dbserver + "/" + dbname
					+ "?JCONNECT_VERSION=6";

			conn = DriverManager.getConnection(cs, user, password);
			Class.forName("com.sybase.jdbc3.jdbc.SybDriver").newInstance();
			conn2 = DriverManager.getConnection(cs, user, password);

			// Only conn has auto-commit turned off; conn2 stays in the JDBC default auto-commit
			// mode.
			conn.setAutoCommit(false);

			// The temporary option applies only to conn's connection, and conn2 does not receive
			// it.
			pstmt = conn
					.prepareStatement("SET TEMPORARY OPTION isolation_level = 'statement-snapshot'");
			pstmt.execute();
			pstmt.close();
			pstmt = null;
			conn.commit();

			pstmt = conn
					.prepareStatement("insert into INDEX_DOCUMENT_T (ID, NAME, DIRECTORY_NAME, LENGTH,BLOCKSIZE) values (?,?,?,?,?)");
			pstmt.setLong(1, 44479);
			pstmt.setString(2, "segments.new");
			pstmt.setString(3, "roiTextIndex");
			pstmt.setLong(4, 0);
			pstmt.setInt(5, 1234);
			int iRet = pstmt.executeUpdate();
			System.out.println("## Statement 1: ");
			System.out.println("   return: " + iRet);
			pstmt.close();
			pstmt = null;

			// Renames the row just inserted from segments.new to segments within the same open
			// transaction, so executeUpdate is expected to return 1.
			pstmt = conn
					.prepareStatement("update INDEX_DOCUMENT_T set NAME=? where NAME=? and DIRECTORY_NAME=?");
			pstmt.setString(1, "segments");
			pstmt.setString(2, "segments.new");
			pstmt.setString(3, "roiTextIndex");
			iRet = pstmt.executeUpdate();
			System.out.println("## Statement 5:");
			System.out.println("   return: " + iRet);
			pstmt.close();
			pstmt = null;

			conn.commit();
			
			// After the commit the inserted row is named segments, so this query on the second
			// connection for segments.new finds it no longer and prints only rows that already had
			// that name.
			pstmt = conn2
					.prepareStatement("select ID, LENGTH, BLOCKSIZE from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?");
			pstmt.setString(1, "segments.new");
			pstmt.setString(2, "roiTextIndex");
			rs = pstmt.executeQuery();
			System.out.println("## Statement 8:");
			long ret8Id = 0;
			long ret8Len = 0;
			int ret8Blocksize = 0;
			while (rs.next()) {
				ret8Id = rs.getLong(1);
				ret8Len = rs.getLong(2);
				ret8Blocksize = rs.getInt(3);
				System.out.println("   return: " + ret8Id + ", " + ret8Len
						+ ", " + ret8Blocksize);
			}
			rs.close();
			pstmt.close();
			rs = null;
			pstmt = null;

			conn2.rollback();

		} catch (Exception e) {
			// Only conn is rolled back, since its open transaction is the one holding writes.
			e.printStackTrace(System.err);
			if (conn != null) {
				try {
					conn.rollback();
				} catch (Exception eRollback) {
					eRollback.printStackTrace(System.err);
				}
			}
		} finally {
			// Each resource is closed in its own try block, so a failing close does not stop the
			// ones after it.
			if (pstmt != null) {
				try {
					pstmt.close();
					pstmt = null;
				} catch (Exception e) {
				}
			}
			if (rs != null) {
				try {
					rs.close();
					rs = null;
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				try {
					conn.close();
					conn = null;
				} catch (Exception e) {
				}
			}
		}

	}

	public static void main(String[] argv) {
		TestSybase tp = new TestSybase();
		tp.doTest3();
	}

}
