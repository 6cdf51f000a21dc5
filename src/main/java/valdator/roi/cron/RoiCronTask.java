/*
 * Runs one cron setting. It loads the factory class by name, makes sure the shared session is
 * connected, reads the parameters for the setting from MetaDb and passes them to the factory.
 * runningJobs stops two runs of the same setting name from overlapping in this JVM. After the job,
 * the search index is committed when auto-commit is off. Parameters the job changed are saved back
 * under the same path through an admin session.
 */
package valdator.roi.cron;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.cron.CronBaseTask;
import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.metadb.common.MetaDbUtils;
import valdator.roi.searchengine.IndexHelper;
import valdator.roi.statistic.timephasedactions.TimePhasedActionStatistic;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Cron task that runs a RoiCronTaskInterface factory with the parameters stored for its setting.
 * */
public class RoiCronTask extends CronBaseTask {
	private static final SystemStatistic stat = CoreStatistic.getInstance();

	/**
	 * Names of the settings now running; this class touches the set only while synchronized on it.
	 */
	public static final Set<String> runningJobs = new HashSet<>();

	/**
	 * One session shared by all tasks; connect creates it lazily, and a failed login leaves it
	 * null so the next call tries again.
	 */
	private static SessionController sessionController;

	private final String settingName;
	private final String factory;

	public RoiCronTask(String settingName, String factory) {
		this.factory = factory;
		this.settingName = settingName;
	}

	/**
	 * Static synchronized, so concurrent tasks cannot both log in or reconnect at the same time.
	 */
	private synchronized static void connect() throws Exception {
		if (sessionController == null) {
			System.err.println("Not connected, so reconnect...");
			try {
				CredentialObject credential = new CredentialObject();
				credential.setUserName(new RoiProperties().getRoiSystemUser());
				credential.setAuthInterface(new ServiceAuthInterface());
				credential.setModulInfo("RoiCronTask");

				sessionController = SessionController.connect(credential).noExpiration();
			} catch (Exception e) {
				sessionController = null;
			}
		} else {
			sessionController.reconnectIfNeeded();
		}
	}

	@Override
	public void runTask() {
		// Only the run that added the setting removes it in finally, so an early return for a
		// duplicate leaves the other run's entry in place.
		boolean iAmRunning = false;
		try {
			synchronized (runningJobs) {
				if (runningJobs.contains(settingName)) {
					TimePhasedActionStatistic.getInstance().info().send("CronJob: " + settingName + " is already running...");
					return;
				} else {
					TimePhasedActionStatistic.getInstance().info().send("CronJob: " + settingName + " is starting...");
					iAmRunning = true;
					runningJobs.add(settingName);
				}
			}
			@SuppressWarnings({ "rawtypes", "unchecked" })
			Class c = Class.forName(factory);
			// The factory class needs a public no-argument constructor, and a new instance is made
			// for each run.
			RoiCronTaskInterface fact = (RoiCronTaskInterface) c.newInstance();

			connect();
			MetaDb metaDb = sessionController.getMetaDbInstance();
			@SuppressWarnings({ "rawtypes", "unchecked" })
			Map<String, String> parameters = metaDb.getParameterHash("MAIN_MODULE_MANAGEMENT/cronjob/control/" + settingName, true);
			Map<String, String> clonedParameters = null;
			if (parameters != null) {
				// This snapshot is taken before the job runs, so changes the job makes to the live
				// table can be detected afterwards.
				clonedParameters = (Map<String, String>) ((Hashtable) parameters).clone();
			}
			try {
				fact.runCronJob(sessionController, settingName, (Hashtable<String,String>) parameters);
			} finally {
				// The commit sits in finally, so index changes are flushed even when the job
				// throws.
				if (!IndexHelper.autoCommitEnabled) {
					IndexHelper.commit();
				}
			}

			// Write the parameters back only if the job changed them
			if ((parameters != null) && (clonedParameters != null)) {
				boolean changed = false;
				// The size check catches keys the job removed, which the loop over the current
				// keys cannot see.
				if (parameters.size() != clonedParameters.size()) {
					changed = true;
				}
				for (String key : parameters.keySet()) {
					String value1 = parameters.get(key);
					String value2 = clonedParameters.get(key);
					if ((value2 == null) && (value1 != null)) {
						changed = true;
						break;
					}
					if ((value1 == null) && (value2 != null)) {
						changed = true;
						break;
					}
					if (!value1.equals(value2)) {
						changed = true;
						break;
					}
				}
				if (changed) {
					// Changed parameters are stored through a separate admin session with audit
					// state ACTION_EXT_NOT_ENTRY, not through the shared task session.
					SessionController sessionController2 = SessionControllerAdmin.getSessionControllerAdmin("RoiCronTask_AuditStatus");
					sessionController2.setAuditState(AuditUtil.ACTION_EXT_NOT_ENTRY);
					MetaDbUtils metaDbUtils = new MetaDbUtils(sessionController2);
					metaDbUtils.setParameterHash((Hashtable<?, ?>) parameters, "MAIN_MODULE_MANAGEMENT/cronjob/control/" + settingName);
				}
			}
		} catch (Throwable t) {
			// Catching Throwable keeps any failure inside runTask, where it is only logged.
			TimePhasedActionStatistic.getInstance().error().exception(t).send("Error running CronJob: " + settingName);
		} finally {
			synchronized (runningJobs) {
				if (iAmRunning) {
					TimePhasedActionStatistic.getInstance().info().send("CronJob: " + settingName + " is finished");
					runningJobs.remove(settingName);
				}
			}
		}
	}
}
