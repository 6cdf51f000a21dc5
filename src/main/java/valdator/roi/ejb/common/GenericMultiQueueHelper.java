package valdator.roi.ejb.common;

import valdator.commons.logging.Log;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Each instance keeps the hasMoreQueueEntries flag of its own last getQueueEntries call, so
 * callers that read that flag need their own instance.
 */
public class GenericMultiQueueHelper {

	/**
	 * prefix of the transaction keys used for the queue operations
	 */
	public static final String TRANSACTION_KEY = GenericMultiQueueHelper.class
			.getName();

	private boolean hasMoreQueueEntries;

	/**
	 * true, if the last call to getQueueEntries has returned more entries than
	 * should have been (maxAmount parameter)
	 */
	public boolean hasMoreQueueEntries() {
		return hasMoreQueueEntries;
	}

	/**
	 * create a genericmultiqueue entry for the given ident and id
	 * 
	 * @param id        the id parameter for the queue entry
	 * @param ident     the ident parameter for the queue entry
	 * @throws Exception for database problems
	 */
	public void createQueueEntry(Long id, String ident) throws Exception {
		createQueueEntry(id, ident, null);
	}

	/**
	 * create a genericmultiqueue entry for the given data, ident and id
	 * 
	 * @param id        the id parameter for the queue entry
	 * @param ident     the ident parameter for the queue entry
	 * @param data      the data parameter for the queue entry
	 * @throws Exception for database problems
	 */
	public void createQueueEntry(Long id, String ident, String data)
			throws Exception {
		createQueueEntry(id,ident,data,null);
	}
	
	/**
	 * create a genericmultiqueue entry for the given data, ident and id and
	 * run a given {@link Runnable} callback after commit of the transaction 
	 * 
	 * @param id        the id parameter for the queue entry
	 * @param ident     the ident parameter for the queue entry
	 * @param data      the data parameter for the queue entry
	 * @param callback {@link Runnable} to be run onece the transaction is commited
	 * @throws Exception for database problems
	 */
	public void createQueueEntry(Long id, String ident, String data, Runnable callback)
			throws Exception {
		// Absicherung bei Transaktionsrollback:
		final String key = TRANSACTION_KEY + "_" + id + "_" + ident + "_" + data;
		// The insert runs only in the whileCommit hook registered under this key, not immediately.
		// Null data becomes the text "null" in the key. Exceptions inside the hook are logged and
		// fail the commit, so the transaction rolls back and the callback does not run.
		Transaction.whileCommit(key,() -> {
			try {
				createQueueEntryDirect(id, ident, data);
			} catch (Exception e) {
				Log.warning(e);
				throw new RuntimeException(e);
			}
		});
		if (callback != null) {
			// The callback is registered under the same key as the insert and runs only after
			// commit.
			Transaction.afterCommit(key,() -> {callback.run();});
		}
	}

