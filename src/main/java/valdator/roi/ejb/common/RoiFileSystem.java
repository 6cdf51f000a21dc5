package valdator.roi.ejb.common;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import valdator.roi.ejb.beans.RoiFileSystemEJB;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

/**
 * Path operations of a session: folder paths are found or created, objects moved between folders,
 * names checked. The folder tree work is done by RoiFileSystemEJB.
 */
public class RoiFileSystem {

	private SessionController sessionController;
	/**
	 * Each RoiFileSystem makes its own RoiFileSystemEJB and passes its session on every call.
	 */
	private RoiFileSystemEJB fileSystem = new RoiFileSystemEJB();

	public RoiFileSystem(SessionController sessionController) {
		this.sessionController = sessionController;
	}

	/**
	 * Finds or creates the folders of the path below the root folder.
	 */
	public FolderObjectClientBean createFullpath(String fullPath) throws Exception {
		// A null root folder and a null ACL are passed on; RoiFileSystemEJB decides what they
		// mean.
		return createFullpath(fullPath, null, null, false);
	}

	public FolderObjectClientBean createFullpath(String fullPath, boolean leaveOwner) throws Exception {
		return createFullpath(fullPath, null, null, leaveOwner);
	}

	public FolderObjectClientBean createFullpath(String fullPath, FolderObjectClientBean rootFolder, AccessControlListObjectClientBean acl) throws Exception {
		return createFullpath(fullPath, rootFolder, acl, false);
	}

	public FolderObjectClientBean createFullpath(String fullPath, FolderObjectClientBean rootFolder, AccessControlListObjectClientBean acl, boolean leaveOwner)
			throws Exception {
		return fileSystem.createFullpath(sessionController, fullPath, rootFolder, acl, leaveOwner);
	}

	/**
	 * Finds or creates the folders year/month/day of the date below the folder.
	 */
	public FolderObjectClientBean createDateFullpath(Date date, FolderObjectClientBean rootFolder, AccessControlListObjectClientBean acl) throws Exception {
		// A new SimpleDateFormat is made per call, since instances are not thread-safe. Month and
		// day are zero-padded, so folder names sort in date order. The JVM's default time zone
		// decides which day a date falls on.
		return createFullpath(new SimpleDateFormat("yyyy/MM/dd").format(date), rootFolder, acl, false);
	}

	public boolean isFolderInTheSamePath(FolderObjectClientBean sourceFolder, FolderObjectClientBean destinationFolder) throws Exception {
		return fileSystem.isFolderInTheSamePath(sessionController, sourceFolder, destinationFolder);
	}

	public RoiFileSystemInfoBean getFileSystemInfo(GlobalObjectClientBean startObject, int depth) throws Exception {
		return fileSystem.getFileSystemInfo(sessionController, startObject, depth);
	}

	/**
	 * Throws WeHasACycle if putting the right folder into the left object would make a folder its
	 * own ancestor.
	 */
	public void doCycleCheck(GlobalObjectClientBean leftObject, GlobalObjectClientBean rightObject) throws Exception {
		// Only folder-into-folder links are checked; any other object type never raises a cycle
		// here.
		if (leftObject instanceof FolderObjectClientBean && rightObject instanceof FolderObjectClientBean
				&& isFolderInTheSamePath((FolderObjectClientBean) rightObject, (FolderObjectClientBean) leftObject)) {
			ExceptionUtils.handleException("We have a CYCLE: " + rightObject.getId() + " in " + leftObject.getId(), ExceptionUtils.WEHASACYCLE,
					ExceptionUtils.WEHASACYCLE_CODE);
		}
	}

	/**
	 * Moves the object from one folder to the other: it is added to the destination before it is
	 * removed from the source.
	 */
	public void move(FolderObjectClientBean sourceFolder, FolderObjectClientBean destinationFolder, GlobalObjectClientBean object) throws Exception {
		// Adding before removing means a failure between the two calls leaves the object in both
		// folders, never in neither.
		destinationFolder.addItem(object);
		sourceFolder.removeItem(object);
	}

	/**
	 * Stores the content as a new file in the folder of the path, which is created if needed.
	 */
	public GlobalObjectClientBean putDocument(String name, InputStream content, String folderPath, AccessControlListObjectClientBean acl, boolean withTransaction)
			throws Exception {
		FileObjectSessionFacade fosf = new FileObjectSessionFacade(sessionController);
		fosf.setWithTransaction(withTransaction);
		fosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
		fosf.setContentStream(content);
		// The format is derived from the name, so its extension decides the format.
		fosf.setFormat(sessionController.getFormatByFileName(name));
		// The folders of the path are found or created below the root folder before the file is
		// created.
		fosf.setDestinationFolder(createFullpath(folderPath));
		// A null ACL is not passed to the facade.
		if (acl != null)
			fosf.setAccessControlList(acl);
		return fosf.create();
	}

