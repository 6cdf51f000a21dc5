/*
 * Benchmarks the core repository by timing six bulk operations in a fresh test folder.
 * performCheck creates that folder, then runs test1 to test6 in a fixed order, because the later
 * tests read or delete what the earlier ones created. Each test times its loop plus the
 * transaction commit. It rates the elapsed milliseconds as OK, WARN or CRITICAL against two
 * thresholds and returns a StatisticDetail. performCheck adds each detail to details, combines
 * their statuses into performanceStatus, and deletes the test folder whether or not the tests
 * finished.
 */
package valdator.roi.statistic.check;

import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.StatisticDetail;
import valdator.commons.statistic.SystemCheck;
import valdator.commons.statistic.SystemTaskAbortedException;
import valdator.commons.statistic.SystemTaskException;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.Transaction;

import java.io.ByteArrayInputStream;
import java.util.Map;

public class ValdatorCoreBenchCheck extends SystemCheck {

    //================================================================================
    // Properties
    //--------------------------------------------------------------------------------
    private static final ValdatorCoreBenchCheck instance = new ValdatorCoreBenchCheck(CoreStatistic.getInstance().getGroup("Checks"));
    /**
     * Parent path for the per-run test folders. performCheck appends "/test_" plus the current
     * milliseconds.
     */
    private static final String BASE_PATH = "/valdator/roi/performancetest";
    //================================================================================


    //================================================================================
    // Constructors
    //--------------------------------------------------------------------------------
    protected ValdatorCoreBenchCheck(Statistic parent) {
        super(parent);
    }
    //================================================================================


    //================================================================================
    // Getter/Setter
    //--------------------------------------------------------------------------------
    public static ValdatorCoreBenchCheck getInstance() {
        return instance;
    }
    //================================================================================


    //================================================================================
    // Test methods
    //--------------------------------------------------------------------------------
    private StatisticDetail test1(SessionController sessionController, FolderObjectClientBean testFolder) throws Exception {
        info().detail("creating many folders").send("Running test 1");
        StatisticDetail detail = new StatisticDetail();

        RoiFileSystem rfs = new RoiFileSystem(sessionController);
        long time = System.currentTimeMillis();

        // The abort flag is checked before every item. Throwing leaves the try block before
        // t.commit is reached, and the elapsed time is never recorded.
        try(Transaction t = new Transaction()){
            for(long i=0; i<1000; i++) {
                if(abortRequired()) {
                    throw new SystemTaskAbortedException();
                }
                rfs.createFullpath("test_"+i, testFolder, testFolder.getAcl());
            }
            t.commit();
        }

        // Wall-clock duration in milliseconds. Because commit runs inside the timed section, it
        // includes the commit.
        time = System.currentTimeMillis() - time;

        // set reference value to 15 seconds
        long referenceValueGood = 15 * 1000;
        // reference value for WARN
        long referenceValueMid = 28 * 1000;
        detail.title = "Test 1";
        detail.unit = "ms";
        detail.detail = "creating many folders";
        detail.referenceValue = Double.valueOf(referenceValueGood);
        detail.actualValue = Double.valueOf(time);

        // Both comparisons are strict. For example, 14999 ms is OK, exactly 15000 ms is WARN,
        // 27999 ms is still WARN, and 28000 ms is CRITICAL. The same pattern applies in every
        // test.
        if(time < referenceValueGood) {
            detail.performanceStatus = Statistic.PerformanceStatus.OK;
        } else if(time < referenceValueMid) {
            detail.performanceStatus = Statistic.PerformanceStatus.WARN;
        } else {
            detail.performanceStatus = Statistic.PerformanceStatus.CRITICAL;
        }

        return detail;
    }

    /**
     * Lists the folder's items 100 times. The folder then holds the 1000 folders from test1, so
     * this timing assumes test1 ran first. OK is under 1500 ms, WARN under 3500 ms.
     */
    private StatisticDetail test2(SessionController sessionController, FolderObjectClientBean testFolder) throws Exception {
        info().detail("getting items from folder").send("Running test 2");
        StatisticDetail detail = new StatisticDetail();

        long time = System.currentTimeMillis();

        try(Transaction t = new Transaction()){
            for(long i=0; i<100; i++) {
                if(abortRequired()) {
                    throw new SystemTaskAbortedException();
                }
                testFolder.getItems();
            }
            t.commit();
        }

        time = System.currentTimeMillis() - time;

        // set reference value to 1,5 seconds
        long referenceValueGood = 1500;
        // reference value for WARN
        long referenceValueMid = 3500;
        detail.title = "Test 2";
        detail.unit = "ms";
        detail.detail = "getting items from folder";
        detail.referenceValue = Double.valueOf(referenceValueGood);
        detail.actualValue = Double.valueOf(time);

        if(time < referenceValueGood) {
            detail.performanceStatus = Statistic.PerformanceStatus.OK;
        } else if(time < referenceValueMid) {
            detail.performanceStatus = Statistic.PerformanceStatus.WARN;
        } else {
            detail.performanceStatus = Statistic.PerformanceStatus.CRITICAL;
        }

        return detail;
    }

