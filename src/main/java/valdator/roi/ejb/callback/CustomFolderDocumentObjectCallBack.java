package valdator.roi.ejb.callback;

/**
 * Custom folder document callback that adds nothing to its parent.
 */
public class CustomFolderDocumentObjectCallBack extends FolderDocumentObjectCallBack {

}
