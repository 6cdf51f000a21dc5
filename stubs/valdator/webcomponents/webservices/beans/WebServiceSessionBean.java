package valdator.webcomponents.webservices.beans;

import java.util.Hashtable;

/**
 * Stands in for the maker's web framework (valdator.webcomponents.webservices.beans.WebServiceSessionBean).
 * The server-side session of a web service client: its id and the objects the services keep for
 * it. It lives only in the server and is never sent.
 */
public class WebServiceSessionBean {
	private String wsSessionId = null;
	private Hashtable attributes = new Hashtable();

	public WebServiceSessionBean(String wsSessionId) {
		this.wsSessionId = wsSessionId;
	}

	public String getWsSessionId() {
		return wsSessionId;
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public void removeAttribute(String name) {
		attributes.remove(name);
	}
}
