package valdator.agceptit.dynawebservices.client.beans;

/**
 * Stands in for the maker's dynawebservices library (valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean).
 * Base of the reply beans: the error key (null on success) and the log text of an error.
 */
public class DynaGenericResponseBean {
	private String errorKey = null;
	private String logError = null;

	public String getErrorKey() {
		return errorKey;
	}

	public void setErrorKey(String errorKey) {
		this.errorKey = errorKey;
	}

	public String getLogError() {
		return logError;
	}

	public void setLogError(String logError) {
		this.logError = logError;
	}
}
