/*
 * Callback for attribute lookup relations that, after creation, copies the right object's scope
 * ACLs onto the left object when it has any, and makes the left object the main object of the
 * right one before delegating.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

public class AttributeLookupRelationObjectCallBack extends
		CustomRelationObjectCallBack {
	public void executeAfterCreate(SessionController sc,
			SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean)
			throws Exception {
		RelationObjectClientBean relation = (RelationObjectClientBean) clientBean;
		GlobalObjectClientBean leftObject = relation.getLeftObject();
		GlobalObjectClientBean rightObject = relation.getRightObject();
		AccessControlListObjectClientBean[] scopeAcls = rightObject
				.getScopeAcls();
		// A null or empty scope list leaves the left object's scopes untouched instead of clearing
		// them.
		if (scopeAcls != null && scopeAcls.length > 0) {
			leftObject.setScopeAcl(scopeAcls);
		}
		rightObject.setMainObject(leftObject);
		super.executeAfterCreate(sc, def, clientBean);
	}
}
