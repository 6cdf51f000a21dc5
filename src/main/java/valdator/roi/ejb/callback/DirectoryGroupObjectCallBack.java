/*
 * Runs the directory group lifecycle hooks. They check the world group outside synchronization,
 * keep the owner unique name in step with the group name, apply member additions and removals
 * passed as system options, and send creates, updates and deletes to the admin sync service. After
 * create, a scope ACL named ACL_GROUP_ plus the group UUID is found or built. Before delete, ACL
 * entries and members are cleared, and the group's own ACL is deleted when its used count is zero.
 * The noAdminSyncFor_ marker in the session's AdminSyncGenericCache is set around create and
 * delete work, and executeAfterUpdate skips its own sync while that marker exists.
 */
package valdator.roi.ejb.callback;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GroupMemberRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GroupMemberRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.PermissionBundleObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AclUserResolver;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.interfaces.adminsync.AdminSyncServiceCaller;

import java.util.Vector;

public class DirectoryGroupObjectCallBack extends CustomDirectoryObjectCallBack {

	public static final String METADB_BASE = "MAIN_GROUP_MANAGEMENT";

	/**
	 * An absent isFolder attribute defaults to true, and the owner unique name is always copied
	 * from the definition's name before the parent hook runs.
	 */
	@Override
	public void executeBeforeCreate(final SessionController sessionController, final SuperObjectClientBeanDefinition def) throws Exception {
		final DirectoryGroupObjectClientBeanDefinition gDef = (DirectoryGroupObjectClientBeanDefinition) def;
		if (gDef.getIsFolderAV() == null) {
			gDef.setIsFolder(true);
		}
		gDef.setOwnerUniqueName(gDef.getName());
		super.executeBeforeCreate(sessionController, def);
	}

