/*
 * Logs on the same way as TestSybaseInsert and, with auto-commit off, prints the connection's
 * isolation_level setting twice. It then queries test_table every half second and prints each
 * row's testchar with the pass number and the row number. If it runs while another connection
 * holds an uncommitted insert, the output shows whether and when that row becomes visible under
 * the reported isolation level.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TestSybaseSelect {

	public void doTest(){
		try{
			
			RoiProperties rp = new RoiProperties();
			CredentialObject credential = new CredentialObject();
			credential.setUserName(rp.getRoiSystemUser());
			credential.setPassWord(rp.getRoiSystemPassword());
			credential.setModulInfo("TestSybaseSelect");
			SessionController sessionController = SessionController.connect(credential);
			
			ConnectionUtils cu = new ConnectionUtils(sessionController);
			Connection conn = cu.getConnection();

			PreparedStatement pstmtT  = null;
			
			ResultSet rs;
			

			conn.setAutoCommit(false);

			System.err.println("Select 1");
			pstmtT = conn.prepareStatement("select setting from sysoption where \"option\" = 'isolation_level'");
			rs = pstmtT.executeQuery();					
			rs.next();			
			System.err.println("Select isolation_level: " + rs.getString("setting"));
			rs.close();
			pstmtT.close();			
			pstmtT = null;

			System.err.println("Select 3");
			pstmtT = conn.prepareStatement("select setting from sysoption where \"option\" = 'isolation_level'");
			rs = pstmtT.executeQuery();					
			rs.next();			
			System.err.println("Select isolation_level: " + rs.getString("setting"));
			rs.close();
			pstmtT.close();			
			pstmtT = null;

			
			System.err.println("Select 4");

			// i counts passes through the outer loop and j counts rows within one pass, so "Select
			// (3,1)" is the second row of the fourth pass.
			int i = 0;
			boolean run = true;
			// run is not changed inside the loop, so the loop repeats until a query throws or the
			// sleep is interrupted, and either case lands in the catch below.
			while(run){
				int j = 0;
				// Each pass prepares a new statement, and all passes share one transaction because
				// nothing inside the loop commits.
				pstmtT = conn.prepareStatement("select * from test_table");
				rs = pstmtT.executeQuery();					
				while(rs.next()){
					System.err.println("Select ("+i+","+j+"): " + rs.getString("testchar"));
					j++;
				}
				rs.close();
				pstmtT.close();			
				pstmtT = null;
				Thread.sleep(500);
				i++;
			}
			
		    System.err.println("Select 5");
			conn.commit();
	    
			conn.close();
				 
		}catch (Exception e){
			e.printStackTrace(System.err);
		}
	}
					
	
	public static void main(String[] argv) {	
		TestSybaseSelect tpi = new TestSybaseSelect();
		tpi.doTest();
	}

}
