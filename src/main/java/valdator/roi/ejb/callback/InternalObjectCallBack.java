/*
 * Fills missing bookkeeping attributes of an internal object before creation, then clears the UUID
 * from the definition after creation. The UUID, creator and creation date are each set only when
 * absent, so values supplied by the caller are kept.
 */
package valdator.roi.ejb.callback;

import valdator.commons.uuid.UUIDGenerator;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.util.Date;

public class InternalObjectCallBack extends SuperObjectCallBack {
	
	@Override
	public void executeBeforeCreate(SessionController sessionController,
			SuperObjectClientBeanDefinition def) throws Exception {
		InternalObjectClientBeanDefinition intDef = (InternalObjectClientBeanDefinition)def;
		if (intDef.getAttribute(InternalObjectClientBean.UUID_ATTRIBUTE) == null) {
			// A new UUID is generated and stored in lowercase.
			intDef.setAttribute(InternalObjectClientBean.UUID_ATTRIBUTE, AttributeValue.newAttributeValueObject(new UUIDGenerator().getUUID().toLowerCase()));
		}
		if (intDef.getAttribute(InternalObjectClientBean.CREATOR_ATTRIBUTE) == null) {
			// The creator defaults to the user logged in on the session that performs the create.
			intDef.setCreator(sessionController.getLoginUser());
		}
		if (intDef.getAttribute(InternalObjectClientBean.CREATEDATE_ATTRIBUTE) == null) {
			intDef.setCreateDate(new Date());
		}
		super.executeBeforeCreate(sessionController, def);
	}
	
	@Override
	public void executeAfterCreate(SessionController sessionController,
			SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
		// Clearing the UUID means that if this definition is used for another create,
		// executeBeforeCreate sees no UUID and generates a fresh one instead of reusing this one.
		def.setAttribute(InternalObjectClientBean.UUID_ATTRIBUTE, null);
		super.executeAfterCreate(sessionController, def, clientBean);
	}

}
