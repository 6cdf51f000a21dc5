/*
 * Relation callback with no behaviour of its own; everything comes from
 * CustomRelationObjectCallBack.
 */
package valdator.roi.ejb.callback;

public class GenericAttaRelationObjectCallBack extends CustomRelationObjectCallBack {
}
