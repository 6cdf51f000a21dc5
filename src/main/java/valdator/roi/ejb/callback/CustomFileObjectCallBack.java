package valdator.roi.ejb.callback;

/**
 * Custom file callback that adds nothing to its parent.
 */
public class CustomFileObjectCallBack extends FileObjectCallBack {

}
