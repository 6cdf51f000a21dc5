package valdator.api.common.exceptions.usage;

import valdator.api.common.apidoc.ExceptionClass;
import valdator.api.common.exceptions.ApiException;

/**
 * This exception is supposed to convey the information that a data conflict was found.
 */
@ExceptionClass(errorClass = 2, errorCode = 5, description = "Conflict found")
public class ApiConflictException extends ApiException {

	/** serial version id */
	private static final long serialVersionUID = 1L;

	/**
	 * Create a new API conflict Exception
	 */
	public ApiConflictException() {
		// The class and code pair here must match the ExceptionClass annotation (2, 5); change
		// both together or the documented error differs from the one thrown.
		super(2, 5, "Conflict found");
	}

	/**
	 * Create a new API conflict Exception with specific error description.
	 *
	 * @param description info on the conflict
	 */
	public ApiConflictException(final String description) {
		// A null or empty description is passed on unchanged; no fallback to the default text
		// happens here.
		super(2, 5, description);
	}

	/**
	 * Create a new API conflict Exception with specific error description and error key.
	 *
	 * @param errorKey internal error key specific to the error
	 * @param description info on the conflict
	 */
	public ApiConflictException(final int errorKey, final String description) {
		// The errorKey only refines the error inside class 2 and code 5; it never replaces them.
		super(2, 5, errorKey, description);
	}

	/**
	 * Create a new API conflict Exception with specific error description.
	 *
	 * @param description          info on the conflict
	 * @param exception causing the error
	 */
	public ApiConflictException(final String description, final Throwable exception) {
		// Keeps the cause so the original stack trace stays reachable.
		super(2, 5, description, exception);
	}

}
