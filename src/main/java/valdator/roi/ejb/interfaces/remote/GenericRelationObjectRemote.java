package valdator.roi.ejb.interfaces.remote;

/**
 * This interface defines the Generic relationobject.
 */
public interface GenericRelationObjectRemote extends RelationObjectRemote {
}
