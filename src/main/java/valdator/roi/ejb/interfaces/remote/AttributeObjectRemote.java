package valdator.roi.ejb.interfaces.remote;

/**
 * This interface defines the methods for the "Attribute" databaseobject.
 */
public interface AttributeObjectRemote extends SuperObjectRemote {
}
