package valdator.roi.ejb.interfaces.remote;

/**
 * This interface defines the methods for the "ClassObject" entity.
 */
public interface ClassObjectEntityRemote extends DataBaseObjectEntityRemote {
}
