/*
 * Times local disk I/O, plain CPU, string and memory loops, and repository operations through
 * RoiFileSystem, and records each elapsed interval in milliseconds as a PerformanceInfo next to a
 * fixed reference constant. Each test method builds and returns its own list. testValdatorCore
 * runs its phases in a fixed order inside one timestamped test folder: create folders, list them,
 * delete them, write small documents, write large documents, delete the documents, then delete the
 * folder itself. printPerfInfo writes any such list to stdout, and main runs only the filesystem
 * test.
 */
package valdator.roi.tools;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A class used to test the filesystem, CPU and valdator core performance
 * 
 * 
 */
public class PerformanceTester
{

	/**
	 * Test the filesystem performance
	 * 
	 * @param baseDir
	 *            an existing directory to perform the tests in
	 * @return a List with PerformanceInfo as results
	 * @throws Exception
	 *             if error occurs
	 */
	public List<PerformanceInfo> testFileSystem(String baseDir) throws Exception
	{
		List<PerformanceInfo> info = new ArrayList<PerformanceInfo>();

		// The millisecond suffix gives each run its own directory, and mkdirs also creates baseDir
		// if it is absent.
		File dir = new File(baseDir + "/test_" + System.currentTimeMillis());
		dir.mkdirs();

		try
		{
			// The 1024L literal keeps the product in long arithmetic: 5 * 1024^3 = 5368709120
			// bytes, which would overflow an int. The check runs before any file is written.
			if (dir.getFreeSpace() < (1024L * 1024 * 1024 * 5))
				throw new Exception("Not enough space on: " + dir.getAbsolutePath() + ", you need at least 5 GB");

			Random rand = new Random(System.currentTimeMillis());

			long time = System.currentTimeMillis();
			// The bound is inclusive, so 3001 one-byte files test_0..test_3000 are written. The
			// timed interval covers both this loop and the read-and-delete loop that follows.
			for (long i = 0; i <= 3000; i++)
			{
				FileOutputStream fos = new FileOutputStream(new File(dir, "test_" + i));
				fos.write((byte) rand.nextInt());
				fos.close();
			}

			// Files are read and deleted in reverse order of creation, test_3000 down to test_0.
			for (long i = 3000; i >= 0; i--)
			{
				File f = new File(dir, "test_" + i);
				FileInputStream fis = new FileInputStream(f);
				fis.read();
				fis.close();
				f.delete();
			}

			time = System.currentTimeMillis() - time;

			PerformanceInfo pInfo = new PerformanceInfo();
			pInfo.info = "Filesystem: Small files";
			// score holds the elapsed milliseconds for this phase, and referenceScore is a fixed
			// constant stored alongside it.
			pInfo.score = time;
			pInfo.referenceScore = 1200;
			info.add(pInfo);

			// -----------------------------------------------------

			time = System.currentTimeMillis();

			// nextInt(255) yields 0..254. Filling the buffer happens after the clock starts, so
			// its cost is part of this measurement.
			int amnt = 10000;
			byte[] buffer = new byte[amnt];
			for (int i = 0; i < amnt; i++)
				buffer[i] = (byte) rand.nextInt(255);

			// 301 files of 1000 writes of 10000 bytes each, which is 10,000,000 bytes per file and
			// about 3.01 GB in all. Every file exists before any is deleted, so this is the peak
			// disk use that the 5 GB check covers.
			for (long i = 0; i <= 300; i++)
			{
				FileOutputStream fos = new FileOutputStream(new File(dir, "testbig_" + i));
				for (int b = 0; b < 1000; b++)
					fos.write(buffer, 0, amnt);
				fos.close();
			}

			for (long i = 300; i >= 0; i--)
			{
				File f = new File(dir, "testbig_" + i);
				FileInputStream fis = new FileInputStream(f);
				// Only the first byte is read, so this loop times opening and deleting each file
				// rather than reading its whole content.
				fis.read();
				fis.close();
				f.delete();
			}

			time = System.currentTimeMillis() - time;

			pInfo = new PerformanceInfo();
			pInfo.info = "Filesystem: Big files";
			pInfo.score = time;
			pInfo.referenceScore = 22000;
			info.add(pInfo);
		}
		finally
		{
			// Runs after both success and failure, including the exception thrown by the space
			// check.
			dir.delete();
		}

		return info;
	}

