/*
 * Computes a date string that must lie after today, then walks a directory tree and records, for
 * each file extension, the first file's name and parent path. Both steps run in the constructor,
 * which main calls with the first command line argument as the start path.
 */
package valdator.roi.ejb.clients;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class TestRuntimeExec {
  
  public TestRuntimeExec(String startPath) {
    try {
      
      String wlDatum = "20031204";
      Integer jahr = new Integer(wlDatum.substring(0, 4));
      Integer monat = new Integer(wlDatum.substring(4, 6));
      Integer tag = new Integer(wlDatum.substring(6));
      // The Date constructor takes the year minus 1900 and a zero-based month, so 20031204 becomes
      // 103, 11, 4.
      Date myWD = new Date(jahr.intValue()-1900,monat.intValue()-1,tag.intValue());
      Date dHeute = new Date();
      
      SimpleDateFormat wlFormat = new SimpleDateFormat("yyyyMMdd");
      
      Long lHeute = new Long((dHeute.getYear() + 1900) * 10000 + (dHeute.getMonth() + 1) * 100 + dHeute.getDate());
      Long lWL = new Long((myWD.getYear() + 1900) * 10000 + (myWD.getMonth()+1) * 100 + myWD.getDate());
      System.err.println("lHeute = " + lHeute + ", lWL = " + lWL);
      // Both dates are compared as yyyyMMdd numbers, e.g. 2003*10000 + 12*100 + 4 = 20031204. If
      // that date is today or earlier, wlDatum is replaced by tomorrow, which is today plus
      // 86,400,000 ms.
      if(lWL <= lHeute) {
        long lTimeMorgen = dHeute.getTime() + (1000*60*60*24);
        Date dMorgen = new Date(lTimeMorgen);
        wlDatum = wlFormat.format(dMorgen);
      }
      System.err.println("wlDatum = " + wlDatum);
      
      
      
      File f = new File(startPath);
      Hashtable h = new Hashtable();
      findFiles(f, h);
    }
    catch(Exception e) {
      e.printStackTrace(System.err);
    }
    System.err.println("Fertig");
  }
  
  private void findFiles(File f, Hashtable h) throws Exception{
    if(!f.isDirectory())
      return;
    File [] items = f.listFiles();
    if(items != null) {
      int len = items.length;
      for(int i = 0;i < len;i++) {
        if(items[i].isDirectory()) {
          findFiles(items[i], h);
          continue;
        }
        String name = items[i].getName();
        String path = items[i].getParent();
        String extension = null;
        try {
          // Without a dot lastIndexOf gives -1, so the whole name becomes the extension: a.txt
          // gives txt, and README gives README.
          extension = name.substring(name.lastIndexOf(".") + 1);
        }
        catch(Exception e) {
          
        }
        System.err.println("Name : " + name);
        System.err.println("Path : " + path);
        System.err.println("Extension : " + (extension == null ? "" : extension));
        
        String [] data = {name,path};
        // Only the first file seen for an extension is kept; later files with the same extension
        // leave the entry unchanged.
        if(!h.containsKey(extension))
          h.put(extension, data);
        
      }
    }
  }
  
  public static void main(String[] args) {
    new TestRuntimeExec(args[0]);
  }
}
