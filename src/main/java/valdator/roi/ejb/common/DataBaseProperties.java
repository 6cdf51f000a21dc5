/*
 * Each getter reads one key from the shared bundle and falls back to a built-in default when the
 * key is missing or is not an integer. Size getters multiply by 1024, so those bundle values count
 * kilobytes. The bundle and its reload deadline are static and shared by every instance.
 */
package valdator.roi.ejb.common;

import valdator.commons.utils.ReloadablePropertyResourceBundle;

/**
 * Reads database tuning values from the "valdator.roi.properties.Roi" bundle and reloads it at most
 * once a minute, when an instance is created.
 */
public class DataBaseProperties {

    private static ReloadablePropertyResourceBundle property = null;
    /**
     * Absolute time in milliseconds after which the next constructor call reloads the bundle.
     */
    private static long nextLoadTime = 0;
    private static final long TIMER_OFFSET = 1000 * 60;

    static {
        init();
    }

    public DataBaseProperties() {
        // Reloads only once the deadline has passed. An instance created 61 seconds after the last
        // load triggers init, while one created after 30 seconds reuses the loaded bundle.
        if (nextLoadTime < System.currentTimeMillis())
            init();
    }

    private static void init() {
        nextLoadTime = System.currentTimeMillis() + TIMER_OFFSET;
        property = (ReloadablePropertyResourceBundle) ReloadablePropertyResourceBundle.getResourceBundle("valdator.roi.properties.Roi");
    }

    public int getContentTransferBufferSize() {
        int size = 32;
        try {
            // A missing key or non-numeric text keeps the default of 32, and the result is in
            // bytes: 32 becomes 32768.
            size = new Integer(this.property.getString("valdator.roi.database.content.transfer.buffer.Size")).intValue();
        } catch (Exception e) {
        }
        return size * 1024;
    }

    public int getContentTransferMaxInMemory() {
        int maxInMemory = 20;
        try {
            maxInMemory = new Integer(this.property.getString("valdator.roi.database.content.transfer.buffer.MaxInMemory")).intValue();
        } catch (Exception e) {
        }
        return maxInMemory;
    }

    public int getContentTransferTimeToLiveInMemory() {
        int timeToLive = 5;
        try {
            timeToLive = new Integer(this.property.getString("valdator.roi.database.content.transfer.buffer.TimeToLiveInMemory")).intValue();
        } catch (Exception e) {
        }
        return timeToLive;
    }

    public int getContentTransferBufferSizeMin() {
        int size = 1;
        try {
            size = new Integer(this.property.getString("valdator.roi.database.content.transfer.buffer.size.Min")).intValue();
        } catch (Exception e) {
        }
        // The default of 1 gives 1024 bytes.
        return size * 1024;
    }

    public int getContentTransferBufferSizeMax() {
        int size = 960;
        try {
            size = new Integer(this.property.getString("valdator.roi.database.content.transfer.buffer.size.Max")).intValue();
        } catch (Exception e) {
        }
        // The default of 960 gives 983040 bytes.
        return size * 1024;
    }

    public String getDatabaseInterface() {
        // The only getter without a fallback, so any exception from getString reaches the caller.
        return property.getString("valdator.roi.database.Interface");
    }
}