	/**
	 * Test the CPU performance
	 * 
	 * @return a List with PerformanceInfo as results
	 * @throws Exception
	 *             if error occurs
	 */
	public List<PerformanceInfo> testCPU() throws Exception
	{
		List<PerformanceInfo> info = new ArrayList<PerformanceInfo>();

		long time = System.currentTimeMillis();

		// a is reset to 1550 on every iteration, so each of the 10 million iterations does the
		// same sqrt and sin work.
		for (long i = 0; i < 10000000; i++)
		{
			double a = 1550;
			a = Math.sqrt(a);
			a = Math.sin(a);
		}

		time = System.currentTimeMillis() - time;

		PerformanceInfo pInfo = new PerformanceInfo();
		pInfo.info = "CPU: Calculation";
		pInfo.score = time;
		pInfo.referenceScore = 460;
		info.add(pInfo);

		// -----------------------------------------------------

		time = System.currentTimeMillis();

		String s = new String();
		// Each += builds a new String. The reset when i % 100 == 0 caps the length: at i = 100 the
		// string holds 100 appends (400 chars) and is then cleared.
		for (long i = 0; i < 3000000; i++)
		{
			s += "Test";
			if (i % 100 == 0)
				s = "";
		}

		time = System.currentTimeMillis() - time;

		pInfo = new PerformanceInfo();
		pInfo.info = "CPU: Stringperformance";
		pInfo.score = time;
		pInfo.referenceScore = 800;
		info.add(pInfo);

		// -----------------------------------------------------

		time = System.currentTimeMillis();

		int amnt = 100000;
		byte[] buffer1 = new byte[amnt];
		byte[] buffer2 = new byte[amnt];

		// Copies 200000 * 100000 = 2e10 bytes one element at a time. Both buffers stay all zero.
		for (long i = 0; i < 200000; i++)
		{
			for (int j = 0; j < amnt; j++)
			{
				buffer1[j] = buffer2[j];
			}
		}

		time = System.currentTimeMillis() - time;

		pInfo = new PerformanceInfo();
		pInfo.info = "CPU: Memory performance";
		pInfo.score = time;
		pInfo.referenceScore = 1700;
		info.add(pInfo);

		return info;
	}

