/*
 * Sets an expiration date on items below a folder, as a time-phased action. invoke reads
 * TimeOffset, TimeOffsetUnit, SetToClassNames, Filter and FilterExclude into instance fields, and
 * the private helpers rely on those fields, so invoke must fill them first. Starting from the
 * folder's items, setExpirationDateInternal visits each item and recurses depth-first into
 * sub-folders. Each item is updated only if its class is listed, its name passes the filter, it is
 * not in use and it has no date yet. isRunning and invoke share a static flag that keeps one run
 * at a time across all instances.
 */
package valdator.roi.timephasedaction.actions;

import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AccessLevel;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.OpenFileHelper;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.timephasedaction.common.TimePhasedActionUtils;

import java.util.Date;
import java.util.GregorianCalendar;

public class SetExpirationDateAction extends BaseAction
{
    // configuration attributes
    private String timeOffset = null;
    /**
     * Configuration fields are overwritten on every invoke call, so one instance holds only the
     * last action's settings.
     */
    private String timeOffsetUnit = null;
    private String[] setToClassNames = null;
    private String[] filter = null;
    private String filterExclude = null;

    /**
     * Lock object guarding the test-and-set of isRunning.
     */
    public static Object syncObj = new Object();
    /**
     * Set by isRunning() when a run starts and cleared in the finally block of invoke.
     */
    public static boolean isRunning = false;

    @Override
    public boolean hasAccess(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean, String action) throws Exception
    {
        boolean bRet = false;

        // Only folders qualify, and the caller must also hold the effective access level named by
        // AccessLevelSource.
        if(clientBean instanceof FolderObjectClientBean) {
            String accessLevelSource = getMethodParameter(sessionController, "AccessLevelSource", action);
            bRet = clientBean.checkEffectiveAccess(AccessLevel.getAccessLevel(accessLevelSource));
        }
        return bRet;
    }

    @Override
    public boolean hasAccess(SystemStatistic stat, SessionController sessionController, String className, String action) throws Exception
    {
        boolean bRet = false;

        // Class-level access is granted only for the folder class name, compared ignoring case.
        if(className.equalsIgnoreCase(FolderObjectClientBean.CLASS_NAME)) {
            bRet = true;
        }
        return bRet;
    }

    @Override
    public void invokeFast(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean, String action) throws Exception
    {
        // When SetNextTimePhasedActionDate is "TRUE" (any case), TimePhasedActionUtils.setPeriodic
        // reschedules the action on this object. No expiration dates are touched here.
        if(clientBean != null && action != null) {
            /* Die Timephased-Action neu setzen */
            String setNextTimePhasedActionDate = getMethodParameter(sessionController, "SetNextTimePhasedActionDate", action);
            if(setNextTimePhasedActionDate != null && setNextTimePhasedActionDate.equalsIgnoreCase("TRUE")) {
                TimePhasedActionUtils.setPeriodic(clientBean, null);
            }
        }
    }

