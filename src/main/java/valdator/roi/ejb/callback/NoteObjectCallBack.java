/*
 * After the base class has handled a note update, an update event is sent for the note's main
 * object, if it has one. A change to a note therefore also produces an event for the object the
 * note belongs to.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageUtils;

public class NoteObjectCallBack extends CustomFileObjectCallBack {

	@Override
	public void executeBeforeUpdate(SessionController sessionController, SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBean) throws Exception {
		leaveAclToThisObject(sessionController, def, clientBean);
		super.executeBeforeUpdate(sessionController, def, clientBean);

		// This runs after super, so the event is sent only once the base update step has returned
		// without throwing.
		setMainObjectToIndex(clientBean);
	}

	/**
	 * Sendet ein Update-Event für das MainObject der Notiz, falls vorhanden.
	 */
	private void setMainObjectToIndex(SuperObjectClientBean clientBean) throws Exception {
		MessageUtils mu = new MessageUtils();
		GlobalObjectClientBean mainObj = null;
		try{
			mainObj = ((GlobalObjectClientBean) clientBean).getMainObject();
		}catch(Exception e){}
		if (mainObj != null) {
			SuperObjectClientBeanDefinition defUpd = mainObj.getNewDefinition(clientBean.getSessionController());
			defUpd.setSystemOption("doNotEA", "true");
			mu.sendUpdateEvent(mainObj, defUpd);
		}
	}
}
