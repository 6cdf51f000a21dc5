/*
 * Updates a MariaDB database in one transaction. It creates the NGFSDB table with a single 'mysql'
 * row, then, for each FILEOBJECT row with content, looks up the content table of its format and
 * trims the last stored block to the bytes the file size says it should hold. It reports any
 * document whose stored blocks do not add up to CONTENTSIZE. main opens the connection with
 * auto-commit off and commits only after update4_2_2 returns, so an exception skips the commit.
 */
package valdator.roi.ejb.clients;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TestUpdate4_2_2 {

	public static void main(String[] argv) {
		try {
			Class.forName("org.mariadb.jdbc.Driver").newInstance();

			String dbserver = "dbserver.example:3306";
			String dbname = "roi";
			String user = "root";

			String password = "PASSWORD_PLACEHOLDER";
			String cs = "jdbc:mariadb://" + dbserver + "/" + dbname + "?user="
					+ user + "&password=" + password;

			Connection conn = DriverManager.getConnection(cs);

			System.err.println(conn.getCatalog());
			conn.setAutoCommit(false);
			update4_2_2(conn);
			conn.commit();
			conn.close();
		} catch (Exception ex) {
			System.err.println("An exception has been intercepted");
			ex.printStackTrace();
		}
		System.err.println("Programm Ende");
	}

	public static void update4_2_2(Connection conn) throws Exception {

		PreparedStatement pstmt = conn
				.prepareStatement("create table NGFSDB ("
						+ "NGFSDBNAME varchar(32) not null,"
						+ "PRIMARY KEY    (NGFSDBNAME)"
						+ ") Type=InnoDB");
		pstmt.execute();
		pstmt.close();
		pstmt = null;
		
		pstmt = conn
				.prepareStatement("insert into NGFSDB (NGFSDBNAME) values ('mysql')");
		pstmt.execute();
		pstmt.close();
		pstmt = null;

		pstmt = conn
				.prepareStatement("select * from fileobject");
		ResultSet rs = pstmt.executeQuery();
		if(rs != null){
			while(rs.next()){
				long contentSize = rs.getLong("CONTENTSIZE");
				long blocksize = rs.getLong("BLOCKSIZE");
				long docid = rs.getLong("CONTENT");				
				// Files with no content have no blocks to trim and are skipped.
				if(contentSize > 0){
					// Look up the content table of the format
					PreparedStatement pstmtF = conn.prepareStatement("select * from formatobject where id = ?");
					pstmtF.setLong(1, rs.getLong("FORMATOBJECT"));
					ResultSet rsF = pstmtF.executeQuery();
					if(rsF !=  null){
						if(rsF.next()){
							String tablename = rsF.getString("TABLENAME");
							// The index of the last block is contentSize divided by blocksize,
							// rounded up, minus one. For contentSize 2500 and blocksize 1024 the
							// division gives 2, minus one is 1, and the remainder 452 raises it to
							// 2. A BLOCKSIZE of 0 throws ArithmeticException here, which ends the
							// run before the commit.
							long id = contentSize/blocksize - 1;
							if(contentSize%blocksize > 0){
								id++;
							}
							// size is the number of bytes the last block should hold: 452 in the
							// example above, or a full 1024 when contentSize is an exact multiple
							// such as 2048.
							long size = contentSize - (id*blocksize);
							
							// The table name is read from the format row and joined into the SQL
							// text, because a table name cannot be a bind parameter.
							PreparedStatement pstmtC = conn.prepareStatement("select content from "+tablename+" where docid = ? and id = ?");
							pstmtC.setLong(1, docid);
							pstmtC.setLong(2, id);
							ResultSet rsC = pstmtC.executeQuery();
							if(rsC != null){
								if(rsC.next()){
									byte[] buffer = rsC.getBytes("CONTENT");
									// Only a block longer than size is rewritten, cut down to its
									// first size bytes; a block of the right length or shorter is
									// left as it is.
									if(buffer.length > size){
										PreparedStatement pstmtU = conn.prepareStatement("update "+tablename+" set content=? where docid=? and id =?");
										ByteArrayInputStream bais1 = new ByteArrayInputStream(buffer, 0, (int) size);
										pstmtU.setBinaryStream(1, bais1, (int) size);
										pstmtU.setLong(2, docid);
										pstmtU.setLong(3, id);
										pstmtU.execute();
										pstmtU.close();
										pstmtU = null;
										System.err.println("update "+tablename+" where docid="+docid+" and id ="+id+" (size = "+size+", oldSize="+buffer.length+")");
									}

								}
								rsC.close();
								rsC = null;
							}
							pstmtC.close();
							pstmtC = null;
							
							// Check if the stored size matches the size in FILEOBJECT
							pstmtC = conn.prepareStatement("select sum(length(content)) from "+tablename+" where docid=?");
							pstmtC.setLong(1, docid);
							ResultSet rsCheck = pstmtC.executeQuery();
							if(rsCheck != null){
								if(rsCheck.next()){
									long storeSize = rsCheck.getLong(1);
									if(storeSize != contentSize){
										System.err.println("StoreSize != contentSize (docid = "+docid+ ")");
									}
								}
								rsCheck.close();
								rsCheck = null;
							}
							pstmtC.close();
							pstmtC = null;

						}
						rsF.close();
						rsF = null;
					}
					pstmtF.close();
					pstmtF = null;
				
				}
			}
			rs.close();
			rs = null;
		}
		pstmt.close();
		pstmt = null;				
		
	}

}
