/*
 * Callback for attribute relations run after creation. If the right object is still its own main
 * object, it is updated to take the left object's main object, owner, ACL and scope ACLs. Then
 * AttributeXMLObjectUtils is told that the attribute object was added to the left object, and the
 * superclass hook runs.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.AttributeRelationObjectClientBean;
import valdator.roi.ejb.client.beans.AttributeXMLObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeXMLObjectUtils;
import valdator.roi.ejb.common.SessionController;

public class AttributeRelationObjectCallBack extends
		CustomAllocationRelationObjectCallBack {
	public void executeAfterCreate(SessionController sc,
			SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean)
			throws Exception {
		AttributeRelationObjectClientBean arocb = (AttributeRelationObjectClientBean) clientBean;
		// Equal ids mean the right object is not yet attached under another main object; one that
		// already is keeps its main object, owner and ACL.
		if (arocb.getRightObject().getMainObjectId()
				.equals(arocb.getRightObjectId())) {
			// mainobject aendern
			GlobalObjectClientBeanDefinition gdef = (GlobalObjectClientBeanDefinition) arocb
					.getRightObject().getNewDefinition(sc);
			if (def != null) {
				// Forwards the doNotEA option from the relation's definition to the right object's
				// update with an empty value, since only its presence is checked.
				if (def.getSystemOption("doNotEA") != null) {
					gdef.setSystemOption("doNotEA", "");
				}
			}
			// set mainobj
			gdef.setAttribute(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE,AttributeValue.newAttributeValueObject(arocb.getLeftObject().getMainObject()));
			// set user
			gdef.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE,AttributeValue.newAttributeValueObject(arocb.getLeftObject().getOwner()));
			// set acl
			gdef.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE,AttributeValue.newAttributeValueObject(arocb.getLeftObject().getAcl()));
			// scopes
			String[] scopeAclNames = arocb.getLeftObject().getScopeAclNames();
			// Scope names, together with leaveAclToAllObjects, are set only when the left object
			// has any.
			if(scopeAclNames != null) {
		     gdef.setSystemOption("setScopeAcls", scopeAclNames);
		     gdef.setSystemOption("leaveAclToAllObjects", "true");
			}
			// All collected changes are written in a single update of the right object.
			arocb.getRightObject().update(gdef);
		}
		AttributeXMLObjectUtils.attributeObjectAdded(arocb.getLeftObject(),
				(AttributeXMLObjectClientBean) arocb.getRightObject());
		super.executeAfterCreate(sc, def, clientBean);
	}
}
