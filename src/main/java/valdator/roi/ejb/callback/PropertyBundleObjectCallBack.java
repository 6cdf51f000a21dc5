/*
 * Before a property bundle is updated, moved to the recycle bin or deleted, its name is published
 * on the deletePropertyObjectListener topic, and only then does the folder base class perform the
 * step. The message carries only the name and the event type, so it is the same for all three
 * operations.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageBean;
import valdator.roi.ejb.messaging.common.MessageUtils;

public class PropertyBundleObjectCallBack extends CustomFolderObjectCallBack {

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

		MessageUtils mu = new MessageUtils();
		MessageBean mb = new MessageBean();
		// Because the event is sent before super, the name read here is the one the bean holds
		// before the update is applied.
		mb.setObjectProperty("value", ((GlobalObjectClientBean) clientBean).getName());
		mb.setObjectProperty("eventType", "deletePropertyObjectListener");
		mu.publishToTopic("deletePropertyObjectListener", mb, true);
	}

}
