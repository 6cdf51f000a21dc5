package valdator.api.common.exceptions.server;

import valdator.api.common.apidoc.ExceptionClass;
import valdator.api.common.exceptions.ApiException;

/**
 * This exception is supposed to convey the information that the server failed while handling the request.
 */
@ExceptionClass(errorClass = 3, errorCode = 1, description = "Internal server error")
public class ApiInternalServerErrorException extends ApiException {

	/** serial version id */
	private static final long serialVersionUID = 1L;

	public ApiInternalServerErrorException() {
		// Class 3 and code 1 must stay equal to the ExceptionClass annotation above, so
		// documentation and thrown codes agree.
		super(3, 1, "Internal server error");
	}

	public ApiInternalServerErrorException(final String description) {
		super(3, 1, description);
	}

	/**
	 * The error key tells apart the cases that share class 3 and code 1.
	 */
	public ApiInternalServerErrorException(final int errorKey, final String description) {
		super(3, 1, errorKey, description);
	}

	public ApiInternalServerErrorException(final String description, final Throwable cause) {
		super(3, 1, description, cause);
	}

}
