package valdator.roi.common.utils;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Installs a configuration package: a ZIP whose entries are repository paths below the target
 * folder (the root folder when none is given). Missing folders are created, existing files are
 * updated, new ones created; each step is reported to the logger.
 */
public final class Packager {

	/**
	 * Receives the progress messages of an installation.
	 */
	public interface Logger {
		public void println(String text) throws IOException;
	}

	private Packager() {
	}

	public static void unpack(Logger logger, SessionController sessionController, InputStream zip, FolderObjectClientBean target) throws Exception {
		// Without a target, entries land below the root folder.
		FolderObjectClientBean toDir = (target != null) ? target : sessionController.getRootFolder();
		RoiFileSystem rfs = new RoiFileSystem(sessionController);
		ZipInputStream in = new ZipInputStream(zip);
		ZipEntry zipEntry;
		boolean any = false;
		while ((zipEntry = in.getNextEntry()) != null) {
			any = true;
			String path = zipEntry.getName();
			// entries must stay below the target folder
			if (path.startsWith("/") || path.startsWith("\\") || (path.length() > 1 && path.charAt(1) == ':')
					|| ("/" + path.replace('\\', '/') + "/").contains("/../"))
				throw new Exception("invalid package entry: " + path);
			if (zipEntry.isDirectory()) {
				// Directory entries end in "/", which is cut before the path is created. New
				// folders get the target's ACL.
				rfs.createFullpath(path.substring(0, path.length() - 1), toDir, toDir.getAcl());
				continue;
			}
			int i = path.lastIndexOf('/');
			String name = path.substring(i + 1);
			// An entry without "/" gives i = -1 and goes straight into the target folder.
			FolderObjectClientBean folder = (i > 0) ? rfs.createFullpath(path.substring(0, i), toDir, toDir.getAcl()) : toDir;

			// Each entry is read fully into memory before it is stored.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			// read gives -1 at the end of the entry.
			while ((len = in.read(buf)) > 0)
				bos.write(buf, 0, len);

			GlobalObjectClientBean existing = null;
			try {
				// A failed lookup counts as a new file.
				existing = sessionController.findGlobalObjectByPath(folder, name);
			} catch (Exception e) {
			}
			FileObjectSessionFacade fileSF = new FileObjectSessionFacade(sessionController);
			// One transaction per file, so a failure part way leaves earlier entries installed.
			fileSF.setWithTransaction(true);
			fileSF.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
			fileSF.setContentStream(new ByteArrayInputStream(bos.toByteArray()));
			if (existing != null) {
				fileSF.setGlobalObject(existing);
				fileSF.update();
				logger.println("updated: " + path);
			} else {
				fileSF.setDestinationFolder(folder);
				fileSF.create();
				logger.println("created: " + path);
			}
		}
		// data that is no ZIP (or an empty one) holds no entries
		if (!any)
			throw new Exception("no package entries: not a ZIP file");
	}
}
