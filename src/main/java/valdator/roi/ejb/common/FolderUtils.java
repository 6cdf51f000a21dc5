/*
 * Runs the folder tasks configured in the MetaDb for one folder object, when the activation flag
 * is set. Each definition bundle not starting with '#' names a class in its Class property; the
 * class is created by reflection and called through FolderTaskInterface.runTask with the session,
 * the definition's MetaDb path, the folder, the definition and the isNew flag. Any failure while
 * reading, creating or running a task is logged, and the next definition still runs.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;

/**
 * This class implements a little method helper when a user create a Folder Object
 *
 */
public class FolderUtils {
    private SessionController sessionController = null;
    private FolderObjectClientBean folderObject = null;


    /**
     * Constructor
     * @param sessionController SessionController
     * @param folderObject FolderObjectClientBean the folder that is created/updated
     */
    public FolderUtils(SessionController sessionController, FolderObjectClientBean folderObject) {
        this.sessionController = sessionController;
        this.folderObject = folderObject;
    }


    /**
     * Runs all folder tasks configured in the MetaDb for the folder, if folder tasks are activated
     * @param def SuperObjectClientBeanDefinition
     * @param isNew true if the folder was created
     */
    public void performFolderTask(SuperObjectClientBeanDefinition def, boolean isNew) {
        try {
            // Non-folder objects, and a failing getIsFolder call, end the method silently.
            if (!folderObject.getIsFolder()) {
                return;
            }
        } catch (Exception e1) {
            return;
        }

        String key = "MAIN_MODULE_MANAGEMENT/roi/control/foldertask";
        // A missing property defaults to "false", and Boolean.parseBoolean treats anything other
        // than "true" in any letter case as false.
        boolean runFolderTasks = Boolean.parseBoolean(MetaDbSuperCache.getSimplePropertyValue(sessionController, key + "/control/FolderTaskActivated", "false"));
        if (runFolderTasks) {
            String[] definitions = MetaDbSuperCache.listSimplePropertyBundles(sessionController, key + "/definitions");
            if (definitions != null) {
                for (String definition : definitions) {
                    // The trailing slash lets the task append its own property names to this path.
                    String metaDbPath = key + "/definitions/" + definition + "/";
                    // A leading '#' disables a definition without removing it.
                    if (!definition.startsWith("#")) {
                        String folderTask = null;
                        try {
                            folderTask = MetaDbSuperCache.getSimplePropertyValue(sessionController, metaDbPath + "Class");
                        } catch (Exception e) {
                            System.err.println("Error in FolderTask " + definition + ": Check your Properties.");
                            continue;
                        }
                        if (folderTask != null) {
                            Object folderTaskImpl = null;
                            try {
                                // The class needs an accessible no-argument constructor; failures
                                // here skip this definition only.
                                folderTaskImpl = Class.forName(folderTask).newInstance();
                            } catch (Exception e) {
                                System.err.println("Error creating folderTaskInterface: " + folderTask + ", please check your properties");
                                continue;
                            }
                            try {
                                // A class that does not implement FolderTaskInterface fails the
                                // cast with an exception, which the catch below logs like any task
                                // error.
                                System.out.println("Excute FolderTask: " + definition);
                                ((FolderTaskInterface) folderTaskImpl).runTask(sessionController, metaDbPath, folderObject, def, isNew);
                            } catch (Exception e) {
                                System.err.println("Error in FolderTask " + definition + ": Check your Properties.");
                            }
                        }
                    }
                }
            }
        }


    }
}
