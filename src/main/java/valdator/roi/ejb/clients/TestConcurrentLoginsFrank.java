/*
 * Login stress test in which doJob builds one credential object from the system user's properties
 * and stores it in the public credential field. It then starts 200 threads that all connect with
 * that same object. Each thread looks up a directory user by a fixed email address, prints the
 * user's name and disconnects. An exception in any thread exits the JVM.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

import java.util.Hashtable;
import java.util.Random;

public class TestConcurrentLoginsFrank
{
    private Hashtable seqHash = new Hashtable();
    public CredentialObject credential = null;
    
    public void doJob()
    {
        try
        {
            RoiProperties rp = new RoiProperties();
            // Set before the first thread starts, so every thread's connect call reads this same
            // instance.
            credential = new CredentialObject();
            credential.setUserName(rp.getRoiSystemUser());
            credential.setPassWord(rp.getRoiSystemPassword());
            credential.setModulInfo("TestConcurrentLogins");
            
            Random rand = new Random(System.currentTimeMillis());
            for (int i = 0; i <200 ; i++)
            {
                ConcurrentThread ct1 = new ConcurrentThread();
                ct1.start();
                // nextInt(40) yields 0 to 39, so thread starts are spaced 0 to 39 ms apart.
                int wait = rand.nextInt(40);
                Thread.currentThread().sleep(wait);
                System.err.println(i+" angemeldet...");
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
        TestConcurrentLoginsFrank tca = new TestConcurrentLoginsFrank();
        tca.doJob();
    }

    public class ConcurrentThread extends Thread
    {
        public void run()
        {
            try
            {
                SessionController sessionController = SessionController.connect(credential);
                DirectoryUserObjectClientBean go = sessionController.getDirectoryUserFromEmailAddress("demo_user@mail.example");
                System.err.println(go.getName());
                sessionController.disconnect();
            }
            catch (Exception e)
            {
                e.printStackTrace(System.err);
                // One failed login or lookup ends the whole program, including threads still
                // running.
                System.exit(0);
            }
        }
    }
}
