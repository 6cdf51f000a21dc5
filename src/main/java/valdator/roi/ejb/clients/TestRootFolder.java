/*
 * Connects with the system user from RoiProperties and prints one "id, name" line for each item of
 * the root folder.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

/**
 * Lists the id and name of every item in the root folder.
 */
public class TestRootFolder {


  public TestRootFolder() {
    try {
      RoiProperties rp = new RoiProperties();
      CredentialObject credential = new CredentialObject();
      credential.setUserName(rp.getRoiSystemUser());
	    credential.setPassWord(rp.getRoiSystemPassword());
	    credential.setModulInfo("TestRootFolder");
	    SessionController sessionController = SessionController.connect(credential);
	    
			
	    // getItems is called once and its array is walked in order; an error anywhere, including a
	    // failed connect, ends in the catch below, which prints the stack trace and the message.
	    GlobalObjectClientBean [] subItems = sessionController.getRootFolder().getItems();
	    int len = subItems.length;
	    for(int i=0;i<len;i++) {
	      System.err.println(subItems[i].getId() + ", " + subItems[i].getName());
	    }
	    
			
      System.err.println("Finished");
    }
    catch (Exception e) {
      e.printStackTrace();
      System.out.println("Exception: " + e.getMessage());
    }

  }

  public static void main(String[] args) {
    new TestRootFolder();
  }
}
