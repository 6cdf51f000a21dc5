/*
 * Mirrors each local directory named in a CSV row into a repository folder tree. Source files
 * missing from the target are created, newer ones are updated, and target items with no source
 * counterpart are deleted. importFiles reads the SourcePath and ValdatorTargetPath columns of each
 * row and builds two name-keyed maps, one of source children and one of target items. It hands
 * both to handleFolder, which matches names, recurses into subfolders with fresh maps and then
 * deletes what is left unmatched. Counters live on the instance, while the two rolling log lists
 * are static, guarded by synchronized blocks and read through cloned snapshots.
 */
package valdator.roi.tools;

import valdator.commons.string.StringUtils;
import valdator.commons.utils.CSVParser;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CSVFileImporter {
	/**
	 * Static, so every importer instance shares it; at most 15 entries, with slot 0 always holding
	 * the latest statistic line.
	 */
	public static ArrayList<String> detailLogList = new ArrayList<String>();
	public static ArrayList<String> logList = new ArrayList<String>();
	/**
	 * Reset at the start of each importFiles call; amountFiles counts created plus updated files,
	 * while folders and deletions are not included.
	 */
	public long amountFiles;
	public long amountCreated;
	public long amountUpdated;
	public long amountDeleted;

	/**
	 * @param sessionController
	 * @param csvInputStream Input Stream of the CSV File
	 * @param delim Delimiter between columns
	 * @return Returns the list of messages about imported, updated and deleted files and errors
	 * @throws Exception
	 */
	public List<Object> importFiles(SessionController sessionController, InputStream csvInputStream, String delim)
		throws Exception {
		// Start time for the closing message; the elapsed time is reported in whole seconds by
		// integer division, so 2500 ms shows as 2.
		long beginTime = System.currentTimeMillis();
		amountFiles = 0;
		amountCreated = 0;
		amountUpdated = 0;
		amountDeleted = 0;
		logList = new ArrayList<String>();
		detailLogList = new ArrayList<String>();
		List<Object> importedFileList = new ArrayList<Object>();

		CSVParser csvParser = new CSVParser();
		// Only the first character of delim is used, so ";;" gives ';'; a null or blank delim
		// keeps the parser's default delimiter.
		if (delim != null && delim.trim().length() > 0) {
			csvParser.setDelimChar(delim.charAt(0));
		}
		// Starts empty so that a parse failure leaves zero rows: the loop is skipped and only the
		// parse error message is returned.
		ArrayList<Hashtable<Object, Object>> parsedLines = new ArrayList<Hashtable<Object, Object>>();
		try {
			parsedLines = csvParser.parseCSV(csvInputStream, true);
		} catch (Exception ex) {
			importedFileList.add("Error while trying to parse CSV file.");
		}
		int parsedLinesLen = parsedLines.size();
		for (int i = 0; i < parsedLinesLen; i++) {
			Hashtable<Object, Object> lineHash = (Hashtable<Object, Object>) parsedLines.get(i);
			String sourcePath = (String) lineHash.get("SourcePath");
			String valdatorTargetPath = (String) lineHash.get("ValdatorTargetPath");

			File sourceFolder = new File(sourcePath);

			Map<String, File> sourceMap = new HashMap<String, File>();
			Map<String, GlobalObjectClientBean> valdatorTargetMap = new HashMap<String, GlobalObjectClientBean>();

			if (sourceFolder.exists() && sourceFolder.isDirectory()) {
				fillSourceFileMap(sourceFolder, sourceMap);
				// The target path must resolve to a folder or to nothing; the cast assumes no
				// other object sits at that path.
				FolderObjectClientBean valdatorTargetFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(valdatorTargetPath);

				RoiFileSystem roiFileSystem = new RoiFileSystem(sessionController);

				// A missing target folder is created from its path so that fillValdatorMap always
				// gets a folder; its map is then normally empty.
				if (valdatorTargetFolder == null) {
					valdatorTargetFolder = roiFileSystem.createFullpath(valdatorTargetPath);
				}

				fillValdatorMap(valdatorTargetFolder, valdatorTargetMap);
				handleFolder(sessionController, importedFileList, new RoiFileSystem(sessionController), sourceMap, valdatorTargetMap, valdatorTargetPath);
			} else {
				importedFileList.add("Source folder doesn't exist or is not reachable.");
			}
		}
		String s = "Import finished in " + ((System.currentTimeMillis() - beginTime) / 1000) + " seconds";
		addToLogList(s);
		addToDetailLogList(s);
		return importedFileList;
	}

	/**
	 * Handle source and target Folder.
	 * 
	 * @param sessionController
	 * @param importedFileList List of already imported files for return list.
	 * @param roiFileSystem
	 * @param sourceFileMap
	 * @param valdatorTargetMap
	 * @param currentValdatorPath 
	 * @throws Exception 
	 */
	private void handleFolder(SessionController sessionController, List<Object> importedFileList, RoiFileSystem roiFileSystem, Map<String, File> sourceFileMap, 
			Map<String, GlobalObjectClientBean> valdatorTargetMap, String currentValdatorPath) throws Exception {
		// Destination for files created or updated at this level, looked up again by path on every
		// call, including recursive ones.
		FolderObjectClientBean parentFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(currentValdatorPath);
		FolderObjectClientBean createdFolder = null;
				
		// HashMap key order is unspecified, so the order of log messages can vary between runs
		// over the same tree.
		Iterator<String> iter = sourceFileMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			File file = sourceFileMap.get(key);
			FileObjectSessionFacade fileObjectFacade = new FileObjectSessionFacade(sessionController);
			try {
				// A name absent from the target means the item is new, so a directory gets its
				// whole subtree created and a file gets uploaded.
				if (!valdatorTargetMap.containsKey(key)) {
					// Does not exist, create new on on target and import it
					if (file.isDirectory()) {
						createdFolder = roiFileSystem.createFullpath(currentValdatorPath + "/" + key);
						valdatorTargetMap.put(key, createdFolder);
						String currentPath = currentValdatorPath + "/" + key;
						// A null result skips the subtree silently; otherwise the recursion builds
						// fresh maps, and since the new folder normally has no items, everything
						// below is created.
						if (createdFolder != null) {
							Map<String, File> sMap = new HashMap<String, File>();
							Map<String, GlobalObjectClientBean> tMap = new HashMap<String, GlobalObjectClientBean>();
							fillSourceFileMap(file, sMap);
							fillValdatorMap(createdFolder, tMap);
							handleFolder(sessionController, importedFileList, roiFileSystem, sMap, tMap,
									currentPath);
						}
					} else {
		        // The source modification time is written onto the new object after create, so the
		        // next run compares equal timestamps and reports "File not changed" instead of
		        // updating again.
		        Date fileDate = new Date(file.lastModified());
		        fileObjectFacade.setWithTransaction(true);
						fileObjectFacade.setAttribute(FileObjectClientBean.NAME_ATTRIBUTE, key);
						fileObjectFacade.setDestinationFolder(parentFolder);
						InputStream is = new FileInputStream(file);
						fileObjectFacade.setContentStream(is);
						FileObjectClientBean fo = (FileObjectClientBean) fileObjectFacade.create();
						GlobalObjectClientBeanDefinition def =
							(GlobalObjectClientBeanDefinition) fo.getNewDefinition(sessionController);
						def.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE,
							AttributeValue.newAttributeValueObject(fileDate));
						fo.update(def);
						String s = "Imported file " + file.getAbsolutePath();
						System.out.println("CSVFileImporter: " + s);
						importedFileList.add(s);
						// The log is written before the counters are incremented, so the statistic
						// line built here still shows the previous counts until the next log call.
						addToLogList(s);
						addToDetailLogList(s);
						amountFiles++;
						amountCreated++;
					}
				} else {
					// Import only if Source-Object is newer than target-object.
					// If it's a folder: do folder-compare instead of file-compare
					GlobalObjectClientBean valdatorObject = valdatorTargetMap.get(key);
		      Date lastModifiedDate = new Date(file.lastModified());
      		Date valdatorLastModifyDate = valdatorObject.getLastModifyDate();
					if (!valdatorObject.getIsFolder()) {
						// The comparison is strict: a source at 5000 ms against a target at 5000
						// ms is not after it, so the file is left alone; only a later source time
						// triggers an upload.
						if (lastModifiedDate.after(valdatorLastModifyDate)) {
              FileObjectClientBean fileObject = (FileObjectClientBean) valdatorObject;
              fileObjectFacade.setWithTransaction(true);
              fileObjectFacade.setDestinationFolder(parentFolder);
              fileObjectFacade.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE,
                  lastModifiedDate);
              InputStream is = new FileInputStream(file);
              fileObjectFacade.setGlobalObject(fileObject);
              fileObjectFacade.setContentStream(is);
              // The update replaces the content of the existing target object, and the later
              // definition update stamps it with the source time as on create.
              FileObjectClientBean fo = (FileObjectClientBean) fileObjectFacade.update();
              GlobalObjectClientBeanDefinition def =
                (GlobalObjectClientBeanDefinition) fo.getNewDefinition(sessionController);
              def.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE,
                  AttributeValue.newAttributeValueObject(lastModifiedDate));
              fo.update(def);                    
              String s = "Updated file " + file.getAbsolutePath();
              importedFileList.add(s);
              System.out.println("CSVFileImporter: " + s);
              addToLogList(s);
              addToDetailLogList(s);
              amountFiles++;
              amountUpdated++;                    
            } else {
              String s = "File not changed " + file.getAbsolutePath();
              addToDetailLogList(s);
            }
					} else {
						// folder
						// valdatorObject is a folder in here. A plain source file of the same name is an
						// error, so the folder and its contents stay; a source folder is worked through recursively
						String currentPath = currentValdatorPath + "/" + key;
						// Thrown into the catch below, which logs the error and removes the key,
						// so the target folder and its contents are kept rather than deleted.
						if (!file.isDirectory())
							throw new Exception("Source is a file but target is a folder: " + currentPath);

						Map<String, File> sMap = new HashMap<String, File>();
						Map<String, GlobalObjectClientBean> tMap = new HashMap<String, GlobalObjectClientBean>();
						fillSourceFileMap(file, sMap);
						fillValdatorMap((FolderObjectClientBean) valdatorObject, tMap);
						handleFolder(sessionController, importedFileList, roiFileSystem, sMap, tMap, currentPath);
					}
				}
				// remove entry from valdatorTargetMap
				valdatorTargetMap.remove(key);
			} catch (Exception ex) {
				// Also removed on failure, so an item whose import failed is never deleted from
				// the target.
				valdatorTargetMap.remove(key);
				String s = "Error while importing file " + file.getPath();
				importedFileList.add(s);
				System.out.println("CSVFileImporter: " + s);
				ex.printStackTrace(System.err);
				StringUtils stringUtils = new StringUtils();
				String exceptionText = stringUtils.exceptionToString(ex);
				addToLogList("Error: " + exceptionText);
			}

		}
		// Entries handled in the loop above have been removed from valdatorTargetMap.
		// The remaining files/folders have no counterpart in the source folder -> delete now
		Iterator<String> valdatorIter = valdatorTargetMap.keySet().iterator();
		while (valdatorIter.hasNext()) {
			String valdatorKey = valdatorIter.next();
			GlobalObjectClientBean valdatorObject = valdatorTargetMap.get(valdatorKey);
			try {
				String name = valdatorObject.getName();
				String s = "Deleting file or folder" + currentValdatorPath + "/"
				+ name;
				addToDetailLogList(s);
				valdatorObject.delete();
				s = "Deleted file or folder" + currentValdatorPath + "/"
				+ name;
				importedFileList.add(s);
				System.out.println("CSVFileImporter: " + s);
				addToLogList(s);
				addToDetailLogList(s);
				amountDeleted++;
			} catch (Exception ex) {
				// Don't send exception back to the user
			}
		}	
	}

	/**
	 * Keeps slot 0 for the statistic. With 15 entries, adding makes 16, remove(0) drops the old
	 * statistic, and set(0) overwrites the oldest message, so the statistic plus the 14 newest
	 * messages remain.
	 */
	private void addToLogList(String s) {
		synchronized (logList) {
			String statistic = "files: " + amountFiles + ", created: " + amountCreated
			+ ", updated: " + amountUpdated + ", deleted: " + amountDeleted;
			if (logList.size() == 0) {
				logList.add("");
			}
			logList.add(s);
			if (logList.size() > 15) {
				logList.remove(0);
			}
			logList.set(0, statistic);
		}
	}

	/**
	 * Works the same as addToLogList, but also receives "File not changed" and "Deleting" entries,
	 * so it rolls over faster.
	 */
	private void addToDetailLogList(String s) {
		synchronized (detailLogList) {
			String statistic = "files: " + amountFiles + ", created: " + amountCreated
			+ ", updated: " + amountUpdated + ", deleted: " + amountDeleted;
			if (detailLogList.size() == 0) {
				detailLogList.add("");
			}
			detailLogList.add(s);
			if (detailLogList.size() > 15) {
				detailLogList.remove(0);
			}
			detailLogList.set(0, statistic);
		}
	}

	/**
	 * Copies under the list's lock so callers can iterate the copy while the importer keeps
	 * appending.
	 */
	public static ArrayList<String> getLogList() {
		ArrayList<String> retList;
		synchronized (logList) {
			retList = (ArrayList<String>) logList.clone();
		}
		return retList;
	}

	/**
	 * Copy under lock, as in getLogList, for the detail list.
	 */
	public static ArrayList<String> getDetailLogList() {
		ArrayList<String> retList;
		synchronized (detailLogList) {
			retList = (ArrayList<String>) detailLogList.clone();
		}
		return retList;
	}

	/**
	 * Puts the direct children of the source folder into sourceMap, keyed by name.
	 * 
	 * @param source
	 * @param sourceMap
	 */
	private void fillSourceFileMap(File source, Map<String, File> sourceMap) {
		// A non-directory source adds nothing; a null from listFiles gives a length of -1, so the
		// loop is skipped and the map stays empty.
		if (source.isDirectory()) {
			File[] childFiles = source.listFiles();
			int len = childFiles != null ? childFiles.length : -1;
			for (int i = 0; i < len; i++) {
				File file = childFiles[i];
				sourceMap.put(file.getName(), file);
			}
		}
	}

	/**
	 * Puts the items of the folder into valdatorMap, keyed by name.
	 * 
	 * @param folder
	 * @param valdatorMap
	 * @throws Exception
	 */
	private void fillValdatorMap(FolderObjectClientBean folder,
		Map<String, GlobalObjectClientBean> valdatorMap) throws Exception {
    // Null items leave the map empty; if two items share a name, the later one replaces the
    // earlier, so only that one can be matched or deleted.
    GlobalObjectClientBean[] items = folder.getItems();
    int len = items != null ? items.length : -1;
		for (int i = 0; i < len; i++) {
			GlobalObjectClientBean valdatorObject = items[i];
			valdatorMap.put(valdatorObject.getName(), valdatorObject);
		}
	}
}
