package valdator.roi.ejb.callback;

/**
 * Custom global object callback that adds nothing to its parent.
 */
public class CustomGlobalObjectCallBack extends GlobalObjectCallBack {

}
