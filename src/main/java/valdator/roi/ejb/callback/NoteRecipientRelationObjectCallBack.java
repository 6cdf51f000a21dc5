/*
 * Overrides the after-create hook with an empty body. Creating a note recipient relation therefore
 * skips the after-create work of the allocation relation base class.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

public class NoteRecipientRelationObjectCallBack extends CustomAllocationRelationObjectCallBack {

	// absichtlich leer: die Basisklasse wird hier nicht aufgerufen
	@Override
	public void executeAfterCreate(SessionController sessionController, SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBean) throws Exception {
	}
}
