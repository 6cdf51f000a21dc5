/*
 * Uploads configuration ZIP packages and installs them through Packager, writing the installer's
 * output into this action's log. runActionSync only returns true. runActionAsync reads the
 * uploaded attachments and unpacks each one with a session controller named after this action,
 * passing this object as Packager's logger.
 */
package valdator.roi.statistic.action;

import valdator.commons.forms.FormItem;
import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemAction;
import valdator.commons.statistic.SystemTaskException;
import valdator.roi.common.utils.Packager;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

public class PackageInstallAction extends SystemAction implements Packager.Logger {

    private static final PackageInstallAction instance = new PackageInstallAction(
            CoreStatistic.getInstance().getGroup("Actions")
    );

    protected PackageInstallAction(Statistic parent) {
        super(parent);
    }

    public static PackageInstallAction getInstance() {
        return instance;
    }

    @Override
    public String getDescription() {
        return "Install valdator configuration package";
    }

    @Override
    public String getShortDescription() {
        return "Install Package";
    }

    @Override
    public Collection<FormItem> formCreate(Map<String, Object> formData) {
        FormItem.Collection fields = new FormItem.Collection();

        fields.attachment("zipFile")
                .title("ZIP File")
                .description("Choose configuration ZIP file to install")
                .add();

        fields.button("upload")
                .title("Install ZIP Package")
                .description("Install")
                .add();

        return fields.getCollection();
    }

    @Override
    public boolean runActionSync(Map<String, Object> args) throws SystemTaskException {
        // All work happens in runActionAsync.
        return true;
    }

    @Override
    public void runActionAsync(Map<String, Object> args) throws SystemTaskException {
        try {
            String button = (String) args.get("buttonId");

            if (button.equals("upload")) {
                @SuppressWarnings("unchecked")
                Map<String, Attachment> attachments = (Map<String, Attachment>) args.get("attachments");

                // Obtained before the size check, so it is created even when nothing was uploaded.
                SessionController sessionController = SessionControllerAdmin.getSessionControllerAdmin(getName());

                if (attachments.size() > 0) {
                    info("Starting package installer");

                    for (Map.Entry<String, Attachment> entry : attachments.entrySet()) {
                        // Attachments are installed one after another; an exception stops the rest
                        // and is only logged below.
                        Packager.unpack(this, sessionController, entry.getValue().getStream(), null);
                    }

                    info("Package successfully installed");
                } else {
                    info("No package file selected");
                }
            }
        } catch (Exception e) {
            error(e, "Error installing package file");
        }
    }

    @Override
    public void println(String text) throws IOException {
        // Packager.Logger callback: each line from the installer becomes an info entry.
        info().indirection(2).send(text);
    }
}
