package valdator.documentservice.client.common;

import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemStatistic;

/**
 * Stands in for the maker's document-service client (valdator.documentservice.client.common.DocumentServiceStatistic):
 * the log and counters of document conversion and text extraction, placed in the core statistic's
 * "Sub Statistics" group.
 */
public class DocumentServiceStatistic extends SystemStatistic {

	private static final DocumentServiceStatistic instance = new DocumentServiceStatistic(CoreStatistic.getInstance().getGroup("Sub Statistics"));

	private DocumentServiceStatistic(final Statistic parent) {
		super(parent);
	}

	public static DocumentServiceStatistic getInstance() {
		return instance;
	}

	public String getDescription() {
		return "Document service logging";
	}

	public String getShortDescription() {
		return "Document Service";
	}
}
