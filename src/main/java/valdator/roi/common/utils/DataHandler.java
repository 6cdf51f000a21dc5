package valdator.roi.common.utils;

import valdator.roi.ejb.common.SessionController;

import java.util.List;
import java.util.Map;

/**
 * A source of data rows (e.g. a CSV file) configured in a MetaDb bundle; DataHandlerFactory
 * creates it from the bundle's Class entry and hands it the bundle's entries.
 */
public interface DataHandler {

	/**
	 * Called once by DataHandlerFactory right after construction, with every bundle entry
	 * including Class.
	 */
	public void init(SessionController sessionController, Map<String, String> settings) throws Exception;

	/**
	 * Gives the rows matching the query, each as a map from column name to value.
	 */
	public List<Map<String, Object>> read(String query, Map<String, Object> parameters) throws Exception;
}
