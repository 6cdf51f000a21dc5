/*
 * Chooses which PreviewInterface implementation serves preview calls. getPreviewInterface loads
 * the class named in the static previewInterfaceClass by reflection only when the Preview module
 * is active and its PreviewEnabled property is true. Otherwise it returns a new PreviewHelper.
 * isPreviewInstalled and hasPreview first check the module and then delegate to the chosen
 * implementation.
 */
package valdator.roi.preview;

import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;

public class PreviewHelperGateway {

    /**
     * Static and writable, so it is shared by every gateway. If it is null, isPreviewInstalled
     * answers false, and getPreviewInterface returns null while preview is enabled.
     */
    public static String previewInterfaceClass = "valdator.roi.preview.PreviewHelper";

    public PreviewHelperGateway() {
    }

    public boolean isPreviewInstalled() {
        if (previewInterfaceClass == null)
            return false;
        boolean isInstalled = false;
        if (InstallUtil.isModuleActive("Preview", false)) {
            PreviewInterface pi;
            try {
                // Any failure in loading or asking the implementation leaves the result false.
                pi = getPreviewInterface();
                isInstalled = pi.isPreviewInstalled();
            } catch (Exception e) {
            }
        }
        return isInstalled;
    }

    public PreviewInterface getPreviewInterface() throws Exception {
        SessionController sc = SessionControllerAdmin.getSessionControllerAdmin("PreviewHelperGateway");
        boolean previewEnabled = InstallUtil.isModuleActive("Preview", false);
        if (previewEnabled) {
            try {
                // Boolean.valueOf is true only for "true", ignoring case, so any other text
                // disables preview; "false" is used when the property is absent.
                previewEnabled = Boolean.valueOf(
                        MetaDbSuperCache.getSimplePropertyValue(sc, "MAIN_MODULE_MANAGEMENT/preview/control/PreviewEnabled", "false"))
                        .booleanValue();
            } catch (Exception e) {
                // property not readable, keep the module state
            }
        }
        PreviewInterface pi = null;
        if (previewEnabled) {
            if (previewInterfaceClass != null) {
                // A new instance is created on each call. A class that is missing or does not
                // implement PreviewInterface raises an exception to the caller.
                pi = (PreviewInterface) Class.forName(previewInterfaceClass).newInstance();
            }
        } else {
            // Example: module active but PreviewEnabled "no" gives false here, so the caller gets
            // a PreviewHelper.
            pi = new PreviewHelper();
        }
        return pi;
    }

    public boolean hasPreview(GlobalObjectClientBean fileObject) throws Exception {
        boolean available = false;
        if (InstallUtil.isModuleActive("Preview", false)) {
            PreviewInterface pi = getPreviewInterface();
            // pi is null only when preview is enabled and previewInterfaceClass is null.
            if (pi != null) {
                available = pi.hasPreview(fileObject);
            }
        }
        return available;
    }

}
