/*
 * Calls DirectoryUserObjectSessionFacade.update for the users named "roi" and "guest", after
 * connecting as the configured system user. Each user gets a new facade, and
 * setWithTransaction(true) and setGlobalObject are called on it before update. An exception on the
 * first user skips the second and is printed by the catch.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.DirectoryUserObjectSessionFacade;

public class TestUpdateUserMetaDbWithBean
{
    public TestUpdateUserMetaDbWithBean()
    {
        try
        {
            RoiProperties rp = new RoiProperties();
            CredentialObject credential = new CredentialObject();
            credential.setUserName(rp.getRoiSystemUser());
            credential.setPassWord(rp.getRoiSystemPassword());
            credential.setModulInfo("TestUpdateUserMetaDbWithBean");
            SessionController sessionController = SessionController.connect(credential);

            DirectoryUserObjectSessionFacade facade = new DirectoryUserObjectSessionFacade(sessionController);

            facade.setWithTransaction(true);
            facade.setGlobalObject(sessionController.getUserByName("roi"));
            facade.update();

            // A new facade is created instead of reusing the first, so no state from the "roi"
            // update carries over into the "guest" update.
            facade = new DirectoryUserObjectSessionFacade(sessionController);

            facade.setWithTransaction(true);
            facade.setGlobalObject(sessionController.getUserByName("guest"));
            facade.update();

            System.err.println("Finished");
        }
        catch (Exception e)
        {
            // Catches failures from the connection and from either update; nothing is rethrown,
            // and "Finished" is printed only when both succeed.
            e.printStackTrace();
            System.out.println("Exception: " + e.getMessage());
        }
    }


    public static void main(String[] args)
    {
        new TestUpdateUserMetaDbWithBean();
    }
}
