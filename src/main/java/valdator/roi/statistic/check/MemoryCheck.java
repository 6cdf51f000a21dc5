/*
 * Grades the JVM -Xmx heap size and adds three StatisticDetail entries. The first is a graded
 * result for -Xmx, the second a graded note on -Xms against -Xmx, and the third a plain INFO entry
 * with the free heap reported by Runtime. Only the first entry sets the inherited
 * performanceStatus and sends an info() message, while the other two carry their own status. Byte
 * values are shown in MB by dividing by 1024 twice.
 */
package valdator.roi.statistic.check;

import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.StatisticDetail;
import valdator.commons.statistic.SystemCheck;
import valdator.commons.statistic.SystemLink;
import valdator.commons.statistic.SystemStatistic;
import valdator.commons.statistic.SystemTaskException;
import valdator.roi.statistic.JavaUtils;

import java.text.DecimalFormat;
import java.util.Map;

public class MemoryCheck extends SystemCheck {

	/**
	 * A single instance is built when the class loads, with the "Checks" group of CoreStatistic as
	 * its parent.
	 */
	private static final MemoryCheck instance = new MemoryCheck(
			CoreStatistic.getInstance().getGroup("Checks"));

	/**
	 * These thresholds are in MB: below MEM_MID is CRITICAL and below MEM_GOOD is WARN. MEM_GOOD
	 * is also the reference value of the result entry, and MEM_MID that of the free-memory entry.
	 */
	private static final int MEM_MID = 4096;
	private static final int MEM_GOOD = 8192;

	protected MemoryCheck(Statistic parent) {
		super(parent);
	}

	public static MemoryCheck getInstance() {
		return instance;
	}

	public void performCheck(Map<String, Object> args) throws SystemTaskException {
		StatisticDetail detail = new StatisticDetail();
		details.add(detail);
		detail.unit = "MB";

		try {
			Runtime runtime = Runtime.getRuntime();

			long maxMemory = JavaUtils.getMemory("-xmx");
			long initMemory = JavaUtils.getMemory("-xms");
			// Runtime.freeMemory gives the free space inside the heap allocated at this moment,
			// not the room left below -Xmx, so it varies between runs.
			long freeMemory = runtime.freeMemory();

			DecimalFormat df = new DecimalFormat("0.00");
			detail.title = "Result";
			// The bands are tested in order, so each branch only sees sizes the earlier ones let
			// through. Example: 6144 MB is not below 4096 but is below 8192, giving WARN, and
			// 12288 MB passes every test and is OK. The 16384 MB test is only reached at 8192 MB
			// or more, and exactly 16384 still counts as OK.
			if (maxMemory / 1024.0 / 1024 < MEM_MID) {
				performanceStatus = Statistic.PerformanceStatus.CRITICAL;
				info()
						.detail(
								"Your max JVM memory is too low you need at least 4GB RAM, at the moment you have: "
										+ df.format(maxMemory / 1024.0 / 1024) + " MB")
						.send("JVM memory too low");
				detail.detail = "JVM memory too low";
			} else if (maxMemory / 1024.0 / 1024 < MEM_GOOD) {
				performanceStatus = Statistic.PerformanceStatus.WARN;
				info()
						.detail(
								"Your JVM memory could be higher, 8GB is optimal, at the moment you have: "
										+ df.format(maxMemory / 1024.0 / 1024) + " MB")
						.send("JVM Memory could be higher");
				detail.detail = "Too few JVM Memory";
			} else if (maxMemory / 1024.0 / 1024 > 16384) {
				performanceStatus = Statistic.PerformanceStatus.WARN;
				info()
						.detail(
								"Your JVM memory is probably too high, more than 16 GB can lead to JVM freezes, when garbage collection is running, at the moment you have: "
										+ df.format(maxMemory / 1024.0 / 1024) + " MB")
						.send("JVM memory is probably too high");
				detail.detail = "JVM Memory probably too high";
			} else {
				performanceStatus = Statistic.PerformanceStatus.OK;
				info().detail("Your JVM memory is optimal: " + df.format(maxMemory / 1024.0 / 1024))
						.send("JVM memory is optimal");
				detail.detail = "JVM memory optimal";
			}

			detail.performanceStatus = performanceStatus;
			detail.actualValue = new Double(maxMemory / 1024.0 / 1024);
			detail.referenceValue = new Double(MEM_GOOD);
			detail.link = new SystemLink();
			detail.link.setLink(SystemStatistic.getSupportLink("jvmram"));
			detail.link.setDescription("More info");

			detail = new StatisticDetail();
			details.add(detail);
			detail.title = "Info";
			detail.unit = "MB";
			if ((maxMemory - initMemory) > 512) {
				detail.performanceStatus = Statistic.PerformanceStatus.WARN;
				detail.detail = "JVM XMS Memory settings: it is better to set -Xms to the same value as -Xmx";
			} else {
				detail.performanceStatus = Statistic.PerformanceStatus.OK;
				detail.detail = "JVM XMS Memory settings";
			}
			// The entry shows -Xms against -Xmx in MB, so the gap between them is visible beside
			// the grade.
			detail.actualValue = new Double(initMemory / 1024.0 / 1024);
			detail.referenceValue = new Double(maxMemory / 1024.0 / 1024);

			/*
			 * Freier Java-Speicher
			 */
			detail = new StatisticDetail();
			details.add(detail);
			detail.detail = "Free JVM Memory";
			detail.title = "Info";
			detail.unit = "MB";
			// INFO marks this entry as informational only, and it leaves performanceStatus
			// untouched.
			detail.performanceStatus = Statistic.PerformanceStatus.INFO;
			detail.actualValue = new Double(freeMemory / 1024.0 / 1024);
			detail.referenceValue = new Double(MEM_MID);

		} catch (Exception e) {
			// Any failure while reading memory values is wrapped in SystemTaskException.
			throw new SystemTaskException("Error getting memory info", e);
		}
	}

	@Override
	public String getDescription() {
		return "Checking JVM Memory of the valdator core server";
	}

	@Override
	public String getShortDescription() {
		return "JVM Memory";
	}
}
