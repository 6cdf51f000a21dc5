/*
 * Fetches one stored object and prints three XML renderings of it to standard error, using a
 * session opened with system credentials from RoiProperties.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

public class TestGetXML {
    private SessionController sessionController = null;

    public TestGetXML(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    public void test() throws Exception {
        GlobalObjectClientBean gocb = sessionController.findGlobalObjectByPath("/valdator/roi/Files/examplecorp/Entwicklung/test.demoattributes");
        // gocb is reassigned here, so the printouts below describe the object with this id, not
        // the one found by path.
        gocb = sessionController.getGlobalObjectById(new Long(3808899));
        // Each rendering is printed under its own heading, with blank lines separating it from the
        // previous output.
        System.err.println("XML : \n\n" + gocb.getXml(true));
        System.err.println("ParseableXML : \n\n" + gocb.getParseableXml());
        System.err.println("ExtendedAttributesXml : \n\n" + gocb.getExtendedAttributesXml());

    }

    public static void main(String args[]) {
        try {
            RoiProperties rp = new RoiProperties();
            CredentialObject credential = new CredentialObject();
            credential.setUserName(rp.getRoiSystemUser());
            credential.setPassWord(rp.getRoiSystemPassword());
            credential.setModulInfo("TestGetXML");
            SessionController sessionController = SessionController.connect(credential);
            TestGetXML testGetXML = new TestGetXML(sessionController);
            testGetXML.test();

        }
        catch(Exception e) {
            // Failures in connecting or fetching are printed, and the end message follows in
            // either case.
            e.printStackTrace(System.err);
        }
        System.err.println("Programm ende");
    }
}
