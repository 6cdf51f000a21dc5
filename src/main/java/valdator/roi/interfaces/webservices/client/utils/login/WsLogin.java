package valdator.roi.interfaces.webservices.client.utils.login;

import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginRequestBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsBase;
import valdator.webcomponents.webservices.common.WebServiceUtils;

/**
 * Class to login to a ROI repository.
 *
 */
public class WsLogin extends WsBase
{
	private String userName = null;

	private String passWord = null;

	/* ---------------------------------
	 * constructors & destructors
	 ----------------------------------*/
	/**
	 * Constructor
	 */
	public WsLogin()
	{
		// There is no session, URL or transaction before login. The URL is supplied later through
		// setUrl and read by doWs via getUrl.
		super(null, null, null);
	}

	/* ---------------------------------
	 * public/protected methods
	 ----------------------------------*/
	/**
	 * Method which performs the login.
	 * @throws Exception if an error occurs during a login.
	 * @return LoginResponseBean returns a LoginResponseBean object.
	 * @see LoginResponseBean
	 */
	public LoginResponseBean doWs() throws Exception 
	{
		WebServiceUtils wsu = new WebServiceUtils();

		LoginRequestBean loginRequestBean = new  LoginRequestBean(); 
		loginRequestBean.setUserName(this.userName);
		loginRequestBean.setPassWord(this.passWord);

		// Aliasklassen
		Class[] classes = { LoginRequestBean.class,
				LoginResponseBean.class,
				BaseRequestBean.class,
				BaseResponseBean.class};
		// The session id argument is null because this call creates the session. The returned bean
		// carries the WsSessionId that every later call sends.
		this.genericResponseBean = wsu.callWebService(null, this.getUrl(), loginRequestBean, "NgFSWebService", "login", classes);
		// The cast relies on the service answering "login" with a LoginResponseBean. The same
		// object is also kept in genericResponseBean.
		return (LoginResponseBean) this.genericResponseBean;
	}

	/* ---------------------------------
	 * public getters and setters
	 ----------------------------------*/
	/**
	 * Getter method for the username.
	 * @return String returns the username
	 */
	public String getUserName()
	{
		return userName;
	}

	/**
	 * Setter method for the username property.
	 * @param userName username which should be set.
	 */
	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	/**
	 * Getter method for the passwort property.
	 * @return String returns the password
	 */
	public String getPassWord()
	{
		return passWord;
	}

	/**
	 * Setter method for the password property.
	 * @param passWord password which should be set.
	 */
	public void setPassWord(String passWord)
	{
		this.passWord = passWord;
	}
}
