/*
 * Decides whether adding a member to a group would create a cycle in group nesting. The public
 * hasCycle collects the member and every group among its getAllMembers. The private overload
 * compares their ids with the target group and then, recursively, with each of that group's parent
 * groups. A match anywhere up the parent chain means the group would end up containing itself.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;

import java.util.Vector;

public class DirectoryGroupCycleChecker {

    public DirectoryGroupCycleChecker() {

    }

    /*
     * True --> Es gibt Zyklus
     */
    public boolean hasCycle(DirectoryGroupObjectClientBean group, DirectoryObjectClientBean member) throws Exception {
        boolean bRet = false;
        if (member instanceof DirectoryGroupObjectClientBean) {
            DirectoryObjectClientBean[] allMembers = ((DirectoryGroupObjectClientBean) member).getAllMembers();
            Vector vAllMembers = new Vector();
            vAllMembers.addElement(member);
            if (allMembers != null) {
                int len = allMembers.length;
                for (int i = 0; i < len; i++) {
                    if (allMembers[i] instanceof DirectoryGroupObjectClientBean) {
                        vAllMembers.addElement(allMembers[i]);
                    }
                }
            }
            bRet = this.hasCycle(group, vAllMembers);
        }
        return bRet;
    }

    /**
     * Compares the current group's id with every collected group, then recurses into each parent
     * group and stops at the first true; a group with no parents ends that branch.
     */
    private boolean hasCycle(DirectoryGroupObjectClientBean group, Vector vAllMembers) throws Exception {
        boolean bRet = false;
        int lenV = vAllMembers.size();
        for (int j = 0; j < lenV; j++) {
            DirectoryObjectClientBean member = (DirectoryObjectClientBean) vAllMembers.elementAt(j);
            if (member instanceof DirectoryGroupObjectClientBean) {
                if (member.getId().longValue() == group.getId().longValue()) {
                    bRet = true;
                    System.err.println("member (" + member.getName() + ") und group (" + group.getName()
                            + ") sind GLEICH");
                    break;
                }
            }
        }
        if (!bRet) {
            DirectoryGroupObjectClientBean[] parentGroups = group.getParentGroups();
            if (parentGroups != null) {
                int len = parentGroups.length;
                for (int i = 0; i < len; i++) {
                    DirectoryGroupObjectClientBean parentGroup = parentGroups[i];
                    bRet = this.hasCycle(parentGroup, vAllMembers);
                    if (bRet) {
                        break;
                    }
                }
            }
        }
        return bRet;
    }

    /**
     * Same id comparison as hasCycle, but it logs each visited group name and repeats the parent
     * walk inside the member loop.
     */
    private boolean hasCycle_old(DirectoryGroupObjectClientBean group, Vector vAllMembers) throws Exception {
        boolean bRet = false;
        System.err.println("hasCycle Old Group : " + group.getName());
        int lenV = vAllMembers.size();
        for (int j = 0; j < lenV; j++) {
            DirectoryObjectClientBean member = (DirectoryObjectClientBean) vAllMembers.elementAt(j);
            if (member instanceof DirectoryGroupObjectClientBean) {
                if (member.getId().longValue() == group.getId().longValue()) {
                    bRet = true;
                    System.err.println("member und group sind GLEICH");
                }
                if (!bRet) {
                    DirectoryGroupObjectClientBean[] parentGroups = group.getParentGroups();
                    if (parentGroups != null) {
                        int len = parentGroups.length;
                        for (int i = 0; i < len; i++) {
                            DirectoryGroupObjectClientBean parentGroup = parentGroups[i];
                            bRet = this.hasCycle_old(parentGroup, vAllMembers);

                        }
                    }
                }
            }
        }
        return bRet;
    }
}
