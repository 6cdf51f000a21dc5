package valdator.api.common.exceptions.server;

import valdator.api.common.apidoc.ExceptionClass;
import valdator.api.common.exceptions.ApiException;

/**
 * This exception is supposed to convey the information that a system the server called did not answer in time.
 */
@ExceptionClass(errorClass = 3, errorCode = 5, description = "Gateway timeout")
public class ApiGatewayTimeoutException extends ApiException {

	/** serial version id */
	private static final long serialVersionUID = 1L;

	public ApiGatewayTimeoutException() {
		// Class 3 and code 5 must stay equal to the ExceptionClass annotation above, so
		// documentation and thrown codes agree.
		super(3, 5, "Gateway timeout");
	}

	public ApiGatewayTimeoutException(final String description) {
		super(3, 5, description);
	}

	/**
	 * The error key tells apart the cases that share class 3 and code 5.
	 */
	public ApiGatewayTimeoutException(final int errorKey, final String description) {
		super(3, 5, errorKey, description);
	}

	public ApiGatewayTimeoutException(final String description, final Throwable cause) {
		super(3, 5, description, cause);
	}

}
