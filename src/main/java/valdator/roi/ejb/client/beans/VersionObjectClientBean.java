package valdator.roi.ejb.client.beans;

import java.io.Serializable;

/**
 * Records the installed version of a module; it is found through its MODUL attribute.
 */
public class VersionObjectClientBean extends FileObjectClientBean implements Serializable
{

  /**
   * Name of the ROI Class.
   */
  public static String CLASS_NAME = "VERSIONOBJECT";

  /**
   * No fields are set here; all state comes from FileObjectClientBean.
   */
  public VersionObjectClientBean()
  {
    super();
  }

}
