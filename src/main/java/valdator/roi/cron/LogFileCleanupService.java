/*
 * Archives and deletes files in the server log directory by the day they were last modified, using
 * settings read from MetaDb under BASE_KEY, and only when Enabled is true. Files on or before the
 * delete cutoff are removed. Older non-zip files on or before the archive cutoff are packed into
 * one zip named after their newest and oldest days, and are then removed.
 */
package valdator.roi.cron;

import valdator.commons.string.SerializableMap;
import valdator.commons.zip.ZipUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.common.MetaDbAccessor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class LogFileCleanupService implements RoiCronTaskInterface {
    public static final String BASE_KEY = "MAIN_MODULE_MANAGEMENT/cronjob/control/LogFileCleanupService";
    /**
     * These defaults apply when DaysBeforeArchive or DaysBeforeDelete are absent. If the delete
     * age is not larger than the archive age, every file old enough to archive is deleted instead.
     */
    public static final int DAYS_BEFORE_ARCHIVE = 7;
    public static final int DAYS_BEFORE_DELETE = 14;

    @Override
    public void runCronJob(SessionController sessionController, String settingName, Hashtable parameters) throws Exception {
        try {
            MetaDbAccessor mdba = new MetaDbAccessor(LogFileCleanupService.class.getName());
            SerializableMap map = mdba.getValues(BASE_KEY);

            boolean enabled = map.getBoolean("Enabled");
            int daysBeforeArchive = map.getInteger("DaysBeforeArchive", DAYS_BEFORE_ARCHIVE);
            int daysBeforeDelete = map.getInteger("DaysBeforeDelete", DAYS_BEFORE_DELETE);

            if (enabled) {
                LocalDate today = LocalDate.now();
                // Cutoffs are midnights in the system zone. For example, with 7 and 14 on the
                // 15th, files from the 8th or earlier are archived and files from the 1st or
                // earlier are deleted.
                long archTime = today.minusDays(daysBeforeArchive).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
                long delTime = today.minusDays(daysBeforeDelete).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
                long maxArchTime = Long.MIN_VALUE;
                long minArchTime = Long.MAX_VALUE;
                // The directory comes from the jboss.server.home.dir property; listFiles returns
                // null when it is not a readable directory, and the check below handles that.
                File logDir = new File(System.getProperty("jboss.server.home.dir") + "/log");
                List<File> logFilesToDelete = new ArrayList<>();
                List<File> logFilesToArchive = new ArrayList<>();
                File[] logFiles = logDir.listFiles();

                if (logFiles != null) {
                    for (File logFile : logFiles) {
                        BasicFileAttributes attr = Files.readAttributes(logFile.toPath(), BasicFileAttributes.class);

                        if (!attr.isDirectory()) {
                            // The modification time is cut to its local day, so it is compared
                            // with the day cutoffs and not with the time of day.
                            LocalDate ldt = attr.lastModifiedTime().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                            long logFileTime = ldt.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();

                            if (logFileTime <= delTime) {
                                logFilesToDelete.add(logFile);
                            } else if (logFileTime <= archTime)
                                if (!logFile.getName().contains(".zip")) {
                                    // Only non-zip names reach this point, so existing archives
                                    // are not re-zipped, but they still fall under the delete rule
                                    // once old enough.
                                    logFilesToArchive.add(logFile);

                                    if (maxArchTime < logFileTime) {
                                        maxArchTime = logFileTime;
                                    }
                                    if (minArchTime > logFileTime) {
                                        minArchTime = logFileTime;
                                    }
                                }
                        }
                    }
                }

                if (logFilesToArchive.size() > 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    // The name puts the newest day first, then the oldest, as in
                    // server-<newest>-<oldest>.zip.
                    String zipName = logDir.getPath() + "/" + "server-" + sdf.format(new Date(maxArchTime)) + "-" + sdf
                        .format(new Date(minArchTime));
                    File zipFile = new File(zipName + ".zip");
                    int c = 2;

                    // A name that is already taken is retried as " (2)", " (3)" and so on until
                    // one is free.
                    while (zipFile.exists()) {
                        zipFile = new File(zipName + " (" + c + ").zip");
                        c++;
                    }

                    ZipUtils.zipFiles(logFilesToArchive, zipFile);
                    BasicFileAttributeView bfav = Files.getFileAttributeView(zipFile.toPath(), BasicFileAttributeView.class);
                    FileTime time = FileTime.fromMillis(maxArchTime);
                    // The zip is dated to its newest archived day, so later runs age it from that
                    // day and delete it after DaysBeforeDelete.
                    bfav.setTimes(time, time, time);

                    // Sources are removed only after zipFiles returns; if zipping throws, they
                    // stay.
                    for (File logFile : logFilesToArchive) {
                        logFile.delete();
                    }
                }

                if (logFilesToDelete.size() > 0) {
                    for (File logFile : logFilesToDelete) {
                        // This skips files that are no longer present when deletion is reached.
                        if (logFile.exists()) {
                            logFile.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
