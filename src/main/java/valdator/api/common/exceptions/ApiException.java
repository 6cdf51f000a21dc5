package valdator.api.common.exceptions;

import valdator.api.common.exceptions.server.ApiUnknownErrorException;

/**
 * Base of all API exceptions. An exception is identified by its error class (1 authentication,
 * 2 usage, 3 server) and its error code within that class, as documented by the ExceptionClass
 * annotation of each subclass; the error key tells apart cases of one exception type.
 */
public class ApiException extends RuntimeException {

	/** serial version id */
	private static final long serialVersionUID = 1L;

	/**
	 * The error class is 1 for authentication, 2 for usage and 3 for server errors.
	 */
	private final int errorClass;

	private final int errorCode;

	private final int errorKey;

	public ApiException(final int errorClass, final int errorCode, final String description) {
		// Without a key, the error key is 0.
		this(errorClass, errorCode, 0, description, null);
	}

	public ApiException(final int errorClass, final int errorCode, final int errorKey, final String description) {
		this(errorClass, errorCode, errorKey, description, null);
	}

	public ApiException(final int errorClass, final int errorCode, final Throwable cause) {
		// The description is the cause's toString(); a null cause gives a null description.
		this(errorClass, errorCode, 0, cause != null ? cause.toString() : null, cause);
	}

	public ApiException(final int errorClass, final int errorCode, final String description, final Throwable cause) {
		this(errorClass, errorCode, 0, description, cause);
	}

	private ApiException(final int errorClass, final int errorCode, final int errorKey, final String description, final Throwable cause) {
		super(description, cause);
		this.errorClass = errorClass;
		this.errorCode = errorCode;
		this.errorKey = errorKey;
	}

	/**
	 * Returns the given throwable if it is an API exception, else an unknown error wrapping it.
	 */
	public static ApiException get(final Throwable t) {
		// A null throwable is not an API exception, so it becomes an unknown error with no cause
		// and no description.
		if (t instanceof ApiException) {
			return (ApiException)t;
		}
		return new ApiUnknownErrorException(t);
	}

	public int getErrorClass() {
		return errorClass;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getErrorKey() {
		return errorKey;
	}

	/**
	 * This is the message given to RuntimeException.
	 */
	public String getDescription() {
		return getMessage();
	}
}
