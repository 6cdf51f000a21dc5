/*
 * Reports file objects for which no folder path can be resolved; nothing is deleted despite the
 * class and method names. main logs in as the system user and hands the session to the
 * constructor. delete() runs one query for file-class objects by the name attribute, then asks
 * each result for a folder path and prints the name of every object whose lookup throws.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

public class TestDeletGlobalObjectsByName
{

  private SessionController sessionController = null;

  public TestDeletGlobalObjectsByName(SessionController sessionController)
  {
    this.sessionController = sessionController;
  }


  public void delete() throws Exception
  {
    // The name attribute is paired with a null value and the search is limited to the class object
    // of the file class; the boolean flag's meaning lies in SessionController.
    SuperObjectClientBean[] objects = sessionController.getSuperObjectByAttribute(
            sessionController,GlobalObjectClientBean.NAME_ATTRIBUTE,null,true,
            sessionController.getClassObject(FileObjectClientBean.CLASS_NAME));
    
    // A null result means nothing matched, so only the loop is skipped and nothing is printed.
    if (objects!=null)
    {
      int len = objects.length;
      System.err.println("Len:"+len);
      for (int i=0;i<len;i++)
      {
        GlobalObjectClientBean gocb=(GlobalObjectClientBean)objects[i];
        try
        {
          // The returned path is discarded; only whether the call throws matters, and an object
          // that throws is reported by name.
          gocb.getAnyFolderPath();
        }
        catch (Exception e)
        {
          System.err.println("NoPath "+gocb.getName());
        }
      }
 
    }
  }
  
  public static void main(String[] args)
  {
    try
    {
      RoiProperties rp = new RoiProperties();
      CredentialObject credential = new CredentialObject();
      credential.setUserName(rp.getRoiSystemUser());
      credential.setPassWord(rp.getRoiSystemPassword());
      credential.setModulInfo("TestDeletGlobalObjectsByName");
      SessionController sessionController = SessionController.connect(credential);
      
      TestDeletGlobalObjectsByName test=new TestDeletGlobalObjectsByName(sessionController);
      test.delete();
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
    }    
    System.err.println("Programm ende");
  }


}
