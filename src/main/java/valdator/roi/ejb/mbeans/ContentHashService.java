/*
 * Runs a background worker thread that drains entries tagged "ContentHashQueue" from the
 * genericmultiqueue table and builds content hashes for each object they reference. start sets the
 * running flag and launches the thread only after auto-update has finished. run connects and then
 * enters doJob, which loops until stop clears the flag. Each pass pauses while import mode is on,
 * sleeps ten seconds unless the previous fetch was cut off, and processes one batch, deleting each
 * queue entry after its attempt. The static workingIds set and working flag let other threads see
 * which object is being hashed.
 */
package valdator.roi.ejb.mbeans;

import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.server.ServiceUtils;
import valdator.commons.statistic.Statistic;
import valdator.roi.contenthash.common.ContentHashUtils;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.GenericMultiQueueBean;
import valdator.roi.ejb.common.GenericMultiQueueHelper;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.statistic.ContentHashServiceStatistic;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ContentHashService implements ContentHashServiceMBean, Runnable {
	
	private SessionController sessionController;
	
	static final Statistic stat = ContentHashServiceStatistic.getInstance();

	public static boolean killTest = false;

	public static boolean stopTest = false;

	/**
	 * Set by start and cleared by stop; doJob checks it only at the top of each pass, so a stop
	 * takes effect after the current sleep and batch finish.
	 */
	private boolean running = false;
	
	/**
	 * Start the service
	 */
	@Override
	public void start() {
		stat.info("---------- Starting ContentHash Service -------------");
	
		new ValdatorCoreStartDescLogger().writeDescToFile("Starting ContentHash service...\n\n", "");
		
		this.running = true;
		Runnable self = this;
		// The worker thread is created inside the callback, so hashing begins only once
		// auto-update has finished, while start itself returns at once.
		ServiceUtils.whenAutoUpdateFinished(new Runnable() {
			public void run() {
				new Thread(self).start();
			}
		});
		
	}

	
	
	/**
	 * stop the service
	 */
	@Override
	public void stop() {
		this.running = false;
		stat.info("---------- Stopping ContentHash Service -------------");
	}

	/**
	 * Runnable interface - used, to start the thread-loop
	 */
	@Override
	public void run() {
		stat.info("ContentHashService: Service is started");
		try {
			// If the login fails, connect logs the error and leaves sessionController null, and
			// doJob then skips passes until a later connect succeeds.
			connect();
			doJob();
		} catch (Exception e) {
			stat.error(e);
		}
		
	}

	/**
	 * A concurrent set, because the worker adds and removes ids while other threads may call
	 * isWorking(Long) at the same time.
	 */
	private static Set<Long> workingIds = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());
	private static boolean working = false;
	
	/**
	 * @return true, if the content of the given id is creating the hash at the moment
	 */
	public static boolean isWorking(Long id) {
		return workingIds.contains(id);
	}
	
	/**
	 * @return true, if content hashes are being created currently, false otherwise
	 */
	public static boolean isWorking() {
		return working;
	}
	
	/**
	 * Set by getQueueEntries when a batch hit its limit; while true, the next pass skips the
	 * ten-second sleep so a backlog drains faster.
	 */
	boolean hasMoreQueueEntries = false;
	public void doJob() {
		while(running) {
			// In import mode the queue is left untouched: the thread sleeps ten seconds and checks
			// again.
			if (SessionController.getImportMode()) {
				try {
					Thread.sleep(10000);
				} catch (Exception e) {}
				continue;
			}
			
			
			GenericMultiQueueHelper qHelper = new GenericMultiQueueHelper();
			
			try {
				if (!hasMoreQueueEntries) {
					Thread.sleep(10000);
				}
			} catch (Exception e) {}
			
			try {
			connect();
			// No session means nothing can be loaded; clearing the flag makes the next pass sleep
			// before retrying.
			if (sessionController == null) {
				hasMoreQueueEntries = false;
				continue;
			}
			
			for (GenericMultiQueueBean b : getQueueEntries(500)) {
				// Checked for each entry, so switching to import mode stops the batch early, and
				// entries not yet reached stay queued.
				if (SessionController.getImportMode())
					break;
				working = true;
				connect();

				GlobalObjectClientBean obj = null;
				try {
					connect();

					try {
						obj = sessionController.getGlobalObjectById(b.id);
					} catch (Exception e) {
						stat.error().exception(e).objectId(b.id).send("Unable to get global object from id");
					}

					if (obj != null) {

						try {
							// The id is marked only while it is being hashed; the finally block
							// unmarks it even when hashing throws.
							workingIds.add(b.id);
							if (obj instanceof ContentInterface) {
								// Hashes are committed in their own transaction per object; if
								// createHashes throws, commit is skipped and the error is logged
								// by the catch below.
								try (Transaction rth = new Transaction()) {
									ContentHashUtils.createHashes(sessionController, (ContentInterface) obj);
									rth.commit();
								}
							}
						} finally {
							workingIds.remove(b.id);
						}
					}

					connect();

				} catch (Exception e) {
					stat.error().exception(e).object(obj).send("Error creating content hash for object");
				}
				// Runs after every attempt, so an entry is removed even when the lookup failed,
				// the object was null, or it was not a ContentInterface.
				qHelper.deleteQueueEntry(b.id, b.sortId, b.ident);
			}
			} catch (Throwable e) {
				stat.error().exception(e).send("Global error creating content hash");
			}
			working = false;
		}
	}
	
	/**
	 * Reads queue rows in sortid order and returns up to maxAmount + 1 entries: with 500, the
	 * 501st row is added, amount becomes 501 > 500, and the loop stops with hasMoreQueueEntries
	 * true. On error it logs and returns what was read.
	 */
	private List<GenericMultiQueueBean> getQueueEntries(long maxAmount) throws Exception {
		ConnectionUtils cu = new ConnectionUtils(null);
		List<GenericMultiQueueBean> result = new ArrayList<GenericMultiQueueBean>();
		hasMoreQueueEntries = false;
		String select = null;
		
		select = "select id, sortid, ident from genericmultiqueue where ident=? order by ident, sortid asc";
		
		try (RoiTransactionHandler rth = new RoiTransactionHandler()) {
			rth.begin(true);
			long amount = 0;
			try (Connection conn = cu.getConnection();
				PreparedStatement psel = conn.prepareStatement(select)) {

				psel.setString(1, "ContentHashQueue");
				try (ResultSet rs = psel.executeQuery()) {
					while (rs.next()) {
						Long resId = rs.getLong(1);
						Long sortId = rs.getLong(2);
						String ident = rs.getString(3);

						GenericMultiQueueBean b = new GenericMultiQueueBean();
						b.id = resId;
						b.sortId = sortId;
						b.ident = ident;

						result.add(b);
	
						if (++amount > maxAmount) {
							hasMoreQueueEntries = true;
							break;
						}
					}
				}
			}
			rth.end();
		} catch (Exception e) {
			stat.error(e);
		}

		return result;
	}
	
	/**
	 * The first successful call logs in as the system user with this module name; later calls only
	 * ask the existing session to reconnect if needed. Login errors are logged and swallowed.
	 */
	private void connect() throws Exception {
		if (sessionController == null) {
			try {
				RoiProperties rp = new RoiProperties();
				CredentialObject credential = new CredentialObject();
				credential.setUserName(rp.getRoiSystemUser());
				credential.setModulInfo("ContentHashService");
				credential.setAuthInterface(new ServiceAuthInterface());

				sessionController = SessionController.connect(credential);
			} catch (Exception e) {
				stat.error(e);
			}
		} else {
			sessionController.reconnectIfNeeded();
		}
		
	}

}
