package valdator.roi.previewthumbnails;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

/**
 * disables the extended preview thumbnail feature
 */
public class DisablePreviewThumbnailsHelper implements PreviewThumbnailsInterface {

  @Override
  public boolean hasPreviewThumbnails(GlobalObjectClientBean fileObject) throws Exception {
    // no PreviewThumbnails feature available by default...
    return false;
  }

  @Override
  public boolean isPreviewThumbnailsInstalled() throws Exception {
    // no PreviewThumbnails feature available by default...
    return false;
  }

  @Override
  public boolean isPreviewThumbnailsDefaultOn(SessionController sessionController) throws Exception {
    // Always reports the feature as off by default, whatever the session.
    return false;
  }

  @Override
  public int getPreviewThumbnailSize(SessionController sessionController) throws Exception {
    // Zero means no thumbnail size is configured; callers get the same value for every session.
    return 0;
  }
}
