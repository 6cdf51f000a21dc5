package valdator.roi.common.utils;

import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SessionControllerAdmin;

/**
 * Permission settings of the server.
 */
public final class PermissionUtil {

	private static final String ACL_INHERITANCE_DEACTIVATED = "MAIN_MODULE_MANAGEMENT/roi/control/AclInheritanceDeactivated";

	private PermissionUtil() {
	}

	/**
	 * True when the MetaDb switch turns off passing ACLs on to sub objects; by default ACLs are
	 * passed on.
	 */
	public static boolean isAclInheritanceDeactivated() {
		// parseBoolean gives false for null or anything but "true" in any case, so a missing entry
		// keeps inheritance on.
		return Boolean.parseBoolean(MetaDbSuperCache.getSimplePropertyValue(SessionControllerAdmin.getSessionControllerAdmin(PermissionUtil.class.getName()), ACL_INHERITANCE_DEACTIVATED));
	}
}
