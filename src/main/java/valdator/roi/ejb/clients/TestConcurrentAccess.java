/*
 * Stress test that runs twenty threads in endless loops over three SessionController connections,
 * all made with the system user's credentials. The whole JVM exits as soon as getSequenceId
 * returns an id a second time or any call fails. Each ConcurrentThread reloads the object at its
 * path, prints its class id, name and folder path, and writes the name back unchanged. It then
 * records the sequence id in seqHash, which all threads share. doJob only starts the threads and
 * returns, so the run ends only through System.exit.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.TemporaryContainerAccessor;

import java.util.Hashtable;

public class TestConcurrentAccess
{
    /**
     * Shared by all ConcurrentThread instances; keys are sequence ids and values are empty
     * strings, and Hashtable synchronizes each call.
     */
    private Hashtable seqHash = new Hashtable();
    
    public void doJob()
    {
        try
        {
            RoiProperties rp = new RoiProperties();
            CredentialObject credential = new CredentialObject();
            credential.setUserName(rp.getRoiSystemUser());
            credential.setPassWord(rp.getRoiSystemPassword());
            credential.setModulInfo("TestConcurrentAccess");
            SessionController sessionController = SessionController
                    .connect(credential);
            SessionController sessionController1 = SessionController
                    .connect(credential);
            SessionController sessionController2 = SessionController
                    .connect(credential);

            TemporaryContainerAccessor tca = null;

            // Connections are handed out in rotation, so sessionController serves 7 threads,
            // sessionController1 serves 7 and sessionController2 serves 6, all at once. Threads 1
            // and 2 load /valdator/roi/Files and the other eighteen load /valdator/roi. Threads 1
            // to 5 print unique numbers, and the last fifteen all print 6.
            ConcurrentThread ct1 = new ConcurrentThread(sessionController, tca,
                    1,"/valdator/roi/Files");
            ConcurrentThread ct2 = new ConcurrentThread(sessionController1,
                    tca, 2,"/valdator/roi/Files");
            ConcurrentThread ct3 = new ConcurrentThread(sessionController2,
                    tca, 3,"/valdator/roi");
            ConcurrentThread ct4 = new ConcurrentThread(sessionController,
                     tca, 4,"/valdator/roi");
            ConcurrentThread ct5 = new ConcurrentThread(sessionController1,
                     tca, 5,"/valdator/roi");
            ConcurrentThread ct6 = new ConcurrentThread(sessionController2,
                    tca, 6,"/valdator/roi");
            
            ConcurrentThread ct7 = new ConcurrentThread(sessionController,
                   tca, 6,"/valdator/roi");
            ConcurrentThread ct8 = new ConcurrentThread(sessionController1,
                   tca, 6,"/valdator/roi");
            ConcurrentThread ct9 = new ConcurrentThread(sessionController2,
                   tca, 6,"/valdator/roi");
            
            ConcurrentThread ct10 = new ConcurrentThread(sessionController,
                    tca, 6,"/valdator/roi");
            ConcurrentThread ct11 = new ConcurrentThread(sessionController1,
                    tca, 6,"/valdator/roi");
            ConcurrentThread ct12 = new ConcurrentThread(sessionController2,
                    tca, 6,"/valdator/roi");
            
            ConcurrentThread ct13 = new ConcurrentThread(sessionController,
                    tca, 6,"/valdator/roi");
            ConcurrentThread ct14 = new ConcurrentThread(sessionController1,
                    tca, 6,"/valdator/roi");
            ConcurrentThread ct15 = new ConcurrentThread(sessionController2,
                    tca, 6,"/valdator/roi");
            
            ConcurrentThread ct16 = new ConcurrentThread(sessionController,
                    tca, 6,"/valdator/roi");
            ConcurrentThread ct17 = new ConcurrentThread(sessionController1,
                    tca, 6,"/valdator/roi");
            ConcurrentThread ct18 = new ConcurrentThread(sessionController2,
                    tca, 6,"/valdator/roi");
            
            ConcurrentThread ct19 = new ConcurrentThread(sessionController,
                    tca, 6,"/valdator/roi");
            ConcurrentThread ct20 = new ConcurrentThread(sessionController1,
                    tca, 6,"/valdator/roi");
            
            

            ct1.start();
            ct2.start();
            ct3.start();
            ct4.start();
            ct5.start();
            ct6.start();
            
            ct7.start();
            ct8.start();
            ct9.start();
            
            ct10.start();
            ct11.start();
            ct12.start();
            
            ct13.start();
            ct14.start();
            ct15.start();
            
            ct16.start();
            ct17.start();
            ct18.start();
            
            ct19.start();
            ct20.start();
            
            
   
            // Printed right after the starts; the main thread then leaves doJob while the
            // non-daemon worker threads keep the JVM running.
            System.err.println("H1: "+Thread.currentThread().hashCode());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Synchronized write only. run checks for a duplicate through the previous value returned by put,
     * so the check and the store happen in one call.
     */
    public synchronized void putSeq(Long seq)
    {
        seqHash.put(seq, "");
    }

    public static void main(String[] args)
    {
        TestConcurrentAccess tca = new TestConcurrentAccess();
        tca.doJob();
    }

    /**
     * Declared as an inner class so run can reach seqHash and putSeq of the enclosing instance.
     */
    public class ConcurrentThread extends Thread
    {
        private SessionController     sessionController;
        private int                   threadNumber;
        private TemporaryContainerAccessor tca;
        private String path = null;

        public ConcurrentThread(SessionController sessionController,
                TemporaryContainerAccessor tca, int threadNumber,String path)
        {
            this.sessionController = sessionController;
            this.threadNumber = threadNumber;
            this.tca = tca;
            this.path = path;
        }

        public void run()
        {
            GlobalObjectClientBean go = null;
            while(true)
            {
                try
                {
                    go = sessionController.findGlobalObjectByPath(path);
                    System.err.println(go.getClassId());
                    System.err.println(go.getName()+", "+threadNumber);
                    // Writing the unchanged name back makes each pass perform a write call on the
                    // server as well as reads.
                    go.setName(go.getName());
                    System.err.println(go.getAnyFolderPath());
                    // a sequence id handed out twice ends the test
                    Long seqId = sessionController.getSequenceId();
                    System.err.println("SeqId: "+seqId);
                    // put returns the previous value for the key, so non-null means an earlier
                    // pass already stored this id; e.g. if two passes both get 42, the second put
                    // returns "" and the JVM exits.
                    if (seqHash.put(seqId, "") != null)
                    {
                        System.err.println("SequenceId bereits vorhanden: "+seqId);
                        System.exit(0);
                    }
                    else
                    {
                        putSeq(seqId);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace(System.err);
                    // Any exception ends the whole program, not just this thread.
                    System.exit(0);
                }
            }
        }
    }
}
