package valdator.roi.interfaces.webservices.client.beans.clientexecute;

/**
 * Commands for the client to run and the page to open afterwards.
 */
public class ClientExecuteResponseBean {
	/**
	 * Each element is one program with its own parameters; null until set, as is redirectUrl.
	 */
	private ClientExecuteCommands[] executeCommands = null;
	private String redirectUrl = null;

	public ClientExecuteCommands[] getExecuteCommands() {
		return executeCommands;
	}

	public void setExecuteCommands(ClientExecuteCommands[] executeCommands) {
		this.executeCommands = executeCommands;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}
}
