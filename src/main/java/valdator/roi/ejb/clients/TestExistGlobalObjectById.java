/*
 * Times repeated existence checks on two fixed global object ids and then prints whether each id
 * exists. The constructor logs in as the system user and does all the work; main only instantiates
 * it.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

public class TestExistGlobalObjectById
{
  public TestExistGlobalObjectById()
  {
    
    try
    {
      RoiProperties rp = new RoiProperties();
      CredentialObject credential = new CredentialObject();
      credential.setUserName(rp.getRoiSystemUser());
      credential.setPassWord(rp.getRoiSystemPassword());
      credential.setModulInfo("TestExistGlobalObjectById");
      SessionController sessionController = SessionController.connect(credential);
      
      long time = System.currentTimeMillis();
      // 1000 passes of two calls each put 2000 checks into the printed time; the results inside
      // the loop are discarded.
      for (int i=0;i<1000;i++)
      {
        sessionController.existGlobalObjectById(new Long(11000));
        // The l suffix is needed because 83747923874 exceeds the int maximum of 2147483647.
        sessionController.existGlobalObjectById(new Long(83747923874l));
      }
      System.err.println("time : "+(System.currentTimeMillis()-time));
      
      System.err.println("Exist 11000 "+sessionController.existGlobalObjectById(new Long(11000)));
      System.err.println("Exist 83747923874 "+sessionController.existGlobalObjectById(new Long(83747923874l)));
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      System.out.println("Exception: " + ex.getMessage());
    }    
    System.err.println("Finished");
  }

  public static void main(String[] args)
  {
    new TestExistGlobalObjectById();
  }
}
