/*
 * Starts 50 threads that each log in with the system credentials through their own
 * SessionController. Each thread draws 1002 sequence ids, prints the first and the last, and
 * disconnects, so logins, sequence requests and logouts overlap. doJob returns as soon as the
 * threads are started and does not wait for them.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.TemporaryContainerAccessor;

import java.util.Hashtable;

public class TestMultiUserLoginLogout {
	 private Hashtable seqHash = new java.util.Hashtable();
	 public TestMultiUserLoginLogout( ) {
	 }

	public void doJob() {
		try {
			int maxLogin = 50;
			ConcurrentThread[] ct1Arr = new ConcurrentThread[maxLogin];
			for (int i = 0; i < maxLogin; i++) {
				System.err.println("Starte thred " + i);
				ct1Arr[i] = new ConcurrentThread(i);
			}

			for (int i = 0; i < maxLogin; i++) {
				ct1Arr[i].start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the value as a key, so a repeated sequence value replaces its earlier entry and the
	 * table keeps each distinct value once; the method locks the outer instance.
	 */
	public synchronized void putSeq(Long seq) {
		seqHash.put(seq, "");
	}

	public class ConcurrentThread extends Thread {	
		private SessionController sessionController;
		private int threadNumber;
		private TemporaryContainerAccessor tca;
		
		private String path = null;
		
		public ConcurrentThread(int i) {
			try {
				threadNumber = i;
			} catch (Exception e) {
			}
		}

		public void login() {
			try {
				RoiProperties rp = new RoiProperties();
				valdator.roi.ejb.common.CredentialObject credential = new valdator.roi.ejb.common.CredentialObject();
				credential.setUserName(rp.getRoiSystemUser());
				credential.setPassWord(rp.getRoiSystemPassword());
				credential.setModulInfo("TestMultiUserLoginLogout");

				// Connection errors are swallowed here and leave sessionController null, so the
				// first getSequenceId in run throws a NullPointerException that run's catch
				// prints.
				sessionController = SessionController.connect(credential);
				System.err.println("Login " + threadNumber);

			} catch (Exception e) {
			}
		}

		public void run() {
			Long seq;

			try {
				login();
				
				seq = sessionController.getSequenceId();
				System.err.println("getFirst Sequence :" + seq.longValue());
				for (int i = 0; i < 1000; i++) {
					seq = sessionController.getSequenceId();
				}
				seq = sessionController.getSequenceId();
				System.err.println("getLast Sequence :" + seq.longValue());
				
				sessionController.disconnect();
				System.err.println("--> Logout " + threadNumber);
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		}
	}
	
	public static void main(String[] args) {
		TestMultiUserLoginLogout tca = new TestMultiUserLoginLogout();
		tca.doJob();
	}
}
