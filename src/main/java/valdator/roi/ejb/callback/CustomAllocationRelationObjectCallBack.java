package valdator.roi.ejb.callback;

/**
 * Custom allocation relation callback that adds nothing to its parent.
 */
public class CustomAllocationRelationObjectCallBack extends AllocationRelationObjectCallBack {

}
