package valdator.api.common.exceptions.authentication;

import valdator.api.common.apidoc.ExceptionClass;
import valdator.api.common.exceptions.ApiException;

/**
 * This exception is supposed to convey the information that the caller may not access the object or function.
 */
@ExceptionClass(errorClass = 1, errorCode = 2, description = "Access denied")
public class ApiAccessDeniedException extends ApiException {

	/** serial version id */
	private static final long serialVersionUID = 1L;

	public ApiAccessDeniedException() {
		// Class 1 and code 2 must stay equal to the ExceptionClass annotation above, or the
		// documented and the thrown codes differ.
		super(1, 2, "Access denied");
	}

	public ApiAccessDeniedException(final String description) {
		super(1, 2, description);
	}

	/**
	 * The error key tells apart the cases that share class 1 and code 2.
	 */
	public ApiAccessDeniedException(final int errorKey, final String description) {
		super(1, 2, errorKey, description);
	}

	public ApiAccessDeniedException(final String description, final Throwable cause) {
		super(1, 2, description, cause);
	}

}
