/*
 * Boots the server's statistics subsystem. getInstance registers a formatter for logged objects
 * and the log action types, then adds the core measurements. It then touches each sub-statistic,
 * action, check and config singleton so that its class is initialized. After the fixed checks it
 * reads configuration properties to add I/O size checks for an exported text index and for
 * numbered ioBench entries. Finally it schedules an hourly timer that copies the statistic
 * settings file into the repository folder /valdator/roi/statistic, and percent is a standalone
 * helper.
 */
package valdator.roi.statistic;

import valdator.commons.cron.SystemTimer;
import valdator.commons.logging.LogAction;
import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.ObjectLogger;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.StatisticBase;
import valdator.commons.statistic.settings.VersionInfo;
import valdator.commons.string.SerializableMap;
import valdator.commons.string.StringConverterUtils;
import valdator.commons.tuple.Pair;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.scripting.ScriptError;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;
import valdator.roi.statistic.action.JavaScriptAction;
import valdator.roi.statistic.action.LogDownloadAction;
import valdator.roi.statistic.action.PackageInstallAction;
import valdator.roi.statistic.action.SSOAction;
import valdator.roi.statistic.certificate.CertificateGenerationAction;
import valdator.roi.statistic.certificate.CertificateUploadAction;
import valdator.roi.statistic.certificate.KeystoreManagementAction;
import valdator.roi.statistic.check.ValdatorCoreBenchCheck;
import valdator.roi.statistic.check.AuthenticationCheck;
import valdator.roi.statistic.check.CPUBenchCheck;
import valdator.roi.statistic.check.DBDriverCheck;
import valdator.roi.statistic.check.DBSpaceCheck;
import valdator.roi.statistic.check.FileSpaceCheck;
import valdator.roi.statistic.check.IOSizeCheck;
import valdator.roi.statistic.check.JMSCheck;
import valdator.roi.statistic.check.MemoryCheck;
import valdator.roi.statistic.check.SuperObjectCacheCheck;
import valdator.roi.statistic.check.ToolAvailabilityCheck;
import valdator.roi.statistic.config.ActiveServicesConfig;
import valdator.roi.statistic.config.LogFileCleanerConfig;
import valdator.roi.statistic.config.ModuleActivationConfig;
import valdator.roi.statistic.config.SmartFolderConfig;
import valdator.roi.statistic.config.SuperObjectCacheConfig;
import valdator.roi.statistic.config.TemporaryObjectConfig;
import valdator.roi.statistic.logaction.AddUserTag;
import valdator.roi.statistic.logaction.ChangeLogLevel;
import valdator.roi.statistic.logaction.CreateCounter;
import valdator.roi.statistic.logaction.CreateSticky;
import valdator.roi.statistic.logaction.Dismiss;
import valdator.roi.statistic.logaction.SendMail;
import valdator.roi.statistic.measurement.JmsMessageCache;
import valdator.roi.statistic.measurement.JvmMemoryLoad;
import valdator.roi.statistic.measurement.JvmThreads;
import valdator.roi.statistic.measurement.ServerDiskSpaceValdator;
import valdator.roi.statistic.measurement.ServerDiskSpaceRoot;
import valdator.roi.statistic.measurement.ServerDiskSpaceSolr;
import valdator.roi.statistic.measurement.ServerUpTime;
import valdator.roi.statistic.searchengine.SearchEngineStatisticInitiator;
import valdator.roi.statistic.thread.ThreadPoolCheck;
import valdator.roi.statistic.thread.ThreadPoolConfig;
import valdator.roi.statistic.workers.WorkersStatistics;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.MapType;
import org.mozilla.javascript.Scriptable;

public class RoiStatistics {

	/**
	 * Name of the system property holding the server home directory; initCoreStatistic resolves
	 * the Solr node directory relative to its value.
	 */
	public static final String SERVER_HOME_ENV = "jboss.server.home.dir";

