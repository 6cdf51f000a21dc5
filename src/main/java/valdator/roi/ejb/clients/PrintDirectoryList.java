/*
 * Walks the folder tree below a start path through a connected SessionController, records one line
 * "path (className)" for the start folder and for every item below it, sorts the lines and writes
 * them to a text file, one per line. print gathers the lines into a Vector through the recursive
 * printInternal and appendToSB, then sorts them and writes them out.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Vector;

public class PrintDirectoryList {

  private SessionController sessionController = null;

  public PrintDirectoryList(SessionController asessionController) {
    sessionController = asessionController;
  }

  /**
   * The cast throws ClassCastException if startFolder names something that is not a folder. If the
   * lookup returns null, printInternal adds nothing and an empty file is written.
   */
  public void print(String startFolder, String outputFile) throws Exception {
    Vector v = new Vector();
    FolderObjectClientBean folder = (FolderObjectClientBean)sessionController.findGlobalObjectByPath(startFolder);
    printInternal(folder,startFolder,v);
    int len = v.size();
    String[] sArray   =   new String[len];
    for(int i=0;i<len;i++) {
      sArray[i] = (String)v.elementAt(i);
    }
    // Sorts by String natural order, which is case-sensitive, so "/Home/B (x)" comes before
    // "/Home/a (x)". The file holds this sorted order, not the order of the traversal.
    Arrays.sort(sArray);
    File f = new File(outputFile);
    // createNewFile just returns false when the file already exists; the FileOutputStream below
    // truncates it in either case.
    f.createNewFile();
    FileOutputStream fos = new FileOutputStream(f);
    for(int i=0;i<len;i++) {
      fos.write((sArray[i]+"\n").getBytes());
    }
    fos.close();
  }

  /**
   * Depth-first: each folder adds its own line before its contents, and the recursion goes as deep
   * as the folders are nested. Example: folder "/Home" holding file "a.txt" adds "/Home (…)" and
   * then "/Home/a.txt (…)".
   */
  private void printInternal(FolderObjectClientBean folder, String folderpath, Vector v)
    throws Exception {
    if( (folder != null) && (folderpath != null)) {
      appendToSB(v,folderpath,folder);
      GlobalObjectClientBean[] items = folder.getItems();
      if(items != null) {
        int len = items.length;
        for(int i=0;i<len;i++) {
          String name = items[i].getName();
          if(items[i] instanceof FolderObjectClientBean) {
            printInternal((FolderObjectClientBean)items[i],folderpath+"/"+name,v);
          }
          else {
            appendToSB(v,folderpath+"/"+name,items[i]);
          }
        }
      }
    }

  }

  private void appendToSB(Vector v, String s, GlobalObjectClientBean bean) throws Exception {
    v.addElement(s+" ("+bean.getClassName()+")");
  }

  public static void main(String[] args) {

    try {
      RoiProperties rp = new RoiProperties();
      CredentialObject credential = new CredentialObject();
      credential.setUserName(rp.getRoiSystemUser());
      credential.setPassWord(rp.getRoiSystemPassword());
      credential.setModulInfo("PrintDirectoryList");
      SessionController sessionController = SessionController.connect(credential);
      PrintDirectoryList printDirectoryList = new PrintDirectoryList(sessionController);
      // Connects with the system user and password from RoiProperties and lists the whole tree
      // from "/" into a fixed file path.
      printDirectoryList.print("/","c:\\RoiDirectoryPrint.txt");
    }
    catch(Exception e) {
      e.printStackTrace(System.err);
    }
    System.err.println("Programm ende");
  }

} // end class
