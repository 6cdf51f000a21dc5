package valdator.roi.ejb.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * This helper uses only static methods and the genericqueue table, which has no data column.
 */
public class GenericQueueHelper {
	/**
	 * create a genericqueue entry for the given ident and id, unless an entry
	 * with the same parameters already exists
	 * 
	 * @param id
	 *            the id parameter for the queue entry
	 * @param ident
	 *            the ident parameter for the queue entry
	 */
	public static void createQueueEntry(Long id, String ident) throws Exception {
		ConnectionUtils cu = new ConnectionUtils(null);
		try {
			try (RoiTransactionHandler rth = new RoiTransactionHandler()) {
				rth.begin(true);
				try (Connection conn = cu.getConnection()) {
					String select = "select * from genericqueue where ID = ? and ident=?";
					try (PreparedStatement psel = conn
							.prepareStatement(select)) {
						psel.setLong(1, id);
						psel.setString(2, ident);
						try (ResultSet rs = psel.executeQuery()) {
							// A new row is inserted only when no row with the same ID and ident
							// exists. The check and the insert run in one handler.
							if (!rs.next()) {
								String insert = "insert into genericqueue (ID, ident) values (?, ?)";
								try (PreparedStatement ps = conn
										.prepareStatement(insert)) {
									ps.setLong(1, id);
									ps.setString(2, ident);
									ps.execute();
								}
							}
						}
					}
				}
				rth.end();
			}
		} catch (Exception e) {
			// Failures, including a null id, are printed and thrown to the caller.
			e.printStackTrace(System.err);
			throw e;
		}
	}

	/**
	 * read Queue entries for a given {@link GenericQueueBean#ident} (optional
	 * {@link GenericQueueBean#ID})
	 * 
	 * @param id
	 *            optional entry-parameter
	 * @param ident
	 *            entry-parameter
	 * @return List<Long> of Id-values
	 */
	public static List<Long> getQueueEntries(Long id, String ident)
			throws Exception {
		ConnectionUtils cu = new ConnectionUtils(null);
		List<Long> result = new ArrayList<Long>();
		String select = null;
		// A null id selects every entry of ident. Without this branch, setLong would fail on the
		// null. Results are ordered by ascending sortid in both cases.
		if (id == null) {
			select = "select id from genericqueue where ident=? order by sortid asc";
		} else {
			select = "select id from genericqueue where ID = ? and ident=? order by sortid asc";
		}
		// Like createQueueEntry, this method lets exceptions propagate to the caller.
		try (RoiTransactionHandler rth = new RoiTransactionHandler()) {
			rth.begin(true);
			try (Connection conn = cu.getConnection()) {
				try (PreparedStatement psel = conn.prepareStatement(select)) {
					if (id == null) {
						psel.setString(1, ident);
					} else {
						psel.setLong(1, id);
						psel.setString(2, ident);
					}
					try (ResultSet rs = psel.executeQuery()) {
						while (rs.next()) {
							Long resId = rs.getLong(1);
							result.add(resId);
						}
					}
				}
			}
			rth.end();
		}
		return result;
	}

	/**
	 * delete the given {@link GenericQueueBean} entry from the queue
	 * 
	 * @param id
	 *            old id of request
	 * @param ident
	 *            old ident of request
	 */
	public static void deleteQueueEntry(Long id, String ident)
			throws Exception {
		ConnectionUtils cu = new ConnectionUtils(null);
		try (RoiTransactionHandler rth = new RoiTransactionHandler()) {
			try (Connection conn = cu.getConnection()) {
				rth.begin(true);
				try (PreparedStatement ps = conn.prepareStatement(
						"select sortid from genericqueue where id=? and ident=?")) {
					ps.setLong(1, id);
					ps.setString(2, ident);
					try (ResultSet rs = ps.executeQuery()) {
						// Each row found is deleted individually by its sortid, while the select's
						// result set is still open on the same connection.
						while (rs.next()) {
							long sortId = rs.getLong(1);
							try (PreparedStatement psDel = conn.prepareStatement(
									"delete from genericqueue where ID=? and ident=? and sortid=?")) {
								psDel.setLong(1, id);
								psDel.setString(2, ident);
								psDel.setLong(3, sortId);
								psDel.execute();
							}
						}
					}
				}
				rth.end();
			}
		}
	}
}
