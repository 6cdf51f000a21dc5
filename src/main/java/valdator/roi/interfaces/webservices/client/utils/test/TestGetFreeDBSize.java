/*
 * Queries a server through the web-service client for its free database size and prints the number
 * of bytes to standard error. main logs in and, if connected, calls test, which wraps the single
 * request in a transaction. The transaction id is cleared after a successful end. A non-null id
 * left in the finally block triggers an abort.
 */
package valdator.roi.interfaces.webservices.client.utils.test;

import valdator.commons.string.StringUtils;
import valdator.roi.interfaces.webservices.client.beans.administration.GetFreeDBSizeResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.system.TransactionResponseBean;
import valdator.roi.interfaces.webservices.client.utils.administration.WsGetFreeDBSize;
import valdator.roi.interfaces.webservices.client.utils.common.WsProperties;
import valdator.roi.interfaces.webservices.client.utils.system.WsAbortTransaction;
import valdator.roi.interfaces.webservices.client.utils.system.WsBeginTransaction;
import valdator.roi.interfaces.webservices.client.utils.system.WsEndTransaction;

public class TestGetFreeDBSize extends TestBaseClass {

	/**
	 * Takes credentials from args[0] and args[1] and the URL from WsProperties. It needs at least
	 * two arguments, which main ensures.
	 */
	public TestGetFreeDBSize(String[] args) {
		setUserName(args[0]);
		setPassWord(args[1]);

		WsProperties prop = new WsProperties();
		setUrl(prop.getWebServiceUrl());
	}

	public void test(LoginResponseBean loginResponseBean) throws Exception {
		StringUtils su = new StringUtils();
		String transactionId = null;
		TransactionResponseBean beginResponse = null;
		WsBeginTransaction wsBeginTransaction = null;

		try {
			wsBeginTransaction = new WsBeginTransaction(loginResponseBean, getUrl());
			int transactionTimeout = 30;
			wsBeginTransaction.setTransactionTimeout(transactionTimeout);
			beginResponse = wsBeginTransaction.doWs();
			checkResponseError(beginResponse);
			// The transaction id from the begin call is passed to the size request and to the end
			// or abort call.
			transactionId = beginResponse.getTransactionId();

			WsGetFreeDBSize wsgfdbs = new WsGetFreeDBSize(loginResponseBean, getUrl(), transactionId);
			GetFreeDBSizeResponseBean responseBean = wsgfdbs.doWs();
			checkResponseError(responseBean);

			// The value is printed as returned, followed by the unit "Byte".
			System.err.println("FreeDBSize : "+responseBean.getFreeDBSize()+" Byte");

			WsEndTransaction wsEndTransaction = new WsEndTransaction(loginResponseBean, getUrl(), transactionId);
			wsEndTransaction.doWs();
			checkResponseError(beginResponse);
			// With the id cleared, the finally block skips the abort. If anything above throws,
			// the id is still set and the transaction is aborted.
			transactionId = null;

		} catch (Exception e) {
			e.printStackTrace(System.err);
		} finally {
			// An exception from the abort call is not caught here and leaves test.
			if (transactionId != null) {
				System.err.println("\n\n ------- Transaction ABORT ----------\n\n");
				WsAbortTransaction wsAbortTransaction = new WsAbortTransaction(loginResponseBean, getUrl(), transactionId);
				wsAbortTransaction.doWs();
				transactionId = null;
			}
		}
	}

	/**
	 * Prints usage when fewer than two arguments are given. Otherwise it logs in and runs test
	 * only if the login response reports a connection. "ende test" prints whether or not an
	 * exception occurred.
	 */
	public static void main(String[] args) {
		if (args.length < 2) {
			System.err.println("Usage: TestGetFreeDBSize <UserName> <PassWord>");
		} else {
			try {
				TestGetFreeDBSize test = new TestGetFreeDBSize(args);
				LoginResponseBean loginResponseBean = test.runLogin(test.getUserName(), test.getPassWord(), test.getUrl());
				if (loginResponseBean.getConnected()) {
					test.test(loginResponseBean);
				}
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
			System.err.println("ende test");

		}
	}
}
