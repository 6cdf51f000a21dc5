package valdator.roi.ejb.callback;

/**
 * Custom folder relation callback that adds nothing to its parent.
 */
public class CustomFolderRelationObjectCallBack extends FolderRelationObjectCallBack {

}
