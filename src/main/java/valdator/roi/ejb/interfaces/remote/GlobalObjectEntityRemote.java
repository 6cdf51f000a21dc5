package valdator.roi.ejb.interfaces.remote;

/**
 * This interface defines the methods for the "GlobalObject" entity.
 */
public interface GlobalObjectEntityRemote extends SuperObjectEntityRemote {
}
