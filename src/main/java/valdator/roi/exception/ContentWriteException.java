/*
 * Checked exception holding only a message and a cause.
 */
package valdator.roi.exception;

public class ContentWriteException extends Exception {

	private static final long serialVersionUID = 1L;

	public ContentWriteException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
