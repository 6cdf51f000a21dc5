/*
 * Client-side bean for access control lists, whose attributes hold the owner name and the shared
 * and admins-affected flags. Changes to entries follow two paths. Grants and revokes are collected
 * into one fresh AccessControlListObjectClientBeanDefinition and sent in a single update, while
 * removals and entry lookups go straight to the remote ACL interface with the session controller.
 * The bean also guards its lifecycle: it checks the folder an ACL is added to and refuses
 * trash-style deletion. It can also resolve the ACL's granted entries into a flat, duplicate-free
 * list of users.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.interfaces.remote.AccessControlListObjectRemote;
import valdator.roi.search.SearchClass;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@ObjDoc(groups = ObjDoc.Group.ADMINISTRATION, description = "Client Bean for the AccessControlListObject Class")
public class AccessControlListObjectClientBean extends GlobalObjectClientBean implements Serializable {

    /**
     * Class key used when definitions and searches are built for ACL objects.
     */
    public static String CLASS_NAME = "ACCESSCONTROLLISTOBJECT";

    public static String OWNERUNIQUENAME_ATTRIBUTE = "OWNERUNIQUENAME";
    public static String SHARED_ATTRIBUTE = "SHARED";
    public static String ADMINSAFFECTED_ATTRIBUTE = "ADMINSAFFECTED";

    /**
     * Access level names available for entries; none of them is read inside this class.
     */
    public static final String ACL_ALL = "ALL";
    public static final String ACL_READ = "READ";
    public static final String ACL_CHECK_OUT = "CHECK_OUT";
    public static final String ACL_WRITE = "WRITE";
    public static final String ACL_PROTECTED = "PROTECTED";

    @ObjDocAttribute("Return the name of the Object")
    public String getOwnerUniqueName() throws Exception {
        return getAttribute(OWNERUNIQUENAME_ATTRIBUTE).getString();
    }

    public void setOwnerUniqueName(String value) throws Exception {
        setAttribute(OWNERUNIQUENAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    @ObjDocAttribute("get shared attribute")
    public boolean getShared() throws Exception {
        return getAttribute(SHARED_ATTRIBUTE).getBoolean();
    }

    public void setShared(boolean value) throws Exception {
        setAttribute(SHARED_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    @ObjDocAttribute("get admins affected attribute (acl is also affecting admins)")
    public boolean getAdminsAffected() throws Exception {
        return getAttribute(ADMINSAFFECTED_ATTRIBUTE).getBoolean();
    }

    public void setAdminsAffected(boolean value) throws Exception {
        setAttribute(ADMINSAFFECTED_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    @Override
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new AccessControlListObjectClientBeanDefinition(sessionController);
    }

    public void grantOrRevokeAccess(AccessControlEntryObjectClientBeanDefinition aceDef) throws Exception {
        grantOrRevokeAccess(new AccessControlEntryObjectClientBeanDefinition[] { aceDef });
    }

    /**
     * A null array does nothing, and every element is dereferenced, so each element must be
     * non-null.
     */
    public void grantOrRevokeAccess(AccessControlEntryObjectClientBeanDefinition[] aceDef) throws Exception {
        if (aceDef != null) {
            // A new definition is built on each call, so entries queued here never mix with an
            // earlier call's.
            AccessControlListObjectClientBeanDefinition aclDef = (AccessControlListObjectClientBeanDefinition) getNewDefinition(sessionController);
            aclDef.setSystemOption("PerformUpdateCallbacks", "");
            int len = aceDef.length;
            for (int i = 0; i < len; i++) {
                // Each entry is bound to this ACL before it is queued, so the server can tell
                // which list the entry changes.
                aceDef[i].setAcl(this);
                aclDef.addGranteeOrRevokeeAceDefinition(aceDef[i]);
            }
            // All queued entries reach the server in this single update rather than one update per
            // entry.
            update(aclDef);
        }
    }

    public void removeAccessControlEntryObject(AccessControlEntryObjectClientBean ace) throws Exception {
        AccessControlListObjectRemote remAcl = (AccessControlListObjectRemote) getRemoteReference();
        remAcl.removeAccessControlEntryObject(sessionController, this, ace);
    }

    /**
     * Null elements are skipped, and each remaining entry costs its own remote call, so a failure
     * part-way leaves the earlier entries already removed.
     */
    public void removeAccessControlEntryObject(AccessControlEntryObjectClientBean[] aces) throws Exception {
        if (aces != null) {
            int len = aces.length;
            for (int i = 0; i < len; i++) {
                if (aces[i] != null)
                    removeAccessControlEntryObject(aces[i]);
            }
        }
    }

    public void removeAllAccessControlEntryObject() throws Exception {
        AccessControlListObjectRemote remAcl = (AccessControlListObjectRemote) getRemoteReference();
        remAcl.removeAllAccessControlEntryObject(sessionController, this);
    }

    @ObjDocAttribute("All access control entries of this ACL")
    public AccessControlEntryObjectClientBean[] getAccessControlEntries() throws Exception {
        AccessControlListObjectRemote remAcl = (AccessControlListObjectRemote) getRemoteReference();
        return remAcl.getAccessControlEntries(sessionController, this);
    }

    public AccessControlEntryObjectClientBean[] getAccessControlEntries(DirectoryObjectClientBean grantee) throws Exception {
        AccessControlListObjectRemote remAcl = (AccessControlListObjectRemote) getRemoteReference();
        return remAcl.getAccessControlEntries(sessionController, this, grantee);
    }

    /**
     * Empty on purpose: when an object moves, this bean itself does nothing about leaving an ACL.
     */
    @Override
    public void leaveAclAfterMove(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def) throws Exception {

    }

    /**
     * Finds objects governed by this ACL that carry an expiration date and are filed in no folder.
     */
    public GlobalObjectClientBean[] getAllDeletedObjects() throws Exception {
        GlobalObjectClientBean[] objects = null;

        SearchClass sc = new SearchClass(sessionController);
        sc.setBindOn();
        sc.setClassname(new String[] { GlobalObjectClientBean.CLASS_NAME });
        // An expiration date after the epoch is treated as the mark of a deleted object.
        sc.setAttributeGREATER_THAN(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE, new Date(0), false);
        sc.setAttributeEQUAL(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.ACL_ATTRIBUTE, this, false);
        sc.setSearchClauseAND();

        // Drops every id that appears as the right object of a folder relation, leaving only
        // objects no folder holds.
        sc.setAttributeNOT_IN(
                GlobalObjectClientBean.CLASS_NAME,
                GlobalObjectClientBean.ID_ATTRIBUTE,
                "select ccc.RIGHTOBJECT from relationobject ccc, folderrelationobject ddd where ccc.id = ddd.id",
                false);
        sc.setSearchClauseAND();

        // The search runs only after all clauses are set; reordering these calls changes the
        // query.
        sc.openSearch(GlobalObjectClientBean.CLASS_NAME);

        System.err.println("getAllDeletedObjects SQL : " + sc.getSQL());

        objects = sc.getItems();

        return objects;
    }

    @Override
    public void executeBeforeItemAdded(SessionController sessionController, GlobalObjectClientBean lo, GlobalObjectClientBean ro,
            SuperObjectClientBeanDefinition relDef) throws Exception {
        // ACL must be created in the Folder .../administration/role
        if (!sessionController.isInSychronization()) {
            // The path compared after lowercasing, so a folder path in any letter case passes.
            String pathPrefix = "/valdator/roi/administration/role";
            String loFolderPath = null;

            // When the folder path lookup throws, and that includes a null path whose toLowerCase
            // call fails, loFolderPath stays null and the placement check is skipped.
            try {
                loFolderPath = lo.getAnyFolderPath().toLowerCase();
            } catch (Exception e) {
                // no folder path available: the check is skipped
            }

            // This check runs only outside synchronization. Example: a path of
            // "/Valdator/ROI/Administration/Role/Sales" becomes lowercase and passes, while
            // "/valdator/roi/users" is reported as the wrong folder.
            if (loFolderPath != null && !loFolderPath.startsWith(pathPrefix)) {
                ExceptionUtils.handleException("Wrong folder for an ACL", "valdator.roi.remote.exception.WrongFolderForObject", 65);
            }
        }
        // The inherited hook runs after the folder check, whether or not that check ran.
        super.executeBeforeItemAdded(sessionController, lo, ro, relDef);
    }

    @ObjDocAttribute("Return all granted users for this acl")
    public DirectoryUserObjectClientBean[] getAllGrantedUsers() throws Exception {
        return getAllGrantedUsers(false);
    }

    @ObjDocAttribute("Return all granted users for this acl")
    public DirectoryUserObjectClientBean[] getAllGrantedUsersWithoutLock() throws Exception {
        return getAllGrantedUsers(true);
    }

    /**
     * Only granted entries count. Group grantees expand to all their user members, and ids in done
     * stop duplicates. Example: entries granting group G with users A and B, plus A directly, give
     * [A, B]. With hideLockedUsers set, a locked user is skipped and never recorded in done.
     * Returns null, not an empty array, when nobody qualifies.
     */
    public DirectoryUserObjectClientBean[] getAllGrantedUsers(boolean hideLockedUsers) throws Exception {
        List<DirectoryUserObjectClientBean> userRet = new ArrayList<DirectoryUserObjectClientBean>();
        Set<Long> done = new HashSet<Long>();
        AccessControlEntryObjectClientBean[] entries = getAccessControlEntries();
        if (entries != null) {
            for (AccessControlEntryObjectClientBean entry : entries) {
                if (entry.getGranted()) {
                    DirectoryObjectClientBean grantee = null;
                    // A grantee that cannot be resolved is swallowed here, and its entry is
                    // skipped.
                    try {
                        grantee = entry.getGrantee();
                    } catch (Exception e) {
                    }
                    if (grantee != null) {
                        if (grantee instanceof DirectoryGroupObjectClientBean) {
                            DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean) grantee;
                            DirectoryObjectClientBean[] users = group.getAllUserMembers();
                            if (users != null) {
                                for (DirectoryObjectClientBean user : users) {
                                    if (!done.contains(user.getId()) && (!hideLockedUsers || !user.isLocked())) {
                                        // Group members arrive as DirectoryObjectClientBean and
                                        // are cast, so a member that is not a user bean would fail
                                        // here.
                                        userRet.add((DirectoryUserObjectClientBean) user);
                                        done.add(user.getId());
                                    }
                                }
                            }
                        } else {
                            // A grantee that is not a group is cast as a user.
                            if (!done.contains(grantee.getId()) && (!hideLockedUsers || !grantee.isLocked())) {
                                userRet.add((DirectoryUserObjectClientBean) grantee);
                                done.add(grantee.getId());
                            }
                        }
                    }
                }
            }
        }
        if (userRet.size() > 0)
            return userRet.toArray(new DirectoryUserObjectClientBean[0]);
        return null;
    }

    @Override
    public void delete(SuperObjectClientBeanDefinition def) throws Exception {
        // Trash-style deletion, requested by the SetExpirationDateInsteadOfDelete system option,
        // is reported as not allowed. A null definition or one without the option goes on to the
        // normal delete.
        if (def != null && def.getSystemOption("SetExpirationDateInsteadOfDelete") != null) {
            ExceptionUtils.handleException("ACL can not be put into the trash, but only deleted directly",
                    "valdator.roi.remote.exception.NotAllowed", 20);
        }

        super.delete(def);
    }

}
