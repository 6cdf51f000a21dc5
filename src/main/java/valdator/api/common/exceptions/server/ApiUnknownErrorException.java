/*
 * Server-class exception (class 3, code 3) for errors of unknown kind; ApiException.get uses the
 * cause constructor to wrap any throwable that is not already an ApiException.
 */
package valdator.api.common.exceptions.server;

import valdator.api.common.apidoc.ExceptionClass;
import valdator.api.common.exceptions.ApiException;

/**
 * This exception is supposed to convey an error of unknown kind.
 */
@ExceptionClass(errorClass = 3, errorCode = 3, description = "Unknown error")
public class ApiUnknownErrorException extends ApiException {

	/** serial version id */
	private static final long serialVersionUID = 1L;

	public ApiUnknownErrorException() {
		super(3, 3, "Unknown error");
	}

	public ApiUnknownErrorException(final String description) {
		super(3, 3, description);
	}

	public ApiUnknownErrorException(final int errorKey, final String description) {
		super(3, 3, errorKey, description);
	}

	/**
	 * The description becomes cause.toString(), or null when the cause is null, and the error key
	 * is 0.
	 */
	public ApiUnknownErrorException(final Throwable cause) {
		super(3, 3, cause);
	}

	public ApiUnknownErrorException(final String description, final Throwable cause) {
		super(3, 3, description, cause);
	}

}
