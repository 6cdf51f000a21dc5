package valdator.roi.ejb.callback;

/**
 * Custom relation callback that adds nothing to its parent.
 */
public class CustomRelationObjectCallBack extends RelationObjectCallBack {

}