	/**
	 * Returns nothing and runs the whole setup sequence; the many getInstance calls below are made
	 * only so that each singleton's class is initialized, and their results are discarded.
	 */
	public static void getInstance() throws Exception {

		// The formatter turns any logged object into a Pair of a one-line message and a details
		// text.
		ObjectLogger.register(object -> {
			ScriptError se = null;
			String message = object.toString();
			String details = null;
			// Throwables and Rhino Scriptable objects are wrapped in ScriptError, which supplies
			// an inner message and the details; for any other object the toString text serves as
			// both message and details.
			if (object instanceof Throwable) {
				se = new ScriptError((Throwable) object);
			} else if (object instanceof Scriptable) {
				se = new ScriptError((Scriptable) object);
			} else {
				details = object instanceof Throwable ? StringConverterUtils.toString((Throwable) object) : message;
			}
			if (se != null) {
				String innerMessage = se.getMessage();
				// The inner message is appended only if it is non-empty and not already part of
				// the text, e.g. message "Script failed" with inner "x is not defined" becomes
				// "Script failed (x is not defined)", while an inner message that is already
				// contained is not repeated.
				if (innerMessage != null && !innerMessage.isEmpty() && message.indexOf(innerMessage) < 0) message += " (" + innerMessage + ")";
				details = se.getDetails();
			}
			return new Pair(message, details);
		});

		// The log action types are registered before LogAction.start() is called below.
		AddUserTag.registerSelf();
		ChangeLogLevel.registerSelf();
		CreateCounter.registerSelf();
		CreateSticky.registerSelf();
		Dismiss.registerSelf();
		SendMail.registerSelf();

		LogAction.start();
		// Core measurements are added before the sub statistics are touched; the sub statistic
		// classes shown attach themselves to the core statistic's "Sub Statistics" group when
		// their class initializes.
		initCoreStatistic();
		ValdatorProcessList.getInstance();
		ContentHashServiceStatistic.getInstance();
		ContentTaskStatistic.getInstance();
		DatabaseAccessStatistic.getInstance();
		DownloadQuotaStatistic.getInstance();
		EngineFactoryStatistic.getInstance();
		SessionControllerStatistic.getInstance();
		TransactionStatistic.getInstance();
		WorkersStatistics.getInstance();
		SmartFolderStatistic.getInstance();
		SearchEngineStatisticInitiator.init();
		MailServiceStatistic.getInstance();

		SSOAction.getInstance();
		CertificateGenerationAction.getInstance();
		CertificateUploadAction.getInstance();
		JavaScriptAction.getInstance();
		KeystoreManagementAction.getInstance();
		LogDownloadAction.getInstance();
		PackageInstallAction.getInstance();

		ValdatorCoreBenchCheck.getInstance();
		CPUBenchCheck.getInstance();
		DBDriverCheck.getInstance();
		// The "core" I/O check measures the directory named by the jboss.home.dir system property.
		IOSizeCheck.getInstance("core", System.getProperty("jboss.home.dir"));
		JMSCheck.getInstance();
		MemoryCheck.getInstance();
		SuperObjectCacheCheck.getInstance();
		ToolAvailabilityCheck.getInstance();
		
		AuthenticationCheck.getInstance();

		TemporaryObjectConfig.getInstance();
		SuperObjectCacheConfig.getInstance();
		LogFileCleanerConfig.getInstance();
		ThreadPoolCheck.getInstance();
		ThreadPoolConfig.getInstance();
		ModuleActivationConfig.getInstance();
		ActiveServicesConfig.getInstance();

		FileSpaceCheck.getInstance();
		DBSpaceCheck.getInstance();
		SmartFolderConfig.getInstance();
		IOSizeCheck.getInstance("core", System.getProperty("jboss.home.dir"));

		SessionController sc = SessionControllerAdmin.getSessionControllerAdmin("RoiStatistics");
		// The exported-index check is considered only when DoExportIndexToFS parses as true; the
		// default "false" means an absent property disables it, and a missing ExportIndexDirectory
		// skips the check as well.
		boolean indexExported = Boolean.parseBoolean(MetaDbSuperCache.getSimplePropertyValue(sc, "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/DoExportIndexToFS", "false"));
		if (indexExported) {
			String indexPath = MetaDbSuperCache.getSimplePropertyValue(sc, "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/ExportIndexDirectory", null);
			if (indexPath != null) {
				IOSizeCheck.getInstance("index", indexPath);
			}
		}
		// register additional IO checks configured as ioBench_1, ioBench_2, ... until one is incomplete
		String baseKey = "MAIN_MODULE_MANAGEMENT/roi/control/statistic/io";
		// The counter starts at 1 and is post-incremented, e.g. with ioBench_1 and ioBench_2
		// complete and ioBench_3 lacking Path, two checks are registered and ioBench_4 is never
		// read even if it exists.
		int counter = 1;
		while (true) {
			String io = baseKey + "/ioBench_" + (counter++);
			String ident = MetaDbSuperCache.getSimplePropertyValue(sc, io + "/Ident", null);
			String path = MetaDbSuperCache.getSimplePropertyValue(sc, io + "/Path", null);
			if (path == null || ident == null) {
				break;
			}
			IOSizeCheck.getInstance(ident, path);
		}

		// 3600000 ms is one hour, so backupStatisticSettings runs once per hour.
		SystemTimer.ofPeriod(3600000).name("BackupSettingsTimer").call(RoiStatistics::backupStatisticSettings);
	}

