/*
 * Parses an XML content object with RoiXMLParser and creates the objects it describes inside the
 * first parent folder of that object. Any parse or create failure is written as a text file named
 * "." + object name + ".parseError.txt" into the same folder. A successful run deletes an earlier
 * error file of that name. Objects without a parent folder are left untouched, even when doDelete
 * is set. Otherwise, with doDelete true, the source object is deleted deferred whether parsing
 * succeeded or not.
 */
package valdator.roi.ejb.common;

import valdator.commons.string.StringConverterUtils;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.parser.common.CreateRoiObjectsFromParseObject;
import valdator.roi.parser.common.ParserObject;
import valdator.roi.parser.common.RoiXMLParser;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

import java.io.InputStream;

public class ContentTaskXmlConverter implements ContentTaskInterface {

    @Override
    public void runTask(SessionController sessionController, ContentInterface contentInterface, boolean doDelete) throws Exception {

        FolderObjectClientBean folder = null;
        try {
            // Any failure here, such as a non-global-object argument or an empty parent array, is
            // treated as having no folder.
            folder = ((GlobalObjectClientBean) contentInterface).getParents()[0];
        } catch (Exception ex) {
            // kein Ordner vorhanden
        }

        if (folder != null) {
            ParserObject po;
            // The leading dot makes "orders.xml" produce the error file
            // ".orders.xml.parseError.txt".
            String name = "." + contentInterface.getName();
            try {
                RoiXMLParser roiXMLParser = null;
                roiXMLParser = new RoiXMLParser(sessionController);
                roiXMLParser.setDocument(contentInterface.getContentStream());

                po = roiXMLParser.parse();
                CreateRoiObjectsFromParseObject createRoiObjectsFromParseObject = new CreateRoiObjectsFromParseObject(sessionController, folder);

                createRoiObjectsFromParseObject.create(po);

                // ggf. den vorherigen parserrror löschen.
                GlobalObjectClientBean oldObj = folder.getItem(name + ".parseError.txt");
                if (oldObj != null) {
                    SuperObjectClientBeanDefinition def = oldObj.getDefinition(sessionController);
                    def.setSystemOption("parentFolderOfDeleteObject", folder);
                    oldObj.delete(def);
                }
            } catch (Exception e) {
                // The exception is turned into text and then into a stream so it can become the
                // error file's content.
                String s = StringConverterUtils.toString(e);
                InputStream is = StringConverterUtils.toStream(s);
                createFile(sessionController, name + ".parseError.txt", folder, is);
            }

            if (doDelete) {
                ((GlobalObjectClientBean) contentInterface).deleteDeferred();
            }
        }


    }


    /**
     * Writes content to a file of the given name in the folder inside a transaction. It updates
     * the existing item of that name, or creates one when none exists.
     */
    private FileObjectClientBean createFile(SessionController sessionController,
                                            String name, FolderObjectClientBean folder, InputStream content) throws Exception {

        FileObjectClientBean fRet = null;

        GlobalObjectClientBean oldObj = folder.getItem(name);

        FileObjectSessionFacade fileSessionFacade = new FileObjectSessionFacade(sessionController);

        // Binding the existing object here makes the update() below act on it.
        if (oldObj != null) {
            fileSessionFacade.setGlobalObject(oldObj);
        }
        fileSessionFacade.setWithTransaction(true);
        fileSessionFacade.setDestinationFolder(folder);
        fileSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
        fileSessionFacade.setContentStream(content);

        if (oldObj == null) {
            fRet = (FileObjectClientBean) fileSessionFacade.create();
        } else {
            fRet = (FileObjectClientBean) fileSessionFacade.update();
        }
        return fRet;
    }
}
