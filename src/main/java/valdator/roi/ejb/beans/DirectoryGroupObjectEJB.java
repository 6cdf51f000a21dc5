/*
 * Resolves which objects belong to a directory group: direct members, direct users, direct
 * subgroups, parent groups, and transitive members through nested groups. Direct lookups read the
 * group's group-member relations, where the left object is the group and the right object is the
 * member. The transitive bean methods call back into the client beans of nested groups and share
 * one selectedGroups table, so a group already in it is not expanded again; results are merged by
 * id in a Hashtable and then turned into a DirectoryObjectClientBean array.
 * getAllUserMembersDirect runs the same walk in SQL over a single connection, using a set of
 * visited ids.
 */
package valdator.roi.ejb.beans;

import valdator.roi.common.utils.JavaUtil;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GroupMemberRelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.SessionController;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class DirectoryGroupObjectEJB extends DirectoryObjectEJB implements javax.ejb.SessionBean {

    /**
     * Adds each bean under its getId() key, but only if that id is not already present, so an
     * entry already in the table is kept. A null array adds nothing.
     */
    private void copyIntoHash(Hashtable result, GlobalObjectClientBean[] goArr)
            throws java.rmi.RemoteException, java.lang.Exception {
        if (goArr != null) {
            int len = goArr.length;
            for (int i = 0; i < len; i++) {
                if (!result.containsKey(goArr[i].getId())) {
                    result.put(goArr[i].getId(), goArr[i]);
                }
            }
        }
    }

    /**
     * Reads values in the Hashtable's key enumeration order, so the order of the returned array is
     * not defined. Every key must be a Long, or the cast throws ClassCastException; an empty table
     * yields a zero-length array.
     */
    public GlobalObjectClientBean[] convertHashtableToObjectArray(Hashtable result)
            throws java.rmi.RemoteException, java.lang.Exception {
        Enumeration keyEnum = result.keys();
        GlobalObjectClientBean[] goArr = new GlobalObjectClientBean[result.size()];
        int i = 0;
        while (keyEnum.hasMoreElements()) {
            Long key = (Long) keyEnum.nextElement();
            goArr[i] = (GlobalObjectClientBean) result.get(key);
            i++;
        }
        return goArr;
    }

    /**
     * Returns direct members plus everything reachable through nested groups, and keeps the nested
     * groups themselves in the result. The caller's selectedGroups table is modified and is passed
     * down to every nested call.
     */
    public DirectoryObjectClientBean[] getAllMembers(
            SessionController sessionController, DirectoryGroupObjectClientBean group, Hashtable selectedGroups)
            throws java.rmi.RemoteException, java.lang.Exception {
        Hashtable result = new Hashtable();
        DirectoryObjectClientBean[] members = group.getDirectMembers();
        if (members != null) {
            int len = members.length;
            for (int i = 0; i < len; i++) {
                // A member reached twice, such as user 7 listed directly and again inside a
                // subgroup, is stored once under its id.
                if (!result.containsKey(members[i].getId())) {
                    result.put(members[i].getId(), members[i]);
                }
                if ((members[i] instanceof DirectoryGroupObjectClientBean)
                        && !selectedGroups.containsKey(members[i].getId())) {
                    // The group is recorded before its nested members are fetched, so a cycle
                    // back to a group still being expanded is caught by this check.
                    selectedGroups.put(members[i].getId(), "");
                    DirectoryObjectClientBean[] subMembers = ((DirectoryGroupObjectClientBean) members[i])
                            .getAllMembers(selectedGroups);
                    copyIntoHash(result, subMembers);
                }
            }
        }
        // If convertArray throws, the exception is discarded and the method returns null instead
        // of an array.
        GlobalObjectClientBean[] goArr = convertHashtableToObjectArray(result);
        JavaUtil ju = new JavaUtil();
        DirectoryObjectClientBean[] doRet = null;
        try {
            doRet = (DirectoryObjectClientBean[]) ju.convertArray(goArr, DirectoryObjectClientBean.class.getName());
        } catch (Exception ex) {
        }
        return doRet;
    }

    /**
     * Unlike getAllMembers, groups are expanded but not added to the result. A group that
     * sessionController reports as the world group is not expanded: it falls into the else branch
     * and is added as a single member.
     */
    public DirectoryObjectClientBean[] getAllUserMembers(
            SessionController sessionController, DirectoryGroupObjectClientBean group, Hashtable selectedGroups)
            throws java.rmi.RemoteException, java.lang.Exception {
        Hashtable result = new Hashtable();
        DirectoryObjectClientBean[] members = group.getDirectMembers();
        if (members != null) {
            int len = members.length;
            for (int i = 0; i < len; i++) {
                if ((members[i] instanceof DirectoryGroupObjectClientBean)
                        && !sessionController.isWorldGroup(members[i])) {
                    // A group already in selectedGroups contributes nothing here, because its
                    // users were gathered where it was first expanded.
                    if (!selectedGroups.containsKey(members[i].getId())) {
                        selectedGroups.put(members[i].getId(), "");
                        DirectoryObjectClientBean[] subMembers = ((DirectoryGroupObjectClientBean) members[i])
                                .getAllUserMembers(selectedGroups);
                        copyIntoHash(result, subMembers);
                    }
                } else {
                    if (!result.containsKey(members[i].getId())) {
                        result.put(members[i].getId(), members[i]);
                    }
                }
            }
        }
        GlobalObjectClientBean[] goArr = convertHashtableToObjectArray(result);
        JavaUtil ju = new JavaUtil();
        DirectoryObjectClientBean[] doRet = null;
        try {
            doRet = (DirectoryObjectClientBean[]) ju.convertArray(goArr, DirectoryObjectClientBean.class.getName());
        } catch (Exception ex) {
        }
        return doRet;
    }

    /**
     * Follows the group's rightward group-member relations and collects each right-hand object.
     * Returns null rather than an empty array when there are no relations, or when none of them
     * yields a usable object.
     */
    public DirectoryObjectClientBean[] getDirectMembers(
            SessionController sessionController, DirectoryGroupObjectClientBean group)
            throws java.rmi.RemoteException, java.lang.Exception {
        DirectoryObjectClientBean[] goRet = null;
        RelationObjectClientBean[] relArr = group.getRightwardRelations(GroupMemberRelationObjectClientBean.CLASS_NAME);
        if (relArr != null) {
            Vector vRel = new Vector();
            int len = relArr.length;
            for (int i = 0; i < len; i++) {
                DirectoryObjectClientBean docb = null;
                try {
                    // The cast is inside the try, so a right object that is not a
                    // DirectoryObjectClientBean throws ClassCastException, which is caught, leaves
                    // docb null, and drops that relation.
                    docb = (DirectoryObjectClientBean) relArr[i].getRightObject();
                } catch (Exception ex) {
                }
                if (docb != null) {
                    vRel.addElement(docb);
                }
            }
            len = vRel.size();
            if (len > 0) {
                goRet = new DirectoryObjectClientBean[len];
                for (int i = 0; i < len; i++) {
                    goRet[i] = (DirectoryObjectClientBean) vRel.elementAt(i);
                }
            }
        }
        return goRet;
    }

    /**
     * Same walk as getDirectMembers, but it keeps only right-hand objects that are
     * DirectoryUserObjectClientBean instances. Returns null when none qualify.
     */
    public DirectoryUserObjectClientBean[] getDirectUserMembers(
            SessionController sessionController, DirectoryGroupObjectClientBean group)
            throws java.rmi.RemoteException, java.lang.Exception {
        DirectoryUserObjectClientBean[] goRet = null;
        RelationObjectClientBean[] relArr = group.getRightwardRelations(GroupMemberRelationObjectClientBean.CLASS_NAME);
        if (relArr != null) {
            Vector vRel = new Vector();
            int len = relArr.length;
            for (int i = 0; i < len; i++) {
                DirectoryObjectClientBean docb = null;
                try {
                    docb = (DirectoryObjectClientBean) relArr[i].getRightObject();
                } catch (Exception ex) {
                }
                if ((docb != null) && (docb instanceof DirectoryUserObjectClientBean)) {
                    vRel.addElement(docb);
                }
            }
            len = vRel.size();
            if (len > 0) {
                goRet = new DirectoryUserObjectClientBean[len];
                for (int i = 0; i < len; i++) {
                    goRet[i] = (DirectoryUserObjectClientBean) vRel.elementAt(i);
                }
            }
        }
        return goRet;
    }

    /**
     * Same walk as getDirectMembers, but it keeps only right-hand objects that are groups, so
     * users are excluded. Returns null when none qualify.
     */
    public DirectoryGroupObjectClientBean[] getDirectGroupMembers(
            SessionController sessionController, DirectoryGroupObjectClientBean group)
            throws java.rmi.RemoteException, java.lang.Exception {
        DirectoryGroupObjectClientBean[] goRet = null;
        RelationObjectClientBean[] relArr = group.getRightwardRelations(GroupMemberRelationObjectClientBean.CLASS_NAME);
        if (relArr != null) {
            Vector vRel = new Vector();
            int len = relArr.length;
            for (int i = 0; i < len; i++) {
                DirectoryObjectClientBean docb = null;
                try {
                    docb = (DirectoryObjectClientBean) relArr[i].getRightObject();
                } catch (Exception ex) {
                }
                if ((docb != null) && (docb instanceof DirectoryGroupObjectClientBean)) {
                    vRel.addElement(docb);
                }
            }
            len = vRel.size();
            if (len > 0) {
                goRet = new DirectoryGroupObjectClientBean[len];
                for (int i = 0; i < len; i++) {
                    goRet[i] = (DirectoryGroupObjectClientBean) vRel.elementAt(i);
                }
            }
        }
        return goRet;
    }

    /**
     * Reverses the direction: it reads leftward group-member relations, in which this group is the
     * right object, and collects the left objects that are groups. Returns null when there are
     * none.
     */
    public DirectoryGroupObjectClientBean[] getParentGroups(
            SessionController sessionController, DirectoryGroupObjectClientBean group)
            throws java.rmi.RemoteException, java.lang.Exception {
        DirectoryGroupObjectClientBean[] goRet = null;
        RelationObjectClientBean[] relArr = group.getLeftwardRelations(GroupMemberRelationObjectClientBean.CLASS_NAME);
        if (relArr != null) {
            Vector vRel = new Vector();
            int len = relArr.length;
            for (int i = 0; i < len; i++) {
                DirectoryObjectClientBean docb = null;
                try {
                    docb = (DirectoryObjectClientBean) relArr[i].getLeftObject();
                } catch (Exception ex) {
                }
                if ((docb != null) && (docb instanceof DirectoryGroupObjectClientBean)) {
                    vRel.addElement(docb);
                }
            }
            len = vRel.size();
            if (len > 0) {
                goRet = new DirectoryGroupObjectClientBean[len];
                for (int i = 0; i < len; i++) {
                    goRet[i] = (DirectoryGroupObjectClientBean) vRel.elementAt(i);
                }
            }
        }
        return goRet;
    }

    public boolean isDirectMember(
            SessionController sessionController, DirectoryGroupObjectClientBean group, DirectoryObjectClientBean member)
            throws java.rmi.RemoteException, java.lang.Exception {
        boolean isDirectMember = false;
        RelationObjectClientBean[] relArr;
        // The answer depends only on whether getRelations returns a non-null array, not on how
        // many relations it holds.
        relArr = group.getRelations(GroupMemberRelationObjectClientBean.CLASS_NAME,
                RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE,
                member);
        if (relArr != null) {
            isDirectMember = true;
        }
        return isDirectMember;
    }

    /**
     * Opens one connection, which try-with-resources closes after the recursive walk, and returns
     * the ids of non-group members at any depth. Returns an empty set if the group has no members.
     */
    public Set<Long> getAllUserMembersDirect(SessionController sessionController, Long groupId)
            throws java.rmi.RemoteException, java.lang.Exception {
        Set<Long> allUsers = new HashSet<Long>();
        // Holds every member id already handled, users and groups alike, so each id is processed
        // once and cycles end. The starting group id is not added, so it can be expanded once more
        // if a subgroup contains it.
        Set<Long> done = new HashSet<Long>();
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try (Connection conn = cu.getConnection()) {
            getAllUserMembers(conn, sessionController, groupId, allUsers, done);
        }
        return allUsers;
    }

    // Walks the membership relations in the database; nested groups are resolved recursively.
    private void getAllUserMembers(Connection conn, SessionController sessionController, Long groupId,
            Set<Long> allUsers, Set<Long> done) throws Exception {
        // Table c limits the rows to group-member relations. Each row is one member a whose
        // relation has the given group as its left object.
        String select = "select a.classid, a.id from globalobject a, relationobject b, groupmemberrelationobject c"
                + " where b.id=c.id and b.leftobject=?" + " and b.rightobject=a.id";
        try (PreparedStatement pstmt = conn.prepareStatement(select)) {
            pstmt.setLong(1, groupId);
            try (ResultSet rSet = pstmt.executeQuery()) {
                while (rSet.next()) {
                    // getLong returns 0 for SQL NULL, so a null column becomes id or class 0
                    // rather than null.
                    Long classId = rSet.getLong(1);
                    Long memberId = rSet.getLong(2);
                    // Example: group 1 holds user 10 and group 2, and group 2 holds user 10 and
                    // group 1. The walk adds 10, then enters 2, skips 10, enters 1 once more (not
                    // yet in done), and there finds 10 and 2 already done, so the result is {10}.
                    if (!done.contains(memberId)) {
                        done.add(memberId);
                        // The member's type is found by mapping its class id to a class name,
                        // creating an empty object of that class, and testing it with instanceof.
                        String className = sessionController.getClassNameFromClassId(classId);
                        SuperObjectClientBean obj = sessionController.getEmptyClassObject(className);
                        if (obj instanceof DirectoryGroupObjectClientBean) {
                            // The recursive call reuses the same connection and opens a new
                            // statement while this result set is still open.
                            getAllUserMembers(conn, sessionController, memberId, allUsers, done);
                        } else {
                            allUsers.add(memberId);
                        }
                    }
                }
            }
        }
    }
}
