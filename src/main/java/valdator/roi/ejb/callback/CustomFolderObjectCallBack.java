package valdator.roi.ejb.callback;

/**
 * Custom folder callback that adds nothing to its parent.
 */
public class CustomFolderObjectCallBack extends FolderObjectCallBack {

}
