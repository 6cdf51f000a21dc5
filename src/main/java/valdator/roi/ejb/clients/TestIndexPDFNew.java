/*
 * Finds stored objects whose name ends with .pdf. For each result that is a
 * GlobalObjectClientBean, it prints the name and writes the flags back through setFlags. main
 * connects with system credentials from RoiProperties and runs this pass once.
 */
package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

public class TestIndexPDFNew {
    private SessionController sessionController = null;

    public TestIndexPDFNew(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    public void test() throws Exception {
        indexDocuments(this.sessionController, ".pdf");
    }

    private void indexDocuments(SessionController sessionController, String extension) throws Exception {

        // The leading % turns the extension into a suffix pattern on the name attribute of the
        // global object class; the true argument is passed through as given.
        SuperObjectClientBean objects[] = sessionController.getSuperObjectByAttribute(sessionController, GlobalObjectClientBean.NAME_ATTRIBUTE, "%"+extension, true, sessionController.getClassObject(GlobalObjectClientBean.CLASS_NAME));
        if (objects != null) {
            int len = objects.length;
            for(int i=0;i<len;i++) {
                // Results are typed as SuperObjectClientBean, so only global objects are cast, and
                // null entries are skipped.
                if(objects[i] != null && objects[i] instanceof GlobalObjectClientBean) {
                    GlobalObjectClientBean clientBean = (GlobalObjectClientBean)objects[i];
                    System.err.println("name : "+clientBean.getName());
                    // The flags are set to their current value, so whatever setFlags triggers
                    // happens without changing them.
                    clientBean.setFlags(clientBean.getFlags());
                }
            }
        }
    }

    public static void main(String args[]) {
        try {
            RoiProperties rp = new RoiProperties();
            CredentialObject credential = new CredentialObject();
            credential.setUserName(rp.getRoiSystemUser());
            credential.setPassWord(rp.getRoiSystemPassword());
            credential.setModulInfo("TestIndexPDFNew");
            SessionController sessionController = SessionController.connect(credential);

            TestIndexPDFNew testIndexPDFNew = new TestIndexPDFNew(sessionController);
            testIndexPDFNew.test();

        }
        catch(Exception e) {
            e.printStackTrace(System.err);
        }
        System.err.println("Programm ende");
    }
}
