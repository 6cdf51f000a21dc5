package valdator.roi.ejb.interfaces.remote;

/**
 * This interface defines the methods for the "AttributeRelation" object.
 */
public interface AttributeRelationObjectRemote extends AllocationRelationObjectRemote {
}
