/*
 * Keeps scheduled cron tasks in step with the cron entries configured in the meta database. Once
 * startup is ready, start schedules CronJobTask every 30 seconds. Each run reads the entries under
 * the control bundle, adds tasks for new or changed entries, removes tasks for changed or vanished
 * ones, and replaces cronEntries with the current snapshot. Every task is registered under the
 * "CronJobService_" prefix, which stop uses to remove them all after cancelling the timer.
 */
package valdator.roi.ejb.mbeans;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.cron.CrontabHandler;
import valdator.commons.cron.SystemTimer;
import valdator.commons.cron.Trace;
import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.roi.common.Startup;
import valdator.roi.cron.RoiCronTask;
import valdator.roi.ejb.common.SessionControllerAdmin;

import java.util.Enumeration;
import java.util.Hashtable;

public class CronJobService implements CronJobServiceMBean {
	
	private static final Statistic stat = CoreStatistic.getInstance();

	private SystemTimer cronJobTimer;
	
	/**
	 * Maps each entry name to its "class:time" string as seen on the last run, so later runs can
	 * detect changes.
	 */
	private Hashtable<String, String> cronEntries;
	
	public void start() {
		stat.debug("Starting CronJob Service");
	
		new ValdatorCoreStartDescLogger().writeDescToFile("Starting cronjob service...\n\n", "");
		
		cronEntries = new Hashtable<String, String>();
		Startup.whenReady(() -> {
			stat.debug("CronJobService: Server is started");
			 // No initial delay and a period of 30 * 1000 ms, so the database is checked every 30
			 // seconds.
			 cronJobTimer = SystemTimer.ofDelay(0, 30*1000).name("CronJobTimer").call(new CronJobTask());
		});
	}

	@Override
	public void stop() {
		stat.debug("Stopping CronJob Service");
		// The timer exists only once the startup callback has run, so stop may find it null.
		if (cronJobTimer != null) {
			cronJobTimer.cancel();
		}
		
		CrontabHandler.removeAllCronTasks("CronJobService_");
		
	}
	
	private class CronJobTask implements Runnable {
		
		/**
		 * Timer has expired, now run the task
		 */

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			try (Trace.Auto trace = Trace.auto("valdator cron-job task")) {
				try {
					trace.working("Looking for changed cron entries");
					MetaDb metaDb = SessionControllerAdmin.getService(CronJobService.class).getMetaDbInstance();
					
					Hashtable<String, String> cetemp = new Hashtable<String, String>();
					
					String[] entries = null;
					String basekey = "MAIN_MODULE_MANAGEMENT/cronjob/control";
					entries = metaDb.listSimplePropertyBundle(basekey);
					
					if (entries != null) {
						int len = entries.length;
						for (int i = 0; i < len; i++) {
							String cronTime = null;
							String cronClass = null;
							try {
								// An unreadable value stays null, and the entry is then skipped
								// and left out of cetemp, so a task scheduled for it earlier is
								// removed below.
								cronTime = metaDb.getSimplePropertyValue(basekey + "/" + entries[i] + "/CronTime")[0];
							} catch (Throwable e) {
							}
							try {
								cronClass = metaDb.getSimplePropertyValue(basekey + "/" + entries[i] + "/Class")[0];
							} catch (Throwable e) {
							}

							if (cronTime != null && cronClass != null) {
								boolean addNew = false;
								// Class and time are combined so that a change in either one
								// triggers rescheduling.
								String ce = cronClass + ":" + cronTime;
								
								if (cronEntries.containsKey(entries[i])) {
									// yes, entry exists. check if cron-settings has been changed
									String oldEntry = cronEntries.get(entries[i]);
									// Removing each entry seen in this run leaves only the
									// vanished entries in cronEntries once the loop ends.
									cronEntries.remove(entries[i]); // all entries, which are existing, will be removed at the end 
									if (!oldEntry.equals(ce)) {
										// cron-settings have been changed!
										
										trace.working("Removing old cron job: " + entries[i]);
										CrontabHandler.removeCronTask("CronJobService_" + entries[i]);
										
										addNew = true;
									}
								} else {
									// a new cronjob entry
									addNew = true;
								}
								
								// A time that starts with "#" disables the entry: no task is
								// added, but it is still recorded in cetemp, so it is only looked
								// at again when its value changes.
								if (addNew && !cronTime.startsWith("#")) {
									// add cron-task
									trace.working("Adding new cron job");
									RoiCronTask task = new RoiCronTask(entries[i], cronClass);
									CrontabHandler.addCronTask("CronJobService_" + entries[i], cronTime, task);
								}
								cetemp.put(entries[i], ce); 
							}
						}
					}
					
					trace.working("Removing old cron entries");
					// The keys left here belong to entries that are absent or incomplete in this
					// run, so their tasks are cancelled.
					Enumeration<String> enumer = cronEntries.keys();
					while (enumer.hasMoreElements()) {
						String id = enumer.nextElement();
						CrontabHandler.removeCronTask("CronJobService_" + id);
					}
					
					
					
					
					
					// now, set new table of cron entries, which includes all cron-ids
					cronEntries = cetemp;
					
					trace.ended();
				} catch (Throwable t) {
					trace.failed();
					stat.error(t);
				}
			}
		}
	}
}