    @Override
    public boolean isRunning(SystemStatistic stat)
    {
        synchronized(syncObj) {
            // Test-and-set: the first caller claims the flag and gets false, meaning it may run.
            // Every later caller gets true until invoke resets the flag.
            if(!isRunning) {
                isRunning = true;
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public void invoke(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean, String action) throws Exception
    {
        try {
            if(clientBean != null && action != null) {
                /* Read needed configuration-attributes */
                timeOffset = getMethodParameter(sessionController, "TimeOffset", action);
                timeOffsetUnit = getMethodParameter(sessionController, "TimeOffsetUnit", action);
                setToClassNames = getMethodParameterArray(sessionController, "SetToClassNames", action);
                filter = getMethodParameterArray(sessionController, "Filter", action);
                filterExclude = getMethodParameter(sessionController, "FilterExclude", action);

                /* Check Attributes */
                if(timeOffset != null && timeOffset.length() > 0 && timeOffsetUnit != null && timeOffsetUnit.length() > 0 && setToClassNames != null && setToClassNames.length > 0) {
                    // The cast relies on the object being a folder, as hasAccess only allows
                    // folders.
                    FolderObjectClientBean folder = (FolderObjectClientBean)clientBean;
                    setExpirationDateInternal(stat, sessionController, getItems(folder));
                }
            }
        } finally {
            isRunning = false;
        }
    }

    private void setExpirationDateInternal(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean[] items) throws Exception
    {
        int len = items != null ? items.length : 0;
        // A null array gives len 0, and null entries are skipped. Each item is updated before its
        // own contents are visited.
        for(int i = 0; i < len; i++) {
            if(items[i] != null) {
                setExpirationDate(stat, sessionController, items[i]);
                if(items[i] instanceof FolderObjectClientBean) {
                    /* rekursiv */
                    setExpirationDateInternal(stat, sessionController, getItems((FolderObjectClientBean)items[i]));
                }
            }
        }
    }

    /**
     * <h1>setExpirationDate</h1>
     * <p>
     * Diese Methode setzt das ExpirationDate für dieses Objekt, wenn es zutrifft.
     * </p>
     */
    private void setExpirationDate(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean) throws Exception
    {
        if(isSetClassName(clientBean) && matchFilter(clientBean)) {
            // The date is computed from the current time for each item, so items handled later in
            // a long run can get slightly later dates.
            Date d = getExpirationDate(clientBean);
            if(d != null) {
                /* Check if clientBean is already locked by session or by user */
                if(!clientBean.isLocked()
                /* Check if clientBean is already locked for session (opened in client) */
                && !clientBean.isLockedForSession()
                /* Check if clientBean is already set ExpirationDate */
                && (clientBean.getExpirationDate() == null || clientBean.getExpirationDate().getTime() == 0)
                /* Check if clientBean is already downloaded via java-client or web download */
                && !OpenFileHelper.randomFileHash.containsKey("" + clientBean.getId())) {
                    SuperObjectClientBeanDefinition def = clientBean.getNewDefinition(sessionController);
                    // The expiration date is written through a fresh definition, together with
                    // system option doNotEA. The last modifier is written back with its current
                    // value.
                    def.setSystemOption("doNotEA", "true");
                    def.setAttribute(GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(d));
                    def.setAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE, AttributeValue.newAttributeValueObject(clientBean.getLastModifier()));
                    clientBean.update(def);
                    if(stat.logDebug()) {
                        stat.debug().object(clientBean).send("SetExpirationDateAction to : " + clientBean.getName() + ", Date : " + d);
                    }
                } else {
                    if(stat.logInfo()) {
                        stat.info().object(clientBean).send("Object is still in use, do not set ExpirationDate");
                    }
                }
            }
        }
    }

    /**
     * <h1>getExpirationDate</h1>
     * <p>
     * Diese Methode berechnet das ExpirationDate für dieses Objekt auf Basis des aktuellen Datums und des Zeitoffsets.
     * </p>
     */
    @SuppressWarnings("deprecation")
    private Date getExpirationDate(GlobalObjectClientBean clientBean) throws Exception
    {
        // parseInt accepts negative offsets, which move the date into the past. A non-numeric
        // TimeOffset throws NumberFormatException.
        int iTimeOffset = Integer.parseInt(timeOffset);
        Date dRet = null;
        Date dAct = new Date(System.currentTimeMillis());
        Date d = dAct;
        // getYear counts years since 1900, hence the +1900 when the calendar is rebuilt.
        int year = d.getYear();
        int month = d.getMonth();
        int date = d.getDate();
        int hours = d.getHours();
        int minutes = d.getMinutes();
        int seconds = d.getSeconds();
        // Units are case sensitive: lowercase m adds months and uppercase M adds minutes.
        if(timeOffsetUnit.equals("y")) {
            year += iTimeOffset;
        } else if(timeOffsetUnit.equals("m")) {
            month += iTimeOffset;
        } else if(timeOffsetUnit.equals("d")) {
            date += iTimeOffset;
        } else if(timeOffsetUnit.equals("h")) {
            hours += iTimeOffset;
        } else if(timeOffsetUnit.equals("M")) {
            minutes += iTimeOffset;
        } else if(timeOffsetUnit.equals("s")) {
            seconds += iTimeOffset;
        } else {
            // An unsupported unit is passed to ExceptionUtils.handleException with the given
            // message key.
            ExceptionUtils.handleException("TimeOffsetUnit '" + timeOffsetUnit + "' not supported (only: y,m,d,h,M,s)", "valdator.roi.remote.exception.TimeOffsetUnitNotSupported", 40);
        }
        // GregorianCalendar is lenient, so overflowing fields roll over. For example, January 31
        // plus 1 with unit m becomes month February with day 31, which rolls over into early
        // March.
        dRet = new GregorianCalendar(year + 1900, month, date, hours, minutes, seconds).getTime();
        return dRet;
    }

    /**
     * <h1>isSetClassName</h1>
     * <p>
     * Diese Methode prüft, ob dieses Objekt geändert werden darf. Nur dann, wenn dieses Objekt in der Liste der zu bearbeitenden
     * ClassNames steht, wird true zurück geliefert.
     * </p>
     */
    private boolean isSetClassName(GlobalObjectClientBean clientBean) throws Exception
    {
        int len = setToClassNames.length;
        boolean bRet = false;
        for(int i = 0; i < len; i++) {
            // A case-insensitive match against the object's class name; the loop stops at the
            // first hit.
            if(setToClassNames[i].equalsIgnoreCase(clientBean.getClassName())) {
                bRet = true;
                break;
            }
        }
        return bRet;
    }

    private boolean matchFilter(GlobalObjectClientBean clientBean) throws Exception
    {
        boolean bRet = false;

        // In exclude mode the default is true, so names that match no pattern pass.
        if(filterExclude != null && filterExclude.equalsIgnoreCase("TRUE")) {
            bRet = true;
        }

        if(filter != null) {
            String name = clientBean.getName();
            int filterLen = filter.length;

            for(int i = 0; i < filterLen; i++) {
                // String.matches needs the whole name to match the regex. For example, with Filter
                // "tmp.*" and exclude mode, "tmp1" is rejected and "doc" passes; in include mode
                // it is the other way round.
                if(name.matches(filter[i])) {
                    if(filterExclude != null && filterExclude.equalsIgnoreCase("TRUE")) {
                        /* false filter <> exclude Filter */
                        bRet = false;
                    } else {
                        bRet = true;
                    }
                    // break is hier ok, reihenfolge der filter ist egal, wenn ein filter passt und
                    // excludeFilter=true, wird immer false zurückgegeben
                    break;
                }
            }
        } else {
            /* Kein Filter */
            bRet = true;
        }
        return bRet;
    }

    /**
     * <h1>getItems</h1>
     * <p>
     * Diese Methode liest alle Items des Folders aus, die noch kein ExpirationDate gesetzt haben.
     * </p>
     */
    private GlobalObjectClientBean[] getItems(FolderObjectClientBean folder) throws Exception
    {
        // The five one-element arrays describe a single condition on the expiration-date attribute
        // against new Date(0), the epoch, which matches the zero-time check in setExpirationDate.
        GlobalObjectClientBean[] items = folder.getItems(false, new String[] { GlobalObjectClientBean.CLASS_NAME }, new String[] { GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE }, new Object[] { new Date(0) }, new int[] { 0 }, new boolean[] { false }, new int[] { 1 }, null, null, null);
        return items;
    }
}
