package valdator.roi.ejb.interfaces.remote;

/**
 * This interface defines the methods for the "File" object.
 */
public interface FileObjectRemote extends GlobalObjectRemote {
}
