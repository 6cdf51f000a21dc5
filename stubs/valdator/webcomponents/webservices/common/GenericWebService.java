package valdator.webcomponents.webservices.common;

import java.security.SecureRandom;
import java.util.Hashtable;

import valdator.webcomponents.webservices.beans.GenericRequestBean;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

/**
 * Stands in for the maker's web framework (valdator.webcomponents.webservices.common.GenericWebService).
 * Base of a service class; holds one WebServiceSessionBean per session id for the whole server.
 */
public class GenericWebService {
	private static Hashtable sessions = new Hashtable();
	private static SecureRandom random = new SecureRandom();

	/**
	 * Binds the session of the request's session id to the request and returns it. A request
	 * without an id, or with an id the server does not know, gets a new session with a new id.
	 */
	public WebServiceSessionBean initWebService(GenericRequestBean requestBean) throws Exception {
		WebServiceSessionBean wsSessionBean = getSession(requestBean.getWsSessionId());
		requestBean.setWsSessionBean(wsSessionBean);
		return wsSessionBean;
	}

	private static synchronized WebServiceSessionBean getSession(String wsSessionId) {
		if (wsSessionId != null) {
			WebServiceSessionBean wsSessionBean = (WebServiceSessionBean) sessions.get(wsSessionId);
			if (wsSessionBean != null)
				return wsSessionBean;
		}
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuffer id = new StringBuffer("WS");
		for (int i = 0; i < bytes.length; i++)
			id.append(Integer.toHexString((bytes[i] & 0xff) | 0x100).substring(1));
		WebServiceSessionBean wsSessionBean = new WebServiceSessionBean(id.toString());
		sessions.put(wsSessionBean.getWsSessionId(), wsSessionBean);
		return wsSessionBean;
	}
}