    /**
     * Deletes every item in testFolder, which at this point means the 1000 folders from test1.
     * This leaves the folder empty, so test6 later deletes only the files from tests 4 and 5. OK
     * is under 10 s, WARN under 16 s.
     */
    private StatisticDetail test3(SessionController sessionController, FolderObjectClientBean testFolder) throws Exception {
        info().detail("deleting items").send("Running test 3");
        StatisticDetail detail = new StatisticDetail();

        long time = System.currentTimeMillis();

        try(Transaction t = new Transaction()){
            // The item list is fetched once, so the loop deletes exactly the items present when
            // the transaction started.
            GlobalObjectClientBean[] items = testFolder.getItems();
            for(GlobalObjectClientBean item: items) {
                if(abortRequired()) {
                    throw new SystemTaskAbortedException();
                }
                item.delete();
            }
            t.commit();
        }

        time = System.currentTimeMillis() - time;

        // set reference value to 10 seconds
        long referenceValueGood = 10 * 1000;
        // reference value for WARN: 1,6 times OK
        long referenceValueMid = 16 * 1000;
        detail.title = "Test 3";
        detail.unit = "ms";
        detail.detail = "deleting items from folder";
        detail.referenceValue = Double.valueOf(referenceValueGood);
        detail.actualValue = Double.valueOf(time);

        if(time < referenceValueGood) {
            detail.performanceStatus = Statistic.PerformanceStatus.OK;
        } else if(time < referenceValueMid) {
            detail.performanceStatus = Statistic.PerformanceStatus.WARN;
        } else {
            detail.performanceStatus = Statistic.PerformanceStatus.CRITICAL;
        }

        return detail;
    }

    /**
     * Uploads 300 documents named testfile_0 to testfile_299, each 100 zero bytes, into the folder
     * path from getAnyFolderPath with the folder's ACL. OK is under 8 s, WARN under 14 s.
     */
    private StatisticDetail test4(SessionController sessionController, FolderObjectClientBean testFolder) throws Exception {
        info().detail("creating small files").send("Running test 4");
        StatisticDetail detail = new StatisticDetail();

        RoiFileSystem rfs = new RoiFileSystem(sessionController);
        long time = System.currentTimeMillis();

        try(Transaction t = new Transaction()){
            // One zero-filled buffer serves every file. A new stream is created per file because
            // reading a ByteArrayInputStream consumes it.
            byte[] buffer = new byte[100];
            for(long i=0; i<300; i++) {
                if(abortRequired()) {
                    throw new SystemTaskAbortedException();
                }
                ByteArrayInputStream content = new ByteArrayInputStream(buffer);
                rfs.putDocument("testfile_"+i, content, testFolder.getAnyFolderPath(), testFolder.getAcl(), false);
                content = null;
            }
            t.commit();
        }

        time = System.currentTimeMillis() - time;

        // set reference value to 8 seconds
        long referenceValueGood = 8 * 1000;
        // reference value for WARN: 1,75 times OK
        long referenceValueMid = 14 * 1000;
        detail.title = "Test 4";
        detail.unit = "ms";
        detail.detail = "creating small files";
        detail.referenceValue = Double.valueOf(referenceValueGood);
        detail.actualValue = Double.valueOf(time);

        if(time < referenceValueGood) {
            detail.performanceStatus = Statistic.PerformanceStatus.OK;
        } else if(time < referenceValueMid) {
            detail.performanceStatus = Statistic.PerformanceStatus.WARN;
        } else {
            detail.performanceStatus = Statistic.PerformanceStatus.CRITICAL;
        }

        return detail;
    }

