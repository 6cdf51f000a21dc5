/*
 * Prints the email profiles and default email address of every directory user, then looks up a
 * user by one email address and prints the elapsed time. The constructor does all the work after
 * logging in as the system user; main just instantiates it.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.EmailUserProfileObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

import java.util.Date;

public class TestEmailProfile
{

  public TestEmailProfile()
  {
    
    try
    {
      RoiProperties rp = new RoiProperties();
      CredentialObject credential = new CredentialObject();
      credential.setUserName(rp.getRoiSystemUser());
      credential.setPassWord(rp.getRoiSystemPassword());
      credential.setModulInfo("TestEmailProfile");
      SessionController sessionController = SessionController.connect(credential);
      
      long time1 = new Date().getTime();
      // A null user array skips the listing; for each user, a null profile array skips only the
      // profile lines.
      DirectoryUserObjectClientBean[] dArr = sessionController.getAllDirectoryUsers();
      if (dArr!=null)
      {
        int len=dArr.length;
        for (int i=0;i<len;i++)
        {
          EmailUserProfileObjectClientBean[] eArr = dArr[i].getEmailUserProfiles();
          if (eArr!=null)
          {
            int ln = eArr.length;
            for (int k=0;k<ln;k++)
            {
              System.err.println("user : "+dArr[i].getName()+", Mail : "+eArr[k].getEmailAddress());
            }
          }
          // The default profile comes from a separate call that takes the session controller, so
          // it is fetched and printed even when the profile list above was null.
          EmailUserProfileObjectClientBean ep = dArr[i].getDefaultEmailUserProfile(sessionController);
          System.err.println("user : "+dArr[i].getName()+", default Mail : "+ep.getEmailAddress());
        }
      }
      
      // A null result is reported as "nicht gefunden" rather than treated as an error.
      DirectoryUserObjectClientBean user = sessionController.getDirectoryUserFromEmailAddress("guest@mail.example");
      if (user!=null)
        System.err.println("User = "+user.getName());
      else
        System.err.println("user nicht gefunden");
      // The start time was taken before the user listing, so the printed time covers both the
      // listing and the address lookup.
      System.err.println("Time: "+(new Date().getTime()-time1));
      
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
    new TestEmailProfile();
  }
}
