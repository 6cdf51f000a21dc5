/*
 * Creates folders on a separate thread inside its own RoiTransactionHandler transaction, while the
 * static createFolder methods poll for completion every 500 ms. Every thread locks the shared
 * syncObject, so folder creations run one at a time. A thread gets either a date and a destination
 * folder, building a date path below that folder, or a path string. The result folder stays null
 * on failure or when neither is given.
 */
package valdator.roi.ejb.common;

import valdator.commons.cron.Trace;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;

import java.util.Date;

public class CreateFolderASyncThread extends Thread {
	
	FolderObjectClientBean resultFolder = null;
	
	public static Object syncObject = new Object();
	
	private boolean hasFinished = false;
	private SessionController sessionController = null;
	
	private Date folderDate = null;
	private FolderObjectClientBean destFolder = null;
	private String destFolderString = null;
	
	public CreateFolderASyncThread(SessionController sessionController, Date folderDate, FolderObjectClientBean destFolder) {
		hasFinished = false;
		this.sessionController = sessionController;
		this.folderDate = folderDate;
		this.destFolder = destFolder;
	}
	
	public CreateFolderASyncThread(SessionController sessionController, String destFolderString) {
		hasFinished = false;
		this.sessionController = sessionController;
		this.destFolderString = destFolderString;
	}

	@Override
	public void run() {
		synchronized (syncObject) {
			try (Trace.Auto trace = Trace.auto("Deferred folder creation thread")) {
				try {
					RoiTransactionHandler rth = new RoiTransactionHandler();
					try {
						trace.working("Creating folder");
						rth.begin();
		
						RoiFileSystem rfs = new RoiFileSystem(sessionController);
						if (folderDate != null) {
							// The new date path is given the destination folder's ACL.
							resultFolder = rfs.createDateFullpath(folderDate, destFolder, destFolder.getAcl());
						} else if (destFolderString != null) {
							resultFolder = rfs.createFullpath(destFolderString);
						}
		
						rth.end();
						// Clearing rth after end() keeps the finally block from aborting a
						// committed transaction. Any exception before this line leaves rth set, so
						// the finally aborts it.
						rth = null;
						trace.ended();
					} finally {
						if (rth != null) rth.abort();
						rth = null;
					}
				} catch (Exception e) {
					trace.failed();
					e.printStackTrace(System.err);
				}
			}
		}
		// This is set after leaving the lock even when creation failed, so the waiting caller
		// always returns, with a null result on failure.
		hasFinished = true;
		
	}
	
	public FolderObjectClientBean getResultFolder() {
		return resultFolder;
	}
	
	public boolean hasFinished() {
		return hasFinished;
	}
	
	public static FolderObjectClientBean createFolder(SessionController sessionController, Date folderDate, FolderObjectClientBean destFolder) throws Exception {
		long startTime = System.currentTimeMillis();
		
		CreateFolderASyncThread cfat = new CreateFolderASyncThread(sessionController, folderDate, destFolder);
		cfat.start();
		
		// Exceptions in the thread are only printed, so the caller sees a failure only as a null
		// return.
		while (!cfat.hasFinished()) {
			Thread.sleep(500);
		}
		
		return cfat.getResultFolder();
	}
	
	public static FolderObjectClientBean createFolder(SessionController sessionController, String destFolderString) throws Exception {
		long startTime = System.currentTimeMillis();
		
		CreateFolderASyncThread cfat = new CreateFolderASyncThread(sessionController, destFolderString);
		cfat.start();
		
		while (!cfat.hasFinished()) {
			Thread.sleep(500);
		}
		
		return cfat.getResultFolder();
	}

}
