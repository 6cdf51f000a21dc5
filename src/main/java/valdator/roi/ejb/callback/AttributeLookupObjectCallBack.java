package valdator.roi.ejb.callback;

/**
 * Attribute lookup object callback adding nothing to CustomGlobalObjectCallBack's behaviour.
 */
public class AttributeLookupObjectCallBack extends CustomGlobalObjectCallBack {

}
