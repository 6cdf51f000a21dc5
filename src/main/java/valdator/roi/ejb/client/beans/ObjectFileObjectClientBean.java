/*
 * Client bean for the OBJECTFILEOBJECT class. File behaviour comes from FileObjectClientBean; this
 * class only supplies its own definition and turns off download-quota counting.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;

import java.io.Serializable;

@ObjDoc(groups = { ObjDoc.Group.FILE }, description = "Client Bean for the ObjectFileObject Class")
public class ObjectFileObjectClientBean extends FileObjectClientBean implements Serializable
{

  /**
   * Name of the ROI Class ObjectFileObject.
   */
  public static String CLASS_NAME = "OBJECTFILEOBJECT";

  @Override
  public SuperObjectClientBeanDefinition getNewDefinition(final SessionController sessionController)
      throws Exception
  {
    return new ObjectFileObjectClientBeanDefinition(sessionController);
  }

  @Override
  public boolean countDownloadQuota()
  {
    // Downloads of these files are not counted against the download quota.
    return false;
  }
}
