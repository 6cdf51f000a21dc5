/*
 * Registers one check that reports how full the database is, as ok, warn or fail by percentage
 * thresholds. initialize fetches the session controller into a field that the registered lambda
 * reads when it runs, so the lambda depends on initialize having run first. The lambda computes
 * used space over total space and reports through the suite's ok, warn and fail methods.
 */
package valdator.roi.statistic.check;

import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemTaskException;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.statistic.RoiCheckSuite;

import java.util.Map;

public class DBSpaceCheck extends RoiCheckSuite {

  private static final DBSpaceCheck instance = new DBSpaceCheck(
      CoreStatistic.getInstance().getGroup("Checks"));

  /**
   * Assigned in initialize and read by the registered check; null until initialize has run.
   */
  private SessionController sessionController;

  /**
   * Below 80 percent is ok, 80 up to below 95 warns, 95 and above fails.
   */
  private static final int WARNING_VALUE = 80;
  private static final int ERROR_VALUE = 95;

  protected DBSpaceCheck(Statistic parent) {
    super(parent);
  }

  public static DBSpaceCheck getInstance() {
    return instance;
  }

  @Override
  protected void initialize(Map<String, Object> args) throws SystemTaskException {
    sessionController = SessionControllerAdmin.getSessionControllerAdmin(DBSpaceCheck.class.getName());
    addCheck("Calculating used database space", () -> {
      try {
        // Adds 0.5 after scaling, e.g. 850 used of 1000 total gives 85.5 and warns. A total of
        // zero gives infinity, which fails, or NaN when nothing is used, which matches no branch,
        // so nothing is reported.
        float percentage = (float) (sessionController.getDBSize() * 100.0 / sessionController.getTotalDbSize() + 0.5);
        // Two decimals, so 85.5 prints as 85.50; the decimal separator follows the default locale.
        String formatted = String.format("%.02f", percentage);
        if (percentage < WARNING_VALUE) {
          ok(formatted + "% of your DB space is used");
        } else if (percentage >= WARNING_VALUE && percentage < ERROR_VALUE) {
          warn(formatted + "% of your DB space is used");
        } else if (percentage >= ERROR_VALUE) {
          fail(formatted + "% of your DB space is used");
        }

      } catch (Exception e) {
        // Exceptions from either size lookup are reported as a failed check instead of propagating
        // out of the lambda.
        fail("Unable to check DB space", e);
      }
    });
  }

  @Override
  public String getDescription() {
    return "Checking the total and used database space";
  }

  @Override
  public String getShortDescription() {
    return "DB space";
  }
}
