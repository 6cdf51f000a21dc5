package valdator.commons.statistic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the maker's commons library (valdator.commons.statistic.SystemCheckSuite): a check made
 * of named sub-checks, added in initialize. Each sub-check gives one detail and ends with
 * ok(..), warn(..), fail(..) or skip(..); one that ends without is OK.
 */
public abstract class SystemCheckSuite extends SystemCheck {

	public interface Check {
		void run() throws Exception;
	}

	private final List<String> names = new ArrayList<>();
	private final List<Check> checks = new ArrayList<>();
	private StatisticDetail current;

	protected SystemCheckSuite(Statistic parent) {
		super(parent);
	}

	protected void addCheck(String name, Check check) {
		names.add(name);
		checks.add(check);
	}

	@Override
	protected void performCheck(Map<String, Object> args) throws SystemTaskException {
		try {
			for (int i = 0; i < checks.size(); i++) {
				if (abortRequired()) throw new SystemTaskAbortedException();
				current = new StatisticDetail();
				current.title = names.get(i);
				details.add(current);
				try {
					checks.get(i).run();
				} catch (SystemTaskAbortedException e) {
					throw e;
				} catch (Exception e) {
					fail(e.toString());
				}
				if (current.performanceStatus == null) {
					ok("Successful");
				}
			}
		} finally {
			names.clear();
			checks.clear();
			current = null;
		}
	}

	/**
	 * The detail of the running sub-check; outside one (in initialize) a detail of the check itself.
	 */
	private StatisticDetail current() {
		if (current == null) {
			StatisticDetail detail = new StatisticDetail();
			detail.title = getName();
			details.add(detail);
			return detail;
		}
		return current;
	}

	protected void ok(String message) {
		current.performanceStatus = Statistic.PerformanceStatus.OK;
		current.detail = message;
	}

	protected void warn(String message) {
		current.performanceStatus = Statistic.PerformanceStatus.WARN;
		current.detail = message;
	}

	protected void fail(String message) {
		StatisticDetail detail = current();
		detail.performanceStatus = Statistic.PerformanceStatus.CRITICAL;
		detail.detail = message;
	}

	protected void fail(String message, Exception e) {
		StatisticDetail detail = current();
		detail.performanceStatus = Statistic.PerformanceStatus.CRITICAL;
		detail.detail = message + ": " + e;
		warning().exception(e).send(getName() + ": " + detail.title + ": " + message);
	}

	protected void skip(String message) {
		current.performanceStatus = Statistic.PerformanceStatus.INFO;
		current.detail = message;
	}
}
