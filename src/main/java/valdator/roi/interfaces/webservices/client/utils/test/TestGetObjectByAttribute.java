/*
 * Exercises the object-by-attribute lookup service against a live server, printing each result set
 * to standard error. main logs in and, if connected, calls test. test runs ten lookups in one
 * transaction, each on a fresh request object: exact matches on a user NAME, a user UNIQUENAME, a
 * group and an ACL name. One lookup finds email profiles by a reference to the user found first.
 * Other lookups give only an attribute name and class, one per user, group, ACL and system ACL
 * class, and one uses a "like" pattern. The transaction is ended on success and aborted in finally
 * if the work stopped early.
 */
package valdator.roi.interfaces.webservices.client.utils.test;

import valdator.commons.string.StringUtils;
import valdator.roi.interfaces.webservices.client.beans.common.ItemBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.items.ItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.system.TransactionResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsProperties;
import valdator.roi.interfaces.webservices.client.utils.items.WsGetObjectByAttribute;
import valdator.roi.interfaces.webservices.client.utils.system.WsAbortTransaction;
import valdator.roi.interfaces.webservices.client.utils.system.WsBeginTransaction;
import valdator.roi.interfaces.webservices.client.utils.system.WsEndTransaction;

public class TestGetObjectByAttribute extends TestBaseClass {

