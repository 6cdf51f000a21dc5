/*
 * Copies a directory tree from disk into the repository by recursion. importFileStructure checks
 * the source and creates the target path, importDirectory walks each level and creates the
 * matching folders, and importFile writes one file. That file updates an object of the same name
 * in the folder, or is created new when there is none. The session controller given at
 * construction is used for every lookup and write.
 */
package valdator.roi.common.utils;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

import java.io.File;
import java.io.FileInputStream;

/**
 * Imports a directory tree from disk into a repository folder: missing folders are created, files
 * are created, or updated when the folder already holds an object of that name. Entries named
 * CVS are skipped.
 */
public class ImportFileStructure {

	private final SessionController sessionController;

	public ImportFileStructure(SessionController sessionController) {
		this.sessionController = sessionController;
	}

	public void importFileStructure(String pathOnDisk, String pathRoi) throws Exception {
		File dir = new File(pathOnDisk);
		// Fails early on a missing path or a plain file, before anything in the repository is
		// created.
		if (!dir.isDirectory()) {
			throw new Exception("Not a directory: " + pathOnDisk);
		}
		RoiFileSystem roiFileSystem = new RoiFileSystem(sessionController);
		importDirectory(roiFileSystem, dir, roiFileSystem.createFullpath(pathRoi), pathRoi);
	}

	private void importDirectory(RoiFileSystem roiFileSystem, File dir, FolderObjectClientBean folder, String folderPath) throws Exception {
		File[] files = dir.listFiles();
		// listFiles gives null on an I/O error, and that directory is then skipped without an
		// error.
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Case is ignored, so entries named cvs or Cvs are skipped too.
			if (f.getName().equalsIgnoreCase("CVS")) {
				continue;
			}
			String path = folderPath + "/" + f.getName();
			if (f.isDirectory()) {
				// The repository path grows with the disk path, e.g. /target plus sub gives
				// /target/sub; createFullpath makes any missing folder before the recursion.
				importDirectory(roiFileSystem, f, roiFileSystem.createFullpath(path), path);
			} else {
				importFile(f, folder);
			}
		}
	}

	private void importFile(File f, FolderObjectClientBean folder) throws Exception {
		GlobalObjectClientBean updateObject = null;
		// A lookup that fails for any reason counts as not found, so the file is created instead
		// of updated.
		try {
			updateObject = sessionController.findGlobalObjectByPath(folder, f.getName());
		} catch (Exception e) {
		}
		FileObjectSessionFacade fileSF = new FileObjectSessionFacade(sessionController);
		fileSF.setWithTransaction(true);
		fileSF.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, f.getName());
		// The stream is closed after the create or update, also when they throw.
		try (FileInputStream fis = new FileInputStream(f)) {
			fileSF.setContentStream(fis);
			if (updateObject != null) {
				fileSF.setGlobalObject(updateObject);
				fileSF.update();
			} else {
				fileSF.setDestinationFolder(folder);
				fileSF.create();
			}
		}
	}
}
