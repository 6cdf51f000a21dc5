/*
 * Prevents group membership cycles and queues the member object for reindexing whenever a
 * membership relation is created or deleted. Before creation it treats the left object as the
 * group and the right object as the member, runs DirectoryGroupCycleChecker on them unless the
 * CheckForCycle system option disables it, queues the member and continues with the superclass.
 * Before deletion it queues the relation's right object and then continues.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.GroupMemberRelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.DirectoryGroupCycleChecker;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.workers.ReindexWorker;

public class GroupMemberRelationObjectCallBack extends CustomRelationObjectCallBack {
	
	@Override
	public void executeBeforeCreate(SessionController sessionController,
			SuperObjectClientBeanDefinition def) throws Exception {
		// The check runs when the option is absent or equals "true" in any case, so "TRUE" checks
		// and "false" or "no" skip.
		if (def.getSystemOption("CheckForCycle") == null || def.getSystemOption("CheckForCycle").toString().equalsIgnoreCase("true")) {
			RelationObjectClientBeanDefinition relDef = (RelationObjectClientBeanDefinition) def;
			DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean) relDef.getLeftObject();
			DirectoryObjectClientBean member = (DirectoryObjectClientBean) relDef.getRightObject();
			DirectoryGroupCycleChecker checker = new DirectoryGroupCycleChecker();
			if (checker.hasCycle(group, member)) {
				// Passes a message, a message key and the code 302 to ExceptionUtils.
				ExceptionUtils.handleException("Cycle between groups", "valdator.roi.remote.exception.GroupCycle", 302);
			}
		}
		
		RelationObjectClientBeanDefinition relDef = (RelationObjectClientBeanDefinition)def;
		
		// Queued before the superclass create step, so the entry is queued even if that step fails
		// afterwards.
		ReindexWorker.queue(relDef.getRightObject());
		
		super.executeBeforeCreate(sessionController, def);
	}
	
	@Override
	public void executeBeforeDelete(SessionController sessionController, SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBean) throws Exception {
		
		GroupMemberRelationObjectClientBean relationBean = (GroupMemberRelationObjectClientBean) clientBean;
		
		// Queued before the superclass delete step, while the relation bean still gives access to
		// its right object.
		ReindexWorker.queue(relationBean.getRightObject());
		
		super.executeBeforeDelete(sessionController, def, clientBean);
	}
}
