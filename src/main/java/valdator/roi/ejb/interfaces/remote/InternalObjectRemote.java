package valdator.roi.ejb.interfaces.remote;

/**
 * This interface defines the methods for the "Internal" superobject.
 */
public interface InternalObjectRemote extends SuperObjectRemote {
}
