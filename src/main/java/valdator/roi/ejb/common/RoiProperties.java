package valdator.roi.ejb.common;

import valdator.commons.utils.ReloadablePropertyResourceBundle;

/**
 * Reads the server settings from the "valdator.roi.properties.Roi" bundle and reloads it at most
 * every 20 seconds. A missing or unreadable entry gives the default.
 */
public class RoiProperties {

    /**
     * Shared by all instances and by static callers. It stays null when the bundle cannot be
     * loaded; getValue then catches the resulting exception, so every key gives its default.
     */
    private static ReloadablePropertyResourceBundle property = null;
    private static long nextLoadTime = 0;
    /**
     * 1000 * 20 = 20 000 ms between reload checks.
     */
    private static final long TIMER_OFFSET = 1000 * 20;

    /**
     * Passwords changed at run time (UserManager) are kept here and win over the bundle.
     */
    private static String roiSystemPassword = null;
    private static String roiGuestPassword = null;

    public RoiProperties() {
        // The reload check runs only here, in the constructor, so static code must construct an
        // instance before it reads. nextLoadTime starting at 0 makes the first construction load
        // the bundle.
        if (nextLoadTime < System.currentTimeMillis())
            init();
    }

    private static void init() {
        // The next load time is set before loading, so a failed load is not retried for 20 seconds
        // either.
        nextLoadTime = System.currentTimeMillis() + TIMER_OFFSET;
        try {
            property = (ReloadablePropertyResourceBundle) ReloadablePropertyResourceBundle.getResourceBundle("valdator.roi.properties.Roi");
        } catch (Exception e) {
            property = null;
        }
    }

    private static String getValue(String key, String def) {
        try {
            String value = property.getString(key);
            // Values are trimmed. A null value gives the default.
            return value == null ? def : value.trim();
        } catch (Exception e) {
            return def;
        }
    }

    public static boolean isAuditEnabled() {
        // The instance is made only to run the reload check.
        new RoiProperties();
        return Boolean.parseBoolean(getValue("valdator.roi.audit.Enabled", "false"));
    }

    public String getRoiSystemUser() {
        return getValue("valdator.roi.system.User", "roi");
    }

    public String getRoiSystemPassword() {
        // A password set at run time wins. With neither a run-time password nor a bundle entry,
        // the result is null.
        return roiSystemPassword != null ? roiSystemPassword : getValue("valdator.roi.system.Password", null);
    }

    public void setRoiSystemPassword(String password) {
        roiSystemPassword = password;
    }

    public String getRoiGuestUser() {
        return getValue("valdator.roi.guest.User", "guest");
    }

    public String getRoiGuestPassword() {
        return roiGuestPassword != null ? roiGuestPassword : getValue("valdator.roi.guest.Password", null);
    }

    public void setRoiGuestPassword(String password) {
        roiGuestPassword = password;
    }

    public String getRoleDelimiter() {
        return getValue("valdator.roi.role.Delimiter", "/");
    }

    public int getSessionUnlockPort() {
        // The default applies only to a missing key. A value that is not a number makes parseInt
        // throw NumberFormatException to the caller; the same holds for the other numeric
        // settings.
        return Integer.parseInt(getValue("valdator.roi.sessionunlock.Port", "4446"));
    }

    public String getUserTransactionJndiName() {
        return getValue("valdator.roi.transaction.UserTransactionJndiName", "UserTransaction");
    }

    public String getXMLHeaderForParsedXML() {
        return getValue("valdator.roi.xml.ParsedXMLHeader", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    }

    /**
     * Days an event assistance entry is kept.
     */
    public int getEventAssistanceLifeTime() {
        return Integer.parseInt(getValue("valdator.roi.eventassistance.LifeTime", "30"));
    }

    /**
     * Days a deleted object stays in the recycle bin.
     */
    public int getRecyclingLifeTime() {
        return Integer.parseInt(getValue("valdator.roi.recycling.LifeTime", "30"));
    }

    /**
     * The space the database may use, in bytes; the setting is in megabytes.
     */
    public long getTotalDbSize() {
        // The 1024L factors keep the product in long. The default of 10240 MB gives 10240 * 1024 *
        // 1024 = 10 737 418 240 bytes, more than an int holds.
        return Long.parseLong(getValue("valdator.roi.database.TotalSize", "10240")) * 1024L * 1024L;
    }
}
