package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;

/**
 * Task run on a folder, given the session, a meta database path prefix for its settings, the
 * folder's definition and whether the folder is new.
 */
public interface FolderTaskInterface {

    public void runTask(final SessionController sessionController, final String metaDbPath, final FolderObjectClientBean folderObject,
            final SuperObjectClientBeanDefinition def, final boolean isNew) throws Exception;
}
