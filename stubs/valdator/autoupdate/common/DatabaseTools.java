package valdator.autoupdate.common;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stands in for the maker's auto-update library (valdator.autoupdate.common.DatabaseTools): facts about the
 * database behind a JDBC connection, read from the driver's metadata.
 */
public class DatabaseTools {

	private Connection conn;

	public DatabaseTools(Connection conn) {
		this.conn = conn;
	}

	/**
	 * The kind of database in lower case, from the product name the driver reports; MySQL and MariaDB
	 * (one family, one SQL dialect) both give "mysql", other products their own name, e.g. "oracle".
	 */
	public String getDatabaseName() throws SQLException {
		String product = conn.getMetaData().getDatabaseProductName().toLowerCase();
		if (product.indexOf("mysql") >= 0 || product.indexOf("mariadb") >= 0) {
			return "mysql";
		}
		return product;
	}
}
