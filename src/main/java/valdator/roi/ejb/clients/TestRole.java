/*
 * Logs in as the system user from RoiProperties with @d4wdemo_vb appended to the name, then prints
 * the name of the logged-in user and of the role the session reports.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

import java.util.Hashtable;

public class TestRole {
  private Hashtable seqHash = new Hashtable();
  
  public TestRole() {
  }
  
  public void doJob() {
    try {
      RoiProperties rp = new RoiProperties();
      CredentialObject credential = new CredentialObject();
      // The suffix after @ is part of the user name passed to connect; the role printed below is
      // taken from the resulting session.
      credential.setUserName(rp.getRoiSystemUser()+"@d4wdemo_vb");
	    credential.setPassWord(rp.getRoiSystemPassword());
	    credential.setModulInfo("TestRole");
	    SessionController sessionController = SessionController.connect(credential);
	    System.err.println("User : " + sessionController.getLoginUser().getName());
	    System.err.println("Role : " + sessionController.getRole().getName());
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  
  public static void main(String[] args) {
    TestRole tca = new TestRole();
    tca.doJob();
  }
}
