package valdator.api.common.exceptions.usage;

import valdator.api.common.apidoc.ExceptionClass;
import valdator.api.common.exceptions.ApiException;

/**
 * This exception is supposed to convey the information that some parameter is missing to perform the operation.
 */
@ExceptionClass(errorClass = 2, errorCode = 3, description = "Parameter(s) missing")
public class ApiMissingParameterException extends ApiException {

	/** serial version id */
	private static final long serialVersionUID = 1L;

	/**
	 * Create an usage missing parameter Exception.
	 */
	public ApiMissingParameterException() {
		// Class 2 and code 3 must stay equal to the ExceptionClass annotation, and the default
		// text repeats its description.
		super(2, 3, "Parameter(s) missing");
	}

	/**
	 * Create a missing parameter Exception with specific error description.
	 *
	 * @param description reason for this particular exception
	 */
	public ApiMissingParameterException(final String description) {
		// A null or empty description is passed on unchanged and is never replaced by the default
		// text.
		super(2, 3, description);
	}

	/**
     * Create an usage missing parameter Exception with specific error key and description.
     *
     * @param errorKey    internal error key specific to the error
     * @param description reason for this particular exception
     */
    public ApiMissingParameterException(final int errorKey, final String description) {
        // The errorKey tells missing parameters apart, while the class and code stay 2 and 3.
        super(2, 3, errorKey, description);
    }
    
    /**
     * Create a missing parameter Exception with specific error description.
     *
     * @param description reason for this particular exception
     * @param cause causing exception
     */
    public ApiMissingParameterException(final String description, final Throwable cause) {
        // Keeps the cause so the original failure stays reachable.
        super(2, 3, description, cause);
    }
	
}
