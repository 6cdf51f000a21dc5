/*
 * Counts downloads per user in a rolling cache and appends a CSV line to a repository file when a
 * user exceeds a configured threshold. addObject rereads the settings through isActivated on every
 * call, skips excluded users, and stores one cache entry per download. When exceedThreshold
 * reports too many entries, handleExceedThreshold clears that user's cache and appends a line
 * through an admin session that isConnected keeps open. getProtocolFile finds or creates the CSV
 * file, writing a header when it creates one. addObject is synchronized, so the shared settings,
 * the admin session and the file are not touched by two calls at once.
 */
package valdator.roi.ejb.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.commons.cache.GenericCache;
import valdator.commons.statistic.Statistic;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;
import valdator.roi.statistic.DownloadQuotaStatistic;

import java.util.Date;
import java.util.Objects;

public class DownloadQuota {

	/**
	 * Shared statistic channel; isActivated reports invalid configuration to it.
	 */
	final static Statistic stat = DownloadQuotaStatistic.getInstance();

	/**
	 * Overwritten by every isActivated call; false after any configuration error.
	 */
	private boolean activated = false;
	private final String metaDbPath = "MAIN_MODULE_MANAGEMENT/roi/control/downloadquota";
	private SessionController sessionControllerAdmin = null;

	private FileObjectClientBean csvFile = null;

	// DefaultFields
	private int maxItemsPerUserOverThreshold = 100;
	/**
	 * Defaults used until isActivated reads period and threshold from MetaDb; the extra item count
	 * is added to the threshold when the per-user cache is obtained.
	 */
	private int purgeCacheInterval = 10000;
	private int period = 60000;
	private int threshold = 1000;

	private String csvName = null;

	private String[] excludedUserList = null;
	private String delimiter = ";";

	/**
	 * Column names of the CSV header, in the order of the fields appended by
	 * handleExceedThreshold.
	 */
	private String[] statisticInformation = new String[] { "UserId", "User Name", "Date", "Amount of downloads" };

	/**
	 * Loads the configuration once with an admin session; this session is not kept, the file work
	 * uses the separately connected sessionControllerAdmin.
	 */
	private DownloadQuota() {
		isActivated(SessionControllerAdmin.getSessionControllerAdmin("DownloadQuota"));
	}

	/**
	 * The holder class is initialized on first access to instance, so the single DownloadQuota is
	 * built lazily and only once.
	 */
	private static class SingletonHolder {
		public static final DownloadQuota instance = new DownloadQuota();
	}

	public static DownloadQuota getInstance(SessionController sessionController) {
		return SingletonHolder.instance;
	}

