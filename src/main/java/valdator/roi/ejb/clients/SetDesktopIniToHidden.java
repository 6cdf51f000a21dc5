/*
 * Connects with the system credentials from RoiProperties, opens a RoiTransactionHandler
 * transaction and walks every folder below "/Home" recursively. Every non-folder item named
 * "desktop.ini", in any letter case, gets bit 2 added to its flags and its path printed. The
 * transaction ends only if the whole walk succeeds; otherwise the finally block aborts it.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

public class SetDesktopIniToHidden {

  public void doJob() {
    try {
      RoiProperties rp = new RoiProperties();

      CredentialObject credential = new CredentialObject();
      credential.setUserName(rp.getRoiSystemUser());
      credential.setPassWord(rp.getRoiSystemPassword());
      credential.setModulInfo("SetDesktopIniToHidden");

      SessionController sessionController = SessionController.connect(credential);
      
      RoiTransactionHandler rth = new RoiTransactionHandler();
      rth.begin();
      try {
      
        doRec(sessionController, (FolderObjectClientBean)sessionController.findGlobalObjectByPath("/Home"));

        rth.end();
        // Clearing rth marks success, so the finally block skips abort. An exception from doRec or
        // end leaves rth set, the changes are aborted, and "Finished" is still printed.
        rth = null;
      }
      catch(Exception e) {
        e.printStackTrace(System.err);
      }
      finally {
        if(rth != null) {
          rth.abort();
        } // end if
      } // end finally

      System.err.println("Finished");

    }
    catch(Exception e) {
      e.printStackTrace();
      System.out.println("Exception: "+e.getMessage());
    }
  }
  
  public void doRec(SessionController sessionController, FolderObjectClientBean folder)
    throws Exception {
    GlobalObjectClientBean[] subItems = folder.getItems();
    if(subItems != null) {
      int len = subItems.length;
      for(int i=0;i<len;i++) {
        // getIsFolder, not the runtime type, decides whether to recurse, so the cast relies on
        // folder items being FolderObjectClientBean instances.
        if(subItems[i].getIsFolder()) {
          doRec(sessionController, (FolderObjectClientBean)subItems[i]);
        }
        else {
          // The OR keeps all other flag bits, and running the job again leaves flags that already
          // have bit 2 unchanged.
          if(subItems[i].getName().equalsIgnoreCase("desktop.ini")) {
            // flag 2 marks the item as hidden
            subItems[i].setFlags(subItems[i].getFlags() | 2);
            System.err.println("Found: "+subItems[i].getAnyFolderPath());
          } // end if
        } // end if
      } // end for
    } // end if
  }

  public static void main(String[] args) {
    SetDesktopIniToHidden cpb = new SetDesktopIniToHidden();
    cpb.doJob();
  }

} // end class
