/*
 * Turns access control lists into per-user access levels, both as rows in the ACLUSERTABLE,
 * ACLUSERREVOKE and ACLADMINREVOKE tables and as on-demand answers for one user or group. The
 * instance path collects results in memory: resolveAcl(acl) and resolveAffectedAcls walk each
 * ACL's entries and fold grants and denials into aclHash and aclRevokeHash. close() then runs
 * execute, which diffs those maps against the stored rows and writes the changes, so an instance
 * must be closed, for example in try-with-resources, for anything to be saved. The static path
 * computes one directory object's level per ACL through AclUserResolverCache, and
 * getEffectiveAccess combines several ACLs with admin and read-only rules. Lock objects held in
 * syncAcl serialize resolution across threads, per ACL and per ACL and user or group.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.beans.GlobalObjectEJB;
import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GroupMemberRelationObjectClientBean;
import valdator.roi.ejb.client.beans.PermissionBundleObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Closing is the step that persists the levels gathered by the public resolveAcl and
 * resolveAffectedAcls calls; if an instance is dropped without close(), its accumulated maps are
 * never written.
 */
public class AclUserResolver implements Serializable, AutoCloseable {
    private static final long serialVersionUID = 1L;
    /**
     * Lock registry shared by all instances. The outer key is an ACL id, and the inner map itself
     * serves as the whole-ACL lock. Its values are per-user-or-group locks, and key -1L is the
     * lock for loading group members. It is reached only through getSyncObject, whose static
     * synchronization guards these plain HashMaps.
     */
    private static final Map<Long, Map<Long, Object>> syncAcl = new HashMap<>();
    /**
     * Per-instance result: ACL id to a map of user id to the access level accumulated from that
     * ACL's entries. It is written by resolveAclUser and resolveAcl(acl) and read by execute.
     */
    private final Map<Long, Map<Long, Long>> aclHash = new HashMap<>();
    /**
     * Per ACL id, the users denied before any grant gave them a level. execute also adds users
     * whose level lacks the 1 bit, and it writes this set to ACLUSERREVOKE only when id 999 is
     * granted.
     */
    private final Map<Long, Set<Long>> aclRevokeHash = new HashMap<>();
    private final SessionController sessionController;
    /**
     * Admin user ids, loaded once by getAllAdminUsers and then reused for every admin-affected ACL
     * handled by this instance.
     */
    private List<Long> allAdminUsers;

