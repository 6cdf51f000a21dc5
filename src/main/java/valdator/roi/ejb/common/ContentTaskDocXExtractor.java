/*
 * Runs description extraction as a task: only a GlobalObjectClientBean is passed to
 * DocExtractUtil.extractDoc with the type tag "DOCX", and other implementations are left
 * untouched.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

import java.io.IOException;

import org.apache.poi.POIXMLException;

public class ContentTaskDocXExtractor implements ContentTaskInterface {

    public ContentTaskDocXExtractor( ) { }

    @Override
    public void runTask(SessionController sessionController, ContentInterface contentInterface, boolean doDelete) throws Exception {
        if ( contentInterface instanceof GlobalObjectClientBean) {
            // A POIXMLException or IOException only prints the content's name to standard output,
            // so the task still completes; any other exception reaches the caller.
            try {
                DocExtractUtil.extractDoc(sessionController, contentInterface, "DOCX");
            } catch ( POIXMLException e ) {
                System.out.println("Beschreibung der Datei konnte nicht gelesen werden: " + contentInterface.getName() );
            } catch ( IOException e ) {
                System.out.println("Beschreibung der Datei konnte nicht gelesen werden: " + contentInterface.getName() );
            }
        }
    }
}
