package valdator.roi.ejb.interfaces.remote;

/**
 * This interface defines the methods for the "Lookup" relationobject.
 */
public interface AttributeLookupRelationObjectRemote extends RelationObjectRemote {
}
