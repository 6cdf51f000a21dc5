package valdator.documentservice.client.common;

/**
 * Stands in for the maker's document-service client
 * (valdator.documentservice.client.common.DefaultDocumentServiceStatisticHolder): the holder that logs
 * everything to the document service statistic.
 */
public class DefaultDocumentServiceStatisticHolder extends DocumentServiceStatisticHolder {

	private static final long serialVersionUID = 1L;

	public DefaultDocumentServiceStatisticHolder() {
		super(DocumentServiceStatistic.getInstance());
	}
}
