/*
 * Before a link object is created, sets its folder flag to false when none was given, then passes
 * on to the folder creation handling.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.LinkObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

/**
 * callback class for LinkObject
 *
 */
public class LinkObjectCallBack extends CustomFolderObjectCallBack {
	
	@Override
	public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def)
			throws Exception {
		LinkObjectClientBeanDefinition locbd = (LinkObjectClientBeanDefinition) def;
		// A null attribute value means the flag was never set. An explicit true or false is kept.
		if (locbd.getIsFolderAV() == null) {
			locbd.setIsFolder(false);
		}
		super.executeBeforeCreate(sessionController, def);
	}
}
