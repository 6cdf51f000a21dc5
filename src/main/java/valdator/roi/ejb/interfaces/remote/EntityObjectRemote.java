package valdator.roi.ejb.interfaces.remote;

/**
 * This interface defines the methods for the "Entity" superobject.
 */
public interface EntityObjectRemote extends FolderDocumentObjectRemote {
}
