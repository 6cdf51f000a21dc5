/*
 * Drives RoiFileSystem on a session created from the system user in RoiProperties. test creates a
 * relative folder path under a fixed root, while testFileSystemInfo, the only routine main runs,
 * collects statistics for a folder tree and prints each field of the returned
 * RoiFileSystemInfoBean.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiFileSystemInfoBean;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

import java.util.Hashtable;

public class TestRoiFileSystem {
  private Hashtable seqHash = new Hashtable();
  private SessionController sessionController = null;
  
  public TestRoiFileSystem(SessionController sessionController) {
    this.sessionController = sessionController;
  }

  /**
   * createFullpath receives the relative path myRelFolder, the root folder found by path, and null
   * as the third argument; each call builds a new RoiFileSystem on the stored session.
   */
  public void test() throws Exception{
    RoiFileSystem rfs = new RoiFileSystem(sessionController);
    FolderObjectClientBean myRoot = (FolderObjectClientBean)sessionController.findGlobalObjectByPath("/agorum/roi/Files/d4wdemo/Entwicklung");
    rfs.createFullpath("myRelFolder", myRoot, null);
  }
  
  /**
   * Gathers size, counts and deepest path for everything below /valdator/roi/Files and prints them.
   * The second argument 0 is passed through unchanged.
   */
  public void testFileSystemInfo() throws Exception{
    RoiFileSystem rfs = new RoiFileSystem(sessionController);
    FolderObjectClientBean myRoot = (FolderObjectClientBean)sessionController.findGlobalObjectByPath("/valdator/roi/Files");
    RoiFileSystemInfoBean rfsib = rfs.getFileSystemInfo(myRoot, 0);
    System.err.println("----------------- Info --------------------");
    System.err.println("fileSize              : " + rfsib.getFileSize());
    System.err.println("fileCount             : " + rfsib.getFileCount());
    System.err.println("folderCount           : " + rfsib.getFolderCount());
    System.err.println("fullpath              : " + rfsib.getFullpath());
    System.err.println("maxDepth              : " + rfsib.getMaxDepth());
    System.err.println("maxDepthPath          : " + rfsib.getMaxDepthPath());
    System.err.println("otherObjectCount      : " + rfsib.getOtherObjectCount());
    System.err.println("infoTime              : " + rfsib.getInfoTime());
  }  
  
  /**
   * Builds credentials from the system user and password in RoiProperties, tags the session with
   * the module name and runs the info test; any failure is printed as a stack trace.
   */
  public static void main(String[] args) {
    try {
      RoiProperties rp = new RoiProperties();
      CredentialObject credential = new CredentialObject();
      credential.setUserName(rp.getRoiSystemUser());
	    credential.setPassWord(rp.getRoiSystemPassword());
	    credential.setModulInfo("TestRoiFileSystem");
	    SessionController sessionController = SessionController.connect(credential);

      // now that you have the sessionController you can start to read
	    TestRoiFileSystem testRoiFileSystem = new TestRoiFileSystem(sessionController);
	    testRoiFileSystem.testFileSystemInfo();	    

    } catch(Exception e){
      e.printStackTrace();
    }
  }
}
