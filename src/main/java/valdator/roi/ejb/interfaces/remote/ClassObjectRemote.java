package valdator.roi.ejb.interfaces.remote;

/**
 * This interface defines the methods for the "Class" databaseobject.
 */
public interface ClassObjectRemote extends SuperObjectRemote {
}
