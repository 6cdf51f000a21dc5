/*
 * Applies a named ACL to an object when the action's Active parameter is true. The ACLName
 * parameter chooses the ACL, and BequeathToSubFolders chooses between leaveAcl and setAcl.
 * Object-level access needs the effective access level named by AccessLevelSource, while
 * class-level access is always granted.
 */
package valdator.roi.timephasedaction.actions;

import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AccessLevel;
import valdator.roi.ejb.common.SessionController;

/**
 * TimephasedAction action to apply an acl to an object.
 */
public class SetACLAction extends BaseAction
{

    @Override
    public boolean hasAccess(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean, String action) throws Exception
    {
        // AccessLevelSource names the level the caller must effectively hold on this object before
        // the action may run.
        String accessLevelSource = getMethodParameter(sessionController, "AccessLevelSource", action);
        return clientBean.checkEffectiveAccess(AccessLevel.getAccessLevel(accessLevelSource));
    }

    @Override
    public boolean hasAccess(SystemStatistic stat, SessionController sessionController, String classname, String action) throws Exception
    {
        // Class-level access is granted for every class name.
        boolean bRet = true;
        return bRet;
    }

    /**
     * Mandatory parameters for this method: Active, ACLName.
     */
    @Override
    public void invoke(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean, String action) throws Exception
    {
        if(clientBean != null && action != null) {
            // Boolean.parseBoolean yields true only for "true" in any case, so a missing or
            // misspelled Active value silently disables the action.
            boolean isActive = Boolean.parseBoolean(getMethodParameter(sessionController, "Active", action));
            if(isActive) {
                String aclName = getMethodParameter(sessionController, "ACLName", action);
                boolean doLeave = Boolean.parseBoolean(getMethodParameter(sessionController, "BequeathToSubFolders", action));
                // The ACL is looked up by name once and used by both branches.
                AccessControlListObjectClientBean acl = sessionController.getAclByName(aclName);

                if(doLeave) {
                    if(stat.logDebug()) {
                        // getAcl() is logged before the change, so the message shows the object's
                        // previous ACL.
                        stat.debug().object(clientBean).send("SetACLAction: leave ACL " + aclName + " to object: " + clientBean.getAcl());
                    }
                    // With BequeathToSubFolders true, leaveAcl is called with null as its second
                    // argument instead of setAcl.
                    clientBean.leaveAcl(acl, null);
                } else {
                    if(stat.logDebug()) {
                        stat.debug().object(clientBean).send("SetACLAction: set ACL " + aclName + " to object: " + clientBean.getAcl());
                    }
                    clientBean.setAcl(acl);
                }
            }
        }
    }

}