	/**
	 * The name, or "name (n).ext" with the lowest n that none of the folders holds yet. The object
	 * itself (when it is given) does not count as a clash.
	 */
	public String getUniqueName(FolderObjectClientBean[] folders, GlobalObjectClientBean ownObject, String name) throws Exception {
		// Only a dot after the first character splits off an extension. ".profile" keeps its whole
		// name as the base, and "a.b.c" splits into "a.b" and "c".
		int pos = name.lastIndexOf('.');
		String baseName = pos > 0 ? name.substring(0, pos) : name;
		// A trailing dot gives an empty, non-null extension, so "file." becomes "file (1).".
		String extension = pos > 0 ? name.substring(pos + 1) : null;
		String checkName = name;
		// Unbounded: the loop ends only when a free name is found. Count 1 is the first retry, so
		// a taken "report.pdf" becomes "report (1).pdf", then "report (2).pdf".
		for (int count = 1;; count++) {
			boolean unique = true;
			// With null folders, the name is returned unchanged.
			if (folders != null) {
				for (FolderObjectClientBean folder : folders) {
					GlobalObjectClientBean item = folder.getItem(checkName);
					// A clash with ownObject is ignored, so an object checked under its current
					// name keeps it.
					if (item != null && (ownObject == null || !item.getId().equals(ownObject.getId()))) {
						unique = false;
						break;
					}
				}
			}
			if (unique)
				return checkName;
			checkName = baseName + " (" + count + ")" + (extension != null ? "." + extension : "");
		}
	}

	/**
	 * The file "<language>.<extension>" of the folder for the locale's language; without one, the
	 * first file of the folder with the extension.
	 */
	public FileObjectClientBean findFileObjectInFolderWithLanguage(String folderPath, Locale locale, String extension) throws Exception {
		GlobalObjectClientBean folder = sessionController.findGlobalObjectByPathOrId(folderPath);
		// A null result or a non-folder gives null.
		if (!(folder instanceof FolderObjectClientBean))
			return null;
		GlobalObjectClientBean[] items = ((FolderObjectClientBean) folder).getItems();
		if (items == null)
			return null;
		// With a null extension the suffix is empty, and every file matches.
		String suffix = extension == null ? "" : "." + extension.toLowerCase();
		FileObjectClientBean first = null;
		for (GlobalObjectClientBean item : items) {
			if (!(item instanceof FileObjectClientBean))
				continue;
			// The name is compared in lower case, so "DE.XML" matches language "de" with extension
			// "xml".
			String name = item.getName().toLowerCase();
			if (!name.endsWith(suffix))
				continue;
			// An exact language match returns at once. Otherwise the first matching file, in the
			// folder's item order, is returned.
			if (locale != null && name.equals(locale.getLanguage().toLowerCase() + suffix))
				return (FileObjectClientBean) item;
			if (first == null)
				first = (FileObjectClientBean) item;
		}
		return first;
	}

	/**
	 * Throws NameHasNotAllowedChars or NameEndWithNotAllowedChars for names the MetaDb settings
	 * forbid.
	 */
	public void checkNameChars(String name) throws Exception {
		// A new RoiPropertiesMetaDb is made on every call.
		RoiPropertiesMetaDb rpmd = new RoiPropertiesMetaDb(sessionController);
		// Forbidden characters anywhere are checked before the end rule. A name that breaks both
		// reports NameHasNotAllowedChars.
		checkNameCharsCustom(name, rpmd.getNotAllowedNameChars());
		String endChars = rpmd.getNameEndNotWithChars();
		// Only the last character is checked against the end characters; an empty or null name
		// passes.
		if (name != null && name.length() > 0 && endChars.indexOf(name.charAt(name.length() - 1)) > -1) {
			ExceptionUtils.handleException("Name ends with a not allowed character: " + name, ExceptionUtils.NAMEENDWITHNOTALLOWEDCHARS,
					ExceptionUtils.NAMEENDWITHNOTALLOWEDCHARS_CODE);
		}
	}

	/**
	 * Throws NameHasNotAllowedChars if the name holds one of the characters.
	 */
	public void checkNameCharsCustom(String name, String notAllowedChars) throws Exception {
		// A null name passes without a check.
		if (name == null)
			return;
		for (int i = 0; i < name.length(); i++) {
			// The first forbidden character ends the check, since handleException throws.
			if (notAllowedChars.indexOf(name.charAt(i)) > -1) {
				ExceptionUtils.handleException("Name has a not allowed character: " + name, ExceptionUtils.NAMEHASNOTALLOWEDCHARS,
						ExceptionUtils.NAMEHASNOTALLOWEDCHARS_CODE);
			}
		}
	}
}
