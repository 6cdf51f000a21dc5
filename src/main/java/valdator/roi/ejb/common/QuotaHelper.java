/*
 * Bridges to an optional quota implementation loaded by class name on first use. Each public
 * method calls getInstance, and when no implementation could be loaded it falls back to a neutral
 * answer: false, -1, or doing nothing.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.exception.QuotaReachedException;

/**
 * Helferklasse um die von Quota bereitgestellten Methoden zu verwenden.
 *
 */
public class QuotaHelper {
    
    /*
     * Wenn im ejb-jar das Modul Quota vorhanden ist, muss, damit die Module ohne Quota weiter laufen,
     * die ueber Reflection erstelle Klasse QuotaHandlerImpl im Classloader des Servers da sein, daher muss
     * obige Klasse die von Quota freigegebene Quota-Schnittstelle implementieren.
     */
    public static QuotaHandlerInterface quotaHandler = null;

    /**
     * Set before the load attempt, so a failed load is not retried and quotaHandler stays null.
     */
    public static boolean loaded = false;

    /**
     * Synchronized, so concurrent first callers cause at most one load attempt.
     */
    public synchronized static QuotaHandlerInterface getInstance() {
        if (loaded == false) {
            loaded=true;
            try {
                quotaHandler = (QuotaHandlerInterface)Class.forName("valdator.quota.common.QuotaHandlerImpl").newInstance();
            } catch (Exception e) {
                System.out.println("Quota module is not installed");
            }
        }
        return quotaHandler;
    }
    
    /**
     * Returns false during synchronization, before any load, and for an object whose id equals
     * 11000. A reached quota throws QuotaReachedException only when the object has the logged-in
     * user's id and quota checks are not disabled for the session; otherwise the flag is returned.
     */
    public static boolean isQuotaReached(SessionController sessionController, GlobalObjectClientBean object) throws Exception {
        if (sessionController.isInSychronization())
            return false;
        getInstance();
        if (quotaHandler != null) {
            if (object.getId().equals(11000L))
                return false;
            boolean reached = quotaHandler.isQuotaReached(sessionController, object);
            
            if (reached && sessionController.getLoginUser().getId().equals(object.getId()) && !sessionController.isQuotaCheckDisabled())
                throw new QuotaReachedException("Quota is reached, write is aborted");
            return reached;
        }
        return false;
    }

    public static void addConsumedSpace(String ident, SessionController sessionController, GlobalObjectClientBean object, long size) throws Exception {
        getInstance();
        if (quotaHandler == null) {
            return;
        }
        quotaHandler.addConsumedSpace(sessionController, object, size);
    }
    
    public static long getConsumedSpace(SessionController sessionController, GlobalObjectClientBean object) throws Exception {
        getInstance();
        if (quotaHandler != null) {
            return quotaHandler.getConsumedSpace(sessionController, object);
        }
        // Returns -1 when no quota module is loaded.
        return -1;
    }

    public static long getAllocatedSpace(SessionController sessionController, GlobalObjectClientBean object) throws Exception {
        getInstance();
        if (quotaHandler != null) {
            return quotaHandler.getAllocatedSpace(sessionController, object);
        }
        return -1;
    }

    public static void reloadQuota(GlobalObjectClientBean quota) throws Exception {
        getInstance();
        if (quotaHandler != null) {
            quotaHandler.reloadQuota(quota);
        }
    }
    
    public static boolean quotaIsInstalled() throws Exception {
        getInstance();
        return quotaHandler != null;
    }

}
