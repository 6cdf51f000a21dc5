/*
 * Command-line check of server-side transactions. runTest logs in, opens a transaction, creates a
 * folder through the parseXML call inside it, reads that folder's ID back with the same
 * transaction id, and then aborts the transaction. Each helper builds its own request bean, adds
 * the transaction id where there is one, and sends it to NgFSWebService with
 * WebServiceUtils.callWebService. When the response has an error key, the helper prints that key
 * and the log error to standard error. The session id from login and the transaction id from
 * beginTransaction are the state passed through every later call.
 */
package valdator.roi.interfaces.webservices.client.test;

import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.items.GetItemsAttributesRequestBean;
import valdator.roi.interfaces.webservices.client.beans.items.ItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.parsexml.ParseXMLRequestBean;
import valdator.roi.interfaces.webservices.client.beans.parsexml.ParseXMLResponseBean;
import valdator.roi.interfaces.webservices.client.beans.system.AbortTransactionRequestBean;
import valdator.roi.interfaces.webservices.client.beans.system.BeginTransactionRequestBean;
import valdator.roi.interfaces.webservices.client.beans.system.EndTransactionRequestBean;
import valdator.roi.interfaces.webservices.client.beans.system.TransactionResponseBean;
import valdator.webcomponents.webservices.common.WebServiceUtils;

public class TestWebServiceTransaction extends TestWebServiceBase {

	public TestWebServiceTransaction(String[] args) {
		super(args);
	}

	/**
	 * The order matters: the folder is created and looked up before abortTransaction, because both
	 * of those calls carry transId and belong to the transaction that abortTransaction closes.
	 */
	public void runTest() {

		WebServiceUtils wsu = new WebServiceUtils();
		LoginResponseBean loginResponseBean = null;
		try {
			loginResponseBean = login();
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}

		// transId is null when the server answered the begin request with an error key; the calls
		// below then send a null transaction id.
		String transId = beginTransaction(loginResponseBean.getWsSessionId());

		// With these bounds the loop runs exactly once, with i = 205, and creates
		// MyDummyWithTransaction_205 under /valdator/roi/Files. Raising the upper bound creates
		// one folder per extra value.
		for (int i = 205; i < 206; i++) {
			createTestFolder(loginResponseBean.getWsSessionId(), transId, "/valdator/roi/Files",
					"MyDummyWithTransaction_" + i);
			// The lookup path is the parent path, a slash and the folder name, so it names the
			// folder just created. It is sent with the same transId, so the lookup runs inside the
			// same transaction as the creation.
			System.err.println("  --> " + getId(loginResponseBean.getWsSessionId(), transId,
					"/valdator/roi/Files/" + "MyDummyWithTransaction_" + i));
		}

		// The transaction is closed with abortTransaction rather than endTransaction, so the
		// folder creation is sent as part of a transaction that is then aborted.
		abortTransaction(loginResponseBean.getWsSessionId(), transId);

		System.err.println("Test has finished");
	}

	private void createTestFolder(String wsSessionId, String transId, String path, String name) {

		ParseXMLRequestBean reqBean = new ParseXMLRequestBean();
		reqBean.setTransactionId(transId);

		// The payload is one ObjectList holding one FolderObject. Its Name is the new folder's
		// name and its AddToFolder is the parent path; for example, name
		// MyDummyWithTransaction_205 and path /valdator/roi/Files.
		String innerXML = "<ObjectList>\n";
		innerXML = innerXML + "<FolderObject>\n";
		innerXML = innerXML + "<Name>" + name + "</Name>\n";
		innerXML = innerXML + "<AddToFolder>" + path + "</AddToFolder>\n";
		innerXML = innerXML + "</FolderObject>\n";
		innerXML = innerXML + "</ObjectList>\n";

		reqBean.setInnerXML(innerXML);

		WebServiceUtils wsu = new WebServiceUtils();

		// parseXML is called with a single response class, while the transaction helpers below
		// pass a list of bean types.
		ParseXMLResponseBean responseBean = (ParseXMLResponseBean) wsu.callWebService(wsSessionId,
				webServiceUrl, reqBean, "NgFSWebService", "parseXML", ParseXMLResponseBean.class);

		// An error is only printed and the method returns normally either way, so the caller
		// cannot tell from the return whether the folder was made.
		if (responseBean.getErrorKey() != null) {
			System.err.println(responseBean.getErrorKey() + ", " + responseBean.getLogError());
		}

	}

