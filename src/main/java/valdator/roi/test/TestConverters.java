/*
 * Sends each file in a folder through HTML, PDF and TXT conversion on the document service's
 * default server, writing results into one subfolder per format. The converter name is built from
 * the file's extension and the target format, and availability is checked before each conversion.
 * A failure is printed and the loop moves on. main logs in and runs this on a fixed folder path.
 */
package valdator.roi.test;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.documentservice.client.common.DocumentServiceWSUtils;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;

import java.io.File;
import java.util.Date;

public class TestConverters {
	
	private String[] toFormats = new String[] {"HTML","PDF","TXT"};
	
	private void testConverters(SessionController sessionController, String testDocsFolderPath) throws Throwable {
		File testDocsFolder = new File(testDocsFolderPath);
		// listFiles returns null when the path is not a readable directory, and then nothing runs.
		// The listing is taken before the format subfolders are created, so on the first run those
		// folders are not among the inputs.
		File[] testDocs = testDocsFolder.listFiles();
		if (testDocs != null) {
			DocumentServiceWSUtils documentService = new DocumentServiceWSUtils();
			MetaDb  metaDb = sessionController.getMetaDbInstance();
			int toFormatsLen = toFormats.length;
			for (int j=0; j < toFormatsLen; j++) {
				File toFolder = new File(testDocsFolder,toFormats[j]);
				toFolder.mkdirs();
			}
			long tStart = new Date().getTime();
			int testDocsLen = testDocs.length;
			for (int i=0; i < testDocsLen; i++) {
				String testDocName = testDocs[i].getName();
				// Extension is the text after the last dot; a name with no dot yields the whole
				// name, since lastIndexOf gives -1 and substring starts at 0.
				String testDocExtension = testDocName.substring(testDocName.lastIndexOf(".") + 1);
				for (int j=0; j < toFormatsLen; j++) {
					// For example, "report.docx" converted to PDF asks for the converter
					// "convertDOCX2PDF".
					String converterName = "convert"+testDocExtension.toUpperCase()+"2"+toFormats[j];
					try {
						boolean isAvail=documentService.checkServiceAvailable(metaDb,documentService.getDefaultServer(),converterName);
						if (isAvail) {
							// Output keeps the full source name and appends the format, e.g.
							// report.docx.PDF in the PDF subfolder.
							File outputFile = new File(testDocsFolderPath+"/"+toFormats[j],testDocName+"."+toFormats[j]);
							System.out.println("Convert '" + testDocName + "' with converter '" + converterName + "' to new file '" + outputFile.getAbsolutePath() + "'");
							documentService.convertFile(metaDb,documentService.getDefaultServer(),converterName,testDocs[i],outputFile);
						}
						else {
							System.out.println("No converter '" + converterName + "' found for '" + testDocName + "'");
						}
					}
					catch (Throwable t) {
						t.printStackTrace(System.err);
					}
				}
			}
			// Milliseconds spent in the conversion loop only, excluding folder setup.
			System.out.println("\nTime: " + (new Date().getTime()-tStart));
		}
	}

	public static void main(String args[]) {
		SessionController sessionController = null;
		try {
    		CredentialObject credential = new CredentialObject();
            credential.setUserName("roi");
            credential.setPassWord("<password>");
            credential.setModulInfo("CreateNoteObject");
            sessionController = SessionController.connect(credential);
            if (sessionController != null) {
            	TestConverters tc = new TestConverters();
            	tc.testConverters(sessionController,"c:\\Austausch\\temp\\testdoc1");
            }
    	}
    	catch (Throwable t) {
    		t.printStackTrace(System.err);
    	}
	}

}
