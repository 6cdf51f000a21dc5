/*
 * Adds nothing to GenericAttaRelationObjectCallBack; all behaviour is inherited unchanged.
 */
package valdator.roi.ejb.callback;

public class CustomGenericAttaRelationObjectCallBack extends GenericAttaRelationObjectCallBack {

}
