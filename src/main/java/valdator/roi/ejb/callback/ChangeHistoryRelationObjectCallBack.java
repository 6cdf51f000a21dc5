/*
 * Callback for change history relations that, after creation, gives the right object the left
 * object's scope ACLs, the opposite direction to attribute lookup relations.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

public class ChangeHistoryRelationObjectCallBack extends
		CustomRelationObjectCallBack {
	public void executeAfterCreate(SessionController sc,
			SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean)
			throws Exception {
		RelationObjectClientBean relation = (RelationObjectClientBean) clientBean;
		GlobalObjectClientBean leftObject = relation.getLeftObject();
		GlobalObjectClientBean rightObject = relation.getRightObject();
		AccessControlListObjectClientBean[] scopeAcls = leftObject.getScopeAcls();
		// Nothing is copied when the left object has no scope ACLs; the right object's existing
		// scopes stay as they are.
		if (scopeAcls != null && scopeAcls.length > 0) {
			rightObject.setScopeAcl(scopeAcls);
		}
		super.executeAfterCreate(sc, def, clientBean);
	}
}
