/*
 * Holds MAC addresses, parameter names and parameter values as three String arrays; it extends
 * nothing, so unlike BaseRequestBean subclasses it carries no transaction id.
 */
package valdator.roi.interfaces.webservices.client.beans.clientexecute;

/**
 * Client data for the clientExecute operation.
 */
public class ClientExecuteRequestBean {
	private String[] macAddresses = null;
	/**
	 * The names and the values are separate arrays, and the bean does not check that their lengths
	 * match.
	 */
	private String[] parameterNames = null;
	private String[] parameterValues = null;

	public String[] getMacAddresses() {
		return macAddresses;
	}

	public void setMacAddresses(String[] macAddresses) {
		this.macAddresses = macAddresses;
	}

	public String[] getParameterNames() {
		return parameterNames;
	}

	public void setParameterNames(String[] parameterNames) {
		this.parameterNames = parameterNames;
	}

	public String[] getParameterValues() {
		return parameterValues;
	}

	public void setParameterValues(String[] parameterValues) {
		this.parameterValues = parameterValues;
	}
}
