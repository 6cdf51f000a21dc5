/*
 * Shared Hashtable registry: open stores a file object under its id, close removes it;
 * allFilesHash is not touched here.
 */
package valdator.roi.ejb.common;

import java.util.Hashtable;

public class OpenFileHelper {

    public static Hashtable randomFileHash = new Hashtable();
    public static Hashtable allFilesHash = new Hashtable();

    public static void open(String id, Object file) {
        randomFileHash.put(id, file);
    }

    public static void close(String id) {
        randomFileHash.remove(id);
    }

}
