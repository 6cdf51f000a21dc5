/*
 * Runs a CSV file import on its own thread by handing the session controller, stream and delimiter
 * stored at construction to a new CSVFileImporter when the thread starts.
 */
package valdator.roi.tools;

import valdator.roi.ejb.common.SessionController;

import java.io.InputStream;

public class CSVFileImporterThread extends Thread {
	SessionController sessionController = null;
	InputStream csvInputStream = null;
	String delim = null;

	public CSVFileImporterThread(SessionController sessionController, InputStream csvInputStream, String delim) {
		this.sessionController = sessionController;
		this.csvInputStream = csvInputStream;
		this.delim = delim;
	}

	public void run() {
		try {
			CSVFileImporter importer = new CSVFileImporter();
			importer.importFiles(sessionController, csvInputStream, delim);
		} catch(Exception e) {
			// Any exception from the import ends up only on standard error, because run cannot
			// throw it back to the code that started the thread.
			e.printStackTrace(System.err);
		}
	}
}