	/**
	 * Reads credentials from args[0] and args[1], so at least two arguments are required, and
	 * takes the URL from WsProperties.
	 */
	public TestGetObjectByAttribute(String[] args) {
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
			// Every request below receives this id, and the finally block aborts with it unless it
			// has been cleared.
			transactionId = beginResponse.getTransactionId();

			WsGetObjectByAttribute wsgoba = null;
			ItemsResponseBean itemsResponseBean = null;
			ItemBean[] items = null;

			wsgoba = new WsGetObjectByAttribute(loginResponseBean, getUrl(), transactionId);
			wsgoba.setAttributeName("NAME");
			wsgoba.setAttributeValue("d4wdemo_gl");
			wsgoba.setOperator("=");
			wsgoba.setAttributeValueDataType(0);
			wsgoba.setIgnoreCase(false);
			wsgoba.setObjectClassName("DirectoryUserObject");
			// Exact, case-sensitive match on NAME with data type 0 and a string value. The
			// returned attributes come back in this array's order, which is why the loop reads
			// indices 0, 1 and 2.
			wsgoba.setAttributeNames(new String[] { "ID", "NAME", "ANYPATH" });

			itemsResponseBean = wsgoba.doWs();
			checkResponseError(itemsResponseBean);

			items = itemsResponseBean.getItems();
			// Stays 0 if no user matches, and the email-profile lookup further down then searches
			// with object id 0.
			long userID = 0;
			if (items != null) {
				for (int i = 0, len = items.length; i < len; i++) {
					System.err.println("ID : " + su.strReplace(items[i].getAttributes()[0], "\"", ""));
					// The loop does not break, so with several matches the last item's id is kept.
					// Quotes are stripped before parsing, and a non-numeric value throws into the
					// catch.
					userID = new Long(su.strReplace(items[i].getAttributes()[0], "\"", "")).longValue();

					System.err.println("NAME : " + su.strReplace(items[i].getAttributes()[1], "\"", ""));
					System.err.println("ANYPATH : " + su.strReplace(items[i].getAttributes()[2], "\"", ""));
				}
			}

			// Same exact-match form, but on UNIQUENAME with an upper-case value.
			wsgoba = new WsGetObjectByAttribute(loginResponseBean, getUrl(), transactionId);
			wsgoba.setAttributeName("UNIQUENAME");
			wsgoba.setAttributeValue("D4WDEMO_GL");
			wsgoba.setOperator("=");
			wsgoba.setAttributeValueDataType(0);
			wsgoba.setIgnoreCase(false);
			wsgoba.setObjectClassName("DirectoryUserObject");
			wsgoba.setAttributeNames(new String[] { "ID", "NAME", "ANYPATH" });

			itemsResponseBean = wsgoba.doWs();
			checkResponseError(itemsResponseBean);

			items = itemsResponseBean.getItems();
			if (items != null) {
				for (int i = 0, len = items.length; i < len; i++) {
					System.err.println("ID : " + su.strReplace(items[i].getAttributes()[0], "\"", ""));
					System.err.println("NAME : " + su.strReplace(items[i].getAttributes()[1], "\"", ""));
					System.err.println("ANYPATH : " + su.strReplace(items[i].getAttributes()[2], "\"", ""));
				}
			}

			// Switches the object class to DirectoryGroupObject. Value, operator and flags are set
			// as in the user lookup.
			wsgoba = new WsGetObjectByAttribute(loginResponseBean, getUrl(), transactionId);
			wsgoba.setAttributeName("NAME");
			wsgoba.setAttributeValue("d4wdemoDevelopment");
			wsgoba.setOperator("=");
			wsgoba.setAttributeValueDataType(0);
			wsgoba.setIgnoreCase(false);
			wsgoba.setObjectClassName("DirectoryGroupObject");
			wsgoba.setAttributeNames(new String[] { "ID", "NAME", "ANYPATH" });

			itemsResponseBean = wsgoba.doWs();
			checkResponseError(itemsResponseBean);

			items = itemsResponseBean.getItems();
			if (items != null) {
				for (int i = 0, len = items.length; i < len; i++) {
					System.err.println("ID : " + su.strReplace(items[i].getAttributes()[0], "\"", ""));
					System.err.println("NAME : " + su.strReplace(items[i].getAttributes()[1], "\"", ""));
					System.err.println("ANYPATH : " + su.strReplace(items[i].getAttributes()[2], "\"", ""));
				}
			}

			// Matches EmailUserProfileObject items whose DIRECTORYUSEROBJECT attribute refers to
			// the user found first. The value is an ObjectLookupBean built from userID and paired
			// with data type 4, instead of a string with type 0.
			wsgoba = new WsGetObjectByAttribute(loginResponseBean, getUrl(), transactionId);
			ObjectLookupBean myUser = new ObjectLookupBean();
			myUser.setObjectId(userID);
			myUser.setClassName("DirectoryUserObject");
			wsgoba.setAttributeName("DIRECTORYUSEROBJECT");
			wsgoba.setAttributeValueObjectLookupBean(myUser);
			wsgoba.setOperator("=");
			wsgoba.setAttributeValueDataType(4);
			wsgoba.setIgnoreCase(false);
			wsgoba.setObjectClassName("EmailUserProfileObject");
			// Only two attributes are requested here, so the loop reads indices 0 and 1 only.
			wsgoba.setAttributeNames(new String[] { "ID", "EMAILADDRESS" });

			itemsResponseBean = wsgoba.doWs();
			checkResponseError(itemsResponseBean);

			items = itemsResponseBean.getItems();
			if (items != null) {
				for (int i = 0, len = items.length; i < len; i++) {
					System.err.println("ID : " + su.strReplace(items[i].getAttributes()[0], "\"", ""));
					System.err.println("EMAIL : " + su.strReplace(items[i].getAttributes()[1], "\"", ""));
				}
			}

			// Exact NAME match on the CustomAclObject class.
			wsgoba = new WsGetObjectByAttribute(loginResponseBean, getUrl(), transactionId);
			wsgoba.setAttributeName("NAME");
			wsgoba.setAttributeValue("ACLd4wdemoDevelopment");
			wsgoba.setOperator("=");
			wsgoba.setAttributeValueDataType(0);
			wsgoba.setIgnoreCase(false);
			wsgoba.setObjectClassName("CustomAclObject");
			wsgoba.setAttributeNames(new String[] { "ID", "NAME", "ANYPATH" });

			itemsResponseBean = wsgoba.doWs();
			checkResponseError(itemsResponseBean);

			items = itemsResponseBean.getItems();
			if (items != null) {
				for (int i = 0, len = items.length; i < len; i++) {
					System.err.println("ID : " + su.strReplace(items[i].getAttributes()[0], "\"", ""));
					System.err.println("NAME : " + su.strReplace(items[i].getAttributes()[1], "\"", ""));
					System.err.println("ANYPATH : " + su.strReplace(items[i].getAttributes()[2], "\"", ""));
				}
			}

			// Only the attribute name, class and result attributes are set; value, operator, data
			// type and case flag are left at whatever the request object starts with. The output
			// is printed under "Alle User", and a null item array prints a not-found line.
			wsgoba = new WsGetObjectByAttribute(loginResponseBean, getUrl(), transactionId);
			wsgoba.setAttributeName("NAME");
			wsgoba.setObjectClassName("DirectoryUserObject");
			wsgoba.setAttributeNames(new String[] { "ID", "NAME", "ANYPATH" });

			itemsResponseBean = wsgoba.doWs();
			checkResponseError(itemsResponseBean);

			System.err.println("Alle User : ");
			items = itemsResponseBean.getItems();
			if (items != null) {
				for (int i = 0, len = items.length; i < len; i++) {
					System.err.println("ID : " + su.strReplace(items[i].getAttributes()[0], "\"", ""));
					System.err.println("NAME : " + su.strReplace(items[i].getAttributes()[1], "\"", ""));
					System.err.println("ANYPATH : " + su.strReplace(items[i].getAttributes()[2], "\"", ""));
				}
			} else {
				System.err.println("    Keine User gefunden");
			}

			// Same value-less form for DirectoryGroupObject, with its own heading and not-found
			// message.
			wsgoba = new WsGetObjectByAttribute(loginResponseBean, getUrl(), transactionId);
			wsgoba.setAttributeName("NAME");
			wsgoba.setObjectClassName("DirectoryGroupObject");
			wsgoba.setAttributeNames(new String[] { "ID", "NAME", "ANYPATH" });

			itemsResponseBean = wsgoba.doWs();
			checkResponseError(itemsResponseBean);

			System.err.println("Alle Gruppen : ");
			items = itemsResponseBean.getItems();
			if (items != null) {
				for (int i = 0, len = items.length; i < len; i++) {
					System.err.println("ID : " + su.strReplace(items[i].getAttributes()[0], "\"", ""));
					System.err.println("NAME : " + su.strReplace(items[i].getAttributes()[1], "\"", ""));
					System.err.println("ANYPATH : " + su.strReplace(items[i].getAttributes()[2], "\"", ""));
				}
			} else {
				System.err.println("    Keine Gruppen gefunden");
			}

			// Same value-less form for CustomAclObject.
			wsgoba = new WsGetObjectByAttribute(loginResponseBean, getUrl(), transactionId);
			wsgoba.setAttributeName("NAME");
			wsgoba.setObjectClassName("CustomAclObject");
			wsgoba.setAttributeNames(new String[] { "ID", "NAME", "ANYPATH" });

			itemsResponseBean = wsgoba.doWs();
			checkResponseError(itemsResponseBean);

			System.err.println("Alle ACLs : ");
			items = itemsResponseBean.getItems();
			if (items != null) {
				for (int i = 0, len = items.length; i < len; i++) {
					System.err.println("ID : " + su.strReplace(items[i].getAttributes()[0], "\"", ""));
					System.err.println("NAME : " + su.strReplace(items[i].getAttributes()[1], "\"", ""));
					System.err.println("ANYPATH : " + su.strReplace(items[i].getAttributes()[2], "\"", ""));
				}
			} else {
				System.err.println("    Keine ACLs gefunden");
			}

			// Same value-less form for SystemAclObject, but only ID and NAME are requested, so the
			// loop reads two indices.
			wsgoba = new WsGetObjectByAttribute(loginResponseBean, getUrl(), transactionId);
			wsgoba.setAttributeName("NAME");
			wsgoba.setObjectClassName("SystemAclObject");
			wsgoba.setAttributeNames(new String[] { "ID", "NAME" });

			itemsResponseBean = wsgoba.doWs();
			checkResponseError(itemsResponseBean);

			System.err.println("Alle System ACLs : ");
			items = itemsResponseBean.getItems();
			if (items != null) {
				for (int i = 0, len = items.length; i < len; i++) {
					System.err.println("ID : " + su.strReplace(items[i].getAttributes()[0], "\"", ""));
					System.err.println("NAME : " + su.strReplace(items[i].getAttributes()[1], "\"", ""));
				}
			} else {
				System.err.println("    Keine System ACLs gefunden");
			}

			// Uses the "like" operator with the pattern "%" on NAME for DirectoryUserObject.
			// Unlike the value-less queries, it sets no heading or not-found message.
			wsgoba = new WsGetObjectByAttribute(loginResponseBean, getUrl(), transactionId);
			wsgoba.setAttributeName("NAME");
			wsgoba.setAttributeValue("%");
			wsgoba.setOperator("like");
			wsgoba.setAttributeValueDataType(0);
			wsgoba.setIgnoreCase(false);
			wsgoba.setObjectClassName("DirectoryUserObject");
			wsgoba.setAttributeNames(new String[] { "ID", "NAME", "ANYPATH" });

			itemsResponseBean = wsgoba.doWs();
			checkResponseError(itemsResponseBean);

			items = itemsResponseBean.getItems();
			if (items != null) {
				for (int i = 0, len = items.length; i < len; i++) {
					System.err.println("ID : " + su.strReplace(items[i].getAttributes()[0], "\"", ""));
					System.err.println("NAME : " + su.strReplace(items[i].getAttributes()[1], "\"", ""));
					System.err.println("ANYPATH : " + su.strReplace(items[i].getAttributes()[2], "\"", ""));
				}
			}

			WsEndTransaction wsEndTransaction = new WsEndTransaction(loginResponseBean, getUrl(), transactionId);
			wsEndTransaction.doWs();
			checkResponseError(beginResponse);
			// Clearing the id marks the transaction as ended so the finally block does not abort
			// it.
			transactionId = null;

		} catch (Exception e) {
			e.printStackTrace(System.err);
		} finally {
			// After any exception in the try, already printed by the catch, the id is still set
			// and the transaction is aborted. An exception from the abort call itself leaves test.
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
	 * only if the login response reports a connection, then prints "ende test" regardless of
	 * errors.
	 */
	public static void main(String[] args) {
		if (args.length < 2) {
			System.err.println("Usage: TestGetObjectByAttribute <UserName> <PassWord>");
		} else {
			try {
				TestGetObjectByAttribute test = new TestGetObjectByAttribute(args);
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
