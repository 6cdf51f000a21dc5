/*
 * Contract for the preview thumbnail feature: whether a file object has thumbnails, whether the
 * feature is installed, whether it is on by default for a session, and the thumbnail size for a
 * session.
 */
package valdator.roi.previewthumbnails;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

public interface PreviewThumbnailsInterface {

  public boolean hasPreviewThumbnails(GlobalObjectClientBean fileObject) throws Exception;

  public boolean isPreviewThumbnailsInstalled() throws Exception;

  public boolean isPreviewThumbnailsDefaultOn(SessionController sessionController) throws Exception;

  public int getPreviewThumbnailSize(SessionController sessionController) throws Exception;

}
