package valdator.roi.common.utils;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.common.SessionController;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the DataHandler configured in a MetaDb bundle: the entry Class names the handler, the
 * other entries are its settings.
 */
public final class DataHandlerFactory {

	private DataHandlerFactory() {
	}

	/**
	 * Gives the handler of the bundle, or null when the bundle names no handler class.
	 */
	public static DataHandler getHandler(SessionController sessionController, String metaDbPath) throws Exception {
		MetaDb metaDb = sessionController.getMetaDbInstance();
		String[] entries = metaDb.listSimplePropertyEntry(metaDbPath);
		// A path without entries gives null rather than an exception.
		if (entries == null) {
			return null;
		}
		Map<String, String> settings = new HashMap<>();
		for (String entry : entries) {
			settings.put(entry, metaDb.getString(metaDbPath + "/" + entry));
		}
		String className = settings.get("Class");
		if (className == null || className.isEmpty()) {
			return null;
		}
		// The class needs a callable no-argument constructor and must implement DataHandler, else
		// reflection or the cast throws.
		DataHandler handler = (DataHandler) Class.forName(className).getDeclaredConstructor().newInstance();
		handler.init(sessionController, settings);
		return handler;
	}
}