    public AclUserResolver(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    /**
     * Returns the lock for a key pair, creating it on first use. With ugId null, the ACL's inner
     * map is returned, so resolveAcl(acl) holds one lock for the whole ACL. The static resolver
     * locks per user or group instead, and these are different objects that do not exclude each
     * other.
     */
    private static synchronized Object getSyncObject(Long aclId, Long ugId) {
        Map<Long, Object> aclEntry = syncAcl.computeIfAbsent(aclId, k -> new HashMap<>());
        return ugId == null ? aclEntry : aclEntry.computeIfAbsent(ugId, k -> new Object());
    }

    /**
     * Re-resolves every entry of one ACL into this instance's maps under the whole-ACL lock.
     * Entries are applied in array order, so a later denial clears bits granted earlier and a
     * later grant restores them. Groups other than the world group are expanded to their user
     * members; users and the world group are stored under their own id.
     */
    public void resolveAcl(AccessControlListObjectClientBean acl) throws Exception {
        synchronized (getSyncObject(acl.getId(), null)) {
            // An admin session in UserAdminTmpMode re-reads the ACL, so its entries, grantees and
            // group members are fetched with that session rather than the caller's.
            SessionController scAdmin = SessionControllerAdmin.getSessionControllerAdmin(acl.getSessionController(),
                    "UserAdminTmpMode");
            acl = (AccessControlListObjectClientBean) scAdmin.getGlobalObjectById(acl.getId());

            long t1 = System.currentTimeMillis();

            // Asks AclUserResolverCache to remove this ACL before its entries are read again.
            AclUserResolverCache.getInstance().removeAcl(acl);
            // Seeds user 0 with level 16777215 unless this instance already holds a value for it.
            // That value has the 1 bit set, so execute writes a row for user 0.
            getUserHash(acl.getId()).putIfAbsent(0L, 16777215L);

            final AccessControlEntryObjectClientBean[] aces = acl.getAccessControlEntries();
            if (aces != null) {
                for (final AccessControlEntryObjectClientBean ace : aces) {
                    DirectoryObjectClientBean member = null;
                    try {
                        // A grantee that cannot be read throws here; that entry is then skipped
                        // instead of failing the whole ACL.
                        member = ace.getGrantee();
                    } catch (Exception e) {
                        // ignore
                    }
                    if (member != null) {
                        final boolean isGranted = ace.getGranted();
                        // The entry's level is the OR of all its permission bundles.
                        final long accessLevel = combineAccessLevels(ace.getPermissionBundleObjects());

                        if (member instanceof DirectoryGroupObjectClientBean && !scAdmin.isWorldGroup(member)) {
                            resolveAclGroup(acl, (DirectoryGroupObjectClientBean) member, isGranted, accessLevel);
                        } else {
                            resolveAclUser(acl, member.getId(), isGranted, accessLevel);
                        }
                    }
                }
            } else {
                // A null entry array replaces the map, dropping the user-0 seed. execute then sees
                // an empty map, keeps only user 0 in ACLUSERTABLE and deletes every other stored
                // row for the ACL.
                aclHash.put(acl.getId(), new HashMap<>());
            }
            System.err.println("resolveAcl 1 time : " + (System.currentTimeMillis() - t1) + ", Acl : " + acl.getName());
        }
    }

    /**
     * Computes one user's or group's level in one ACL with double-checked caching. A non-negative
     * cached value is returned without locking. Otherwise the per-(ACL, id) lock is taken and the
     * cache is read again, so only one thread computes and stores the value. An entry changes the
     * result only when its grantee, or a member of its grantee group, is ugId or the world group.
     */
    private static long resolveAcl(Long aclId, Long ugId) throws Exception {
        AclUserResolverCache cache = AclUserResolverCache.getInstance();
        long accessLevel = cache.getResolvedAccessLevel(aclId, ugId);
        if (accessLevel >= 0) {
            return accessLevel;
        }
        synchronized (getSyncObject(aclId, ugId)) {
            accessLevel = cache.getResolvedAccessLevel(aclId, ugId);
            if (accessLevel < 0) {
                // This admin session is obtained from the mode name alone, with no caller session,
                // because the method is static.
                SessionController scAdmin = SessionControllerAdmin.getSessionControllerAdmin("UserAdminTmpMode");

                final DirectoryObjectClientBean directoryObject = (DirectoryObjectClientBean) scAdmin
                        .getGlobalObjectById(ugId);
                final AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean) scAdmin
                        .getGlobalObjectById(aclId);

                // Starting from 0 means an ACL with no matching entries grants nothing.
                accessLevel = 0L;
                final AccessControlEntryObjectClientBean[] aces = acl.getAccessControlEntries();
                if (aces != null) {
                    for (final AccessControlEntryObjectClientBean ace : aces) {
                        DirectoryObjectClientBean memberObject = null;
                        try {
                            memberObject = ace.getGrantee();
                        } catch (Exception e) {
                            // ignore
                        }

                        if (memberObject != null) {
                            final long member = memberObject.getId();
                            final boolean isGranted = ace.getGranted();
                            final PermissionBundleObjectClientBean[] pb = ace.getPermissionBundleObjects();
                            final long tmpAccessLevel = combineAccessLevels(pb);

                            // The grantee itself is matched first. Example: entry 1 grants 5 to
                            // group G, which contains user U, and entry 2 denies 4 to U. Starting
                            // at 0, G itself leaves 0, then U among G's members gives 0|5 = 5, and
                            // entry 2 gives 5 & ~4 = 1, which is the value stored.
                            accessLevel = mergeLevels(scAdmin, isGranted, member, directoryObject, accessLevel,
                                    tmpAccessLevel);

                            if (memberObject instanceof DirectoryGroupObjectClientBean) {
                                // Group members are cached per ACL and group id. Loading is
                                // serialized by one lock per ACL (key -1L) and checked again
                                // inside it. A null member list is stored as an empty array, so it
                                // is not loaded again.
                                Long[] subMembers = cache.getMembers(aclId, member);
                                if (subMembers == null) {
                                    // shared lock per acl for loading group members
                                    synchronized (getSyncObject(aclId, -1L)) {
                                        subMembers = cache.getMembers(aclId, member);
                                        if (subMembers == null) {
                                            DirectoryObjectClientBean[] subMemberObjects = ((DirectoryGroupObjectClientBean) memberObject)
                                                    .getAllMembers();
                                            subMembers = subMemberObjects == null ? new Long[0]
                                                    : Arrays.stream(subMemberObjects).map(SuperObjectClientBean::getId)
                                                            .toArray(Long[]::new);
                                            cache.setMembers(aclId, member, subMembers);
                                        }
                                    }
                                }
                                for (long subMember : subMembers) {
                                    accessLevel = mergeLevels(scAdmin, isGranted, subMember, directoryObject,
                                            accessLevel, tmpAccessLevel);
                                }
                            }
                        }
                    }
                }

                // Stored while still holding the per-(ACL, id) lock, so threads waiting on it find
                // the value on their second cache read.
                AclUserResolverCache.getInstance().storeResolvedAccessLevel(aclId, ugId, accessLevel);
            }
        }
        return accessLevel;
    }

