/*
 * Logs in as the configured ROI system user and prints each email user profile object's name and
 * its owner's name to standard error. The constructor does all the work: it builds a credential
 * from RoiProperties, connects a SessionController, queries objects of the email profile class by
 * the name attribute with a null value and false flag, then casts and prints each result. An
 * exception anywhere is printed and ends the run without being rethrown.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.EmailUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

public class TestUpdateEmailUserProfileObject
{
    public TestUpdateEmailUserProfileObject()
    {
        try
        {
            RoiProperties rp = new RoiProperties();
            CredentialObject credential = new CredentialObject();
            credential.setUserName(rp.getRoiSystemUser());
            credential.setPassWord(rp.getRoiSystemPassword());
            credential.setModulInfo("TestUpdateEmailUserProfileObject");
            SessionController sessionController = SessionController.connect(credential);

            // Stays null when the query returns null or an empty array; nothing later reads it.
            EmailUserProfileObjectClientBean[] allEmailProfiles = null;
            {
                SuperObjectClientBean[] socb = sessionController.getSuperObjectByAttribute(
                                sessionController,
                                GlobalObjectClientBean.NAME_ATTRIBUTE,
                                null,
                                false,
                                sessionController.getClassObject(EmailUserProfileObjectClientBean.CLASS_NAME));
                if (socb != null)
                {
                    int len = socb.length;
                    if (len > 0)
                    {
                        allEmailProfiles = new EmailUserProfileObjectClientBean[len];
                        for (int i=0; i<len; i++)
                        {
                            // The cast requires every returned object to be an
                            // EmailUserProfileObjectClientBean; any other type throws
                            // ClassCastException and ends the listing in the catch below.
                            allEmailProfiles[i] = (EmailUserProfileObjectClientBean)socb[i];
                            // A profile whose getOwner() returns null throws here, so the profiles
                            // after it are not printed.
                            System.err.println("Name : " + allEmailProfiles[i].getName() + ", Owner :" + allEmailProfiles[i].getOwner().getName());
                        }
                    }
                }
            }
            System.err.println("Finished");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Exception: " + e.getMessage());
        }

    }


    public static void main(String[] args)
    {
        new TestUpdateEmailUserProfileObject();
    }
}
