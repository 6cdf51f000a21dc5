package valdator.roi.ejb.interfaces.remote;

/**
 * This interface defines the methods for the "FolderRelation" object.
 */
public interface FolderRelationObjectRemote extends RelationObjectRemote {
}
