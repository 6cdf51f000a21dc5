/*
 * Adds nothing to RemoteRelationObjectCallBack; all behaviour is inherited unchanged.
 */
package valdator.roi.ejb.callback;

public class CustomRemoteRelationObjectCallBack extends RemoteRelationObjectCallBack {

}
