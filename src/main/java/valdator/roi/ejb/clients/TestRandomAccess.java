package valdator.roi.ejb.clients;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.DbRandomAccessFile;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

/**
 * This test tests the mechanism of a RandomAccessFile implementation
 * for a file object.
 */
public class TestRandomAccess {

  /**
   * Connects with the system user from RoiProperties, reads 100 bytes at offset 0 and 100 bytes at
   * offset 200, closes, then seeks and reads again on the closed file.
   */
  public TestRandomAccess() {
    try {
      RoiProperties rp = new RoiProperties();
      CredentialObject credential = new CredentialObject();
      credential.setUserName(rp.getRoiSystemUser());
      credential.setPassWord(rp.getRoiSystemPassword());
      credential.setModulInfo("TestRandomAccess");
      SessionController sessionController = SessionController.connect(credential);

      // now that you have the sessionController you can start to read
      FileObjectClientBean focb =
          (FileObjectClientBean)sessionController.findGlobalObjectByPath("/valdator/roi/Files/Allgemeiner Testordner/Adapter/NDS/NDS Example/light.jpg");
      DbRandomAccessFile raf = focb.getRandomAccessFile();

      int len = 100;
      byte[] buffer = new byte[len];
      // The return value is ignored, so a short read near the end of the file passes unnoticed and
      // the buffer keeps older bytes.
      raf.read(buffer, 0, len);
      raf.seek(200);
      raf.read(buffer, 0, len);
      // read again after closing the file
      raf.close();
      // This seek and read run after close on purpose, to see how the file behaves once closed;
      // any exception lands in the catch below.
      raf.seek(0);
      raf.read(buffer, 0, len);
      raf.close();

      System.err.println("Finished");
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println("Exception: " + e.getMessage());
    }
  }

  public static void main(String[] args) {
    new TestRandomAccess();
  }
}
