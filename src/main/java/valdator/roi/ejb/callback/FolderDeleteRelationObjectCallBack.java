/*
 * Relation callback that stamps a delete id on new relation objects before the base create step.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

public class FolderDeleteRelationObjectCallBack extends
		CustomRelationObjectCallBack {

	public void executeBeforeCreate(SessionController sessionController,
			SuperObjectClientBeanDefinition def) throws Exception {

		// A DELETEID the caller set is kept; only a missing one defaults to the current session
		// id.
		if (def.getAttribute("DELETEID") == null)
			def.setAttribute("DELETEID",
					AttributeValue.newAttributeValueObject(sessionController.getSessionId()));

		super.executeBeforeCreate(sessionController, def);
	}
}
