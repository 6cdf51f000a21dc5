package valdator.commons.zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the maker's commons library (valdator.commons.zip.ZipUtils): writes files into a ZIP
 * archive (each under its own name, keeping its modification time).
 */
public class ZipUtils {

	public static void zipFiles(List<File> files, File zipFile) throws IOException {
		try (OutputStream os = new FileOutputStream(zipFile); ZipOutputStream zos = new ZipOutputStream(os)) {
			for (File f : files) {
				ZipEntry entry = new ZipEntry(f.getName());
				entry.setTime(f.lastModified());
				zos.putNextEntry(entry);
				Files.copy(f.toPath(), zos);
				zos.closeEntry();
			}
		}
	}
}
