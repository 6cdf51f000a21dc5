/*
 * Adds nothing to AttributeLookupRelationObjectCallBack; all behaviour is inherited unchanged.
 */
package valdator.roi.ejb.callback;

public class CustomAttributeLookupRelationObjectCallBack extends AttributeLookupRelationObjectCallBack {

}
