package valdator.roi.ejb.interfaces.remote;

/**
 * This interface defines the methods for the "ContentHash" superobject.
 */
public interface ContentHashObjectRemote extends InternalObjectRemote {
}
