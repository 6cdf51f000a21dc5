/*
 * Reports whether the database connection uses the Drizzle JDBC driver, giving WARN if it does and
 * OK otherwise. performCheck asks the session controller admin for the driver name, builds one
 * StatisticDetail carrying a support link, and adds it to the inherited details list. Any failure
 * is rethrown as a SystemTaskException.
 */
package valdator.roi.statistic.check;

import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.StatisticDetail;
import valdator.commons.statistic.SystemCheck;
import valdator.commons.statistic.SystemLink;
import valdator.commons.statistic.SystemStatistic;
import valdator.commons.statistic.SystemTaskException;
import valdator.roi.ejb.common.SessionControllerAdmin;

import java.util.Map;

public class DBDriverCheck extends SystemCheck {

  /**
   * Single shared instance, created at class load under the "Checks" group.
   */
  private static final DBDriverCheck instance = new DBDriverCheck(
      CoreStatistic.getInstance().getGroup("Checks"));

  protected DBDriverCheck(Statistic parent) {
    super(parent);
  }

  public static DBDriverCheck getInstance() {
    return instance;
  }

  @Override
  public void performCheck(Map<String, Object> args) throws SystemTaskException {
    try {
      StatisticDetail detail = new StatisticDetail();
      String dbDriverName = SessionControllerAdmin.getSessionControllerAdmin("SystemStatistic")
          .getDatabaseDriverName();

      SystemLink link = new SystemLink();
      link.setDescription("More information");
      // The support link is attached in both outcomes, not only when warning.
      link.setLink(SystemStatistic.getSupportLink("drizzle"));
      detail.link = link;

      detail.title = "Result";
      // The match ignores case, so "drizzle-jdbc" also warns; a null name falls through to the OK
      // branch like any other driver.
      if (dbDriverName != null && dbDriverName.equalsIgnoreCase("Drizzle-JDBC")) {
        detail.detail = "The used jdbc driver is not optimal, please switch to the offical mysql jdbc driver";
        performanceStatus = PerformanceStatus.WARN;
      } else {
        detail.detail = "The used jdbc driver is ok";
        performanceStatus = PerformanceStatus.OK;
      }
      detail.performanceStatus = performanceStatus;
      details.add(detail);
    } catch (Exception e) {
      // Any exception, a failed driver lookup included, is wrapped here; no detail is added in
      // that case.
      throw new SystemTaskException("Error getting jdbc driver information", e);
    }
  }

  @Override
  public String getDescription() {
    return "Checking database driver, if drizzle jdbc driver is used.";
  }

  @Override
  public String getShortDescription() {
    return "Checking database driver";
  }

}
