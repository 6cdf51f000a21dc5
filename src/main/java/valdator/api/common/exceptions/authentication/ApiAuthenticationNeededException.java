package valdator.api.common.exceptions.authentication;

import valdator.api.common.apidoc.ExceptionClass;
import valdator.api.common.exceptions.ApiException;

/**
 * This exception is supposed to convey the information that the caller has to authenticate first.
 */
@ExceptionClass(errorClass = 1, errorCode = 1, description = "Authentication needed")
public class ApiAuthenticationNeededException extends ApiException {

	/** serial version id */
	private static final long serialVersionUID = 1L;

	public ApiAuthenticationNeededException() {
		// Class 1 and code 1 must stay equal to the ExceptionClass annotation above, or the
		// documented and the thrown codes differ.
		super(1, 1, "Authentication needed");
	}

	public ApiAuthenticationNeededException(final String description) {
		super(1, 1, description);
	}

	/**
	 * The error key tells apart the cases that share class 1 and code 1.
	 */
	public ApiAuthenticationNeededException(final int errorKey, final String description) {
		super(1, 1, errorKey, description);
	}

	public ApiAuthenticationNeededException(final String description, final Throwable cause) {
		super(1, 1, description, cause);
	}

}
