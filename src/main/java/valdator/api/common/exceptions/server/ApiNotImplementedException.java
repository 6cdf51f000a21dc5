package valdator.api.common.exceptions.server;

import valdator.api.common.apidoc.ExceptionClass;
import valdator.api.common.exceptions.ApiException;

/**
 * This exception is supposed to convey the information that the requested function is not implemented.
 */
@ExceptionClass(errorClass = 3, errorCode = 2, description = "Not implemented")
public class ApiNotImplementedException extends ApiException {

	/** serial version id */
	private static final long serialVersionUID = 1L;

	public ApiNotImplementedException() {
		// Class 3 and code 2 must stay equal to the ExceptionClass annotation above, so
		// documentation and thrown codes agree.
		super(3, 2, "Not implemented");
	}

	public ApiNotImplementedException(final String description) {
		super(3, 2, description);
	}

	/**
	 * The error key tells apart the cases that share class 3 and code 2.
	 */
	public ApiNotImplementedException(final int errorKey, final String description) {
		super(3, 2, errorKey, description);
	}

	public ApiNotImplementedException(final String description, final Throwable cause) {
		super(3, 2, description, cause);
	}

}
