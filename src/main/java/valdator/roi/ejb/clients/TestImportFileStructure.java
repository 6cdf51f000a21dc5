/*
 * Times an import of a directory tree through ImportFileStructure, after connecting with
 * credentials taken from the argument array.
 */
package valdator.roi.ejb.clients;

import valdator.roi.common.utils.ImportFileStructure;
import valdator.roi.common.utils.SerialObject;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

import java.util.Date;

public class TestImportFileStructure {

  /**
   * args must hold four entries: user and password, then two paths. args[3] is passed to the
   * import first and args[2] second.
   */
  public TestImportFileStructure(String args[]) {

    try {
      CredentialObject credential = new CredentialObject();
      credential.setUserName(args[0]);
      credential.setPassWord(args[1]);
      credential.setModulInfo("TestImportFileStructure");
      SessionController sessionController = SessionController.connect(credential);
      SerialObject so = new SerialObject();
      // Prints the size that SerialObject reports for the session controller before the import
      // starts.
      System.err.println("Length sessionController = "+so.getLengthFromObject(sessionController));


      long time1 = new Date().getTime();
      ImportFileStructure ifs = new ImportFileStructure(sessionController);
      ifs.importFileStructure(args[3], args[2]);
      // Elapsed wall-clock milliseconds, measured from just before the ImportFileStructure is
      // constructed.
      System.err.println("Benötigte Zeit : "+(new Date().getTime()-time1));

    }
    catch(Exception e) {
      e.printStackTrace();
      System.out.println("Exception: " + e.getMessage());
    }
  }

  public static void main(String args[]) {
    // Command-line arguments are discarded and replaced by system credentials and two fixed paths.
    args = new String[4];
    RoiProperties rp = new RoiProperties();
    args[0] = rp.getRoiSystemUser();
    args[1] = rp.getRoiSystemPassword();
    args[2] = "/aaa";
    args[3] = "c:\\OldPCSicherungBeispiel";
    new TestImportFileStructure(args);

  }
}
