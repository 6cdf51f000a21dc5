/*
 * Runs a manual check of the group-membership web service against a live server, printing results
 * to standard error. main logs in through the base class and, only if the login reports a
 * connection, calls test. test opens one transaction, looks up a directory user's ID by name, then
 * asks for that user's groups three times with different depth and uniqueness settings. The same
 * transaction id goes to every request. The transaction is ended on success and aborted in the
 * finally block if the work stopped early.
 */
package valdator.roi.interfaces.webservices.client.utils.test;

import valdator.commons.string.StringUtils;
import valdator.roi.interfaces.webservices.client.beans.common.ItemBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.items.ItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.system.TransactionResponseBean;
import valdator.roi.interfaces.webservices.client.utils.administration.WsGetAssociatedGroupsOfDirectoryObject;
import valdator.roi.interfaces.webservices.client.utils.common.WsProperties;
import valdator.roi.interfaces.webservices.client.utils.items.WsGetObjectByAttribute;
import valdator.roi.interfaces.webservices.client.utils.system.WsAbortTransaction;
import valdator.roi.interfaces.webservices.client.utils.system.WsBeginTransaction;
import valdator.roi.interfaces.webservices.client.utils.system.WsEndTransaction;


public class TestGetAssociatedGroupsOfDirectoryObject extends TestBaseClass {

