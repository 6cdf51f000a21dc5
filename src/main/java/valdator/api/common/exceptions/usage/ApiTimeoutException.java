package valdator.api.common.exceptions.usage;

import valdator.api.common.apidoc.ExceptionClass;
import valdator.api.common.exceptions.ApiException;

/**
 * This exception is supposed to convey the information that a timeout occurred.
 */
@ExceptionClass(errorClass = 2, errorCode = 6, description = "Timeout")
public class ApiTimeoutException extends ApiException {

	/** serial version id */
	private static final long serialVersionUID = 1L;

	/**
	 * Create a new API timeout Exception
	 */
	public ApiTimeoutException() {
		// Class 2 and code 6 must stay equal to the ExceptionClass annotation, and the default
		// text repeats its description.
		super(2, 6, "Timeout");
	}

	/**
	 * Create a new API timeout Exception with specific error description.
	 *
	 * @param description info on the timeout
	 */
	public ApiTimeoutException(final String description) {
		// A null or empty description is passed on unchanged and is never replaced by the default
		// text.
		super(2, 6, description);
	}

	/**
	 * Create a new API timeout Exception with specific error description and error key.
	 *
	 * @param errorKey internal error key specific to the error
	 * @param description info on the timeout
	 */
	public ApiTimeoutException(final int errorKey, final String description) {
		// The errorKey tells timeout sources apart, while the class and code stay 2 and 6.
		super(2, 6, errorKey, description);
	}

	/**
	 * Create a new API timeout Exception with specific error description and causing exception.
	 *
	 * @param description reason for the particular exception
	 * @param cause causing exception
	 */
	public ApiTimeoutException(final String description, final Throwable cause) {
		// Keeps the cause, for example an interrupted or timed-out lower call.
		super(2, 6, description, cause);
	}

}
