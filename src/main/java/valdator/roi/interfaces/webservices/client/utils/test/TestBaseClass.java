package valdator.roi.interfaces.webservices.client.utils.test;

import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.utils.login.WsLogin;

/**
 * Base Test Class.
 * Methods which is used in every other Test-Class of valdator.roi.interfaces.webservices.client.utils.test listet up in here.
 */
public class TestBaseClass
{
	private String passWord = null;

	private String userName = null;

	private String url = null;

	/* ---------------------------------
	 * getters and setters
	 ----------------------------------*/
	
	/**
	 * Returns the password of the user.
	 * @return String Returns the password of the user.
	 */
	public String getPassWord()
	{
		return passWord;
	}

	/**
	 * Sets the password for the test.
	 * @param passWord Password for the test without login-procedure.
	 */
	public void setPassWord(String passWord)
	{
		this.passWord = passWord;
	}

	/**
	 * Returns the username of the command line.
	 * @return Returns the username of the user. 
	 */
	public String getUserName()
	{
		return userName;
	}

	/**
	 * Sets the username for the test.
	 * @param userName Username for the test without login-procedure.
	 */
	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	/**
	 * Returns the url which is used for post the data to the server.
	 * @return Returns the url which should be used for sending posts to the server.
	 */

	public String getUrl()
	{
		return url;
	}

	/**
	 * Used for Test-Configuration. This url will be taken for the next test-run.
	 * @param url
	 */
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	/* ---------------------------------
	 * public & protected methoden
	 ----------------------------------*/
	
	/**
	 * Run the login against the webservice with the given credentials and url.
	 * @throws Exception if an error occurs during Login.
	 * @return LoginResponseBean Returns with the login response bean.
	 * @see LoginResponseBean
	 */
	public LoginResponseBean runLogin(String userName, String passWord, String url) throws Exception
	{
		WsLogin wsl = new WsLogin();
		wsl.setUserName(userName);
		wsl.setPassWord(passWord);
		wsl.setUrl(url);
		// A rejected login still returns a bean. Callers check getConnected before using its
		// session id.
		LoginResponseBean loginResponseBean = wsl.doWs();
		// The password is masked in the output; only the user name and the response fields are
		// printed.
		System.err.println("Login :\nUserName    : " + userName + "\n" +
				"PassWord    : ********\n" +
				" LogError    : " + loginResponseBean.getLogError() + "\n" +
				"ErrorKey    : " + loginResponseBean.getErrorKey() + "\n" +
				"Connected   : " + loginResponseBean.getConnected() + "\n" +
				"WsSessionId : " + loginResponseBean.getWsSessionId());
		return loginResponseBean;
	}

	/**
	 * Verifies if an error exists and log it to the console.
	 * @throws Exception if an error occurs.
	 * @param baseResponseBean
	 */
	public void checkResponseError(BaseResponseBean baseResponseBean) throws Exception
	{
		// A non-null error key marks a failed call. The key becomes the exception message so a
		// caller's catch block can report it. baseResponseBean must not be null.
		if (baseResponseBean.getErrorKey() != null)
		{
			System.err.println("CheckError :" + baseResponseBean.getClass().getName() + "\n" +
					"LogError    : " + baseResponseBean.getLogError() + "\n" +
					"ErrorKey    : " + baseResponseBean.getErrorKey() + "\n\n");
			throw new Exception(baseResponseBean.getErrorKey());
		}
	}
	
}
