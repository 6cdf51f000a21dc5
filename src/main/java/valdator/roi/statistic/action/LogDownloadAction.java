/*
 * Builds a ZIP of server log files whose last-modified time falls inside a chosen date range and
 * offers it for download. formCreate proposes the last 24 hours. runActionSync scans the server's
 * log directory and selects files by modification time. It names the archive after the earliest
 * and latest selected times and registers the temporary ZIP as the download file.
 */
package valdator.roi.statistic.action;

import valdator.commons.forms.FormItem;
import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemAction;
import valdator.commons.statistic.SystemTaskException;
import valdator.commons.utils.TempFile;
import valdator.commons.zip.ZipUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class LogDownloadAction extends SystemAction {

    /**
     * 60 * 60 * 24 * 1000 = 86,400,000 ms, which fits in an int.
     */
    private static final int ONE_DAY_MILLISECONDS = 60 * 60 * 24 * 1000;
    private static final LogDownloadAction instance = new LogDownloadAction(
            CoreStatistic.getInstance().getGroup("Actions")
    );

    protected LogDownloadAction(Statistic parent) {
        super(parent);
    }

    public static LogDownloadAction getInstance() {
        return instance;
    }

    @Override
    public String getDescription() {
        return "Log download";
    }

    @Override
    public String getShortDescription() {
        return "Log download";
    }

    @Override
    public Collection<FormItem> formCreate(Map<String, Object> formData) {

        FormItem.Collection fields = new FormItem.Collection();

        fields.dateField("fromDate")
                .title("From Date")
                .value(new Date(new Date().getTime() - ONE_DAY_MILLISECONDS))
                .description("Specify a starting date for downloading logs")
                .allowBlank(false)
                .add();

        fields.dateField("toDate")
                .title("To Date")
                .value(new Date())
                .description("Specify an end date for downloading logs")
                .allowBlank(true)
                .add();

        fields.button("downloadButton")
                .title("Download")
                .description("Download")
                .add();

        return fields.getCollection();
    }

    @Override
    public boolean runActionSync(Map<String, Object> args) throws SystemTaskException {
        try {
            String button = (String) args.get("buttonId");

            if (button.equals("downloadButton")) {
                // Clears any earlier download so an empty or failed run offers nothing left over.
                setDownloadFile(null);

                Date fromDate = (Date) args.get("fromDate");
                long fromDateL = fromDate.getTime();

                Date toDate = (Date) args.get("toDate");
                long toDateL;
                // An empty end date means no upper bound.
                if (toDate == null) {
                    toDateL = Long.MAX_VALUE;
                } else {
                    // The upper bound is exclusive and one day past the chosen end, so files
                    // modified up to 24 hours after it still qualify.
                    toDateL = (toDate.getTime() + ONE_DAY_MILLISECONDS);
                }

                // The lower bound moves one minute later, so a file modified within the first
                // minute after the start is skipped.
                fromDateL = fromDateL + 60 * 1000;

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // The log directory is taken from the JBoss server home system property.
                String serverHome = System.getProperty("jboss.server.home.dir");
                File logDir = new File(serverHome + "/log");

                // Starts at the extremes (0x8000000000000000L is Long.MIN_VALUE) so the first
                // matching file sets both bounds.
                long realFromDate = Long.MAX_VALUE;
                long realToDate = 0x8000000000000000L;
                List<File> logFilesToUse = new ArrayList<>();

                File logFiles[] = logDir.listFiles();
                if (logFiles != null) {
                    for (File logFile : logFiles) {
                        // A substring test, so rotated names such as server.log.1 match as well.
                        if (logFile.getName().contains(".log")) {
                            BasicFileAttributes attr = Files.readAttributes(logFile.toPath(), BasicFileAttributes.class);
                            long modifiedMillis = attr.lastModifiedTime().toMillis();
                            if (modifiedMillis >= fromDateL) {
                                if (modifiedMillis < toDateL) {
                                    logFilesToUse.add(logFile);

                                    if (realFromDate > modifiedMillis) {
                                        realFromDate = modifiedMillis;
                                    }
                                    if (realToDate < modifiedMillis) {
                                        realToDate = modifiedMillis;
                                    }
                                }
                            }
                        }
                    }
                }
                if (logFilesToUse.size() > 0) {
                    // Both ends are formatted as yyyy-MM-dd from the oldest and newest selected
                    // modification times.
                    String logName = "server-" + dateFormat.format(new Date(realFromDate)) + " - " + dateFormat.format(new Date(realToDate));

                    File tmpFileZip = TempFile.createTempFile(600 * 1000, logName, "zip");

                    info("zipping: " + tmpFileZip.getAbsolutePath());

                    ZipUtils.zipFiles(logFilesToUse, tmpFileZip);

                    setDownloadFile(tmpFileZip.getAbsolutePath());

                    info("zipping finished: " + getDownloadFile());
                } else {
                    warning("No log files found in the selected time period!");
                }

            }
        } catch (Exception e) {
            error(e, "Error creating zip file");
        }

        // Always false, even after a successful zip.
        return false;
    }
}
