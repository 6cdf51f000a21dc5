/*
 * Moves an object into the folder named by the DestinationFolder parameter. If the
 * SourceFolderDiff parameter names an existing folder, the object's path below that folder is
 * rebuilt under the destination, missing folders are created, and the move starts from the
 * matching folder in the source tree. Objects with no parent, or whose name already exists in the
 * destination, are skipped with a warning. Object access depends on the AccessLevelSource
 * parameter, while the class-level check accepts any class.
 */
package valdator.roi.timephasedaction.actions;

import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AccessLevel;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;

public class MoveTo extends BaseAction {

  @Override
  public boolean hasAccess(SystemStatistic stat, SessionController sessionController,
      GlobalObjectClientBean gocb, String action) throws Exception {
    String accessLevelSource = getMethodParameter(sessionController, "AccessLevelSource", action);
    return gocb.checkEffectiveAccess(AccessLevel.getAccessLevel(accessLevelSource));
  }

  @Override
  public boolean hasAccess(SystemStatistic stat, SessionController sessionController,
      String classname, String action) throws Exception {
    // Every class name is accepted; the real filtering is the object-level check.
    boolean bRet = true;

    return bRet;
  }

  @Override
  public void invoke(SystemStatistic stat, SessionController sessionController,
      GlobalObjectClientBean gocb, String action) throws Exception {

    // Missing input ends the call silently.
    if (gocb == null || action == null) {
      return;
    }

    String destinationFolder = getMethodParameter(sessionController, "DestinationFolder", action);
    String sourceFolderDiff = getMethodParameter(sessionController, "SourceFolderDiff", action);
    FolderObjectClientBean destinationFolderObject =
        (FolderObjectClientBean)sessionController.findGlobalObjectByPath(destinationFolder);

    // An unknown destination is logged, and nothing moves.
    if (destinationFolderObject == null) {
      stat.error().object(gocb).send("Destination folder not found: " + destinationFolder);
      return;
    }

    FolderObjectClientBean sourceFolderDiffObject =
        (FolderObjectClientBean)sessionController.findGlobalObjectByPath(sourceFolderDiff);
    String myMovePath = destinationFolder;

    // Dateisystem-Hilfsobjekt zum Anlegen von Pfaden und zum Verschieben
    RoiFileSystem rfs = new RoiFileSystem(sessionController);

    FolderObjectClientBean parent = null;
    try {
      // An empty or missing parents array leaves parent null, which leads to the skip below.
      parent = gocb.getParents()[0];
    } catch (Exception e) {};

    if (parent != null) {
      stat.error().object(gocb).send("Moving from " + parent.getID() + " to " + destinationFolderObject.getID());

      /*
       * Liegt das Objekt unterhalb des Quellordners, so wird seine Position relativ dazu
       * im Zielordner nachgebildet.
       */
      if (sourceFolderDiffObject != null) {
        // Erstmal festellen welchen parent-path wir an diesem Object haben.
        String[] allPath = gocb.getAllFolderPath(sourceFolderDiffObject.getId());
        // The first path relative to the source folder is used. Example: source "/In" with path
        // "/sub/a.txt" gives parent path "/In/sub".
        if (allPath != null && allPath.length > 0) {
          String sourcePath = sourceFolderDiff + allPath[0];
          String parentPath = sourcePath.substring(0, sourcePath.lastIndexOf("/"));

          // The move source becomes the folder in the source tree, replacing the first parent.
          parent = (FolderObjectClientBean)sessionController.findGlobalObjectByPath(parentPath);
        }

        // relativen Pfad (erster Eintrag) an den Zielpfad anhängen
        if (allPath != null && allPath.length > 0) {
          String relativePath = allPath[0];

          // A slash is added only if neither side has one. Example: "/Out" plus "/sub/a.txt"
          // becomes "/Out/sub/a.txt".
          if (! myMovePath.endsWith("/") && ! relativePath.startsWith("/")) {
            myMovePath += "/";
          }
          myMovePath += relativePath;

          // Dropping the last segment (the object's name) leaves the folder path "/Out/sub".
          myMovePath = myMovePath.substring(0, myMovePath.lastIndexOf("/"));

          // Wenn der FullPath noch nicht existiert, so ist er zu erzeugen.
          destinationFolderObject = rfs.createFullpath(myMovePath, true);
        }

      } else {
        stat.info().object(gocb).send("sourceFolderDiffObject not found: " + sourceFolderDiff);
      }

      // A name clash skips the move rather than renaming the object.
      if (!destinationFolderObject.hasItem(gocb.getName())) {
        if (stat.logInfo()) {
          stat.info().object(gocb).send("moving from: " + parent.getID() + " to " + destinationFolderObject.getID());
        }

        rfs.move(parent, destinationFolderObject, gocb);
      } else {
        stat.warning().object(gocb).send("object with same name already exists in destination: " + gocb.getName() + ", skipping");
      }
    } else {
      stat.warning().object(gocb).send("object has no parent, skipping");
    }
  }
}