    /**
     * Overload taking an ACL id; it delegates with the arguments in (ACL id, object id) order.
     */
    public static long resolveAcl(DirectoryObjectClientBean directoryObject, Long aclId) throws Exception {
        return resolveAcl(aclId, directoryObject.getId());
    }

    public static long resolveAcl(DirectoryObjectClientBean directoryObject, AccessControlListObjectClientBean acl)
            throws Exception {
        return resolveAcl(acl.getId(), directoryObject.getId());
    }

    /**
     * Combines a user's or group's levels over several ACLs with OR, so a denial in one ACL never
     * removes bits another ACL grants. Example: levels 1 and 4 give 5.
     */
    public static long getEffectiveAccess(DirectoryObjectClientBean directoryObject, long[] aclIds) throws Exception {
        SessionController sc = directoryObject.getSessionController();
        // Read-only applies when either the session or the user object is flagged.
        boolean isReadOnly = sc.getReadOnlyMode() || (directoryObject instanceof DirectoryUserObjectClientBean
                && ((DirectoryUserObjectClientBean) directoryObject).getReadOnlyMode());
        boolean isAdmin = false;
        boolean isMainAdmin = false;
        if (directoryObject instanceof DirectoryUserObjectClientBean) {
            isAdmin = ((DirectoryUserObjectClientBean) directoryObject).getAdminenabled();
            isMainAdmin = sc.isMainAdmin(directoryObject.getId(), directoryObject.getId());
        }
        // A main admin gets 0xFFFFFFFF at once, before any ACL is read and before the read-only
        // mask, so read-only mode does not narrow it.
        if (isMainAdmin) {
            return 0xFFFFFFFFL;
        }

        long effAccessLevel = 0L;
        // A null aclIds array gives level 0.
        if (aclIds != null) {
            for (long id : aclIds) {
                AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean) sc.getGlobalObjectById(id);
                // An admin gets every bit for an ACL whose admins-affected flag is false, without
                // resolving its entries.
                if (isAdmin && !acl.getAdminsAffected()) {
                    effAccessLevel |= 0xFFFFFFFFL; // all rights for non-affected acl
                } else {
                    effAccessLevel |= resolveAcl(directoryObject, id);
                }
            }
        }
        if (isReadOnly) {
            // Read-only keeps only the 1 and 4 bits of the combined level. For example, 7 & 5 = 5
            // and 2 & 5 = 0.
            effAccessLevel &= 5L;
        }
        return effAccessLevel;
    }

    /**
     * True only if every requested bit is present. With effective level 5, requesting 4 gives 4 ==
     * 4 (true); requesting 6 gives 4 != 6 (false).
     */
    public static boolean checkEffectiveAccess(DirectoryObjectClientBean directoryObject, long[] acl, long accessLevel)
            throws Exception {
        return (getEffectiveAccess(directoryObject, acl) & accessLevel) == accessLevel;
    }

    /**
     * Applies one entry only when its member is the object being resolved or the world group;
     * otherwise the level passes through unchanged. A grant ORs the bits in and a denial clears
     * them, so 7 granted 8 becomes 15 and 7 denied 2 becomes 5.
     */
    private static long mergeLevels(SessionController scAdmin, boolean isGranted, long member,
            DirectoryObjectClientBean directoryObject, long accessLevel, long newAccessLevel) throws Exception {
        if (member == directoryObject.getId() || scAdmin.isWorldGroup(member)) {
            if (isGranted) {
                accessLevel = accessLevel | newAccessLevel;
            } else {
                accessLevel = accessLevel & ~newAccessLevel;
            }
        }
        return accessLevel;
    }

    /**
     * Re-resolves, into this instance, every ACL with an entry granted to the group or to any
     * group reached from it through group-member relations. The changes are written only at
     * close().
     */
    public void resolveAffectedAcls(DirectoryGroupObjectClientBean group) throws Exception {
        SessionController scAdmin = SessionControllerAdmin.getSessionControllerAdmin(group.getSessionController(),
                "UserAdminTmpMode");
        group = (DirectoryGroupObjectClientBean) scAdmin.getGlobalObjectById(group.getId());
        AccessControlListObjectClientBean[] aclArr = getAffectedAcls(scAdmin, group);

        if (aclArr != null) {
            for (AccessControlListObjectClientBean accessControlListObjectClientBean : aclArr) {
                resolveAcl(accessControlListObjectClientBean);
            }
        }
    }

    private Set<Long> getUserRevokeHash(Long aclId) {
        return aclRevokeHash.computeIfAbsent(aclId, k -> new HashSet<>());
    }

    private Map<Long, Long> getUserHash(Long aclId) {
        return aclHash.computeIfAbsent(aclId, k -> new HashMap<>());
    }

    /**
     * Adds the group and then walks, recursively, the left object of each of its leftward
     * group-member relations. There is no visited set, so a group reachable by two paths is added
     * twice; getAffectedAcls removes duplicate ACLs by id.
     */
    public static void fillAffectedGroupsFromGroup(DirectoryGroupObjectClientBean group,
            List<DirectoryObjectClientBean> vAllGroup) throws Exception {
        vAllGroup.add(group);

        RelationObjectClientBean[] relArr = group.getLeftwardRelations(GroupMemberRelationObjectClientBean.CLASS_NAME);
        if (relArr != null) {
            for (RelationObjectClientBean relationObjectClientBean : relArr) {
                DirectoryGroupObjectClientBean dgcb = (DirectoryGroupObjectClientBean) relationObjectClientBean
                        .getLeftObject();
                if (dgcb != null) {
                    fillAffectedGroupsFromGroup(dgcb, vAllGroup);
                } else {
                    // A left object that cannot be read is reported with code 303 through
                    // ExceptionUtils.
                    ExceptionUtils.handleException("No access to all groups you needed",
                            "valdator.roi.remote.exception.NoAccessToAllGroups", 303);
                }
            }
        }
    }

    /**
     * Returns the distinct ACLs, in order of discovery, whose entries name any group collected
     * from the given one, or null when none are found; the caller checks for null.
     */
    private AccessControlListObjectClientBean[] getAffectedAcls(SessionController scAdmin,
            DirectoryGroupObjectClientBean group) throws Exception {
        long t1 = System.currentTimeMillis();
        AccessControlListObjectClientBean[] aclRet = null;
        List<DirectoryObjectClientBean> vAllGroup = new ArrayList<>();

        fillAffectedGroupsFromGroup(group, vAllGroup);
        System.err.println("getAffectedAcls fillAffectedGroupsFromGroup Time :" + (System.currentTimeMillis() - t1));
        int len = vAllGroup.size();

        ClassObjectClientBean co = scAdmin.getClassObject(AccessControlEntryObjectClientBean.CLASS_NAME);

        List<AccessControlListObjectClientBean> vAllAcl = new ArrayList<>();
        Map<Long, String> selectedAcls = new HashMap<>();

        for (int i = 0; i < len; i++) {
            // Looks up the access control entries whose grantee attribute is this group.
            SuperObjectClientBean[] socb = scAdmin.getSuperObjectByAttribute(scAdmin,
                    AccessControlEntryObjectClientBean.GRANTEE_ATTRIBUTE, vAllGroup.get(i), false, co);
            if (socb != null) {
                int len1 = socb.length;
                for (int j = 0; j < len1; j++) {
                    AccessControlEntryObjectClientBean ace = (AccessControlEntryObjectClientBean) socb[j];
                    AccessControlListObjectClientBean acl = ace.getAcl();
                    if (acl != null) {
                        // An ACL seen through several groups or entries is kept once, keyed by id.
                        if (!selectedAcls.containsKey(acl.getId())) {
                            vAllAcl.add(acl);
                            selectedAcls.put(acl.getId(), "");
                        }
                    }
                }
            }
        }

        // copy list into array
        len = vAllAcl.size();
        if (len > 0) {
            aclRet = new AccessControlListObjectClientBean[len];
            for (int i = 0; i < len; i++) {
                aclRet[i] = vAllAcl.get(i);
            }
        }
        System.err.println("getAffectedAcls Time : " + (System.currentTimeMillis() - t1));
        return aclRet;
    }

    private void resolveAclGroup(AccessControlListObjectClientBean acl, DirectoryGroupObjectClientBean group,
            boolean isGranted, long accessLevel) throws Exception {
        long t1 = System.currentTimeMillis();
        // Each user member is applied with the group entry's grant flag and level, exactly as if
        // the entry named that user directly.
        Set<Long> allUsers = group.getAllUserMembersDirect(acl.getSessionController());
        if (allUsers != null) {
            for (Long userId : allUsers) {
                resolveAclUser(acl, userId, isGranted, accessLevel);
            }
        }
        System.err.println("resolveAclGroup time : " + (System.currentTimeMillis() - t1));
    }

    /**
     * Folds one entry into the instance maps. On a first sight, a grant stores the level and
     * clears any earlier revoke mark, while a denial only marks the user revoked and stores no
     * level. Once a level exists, a grant ORs bits in and a denial clears them, with the user
     * staying in the map. Examples: deny then grant 5 gives {U:5} with no revoke mark; grant 5
     * then deny 1 gives {U:4}.
     */
    private void resolveAclUser(AccessControlListObjectClientBean acl, Long userId, boolean isGranted,
            long accessLevel) {
        Long aclId = acl.getId();
        Map<Long, Long> userHash = getUserHash(aclId);
        Set<Long> userRevokeHash = getUserRevokeHash(aclId);
        Long al = userHash.get(userId);

        if (al == null) {
            if (isGranted) {
                userHash.put(userId, accessLevel);
                userRevokeHash.remove(userId);
            } else {
                userRevokeHash.add(userId);
            }
        } else {
            userHash.put(userId, isGranted ? (al | accessLevel) : ((long) al & (~accessLevel)));
        }
    }

    /**
     * Writes every ACL gathered in aclHash to the database by diffing the desired rows against the
     * stored ones. It inserts and deletes only the differences, then rebuilds that ACL's
     * ACLADMINREVOKE rows. ACLs present only in aclRevokeHash are not visited, but resolveAclUser
     * always creates both entries together.
     */
    private void execute(SessionController sessionController) throws Exception {
        ConnectionUtils connectionUtils = null;
        long t1 = System.currentTimeMillis();

        connectionUtils = new ConnectionUtils(sessionController);
        try (Connection conn = connectionUtils.getConnection()) {
            // All ACLUSERTABLE and ACLUSERREVOKE changes for every ACL go through this one
            // connection, which closes after the last ACL.
            for (Map.Entry<Long, Map<Long, Long>> entry : aclHash.entrySet()) {
                Long aclId = entry.getKey();
                Map<Long, Long> userHash = entry.getValue();
                Set<Long> userRevokeHash = getUserRevokeHash(aclId);

                Set<Long> curAclUserSet = new HashSet<>();

                // --> read actual aclUserTable
                try (PreparedStatement pstmt = conn
                        .prepareStatement("select userid from ACLUSERTABLE where ACLID = ?")) {
                    pstmt.setLong(1, aclId);
                    try (ResultSet rSet = pstmt.executeQuery()) {
                        while (rSet.next()) {
                            curAclUserSet.add(rSet.getLong(1));
                        }
                    }
                }

                // --> read actual aclUserRevokeTable
                Set<Long> curAclUserRevokeSet = new HashSet<>();

                try (PreparedStatement pstmt = conn
                        .prepareStatement("select userid from ACLUSERREVOKE where ACLID = ?")) {
                    pstmt.setLong(1, aclId);
                    try (ResultSet rSet = pstmt.executeQuery()) {
                        while (rSet.next()) {
                            curAclUserRevokeSet.add(rSet.getLong(1));
                        }
                    }
                }

                // Stays empty unless id 999 is granted, in which case the diff below removes every
                // stored ACLUSERREVOKE row for the ACL.
                Set<Long> aclUserToRevokeAddSet = new HashSet<>();

                // collect users that should be in the acl user table
                boolean isWorldGroup = false;
                Set<Long> aclUserToAddSet = new HashSet<>();
                // An empty user map still produces a row for user 0.
                if (userHash.size() == 0) {
                    aclUserToAddSet.add(0L);
                }
                for (Map.Entry<Long, Long> userEntry : userHash.entrySet()) {
                    long userId = userEntry.getKey();
                    long al = userEntry.getValue();
                    // Only the 1 bit decides whether a user gets a row. A level of 4 fails the
                    // test, so that user joins the in-memory revoke set instead.
                    if ((al & 1L) != 0) {
                        // Id 999 with the 1 bit set switches to the layout below instead of
                        // getting an ordinary row.
                        if (userId == 999L) {
                            isWorldGroup = true;
                        } else {
                            aclUserToAddSet.add(userId);
                        }
                    } else {
                        userRevokeHash.add(userId);
                    }
                }

                // In this case ACLUSERTABLE holds only 999 and 0, and every denied user, including
                // those added just above, becomes an ACLUSERREVOKE row.
                if (isWorldGroup) {
                    aclUserToAddSet.clear();
                    aclUserToAddSet.add(999L);
                    aclUserToAddSet.add(0L);
                    aclUserToRevokeAddSet.addAll(userRevokeHash);
                }

                // determine which user ids need to be deleted from ACLUSERTABLE and ACLUSERREVOKE
                Set<Long> aclUserToDelSet = new HashSet<>();
                Set<Long> aclUserRevokeToDelSet = new HashSet<>();
                // Removing a stored id from the add set leaves only new ids to insert. Example:
                // stored {0, 5, 7} and desired {0, 5, 9} give insert {9} and delete {7}.
                for (Long userId : curAclUserSet) {
                    if (!aclUserToAddSet.remove(userId)) {
                        aclUserToDelSet.add(userId);
                    }
                }
                for (Long userId : curAclUserRevokeSet) {
                    if (!aclUserToRevokeAddSet.remove(userId)) {
                        aclUserRevokeToDelSet.add(userId);
                    }
                }

                // insert new users in aclUserTable
                try (PreparedStatement pstmt = conn
                        .prepareStatement("insert into ACLUSERTABLE (ACLID, USERID) values (?, ?)")) {
                    for (Long userId : aclUserToAddSet) {
                        pstmt.setLong(1, aclId);
                        pstmt.setLong(2, userId);
                        System.out.println("AclUserResolver: add: " + aclId + ", " + userId);
                        pstmt.addBatch();
                    }
                    pstmt.executeBatch();
                }

                // insert new users in aclUserRevokeTable
                try (PreparedStatement pstmt = conn
                        .prepareStatement("insert into ACLUSERREVOKE (ACLID, USERID) values (?, ?)")) {
                    for (Long userId : aclUserToRevokeAddSet) {
                        pstmt.setLong(1, aclId);
                        pstmt.setLong(2, userId);
                        System.out.println("AclUserResolver: revoke: " + aclId + ", " + userId);
                        pstmt.addBatch();
                    }
                    pstmt.executeBatch();
                }

                // delete users from aclUserTable
                try (PreparedStatement pstmt = conn
                        .prepareStatement("delete from ACLUSERTABLE where aclid=? and userid=?")) {
                    for (Long userId : aclUserToDelSet) {
                        pstmt.setLong(1, aclId);
                        pstmt.setLong(2, userId);
                        System.out.println("AclUserResolver: remove: " + aclId + ", " + userId);
                        pstmt.addBatch();
                    }
                    pstmt.executeBatch();
                }

                // delete users from aclUserRevokeTable
                try (PreparedStatement pstmt = conn
                        .prepareStatement("delete from ACLUSERREVOKE where aclid=? and userid=?")) {
                    for (Long userId : aclUserRevokeToDelSet) {
                        pstmt.setLong(1, aclId);
                        pstmt.setLong(2, userId);
                        System.out.println("AclUserResolver: remove revoke: " + aclId + ", " + userId);
                        pstmt.addBatch();
                    }
                    pstmt.executeBatch();
                }

                // ACLADMINREVOKE is handled through a separate connection from the one used for
                // the two tables above.
                ConnectionUtils cu = new ConnectionUtils(sessionController);

                // have this acl been resolved earlier - check existing
                // adminaclrevoke entries for
                // this acl - release these entries
                try (Connection sqlConn = cu.getConnection();
                        PreparedStatement pstmt = sqlConn
                                .prepareStatement("select aclid, userid from ACLADMINREVOKE where aclid=?")) {
                    // Every ACLADMINREVOKE row for this ACL is deleted, one by one, before the
                    // admin rows are rebuilt.
                    pstmt.setLong(1, aclId);
                    try (ResultSet rSet = pstmt.executeQuery()) {
                        while (rSet.next()) {
                            long delAclId = rSet.getLong(1);
                            long delUserId = rSet.getLong(2);
                            try (PreparedStatement pstmtDel = sqlConn
                                    .prepareStatement("delete from ACLADMINREVOKE where aclid=? and userid=?")) {
                                pstmtDel.setLong(1, delAclId);
                                pstmtDel.setLong(2, delUserId);
                                pstmtDel.execute();
                            }
                        }
                    }
                }

                // Admin revoke rows are rebuilt only for ACLs flagged as affecting admins.
                boolean isAdminAffectingAcl = GlobalObjectEJB.isAdminAffectedAcl(sessionController, aclId);

                if (isAdminAffectingAcl) {
                    List<Long> allAdminUsers = getAllAdminUsers(sessionController);

                    List<Long> adminsToAdd = new ArrayList<>();

                    for (Long adminId : allAdminUsers) {
                        // seesAcl reads the two tables through its own connections, so it relies
                        // on the rows written above being visible to them.
                        boolean seesAcl = seesAcl(sessionController, adminId, aclId);
                        if (!seesAcl) {
                            adminsToAdd.add(adminId);
                        }
                    }

                    if (!adminsToAdd.isEmpty()) {
                        cu = new ConnectionUtils(sessionController);
                        try (Connection sqlConn = cu.getConnection()) {
                            for (Long adminId : adminsToAdd) {
                                try (PreparedStatement pstmt = sqlConn.prepareStatement(
                                        "insert into ACLADMINREVOKE (ACLID, USERID) values (?, ?)");) {
                                    pstmt.setLong(1, aclId);
                                    pstmt.setLong(2, adminId);
                                    pstmt.execute();
                                }
                            }
                        }
                    }
                }
            }
        }
        System.out.println("execute Time : " + (System.currentTimeMillis() - t1));
    }

    /**
     * A user sees an ACL when ACLUSERTABLE has a row for the user or for 999 and ACLUSERREVOKE has
     * no row for the user. Example: rows {999} with revoke {U} give false for U and true for
     * anyone else.
     */
    private static boolean seesAcl(SessionController sessionController, Long userId, Long aclId) throws SQLException {
        boolean seesAcl = false;

        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try (Connection conn = cu.getConnection()) {
            try (PreparedStatement pstmt = conn.prepareStatement(
                    "select count(userid) from ACLUSERTABLE where aclid=? and (userid=? or userid=999)")) {
                pstmt.setLong(1, aclId);
                pstmt.setLong(2, userId);
                try (ResultSet rSet = pstmt.executeQuery()) {
                    if (rSet.next()) {
                        long count = rSet.getLong(1);
                        if (count > 0) {
                            seesAcl = true;
                        }
                    }
                }
            }
        }

        // The revoke table is checked only after a positive first query, since it can only turn
        // the result off.
        if (seesAcl) {
            cu = new ConnectionUtils(sessionController);
            try (Connection conn = cu.getConnection()) {
                try (PreparedStatement pstmt = conn
                        .prepareStatement("select count(userid) from ACLUSERREVOKE where aclid=? and userid=?")) {
                    pstmt.setLong(1, aclId);
                    pstmt.setLong(2, userId);
                    try (ResultSet rSet = pstmt.executeQuery()) {
                        if (rSet.next()) {
                            long count = rSet.getLong(1);
                            if (count > 0) {
                                seesAcl = false;
                            }
                        }
                    }
                }
            }
        }

        return seesAcl;
    }

    /**
     * Loads every ACL whose admins-affected attribute is true and passes each to the session
     * controller's resolveAcl.
     */
    public static void resolveAdminAffectedAcls(SessionController sessionController) throws Exception {
        ClassObjectClientBean co = sessionController.getClassObject(AccessControlListObjectClientBean.CLASS_NAME);
        SuperObjectClientBean[] acls = sessionController.getSuperObjectByAttribute(sessionController,
                AccessControlListObjectClientBean.ADMINSAFFECTED_ATTRIBUTE, true, false, co);

        if (acls != null) {
            for (SuperObjectClientBean acl : acls) {
                sessionController.resolveAcl((AccessControlListObjectClientBean) acl);
            }
        }

    }

    /**
     * Deletes all ACLADMINREVOKE rows for one user, selecting them first and then deleting each by
     * its ACL and user pair.
     */
    public static void removeAdminAffectedAcls(SessionController sessionController, DirectoryUserObjectClientBean user)
            throws Exception {

        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try (Connection sqlConn = cu.getConnection()) {
            try (PreparedStatement pstmt = sqlConn
                    .prepareStatement("select aclid, userid from ACLADMINREVOKE where userid=?")) {
                pstmt.setLong(1, user.getId());
                try (ResultSet rSet = pstmt.executeQuery()) {
                    while (rSet.next()) {
                        long delAclId = rSet.getLong(1);
                        long delUserId = rSet.getLong(2);
                        try (PreparedStatement pstmtDel = sqlConn
                                .prepareStatement("delete from ACLADMINREVOKE where aclid=? and userid=?")) {
                            pstmtDel.setLong(1, delAclId);
                            pstmtDel.setLong(2, delUserId);
                            pstmtDel.execute();
                        }
                    }
                }
            }
        }
    }

    /**
     * Lazily lists the ids of users whose admin-enabled attribute is true. After the first call,
     * later calls return the same list, even with a different session controller.
     */
    private List<Long> getAllAdminUsers(SessionController sessionController) throws Exception {
        if (allAdminUsers == null) {
            allAdminUsers = new ArrayList<>();

            ClassObjectClientBean co = sessionController.getClassObject(DirectoryUserObjectClientBean.CLASS_NAME);
            SuperObjectClientBean[] admins = sessionController.getSuperObjectByAttribute(sessionController,
                    DirectoryUserObjectClientBean.ADMINENABLED_ATTRIBUTE, true, false, co);

            if (admins != null) {
                for (SuperObjectClientBean admin : admins) {
                    // Id 11000 is left out of the list, so it never receives ACLADMINREVOKE rows.
                    if (!admin.getId().equals(11000L)) {
                        allAdminUsers.add(admin.getId());
                    }
                }
            }
        }
        return allAdminUsers;
    }

    /**
     * ORs every bundle's level together, so bundles 1 and 4 give 5, and an empty array gives 0.
     */
    private static long combineAccessLevels(PermissionBundleObjectClientBean[] pbArr) throws Exception {
        long accessLevel = 0L;
        int len = pbArr.length;
        for (int i = 0; i < len; i++) {
            long al = pbArr[i].getAccessLevel();
            accessLevel = accessLevel | al;
        }
        return accessLevel;
    }

    /**
     * Deletes every row for the ACL from the three resolution tables. Any exception goes to
     * ExceptionUtils.handleException instead of being thrown directly.
     */
    public static void removeAcl(AccessControlListObjectClientBean acl) throws Exception {
        Connection conn = null;
        ConnectionUtils connectionUtils = null;
        PreparedStatement pstmt = null;

        try {
            connectionUtils = new ConnectionUtils(acl.getSessionController());
            conn = connectionUtils.getConnection();
            long aclId = acl.getId();

            pstmt = conn.prepareStatement("delete from ACLUSERTABLE where ACLID = ?");
            pstmt.setLong(1, aclId);
            pstmt.execute();
            pstmt.close();

            pstmt = conn.prepareStatement("delete from ACLUSERREVOKE where ACLID = ?");
            pstmt.setLong(1, aclId);
            pstmt.execute();
            pstmt.close();

            pstmt = conn.prepareStatement("delete from ACLADMINREVOKE where ACLID = ?");
            pstmt.setLong(1, aclId);
            pstmt.execute();
        } catch (Exception e) {
            ExceptionUtils.handleException(e);
        } finally {
            // Only the last statement is still open here; the earlier two were closed after
            // running.
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
                pstmt = null;
            } catch (Exception e) {
                // ignore
            }

            try {
                // Closes the connection obtained above. A failure here is swallowed, including a
                // null connectionUtils when its construction failed.
                connectionUtils.closeConnection();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Finds every access control entry whose grantee is this directory object and removes it from
     * its ACL through that ACL's own method.
     */
    public static void removeAllEntrysFromDirectoryObject(DirectoryObjectClientBean docb) throws Exception {

        SuperObjectClientBean[] socb = docb.getSessionController().getSuperObjectByAttribute(
                docb.getSessionController(), AccessControlEntryObjectClientBean.GRANTEE_ATTRIBUTE, docb, false,
                docb.getSessionController().getClassObject(AccessControlEntryObjectClientBean.CLASS_NAME));
        if (socb != null) {
            int len = socb.length;
            for (int i = 0; i < len; i++) {
                AccessControlEntryObjectClientBean entry = (AccessControlEntryObjectClientBean) socb[i];
                AccessControlListObjectClientBean acl = entry.getAcl();
                if (acl != null) {
                    acl.removeAccessControlEntryObject(entry);
                } else {
                    // An entry whose ACL cannot be read is reported with code 403 through
                    // ExceptionUtils.
                    ExceptionUtils.handleException("No access to all ACLs you needed",
                            "valdator.roi.remote.exception.NoAccessToAllAcl", 403);
                }
            }
        }
    }

    @Override
    public void close() throws Exception {
        execute(sessionController);
    }
}