	/**
	 * Perform the valdator core tests
	 * 
	 * @param sessionController
	 *            an existing SessionController
	 * @param basePath
	 *            a base path to test in (for exampe /Folder1)
	 * @return a list with PerformanceInfo as result
	 * @throws Exception
	 *             if error occurs
	 */
	public List<PerformanceInfo> testValdatorCore(SessionController sessionController, String basePath) throws Exception
	{
		List<PerformanceInfo> info = new ArrayList<PerformanceInfo>();

		RoiFileSystem rfs = new RoiFileSystem(sessionController);
		// Every later phase works inside this timestamped folder, and the folder is deleted at the
		// end.
		FolderObjectClientBean testFolder = rfs.createFullpath(basePath + "/test_" + System.currentTimeMillis());

		long time = System.currentTimeMillis();

		// Each phase runs in its own handler with begin/end. Try-with-resources closes the handler
		// even when a call inside throws.
		try (RoiTransactionHandler rth = new RoiTransactionHandler(0))
		{
			rth.begin();

			/* Create many folders */
			for (long i = 0; i < 1000; i++)
				rfs.createFullpath("test_" + i, testFolder, testFolder.getAcl());

			rth.end();
		}

		time = System.currentTimeMillis() - time;

		PerformanceInfo pInfo = new PerformanceInfo();
		pInfo.info = "valdator core: Create many folders";
		pInfo.score = time;
		pInfo.referenceScore = 12000;

		// This is the only phase whose result is also printed immediately.
		System.out.println(pInfo.info + ": " + pInfo.score);

		info.add(pInfo);

		// ----------------------------------------------------------------

		time = System.currentTimeMillis();

		try (RoiTransactionHandler rth = new RoiTransactionHandler(0))
		{
			rth.begin();

			/* list objects from folder */
			for (long i = 0; i < 100; i++)
				testFolder.getItems();

			rth.end();
		}

		time = System.currentTimeMillis() - time;

		pInfo = new PerformanceInfo();
		pInfo.info = "valdator core: Get items from folder";
		pInfo.score = time;
		pInfo.referenceScore = 7000;
		info.add(pInfo);

		// ----------------------------------------------------------------

		time = System.currentTimeMillis();

		try (RoiTransactionHandler rth = new RoiTransactionHandler(0))
		{
			rth.begin();

			/* Delete many folders from folder */
			GlobalObjectClientBean[] items = testFolder.getItems();
			for (GlobalObjectClientBean item : items)
				item.delete();

			rth.end();
		}

		time = System.currentTimeMillis() - time;

		pInfo = new PerformanceInfo();
		pInfo.info = "valdator core: Delete folders from folder";
		pInfo.score = time;
		pInfo.referenceScore = 13000;
		info.add(pInfo);

		/* Write small files to folder */

		time = System.currentTimeMillis();

		try (RoiTransactionHandler rth = new RoiTransactionHandler(0))
		{
			rth.begin();

			// 300 documents of 100 zero bytes each. A fresh stream per document makes each one
			// start at position 0.
			byte[] buffer = new byte[100];
			for (long i = 0; i < 300; i++)
			{
				ByteArrayInputStream content = new ByteArrayInputStream(buffer);
				rfs.putDocument("testfile_" + i, content, testFolder.getAnyFolderPath(), testFolder.getAcl(), false);
				content = null;
			}

			rth.end();
		}

		time = System.currentTimeMillis() - time;

		pInfo = new PerformanceInfo();
		pInfo.info = "valdator core: Write small files";
		pInfo.score = time;
		pInfo.referenceScore = 9400;
		info.add(pInfo);

		/* Write big files to folder */

		time = System.currentTimeMillis();

		try (RoiTransactionHandler rth = new RoiTransactionHandler(0))
		{
			rth.begin();

			// The buffer is 10 * 1024 * 1024 = 10485760 bytes, so 30 documents add about 300 MiB.
			byte[] buffer = new byte[1024 * 1024 * 10];
			for (long i = 0; i < 30; i++)
			{
				ByteArrayInputStream content = new ByteArrayInputStream(buffer);
				rfs.putDocument("testfilebig_" + i, content, testFolder.getAnyFolderPath(), testFolder.getAcl(), false);
				content = null;
			}

			rth.end();
		}
		time = System.currentTimeMillis() - time;

		pInfo = new PerformanceInfo();
		pInfo.info = "valdator core: Write large files";
		pInfo.score = time;
		pInfo.referenceScore = 14500;
		info.add(pInfo);

		/* Delete files from folder */

		time = System.currentTimeMillis();

		try (RoiTransactionHandler rth = new RoiTransactionHandler(0))
		{
			rth.begin();

			// Removes the 330 documents written by the two previous phases.
			GlobalObjectClientBean[] items = testFolder.getItems();
			for (GlobalObjectClientBean item : items)
				item.delete();

			rth.end();
		}

		time = System.currentTimeMillis() - time;

		pInfo = new PerformanceInfo();
		pInfo.info = "valdator core: Delete files from folder";
		pInfo.score = time;
		pInfo.referenceScore = 5300;
		info.add(pInfo);

		// Cleanup
		testFolder.delete();

		return info;
	}

	/**
	 * Print PerformanceInfo to stdout
	 * 
	 * @param info
	 *            a List with PerformanceInfo
	 */
	public void printPerfInfo(List<PerformanceInfo> info)
	{
		for (PerformanceInfo pInfo : info)
		{
			// Prints the label, the formatted percentage and the raw elapsed milliseconds.
			System.out.println(pInfo.info + ": " + pInfo.getPersentScoreFormatted() + "% (" + pInfo.score + ")");
		}
	}

	public static void main(String[] args)
	{
		try
		{
			PerformanceTester tester = new PerformanceTester();
			// Exceptions from the test, including the space check, are caught below and printed as
			// a stack trace.
			List<PerformanceInfo> info = tester.testFileSystem("c:\\temp\\testperformance");
			tester.printPerfInfo(info);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

}
