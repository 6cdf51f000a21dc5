/*
 * Opens a JDBC connection from settings stored in MetaDb under one key prefix. getConnection reads
 * the Driver, URL, Username and Password entries beneath that prefix and expands template
 * placeholders in each with the given parameters. The password is decrypted before its
 * placeholders are expanded, and the connection comes from DriverManager.
 */
package valdator.roi.util;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.common.utils.TemplateUtil;
import valdator.roi.ejb.common.CryptKeyController;
import valdator.roi.ejb.common.SessionController;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;

/**
 * JDBC Connection Factory
 *
 */
public class JdbcConnectionFactory {

	/**
	 * Returns the value unexpanded when no parameters are given, so a null map turns templating
	 * off rather than failing.
	 */
	private static String fill(String value, Map<String, Object> parameters) throws Exception {
		if (parameters == null) return value;
		return TemplateUtil.fillTemplate(parameters, value, false);
	}

	/**
	 * Prepare a JDBC connection.
	 *
	 * @param metaDbKey (without /Driver, /URL etc!)
	 * @param parameters The values to expand in the settings
	 */
	public static Connection getConnection(SessionController sessionController, String metaDbKey, Map<String, Object> parameters) throws Exception {
		MetaDb metaDb = sessionController.getMetaDbInstance();
		try {
			// Only the first value of each property is used, read as prefix plus suffix, e.g. key
			// "Sales/DB" reads "Sales/DB/Driver".
			String driver = fill(metaDb.getSimplePropertyValue(metaDbKey + "/Driver")[0], parameters);
			// Instantiating the class registers the driver. Any failure is swallowed, so the later
			// DriverManager call still works if a suitable driver is already registered.
			Class.forName(driver).newInstance();
		} catch (Exception e) {
			// errors while loading the driver are ignored
		}

		String url = fill(metaDb.getSimplePropertyValue(metaDbKey + "/URL")[0], parameters);
		String username = fill(metaDb.getSimplePropertyValue(metaDbKey + "/Username")[0], parameters);
		String password = metaDb.getSimplePropertyValue(metaDbKey + "/Password")[0];
		CryptKeyController cryptKeyController = new CryptKeyController();
		// The stored password is decrypted first and placeholders are expanded on the plaintext,
		// so placeholders must appear in the decrypted form.
		password = fill(cryptKeyController.tryDecrypt(password, "metadb", sessionController), parameters);

		return DriverManager.getConnection(url, username, password);
	}
}
