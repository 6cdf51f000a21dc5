/*
 * Command-line timing test of the login operation. One instance calls runTest ten times. Each call
 * sends a login request, and from the second call on it passes the session id taken from the
 * previous response. main leaves the first call out of the timing and prints the average
 * milliseconds of the remaining nine.
 */
package valdator.roi.interfaces.webservices.client.test;

import valdator.roi.interfaces.webservices.client.beans.login.LoginRequestBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.webcomponents.webservices.common.WebServiceUtils;

public class TestWebServicePerf extends TestWebServiceBase
{
  private String query = null;

  public TestWebServicePerf(String[] args)
  {
    super(args);
  }

  /**
   * Kept on the instance so the state from one runTest call carries into the next.
   */
  LoginResponseBean loginResponseBean = null;
  String sessionId = null;
  
  public void runTest()
  {
    WebServiceUtils wsu = new WebServiceUtils();

    try
    {
      LoginRequestBean loginRequestBean = new LoginRequestBean();
      loginRequestBean.setUserName(userName);
      loginRequestBean.setPassWord(passWord);

      
      // On the first call no response exists yet and the session id stays null; later calls reuse
      // the id from the previous login.
      if (loginResponseBean != null)
      {
        sessionId = loginResponseBean.getWsSessionId();
      }

      loginResponseBean = (LoginResponseBean) wsu.callWebService(
          sessionId, webServiceUrl, loginRequestBean,
          "NgFSWebService", "login", LoginResponseBean.class);
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
    }
  }

  public static void main(String[] args)
  {
    if (args.length < 3)
    {
      System.err.println("Usage: TestWebServicePerf <UserName> <PassWord> <WebServiceUrl>");
    }
    else
    {
      long time = System.currentTimeMillis();

      TestWebServicePerf test = new TestWebServicePerf(args);
      for (int i = 0; i < 10; i++)
      {
        // the first run is left out of the average
        if(i==1)
        {
          // Resetting the clock at this point means the timed span covers iterations 1 through 9,
          // which is the reason for the divisor of 9 below.
          time = System.currentTimeMillis();
        }
        
        test.runTest();
      }
      // 9.0 forces floating-point division; for example, 1234 ms in total prints about 137.11 ms
      // per login.
      System.err.println((System.currentTimeMillis() - time) / 9.0);
    }
  }
}
