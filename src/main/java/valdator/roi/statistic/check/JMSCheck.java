/*
 * Compares the JMS memory marks read through JBossUtils with the JVM -Xmx value and adds two
 * StatisticDetail results to details, one for MaxMemoryMark and one for HighMemoryMark.
 * MaxMemoryMark is graded by its distance from -Xmx in either direction, with bands at 200 MB and
 * 500 MB. HighMemoryMark is OK only when it equals -Xmx exactly. Both results share the inherited
 * performanceStatus field, which ends as the worse of the two.
 */
package valdator.roi.statistic.check;

import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.StatisticDetail;
import valdator.commons.statistic.SystemCheck;
import valdator.commons.statistic.SystemLink;
import valdator.commons.statistic.SystemStatistic;
import valdator.commons.statistic.SystemTaskException;
import valdator.roi.statistic.JBossUtils;
import valdator.roi.statistic.JavaUtils;

import java.util.Map;

public class JMSCheck extends SystemCheck {

	/**
	 * A single instance is built when the class loads, with the "Checks" group of CoreStatistic as
	 * its parent, and callers reach it through getInstance.
	 */
	private static final JMSCheck instance = new JMSCheck(
			CoreStatistic.getInstance().getGroup("Checks"));

	protected JMSCheck(Statistic parent) {
		super(parent);
	}

	public static JMSCheck getInstance() {
		return instance;
	}

	public void performCheck(Map<String, Object> args) throws SystemTaskException {
		StatisticDetail detail = new StatisticDetail();
		// The detail is added before the try block, so it stays in details even if reading the
		// settings throws.
		details.add(detail);

		try {

			long maxMemory = JavaUtils.getMemory("-xmx");
			long highMemoryMark = JBossUtils.getJmsHighMemoryMark();
			long maxMemoryMark = JBossUtils.getJmsMaxMemoryMark();

			detail.title = "Result MaxMemoryMark";

			// The difference is positive when the mark exceeds -Xmx. Example: -Xmx 4096 MB and a
			// mark of 4400 MB give diff = 304 MB. That passes neither 500 MB test but passes the
			// first 200 MB test, so the result is WARN, slightly too high. A gap of 200 MB or less
			// either way is OK.
			long diff = maxMemoryMark - maxMemory;

			if (Math.abs(diff) > 500 * 1024 * 1024 && diff > 0) {
				performanceStatus = Statistic.PerformanceStatus.CRITICAL;
				detail.detail = "The JMS MaxMemoryMark setting is too high, it should not exceed the -Xmx value of the JVM";
			} else if (Math.abs(diff) > 500 * 1024 * 1024 && diff < 0) {
				performanceStatus = Statistic.PerformanceStatus.CRITICAL;
				detail.detail = "The JMS MaxMemoryMark setting is too low, it should be the same as the -Xmx value of the JVM";
			} else if (Math.abs(diff) > 200 * 1024 * 1024 && diff > 0) {
				performanceStatus = Statistic.PerformanceStatus.WARN;
				detail.detail = "The JMS MaxMemoryMark setting is slightly too high, it should not exceed the -Xmx value of the JVM";
			} else if (Math.abs(diff) > 200 * 1024 * 1024 && diff < 0) {
				performanceStatus = Statistic.PerformanceStatus.WARN;
				detail.detail = "The JMS MaxMemoryMark setting is slightly too low, it should be the same as the -Xmx value of the JVM";
			} else {
				performanceStatus = Statistic.PerformanceStatus.OK;
				detail.detail = "The JMS MaxMemoryMark setting is ok";
			}

			detail.actualValue = new Double(maxMemoryMark / 1024.0 / 1024);
			detail.unit = "MB";
			detail.referenceValue = new Double(maxMemory / 1024.0 / 1024);
			detail.performanceStatus = performanceStatus;
			SystemLink link = new SystemLink();
			link.setDescription("More info");
			link.setLink(SystemStatistic.getSupportLink("jms"));
			detail.link = link;

			/*
			 * High memory mark
			 */

			detail = new StatisticDetail();
			details.add(detail);
			detail.title = "Result HighMemoryMark";

			// Unlike the mark above, this one has no tolerance band: a HighMemoryMark even one
			// byte below -Xmx gives WARN, and any excess gives CRITICAL.
			diff = highMemoryMark - maxMemory;

			if (diff > 0) {
				performanceStatus = Statistic.PerformanceStatus.CRITICAL;
				detail.detail = "The JMS HighMemoryMark setting is too high, it must not exceed the -Xmx value of the JVM";
			} else if (diff < 0) {
				performanceStatus = Statistic.PerformanceStatus.WARN;
				detail.detail = "The JMS HighMemoryMark setting is too low, it should match the -Xmx value of the JVM";
			} else {
				performanceStatus = Statistic.PerformanceStatus.OK;
				detail.detail = "The JMS HighMemoryMark setting is ok";
			}

			detail.actualValue = new Double(highMemoryMark / 1024.0 / 1024);
			detail.unit = "MB";
			detail.referenceValue = new Double(maxMemory / 1024.0 / 1024);
			detail.performanceStatus = performanceStatus;
			// The check reports the worse of this result and the MaxMemoryMark result.
			performanceStatus = setLowerState(details.get(0).performanceStatus, performanceStatus);
			link = new SystemLink();
			link.setDescription("More info");
			link.setLink(SystemStatistic.getSupportLink("jms"));
			detail.link = link;

		} catch (Exception e) {
			// Any exception from the readers or the grading is wrapped, so callers only see
			// SystemTaskException.
			throw new SystemTaskException("Error getting SuperObjectCache info", e);
		}
	}

	@Override
	public String getDescription() {
		return "Checking JMS settings";
	}

	@Override
	public String getShortDescription() {
		return "JMS";
	}
}
