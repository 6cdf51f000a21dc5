/*
 * Sets a named time-phased action, dated now, on a global object, but only when the object lies
 * inside one of the folders listed in MetaDb. Both settings are read by appending
 * "TimePhasedActionName" and "InFolders" directly to metaDbPath, so that path must end with its
 * own separator. A missing name ends the task silently. Failures while resolving folders or
 * setting the action are printed, not rethrown.
 */
package valdator.roi.ejb.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

public class ContentTaskSetTimePhasedAction implements ConfigurableContentTaskInterface {

	@Override
	public void runTask(SessionController sessionController,
			ContentInterface contentInterface, boolean doDelete, String metaDbPath) throws Exception {
		if (!(contentInterface instanceof GlobalObjectClientBean))
			return;
		GlobalObjectClientBean obj = (GlobalObjectClientBean) contentInterface;
		MetaDb metaDb = sessionController.getMetaDbInstance();
		
		String timePhasedActionName;
		Long id;
		
		try {
			timePhasedActionName = metaDb.getSimplePropertyValue(metaDbPath + "TimePhasedActionName")[0];
		} catch (Exception e) {
			// Kein Name gefunden: Abbruch.
			return;
		}
		
		try {
			// The id is only used in log messages, so failing to read it leaves it null rather
			// than stopping the task.
			id = obj.getId();
		} catch (Exception e1) {
			// Weitermachen, damit die Meldung noch ausgegeben wird.
			e1.printStackTrace();
			id = null;
		}
		
		// Nur setzen, wenn das Objekt in einem der angegebenen Ordner liegt
		
		try {
			String[] inFoldersArr = metaDb.getSimplePropertyValue(metaDbPath + "InFolders");
			if (inFoldersArr != null) {
				Collection<Long> folderIds = new HashSet<Long>();
				// Each entry is trimmed and looked up as a path or id. Entries that cannot be
				// found are skipped, so a fully unresolvable list gives an empty id set.
				for (int i = 0, len = inFoldersArr.length; i < len; i++)  {
					FolderObjectClientBean folder = null;
					try {
						folder = (FolderObjectClientBean) sessionController.findGlobalObjectByPathOrId(inFoldersArr[i].trim());
					} catch (Exception e) {
						// Nicht auffindbare Ordner werden ignoriert.
					}
					if (folder != null) {
						folderIds.add(folder.getId());
					}
				}
				
				if (!obj.insideFolders(folderIds, true)) {
					System.out.println("ContentTaskSetTimePhasedAction: Not setting Time-Phased Action "+timePhasedActionName+" on Object "+id+": Not in one of the given Folders");
					return;
				} else {
					System.out.println("ContentTaskSetTimePhasedAction: Setting Time-Phased Action "+timePhasedActionName+" on Object "+id+": In one of the given Folders");
					// The action and the current date are set only when insideFolders reports a
					// match.
					obj.setTimePhasedAction(timePhasedActionName);
					obj.setTimePhasedActionDate(new Date());
				}		  					
			} else {
				System.out.println("ContentTaskSetTimePhasedAction: Not setting Time-Phased Action "+timePhasedActionName+" on Object "+id+": No folders given");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
