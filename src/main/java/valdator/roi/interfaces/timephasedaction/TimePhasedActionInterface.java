/*
 * Declares an action contract keyed by an action name. The two hasAccess overloads check access,
 * either for a client bean or for an object path string. isRunning answers from the
 * SystemStatistic alone. invoke, invokeFast and invokePost run the named action on a client bean.
 * Every method takes a SystemStatistic, and every method except isRunning also takes the
 * SessionController.
 */
package valdator.roi.interfaces.timephasedaction;

import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

public interface TimePhasedActionInterface
{

  public boolean hasAccess(SystemStatistic systemStatistic, SessionController sessionController, GlobalObjectClientBean objectClientBean, String actionName) throws Exception;

  /**
   * Same check as the overload above, but the object is named by a path string instead of a loaded
   * client bean.
   */
  public boolean hasAccess(SystemStatistic systemStatistic, SessionController sessionController, String repObjectPath, String actionName) throws Exception;

  public boolean isRunning(SystemStatistic systemStatistic);

  public void invoke(SystemStatistic systemStatistic, SessionController sessionController, GlobalObjectClientBean objectClientBean, String actionName) throws Exception;

  public void invokeFast(SystemStatistic systemStatistic, SessionController sessionController, GlobalObjectClientBean objectClientBean, String actionName) throws Exception;

  public void invokePost(SystemStatistic systemStatistic, SessionController sessionController, GlobalObjectClientBean objectClientBean, String actionName) throws Exception;

}
