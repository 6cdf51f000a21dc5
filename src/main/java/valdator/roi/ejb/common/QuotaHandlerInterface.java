/*
 * Contract for the optional quota module that QuotaHelper loads by reflection: checking whether an
 * object's quota is reached, adding to and reading consumed space, reading allocated space, and
 * reloading a quota object.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

public interface QuotaHandlerInterface {
    public boolean isQuotaReached(SessionController sessionController, GlobalObjectClientBean object) throws Exception;
    public void addConsumedSpace(SessionController sessionController, GlobalObjectClientBean object, long sizeDiff) throws Exception;
    public long getConsumedSpace(SessionController sessionController, GlobalObjectClientBean object) throws Exception;
    public long getAllocatedSpace(SessionController sessionController, GlobalObjectClientBean object) throws Exception;
    public void reloadQuota(GlobalObjectClientBean quota) throws Exception;
}
