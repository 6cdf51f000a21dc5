package valdator.roi.ejb.interfaces.remote;

/**
 * This interface defines the methods for the "DataBaseObject" entity.
 */
public interface DataBaseObjectEntityRemote extends SuperObjectEntityRemote {
}