	/**
	 * Reads the user name and password from the first two arguments, so args must have at least
	 * two elements; main checks this before constructing. The service URL comes from WsProperties
	 * rather than from the command line.
	 */
	public TestGetAssociatedGroupsOfDirectoryObject(String[] args) {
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
			// This id ties every later request to the one transaction that was just opened, and
			// the finally block uses it to decide whether an abort is needed.
			transactionId = beginResponse.getTransactionId();

			// Finds the directory user whose NAME is exactly "d4wdemo_gl" (case-sensitive). Only
			// ID is requested, so attribute index 0 below is the id.
			WsGetObjectByAttribute wsgoba = new WsGetObjectByAttribute(loginResponseBean, getUrl(), transactionId);
			wsgoba.setAttributeName("NAME");
			wsgoba.setAttributeValue("d4wdemo_gl");
			wsgoba.setOperator("=");
			wsgoba.setAttributeValueDataType(0);
			wsgoba.setIgnoreCase(false);
			wsgoba.setObjectClassName("DirectoryUserObject");
			wsgoba.setAttributeNames(new String[] { "ID" });

			ItemsResponseBean itemsResponseBean = wsgoba.doWs();
			checkResponseError(itemsResponseBean);

			ItemBean[] items = itemsResponseBean.getItems();
			// If the lookup returns no items, userID stays 0 and the three group queries below
			// still run with object id 0.
			long userID = 0;
			if (items != null) {
				for (int i = 0, len = items.length; i < len; i++) {
					// Double-quote characters are removed before parsing. A value that is not a
					// number throws NumberFormatException, which the catch prints and the finally
					// turns into an abort.
					userID = new Long(su.strReplace(items[i].getAttributes()[0], "\"", "")).longValue();
					// only the first match is used
					break;
				}
			}

			WsGetAssociatedGroupsOfDirectoryObject ws = new WsGetAssociatedGroupsOfDirectoryObject(loginResponseBean, getUrl(), transactionId);

			ObjectLookupBean myUser = new ObjectLookupBean();
			myUser.setObjectId(userID);
			myUser.setClassName("DirectoryUserObject");
			ws.setDirectoryObject(myUser);
			// Depth 1 with unique false is the query whose results are printed under "Direct
			// Groups".
			ws.setDepth(1);
			ws.setUnique(false);

			// The indices 0, 1 and 2 read in the loop follow the order of this array, so change
			// the array and the reads together.
			ws.setAttributeNames(new String[] { "ID", "NAME", "DEPTH" });

			itemsResponseBean = ws.doWs();
			checkResponseError(itemsResponseBean);

			items = itemsResponseBean.getItems();
			System.err.println("Direct Groups : ");
			if (items != null) {
				for (int i = 0, len = items.length; i < len; i++) {
					System.err.println("ID : " + su.strReplace(items[i].getAttributes()[0], "\"", ""));
					System.err.println("NAME : " + su.strReplace(items[i].getAttributes()[1], "\"", ""));
					System.err.println("DEPTH : " + su.strReplace(items[i].getAttributes()[2], "\"", ""));
				}
			}
			
			// Each query uses a fresh request object. This one differs from the first only in
			// depth 0, and its output is headed as all groups including duplicates.
			ws = new WsGetAssociatedGroupsOfDirectoryObject(loginResponseBean, getUrl(), transactionId);

			myUser = new ObjectLookupBean();
			myUser.setObjectId(userID);
			myUser.setClassName("DirectoryUserObject");
			ws.setDirectoryObject(myUser);
			ws.setDepth(0);
			ws.setUnique(false);

			ws.setAttributeNames(new String[] { "ID", "NAME", "DEPTH" });

			itemsResponseBean = ws.doWs();
			checkResponseError(itemsResponseBean);

			items = itemsResponseBean.getItems();
			System.err.println("All Groups (incl. dublicate Groups): ");
			if (items != null) {
				for (int i = 0, len = items.length; i < len; i++) {
					System.err.println("ID : " + su.strReplace(items[i].getAttributes()[0], "\"", ""));
					System.err.println("NAME : " + su.strReplace(items[i].getAttributes()[1], "\"", ""));
					System.err.println("DEPTH : " + su.strReplace(items[i].getAttributes()[2], "\"", ""));
				}
			}
			
			// Depth 0 with unique true is printed under the "no duplicates" heading. Compared with
			// the previous query, only the unique flag changes.
			ws = new WsGetAssociatedGroupsOfDirectoryObject(loginResponseBean, getUrl(), transactionId);

			myUser = new ObjectLookupBean();
			myUser.setObjectId(userID);
			myUser.setClassName("DirectoryUserObject");
			ws.setDirectoryObject(myUser);
			ws.setDepth(0);
			ws.setUnique(true);

			ws.setAttributeNames(new String[] { "ID", "NAME", "DEPTH" });

			itemsResponseBean = ws.doWs();
			checkResponseError(itemsResponseBean);

			items = itemsResponseBean.getItems();
			System.err.println("All Groups (no dublicate Groups): ");
			if (items != null) {
				for (int i = 0, len = items.length; i < len; i++) {
					System.err.println("ID : " + su.strReplace(items[i].getAttributes()[0], "\"", ""));
					System.err.println("NAME : " + su.strReplace(items[i].getAttributes()[1], "\"", ""));
					System.err.println("DEPTH : " + su.strReplace(items[i].getAttributes()[2], "\"", ""));
				}
			}
			
			
			WsEndTransaction wsEndTransaction = new WsEndTransaction(loginResponseBean, getUrl(), transactionId);
			wsEndTransaction.doWs();
			checkResponseError(beginResponse);
			// Clearing the id after the end call tells the finally block that nothing is left to
			// abort.
			transactionId = null;

		} catch (Exception e) {
			e.printStackTrace(System.err);
		} finally {
			// Reached after any exception in the try, which the catch has already printed. A
			// non-null id means begin succeeded but end was never reached, so the open transaction
			// is aborted. An exception thrown by the abort itself propagates out of test.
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
	 * only if the login response reports a connection. Exceptions are printed, and "ende test" is
	 * printed either way.
	 */
	public static void main(String[] args) {
		if (args.length < 2) {
			System.err.println("Usage: TestGetAssociatedGroupsOfDirectoryObject <UserName> <PassWord>");
		} else {
			try {
				TestGetAssociatedGroupsOfDirectoryObject test = new TestGetAssociatedGroupsOfDirectoryObject(args);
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
