package valdator.webcomponents.webservices.beans;

/**
 * Stands in for the maker's web framework (valdator.webcomponents.webservices.beans.GenericRequestBean).
 * Base of the request beans: the framework puts the session id that came with the call here, and
 * GenericWebService.initWebService binds the session of that id.
 */
public class GenericRequestBean {
	private String wsSessionId = null;
	private WebServiceSessionBean wsSessionBean = null;

	public String getWsSessionId() {
		return wsSessionId;
	}

	public void setWsSessionId(String wsSessionId) {
		this.wsSessionId = wsSessionId;
	}

	public WebServiceSessionBean getWsSessionBean() {
		return wsSessionBean;
	}

	public void setWsSessionBean(WebServiceSessionBean wsSessionBean) {
		this.wsSessionBean = wsSessionBean;
	}
}
