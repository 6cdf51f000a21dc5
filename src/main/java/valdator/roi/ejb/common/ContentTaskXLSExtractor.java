/*
 * Extracts metadata from an XLS file into a global object by delegating to
 * DocExtractUtil.extractXLS with the type tag "XLS". Other content types are ignored, and POI
 * format errors or IOExceptions are only logged with the file name.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

import java.io.IOException;

import org.apache.poi.POIXMLException;

public class ContentTaskXLSExtractor implements ContentTaskInterface {

	@Override
	public void runTask(SessionController sessionController,
			ContentInterface contentInterface, boolean doDelete)
			throws Exception {

		if (contentInterface instanceof GlobalObjectClientBean) {
			try {
				DocExtractUtil.extractXLS(sessionController,
						contentInterface, "XLS");
			} catch (POIXMLException e) {
				System.out.println("Beschreibung der Datei konnte nicht gelesen werden: " + contentInterface.getName());
			} catch (IOException e) {
				System.out.println("Beschreibung der Datei konnte nicht gelesen werden: " + contentInterface.getName());
			}
		}
	}

}
