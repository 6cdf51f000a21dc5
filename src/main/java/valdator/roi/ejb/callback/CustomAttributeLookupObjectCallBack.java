/*
 * Adds nothing to AttributeLookupObjectCallBack; all behaviour is inherited.
 */
package valdator.roi.ejb.callback;

public class CustomAttributeLookupObjectCallBack extends AttributeLookupObjectCallBack {

}
