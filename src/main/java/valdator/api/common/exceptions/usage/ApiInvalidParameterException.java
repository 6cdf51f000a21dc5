package valdator.api.common.exceptions.usage;

import valdator.api.common.apidoc.ExceptionClass;
import valdator.api.common.exceptions.ApiException;

/**
 * This exception is supposed to convey the information that at least one of the parameters is invalid.
 */
@ExceptionClass(errorClass = 2, errorCode = 4, description = "Parameter(s) invalid")
public class ApiInvalidParameterException extends ApiException {

	/** serial version id */
	private static final long serialVersionUID = 1L;

	/**
	 * Create a new API invalid parameter exception with the default description.
	 */
	public ApiInvalidParameterException() {
		// Class 2 and code 4 must stay equal to the ExceptionClass annotation, and the default
		// text repeats its description.
		super(2, 4, "Parameter(s) invalid");
	}

	/**
	 * Create a new API invalid parameter exception with a given error description.
	 *
	 * @param description reason for this particular exception
	 */
	public ApiInvalidParameterException(final String description) {
		// A null or empty description is passed on unchanged and is never replaced by the default
		// text.
		super(2, 4, description);
	}

	/**
	 * Create a new API invalid parameter exception with a given error description. It further contains an error key to
	 * identify the exception type.
	 *
	 * @param errorKey internal error key specific to the error
	 * @param description reason for this particular exception
	 */
	public ApiInvalidParameterException(final int errorKey, final String description) {
		// The errorKey tells apart different invalid parameter cases, while class 2 and code 4
		// stay fixed.
		super(2, 4, errorKey, description);
	}

	/**
	 * Create a new API invalid parameter exception with a given error causing exception.
	 *
	 * @param cause causing exception
	 */
	public ApiInvalidParameterException(final Throwable cause) {
		// Without a description, the text shown depends on how ApiException handles a cause.
		super(2, 4, cause);
	}

	/**
	 * Create a new API invalid parameter exception with a given error description and a causing exception.
	 *
	 * @param description reason for this particular exception
	 * @param cause causing exception
	 */
	public ApiInvalidParameterException(final String description, final Throwable cause) {
		// Use this when a parse or conversion failure caused the invalid value, so the root cause
		// is kept.
		super(2, 4, description, cause);
	}

}
