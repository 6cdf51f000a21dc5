/*
 * Callback for allocation relations that, after creation, moves the right object under the left
 * object's main object and then lets the backend recompute storage for it, unless the definition
 * carries the doNotLeaveMainObject system option.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.AllocationRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.BackendHelper;
import valdator.roi.ejb.common.SessionController;

public class AllocationRelationObjectCallBack extends CustomRelationObjectCallBack {
	public void executeAfterCreate(SessionController sc,
			SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean)
			throws Exception {
		boolean leaveMainObj = true;
		if (def != null) {
			// Only the presence of the option matters, not its value; a null def keeps the default
			// behaviour.
			if (def.getSystemOption("doNotLeaveMainObject") != null) {
				leaveMainObj = false;
			}
		}
		if (leaveMainObj) {
			AllocationRelationObjectClientBean arocb = (AllocationRelationObjectClientBean) clientBean;
			// wenn das linkeObject ein anderes mainobject hat, das gleiche
			// verwenden
			GlobalObjectClientBean ro = arocb.getRightObject();
			GlobalObjectClientBean lo = arocb.getLeftObject();
			if (!ro.getMainObjectId().equals(lo.getMainObjectId())) {
				ro.setMainObject(lo.getMainObject());
			}
			// den pfad berechnen
			if(BackendHelper.backendInterface != null) {
				// Skipped when no backend interface is registered; the first argument is passed as
				// null.
				BackendHelper.backendInterface.inheritStorage(null, ro);
			}
		}
		super.executeAfterCreate(sc, def, clientBean);
	}
}
