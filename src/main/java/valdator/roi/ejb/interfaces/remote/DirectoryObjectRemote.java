package valdator.roi.ejb.interfaces.remote;

/**
 * This interface defines the methods for the "Directory" object.
 */
public interface DirectoryObjectRemote extends GlobalObjectRemote {
}
