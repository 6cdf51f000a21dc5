/*
 * Holds a single statistic node for transaction handler logging. It is created eagerly at class
 * initialization under the core statistic's "Sub Statistics" group and reached only through
 * getInstance.
 */
package valdator.roi.statistic;

import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemStatistic;

public class TransactionStatistic extends SystemStatistic {

	/**
	 * Built during class initialization, so the first getInstance call is what attaches the node
	 * to its parent group.
	 */
	private static final TransactionStatistic instance = new TransactionStatistic(CoreStatistic.getInstance().getGroup("Sub Statistics"));

	private TransactionStatistic(final Statistic parent) {
		super(parent);
	}

	public static TransactionStatistic getInstance() {
		return instance;
	}

	public String getDescription() {
		return "Transaction handler logging";
	}

	public String getShortDescription() {
		return "Transaction Handler";
	}
}
