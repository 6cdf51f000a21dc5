/*
 * Connects to a MariaDB database over JDBC and reports disk usage from "show table status".
 * testGetDBSize prints every status column of one table and parses its free-space figure.
 * testGetDBSize2 adds up data and index size in MB over all tables of the schema and parses free
 * space from the first row's Comment that parses. main runs only testGetDBSize2, and any exception
 * ends the run with a stack trace.
 */
package valdator.roi.ejb.clients;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TestGetDBSize {

    public static void main(String[] args) {
		try {
			Class.forName("org.mariadb.jdbc.Driver").newInstance();
			String dbserver = "dbhost.example:3306";
			String dbname = "roi";
			String user = "root";
			String password = "PASSWORD_PLACEHOLDER";
			String cs = "jdbc:mariadb://" + dbserver + "/" + dbname
					+ "?user=" + user + "&password=" + password;
			Connection conn = DriverManager.getConnection(cs);
			
			testGetDBSize2(conn);
			
			conn.close();
		} catch (Exception ex) {
			System.err.println("An exception has been intercepted");
			ex.printStackTrace();
		}

		System.err.println("Programm Ende");
	}

	public static void testGetDBSize(Connection conn) throws Exception {
		// "show table status ... like" returns at most one row per matching table, with columns
		// such as Data_length, Index_length and Comment.
		PreparedStatement pstmt = conn.prepareStatement("show table status from roi like 'GLOBALOBJECT'");
		ResultSet rs = pstmt.executeQuery();
		if (rs != null) {
			while (rs.next()) {
				try {
					System.err.println("Name : " + rs.getString("Name"));
					System.err.println("Type : " + rs.getString("Type"));
					System.err.println("Row_format : " + rs.getString("Row_format"));
					System.err.println("Rows : " + rs.getString("Rows"));
					System.err.println("Avg_row_length : " + rs.getString("Avg_row_length"));
					System.err.println("Data_length : " + rs.getString("Data_length"));
					System.err.println("Max_data_length : " + rs.getString("Max_data_length"));
					System.err.println("Index_length : " + rs.getString("Index_length"));
					System.err.println("Data_free : " + rs.getString("Data_free"));
					System.err.println("Auto_increment : " + rs.getString("Auto_increment"));
					System.err.println("Create_time : " + rs.getString("Create_time"));
					System.err.println("Update_time : " + rs.getString("Update_time"));
					System.err.println("Check_time : " + rs.getString("Check_time"));
					System.err.println("Charset : " + rs.getString("Charset"));
					System.err.println("Create_options : " + rs.getString("Create_options"));
					System.err.println("Comment : " + rs.getString("Comment"));
					
					// Free space is read from the text after the first ':' in Comment; without a
					// ':', indexOf gives -1, so the whole string is used.
					String freeBytes = rs.getString("Comment");
					freeBytes = freeBytes.substring( freeBytes.indexOf(":")+1 );
					freeBytes = freeBytes.trim();
					freeBytes = freeBytes.toUpperCase();

					// The appended space means indexOf(" ") below always finds a cut point, even
					// when no unit follows: "512" becomes "512 " and then "512".
					freeBytes = freeBytes + " ";
					System.err.println("freeBytes : " + freeBytes);
					long byteCount = 1;
					// Units are tested in the order KB, MB, GB, TB; for example "4096 KB " gives
					// byteCount 1024 and 4096 * 1024 = 4194304 bytes.
					if ( freeBytes.indexOf("KB") >= 0 ) {
						byteCount = 1024;
					}
					else if ( freeBytes.indexOf("MB") >= 0 ) {
						byteCount = 1024 * 1024;
					} 
					else if ( freeBytes.indexOf("GB") >= 0 ) {
						byteCount = 1024 * 1024 * 1024;
					} 
					else if ( freeBytes.indexOf("TB") >= 0 ) {
						// The 1024L literal makes the product long arithmetic; 1024 to the fourth
						// power in int would overflow.
						byteCount = 1024L * 1024 * 1024 * 1024;
					} 
					freeBytes = freeBytes.substring( 0, freeBytes.indexOf(" ") );
					// A non-numeric prefix or a null Comment throws here or earlier, and the empty
					// catch below skips the rest of that row.
					long lFreeBytes = new Long( freeBytes ).longValue() * byteCount;

					System.err.println("freeBytes : " + lFreeBytes);
				}
				catch( Exception e1 ) {
					
				}
			}

			rs.close();
			rs = null;

		}

		pstmt.close();
		pstmt = null;		
	}

	public static void testGetDBSize2(Connection conn) throws Exception {
		PreparedStatement pstmt = conn.prepareStatement("show table status from roi");
		ResultSet rs = pstmt.executeQuery();
		
		long indexlength = 0;
		long datalength = 0;
		// -1 means no free-space value has been parsed yet, and it is what gets printed if no
		// row's Comment parses.
		long lFreeBytes = -1;
		
		if (rs != null) {
			while (rs.next()) {
				try {
					long byteCount;
					String freeBytes;

					// Each table's size is converted to whole MB and truncated before being
					// summed: 3,500,000 bytes counts as 3 MB, so small tables can add 0.
					datalength += new Long( (long) ( new Double( rs.getString("Data_length")  ).doubleValue() / (1024*1024) ) );
					indexlength += new Long( (long) ( new Double( rs.getString("Index_length") ).doubleValue() / (1024*1024) ) );

					// The -1 check lets each later row retry the parse until one Comment succeeds,
					// because lFreeBytes is assigned only at the very end of the parse.
					if ( lFreeBytes < 0 ) { 
						freeBytes = rs.getString("Comment");
						freeBytes = freeBytes.substring( freeBytes.indexOf(":")+1 );
						freeBytes = freeBytes.trim();
						freeBytes = freeBytes.toUpperCase();
	
						freeBytes = freeBytes + " ";
						System.err.println("freeBytes : " + freeBytes);
						byteCount = 1;
						if ( freeBytes.indexOf("KB") >= 0 ) {
							byteCount = 1024;
						}
						else if ( freeBytes.indexOf("MB") >= 0 ) {
							byteCount = 1024 * 1024;
						} 
						else if ( freeBytes.indexOf("GB") >= 0 ) {
							byteCount = 1024 * 1024 * 1024;
						} 
						else if ( freeBytes.indexOf("TB") >= 0 ) {
							byteCount = 1024L * 1024 * 1024 * 1024;
						} 
						freeBytes = freeBytes.substring( 0, freeBytes.indexOf(" ") );
						lFreeBytes = new Long( freeBytes ).longValue() * byteCount;
					}
				}
				catch( Exception e1 ) {
					
				}
			}

			rs.close();
			rs = null;

			// Used space is printed in MB while free space is printed in bytes.
			System.err.println("Belegt : " + (indexlength+datalength) + " MB\nFrei   : " + lFreeBytes);
		}

		pstmt.close();
		pstmt = null;
	}
}
