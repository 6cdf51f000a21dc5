/*
 * Shared base for the command-line web service tests. It holds the user name, password and service
 * URL from the program arguments, and login() turns these into a session by calling the "login"
 * operation of NgFSWebService.
 */
package valdator.roi.interfaces.webservices.client.test;

import valdator.roi.interfaces.webservices.client.beans.login.LoginRequestBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.webcomponents.webservices.common.WebServiceUtils;

public class TestWebServiceBase
{
  protected String webServiceUrl = null;
  protected String userName = null;
  protected String passWord = null;

  /**
   * Needs at least three arguments, in the order user name, password, URL; each subclass main
   * checks the count first.
   */
  public TestWebServiceBase(String[] args)
  {
    userName = args[0];
    passWord = args[1];
    webServiceUrl = args[2];
  }

  protected LoginResponseBean login() throws Exception
  {
    WebServiceUtils wsu = new WebServiceUtils();

    LoginRequestBean loginRequestBean = new LoginRequestBean();
    loginRequestBean.setUserName(userName);
    loginRequestBean.setPassWord(passWord);

    // The session id is null because no session exists before login; the response supplies the ws
    // session id that later calls use.
    LoginResponseBean loginResponseBean = (LoginResponseBean)wsu.callWebService(null, webServiceUrl, loginRequestBean, "NgFSWebService", "login", LoginResponseBean.class);

    return loginResponseBean;
  }

}
