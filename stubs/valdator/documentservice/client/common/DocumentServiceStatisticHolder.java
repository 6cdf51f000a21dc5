package valdator.documentservice.client.common;

import java.io.Serializable;

import valdator.commons.statistic.SystemStatistic;

/**
 * Stands in for the maker's document-service client
 * (valdator.documentservice.client.common.DocumentServiceStatisticHolder): the statistics a document
 * text run logs to, common for the run and create for the making of texts.
 */
public class DocumentServiceStatisticHolder implements Serializable {

	private static final long serialVersionUID = 1L;

	public final SystemStatistic common;
	public final SystemStatistic create;

	public DocumentServiceStatisticHolder(SystemStatistic common, SystemStatistic create) {
		this.common = common;
		this.create = create;
	}

	/**
	 * Both logs go to the one statistic.
	 */
	public DocumentServiceStatisticHolder(SystemStatistic stat) {
		this(stat, stat);
	}
}
