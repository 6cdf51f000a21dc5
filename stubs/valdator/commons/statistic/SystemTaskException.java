package valdator.commons.statistic;

/**
 * Stands in for the maker's commons library (valdator.commons.statistic.SystemTaskException): a check,
 * action or config failed.
 */
public class SystemTaskException extends Exception {
	private static final long serialVersionUID = 1L;

	public SystemTaskException() {
		super();
	}

	public SystemTaskException(String message) {
		super(message);
	}

	public SystemTaskException(Throwable cause) {
		super(cause);
	}

	public SystemTaskException(String message, Throwable cause) {
		super(message, cause);
	}
}
