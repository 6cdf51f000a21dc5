/*
 * Adds nothing; every callback is inherited unchanged from CustomInternalObjectCallBack.
 */
package valdator.roi.ejb.callback;

public class RemoteRelationObjectCallBack extends CustomInternalObjectCallBack {

}