	/**
	 * The world-group check is skipped while the session is in synchronization. After it,
	 * syncObject runs first with the delete flag, then ACL entries and direct members are removed,
	 * then the group's own ACL is handled, and the parent hook runs last, all while the marker is
	 * set.
	 */
	@Override
	public void executeBeforeDelete(final SessionController sessionController, final SuperObjectClientBeanDefinition def,
																	final SuperObjectClientBean clientBean) throws Exception {
		if (!sessionController.isInSychronization() && sessionController.isWorldGroup((DirectoryGroupObjectClientBean) clientBean)) {
			ExceptionUtils.handleException("World group must not be changed", "valdator.roi.remote.exception.NoAccess",
							21);
		}
    GenericCache gc = null;
    // marker in the session cache that suppresses a nested admin sync for this object
    String adminSyncKey = "noAdminSyncFor_" + ((GlobalObjectClientBean) clientBean).getId();
    try {
      gc = GenericCache.getInstance("AdminSyncGenericCache_" + sessionController.getSessionId(), 10000, 1000000, 8000000);
      gc.put(adminSyncKey, "");
      System.err.println("put (Delete): "+adminSyncKey);
  		final AdminSyncServiceCaller assu = new AdminSyncServiceCaller();
  		assu.syncObject(sessionController, (GlobalObjectClientBean) clientBean, null, null, null, true, def.getAllSystemOption(), "executeBeforeDelete");
  		final DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean) clientBean;
  		AclUserResolver.removeAllEntrysFromDirectoryObject(group);
  		group.removeMembers(group.getDirectMembers());
  		final AccessControlListObjectClientBean acl = group.getAcl();
  		final String uuid = group.getUUID();
  		// the group's own ACL is deleted once nothing uses it anymore
  		if (acl.getName().equals("ACL_GROUP_" + uuid)) {
  			// The group is moved to the private ACL before counting, so getAclUsedCount runs after
  			// this group has been switched off its own ACL; the ACL is deleted only at a count of
  			// zero.
  			group.setAcl(sessionController.getAclByName("private"));
  			final long counter = sessionController.getAclUsedCount(acl);
  			if (counter == 0) {
  				acl.delete();
  			}
  		}
  		super.executeBeforeDelete(sessionController, def, clientBean);
    }
    finally {
      if(gc != null && gc.contains(adminSyncKey)) {
        System.err.println("remove (Delete): "+adminSyncKey); 
        gc.remove(adminSyncKey);
      }
    }
	}

	/**
	 * Outside synchronization the world group is checked. A new name in the definition is mirrored
	 * into the owner unique name, and member changes from the system options are applied before
	 * the parent hook runs.
	 */
	@Override
	public void executeBeforeUpdate(final SessionController sessionController, final SuperObjectClientBeanDefinition def,
																	final SuperObjectClientBean clientBean) throws Exception {
		if (!sessionController.isInSychronization() && sessionController.isWorldGroup((DirectoryGroupObjectClientBean) clientBean)) {
			ExceptionUtils.handleException("World group must not be changed", "valdator.roi.remote.exception.NoAccess",
							21);
		}
		final AttributeValue av = def.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE);
    if (av != null) {
      def.setAttribute(DirectoryGroupObjectClientBean.OWNERUNIQUENAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(av.getString()));
    }
    this.addOrRemoveMembers(sessionController, (DirectoryGroupObjectClientBeanDefinition) def, (DirectoryGroupObjectClientBean) clientBean);
		super.executeBeforeUpdate(sessionController, def, clientBean);
	}

	/**
	 * The scope ACL is set up before members are touched and before the marker exists. An existing
	 * ACL with this name is reused unchanged; otherwise one is created with admins-affected set
	 * and a single granted entry giving the group the AG_PB_READ bundle.
	 */
	@Override
	public void executeAfterCreate(final SessionController sessionController, final SuperObjectClientBeanDefinition def,
																 final SuperObjectClientBean clientBean) throws Exception {
    GenericCache gc = null;
    String adminSyncKey = "noAdminSyncFor_" + ((GlobalObjectClientBean) clientBean).getId();
		final DirectoryGroupObjectClientBean ducb = (DirectoryGroupObjectClientBean) clientBean;
		final String aclName = "ACL_GROUP_" + ducb.getUUID();
		AccessControlListObjectClientBean acl = sessionController.getAclByName(aclName);
		// create the group's scope ACL granting read access to the group itself
		if (acl == null) {
			final AccessControlListObjectClientBeanDefinition aclDef = new AccessControlListObjectClientBeanDefinition(sessionController);
			aclDef.setName(aclName);
			aclDef.setAttribute(AccessControlListObjectClientBean.ADMINSAFFECTED_ATTRIBUTE, AttributeValue.newAttributeValueObject(true));

			acl = (AccessControlListObjectClientBean) sessionController.createGlobalObject(aclDef);
			final AccessControlEntryObjectClientBeanDefinition ace = new AccessControlEntryObjectClientBeanDefinition(sessionController);
			ace.setGranted(true);
			ace.setGrantee(ducb);
			final PermissionBundleObjectClientBean pb = sessionController.getPermissionBundleByName("AG_PB_READ");
			ace.addPermissionBundle(pb);
			acl.grantOrRevokeAccess(ace);
		}
		((DirectoryGroupObjectClientBean) clientBean).setScopeAcl(acl);

    try {
      // Member changes run inside the try but before gc is assigned, so if they fail the finally
      // block finds gc null and has nothing to remove.
      this.addOrRemoveMembers(sessionController, (DirectoryGroupObjectClientBeanDefinition) def, (DirectoryGroupObjectClientBean) clientBean);
      gc = GenericCache.getInstance("AdminSyncGenericCache_" + sessionController.getSessionId(), 10000, 1000000, 8000000);
      gc.put(adminSyncKey, "");
      System.err.println("put (create): "+adminSyncKey);
      super.executeAfterCreate(sessionController, def, clientBean);
  		final AdminSyncServiceCaller assu = new AdminSyncServiceCaller();
  		assu.syncObject(sessionController, (GlobalObjectClientBean) clientBean, null, null, null, false, def.getAllSystemOption(), "executeAfterCreate");
    }
    finally {
      if(gc != null && gc.contains(adminSyncKey)) {
        System.err.println("remove (create): "+adminSyncKey); 
        gc.remove(adminSyncKey);
      }
    }
	}

	/**
	 * Same two paths as in the ACL callback. With no marker it sets one, runs the parent hook and
	 * syncs with the new and old name; with a marker present it only runs the parent hook.
	 */
	@Override
	public void executeAfterUpdate(final SessionController sessionController, final SuperObjectClientBeanDefinition def,
																 final SuperObjectClientBean clientBean) throws Exception {
		GenericCache gc = null;
		String adminSyncKey = "noAdminSyncFor_" + ((GlobalObjectClientBean) clientBean).getId();
		String name = ((GlobalObjectClientBean) clientBean).getName();
		final AttributeValue av = def.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE);
		String oldName = null;
		// A definition carrying a name makes that the new name and the bean's getName the old one,
		// e.g. "A" and "B" give name "B", oldName "A"; otherwise oldName stays null.
		if (av != null) {
			oldName = name;
			name = av.getString();
		}
		// Fetched outside the try, so a failure here propagates before the parent hook runs.
		gc = GenericCache.getInstance("AdminSyncGenericCache_" + sessionController.getSessionId(), 10000, 10000, 80000);
		if(!gc.contains(adminSyncKey)) {
			try {
				System.err.println("put (Update): "+adminSyncKey);
				gc.put(adminSyncKey, "");
				super.executeAfterUpdate(sessionController, def, clientBean);
        final AdminSyncServiceCaller assu = new AdminSyncServiceCaller();
        assu.syncObject(sessionController, (GlobalObjectClientBean) clientBean, null, name, oldName, false, def.getAllSystemOption(), "executeAfterUpdate");
			}
			finally {
				if(gc != null && gc.contains(adminSyncKey)) {
					System.err.println("remove (Update) : "+adminSyncKey); 
					gc.remove(adminSyncKey);
				}
			}  
		}
		else {
			super.executeAfterUpdate(sessionController, def, clientBean);
		}
	}

  /**
   * Both helpers run, removals before additions, and resolveAffectedAcls is called once, only if
   * at least one of them reports a change.
   */
  private void addOrRemoveMembers(final SessionController sessionController, final DirectoryObjectClientBeanDefinition def,
                                  final DirectoryGroupObjectClientBean group) throws Exception {
    boolean resolveAcls = false;
    if (this.removeMembers(sessionController, def, group)) {
      resolveAcls = true;
    }
    if (this.addMember(sessionController, def, group)) {
      resolveAcls = true;
    }
    if (resolveAcls) {
      sessionController.resolveAffectedAcls(group);
    }
  }

  /**
   * Reads the groupRemoveMembers system option as an array of directory objects and removes each.
   * It returns true and sets PerformUpdateCallbacks whenever that array is non-null, even when it
   * is empty or none of its objects were members.
   */
  private boolean removeMembers(final SessionController sessionController, final DirectoryObjectClientBeanDefinition def,
      final DirectoryGroupObjectClientBean group) throws Exception {
    // The world-group check is repeated here because executeAfterCreate reaches this helper
    // without passing through executeBeforeUpdate's check.
    if (!sessionController.isInSychronization() && sessionController.isWorldGroup(group)) {
      ExceptionUtils.handleException("World group must not be changed", "valdator.roi.remote.exception.NoAccess",
          21);
    }
    boolean b = false;
    if (def.getSystemOption("groupRemoveMembers") != null) {
      final DirectoryObjectClientBean[] dObjects = (DirectoryObjectClientBean[]) def.getSystemOption("groupRemoveMembers");
      if (dObjects != null) {
        final int len = dObjects.length;
        for (int i = 0; i < len; i++) {
          this.onlyRemoveMember(sessionController, group, dObjects[i]);
        }
        def.setSystemOption("PerformUpdateCallbacks", "");
        b = true;
      }
    }
    return b;
  }

  /**
   * Null entries are skipped, and an object with no member relation to the group is left alone.
   * When several relations match, only the first one returned is removed.
   */
  private void onlyRemoveMember(final SessionController sessionController, final DirectoryGroupObjectClientBean group,
      final DirectoryObjectClientBean dObject) throws Exception {
    if (dObject != null) {
      final RelationObjectClientBean[] relArr = group.getRelations(GroupMemberRelationObjectClientBean.CLASS_NAME,
          RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, dObject);
      if (relArr != null && relArr.length > 0) {
        group.removeRelationship(relArr[0]);
      }
    }
  }

	/**
	 * Returns true only when at least one listed object is not yet a direct member. For example, a
	 * list [A, B] with A already a member leads to one addRelationship call with [B], which also
	 * sets PerformUpdateCallbacks.
	 */
	private boolean addMember(final SessionController sessionController, final DirectoryObjectClientBeanDefinition def,
			final DirectoryGroupObjectClientBean group) throws Exception {
		if (!sessionController.isInSychronization() && sessionController.isWorldGroup(group)) {
			ExceptionUtils.handleException("World group must not be changed", "valdator.roi.remote.exception.NoAccess",
							21);
		}
		boolean b = false;
		if(def.getSystemOption("groupAddMembers") != null) {
			final DirectoryObjectClientBean[] dObjects = (DirectoryObjectClientBean[]) def.getSystemOption("groupAddMembers");
			boolean primaryGroup = false;
			// The flag is read from the groupAddMembersPrimaryGroup option; a missing or
			// non-Boolean value leaves primaryGroup
			// false.
			if (def.getSystemOption("groupAddMembersPrimaryGroup") != null) {
				try {
					primaryGroup = (Boolean) def.getSystemOption("groupAddMembersPrimaryGroup");
				} catch (final Exception e) {
				}
			}
			// One relation definition is shared by every new member, so all members added in this
			// call get the same primary group flag.
			final GroupMemberRelationObjectClientBeanDefinition rel = new GroupMemberRelationObjectClientBeanDefinition(sessionController);
	
			final Vector<DirectoryObjectClientBean> membersArr = new Vector<>();
			DirectoryObjectClientBean[] dObjectsNoGroupMembers = null;
	
			// only objects that are not yet direct members get a new relation
			if (dObjects != null) {
				int len = dObjects.length;
				for (int i = 0; i < len; i++) {
					if (!group.isDirectMember(dObjects[i])) {
						membersArr.addElement(dObjects[i]);
					}
				}
	
				len = membersArr.size();
				if (len > 0) {
					dObjectsNoGroupMembers = new DirectoryObjectClientBean[len];
					for (int i = 0; i < len; i++) {
						final DirectoryObjectClientBean groupMember = membersArr.elementAt(i);
						dObjectsNoGroupMembers[i] = groupMember;
					}
				}
			}
	
			if (dObjectsNoGroupMembers != null && dObjectsNoGroupMembers.length > 0) {
				rel.setPrimaryGroup(primaryGroup);
				group.addRelationship(dObjectsNoGroupMembers, rel);
				def.setSystemOption("PerformUpdateCallbacks", "");
				b = true;
			}
		}
		return b;
	}

}
