package valdator.roi.ejb.interfaces.remote;

/**
 * This interface defines the methods for the "Lookup" superobject.
 */
public interface AttributeLookupObjectRemote extends GlobalObjectRemote {
}
