/*
 * Signals a type mismatch as a usage error with error class 2 and code 2, the pair that every
 * constructor hands to ApiException and that the ExceptionClass annotation declares. The overloads
 * differ only in adding a description, an error key or a cause.
 */
package valdator.api.common.exceptions.usage;

import valdator.api.common.apidoc.ExceptionClass;
import valdator.api.common.exceptions.ApiException;

/**
 * This exception is supposed to convey the information that a type mismatch was found.
 */
@ExceptionClass(errorClass = 2, errorCode = 2, description = "Type mismatch")
public class ApiTypeMismatchException extends ApiException {

	/** serial version id */
	private static final long serialVersionUID = 1L;

	public ApiTypeMismatchException() {
		// The default message repeats the annotation's description text.
		super(2, 2, "Type mismatch");
	}

	public ApiTypeMismatchException(final String description) {
		super(2, 2, description);
	}

	public ApiTypeMismatchException(final int errorKey, final String description) {
		super(2, 2, errorKey, description);
	}

	public ApiTypeMismatchException(final String description, final Throwable throwable) {
		super(2, 2, description, throwable);
	}

	public ApiTypeMismatchException(final Throwable throwable) {
		super(2, 2, throwable);
	}

}
