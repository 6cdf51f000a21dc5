package valdator.roi.ejb.interfaces.remote;

/**
 * This interface defines the methods for the "FolderDocument" superobject.
 */
public interface FolderDocumentObjectRemote extends FolderObjectRemote {
}
