package valdator.roi.ejb.callback;

/**
 * Custom internal object callback that adds nothing to its parent.
 */
public class CustomInternalObjectCallBack extends InternalObjectCallBack {

}
