/*
 * Looks up a directory group by exact, case-sensitive name and prints the ACLs associated with it,
 * first the direct ones and then all of them. main logs in with the two command-line arguments and
 * calls test only on a connected login. test opens a transaction with a timeout of 30 and runs the
 * name lookup and both ACL queries under the same transaction id, then ends it. If a step throws,
 * the id is still set, and the finally block aborts the transaction.
 */
package valdator.roi.interfaces.webservices.client.utils.test;

import valdator.commons.string.StringUtils;
import valdator.roi.interfaces.webservices.client.beans.common.ItemBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.items.ItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.system.TransactionResponseBean;
import valdator.roi.interfaces.webservices.client.utils.administration.WsGetAssociatedAclsOfDirectoryGroup;
import valdator.roi.interfaces.webservices.client.utils.common.WsProperties;
import valdator.roi.interfaces.webservices.client.utils.items.WsGetObjectByAttribute;
import valdator.roi.interfaces.webservices.client.utils.system.WsAbortTransaction;
import valdator.roi.interfaces.webservices.client.utils.system.WsBeginTransaction;
import valdator.roi.interfaces.webservices.client.utils.system.WsEndTransaction;

public class TestGetAssociatedAclsOfDirectoryGroup extends TestBaseClass {

	public TestGetAssociatedAclsOfDirectoryGroup(String[] args) {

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
			
			// Matches DirectoryGroupObject entries whose NAME equals the value, case-sensitively,
			// and requests only ID, so index 0 of each item's attributes holds the id.
			wsgoba.setAttributeName("NAME");
			wsgoba.setAttributeValue("d4wdemoGeschaeftsfuehrung");
			wsgoba.setOperator("=");
			wsgoba.setAttributeValueDataType(0);
			wsgoba.setIgnoreCase(false);
			wsgoba.setObjectClassName("DirectoryGroupObject");
			wsgoba.setAttributeNames(new String[] {"ID"});
			
			
			// RUN SERVICE
			ItemsResponseBean itemsResponseBean = wsgoba.doWs();
			checkResponseError(itemsResponseBean);
			
			ItemBean[] items = itemsResponseBean.getItems();
			// Only the first matching item is used, since the check on i runs at most once. With a
			// null or empty result, groupID stays 0 and both ACL queries below run with object id
			// 0.
			long groupID = 0;
			if (items != null ) {
				int len = items.length;
				int i = 0;
				if (i < len) {
					// Quote characters are stripped before parsing. A value that is not a whole
					// number makes the Long constructor throw NumberFormatException, which the
					// catch prints before the finally block aborts.
					groupID =  new Long(su.strReplace(items[i].getAttributes()[0], "\"", "")).longValue();
				}
			}

			//WsGetAssociatedAclsOfDirectoryGroup
			WsGetAssociatedAclsOfDirectoryGroup ws  = new WsGetAssociatedAclsOfDirectoryGroup(loginResponseBean,
					this.getUrl(), transactionId);		
			
			// The group is passed to the ACL service by the object id found above plus its class
			// name, not by its name.
			ObjectLookupBean myGroup = new ObjectLookupBean();
			myGroup.setObjectId(groupID);
			myGroup.setClassName("DirectoryGroupObject");
			
			// Set to true here for the list printed as "Direct ACLs"; the second query repeats the
			// same call with false for the list printed as "All ACLs".
			ws.setDirectOnly(true);
			ws.setDirectoryGroup(myGroup);
			// ID then NAME, matching attribute indexes 0 and 1 read in the loop below.
			ws.setAttributeNames(new String[] {"ID","NAME"});
			
			// RUN SERVICE
			itemsResponseBean = ws.doWs();
			checkResponseError(itemsResponseBean);

			System.err.println("Direct ACLs : ");
			items = itemsResponseBean.getItems();
			long userID = 0;
			if (items != null) {
				int len = items.length;
				for (int i = 0; i < len; i++) {
					System.err.println("ID : "
							+ su.strReplace(items[i].getAttributes()[0], "\"", ""));
					
					System.err.println("NAME : "
							+ su.strReplace(items[i].getAttributes()[1], "\"", ""));
				}
			}			
			
			//WsGetAssociatedAclsOfDirectoryGroup
			ws  = new WsGetAssociatedAclsOfDirectoryGroup(loginResponseBean,
					this.getUrl(), transactionId);
			
			// A fresh service object and lookup bean are built for the second query; apart from
			// setDirectOnly, its settings are the same as the first.
			myGroup = new ObjectLookupBean();
			myGroup.setObjectId(groupID);
			myGroup.setClassName("DirectoryGroupObject");
			
			ws.setDirectOnly(false);
			ws.setDirectoryGroup(myGroup);
			ws.setAttributeNames(new String[] {"ID","NAME"});
			
			// RUN SERVICE
			itemsResponseBean = ws.doWs();
			checkResponseError(itemsResponseBean);

			System.err.println("All ACLs : ");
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
			// The id is cleared only after the end call, so a failure at any earlier step leaves
			// it set and the finally block aborts.
			checkResponseError(beginResponse);
			transactionId = null;
			
		} catch (Exception e) {
			// Printed and swallowed, so test returns normally even after a failed step.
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
					.println("Usage: TestGetAssociatedAclsOfDirectoryGroup <UserName> <PassWord>");
			return;
		}

		try {
			TestGetAssociatedAclsOfDirectoryGroup test = new TestGetAssociatedAclsOfDirectoryGroup(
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
