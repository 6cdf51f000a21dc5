package valdator.agceptit.dynawebservices.client.common;

import valdator.agceptit.dynawebservices.client.beans.ExtendedLoginRequestBean;
import valdator.agceptit.dynawebservices.client.beans.ExtendedLoginResponseBean;
import valdator.agceptit.dynawebservices.client.beans.LogoutResponseBean;
import valdator.webcomponents.webservices.common.WebServiceUtils;

/**
 * Stands in for the maker's dynawebservices library (valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall).
 * Calls an operation of a service on a dynawebservices server (e.g. http://host/dynawebservices/call);
 * the call goes over the wire of the web framework stand-in, WebServiceUtils.callWebService,
 * with the request and reply classes as the alias classes.
 */
public class DynaWebservicesCall {
	private String url = null;

	public DynaWebservicesCall() {
	}

	public DynaWebservicesCall(String url) {
		this.url = url;
	}

	public Object callStaticService(String wsSessionId, String serviceName, String methodName, String url,
			Class responseClass, Object requestBean) {
		return new WebServiceUtils().callWebService(wsSessionId, url, requestBean, serviceName, methodName,
				new Class[] { requestBean.getClass(), responseClass });
	}

	/**
	 * The same at the URL given to the constructor.
	 */
	public Object callStaticService(String wsSessionId, String serviceName, String methodName, Class responseClass,
			Object requestBean) {
		return callStaticService(wsSessionId, serviceName, methodName, url, responseClass, requestBean);
	}

	public ExtendedLoginResponseBean extendedLogin(String wsSessionId, ExtendedLoginRequestBean requestBean) {
		return (ExtendedLoginResponseBean) callStaticService(wsSessionId, "StaticNgOsService", "extendedLogin",
				ExtendedLoginResponseBean.class, requestBean);
	}

	public LogoutResponseBean logout(String wsSessionId, Object logoutRequestBean) {
		return (LogoutResponseBean) callStaticService(wsSessionId, "StaticNgOsService", "logout", LogoutResponseBean.class,
				logoutRequestBean);
	}
}
