package valdator.roi.common.utils;

import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SessionController;

/**
 * Settings of the metadata attributes, kept in MetaDb below
 * MAIN_MODULE_MANAGEMENT/roi/control/metadata/&lt;attribute&gt;.
 */
public final class Metadata {

	private static final String BASE_KEY = "MAIN_MODULE_MANAGEMENT/roi/control/metadata";

	private Metadata() {
	}

	/**
	 * The inheritance of the attribute: "inherited" when its values are passed on to sub objects,
	 * "none" when it is not set.
	 */
	public static String getInheritance(SessionController sessionController, String attributeName) {
		String inheritance = MetaDbSuperCache.getSimplePropertyValue(sessionController, BASE_KEY + "/" + attributeName + "/Inheritance");
		// Null or empty counts as "none"; any other stored value, e.g. "inherited", is given back
		// as is.
		return (inheritance == null || inheritance.isEmpty()) ? "none" : inheritance;
	}
}
