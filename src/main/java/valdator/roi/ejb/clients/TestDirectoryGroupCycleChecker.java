/*
 * Asks DirectoryGroupCycleChecker whether two named directory groups form a cycle when the second
 * is taken as a member of the first, and prints the answer. main connects with literal
 * credentials, wraps the session in the test object and runs test(). Any exception is printed, and
 * the end message follows in every case.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.DirectoryGroupCycleChecker;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

public class TestDirectoryGroupCycleChecker
{

  private SessionController sessionController = null;

  public TestDirectoryGroupCycleChecker(SessionController sessionController)
  {
    this.sessionController=sessionController;
  }
  

  
  public void test() throws Exception
  {
    // Both groups are looked up by fixed names; the first goes to hasCycle as the group and the
    // second as the member.
    DirectoryGroupObjectClientBean group = sessionController.getGroupByName("GRP_S0_GRUPPIERUNG_HM.PS");
    DirectoryGroupObjectClientBean member = sessionController.getGroupByName("GRP_COCKPIT");

    DirectoryGroupCycleChecker directoryGroupCycleChecker = new DirectoryGroupCycleChecker();
    // The boolean result is only printed, not checked, so the run does not fail on a detected
    // cycle.
    System.err.println("Group has Cycle : "+directoryGroupCycleChecker.hasCycle(group,member));
  }
  
  public static void main(String[] args)
  {
    System.err.println("Hallo");
    try
    {
      new RoiProperties();
      CredentialObject credential = new CredentialObject();
      credential.setUserName("roi");
      credential.setPassWord("<password>");
      credential.setModulInfo("TestDirectoryGroupCycleChecker");
      SessionController sessionController = SessionController.connect(credential);
      
      TestDirectoryGroupCycleChecker testDirectoryGroupCycleChecker=new TestDirectoryGroupCycleChecker(sessionController);
      testDirectoryGroupCycleChecker.test();
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
    }    
    System.err.println("Ende Programm");
  }
  
  
   

}
