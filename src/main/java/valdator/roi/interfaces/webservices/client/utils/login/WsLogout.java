package valdator.roi.interfaces.webservices.client.utils.login;

import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LogoutRequestBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsBase;
import valdator.webcomponents.webservices.common.WebServiceUtils;

/**
 * Class to Logout of a ROI repository.
 */
public class WsLogout extends WsBase
{
	/* ---------------------------------
	 * constructors & destructors
	 ----------------------------------*/
	/**
	 * Constructor
	 * @param loginResponseBean LoginResponseBean of a connected User.
	 * @param url WebService URL.
	 * @see LoginResponseBean
	 */
	public WsLogout(LoginResponseBean loginResponseBean, String url)
	{
		// Logout runs outside any transaction, so no transaction id is passed.
		super(loginResponseBean, url, null);
	}
	/* ---------------------------------
	 * public/protected methods
	 ----------------------------------*/

	/**
	 * Method which performs the logout.
	 * @throws Exception If an error occurs during the logout.
	 * @return BaseResponseBean returns a BaseResponseBean object.
	 * @see BaseResponseBean
	 */
	public BaseResponseBean doWs() throws Exception 
	{
		WebServiceUtils wsu = new WebServiceUtils();

		LogoutRequestBean logoutRequestBean = new  LogoutRequestBean(); 

		// Aliasklassen
		Class[] classes = { LogoutRequestBean.class,
				BaseRequestBean.class,
				BaseResponseBean.class};

		// The session id comes from the login response given to the constructor, so that bean must
		// not be null. The response is kept in genericResponseBean as well as returned.
		this.genericResponseBean = wsu.callWebService(this.getLoginResponseBean().getWsSessionId(), this.getUrl(), logoutRequestBean, "NgFSWebService", "logout", classes);

		return (BaseResponseBean) this.genericResponseBean;
	}
}
