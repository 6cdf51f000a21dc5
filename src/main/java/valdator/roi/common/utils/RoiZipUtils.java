package valdator.roi.common.utils;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;
import valdator.roi.test.RoiTest;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class RoiZipUtils
{
	/**
	 * Diese Methode macht aus einem Ablageverzeichnis eine Zip-Datei, die im
	 * Zielverzeichnis abgelegt wird
	 * 
	 * @param sessionController
	 * @param folder
	 *            der Startpunkt der Komprimierung
	 * @param toFolder
	 *            der Ort, wohin die Datei gespeichert werden soll
	 * @param zipName
	 *            der Name der Zip-Datei
	 * @return die Zip-Datei
	 * @throws Exception
	 */
	public FileObjectClientBean compressFiles(SessionController sessionController, FolderObjectClientBean folder, FolderObjectClientBean toFolder, String zipName) throws Exception
	{

		FileObjectSessionFacade fosf = new FileObjectSessionFacade(sessionController);
		fosf.setDestinationFolder(toFolder);
		fosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, zipName);
		FileObjectClientBean focb = (FileObjectClientBean) fosf.create();
		return compressFiles(sessionController, folder, focb);
	}

	/**
	 * Methode um aus einem Verzeichnis heraus eine Zip-Datei zu erzeugen
	 * 
	 * @param sessionController
	 * @param folder
	 *            der Anfang in der Ablage
	 * @param toFile
	 *            die Datei, wohin die Informationen gespeichert werden sollen
	 * @return die file-Datei
	 * @throws Exception
	 */
	public FileObjectClientBean compressFiles(SessionController sessionController, FolderObjectClientBean folder, FileObjectClientBean toFile) throws Exception
	{
		// The ZIP stream wraps the content stream of toFile, so closing it is what finishes the
		// archive; an exception before close leaves the output stream open and the archive
		// incomplete.
		ZipOutputStream out = new ZipOutputStream(toFile.getContentOutputStream());
		// An empty prefix keeps the start folder itself out of the entry names, so entries are
		// relative to its contents.
		compressFiles(out, folder, "");
		out.close();
		return toFile;
	}

	/**
	 * Diese Methode geht durch ein Verzeichnis und schreibt alle Dateien rekursiv in den Zip-Stream
	 * 
	 * @param out
	 *            der Outputstream
	 * @param dir
	 *            das Ablageverzeichnis
	 * @param dirName
	 *            der bisherige Verzeichnis im Zip-Verzeichnis, anfangs "" d.h. dasverzeichnis wird nicht mit &uuml;bertragen
	 * @throws Exception
	 */
	private void compressFiles(ZipOutputStream out, FolderObjectClientBean dir, String dirName) throws Exception
	{
		// Both files and subfolders come back here; a null result is treated like an empty folder
		// and writes nothing.
		GlobalObjectClientBean[] subDir = dir.getItems();
		byte[] buf = new byte[1024];
		if (subDir != null)
		{
			int len = subDir.length;
			for (int i = 0; i < len; i++)
			{
				String trenn = "";
				// The separator is added only below the top level, so a top-level file is "a.txt"
				// and a nested one is "sub/a.txt", never "/a.txt".
				if (dirName.length() > 0)
					trenn = "/";
				String newDirName = dirName + trenn + subDir[i].getName();
				// Folders produce no entry of their own, so empty folders do not appear in the
				// archive.
				if (subDir[i].getIsFolder())
				{
					compressFiles(out, (FolderObjectClientBean) subDir[i], newDirName);
				}
				else
				{
					System.err.println("compressing: " + newDirName);
					// A single zero byte is always written into the extra field; uncompressFiles
					// reads its first byte back as the object's flags.
					byte flag = 0;
					InputStream in = ((FileObjectClientBean) subDir[i]).getContentStream();
					ZipEntry z = new ZipEntry(newDirName);
					z.setExtra(new byte[] {flag});
					out.putNextEntry(z);

					int len1;
					// A read of 0 or -1 ends the copy.
					while ((len1 = in.read(buf)) > 0)
					{
						// Write it to Zip
						out.write(buf, 0, len1);
					}

					// Complete the entry
					out.closeEntry();
					// The input stream is closed only after a successful copy; an exception while
					// writing leaves it open.
					in.close();
				}
			}
		}
	}

	/**
	 * Die Methode entpackt eine Zip-Datei
	 * 
	 * @param sessionController
	 * @param file
	 *            die Zip-Datei
	 * @param toDir
	 *            das Zielverzeichnis
	 * @throws Exception
	 */
	public void uncompressFiles(SessionController sessionController, FileObjectClientBean file, FolderObjectClientBean toDir) throws Exception
	{
		// This buffer is not used; the inner method allocates its own.
		byte[] buf = new byte[1024];

		ZipInputStream in = new ZipInputStream(file.getContentStream());
		uncompressFiles(sessionController, in, toDir);
		in.close();
	}

	/**
	 * Das Innere f&uuml;r das Entpacken
	 * 
	 * @param sessionController
	 * @param in
	 *            der geffnete Inputstream
	 * @param toDir
	 *            der Ort wohin die Datein entpackt werden sollen
	 * @throws Exception
	 */
	private void uncompressFiles(SessionController sessionController, ZipInputStream in, FolderObjectClientBean toDir) throws Exception
	{
		ZipEntry zipEntry = null;
		while ((zipEntry = in.getNextEntry()) != null)
		{
			String path = zipEntry.getName();
			System.err.println("processing: " + path);
			// Entries with absolute names, drive letters or ".." segments abort the whole
			// extraction, so nothing is written outside toDir; entries already extracted stay in
			// place.
			if (!isRelativeEntryPath(path))
				throw new Exception("invalid zip entry: " + path);
			RoiFileSystem rfs = new RoiFileSystem(sessionController);
			String destDir = "";
			String name = null;
			// Only "/" splits the entry name into folder and file name. For "a/b/c.txt", destDir
			// is "a/b" and name is "c.txt"; a name without "/" lands directly in toDir.
			if (path.lastIndexOf("/") != -1)
			{
				String destParent = path.substring(0, path.lastIndexOf("/"));
				destDir = destParent;
				name = path.substring(path.lastIndexOf("/") + 1);
			}
			else
			{
				destDir = "";
				name = path;
			}

			// Missing intermediate folders are created with the ACL of toDir.
			FolderObjectClientBean destFolder = rfs.createFullpath(destDir, toDir, toDir.getAcl());
			// A directory entry ("sub/") only names the folder created above.
			if (zipEntry.isDirectory())
				continue;
			// Das im Extra-Feld mitgelieferte Flag wird hier uebernommen
			byte[] bArr = zipEntry.getExtra();
			int flag = 0;
			// Only the one-byte extra field compressFiles writes holds the flag; other tools'
			// extra fields (header id, length, data) do not.
			if (bArr != null && bArr.length == 1)
			{
				flag = bArr[0];
				// Flag 1 wird als 2 gespeichert
				if (flag == 1)
				{
					flag = 2;
				}
			}
			// If an object with this name already exists in the target folder, it is updated and
			// its content overwritten instead of creating a duplicate.
			GlobalObjectClientBean gocb = destFolder.getItem(name);
			FileObjectSessionFacade fosf = new FileObjectSessionFacade(sessionController);
			if (gocb != null)
				fosf.setGlobalObject(gocb);
			fosf.setDestinationFolder(destFolder);
			fosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
			fosf.setAttribute(GlobalObjectClientBean.FLAGS_ATTRIBUTE, new Integer(flag));
			FileObjectClientBean focb = null;
			if (gocb == null)
				focb = (FileObjectClientBean) fosf.create();
			else
				focb = (FileObjectClientBean) fosf.update();
			OutputStream os = focb.getContentOutputStream();
			int read;
			byte[] buffer = new byte[1024];
			// Reads stop at -1, the end of the current entry, so each entry's bytes go only to its
			// own file.
			while ((read = in.read(buffer)) >= 0)
				os.write(buffer, 0, read);
			os.close();
		}
	}

	/**
	 * Prueft, ob ein Eintragsname relativ zum Zielverzeichnis bleibt
	 * 
	 * @param path
	 *            der Name des Zip-Eintrags
	 * @return true, wenn der Pfad weder absolut ist noch ".." enthaelt
	 */
	private static boolean isRelativeEntryPath(String path)
	{
		// A second character ':' marks a Windows drive path such as "C:x", which is rejected as
		// absolute.
		if (path.startsWith("/") || path.startsWith("\\") || (path.length() > 1 && path.charAt(1) == ':'))
			return false;
		// Both slash and backslash count as separators here, so "a\\..\\b" is rejected as well.
		String[] parts = path.split("[/\\\\]");
		for (int i = 0; i < parts.length; i++)
		{
			if (parts[i].equals(".."))
				return false;
		}
		return true;
	}

	public static void mainOrg(String[] args)
	{
		RoiTransactionHandler rth = null;
		try
		{
			RoiProperties rp = new RoiProperties();
			SessionController sessionController = RoiTest.login(rp.getRoiSystemUser(), rp.getRoiSystemPassword());
			rth = new RoiTransactionHandler();
			rth.begin();
			FolderObjectClientBean folder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/agorum/roi/Files/d4wdemo");
			FolderObjectClientBean destFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/valdator/roi/Files/d4wdemo.copy");
			RoiZipUtils zu = new RoiZipUtils();
			FileObjectClientBean toFile = zu.compressFiles(sessionController, folder, destFolder, "dummy1.zip");
			System.err.println("");
			System.err.println("");
			System.err.println("");
			zu.uncompressFiles(sessionController, toFile, destFolder);
			rth.end();
		}
		catch (Exception e)
		{
			try
			{
				rth.abort();
			}
			catch (Exception e1)
			{
			}
			e.printStackTrace(System.err);
		}
		System.err.println("Finished");
	}

	public static void main(String[] args)
	{
		RoiTransactionHandler rth = null;
		try
		{
			RoiProperties rp = new RoiProperties();
			SessionController sessionController = RoiTest.login(rp.getRoiSystemUser(), rp.getRoiSystemPassword());
			rth = new RoiTransactionHandler();
			rth.begin();
			FolderObjectClientBean destFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/valdator/roi/Files/unpack");
			FileObjectClientBean toFile = (FileObjectClientBean) sessionController.findGlobalObjectByPath("/valdator/roi/Files/d4wdemo/packtest.zip");
			RoiZipUtils zu = new RoiZipUtils();
			zu.uncompressFiles(sessionController, toFile, destFolder);
			rth.end();
		}
		catch (Exception e)
		{
			try
			{
				rth.abort();
			}
			catch (Exception e1)
			{
			}
			e.printStackTrace(System.err);
		}
		System.err.println("Finished");
	}

}