	/**
	 * This method opens its own transaction handler. Every failure, including a null id unboxed by
	 * setLong, ends up on System.err and is passed on to the caller.
	 */
	protected void createQueueEntryDirect(Long id, String ident, String data)
			throws Exception {
		ConnectionUtils cu = new ConnectionUtils(null);
		try {
			try (RoiTransactionHandler rth = new RoiTransactionHandler()) {
				rth.begin(true);
				try (Connection conn = cu.getConnection()) {
					String insert = "insert into genericmultiqueue (id, ident, data) "
							+ "values (?, ?, ?)";
					try (PreparedStatement ps = conn.prepareStatement(insert)) {
						ps.setLong(1, id);
						ps.setString(2, ident);
						ps.setString(3, data);
						ps.execute();
					}
				}
				rth.end();
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
			throw e;
		}
	}

	/**
	 * read Queue entries for a given {@link GenericQueueBean#ident}
	 * 
	 * @param id    entry-parameter
	 * @param ident entry-parameter
	 * @return List<{@link GenericMultiQueueBean}> with all found entries
	 * @throws Exception if the database operation fails
	 */
	public List<GenericMultiQueueBean> getQueueEntries(Long id, String ident)
			throws Exception {
		return getQueueEntries(id, ident, -1);
	}

	/**
	 * read Queue entries for a given {@link GenericQueueBean#ident}
	 * 
	 * @param id            entry-parameter
	 * @param ident         entry-parameter
	 * @param maxAmount     how many entries to read maximum? The
	 *                      {@link #hasMoreQueueEntries}-property will indicate if
	 *                      there were more entries in the queue.
	 * @return List<{@link GenericMultiQueueBean}> with all found entries
	 * @throws Exception if the database operation fails
	 */
	public List<GenericMultiQueueBean> getQueueEntries(Long id, String ident,
			long maxAmount) throws Exception {
		return getQueueEntries(id, ident, maxAmount, 0);
	}
	
	/**
	 * read Queue entries for a given {@link GenericQueueBean#ident}
	 * 
	 * @param id            entry-parameter
	 * @param ident         entry-parameter
	 * @param maxAmount     how many entries to read maximum? The
	 *                      {@link #hasMoreQueueEntries}-property will indicate if
	 *                      there were more entries in the queue.
	 * @param minSortId		value for first MultiQueue entry to copy here
	 * @return List<{@link GenericMultiQueueBean}> with all found entries
	 * @throws Exception if the database operation fails
	 */
	public List<GenericMultiQueueBean> getQueueEntries(Long id, String ident,
			long maxAmount, long minSortId) throws Exception {
		ConnectionUtils cu = new ConnectionUtils(null);
		List<GenericMultiQueueBean> result = new ArrayList<GenericMultiQueueBean>();
		long amount = 0;
		// The flag is reset before reading, so a failed or empty read leaves it false.
		hasMoreQueueEntries = false;
		DatabaseUtils dbu = new DatabaseUtils();
		DatabaseInterface dbi = dbu.getDatabaseInterfaceImpl();
		try {
			try (RoiTransactionHandler rth = new RoiTransactionHandler()) {
				rth.begin(true);
				try (Connection conn = cu.getConnection()) {
					try (PreparedStatement psel = dbi
							.getGenericMultiQueueSelect(conn, id, ident, maxAmount, minSortId)) {
						try (ResultSet rs = psel.executeQuery()) {
							while (rs.next()) {
								GenericMultiQueueBean b = new GenericMultiQueueBean();
								b.id = rs.getLong(1);
								b.sortId = rs.getLong(2);
								b.ident = rs.getString(3);
								b.data = rs.getString(4);
								result.add(b);
								amount++;
								// The row that exceeds maxAmount is added before the loop breaks,
								// so up to maxAmount + 1 beans are returned. For example,
								// maxAmount 10 with 15 matching rows gives 11 beans and sets the
								// flag. With maxAmount 0, one bean is returned. -1 means no limit.
								if (maxAmount != -1 && amount > maxAmount) {
									hasMoreQueueEntries = true;
									break;
								}
							}
						}
					}
				}
				rth.end();
			}
		} catch (Exception e) {
			// On failure, the rows read so far are still returned, possibly none.
			e.printStackTrace(System.err);
		}
		return result;
	}

	/**
	 * delete the given {@link GenericMultiQueueBean} entry from the queue
	 * 
	 * @param b database-bean to delete
	 * @throws Exception if the database operation fails
	 */
	public void deleteQueueEntry(GenericMultiQueueBean b) throws Exception {
		deleteQueueEntry(b.id, b.sortId, b.ident);
	}

	/**
	 * delete the queue entries matching the given id, sortId and ident
	 * 
	 * @param id     id of the entry
	 * @param sortId sortid of the entry, or null to delete all entries of id
	 *               and ident
	 * @param ident  ident of the entry
	 * @throws Exception if the database operation fails
	 */
	public void deleteQueueEntry(Long id, Long sortId, String ident)
			throws Exception {
		// The delete is deferred to commit like the insert. A null sortId appears as "null" in the
		// key and removes every entry of id and ident.
		Transaction.whileCommit(TRANSACTION_KEY + "_" + id + "_" + sortId + "_" + ident,() -> {
			try {
				deleteQueueEntryDirect(id, sortId, ident);
			} catch (Exception e) {
				// deleteQueueEntryDirect does throw, for example when id is null, and such
				// failures stop here as a warning.
				Log.warning(e);
			}
		});
	}

	protected void deleteQueueEntryDirect(Long id, Long sortId, String ident)
			throws Exception {
		ConnectionUtils cu = new ConnectionUtils(null);
		try (RoiTransactionHandler rth = new RoiTransactionHandler()) {
			try (Connection conn = cu.getConnection()) {
				rth.begin(true);
				boolean hasEntries = false;
				// The delete runs only after a select finds a matching row. With no match, nothing
				// is written.
				if (sortId != null) {
					try (PreparedStatement ps = conn.prepareStatement(
							"select * from genericmultiqueue where id=? and sortid=? and ident=?")) {
						ps.setLong(1, id);
						ps.setLong(2, sortId);
						ps.setString(3, ident);
						try (ResultSet rs = ps.executeQuery()) {
							hasEntries = rs.next();
						}
					}
					if (hasEntries) {
						try (PreparedStatement ps = conn.prepareStatement(
								"delete from genericmultiqueue where id=? and sortid=? and ident=?")) {
							ps.setLong(1, id);
							ps.setLong(2, sortId);
							ps.setString(3, ident);
							ps.execute();
						}
					}
				} else {
					try (PreparedStatement ps = conn.prepareStatement(
							"select * from genericmultiqueue where id=? and ident=?")) {
						ps.setLong(1, id);
						ps.setString(2, ident);
						try (ResultSet rs = ps.executeQuery()) {
							hasEntries = rs.next();
						}
					}
					if (hasEntries) {
						try (PreparedStatement ps = conn.prepareStatement(
								"delete from genericmultiqueue where id=? and ident=?")) {
							ps.setLong(1, id);
							ps.setString(2, ident);
							ps.execute();
						}
					}
				}
				rth.end();
			}
		}
	}

	/**
	 * get the number of Queue entries for a given {@link GenericQueueBean#ident}
	 * 
	 * @param ident entry-parameter
	 * @return the number of queue entries
	 */
	public long getQueueEntryCount(String ident) throws Exception {
		ConnectionUtils cu = new ConnectionUtils(null);
		String select = null;
		select = "select count(*) from genericmultiqueue where ident=?";
		// This count runs without a RoiTransactionHandler. It returns 0 only if the count query
		// yields no row.
		try (Connection conn = cu.getConnection()) {
			try (PreparedStatement psel = conn.prepareStatement(select)) {
				psel.setString(1, ident);
				try (ResultSet rs = psel.executeQuery()) {
					if (rs.next()) {
						return rs.getLong(1);
					}
				}
			}
		}
		return 0;
	}
}
