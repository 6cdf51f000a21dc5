package valdator.commons.statistic;

/**
 * Stands in for the maker's commons library (valdator.commons.statistic.SystemTaskAbortedException): a
 * check stopped because it was asked to abort.
 */
public class SystemTaskAbortedException extends SystemTaskException {
	private static final long serialVersionUID = 1L;

	public SystemTaskAbortedException() {
		super("Aborted");
	}
}