    /**
     * Uploads 30 documents named testfilebig_0 to testfilebig_29, each 10 × 1024 × 1024 =
     * 10,485,760 bytes, about 300 MiB in total. OK is under 7 s, WARN under 12 s.
     */
    private StatisticDetail test5(SessionController sessionController, FolderObjectClientBean testFolder) throws Exception {
        info().detail("creating large files").send("Running test 5");
        StatisticDetail detail = new StatisticDetail();

        RoiFileSystem rfs = new RoiFileSystem(sessionController);
        long time = System.currentTimeMillis();

        try(Transaction t = new Transaction()){
            // The 10 MiB buffer is allocated after the start time is taken, so its allocation
            // counts toward the measured time.
            byte[] buffer = new byte[10*1024*1024];
            for(long i=0; i<30; i++) {
                if(abortRequired()) {
                    throw new SystemTaskAbortedException();
                }
                ByteArrayInputStream content = new ByteArrayInputStream(buffer);
                rfs.putDocument("testfilebig_"+i, content, testFolder.getAnyFolderPath(), testFolder.getAcl(), false);
                content = null;
            }
            t.commit();
        }

        time = System.currentTimeMillis() - time;

        // set reference value to 7 seconds
        long referenceValueGood = 7 * 1000;
        // reference value for WARN
        long referenceValueMid = 12 * 1000;
        detail.title = "Test 5";
        detail.unit = "ms";
        detail.detail = "creating large files";
        detail.referenceValue = Double.valueOf(referenceValueGood);
        detail.actualValue = Double.valueOf(time);

        if(time < referenceValueGood) {
            detail.performanceStatus = Statistic.PerformanceStatus.OK;
        } else if(time < referenceValueMid) {
            detail.performanceStatus = Statistic.PerformanceStatus.WARN;
        } else {
            detail.performanceStatus = Statistic.PerformanceStatus.CRITICAL;
        }

        return detail;
    }

    /**
     * Deletes every item then in testFolder, which after tests 3 to 5 means the 330 documents from
     * tests 4 and 5. OK is under 3500 ms, WARN under 7000 ms.
     */
    private StatisticDetail test6(SessionController sessionController, FolderObjectClientBean testFolder) throws Exception {
        info().detail("deleting files").send("Running test 6");
        StatisticDetail detail = new StatisticDetail();

        long time = System.currentTimeMillis();

        try(Transaction t = new Transaction()){
            GlobalObjectClientBean[] items = testFolder.getItems();
            for(GlobalObjectClientBean item: items) {
                if(abortRequired()) {
                    throw new SystemTaskAbortedException();
                }
                item.delete();
            }
            t.commit();
        }

        time = System.currentTimeMillis() - time;

        // set reference value to 3,5 seconds
        long referenceValueGood = 3500;
        // reference value for WARN: 2 times OK
        long referenceValueMid = 7000;
        detail.title = "Test 6";
        detail.unit = "ms";
        detail.detail = "deleting files";
        detail.referenceValue = Double.valueOf(referenceValueGood);
        detail.actualValue = Double.valueOf(time);

        if(time < referenceValueGood) {
            detail.performanceStatus = Statistic.PerformanceStatus.OK;
        } else if(time < referenceValueMid) {
            detail.performanceStatus = Statistic.PerformanceStatus.WARN;
        } else {
            detail.performanceStatus = Statistic.PerformanceStatus.CRITICAL;
        }

        return detail;
    }

    @Override
    public void performCheck(Map<String, Object> args) throws SystemTaskException {
        // All tests and the cleanup use this one admin session controller, obtained under the name
        // "SystemStatistic".
        SessionController sessionController = SessionControllerAdmin.getSessionControllerAdmin("SystemStatistic");
        try {
            RoiFileSystem rfs = new RoiFileSystem(sessionController);
            // The millisecond suffix gives each run its own folder, so items from an earlier run
            // cannot mix into the counts and timings of this one.
            FolderObjectClientBean testFolder = rfs.createFullpath(BASE_PATH+"/test_"+System.currentTimeMillis());

            try {
                // test 1 - creating many folders
                StatisticDetail detail = test1(sessionController, testFolder);
                this.details.add(detail);

                // test 2 - getting items from folder
                detail = test2(sessionController, testFolder);
                this.details.add(detail);

                // test 3 - deleting items from folder
                detail = test3(sessionController, testFolder);
                this.details.add(detail);

                // test 4 - creating small files
                detail = test4(sessionController, testFolder);
                this.details.add(detail);

                // test 5 - creating large files
                detail = test5(sessionController, testFolder);
                this.details.add(detail);

                // test 6 - deleting files
                detail = test6(sessionController, testFolder);
                this.details.add(detail);

                // Check all details and set lowest state
                performanceStatus = Statistic.PerformanceStatus.OK;
                for(StatisticDetail d: this.details) {
                    performanceStatus = setLowerState(d.performanceStatus, performanceStatus);
                }
            } finally {
                // cleanup
                try(Transaction t = new Transaction()){
                    info().detail("cleaning up test folder").send("Clean up");
                    testFolder.delete();
                    t.commit();
                }
            }
        } catch(SystemTaskException e) {
            throw e;
        } catch(Exception e) {
            throw new SystemTaskException("Error performing valdator core performance benchmark", e);
        }
    }
    //================================================================================

    @Override
    public String getDescription() {
        return "valdator core benchmark";
    }

    @Override
    public String getShortDescription() {
        return "valdator core benchmark";
    }
}
