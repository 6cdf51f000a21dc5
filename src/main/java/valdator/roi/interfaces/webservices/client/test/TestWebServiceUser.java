/*
 * Command-line check of the modifyUser call. It logs in, then sends one ModifyUserRequestBean that
 * sets a new e-mail address and password on a directory user, and prints the response's log error.
 * main runs the test only when at least three arguments are given.
 */
package valdator.roi.interfaces.webservices.client.test;

import valdator.roi.interfaces.webservices.client.beans.administration.AdministrationResponseBean;
import valdator.roi.interfaces.webservices.client.beans.administration.ModifyUserRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.webcomponents.webservices.common.WebServiceUtils;

public class TestWebServiceUser extends TestWebServiceBase {
	
	private String query = null;
	
	public TestWebServiceUser(String[] args) {
		super(args);
	}

	public void runTest() {

		WebServiceUtils wsu = new WebServiceUtils();
		LoginResponseBean loginResponseBean = null;
		try {
			loginResponseBean = login();
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		
		ModifyUserRequestBean muRequestBean = new ModifyUserRequestBean();
		muRequestBean.setEMailAddresses("testuser123@mail.example");
		muRequestBean.setPassWord("hugo");
		// The target user is identified by class name DirectoryUserObject plus a name, not by path
		// or ID.
		ObjectLookupBean user = new ObjectLookupBean();
		user.setClassName("DirectoryUserObject");
		user.setName("d4wdemo_en");
		muRequestBean.setUser(user);
		
		AdministrationResponseBean adminResponseBean = (AdministrationResponseBean)wsu.callWebService(loginResponseBean.getWsSessionId(),
				this.webServiceUrl, muRequestBean, "NgFSWebService", "modifyUser", AdministrationResponseBean.class);
		
		// The log error is printed whether or not an error key was set, unlike the other tests,
		// which check getErrorKey first.
		System.err.println("Errors: " + adminResponseBean.getLogError());
		
		System.err.println("Test has finished");

	}

	public static void main(String[] args) {

		if (args.length < 3) {
			System.err.println("Usage: TestWebServiceUser <UserName> <PassWord> <WebServiceUrl>");
		} else {
			TestWebServiceUser testUser = new TestWebServiceUser(args);
			testUser.runTest();
		}
	}

}
