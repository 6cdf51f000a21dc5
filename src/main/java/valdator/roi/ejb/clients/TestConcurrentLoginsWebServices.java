/*
 * Drives a load test of concurrent web-service logins. doJob starts 10000 ConcurrentThread
 * instances one by one, pausing a random 0 to 1999 ms between starts. Each thread logs in with a
 * fixed user. If the reply reports a connection, it queries the session info and logs out, passing
 * the web-service session id taken from the login reply. The threads share only standard error,
 * where every message carries the thread's index. doJob never joins them, so it can finish while
 * the last threads are still running.
 */
package valdator.roi.ejb.clients;

import valdator.agceptit.dynawebservices.client.beans.ExtendedLoginRequestBean;
import valdator.agceptit.dynawebservices.client.beans.ExtendedLoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LogoutRequestBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.ngos.dynawebservices.client.beans.system.GetSessionInfoRequestBean;
import valdator.ngos.dynawebservices.client.beans.system.GetSessionInfoResponseBean;
import valdator.roi.ejb.common.CredentialObject;

import java.util.Hashtable;
import java.util.Random;

public class TestConcurrentLoginsWebServices
{
    /**
     * Written only through putSeq, which is synchronized so that several threads may add keys at
     * once; the empty string is just a placeholder value, because only the key set carries
     * meaning.
     */
    private Hashtable seqHash = new Hashtable();
	public CredentialObject credential = null;

	public void doJob()
	{
		try
		{

            // Seeding with the current time gives each run a different sequence of start delays.
            Random rand = new Random(System.currentTimeMillis());

			for(int i=0;i<10000;i++)
			{
                TestConcurrentLoginsWebServices.ConcurrentThread ct1   = new TestConcurrentLoginsWebServices.ConcurrentThread(i);
                ct1.start();
                // nextInt(2000) yields 0 to 1999 ms, so starting all 10000 threads takes about
                // 10000 s on average.
                int wait   = rand.nextInt(2000);
                Thread.currentThread().sleep(wait);
                System.err.println(((i+1))+" angemeldet...");
			}

		    System.err.println("H1: "+Thread.currentThread().hashCode());

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

    public synchronized void putSeq(Long seq)
    {
        seqHash.put(seq,"");
    }

    public static void main(String[] args)
    {
        TestConcurrentLoginsWebServices tcaws  = new TestConcurrentLoginsWebServices();
        tcaws.doJob();
    }


    /**
     * An inner (non-static) class, so every thread holds a reference to the enclosing test object;
     * count only labels its output.
     */
    public class ConcurrentThread extends Thread
    {
        private int count = 0;

        public ConcurrentThread(int count)
        {
            this.count = count;
        }

        public void run()
        {
            try
            {

                DynaWebservicesCall  call   = new DynaWebservicesCall("http://10.0.0.102/dynawebservices/call");

                String               user   = "demo_user";
                String               pass   = "PASSWORD_PLACEHOLDER";

                ExtendedLoginRequestBean             loginRB  = new ExtendedLoginRequestBean();
                loginRB.setUserName(user);
                loginRB.setPassWord(pass);
                loginRB.setModuleInfo("ngosGinaLogin");
                loginRB.setClientInfo("00-00-00-00-00");
                // Passing null as the session id starts a fresh login rather than reusing an
                // existing web-service session.
                ExtendedLoginResponseBean loginRespB = call.extendedLogin(null, loginRB);


                System.err.println("Login ("+count+")");

                // When not connected, no session id is used and the thread goes straight to its
                // final message.
                boolean connected = loginRespB.getConnected();
                if(connected)
                {
                    System.err.println("connect ("+count+")");

                    GetSessionInfoRequestBean gsiRequestBean   = new GetSessionInfoRequestBean();
                    gsiRequestBean.setActive(true);
                    gsiRequestBean.setModuleInfo("ngosGinaLogin");
                    gsiRequestBean.setUserName(user);
                    gsiRequestBean.setIgnoreActiveSession(true);
                    // The generic service call needs the service name, the method name and the
                    // expected response class; the cast matches the class passed in.
                    GetSessionInfoResponseBean gsiResponseBean  = (GetSessionInfoResponseBean)call.callStaticService(loginRespB.getWsSessionId(),"NgOSSystemService", "getSessionInfo",GetSessionInfoResponseBean.class,gsiRequestBean);
                    if(  gsiResponseBean.getModuleInfo()!=null)
                    {

                    }
                    // The logout uses the same session id as the info query, closing the session
                    // this thread opened.
                    call.logout(loginRespB.getWsSessionId(), new LogoutRequestBean());

                    System.err.println("Logout ("+count+")");
                }
                System.err.println("fertig ("+count+")");
            }
            catch(Throwable e)
            {
                // Throwable is caught so that any failure, errors included, is reported with the
                // thread index instead of silently ending the thread.
                System.err.println("Exception :  ("+count+")");
                e.printStackTrace(System.err);
            }
        }
    }
}
