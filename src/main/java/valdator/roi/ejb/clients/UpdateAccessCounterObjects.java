/*
 * Creates an access counter record for every row of a given table: for each row it reads the
 * globalobject row with the same ID and inserts an accesscounterobject row using that object's
 * creation date and creator with counter 0. A matching internalobject row ties the new id to the
 * ACCESSCOUNTEROBJECT class id. New ids come from the ROI_SEQUENCE value, which is written back at
 * the end. main runs this for two tables in one transaction, taking user, password and host as the
 * three arguments.
 */
package valdator.roi.ejb.clients;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateAccessCounterObjects {
	private Connection connection = null;

	public UpdateAccessCounterObjects(Connection conn) throws Exception {
		connection = conn;
	}
	
	public void updateObject(String table) throws Exception
	{	PreparedStatement pstmt = connection.prepareStatement("select * from " + table);
		ResultSet rs = pstmt.executeQuery();
		int counter = 0;
		PreparedStatement pstmtS = connection.prepareStatement("select SEQUENCE_ID from SEQUENCE_T where SEQUENCE_IDENT='ROI_SEQUENCE'");
		ResultSet rsS = pstmtS.executeQuery();
		rsS.next();
		long sequence = rsS.getLong("SEQUENCE_ID");
		rsS.close(); rsS = null;
		pstmtS.close(); pstmtS = null;
		// Ids are handed out by pre-incrementing: with a stored value of 1000 and three rows, this
		// step gives 1001, the rows get 1002, 1003 and 1004, and the step after the loop stores
		// 1005.
		sequence++;
		
		PreparedStatement pstmtC = connection.prepareStatement("select id from classobject where uniquename='ACCESSCOUNTEROBJECT'");
		ResultSet rsC = pstmtC.executeQuery();
		rsC.next();
		// The class id is looked up once per table, since it is the same for every inserted
		// internalobject row.
		long classid=rsC.getLong(1);
		rsC.close(); rsC = null;
		pstmtC.close(); pstmtC = null;
		
		
		PreparedStatement pstmtG ;
		ResultSet rsG ;
		while (rs.next()) {
			// The id is taken for every row. If an insert below fails, the error ends the run
			// and the whole transaction is rolled back.
			counter++;
			sequence++;
			
			pstmtG = connection.prepareStatement("select * from globalobject where id=?");
			long id=rs.getLong("ID");
			pstmtG.setLong(1, id);
			rsG = pstmtG.executeQuery();
			rsG.next();
			try
			{
				PreparedStatement pstmtU = connection.prepareStatement("insert into accesscounterobject (ID,REFERENCEOBJECT,LASTACCESSDATE,LASTACCESSOR,ACCESSCOUNTER) values (?,?,?,?,0)");
				pstmtU.setLong(1, sequence);
				pstmtU.setLong(2, rsG.getLong("ID"));
				pstmtU.setLong(3,rsG.getLong("CREATEDATE"));
				pstmtU.setLong(4, rsG.getLong("CREATOR"));
				pstmtU.executeUpdate();
				pstmtU.close(); pstmtU = null;
				
				pstmtU = connection.prepareStatement("insert into internalobject (ID,CLASSID) values (?,?)");
				pstmtU.setLong(1, sequence);
				pstmtU.setLong(2, classid);
				pstmtU.executeUpdate();
				pstmtU.close(); pstmtU = null;
			}
			catch (Exception e) {
				throw e;
			}
			if (counter%100==0)
			{	
				System.err.println(table+" : Update "+counter+" Objecte");	
			}
			rsG.close();
			rsG=null;
			pstmtG.close(); pstmtG = null;
			
		}
		rs.close();
		rs = null;
		pstmt.close();
		pstmt = null;
		System.err.println("Umgesetz in "+table+" anzahl objecte: " + counter);
		sequence++;
		
		// The write-back happens in the same uncommitted transaction, so the second table's call
		// reads this value and continues its ids after the first table's.
		pstmtS = connection.prepareStatement("update SEQUENCE_T set SEQUENCE_ID=? where SEQUENCE_IDENT='ROI_SEQUENCE'");
		pstmtS.setLong(1, sequence);
		pstmtS.executeUpdate();
		pstmtS.close(); pstmtS = null;
	}

	public static void main(String[] argv) {
		Connection conn = null;
		try {
			String driverName = "org.mariadb.jdbc.Driver";
			Class.forName(driverName).newInstance();

			String dbserver = argv[2];
			String dbname = "roi";
			
			String user = argv[0];
			String password = argv[1];
			String cs = "jdbc:mariadb://" + dbserver + "/" + dbname + "?user=" + user + "&password=" + password;
			conn = DriverManager.getConnection(cs);
			conn.setAutoCommit(false);
			UpdateAccessCounterObjects u=new UpdateAccessCounterObjects(conn);
			u.updateObject("fileobject");
			u.updateObject("folderdocumentobject");
			conn.commit();
			conn.close();
		} catch (Exception ex) {
			try {
				// Rolls back both tables' inserts and the sequence updates together; if conn was
				// never opened, the exception from this call is ignored.
				conn.rollback();
			} catch (Exception e) {
			}
			System.err.println("An exception has been intercepted");
			ex.printStackTrace();
		}
		
		System.err.println("Update ende");
	}

}
