package valdator.api.common.exceptions.usage;

import valdator.api.common.apidoc.ExceptionClass;
import valdator.api.common.exceptions.ApiException;

/**
 * This exception is supposed to convey the information that an object could not be found.
 */
@ExceptionClass(errorClass = 2, errorCode = 1, description = "Not found")
public class ApiNotFoundException extends ApiException {

	/** serial version id */
	private static final long serialVersionUID = 1L;

	/**
	 * Create a not found usage exception, e.g. to specify that the requested document was not found.
	 */
	public ApiNotFoundException() {
		// Class 2 and code 1 must stay equal to the ExceptionClass annotation, and the default
		// text repeats its description.
		super(2, 1, "Not found");
	}

	/**
	 * Create a not found usage exception with specific error description.
	 *
	 * @param description info on what was not found
	 */
	public ApiNotFoundException(final String description) {
		// A null or empty description is passed on unchanged and is never replaced by the default
		// text.
		super(2, 1, description);
	}

	/**
	 * Create an usage not found exception with specific error key and description.
	 *
	 * @param errorKey internal error key specific to the error
	 * @param description info on what was not found
	 */
	public ApiNotFoundException(final int errorKey, final String description) {
		// The errorKey tells apart what was not found, while the class and code stay 2 and 1.
		super(2, 1, errorKey, description);
	}

	/**
	 * Create a not found usage exception with specific error description.
	 *
	 * @param description          info on what was not found
	 * @param cause causing exception
	 */
	public ApiNotFoundException(final String description, final Throwable cause) {
		// Keeps the cause, for example a lower-level lookup failure.
		super(2, 1, description, cause);
	}

}
