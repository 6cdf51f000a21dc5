package valdator.roi.ejb.interfaces.remote;

/**
 * This interface defines the methods for the "InternalObject" entity.
 */
public interface InternalObjectEntityRemote extends SuperObjectEntityRemote {
}