	/**
	 * Returns value as a percentage of refValue, made non-negative and truncated toward zero, e.g.
	 * value 25 and refValue 200 give 100/200*25 = 12.5, returned as 12; with refValue 0 the
	 * division is infinite, so the cast yields Integer.MAX_VALUE for a nonzero value and 0 for
	 * value 0, since that product is NaN.
	 */
	public static int percent(double value, double refValue) {
		return (int) Math.abs(100 / refValue * value);
	}

	/**
	 * Adds the fixed server measurements to the core statistic, then one Solr disk space
	 * measurement per replica data directory found.
	 */
	private static final void initCoreStatistic() {
		Statistic coreStatistic = CoreStatistic.getInstance();

		coreStatistic.addMeasurement(StatisticBase.asPinned(new ServerUpTime()));
		coreStatistic.addMeasurement(new JvmMemoryLoad());
		coreStatistic.addMeasurement(new JmsMessageCache());
		coreStatistic.addMeasurement(new JvmThreads());

		coreStatistic.addMeasurement(new ServerDiskSpaceRoot());
		coreStatistic.addMeasurement(new ServerDiskSpaceValdator());

		String serverHome = System.getProperty(SERVER_HOME_ENV);

		// The Solr node directory is looked for three levels above the server home; if it does not
		// exist, no Solr measurement is added.
		File solrNodes = new File(serverHome + "/../../../solr/nodes/node/solr");
		if (solrNodes.exists()) {
			File[] solrNodeDirs = solrNodes.listFiles();
			// listFiles returns null when the path is not a readable directory, so that case adds
			// nothing.
			if (solrNodeDirs != null) {
				for (File solrNodeDir : solrNodeDirs) {
					// Only subdirectories whose name contains "_replica" count, and only if they
					// hold a data folder; the measurement gets the data folder's absolute path and
					// the replica directory name, which is read before solrNodeDir is reassigned.
					if (solrNodeDir.isDirectory() && solrNodeDir.getName().indexOf("_replica") != -1) {
						String name = solrNodeDir.getName();
						solrNodeDir = new File(solrNodeDir, "data");
						if (solrNodeDir.exists()) {
							coreStatistic.addMeasurement(new ServerDiskSpaceSolr(solrNodeDir.getAbsolutePath(), name));
						}
					}
				}
			}
		}
	}

	// stores a copy of the statistic settings file in /valdator/roi/statistic, named after its creation time
	private static final void backupStatisticSettings() {
		// Any failure, from reading or parsing the file to the repository calls, is reported as an
		// error of the core statistic and not thrown out of the timer callback.
		try {
			File settingsFile = new File(VersionInfo.SETTINGS_FILE_PATH);
			// With no settings file there is nothing to back up, and the repository is not
			// touched.
			if (!settingsFile.exists()) return;
			String content = new String(Files.readAllBytes(Paths.get(settingsFile.toURI())), "UTF-8");
			ObjectMapper mapper = new ObjectMapper();
			// The JSON is read as a map of string keys to arbitrary values and wrapped in
			// SerializableMap for typed access.
			MapType type = mapper.getTypeFactory().constructMapType(Map.class, String.class, Object.class);
			SerializableMap sm = new SerializableMap(mapper.<Map>readValue(content, type));
			SerializableMap vi = sm.getSerializableMap("versioninfo", null);
			// The backup name comes from versioninfo.timeCreated, e.g. 12345 gives
			// "12345-settings.json", so there is one backup per distinct creation value.
			String name = Long.toString(vi.getLong("timeCreated")) + "-settings.json";
			SessionController sc = SessionControllerAdmin.getService(RoiStatistics.class);
			FolderObjectClientBean folder = (FolderObjectClientBean) sc.findGlobalObjectByPathOrId("/valdator/roi");
			// Creates the "statistic" folder under /valdator/roi if it is missing.
			folder = folder.createPath("statistic");
			// If a backup with this name already exists, its content is overwritten; otherwise a
			// new file object with the same UTF-8 text is created in the folder through the
			// session facade.
			FileObjectClientBean file = (FileObjectClientBean) folder.getItem(name);
			if (file == null) {
				FileObjectSessionFacade facade = new FileObjectSessionFacade(sc);
				facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
				facade.setDestinationFolder(folder);
				facade.setContentStream(StringConverterUtils.toStream(content, StandardCharsets.UTF_8));
				file = (FileObjectClientBean) facade.create();
			} else {
				file.setContent(StringConverterUtils.toStream(content, StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			CoreStatistic.getInstance().error(e);
		}
	}
}
