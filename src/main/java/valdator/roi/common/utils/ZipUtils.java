package valdator.roi.common.utils;

import valdator.commons.utils.TempFile;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Methoden um beliebige ROI Objekte als ZIP zu komprimieren.
 */
public final class ZipUtils {

	private ZipUtils() {
		super();
	}

	/**
	 * Veraltet: fileName wird nicht verwendet.
	 * @param objects
	 * @param fileName
	 * @return
	 * @throws Exception
	 */
	@Deprecated
	public static File compress(List<GlobalObjectClientBean> objects, String fileName) throws Exception {
		return compress(objects);
	}

	/**
	 * Komprimiert alle ROI Objekte unter objects in eine ZIP Datei.
	 * 
	 * @param objects
	 * @return
	 * @throws Exception
	 */
	public static File compress(List<GlobalObjectClientBean> objects) throws Exception {
		// The temporary file is created with a lifetime of one hour, 1 * 60 * 60 * 1000 =
		// 3,600,000 ms. Callers must read it before it expires.
		File zipFile = TempFile.createTempFile(1L * 60 * 60 * 1000);
		try (OutputStream outputStream = new FileOutputStream(zipFile)) {
			compress(objects, outputStream);
		}
		return zipFile;
	}

	/**
	 * Komprimiert alle ROI Objekte unter objects in einen angebenen OutputStream.
	 * 
	 * @param objects
	 * @param outputStream
	 * @throws Exception
	 */
	public static void compress(List<GlobalObjectClientBean> objects, OutputStream outputStream) throws Exception {
		compress(objects, outputStream, false, null);
	}

	/**
	 * Komprimiert alle ROI Objekte unter objects in einen angebenen OutputStream und respektiert dabei weitere
	 * Parameter.
	 * 
	 * @param objects
	 * @param outputStream
	 * @param includeEmptyDirectories
	 * @param encoding
	 * @throws Exception
	 */
	public static void compress(List<GlobalObjectClientBean> objects, OutputStream outputStream, boolean includeEmptyDirectories, String encoding) throws Exception {
		if (encoding == null) {
			encoding = "UTF-8";
		}
		// Entry names are encoded in the given charset, with UTF-8 used when none is passed.
		// Closing zipOut also closes the caller's outputStream.
		try (ZipOutputStream zipOut = new ZipOutputStream(outputStream, Charset.forName(encoding))) {
			for (GlobalObjectClientBean object : objects) {
				if (object instanceof ContentInterface) {
					// Top-level objects go in under their bare names, so two objects with the same
					// name cause a duplicate entry error from ZipOutputStream. Objects that are
					// neither content nor folders are skipped.
					compressContentInterfaceObject((ContentInterface) object, object.getName(), zipOut);
				} else if (object instanceof FolderObjectClientBean) {
					addDir((FolderObjectClientBean) object, object.getName(), zipOut, includeEmptyDirectories);
				}
			}
		}
	}

	private static void addDir(FolderObjectClientBean folder, String path, ZipOutputStream zipOut, boolean includeEmptyDirectories) throws Exception {
		GlobalObjectClientBean[] items = folder.getItems();
		if (items == null || items.length == 0) {
			if (includeEmptyDirectories) {
				// The trailing "/" marks the entry as a directory. Without
				// includeEmptyDirectories, empty folders do not appear in the archive at all.
				ZipEntry entry = new ZipEntry(path + "/");
				zipOut.putNextEntry(entry);
			}
		} else {
			for (GlobalObjectClientBean object : items) {
				if (object instanceof ContentInterface) {
					// Paths are built with "/" as ZIP requires, nested under the name of each
					// parent folder.
					compressContentInterfaceObject((ContentInterface) object, path + "/" + object.getName(), zipOut);
				} else if (object instanceof FolderObjectClientBean) {
					addDir((FolderObjectClientBean) object, path + "/" + object.getName(), zipOut, includeEmptyDirectories);
				}
			}
		}
	}

	private static void compressContentInterfaceObject(ContentInterface ci, String entryName, ZipOutputStream zipOut) throws IOException, Exception {
		byte[] buffer = new byte[1024];
		int length;
		// The entry is opened only after the stream is obtained, so a failing getContentStream
		// leaves no half-written entry.
		try (InputStream is = ci.getContentStream()) {
			zipOut.putNextEntry(new ZipEntry(entryName));
			// The loop stops as soon as read returns 0 or -1, and ends the entry.
			while ((length = is.read(buffer)) > 0) {
				zipOut.write(buffer, 0, length);
			}
			zipOut.closeEntry();
		}
	}
}
