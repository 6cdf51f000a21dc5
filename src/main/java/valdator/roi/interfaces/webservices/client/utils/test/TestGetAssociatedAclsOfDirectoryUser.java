/*
 * Finds a directory user by exact name and prints the ID and NAME of each ACL associated with that
 * user. main logs in with the two command-line arguments and calls test only when the login
 * reports a connection. test runs the name lookup and the ACL query inside one transaction, opened
 * with a timeout of 30 and ended afterwards. The id is cleared only after the end call, so if a
 * step throws, the finally block aborts the transaction.
 */
package valdator.roi.interfaces.webservices.client.utils.test;

import valdator.commons.string.StringUtils;
import valdator.roi.interfaces.webservices.client.beans.common.ItemBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.items.ItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.system.TransactionResponseBean;
import valdator.roi.interfaces.webservices.client.utils.administration.WsGetAssociatedAclsOfDirectoryUser;
import valdator.roi.interfaces.webservices.client.utils.common.WsProperties;
import valdator.roi.interfaces.webservices.client.utils.items.WsGetObjectByAttribute;
import valdator.roi.interfaces.webservices.client.utils.system.WsAbortTransaction;
import valdator.roi.interfaces.webservices.client.utils.system.WsBeginTransaction;
import valdator.roi.interfaces.webservices.client.utils.system.WsEndTransaction;

public class TestGetAssociatedAclsOfDirectoryUser extends TestBaseClass {

	public TestGetAssociatedAclsOfDirectoryUser(String[] args) {

		this.setUserName(args[0]);
		this.setPassWord(args[1]);

		WsProperties prop = new WsProperties();
		this.setUrl(prop.getWebServiceUrl());
	}

	public void test(LoginResponseBean loginResponseBean) throws Exception {
		
		StringUtils su = new StringUtils();
		String transactionId = null;
		WsBeginTransaction wsBeginTransaction = null;
		try {
			// BEGIN TA
			wsBeginTransaction = new WsBeginTransaction(loginResponseBean, this.getUrl());
			int transactionTimeout = 30;
			wsBeginTransaction.setTransactionTimeout(transactionTimeout);
			TransactionResponseBean beginResponse = wsBeginTransaction.doWs();
			checkResponseError(beginResponse);

			transactionId = beginResponse.getTransactionId();
			
			//WsGetObjectByAttribute
			WsGetObjectByAttribute wsgoba = new WsGetObjectByAttribute(loginResponseBean,
					this.getUrl(), transactionId);
			
			// Case-sensitive equality on NAME among DirectoryUserObject entries, requesting only
			// ID, so attribute index 0 below holds the id.
			wsgoba.setAttributeName("NAME");
			wsgoba.setAttributeValue("d4wdemo_gl");
			wsgoba.setOperator("=");
			wsgoba.setAttributeValueDataType(0);
			wsgoba.setIgnoreCase(false);
			wsgoba.setObjectClassName("DirectoryUserObject");
			wsgoba.setAttributeNames(new String[] {"ID"});
			
			
			// RUN SERVICE
			ItemsResponseBean itemsResponseBean = wsgoba.doWs();
			checkResponseError(itemsResponseBean);
			
			ItemBean[] items = itemsResponseBean.getItems();
			// Only the first match is used; with a null or empty result, userID stays 0 and the
			// ACL query runs for object id 0.
			long userID = 0;
			if (items != null ) {
				int len = items.length;
				int i = 0;
				if (i < len) {
					// Quote characters are stripped first; a non-numeric value makes the Long
					// constructor throw NumberFormatException, caught below before the transaction
					// is aborted.
					userID =  new Long(su.strReplace(items[i].getAttributes()[0], "\"", "")).longValue();
				}
			}			
			
			//WsGetAssociatedAclsOfDirectoryUser
			WsGetAssociatedAclsOfDirectoryUser ws  = new WsGetAssociatedAclsOfDirectoryUser(loginResponseBean,
					this.getUrl(), transactionId);
			
			// The user is identified by the looked-up id plus class name. Unlike the group query,
			// no direct-only flag is set on this service.
			ObjectLookupBean myUser = new ObjectLookupBean();
			myUser.setObjectId(userID);
			myUser.setClassName("DirectoryUserObject");
			
			ws.setDirectoryUser(myUser);
			// ID then NAME, matching indexes 0 and 1 read in the loop.
			ws.setAttributeNames(new String[] {"ID","NAME"});
			
			// RUN SERVICE
			itemsResponseBean = ws.doWs();
			checkResponseError(itemsResponseBean);
			
			items = itemsResponseBean.getItems();
			if (items != null) {
				int len = items.length;
				for (int i = 0; i < len; i++) {
					System.err.println("ID : "
							+ su.strReplace(items[i].getAttributes()[0], "\"", ""));
					
					System.err.println("NAME : "
							+ su.strReplace(items[i].getAttributes()[1], "\"", ""));
				}
			}
			
			// END TA
			WsEndTransaction wsEndTransaction = new WsEndTransaction(loginResponseBean, this
					.getUrl(), transactionId);
			wsEndTransaction.doWs();
			checkResponseError(beginResponse);
			transactionId = null;
			
		} catch (Exception e) {
			// Printed and not rethrown; the finally block aborts the transaction if the end call
			// was not reached.
			e.printStackTrace(System.err);
		} finally {
			if (transactionId != null) {
				System.err.println("\n\n ------- Transaction ABORT ----------\n\n");
				WsAbortTransaction wsAbortTransaction = new WsAbortTransaction(loginResponseBean,
						this.getUrl(), transactionId);
				wsAbortTransaction.doWs();
				transactionId = null;
			}
		}
	}

	/**
	 * @param args <br>
	 *            <ul>
	 *            <li>[0] : UserName
	 *            <li>[1] : PassWord
	 *            </ul>
	 */
	public static void main(String[] args) {

		// Returns before construction, because the constructor reads the first two arguments.
		if (args.length < 2) {
			System.err
					.println("Usage: TestGetAssociatedAclsOfDirectoryUser <UserName> <PassWord>");
			return;
		}

		try {
			TestGetAssociatedAclsOfDirectoryUser test = new TestGetAssociatedAclsOfDirectoryUser(
					args);

			LoginResponseBean loginResponseBean = test.runLogin(test.getUserName(), test
					.getPassWord(), test.getUrl());
			if (loginResponseBean.getConnected()) {
				test.test(loginResponseBean);
			}

		} catch (Exception e) {
			e.printStackTrace(System.err);
		}

		System.err.println("ende test");
	}
}
