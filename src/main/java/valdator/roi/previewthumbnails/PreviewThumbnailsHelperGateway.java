/*
 * Looks up the preview thumbnail implementation by class name, using reflection, every time it is
 * asked. hasPreviewThumbnails delegates to that instance, so which implementation answers depends
 * only on the current value of the static class-name field.
 */
package valdator.roi.previewthumbnails;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

/**
 * gateway for dynamic access of access methods for extended preview thumbnail
 * feature
 */
public class PreviewThumbnailsHelperGateway {


  /**
   * Fully qualified name of the PreviewThumbnailsInterface implementation to load. It is public
   * and static, so any caller can change it for the whole JVM. Setting it to null makes every
   * lookup yield no instance.
   */
  public static String previewThumbnailsInterfaceClass = "valdator.roi.previewthumbnails.PreviewThumbnailsHelper";

  
  /**
   * Builds a new instance on every call through its public no-argument constructor. Class lookup,
   * instantiation and cast failures propagate to the caller as exceptions.
   */
  public PreviewThumbnailsInterface getPreviewThumbnailsInterface() throws Exception {
    
    PreviewThumbnailsInterface pi = null;
    if( previewThumbnailsInterfaceClass != null ) {
      pi = (PreviewThumbnailsInterface) Class.forName(previewThumbnailsInterfaceClass).newInstance();
    }
    return pi;
  }
  
  /**
   * Answers false when no implementation class is configured.
   */
  public boolean hasPreviewThumbnails(GlobalObjectClientBean fileObject) throws Exception {
    boolean available = false;
    PreviewThumbnailsInterface pi = getPreviewThumbnailsInterface();
    if( pi != null ) {
      available = pi.hasPreviewThumbnails(fileObject);
    }
    return available;
  }
}
