/*
 * Before a property object is updated, moved to the recycle bin or deleted, the name of its bundle
 * is published on the deletePropertyObjectListener topic, and then the global object base class
 * handles the step. It works like the bundle callback, but the message names the parent bundle
 * instead of the object itself.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.PropertyObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageBean;
import valdator.roi.ejb.messaging.common.MessageUtils;

public class PropertyObjectCallBack extends CustomGlobalObjectCallBack {

	@Override
	public void executeBeforeUpdate(SessionController sessionController, SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBean) throws Exception {
		sendDeletePropertyObjectEvent(sessionController, clientBean);
		super.executeBeforeUpdate(sessionController, def, clientBean);

	}

	@Override
	public void executeBeforeDeleteToRecycling(SessionController sessionController,
			SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
		sendDeletePropertyObjectEvent(sessionController, clientBean);
		super.executeBeforeDeleteToRecycling(sessionController, def, clientBean);
	}

	@Override
	public void executeBeforeDelete(SessionController sessionController, SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBean) throws Exception {
		sendDeletePropertyObjectEvent(sessionController, clientBean);
		super.executeBeforeDelete(sessionController, def, clientBean);
	}

	private void sendDeletePropertyObjectEvent(SessionController sessionController, SuperObjectClientBean clientBean)
			throws Exception {
		PropertyObjectClientBean propertyObject = (PropertyObjectClientBean) clientBean;
		GlobalObjectClientBean[] bundleObject = propertyObject.getParents();
		// A property object with no parents array sends nothing. Otherwise only the first parent
		// is taken as the bundle, so an object with several parents announces just that one.
		if (bundleObject != null) {
			GlobalObjectClientBean bundle = bundleObject[0];
			MessageUtils mu = new MessageUtils();
			MessageBean mb = new MessageBean();
			mb.setObjectProperty("value", bundle.getName());
			mb.setObjectProperty("eventType", "deletePropertyObjectListener");
			mu.publishToTopic("deletePropertyObjectListener", mb, true);
		}
	}

}
