/*
 * Runs a client-managed transaction against a remote server: the constructor builds a JNDI
 * InitialContext from three keys of the jndi resource bundle, and doJob, which needs that context,
 * begins a UserTransaction, lists the root names, calls performTransactionTest on a
 * TransactionTest bean twice and commits. Exceptions from the first bean call are swallowed, while
 * any from the second call, the lookups or the commit lead to a rollback attempt whose own failure
 * is ignored.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.interfaces.home.TransactionTestHome;
import valdator.roi.ejb.interfaces.remote.TransactionTestRemote;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.naming.InitialContext;
import javax.transaction.UserTransaction;

public class TransactionTest {
	private InitialContext ic = null;

	public TransactionTest() throws Exception{
		ResourceBundle prb = PropertyResourceBundle.getBundle("jndi");
		Hashtable env = null;
		env = new Hashtable();
		env.put("java.naming.provider.url", prb.getString("java.naming.provider.url"));
		env.put("java.naming.factory.initial", prb.getString("java.naming.factory.initial"));
		env.put("java.naming.factory.url.pkgs", prb.getString("java.naming.factory.url.pkgs"));
		ic = new InitialContext(env);
	}

	public void doJob() throws Exception {
		UserTransaction userTa = null;
		try {
			userTa = (UserTransaction) ic.lookup("UserTransaction");
			System.err.println(userTa.getClass().getName());

			userTa.begin();

			Enumeration ne = ic.list("/");
			while (ne.hasMoreElements()) {
				System.err.println(ne.nextElement());
			}
			System.err.println("State: " + userTa.getStatus());
			try {
				TransactionTestHome tth = (TransactionTestHome) ic.lookup("ejb/TransactionTest");
				TransactionTestRemote ttr = tth.create();
				ttr.performTransactionTest();
			} catch (Exception xx) {
			}

			// Looks UserTransaction up again to print the status seen through a fresh lookup after
			// the first bean call, while begin and commit both go through userTa.
			UserTransaction userTa1 = (UserTransaction) ic.lookup("UserTransaction");
			System.err.println("Status2 : " + userTa1.getStatus());
			TransactionTestHome tth = (TransactionTestHome) ic.lookup("ejb/TransactionTest");
			TransactionTestRemote ttr = tth.create();
			ttr.performTransactionTest();
			userTa.commit();
			
			

		} catch (Exception e) {
			e.printStackTrace();
			try {
				// If the first lookup failed, userTa is still null here and this call throws,
				// which the inner catch drops.
				userTa.rollback();
				System.err.println("State: " + userTa.getStatus());
			} catch (Exception xx) {
			}

		}
		
	}
	public static void main(String args[]){
		System.err.println("Hallo");
		try{
			TransactionTest tt=new TransactionTest();
			tt.doJob();
			System.err.println("Thats it!");
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("Exception: " + e.getMessage());
		}
	}
}
