/*
 * Base for tests that need a session: startTestIntern connects with the system credentials and
 * then runs the subclass's startTest. Any exception is printed instead of thrown.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

public abstract class TestBase
{
  protected SessionController sessionController = null;

  public void connect()
  {
    try
    {
      RoiProperties rp = new RoiProperties ();
      CredentialObject credential = new CredentialObject ();
      credential.setUserName (rp.getRoiSystemUser ());
      credential.setPassWord (rp.getRoiSystemPassword ());
      credential.setModulInfo("TestBase");
      sessionController = SessionController.connect (credential);

    }
    catch (Exception e)
    {
      // A failed connect is only printed, so sessionController stays null and startTest still
      // runs.
      e.printStackTrace ();
      System.out.println ("Exception: " + e.getMessage ());
    }
    
  }

  public abstract void startTest() throws Exception;

  protected void startTestIntern()
  {
    try
    {
      connect();
      startTest();
      System.err.println ("finished");
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
    }
  }
}
