/*
 * Runs a client-side check of the event assistance user-control services for one folder and one
 * directory user, against the web service URL read from WsProperties. main logs in with the two
 * command-line arguments and calls test only when the login reports a connection. test opens a
 * transaction with a timeout of 30 and, under that one transaction id, asks whether the folder is
 * under control for the user. If it is not, it creates the control and asks again, then lists all
 * objects the user controls and removes the control on the folder. The id is cleared only after
 * the end call, so if any step throws, the finally block aborts the transaction instead.
 */
package valdator.roi.interfaces.webservices.client.utils.test;

import valdator.commons.string.StringUtils;
import valdator.roi.interfaces.webservices.client.beans.common.BaseItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.common.ItemBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.eventassistance.EventAssistanceIsUserControlObjectResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.system.TransactionResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsProperties;
import valdator.roi.interfaces.webservices.client.utils.eventassistance.WsEventAssistanceCreateUserControlObjects;
import valdator.roi.interfaces.webservices.client.utils.eventassistance.WsEventAssistanceGetUserControlObjects;
import valdator.roi.interfaces.webservices.client.utils.eventassistance.WsEventAssistanceIsUserControlObject;
import valdator.roi.interfaces.webservices.client.utils.eventassistance.WsEventAssistanceRemoveUserControlObjects;
import valdator.roi.interfaces.webservices.client.utils.system.WsAbortTransaction;
import valdator.roi.interfaces.webservices.client.utils.system.WsBeginTransaction;
import valdator.roi.interfaces.webservices.client.utils.system.WsEndTransaction;

public class TestEventAssistanceUserControl extends TestBaseClass {

	/**
	 * Reads the user name from index 0 and the password from index 1. main checks the length
	 * before constructing, since a shorter array would throw ArrayIndexOutOfBoundsException here.
	 */
	public TestEventAssistanceUserControl(String[] args) {

		this.setUserName(args[0]);
		this.setPassWord(args[1]);

		WsProperties prop = new WsProperties();
		this.setUrl(prop.getWebServiceUrl());
	}

