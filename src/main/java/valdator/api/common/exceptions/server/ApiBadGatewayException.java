package valdator.api.common.exceptions.server;

import valdator.api.common.apidoc.ExceptionClass;
import valdator.api.common.exceptions.ApiException;

/**
 * This exception is supposed to convey the information that a system the server called answered badly.
 */
@ExceptionClass(errorClass = 3, errorCode = 4, description = "Bad gateway")
public class ApiBadGatewayException extends ApiException {

	/** serial version id */
	private static final long serialVersionUID = 1L;

	public ApiBadGatewayException() {
		// Class 3 and code 4 must stay equal to the ExceptionClass annotation above, so
		// documentation and thrown codes agree.
		super(3, 4, "Bad gateway");
	}

	public ApiBadGatewayException(final String description) {
		super(3, 4, description);
	}

	/**
	 * The error key tells apart the cases that share class 3 and code 4.
	 */
	public ApiBadGatewayException(final int errorKey, final String description) {
		super(3, 4, errorKey, description);
	}

	public ApiBadGatewayException(final String description, final Throwable cause) {
		super(3, 4, description, cause);
	}

}
