/*
 * Runs on its own thread: it logs on through SessionController with the system user from
 * RoiProperties and takes a connection from ConnectionUtils with auto-commit off. It prints the
 * isolation_level setting twice, inserts a row with id 6 into test_table and reads the table back
 * within the same transaction. It then waits two minutes before committing. During that wait the
 * insert stays uncommitted, which gives another connection a window to show what it sees of the
 * pending row.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TestSybaseInsert extends Thread{

	public TestSybaseInsert(){
		
	}
	
	public void run() {
		try{
			
			RoiProperties rp = new RoiProperties();
			CredentialObject credential = new CredentialObject();
			credential.setUserName(rp.getRoiSystemUser());
			credential.setPassWord(rp.getRoiSystemPassword());
			credential.setModulInfo("TestSybaseInsert");
			SessionController sessionController = SessionController.connect(credential);
			
			ConnectionUtils cu = new ConnectionUtils(sessionController);
			Connection conn = cu.getConnection();
			
			
			PreparedStatement pstmtT  = null;
			
			ResultSet rs;
			

			conn.setAutoCommit(false);

			System.err.println("Insert 1");
			// "option" is double-quoted so the database reads it as a column name of sysoption.
			pstmtT = conn.prepareStatement("select setting from sysoption where \"option\" = 'isolation_level'");
			rs = pstmtT.executeQuery();					
			rs.next();			
			System.err.println("Insert isolation_level: " + rs.getString(1));
			rs.close();
			pstmtT.close();			
			pstmtT = null;

			System.err.println("Insert 3");
			// Runs the same query as above, but reads the value by column name instead of by
			// index.
			pstmtT = conn.prepareStatement("select setting from sysoption where \"option\" = 'isolation_level'");
			rs = pstmtT.executeQuery();					
			rs.next();			
			System.err.println("Insert isolation_level: " + rs.getString("setting"));
			rs.close();
			pstmtT.close();			
			pstmtT = null;

			System.err.println("Insert 4");
			pstmtT = conn.prepareStatement("insert into test_table (id, testchar) values (?, ?)");
			pstmtT.setLong(1, 6);
			pstmtT.setString(2, "6");
			pstmtT.executeUpdate();
			pstmtT = null;
			
			System.err.println("Insert 5");
			pstmtT = conn.prepareStatement("select * from test_table");
			rs = pstmtT.executeQuery();					
			// Only the first row is printed, and it need not be the row just inserted, since the
			// query has no filter or ORDER BY.
			rs.next();			
			System.err.println("Insert: " + rs.getString("testchar"));
			rs.close();
			pstmtT.close();			
			pstmtT = null;
			
			System.err.println("Insert 6");
			
			// 120 sleeps of 1000 ms hold the transaction open for about two minutes before the
			// commit.
			for ( long i = 0; i < 120; i++) 
			{
				sleep(1000);
			}
			
		    System.err.println("Insert 7");
			conn.commit();
	    
			conn.close();
				 
		}catch (Exception e){
			e.printStackTrace(System.err);
		}
	}
					
					

	public static void main(String[] argv) {
		TestSybaseInsert tps= new TestSybaseInsert();
		// start calls run on a new thread, so main returns at once while the JVM stays alive until
		// that thread ends.
		tps.start();
	}

}