	public void test(LoginResponseBean loginResponseBean) throws Exception {

		StringUtils su = new StringUtils();
		// Stays null until the begin call returns and is reset to null only after the end call. A
		// non-null value in the finally block therefore means a transaction was opened but not
		// ended, and it gets aborted.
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

			//WsEventAssistanceIsUserControl  Wir wollen prüfen ob die Benutzerkontrolle für das Objekt /valdator/roi/Files/d4wdemo/Entwicklung
			// schon gesetzt ist.
			WsEventAssistanceIsUserControlObject wseaiuso = new WsEventAssistanceIsUserControlObject(loginResponseBean, this
					.getUrl(), transactionId);

			// The same lookup bean names the folder in the check, create, recheck and remove
			// calls, so changing its class name or path here moves the whole test to another
			// object.
			ObjectLookupBean objectLookupBean = new ObjectLookupBean();
			objectLookupBean.setClassName("FolderObject");
			objectLookupBean.setFullPath("/agorum/roi/Files/d4wdemo/Entwicklung");

			wseaiuso.setObject(objectLookupBean);

			// Identifies the directory user by name; this bean is passed to every service call
			// below, so all of them concern the same user.
			ObjectLookupBean objectLookupBeanUser = new ObjectLookupBean();
			objectLookupBeanUser.setClassName("DirectoryUserObject");
			objectLookupBeanUser.setName("d4wdemo_gl");
			wseaiuso.setUser(objectLookupBeanUser);

			// RUN SERVICE
			EventAssistanceIsUserControlObjectResponseBean responseBeanIs = wseaiuso.doWs();
			checkResponseError(responseBeanIs);

			// has got the object any user control 
			boolean isUserControl = responseBeanIs.getIsUserControl();
			System.err.println(objectLookupBean.getFullPath() + " : IsUserControl = " + isUserControl);

			// A control is created only when none exists, followed by a second check on a freshly
			// built service object whose printed result shows whether the create took effect.
			if(!isUserControl){
				//WsEventAssistanceCreateUserControlObjects  Wenn das noch nicht gemacht ist,
				// machen wir das jetzt
				
				WsEventAssistanceCreateUserControlObjects wseacuco = new WsEventAssistanceCreateUserControlObjects(loginResponseBean,
						this.getUrl(), transactionId);
				wseacuco.addObjectLookupBean(objectLookupBean);
				wseacuco.setUser(objectLookupBeanUser);
				
				// RUN SERVICE
				BaseResponseBean responseBeanCr = wseacuco.doWs();
				checkResponseError(responseBeanCr);
				
				//Und wir prüfen es nochmal
				//WsEventAssistanceIsUserControl 
				wseaiuso = new WsEventAssistanceIsUserControlObject(loginResponseBean, this
						.getUrl(), transactionId);

				wseaiuso.setObject(objectLookupBean);
				wseaiuso.setUser(objectLookupBeanUser);	
								
				// RUN SERVICE
				responseBeanIs = wseaiuso.doWs();
				checkResponseError(responseBeanIs);
				
				// has got the object any user control 
				isUserControl = responseBeanIs.getIsUserControl();
				System.err.println(objectLookupBean.getFullPath() + " : IsUserControl = " + isUserControl);
				
			}
			
			//WsEventAssistanceGetUserControlObjects  Wir holen jetzt alle Kontrollierten Objekte
			WsEventAssistanceGetUserControlObjects wseaguco = new WsEventAssistanceGetUserControlObjects(loginResponseBean,
					this.getUrl(), transactionId);
			
			// The order given here fixes the array indexes read in the loop below: 0 is ID, 1 is
			// NAME, 2 is ANYPATH.
			wseaguco.setAttributeNames(new String[] {"ID","NAME","ANYPATH"});
			wseaguco.setUser(objectLookupBeanUser);
			
			// RUN SERVICE
			BaseItemsResponseBean responseBeanGet = wseaguco.doWs();
			checkResponseError(responseBeanGet);

			ItemBean[] itemBeans = responseBeanGet.getItems();

			int counter = 0;
			// A null item array skips both the listing and the result count line; an empty array
			// prints only the count.
			if (itemBeans != null) {
				int len = itemBeans.length;
				for (int i = 0; i < len; i++) {

					System.err.println("-------  ITEMS-Info ----------------");
					System.err.println("ID : "
							+ su.strReplace(itemBeans[i].getAttributes()[0], "\"", ""));
					System.err.println("NAME : "
							+ su.strReplace(itemBeans[i].getAttributes()[1], "\"", ""));
					System.err.println("ANYPATH : "
							+ su.strReplace(itemBeans[i].getAttributes()[2], "\"", ""));
					counter++;
				}

				System.err.println("\nGEFUNDEN    : " + responseBeanGet.getResultCount());				
			}
			

			
			//WsEventAssistanceRemoveUserControlObjects 
			WsEventAssistanceRemoveUserControlObjects wsearuco = new WsEventAssistanceRemoveUserControlObjects(loginResponseBean,
					this.getUrl(), transactionId);

			// Removal runs whatever isUserControl was at the start, so a control that existed
			// before this run is removed as well.
			wsearuco.setUser(objectLookupBeanUser);
			wsearuco.addObjectLookupBean(objectLookupBean);
			
			// RUN SERVICE
			BaseResponseBean responseBeanRem = wsearuco.doWs();
			checkResponseError(responseBeanRem);
			
			System.err.println(objectLookupBean.getFullPath() + " wurde wieder gelöscht");
			
			// END TA
			WsEndTransaction wsEndTransaction = new WsEndTransaction(loginResponseBean, this.getUrl(), transactionId);
			// The end call comes after every other service call so that they all share the
			// transaction; clearing transactionId afterwards is what stops the finally block from
			// aborting.
			wsEndTransaction.doWs();
			checkResponseError(beginResponse);
			transactionId = null;

		} catch (Exception e) {
			// The exception is printed and not rethrown, so the caller of test does not see the
			// failure. The finally block still aborts an open transaction.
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

		// Returns before the constructor runs, because the constructor reads the first two
		// arguments.
		if (args.length < 2) {
			System.err.println("Usage: TestEventAssistanceUserControl <UserName> <PassWord>");
			return;
		}

		try {
			TestEventAssistanceUserControl test = new TestEventAssistanceUserControl(args);

			LoginResponseBean loginResponseBean = test.runLogin(test.getUserName(), test
					.getPassWord(), test.getUrl());
			// When the login does not report a connection, no service is called and only the
			// closing line is printed.
			if (loginResponseBean.getConnected()) {
				test.test(loginResponseBean);
			}

		} catch (Exception e) {
			e.printStackTrace(System.err);
		}

		System.err.println("ende test");
	}
}