	private String getId(String wsSessionId, String transId, String path) {

		GetItemsAttributesRequestBean reqBean = new GetItemsAttributesRequestBean();
		reqBean.setTransactionId(transId);

		// Only the ID attribute is requested, which is why the result is read at attribute index
		// 0.
		reqBean.setRequestAttributes(new String[] { "ID" });

		ObjectLookupBean olb = new ObjectLookupBean();
		olb.setFullPath(path);

		reqBean.setObjects(new ObjectLookupBean[] { olb });

		WebServiceUtils wsu = new WebServiceUtils();

		ItemsResponseBean responseBean = (ItemsResponseBean) wsu.callWebService(wsSessionId,
				webServiceUrl, reqBean, "NgFSWebService", "getItemsAttributes",
				ItemsResponseBean.class);

		if (responseBean.getErrorKey() != null) {
			System.err.println(responseBean.getErrorKey() + ", " + responseBean.getLogError());
			return null;
		}

		// Returns the first attribute of the first returned item. One object was looked up and one
		// attribute was asked for, so index 0 of each array is that object's ID.
		return responseBean.getItems()[0].getAttributes()[0];

	}

	private String beginTransaction(String wsSessionId) {
		BeginTransactionRequestBean reqBean = new BeginTransactionRequestBean();

		reqBean.setTransactionTimeout(10000l);

		// For the transaction calls, callWebService receives four bean types instead of a single
		// response class: the request type, TransactionResponseBean and the two common base types.
		Class[] classes = new Class[4];
		classes[0] = BeginTransactionRequestBean.class;
		classes[1] = TransactionResponseBean.class;
		classes[2] = BaseRequestBean.class;
		classes[3] = BaseResponseBean.class;

		WebServiceUtils wsu = new WebServiceUtils();

		TransactionResponseBean responseBean = (TransactionResponseBean) wsu.callWebService(
				wsSessionId, webServiceUrl, reqBean, "NgFSWebService", "beginTransaction", classes);

		if (responseBean.getErrorKey() != null) {
			System.err.println(responseBean.getErrorKey() + ", " + responseBean.getLogError());
			return null;
		}

		// This is the server-issued id that every later request in runTest carries.
		return responseBean.getTransactionId();
	}

	private void abortTransaction(String wsSessionId, String transId) {
		AbortTransactionRequestBean reqBean = new AbortTransactionRequestBean();

		reqBean.setTransactionId(transId);

		Class[] classes = new Class[4];
		classes[0] = AbortTransactionRequestBean.class;
		classes[1] = TransactionResponseBean.class;
		classes[2] = BaseRequestBean.class;
		classes[3] = BaseResponseBean.class;

		WebServiceUtils wsu = new WebServiceUtils();

		TransactionResponseBean responseBean = (TransactionResponseBean) wsu.callWebService(
				wsSessionId, webServiceUrl, reqBean, "NgFSWebService", "abortTransaction", classes);

		if (responseBean.getErrorKey() != null) {
			System.err.println(responseBean.getErrorKey() + ", " + responseBean.getLogError());
		}

	}

	/**
	 * Mirrors abortTransaction and differs only in the request bean type and the endTransaction
	 * operation name.
	 */
	private void endTransaction(String wsSessionId, String transId) {
		EndTransactionRequestBean reqBean = new EndTransactionRequestBean();

		reqBean.setTransactionId(transId);

		Class[] classes = new Class[4];
		classes[0] = EndTransactionRequestBean.class;
		classes[1] = TransactionResponseBean.class;
		classes[2] = BaseRequestBean.class;
		classes[3] = BaseResponseBean.class;

		WebServiceUtils wsu = new WebServiceUtils();

		TransactionResponseBean responseBean = (TransactionResponseBean) wsu.callWebService(
				wsSessionId, webServiceUrl, reqBean, "NgFSWebService", "endTransaction", classes);

		if (responseBean.getErrorKey() != null) {
			System.err.println(responseBean.getErrorKey() + ", " + responseBean.getLogError());
		}

	}

	public static void main(String[] args) {

		// At least three arguments are needed: user name, password and service URL, as the usage
		// text says. With fewer, main prints the usage line and never contacts the server.
		if (args.length < 3) {
			System.err.println("Usage: TestWebServiceTransaction <UserName> <PassWord> <WebServiceUrl>");
		} else {
			TestWebServiceTransaction test = new TestWebServiceTransaction(args);
			test.runTest();
		}
	}
}
