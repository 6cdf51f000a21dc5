/*
 * Executes a stored script file in a script engine context and records the outcome in a hidden
 * error file next to it in its first parent folder. The session controller and the folder are
 * bound into the context before execution. On success an earlier error file is deleted; on failure
 * the stack trace is written to it, creating the file or updating an existing one. When doDelete
 * is set the script is passed to deferred deletion either way.
 */
package valdator.roi.ejb.common;

import valdator.commons.string.StringConverterUtils;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.scripting.EngineContext;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 
 * Eine Javascript Datei wird ausgefuehrt; Fehler werden in eine
 * parseError.txt Datei im selben Ordner geschrieben.
 *
 */
public class ContentTaskJsConverter implements ContentTaskInterface {

  @Override
  public void runTask(SessionController sessionController, 
      ContentInterface contentInterface, boolean doDelete) throws Exception {

    // Objects that are not GlobalObjectClientBean have no parents to resolve and are ignored.
    if (!(contentInterface instanceof GlobalObjectClientBean)) {
      return;
    }
    GlobalObjectClientBean globalObject = (GlobalObjectClientBean) contentInterface;
    FolderObjectClientBean folder = null;
    try {
      // Without a parent folder there is nowhere to place the error file, so nothing runs.
      folder = globalObject.getParents()[0];
    } catch (Exception e) {}
    if (folder == null) {
      return;
    }
    String name = contentInterface.getName();
    // For a script named "init.js" the error file is ".init.js.parseError.txt".
    String parseErrorName = "." + name + "." + "parseError.txt";


    EngineContext context = new EngineContext(false, sessionController);

    try {
      // The same controller is bound under four names so scripts may use any of them.
      context.put("sessionController", sessionController);
      context.put("sc", sessionController);
      context.put("sessionControllerAdmin", sessionController);
      context.put("sca", sessionController);

      context.put("folder", folder);

      context.exec(contentInterface);
      // deleteFile runs inside the try, so a failed delete is also written to the error file.
      deleteFile(sessionController, parseErrorName, folder);

    } catch (Exception e) {
      StringWriter sw = new StringWriter();
      e.printStackTrace(new PrintWriter(sw));
      createFile(sessionController, parseErrorName, folder, sw.toString());

    }

    if (doDelete) {
      globalObject.deleteDeferred();
    }
  }

  /**
   * An existing item with the same name is updated in place, otherwise a new file is created; the
   * text is stored as UTF-8.
   */
  private FileObjectClientBean createFile(SessionController sessionController, String name, 
      FolderObjectClientBean folder, String content) throws Exception {

    GlobalObjectClientBean existing = folder.getItem(name);

    FileObjectSessionFacade fileSessionFacade =  new FileObjectSessionFacade(sessionController);
    if (existing != null) {
      fileSessionFacade.setGlobalObject(existing);
    }
    fileSessionFacade.setWithTransaction(true);
    fileSessionFacade.setDestinationFolder(folder);
    fileSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
    fileSessionFacade.setContentStream(StringConverterUtils.toStream(content, "UTF-8"));
    if (existing == null) {
      return (FileObjectClientBean) fileSessionFacade.create();
    } else {
      return (FileObjectClientBean) fileSessionFacade.update();
    }

  }

  private void deleteFile(SessionController sessionController, String name, 
      FolderObjectClientBean folder) throws Exception{
    GlobalObjectClientBean existing = folder.getItem(name);

    // loesche vorher existierende Datei
    if (existing != null) {
      SuperObjectClientBeanDefinition def = existing.getDefinition(sessionController);
      // The folder is handed to the delete call as a system option on the item's definition.
      def.setSystemOption("parentFolderOfDeleteObject", folder);
      existing.delete(def);
    }
  }
}
