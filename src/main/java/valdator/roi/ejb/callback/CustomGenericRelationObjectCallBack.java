/*
 * Adds nothing to GenericRelationObjectCallBack; all behaviour is inherited unchanged.
 */
package valdator.roi.ejb.callback;

public class CustomGenericRelationObjectCallBack extends GenericRelationObjectCallBack {

}
