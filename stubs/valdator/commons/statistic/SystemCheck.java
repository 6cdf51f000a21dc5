package valdator.commons.statistic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import valdator.commons.forms.FormItem;

/**
 * Stands in for the maker's commons library (valdator.commons.statistic.SystemCheck): a health check.
 * {@link #runCheck(Map)} calls initialize and performCheck, which fill {@link #details} and
 * {@link #performanceStatus}.
 */
public abstract class SystemCheck extends SystemTask {

	protected List<StatisticDetail> details = new ArrayList<>();
	protected Statistic.PerformanceStatus performanceStatus;
	private volatile boolean abort;
	private volatile boolean running;

	protected SystemCheck(Statistic parent) {
		super(parent);
	}

	protected SystemCheck(String name, Statistic parent) {
		super(name, parent);
	}

	/**
	 * The worse of two states (CRITICAL before WARN before OK; INFO counts as neither).
	 */
	protected Statistic.PerformanceStatus setLowerState(Statistic.PerformanceStatus a, Statistic.PerformanceStatus b) {
		if (a == null || a == Statistic.PerformanceStatus.INFO) return b;
		if (b == null || b == Statistic.PerformanceStatus.INFO) return a;
		return a.ordinal() > b.ordinal() ? a : b;
	}

	public String getPropertyType() {
		return "check";
	}

	/**
	 * The form of a check that takes input (its fields arrive in args); null for one that takes none.
	 */
	public Collection<FormItem> formCreate(Map<String, Object> formData) {
		return null;
	}

	protected void initialize(Map<String, Object> args) throws SystemTaskException {
	}

	protected abstract void performCheck(Map<String, Object> args) throws SystemTaskException;

	/**
	 * Runs the check once; a failure sets the status to CRITICAL and is logged.
	 */
	public synchronized Statistic.PerformanceStatus runCheck(Map<String, Object> args) {
		details = new ArrayList<>();
		performanceStatus = null;
		abort = false;
		running = true;
		try {
			initialize(args == null ? new HashMap<>() : args);
			performCheck(args == null ? new HashMap<>() : args);
			if (performanceStatus == null) {
				performanceStatus = Statistic.PerformanceStatus.OK;
				for (StatisticDetail d : details) {
					if (d.performanceStatus != null && d.performanceStatus != Statistic.PerformanceStatus.INFO
							&& d.performanceStatus.ordinal() > performanceStatus.ordinal()) {
						performanceStatus = d.performanceStatus;
					}
				}
			}
		} catch (SystemTaskAbortedException e) {
			performanceStatus = Statistic.PerformanceStatus.INFO;
			info("Check aborted");
		} catch (Exception e) {
			performanceStatus = Statistic.PerformanceStatus.CRITICAL;
			error().exception(e).send("Check failed: " + getName());
		} finally {
			running = false;
		}
		return performanceStatus;
	}

	/**
	 * Asks a running check to stop at its next abortRequired().
	 */
	public void abort() {
		abort = true;
	}

	public boolean abortRequired() {
		return abort;
	}

	public Statistic.PerformanceStatus getPerformanceStatus() {
		return performanceStatus;
	}

	public Map<String, Object> getPropertyMap(int rc, int depth) {
		Map<String, Object> map = super.getPropertyMap(rc, depth);
		map.put("performanceStatus", performanceStatus == null ? null : performanceStatus.name());
		map.put("running", running);
		List<Object> ds = new ArrayList<>();
		for (StatisticDetail d : details) {
			ds.add(d.getPropertyMap());
		}
		map.put("details", ds);
		return map;
	}
}
