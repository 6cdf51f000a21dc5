/*
 * Rates the configured SuperObjectCache size against the JVM -Xmx limit and adds two
 * StatisticDetail entries: a graded result linked to the cache settings page, and an INFO entry
 * with the number of entries currently held. The size comes from the static cacheSize field of
 * SuperObjectClientCachedBean. The cache object from getClientBeanCache is used only for that
 * count. Each graded branch sets the inherited performanceStatus and sends an info() message with
 * the same finding.
 */
package valdator.roi.statistic.check;

import valdator.commons.cache.GenericCache;
import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.StatisticDetail;
import valdator.commons.statistic.SystemCheck;
import valdator.commons.statistic.SystemLink;
import valdator.commons.statistic.SystemTaskException;
import valdator.roi.ejb.client.beans.SuperObjectClientCachedBean;
import valdator.roi.statistic.JavaUtils;
import valdator.roi.statistic.config.SuperObjectCacheConfig;

import java.text.DecimalFormat;
import java.util.Map;

public class SuperObjectCacheCheck extends SystemCheck {

	/**
	 * A single instance is built when the class loads, with the "Checks" group of CoreStatistic as
	 * its parent.
	 */
	private static final SuperObjectCacheCheck instance = new SuperObjectCacheCheck(
			CoreStatistic.getInstance().getGroup("Checks"));

	protected SuperObjectCacheCheck(Statistic parent) {
		super(parent);
	}

	public static SuperObjectCacheCheck getInstance() {
		return instance;
	}

	public void performCheck(Map<String, Object> args) throws SystemTaskException {
		StatisticDetail detail = new StatisticDetail();
		details.add(detail);

		try {
			DecimalFormat df = new DecimalFormat("0.00");
			long maxMemory = JavaUtils.getMemory("-xmx");

			// get SuperObjectCache size:
			GenericCache gc = SuperObjectClientCachedBean.getClientBeanCache();
			long cacheSize = SuperObjectClientCachedBean.cacheSize;
			detail.title = "Result";
			// A size of zero or below is treated as the cache being switched off, and the memory
			// estimate is skipped.
			if (cacheSize <= 0) {
				performanceStatus = Statistic.PerformanceStatus.CRITICAL;
				info()
						.detail(
								"Please activate the SuperObjectCache, this improves the overall performance of valdator core")
						.send("SuperObjectCache not active");
				detail.detail = "The SuperObjectCache is not active";
			} else {
				// memory usage estimation:
				// 10000 elements need about 50 MB, roughly 5242 bytes per element
				long memUsage = cacheSize * 5242;
				// The too-large test comes first, so a size that is both under 10000 and over half
				// the heap is reported as too large.
				if (memUsage > (maxMemory / 2)) {
					performanceStatus = Statistic.PerformanceStatus.WARN;
					info()
							.detail(
									"The size of the SuperObjectCache is to large in relation of the available memory. Please consider, that a size of 10000 needs about 50 MB of RAM. "
											+ "Your SuperObjectCache size is: " + cacheSize
											+ ", estimated ram usage is: "
											+ df.format(memUsage / 1024.0 / 1024) + " MB"
											+ ", your available memory is: "
											+ df.format(maxMemory / 1024.0 / 1024) + " MB"
											+ ". Do not user more than the half of your available JVM-memory")
							.send("SuperObjectCache size is too large");
					detail.detail = "The SuperObjectCache size is too large";
				} else if (cacheSize < 10000) {
					performanceStatus = Statistic.PerformanceStatus.WARN;
					info().detail(
									"The size of the SuperObjectCache is below 10000 (" + cacheSize
											+ "), please increased it. A good value is 50000")
							.send("SuperObjectCache size is too small");
					detail.detail = "The SuperObjectCache size is too small";
				} else {
					performanceStatus = Statistic.PerformanceStatus.OK;
					info()
							.detail(
									"Your SuperObjectCache size is: " + cacheSize
											+ ", estimated ram usage is: "
											+ df.format(memUsage / 1024.0 / 1024) + " MB"
											+ ", your available memory is: "
											+ df.format(maxMemory / 1024.0 / 1024) + " MB.")
							.send("SuperObjectCache size is good");
					detail.detail = "The SuperObjectCache size is good";
				}

			}

			// The reference of 10000 matches the lower size limit tested above.
			detail.actualValue = new Double(cacheSize);
			detail.referenceValue = new Double(10000);
			detail.performanceStatus = performanceStatus;
			SystemLink link = new SystemLink();
			link.setDescription("Open SuperObjectCache settings");
			link.setLink(SuperObjectCacheConfig.getInstance().getLink());
			detail.link = link;

			// SuperObjectCache usage

			detail = new StatisticDetail();
			details.add(detail);
			detail.performanceStatus = Statistic.PerformanceStatus.INFO;
			detail.detail = "SuperObjectCache usage";
			detail.title = "Info";
			// A null cache is shown as a usage of 0, so the check does not fail on it.
			int count = gc == null ? 0 : gc.count();
			detail.actualValue = new Double(count);
		} catch (Exception e) {
			// Any failure while reading the cache or memory values is wrapped in
			// SystemTaskException.
			throw new SystemTaskException("Error getting SuperObjectCache info", e);
		}
	}

	@Override
	public String getDescription() {
		return "Checking SuperObjectCache";
	}

	@Override
	public String getShortDescription() {
		return "SuperObjectCache";
	}
}
