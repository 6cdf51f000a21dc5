/*
 * Exercises sending folders to recycling for two users. The constructor logs in as the system user
 * and, inside one transaction, first deletes every object in the system's deleted list. It then
 * creates a test folder at the root and sends it to recycling with the root folder's id given as
 * its parent. A second session for the guest user does the same with a folder under the guest's
 * home. The deleted-object lists of both users and of the whole system are printed, and finally
 * both test folders are deleted and the transaction ends.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

public class TestDeleteToRecycling
{

  public TestDeleteToRecycling()
  {    
    try
    {
      RoiProperties rp = new RoiProperties();
      CredentialObject credential = new CredentialObject();
      credential.setUserName(rp.getRoiSystemUser());
      credential.setPassWord(rp.getRoiSystemPassword());
      credential.setModulInfo("TestDeleteToRecycling");
      SessionController sessionController = SessionController.connect(credential);
      // Folder and recycle-bin changes queue index work, which needs an enclosing transaction.
      RoiTransactionHandler rth = new RoiTransactionHandler();
      rth.begin();
      
      
      // Each non-null entry of the current deleted list is deleted before the test folders are
      // created; null entries are skipped.
      GlobalObjectClientBean[] goArrDel=sessionController.getAllDeletedObjects();
      if (goArrDel!=null)
      {
        int len=goArrDel.length;
        for (int i=0;i<len;i++)
        {
          if (goArrDel[i]!=null)
          {
            System.err.println("Del deleteToRecycling : "+goArrDel[i].getName());
            goArrDel[i].delete();
          }
        }
      }
      
      RoiFileSystem rfs = new RoiFileSystem(sessionController);      
      FolderObjectClientBean f = rfs.createFullpath("/RoiTestDeleteToRecycling");
      // The definition taken from the new folder carries the options for the recycling call, with
      // parentFolderOfDeleteObject set to the root folder's id.
      GlobalObjectClientBeanDefinition def=(GlobalObjectClientBeanDefinition)f.getNewDefinition(sessionController);      
      def.setSystemOption("parentFolderOfDeleteObject",sessionController.getRootFolder().getId());      
      f.deleteToRecycling(def);
      
      // The list is read through the system user's session, and null entries are skipped when
      // printing.
      GlobalObjectClientBean[] goArr=sessionController.getMyDeletedObjects();
      if (goArr!=null)
      {
        int len=goArr.length;
        for (int i=0;i<len;i++)
        {
          if (goArr[i]!=null)
            System.err.println("My deleteToRecycling : "+goArr[i].getName());
        }
      }
      
      CredentialObject credentialGuest = new CredentialObject();
      credentialGuest.setUserName(rp.getRoiGuestUser());
      credentialGuest.setPassWord(rp.getRoiGuestPassword());
      credentialGuest.setModulInfo("TestDeleteToRecycling");
      // A separate session built from the guest credentials in RoiProperties lets the second
      // recycling call run under a different user.
      SessionController sessionControllerGuest = SessionController.connect(credentialGuest);
      
      RoiFileSystem rfsGuest = new RoiFileSystem(sessionControllerGuest);      
      FolderObjectClientBean fGuest = rfsGuest.createFullpath("/Home/guest/MyFiles/GuestTestDeleteToRecycling");
      // The second path is the parent of the first, and its id becomes the
      // parentFolderOfDeleteObject option in def1.
      FolderObjectClientBean fGuestParent = rfsGuest.createFullpath("/Home/guest/MyFiles");
      GlobalObjectClientBeanDefinition def1=(GlobalObjectClientBeanDefinition)fGuest.getNewDefinition(sessionController);      
      def1.setSystemOption("parentFolderOfDeleteObject",fGuestParent.getId());      
      fGuest.deleteToRecycling(def1);
      
      
      GlobalObjectClientBean[] goArrGuest=sessionControllerGuest.getMyDeletedObjects();
      if (goArrGuest!=null)
      {
        int len=goArrGuest.length;
        for (int i=0;i<len;i++)
        {
          if (goArrGuest[i]!=null)
            System.err.println("My GUEST deleteToRecycling : "+goArrGuest[i].getName());
        }
      }
      
      // The system session's list of all deleted objects follows the two per-user lists, so the
      // three can be compared in the output.
      GlobalObjectClientBean[] goArrAll=sessionController.getAllDeletedObjects();
      if (goArrAll!=null)
      {
        int len=goArrAll.length;
        for (int i=0;i<len;i++)
        {
          if (goArrAll[i]!=null)
            System.err.println("My All deleteToRecycling : "+goArrAll[i].getName());
        }
      }      
      // Both test folders are deleted before the transaction ends, so the run removes the folders
      // it created.
      fGuest.delete();
      f.delete();
      rth.end();
      System.err.println("Finished");
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      System.out.println("Exception: " + ex.getMessage());
    }    
  }

  public static void main(String[] args)
  {
    new TestDeleteToRecycling();
  }
}
