/*
 * Holds the core version string, a server instance UUID assigned once when the class is
 * initialized, and a check for whether the Pro component reports itself installed.
 */
package valdator.roi.common;

import valdator.commons.uuid.UUIDGenerator;

public class VersionInfo {
    public static ValdatorCorePro valdatorCorePro = new ValdatorCorePro();
    public static String VALDATOR_CORE_VERSION = "11.7.2.3-1804";
    public static String serverInstanceUuid = null;

    static {
        serverInstanceUuid = UUIDGenerator.get();
    }

    @Deprecated
    public String getVersion() {
        return VALDATOR_CORE_VERSION;
    }

    public static String getValdatorCoreVersion() {
        return VALDATOR_CORE_VERSION;
    }

    public static boolean isValdatorCoreProInstalled() {
        return valdatorCorePro.isProInstalled();
    }

}
