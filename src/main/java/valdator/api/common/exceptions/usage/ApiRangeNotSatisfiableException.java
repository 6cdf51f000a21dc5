/*
 * Signals a requested range that cannot be satisfied, as a usage error with error class 2 and code
 * 7. Every constructor hands this same pair to ApiException, matching the ExceptionClass
 * annotation, and differs only in adding a description, an error key or a cause.
 */
package valdator.api.common.exceptions.usage;

import valdator.api.common.apidoc.ExceptionClass;
import valdator.api.common.exceptions.ApiException;

/**
 * This exception is supposed to convey the information that the requested range was not satisfiable.
 */
@ExceptionClass(errorClass = 2, errorCode = 7, description = "Requested Range not satisfiable")
public class ApiRangeNotSatisfiableException extends ApiException {

	/** serial version id */
	private static final long serialVersionUID = 1L;

	public ApiRangeNotSatisfiableException() {
		// The default message repeats the annotation's description text, so both stay in step.
		super(2, 7, "Requested Range not satisfiable");
	}

	public ApiRangeNotSatisfiableException(final String description) {
		super(2, 7, description);
	}

	public ApiRangeNotSatisfiableException(final int errorKey, final String description) {
		super(2, 7, errorKey, description);
	}

	public ApiRangeNotSatisfiableException(final String description, final Throwable throwable) {
		super(2, 7, description, throwable);
	}

	public ApiRangeNotSatisfiableException(final Throwable throwable) {
		super(2, 7, throwable);
	}

}
