package valdator.roi.ejb.callback;

/**
 * Custom directory callback that adds nothing to its parent.
 */
public class CustomDirectoryObjectCallBack extends DirectoryObjectCallBack {

}