	/**
	 * Records one download of the given content for the logged-in user; missing user, cache or
	 * object ends the call quietly.
	 */
	public synchronized void addObject(SessionController sessionController, ContentInterface contentInterface) {
		if (isActivated(sessionController)) {

			Long userId = null;
			GenericCache userCache = null;
			try {
				userId = sessionController.getLoginUserId();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (userId == null) {
				return;
			}

			// Entries are parsed as numbers on each call; a non-numeric entry throws
			// NumberFormatException out of this method.
			for (String excludedUser : excludedUserList) {
				if (userId == Long.parseLong(excludedUser)) {
					return;
				}
			}

			userCache = GenericCache.getInstance(userId, (threshold + maxItemsPerUserOverThreshold), purgeCacheInterval,
					period);

			if (userCache == null) {
				return;
			}

			GlobalObjectClientBean object = null;
			Long objectId = null;
			try {
				objectId = contentInterface.getId();
				object = sessionController.getGlobalObjectById(objectId);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (object == null || objectId == null) {
				return;
			}

			// The key joins the object id and the current time in milliseconds, e.g. "42_5000", so
			// repeated downloads of one object count as separate entries.
			String cacheKey = objectId + "_" + new Date().getTime();

			userCache.put(cacheKey, object);
			System.out.println("Excecute: DownloadQuota");
			if (exceedThreshold(sessionController, userCache)) {
				handleExceedThreshold(sessionController, userCache);
			}
		}
	}

	/**
	 * Reads Threshold directly from MetaDb, not from the cached field; an unreadable value leaves
	 * zero, which disables the check.
	 */
	private boolean exceedThreshold(SessionController sessionController, GenericCache gc) {
		int threshold = 0;

		try {
			MetaDb metaDb = sessionController.getMetaDbInstance();
			threshold = Integer
					.parseInt(metaDb.getSimplePropertyValue(metaDbPath + "/Threshold")[0]);

		} catch (MetaDbException e) {
			e.printStackTrace();
		}

		if (threshold == 0) {
			return false;
		}

		// Strictly greater: with a threshold of 1000 the check first passes when the cache holds
		// 1001 entries.
		if (threshold < gc.size()) {
			return true;
		} else {
			return false;
		}
	}

	private void handleExceedThreshold(SessionController sessionController, GenericCache gc) {
		// The size is taken before the cache is cleared, so the logged count is the total that
		// triggered the report, and counting restarts from zero.
		int size = gc.size();
		gc.invalidateCache();

		try {
			isConnected();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (csvFile == null) {
			try {
				csvFile = getProtocolFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// A file whose name no longer equals the configured name, for example after it was
			// renamed, is looked up again.
			if (!csvFile.getName().equalsIgnoreCase(csvName)) {
				csvFile = getProtocolFile();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		ContentInterface contentInterface = csvFile;

		try {
			DbRandomAccessFile draf = new DbRandomAccessFile(sessionControllerAdmin, contentInterface);
			// Seeking to the current size makes the write an append after the existing lines.
			draf.seek(draf.getFileSize());

			// Line layout matches the header, e.g. user 7 named "demo" with 1001 downloads gives
			// "7;demo;" + date text + ";1001"; bytes use the platform default charset.
			String entry = sessionController.getLoginUserId().toString();
			entry += delimiter + sessionController.getLoginUser().getName();
			entry += delimiter + new Date();
			entry += delimiter + size;
			entry += "\n";
			byte[] entryBytes = entry.getBytes();
			draf.write(entryBytes, 0, entryBytes.length);
			draf.flush();
			draf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the CSV file by configured name in the configured folder and creates it with a
	 * header line if absent; when both name and folder are empty it returns null.
	 */
	private FileObjectClientBean getProtocolFile() throws Exception {

		FileObjectClientBean csvFile = null;

		try {
			isConnected();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String csvFileName = csvName;
		String csvFolderPathOrId = null;

		try {
			MetaDb metaDb = sessionControllerAdmin.getMetaDbInstance();
			csvFolderPathOrId = metaDb.getSimplePropertyValue(metaDbPath + "/statistics/CSVFolderPathOrId")[0];
		} catch (MetaDbException e1) {
			throw e1;
		}

		// && binds tighter than ||, so lookup proceeds when either the name or the folder setting
		// is non-empty.
		if (csvFileName != null && !csvFileName.isEmpty() || csvFolderPathOrId != null && !csvFolderPathOrId.isEmpty()) {

			try {
				isConnected();
			} catch (Exception e) {
				e.printStackTrace();
			}

			FolderObjectClientBean csvFolder = null;
			try {
				csvFolder = (FolderObjectClientBean) sessionControllerAdmin.findGlobalObjectByPathOrId(csvFolderPathOrId);
				csvFile = (FileObjectClientBean) csvFolder.getItem(csvFileName);

				boolean newFile = false;
				if (csvFile == null) {
					FileObjectSessionFacade fosf = new FileObjectSessionFacade(sessionControllerAdmin);
					fosf.setDestinationFolder(csvFolder);
					fosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, csvFileName);
					csvFile = (FileObjectClientBean) fosf.create();
					newFile = true;
				}

				// Only a freshly created file gets the header, so existing files are appended to
				// without a second header.
				if (newFile) {
					ContentInterface contentInterface = csvFile;

					try (DbRandomAccessFile draf = new DbRandomAccessFile(sessionControllerAdmin, contentInterface)) {

						String header = "";

						for (String info : statisticInformation) {
							if (header.isEmpty()) {
								header = info;
							} else {
								header += delimiter + info;
							}
						}
						header += "\n";
						byte[] headerBytes = header.getBytes();
						draf.write(headerBytes, 0, headerBytes.length);
						draf.flush();
					} catch (Exception e) {
						throw e;
					}
				}
				return csvFile;
			} catch (Exception e) {
				throw e;
			}
		} else {
			return csvFile;
		}
	}

	/**
	 * Connects the admin session on first use, and reconnects with a new connection when
	 * reconnectIfNeeded throws.
	 */
	private void isConnected() throws Exception {

		if (sessionControllerAdmin == null) {
			connectAdmin();
		} else {
			try {
				sessionControllerAdmin.reconnectIfNeeded();
			} catch (Exception e) {
				connectAdmin();
			}
		}

	}

	/**
	 * Logs in as the configured system user through the service authentication interface.
	 */
	private void connectAdmin() throws Exception {
		RoiProperties rp = new RoiProperties();
		CredentialObject credential = new CredentialObject();
		credential.setUserName(rp.getRoiSystemUser());
		credential.setModulInfo("ApiGuestSession");
		credential.setAuthInterface(new ServiceAuthInterface());
		sessionControllerAdmin = SessionController.connect(credential);
	}

	/**
	 * Reloads every setting from MetaDbSuperCache and resolves the CSV file; any exception,
	 * including a non-numeric period or threshold, disables counting.
	 */
	private boolean isActivated(SessionController sessionController) {
		try {

			activated = Boolean.parseBoolean(
					MetaDbSuperCache.getSimplePropertyValue(sessionController, metaDbPath + "/Active", "false"));

			if (activated) {

				period = Integer.parseInt(
						MetaDbSuperCache.getSimplePropertyValue(sessionController, (metaDbPath + "/PeriodOfRecord")));

				threshold = Integer.parseInt(
						MetaDbSuperCache.getSimplePropertyValue(sessionController, metaDbPath + "/Threshold"));

				// A missing exclusion list becomes an empty array so the loop in addObject needs
				// no null check.
				excludedUserList = Objects.requireNonNullElse(MetaDbSuperCache.getSimplePropertyValues(sessionController,
						metaDbPath + "/ExcludedUserList"), new String[0]);

				csvName = MetaDbSuperCache
						.getSimplePropertyValue(sessionController, metaDbPath + "/statistics/CSVName");

				csvFile = getProtocolFile();
			}
		} catch (Exception e) {
			stat.error().exception(e).send("Invalid Configuration");
			activated = false;
		}

		return activated;
	}

}
