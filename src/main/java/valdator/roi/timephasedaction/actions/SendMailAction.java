/*
 * Sends configured notification mails for the folders on an object's folder paths. invoke walks
 * every path returned by getAllFolderPathObjects and, for each distinct folder, reads Subject,
 * Body, Receiver, CC and BCC from the MetaDb under a key built from the action name and the folder
 * id. Folders without a Subject are skipped. For the others, TemplateUtil fills the subject and
 * body with the path's parent folder id, and the result goes out through SendMail. hasAccess
 * grants every call and invokeFast does nothing, so all the work happens in invoke.
 */
package valdator.roi.timephasedaction.actions;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.statistic.SystemStatistic;
import valdator.roi.common.utils.TemplateUtil;
import valdator.roi.ejb.agents.mail.SendMail;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SendMailAction extends BaseAction
{

    /**
     * Always grants access, whatever the object or action.
     */
    @Override
    public boolean hasAccess(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean, String action) throws Exception
    {
        // default: sendMailAction hasAccess = true
        return true;
    }

    /**
     * Does nothing; mails are only sent from invoke.
     */
    @Override
    public void invokeFast(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean, String action) throws Exception
    {
        // nothing to do
    }

    @Override
    public void invoke(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean, String action) throws Exception
    {
        final MetaDb metaDb = sessionController.getMetaDbInstance();

        // read config
        final String baseKey = "MAIN_MODULE_MANAGEMENT/timephasedaction/control/" + action + "/Parameters";

        // find folders in path that have a configuration in base key
        final Map<String, List<GlobalObjectClientBean>> allFolderPaths = clientBean.getAllFolderPathObjects();
        // Ids already handled, so a folder that appears on several paths is mailed for at most
        // once. The id is recorded before the Subject check, so an unconfigured folder is not
        // looked up again on a later path.
        final Set<Long> done = new HashSet<Long>();

        for(final String path : allFolderPaths.keySet()) {
            final List<GlobalObjectClientBean> allFolderObjects = allFolderPaths.get(path);
            for(final GlobalObjectClientBean folder : allFolderObjects) {
                if(folder instanceof FolderObjectClientBean) {
                    final Long id = folder.getId();
                    if(!done.contains(id)) {
                        done.add(id);

                        // get mail template from config
                        final String folderBaseKey = baseKey + "/" + id;

                        // A missing property, or any MetaDb failure, is swallowed and leaves the
                        // value null. For action X and folder 42 the key read is
                        // MAIN_MODULE_MANAGEMENT/timephasedaction/control/X/Parameters/42/Subject.
                        String subject = null;
                        try {
                            subject = metaDb.getSimplePropertyValue(folderBaseKey + "/Subject")[0];
                        } catch(final Exception e) {
                            // ignore
                        }

                        // A null Subject means this folder has no mail configured, so it is
                        // skipped without error.
                        if(subject == null) {
                            continue;
                        }

                        // The parent is the element before the last one in this path's list, not
                        // the element next to the current folder. Every configured folder on the
                        // same path therefore gets the same parentid.
                        FolderObjectClientBean parent = (FolderObjectClientBean)allFolderObjects.get(allFolderObjects.size() - 2);

                        String body = null;
                        try {
                            body = metaDb.getSimplePropertyValue(folderBaseKey + "/Body")[0];
                        } catch(final Exception e) {
                            // ignore
                        }

                        // Receiver, CC and BCC keep the whole value array, while Subject and Body
                        // use only the first entry.
                        String[] receiver = null;
                        try {
                            receiver = metaDb.getSimplePropertyValue(folderBaseKey + "/Receiver");
                        } catch(final Exception e) {
                            // ignore
                        }

                        String[] cc = null;
                        try {
                            cc = metaDb.getSimplePropertyValue(folderBaseKey + "/CC");
                        } catch(final Exception e) {
                            // ignore
                        }

                        String[] bcc = null;
                        try {
                            bcc = metaDb.getSimplePropertyValue(folderBaseKey + "/BCC");
                        } catch(final Exception e) {
                            // ignore
                        }

                        // body and receiver are required
                        if(body == null || receiver == null) {
                            // Throwing here aborts the remaining folders and paths; mails already
                            // sent for earlier folders stay sent.
                            throw new Exception("Invalid configuration in metaDb at: " + folderBaseKey);
                        }

                        // parse body and subject
                        final Map<String, Object> parameters = new HashMap<String, Object>();
                        // parentid is the only value offered to the templates, and the subject and
                        // body share the same map.
                        parameters.put("parentid", parent.getId());
                        body = TemplateUtil.fillTemplate(clientBean, parameters, body);
                        subject = TemplateUtil.fillTemplate(clientBean, parameters, subject);

                        if(stat.logDebug()) {
                            stat.debug().object(clientBean).send("sending mail: " + subject);
                        }

                        // send mails
                        final SendMail sendMail = new SendMail(sessionController);
                        // A new SendMail is built for each folder's mail.
                        sendMail.sendSimpleMail(receiver, cc, bcc, subject, body);
                    }
                }
            }
        }
    }

}
