package valdator.agceptit.metadb.client.common;

/**
 * Stands in for the maker's MetaDb client library (valdator.agceptit.metadb.client.common.MetaDbException):
 * the failure of a MetaDb call, with the message key and error code the accessor gives (shown by
 * toString). Unchecked, since the callers throw it from methods that declare nothing.
 */
public class MetaDbException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private String messageKey;
	private int errorCode;

	public MetaDbException(String message, String messageKey, int errorCode) {
		super(message);
		this.messageKey = messageKey;
		this.errorCode = errorCode;
	}

	public MetaDbException(String message, Throwable cause) {
		super(message, cause);
	}

	public MetaDbException(Throwable cause) {
		super(cause);
	}

	@Override
	public String toString() {
		if (messageKey == null) {
			return super.toString();
		}
		return super.toString() + " [" + messageKey + ", " + errorCode + "]";
	}
}
