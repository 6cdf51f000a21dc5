/*
 * Logs in as the system user and deletes the global object with one fixed id if the lookup returns
 * an object. All work happens in the constructor, so main only has to instantiate the class;
 * failures are printed and "Finished" is written either way.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

public class TestDeleteDeletedObject
{

  public TestDeleteDeletedObject()
  {

    try
    {
      RoiProperties rp = new RoiProperties();
      CredentialObject credential = new CredentialObject();
      credential.setUserName(rp.getRoiSystemUser());
      credential.setPassWord(rp.getRoiSystemPassword());
      credential.setModulInfo("TestDeleteDeletedObject");
      SessionController sessionController = SessionController.connect(credential);
      
      GlobalObjectClientBean object=sessionController.getGlobalObjectById(new Long(3616056));
      // A null lookup result skips the delete, while any exception from the lookup or the delete
      // goes to the catch below.
      if (object!=null)
        object.delete();
      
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
    new TestDeleteDeletedObject();
  }
}
