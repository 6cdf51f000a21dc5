/*
 * Pairs an attached object with the relation that attaches it; both are fixed in the constructor
 * and only read afterwards, since the class has no setters.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;

/**
 * An attached object together with the relation that attaches it.
 */
public class AttachmentRelationBean {

	private GlobalObjectClientBean object;
	private RelationObjectClientBean relation;

	/**
	 * Either argument may be null; nothing is checked here.
	 */
	public AttachmentRelationBean(GlobalObjectClientBean object, RelationObjectClientBean relation) {
		this.object = object;
		this.relation = relation;
	}

	public GlobalObjectClientBean getObject() {
		return object;
	}

	public RelationObjectClientBean getRelation() {
		return relation;
	}
}
