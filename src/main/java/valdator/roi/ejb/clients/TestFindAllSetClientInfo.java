/*
 * Walks a directory tree from a start path given on the command line. For every file ending in
 * .java, it prints each line that contains ".setModulInfo(", preceded by the file's absolute path.
 * run checks that the start path exists and is a directory before the recursive walk begins.
 */
package valdator.roi.ejb.clients;

import java.io.File;
import java.io.RandomAccessFile;

public class TestFindAllSetClientInfo {

    public TestFindAllSetClientInfo() {
    }

    public void run(String startPath) throws Exception {
        File f = new File(startPath);
        if (!f.exists()) throw new Exception("SourcePath does not exist");
        if (!f.isDirectory()) throw new Exception("SourcePath is not a Directory");
        runRecursive(f);

    }

    private void runRecursive(File f) throws Exception {

        // listFiles returns null for a directory it cannot list, and the null check lets the walk
        // skip such directories instead of failing.
        File[] myList = f.listFiles();
        if (myList != null) {
            int len = myList.length;
            for (int i = 0; i < len; i++) {
                // The walk is depth-first: each subdirectory is searched completely when it is
                // reached, before the rest of the current listing.
                if (myList[i].isDirectory()) {
                    // traverse recursive
                    runRecursive(myList[i]);
                } else if (myList[i].isFile() && myList[i].getName().endsWith(".java")) {
                    RandomAccessFile raf = new RandomAccessFile(myList[i], "r");
                    String line = null;
                    boolean found = false;
                    // RandomAccessFile.readLine turns each byte into one character, so a match is
                    // found only where the call text is stored as plain single-byte characters.
                    while ((line = raf.readLine()) != null) {
                        if (line.indexOf(".setModulInfo(") >= 0) System.err.println(myList[i].getAbsolutePath() + "\n  " + line);
                    }
                    raf.close();
                }
            }
        }
    }

    public static void main(String args[]) {
	    if (args.length<1){
	        System.err.println("Usage: TestFindAllSetClientInfo <StartPath>"+
	        		"\nSample:\nTestFindAllSetClientInfo C:\\projekte\\cvs\\agorum");
	    } else {
	        try {
	            TestFindAllSetClientInfo testFindAllSetClientInfo = new TestFindAllSetClientInfo();
	            testFindAllSetClientInfo.run(args[0]);
	        } catch (Throwable e) {
	            e.printStackTrace(System.err);
	        }

	        System.err.println("program end");
	    }

    }
}
