/*
 * Login stress test: doJob starts 1000 threads with random pauses between starts. Each thread
 * builds its own credentials from RoiProperties and opens its own session. It loads one folder by
 * path, calls reconnectIfNeeded, prints the folder's name and disconnects. A failure is printed
 * only for its thread and does not stop the others.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

import java.util.Hashtable;
import java.util.Random;

public class TestConcurrentLogins
{
    private Hashtable seqHash = new Hashtable();
    public CredentialObject credential = null;
    
    public void doJob()
    {
        try
        {
            Random rand = new Random(System.currentTimeMillis());
            for (int i = 0; i <1000 ; i++)
            {
                ConcurrentThread ct1 = new ConcurrentThread();
                ct1.start();
                // nextInt(4) yields 0 to 3, so thread starts are at most 3 ms apart; sleep is
                // static and pauses the calling thread.
                int wait = rand.nextInt(4);
                Thread.currentThread().sleep(wait);
                System.err.println(i+" angemeldet (2)...");
            }
            System.err.println("H1: "+Thread.currentThread().hashCode());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public synchronized void putSeq(Long seq)
    {
        seqHash.put(seq, "");
    }

    public static void main(String[] args)
    {
        TestConcurrentLogins tca = new TestConcurrentLogins();
        tca.doJob();
    }

    public class ConcurrentThread extends Thread
    {
        public void run()
        {
            try
            {
                RoiProperties rp = new RoiProperties();
                // Each thread builds and connects with its own credential object.
                CredentialObject credential = new CredentialObject();
                credential.setUserName(rp.getRoiSystemUser());
                credential.setPassWord(rp.getRoiSystemPassword());
                credential.setModulInfo("TestConcurrentLogins");
                
                
                // Connect, lookup and disconnect all happen in this thread, so each session lasts
                // for one lookup only.
                SessionController sessionController = SessionController.connect(credential);
                    GlobalObjectClientBean go = sessionController.findGlobalObjectByPath("/valdator/roi/Files");
                    sessionController.reconnectIfNeeded();
                    System.err.println(go.getName());
                    sessionController.disconnect();
            }
            catch (Exception e)
            {
                e.printStackTrace(System.err);
            }
        }
    }
}
