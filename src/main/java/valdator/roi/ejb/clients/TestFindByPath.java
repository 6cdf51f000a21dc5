/*
 * Logs in with a fixed user through SessionController.connect and looks up one object by its
 * repository path. It then prints the result to stderr. All the work happens in the constructor,
 * so main only has to create an instance.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

public class TestFindByPath {

    /** Creates a new instance of TestFindByPath */
    public TestFindByPath() {
        try {
            new RoiProperties();
            CredentialObject credential = new CredentialObject();
            credential.setUserName("d4wdemo_en");
            credential.setPassWord("PASSWORD_PLACEHOLDER");
            credential.setModulInfo("TestFindByPath");

            SessionController sessionController = SessionController.connect(credential);

            String criteria = "/Home/d4wdemo_en/MyFiles/dummy1.txt";
            // The lookup runs under the connected user, and the path points into that same user's
            // own MyFiles area.
            GlobalObjectClientBean gocb = sessionController.findGlobalObjectByPath(criteria);

            System.err.println("Finished: " + gocb);
        } catch (Exception e) {
            // A failure is reported twice: the stack trace goes to stderr and the message goes to
            // stdout.
            e.printStackTrace();
            System.out.println("Exception: " + e.getMessage());
        }
    }

    public static void main(String args[]) {
        new TestFindByPath();
    }
}
