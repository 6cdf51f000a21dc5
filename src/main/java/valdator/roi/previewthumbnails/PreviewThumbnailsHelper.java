package valdator.roi.previewthumbnails;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

/**
 * general access methods for extended preview thumbnail feature
 */
public class PreviewThumbnailsHelper implements PreviewThumbnailsInterface {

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
    // Reports the feature as off by default until a subclass or replacement class overrides this.
    return false;
  }

  @Override
  public int getPreviewThumbnailSize(SessionController sessionController) throws Exception {
    // Returns zero for every session, so no thumbnail size is set here.
    return 0;
  }
}
