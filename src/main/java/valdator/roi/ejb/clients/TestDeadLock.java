/*
 * Holds a write on one object open inside a transaction for a pause, then touches a second object
 * before ending the transaction. doJob logs in as the system user, begins a transaction and writes
 * the name of "/valdator/roi" back to itself. It then blocks on a helper thread for up to 30
 * seconds, looks up "/valdator/roi/Files" and ends the transaction. On any exception it tries to
 * abort the transaction and prints the stack trace.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

public class TestDeadLock
{

  public TestDeadLock()
  {
  }

  public void doJob()
  {
    RoiTransactionHandler rth=null;
    try
    {
      RoiProperties rp = new RoiProperties();
      CredentialObject credential = new CredentialObject();
      credential.setUserName(rp.getRoiSystemUser());
      credential.setPassWord(rp.getRoiSystemPassword());
      credential.setModulInfo("TestDeadLock");
      SessionController sessionController = SessionController.connect(credential);

      String path2 = "/valdator/roi/Files";
      String path1 = "/valdator/roi";

      rth = new RoiTransactionHandler();
      rth.begin();
      GlobalObjectClientBean globalObject1 = sessionController.findGlobalObjectByPath(path1);
      // Writing the name back unchanged still goes through the setter inside the open transaction,
      // which is what the "changed" log line refers to.
      globalObject1.setName(globalObject1.getName());
      System.err.println("changed: "+path1);

      WaitThread wt = new WaitThread();
      wt.start();
      // join waits at most 30000 ms and the helper sleeps 20000 ms, so the pause normally ends
      // after about 20 seconds while the transaction stays open.
      wt.join(30*1000);

      sessionController.findGlobalObjectByPath(path2);
      System.err.println("changed: "+path2);
      rth.end();

      System.err.println("finished");
    }
    catch (Exception e)
    {
      try
      {
        rth.abort();
      }
      catch (Exception ee)
      {
      }
      e.printStackTrace();
    }

  }

  public static void main(String[] args)
  {
    TestDeadLock tdl = new TestDeadLock();
    tdl.doJob();
  }

  /**
   * Only sleeps for 20 seconds; an interruption or other exception ends the sleep silently.
   */
  private class WaitThread extends Thread
  {

    @Override
    public void run()
    {
      try
      {
        sleep(20*1000);
      }
      catch (Exception e)
      {
      }

    }
  }
}
