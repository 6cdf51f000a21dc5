/*
 * Lifecycle hooks for directory user objects: each override runs its own checks and side effects,
 * then hands on to the CustomDirectoryObjectCallBack handling. Before create and before update,
 * checkRole requires an admin-enabled session whenever role attributes are in the definition.
 * Update also adjusts the definition: it drops an unchanged admin flag, derives the unique name,
 * pushes a new ACL onto profile objects and moves credentials. After create assigns a user
 * sequence from the database. Before delete reassigns references to a child user and removes
 * folders, quota, credential, profiles, access counters, access control entries and the sequence.
 */
package valdator.roi.ejb.callback;

import valdator.roi.common.utils.JavaUtil;
import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.ContentQuotaObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AccessCounterUtils;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueDirectoryObjectClientBean;
import valdator.roi.ejb.common.BaseCredentialManager;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.CredentialConfig;
import valdator.roi.ejb.common.CredentialManager;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.EventAssistanceUtils;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserSequenceUtils;
import valdator.roi.interfaces.adminsync.AdminSyncServiceCaller;
import valdator.roi.search.SearchClass;

import java.sql.Connection;

public class DirectoryUserObjectCallBack extends CustomDirectoryObjectCallBack {

	/**
	 * The role check runs before the default role is filled in. A caller that sends no role
	 * attributes therefore passes without admin rights, even though a default role is then added.
	 */
	@Override
	public void executeBeforeCreate(final SessionController sessionController, final SuperObjectClientBeanDefinition def)
			throws Exception {
		checkRole(sessionController, def);
		if (def.getAttribute(DirectoryUserObjectClientBean.DEFAULTROLE_ATTRIBUTE) == null) {
			// When no default role is given, the default role refers to the directory object with
			// the definition's own id.
			def.setAttribute(DirectoryUserObjectClientBean.DEFAULTROLE_ATTRIBUTE,
					new AttributeValueDirectoryObjectClientBean(def.getId()));
		}
		super.executeBeforeCreate(sessionController, def);
	}

	@Override
	public void executeBeforeUpdate(final SessionController sessionController,
			final SuperObjectClientBeanDefinition def, final SuperObjectClientBean clientBean) throws Exception {
		checkRole(sessionController, def);
		DirectoryUserObjectClientBean duocb = (DirectoryUserObjectClientBean) clientBean;
		// This rejection applies only to users that are already admin-enabled. If the incoming
		// system flags include SYSTEMFLAG_SPECIALBEHAVIOUR, the update is reported as NotAllowed
		// with code 20.
		if (duocb.getAdminenabled()) {
			AttributeValue sysFlagsAttr = def.getAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE);
			if (sysFlagsAttr != null) {
				// The cast assumes the system flags attribute holds a Long.
				long sysFlags = ((Long) sysFlagsAttr.getAttributeValue()).longValue();
				if ((sysFlags & GlobalObjectClientBean.SYSTEMFLAG_SPECIALBEHAVIOUR) > 0) {
					ExceptionUtils.handleException("admin user cannot be set as read only users",
							"valdator.roi.remote.exception.NotAllowed", 20);
				}
			}
		}

		// This check is skipped during synchronization. Otherwise, when the edited user is the
		// main admin, only a session that is itself main admin may change it.
		if (!sessionController.isInSychronization() && sessionController.isMainAdmin(duocb.getId(), duocb.getId())
				&& !sessionController.isMainAdmin()) {
			ExceptionUtils.handleException("Only main admin is allowed to change the main admin",
					"valdator.roi.remote.exception.NoAccess", 21);
		}
		AttributeValue av = def.getAttribute(DirectoryUserObjectClientBean.ADMINENABLED_ATTRIBUTE);
		// An admin flag equal to the stored value is removed from the definition, so only a real
		// change stays. executeAfterUpdate resolves admin ACLs only when this attribute is still
		// present.
		if (av != null && av.getBoolean() == duocb.getAdminenabled()) {
			def.removeAttribute(DirectoryUserObjectClientBean.ADMINENABLED_ATTRIBUTE);
		}
		// set the acl in all user profile objects
		av = def.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE);
		if (av != null) {
			AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean) av
					.getGlobalObjectClientBean(sessionController);
			long aclid = acl.getId();
			GlobalObjectClientBean[] profiles = duocb.getUserProfileObjects();
			if (profiles != null) {
				int len = profiles.length;
				for (int i = 0; i < len; i++) {
					if (profiles[i] != null) {
						// Each non-null profile gets the new ACL when it has none or one with a
						// different id. For example, new ACL id 7 replaces id 5, but a profile
						// already on 7 is left untouched.
						if ((profiles[i].getAcl() == null)
								|| ((profiles[i].getAcl() != null) && (profiles[i].getAcl().getId().longValue() != aclid))) {
							profiles[i].setAcl(acl);
						}
					}
				}
			}
		}
		// check if the name was changed. if yes the uniquename must be
		// updated
		av = def.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE);
		if (av != null) {
			// The unique name is the upper-cased new name, so "Sales" gives "SALES", keeping it in
			// step with renames.
			def.setAttribute(DirectoryUserObjectClientBean.UNIQUENAME_ATTRIBUTE,
					AttributeValue.newAttributeValueObject(av.getString().toUpperCase()));
		}
		// changing of the credential manager change all crendential objects
		// from one manager to the other
		String oldCred = duocb.getCredentialManager();
		String newCred = null;
		try {
			// With no credential manager attribute the chained getString call throws. The catch
			// leaves newCred null, so no credential change happens.
			newCred = def.getAttribute(DirectoryUserObjectClientBean.CREDENTIALMANAGER_ATTRIBUTE).getString();
		} catch (Exception e) {
			// NOP
		}
		// The comparison ignores case, so switching from "LDAP" to "ldap" does not move
		// credentials.
		if (newCred != null && !oldCred.equalsIgnoreCase(newCred)) {
			// alter credential
			sessionController.changeCredential(duocb.getName(), oldCred, newCred);
		}
		super.executeBeforeUpdate(sessionController, def, clientBean);
	}

	/**
	 * Setting the default role or associated roles requires an admin-enabled session; otherwise
	 * NoAccess with code 21 is reported through ExceptionUtils.
	 */
	private void checkRole(final SessionController sessionController, final SuperObjectClientBeanDefinition def)
			throws Exception {
		if ((def.getAttribute(DirectoryUserObjectClientBean.DEFAULTROLE_ATTRIBUTE) != null)
				|| (def.getAttribute(DirectoryUserObjectClientBean.ASSOCIATEDROLES_ATTRIBUTE) != null)) {
			if (!sessionController.isAdminEnabled()) {
				ExceptionUtils.handleException("No Access", "valdator.roi.remote.exception.NoAccess", 21);
			}
		}
	}

	@Override
	public void executeAfterCreate(final SessionController sessionController,
			final SuperObjectClientBeanDefinition def, final SuperObjectClientBean clientBean) throws Exception {
		DirectoryUserObjectClientBean ducb = (DirectoryUserObjectClientBean) clientBean;
		// get a user sequence id and set it in the ducb object
		ConnectionUtils cu = null;
		// The user sequence is fetched on a fresh connection once the id exists. Failures go to
		// ExceptionUtils, and the connection is closed in the finally block with close errors
		// ignored.
		try {
			cu = new ConnectionUtils(sessionController);
			Connection conn = cu.getConnection();
			UserSequenceUtils usu = new UserSequenceUtils(conn);
			ducb.setUserSequence(usu.getUserSequence(ducb.getId()));
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		} finally {
			try {
				cu.closeConnection();
			} catch (Exception e) {
				// NOP
			}
		}
		// if the created user is admin enabled all affected acls must be
		// resolved
		if (ducb.getAdminenabled()) {
			// Only a new admin-enabled user changes which ACLs count as admin-affected.
			sessionController.resolveAdminAffectedAcls();
		}
		super.executeAfterCreate(sessionController, def, clientBean);
	}

	@Override
	public void executeBeforeDelete(final SessionController sessionController,
			final SuperObjectClientBeanDefinition def, final SuperObjectClientBean clientBean) throws Exception {
		DirectoryUserObjectClientBean ducb = (DirectoryUserObjectClientBean) clientBean;

		// Deleting a user needs an admin-enabled session; otherwise the else branch reports
		// NoAccess with code 21 and nothing is removed.
		if (sessionController.isAdminEnabled()) {
			AdminSyncServiceCaller assu = new AdminSyncServiceCaller();
			// Synchronization is called before any related object is removed. It receives the
			// definition's system options and the caller label "executeBeforeDelete".
			assu.syncObject(sessionController, (GlobalObjectClientBean) clientBean, null, null, null, true,
					def.getAllSystemOption(), "executeBeforeDelete");
			DirectoryUserObjectClientBean childUser = null;
			// if the childUser is not set as system option take
			// the login user as child
			Object cuObj = def.getSystemOption("childUser");
			// The childUser option may hold a user bean or a user name. A resolved user is written
			// back as a bean so later calls with the same definition skip the name lookup. Without
			// one, the login user inherits the references.
			if (cuObj instanceof DirectoryUserObjectClientBean) {
				childUser = (DirectoryUserObjectClientBean) cuObj;
			} else if (cuObj instanceof String) {
				childUser = sessionController.getUserByName((String) cuObj);
			}
			if (childUser == null) {
				childUser = sessionController.getLoginUser();
			} else {
				// if child user is not null put it in the system option
				// to
				// spare the
				// next calls of this
				def.setSystemOption("childUser", childUser);
			}
			// delete the tmp folder
			FolderObjectClientBean tmp = null;
			try {
				// Profile lookups are wrapped in try blocks, so a user without a primary profile
				// or folder simply skips that step.
				tmp = ducb.getPrimrayUserProfile().getTmpFolder();
			} catch (Exception e) {
				// nop
			}
			if (tmp != null) {
				tmp.delete(def);
			}
			FolderObjectClientBean userHome = null;
			try {
				userHome = ducb.getPrimrayUserProfile().getHomeFolder();
			} catch (Exception e) {
				// NOP
			}
			if (userHome != null) {
				// With the deleteUserHome option the home folder is deleted. Otherwise it is
				// detached from /Home and moved under the login user's home at
				// MyFiles/removeedUsers/name(id), for example u1 with id 42 gives
				// MyFiles/removeedUsers/u1(42). That path is created with the ACL of the child
				// user's home folder.
				if (def.getSystemOption("deleteUserHome") != null) {
					userHome.delete(def);
				} else {
					FolderObjectClientBean home = (FolderObjectClientBean) sessionController
							.findGlobalObjectByPath("/Home");
					home.removeItem(userHome);
					RoiFileSystem rfs = new RoiFileSystem(sessionController);
					FolderObjectClientBean moveFolder = rfs.createFullpath(
							"MyFiles/removeedUsers/" + ducb.getName() + "(" + ducb.getId() + ")",
							sessionController.getLoginUser().getPrimrayUserProfile().getHomeFolder(),
							childUser.getPrimrayUserProfile().getHomeFolder().getAcl());
					moveFolder.addItem(userHome);
				}
			}
			// delete the content quota of the user if it exist
			if (ducb.getPrimaryUserProfile() != null) {
				ContentQuotaObjectClientBean quota = null;
				try {
					quota = ducb.getPrimrayUserProfile().getContentQuotaObject();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (quota != null) {
					quota.delete(def);
				}
			}
			// change all user object which refers to the deleted user
			changeObjectsAttributeToChildUser(sessionController, ducb, childUser,
					GlobalObjectClientBean.CREATOR_ATTRIBUTE);
			// Internal objects get only their creator switched to the child user. Global objects
			// have creator, owner and last modifier switched, so no reference stays on the deleted
			// user.
			changeInternalObjectsAttributeToChildUser(sessionController, ducb, childUser,
					InternalObjectClientBean.CREATOR_ATTRIBUTE);
			changeObjectsAttributeToChildUser(sessionController, ducb, childUser, GlobalObjectClientBean.OWNER_ATTRIBUTE);
			changeObjectsAttributeToChildUser(sessionController, ducb, childUser,
					GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE);

			// the credential manager deletes the credential object of the user
			CredentialConfig config = BaseCredentialManager.getCredentialConfig(ducb.getCredentialManager());
			// The credential manager is chosen from the user's configured manager name and removes
			// the credential by distinguished name.
			CredentialManager cm = BaseCredentialManager.getCredentialManager(config);
			cm.deleteCredential(sessionController, ducb.getDistinguishedName());

			// now the profile objects must be deleted
			GlobalObjectClientBean[] upos = ducb.getUserProfileObjects();
			if (upos != null) {
				int len = upos.length;
				for (int i = 0; i < len; i++) {
					// Profiles are deleted only after the folders and quota, which are reached
					// through the primary profile.
					upos[i].delete(def);
				}
			}
			AccessCounterUtils acu = new AccessCounterUtils(sessionController);
			acu.deleteAllAccessCounterUserObjects(ducb);
			deleteAllAccessControlEntriesFromUser(sessionController, ducb);
			ConnectionUtils cu = null;
			// Event-assistance entries keyed by the user sequence are removed before the sequence
			// is freed, while the number still belongs to this user.
			try {
				cu = new ConnectionUtils(sessionController);
				Connection conn = cu.getConnection();
				EventAssistanceUtils eau = new EventAssistanceUtils(conn);
				eau.deleteUserFromAllIds(ducb.getUserSequence());
				UserSequenceUtils usu = new UserSequenceUtils(conn);
				usu.freeUserSequence(ducb.getUserSequence());
			} catch (Exception e) {
				ExceptionUtils.handleException(e);
			} finally {
				try {
					cu.closeConnection();
				} catch (Exception e) {
					// NOP
				}
			}
			// The base class delete runs last, after all dependent objects are handled.
			super.executeBeforeDelete(sessionController, def, clientBean);
		} else {
			ExceptionUtils.handleException("No access to delete this user", "valdator.roi.remote.exception.NoAccess", 21);
		}
	}

	@Override
	public void executeAfterUpdate(final SessionController sessionController,
			final SuperObjectClientBeanDefinition def, final SuperObjectClientBean clientBean) throws Exception {
		String name = ((GlobalObjectClientBean) clientBean).getName();
		DirectoryUserObjectClientBean ducb = (DirectoryUserObjectClientBean) clientBean;
		// The user named "roi", in any letter case, may not be locked. A lock state above 0 in the
		// update is reported as NotAllowed with code 20, while 0 passes.
		if (name.equalsIgnoreCase("roi")) {
			AttributeValue avLock = def.getAttribute(GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE);
			if (avLock != null) {
				int lockState = avLock.getInteger();
				if (lockState > 0) {
					ExceptionUtils.handleException("User '" + name + "' lock is not allowed",
							"valdator.roi.remote.exception.NotAllowed", 20);
				}
			}
		}
		// For a renamed user, the new name from the definition is used for the credential paths;
		// otherwise the bean's current name is used.
		AttributeValue av = def.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE);
		if (av != null) {
			name = av.getString();
		}
		String userName = name;
		CredentialObject credential = new CredentialObject();
		credential.setUserName(userName);
		// The credential manager is looked up from a CredentialObject that carries only the user
		// name.
		CredentialManager credMan = BaseCredentialManager.getCredentialManager(credential);
		credMan.updatePaths(sessionController, userName);
		// This attribute is still present only when the admin flag really changed, because
		// executeBeforeUpdate removes an unchanged one.
		if (def.getAttribute(DirectoryUserObjectClientBean.ADMINENABLED_ATTRIBUTE) != null) {
			// if the user is not more admin enabled it must be removed from
			// the list
			if (!ducb.getAdminenabled()) {
				sessionController.removeAdminAffectedAcls(ducb);
			}
			// if the user was changed the admin affected acls must be
			// resolved an set in the aclhelper
			sessionController.resolveAdminAffectedAcls();
		}

		super.executeAfterUpdate(sessionController, def, clientBean);
	}

	/**
	 * Finds internal objects joined to access control entries whose grantee is this user, converts
	 * them to entry beans and deletes each one. A failed conversion leaves entryRet null, so
	 * nothing is deleted.
	 */
	private void deleteAllAccessControlEntriesFromUser(final SessionController sessionController,
			final DirectoryUserObjectClientBean ducb) throws Exception {
		InternalObjectClientBean[] goRet = null;
		SearchClass sc = new SearchClass(sessionController);
		sc.setBindOn();
		sc.setClassname(new String[] { InternalObjectClientBean.CLASS_NAME,
				AccessControlEntryObjectClientBean.CLASS_NAME });
		sc.setJoin(InternalObjectClientBean.CLASS_NAME, null,
				AccessControlEntryObjectClientBean.CLASS_NAME, null);
		sc.setAttributeEQUAL(AccessControlEntryObjectClientBean.CLASS_NAME,
				AccessControlEntryObjectClientBean.GRANTEE_ATTRIBUTE, ducb, false);
		sc.setSearchClauseAND();
		sc.openSearch(InternalObjectClientBean.CLASS_NAME,
				"DirectoryUserObjectCallBack.deleteAllAccessControlEntriesFromUser");
		goRet = sc.getItemsInternalObject();
		// The search is closed before any entry is deleted.
		sc.closeSearch();
		JavaUtil ju = new JavaUtil();
		AccessControlEntryObjectClientBean[] entryRet = null;
		try {
			entryRet = (AccessControlEntryObjectClientBean[]) ju.convertArray(goRet,
					AccessControlEntryObjectClientBean.class.getName());
		} catch (Exception e) {
			// NOP
		}
		if (entryRet != null) {
			int len = entryRet.length;
			for (int i = 0; i < len; i++) {
				if (entryRet[i] != null) {
					entryRet[i].delete();
				}
			}
		}
	}

	/**
	 * Every global object whose attributeName references the deleted user gets that attribute set
	 * to childUser. A null result leaves nothing to change.
	 */
	protected void changeObjectsAttributeToChildUser(final SessionController sessionController,
			final DirectoryUserObjectClientBean ducb, final DirectoryUserObjectClientBean childUser,
			final String attributeName)
			throws Exception {
		SuperObjectClientBean[] soArr = sessionController.getSuperObjectByAttribute(sessionController, attributeName,
				ducb, false, sessionController.getClassObject(GlobalObjectClientBean.CLASS_NAME));
		if (soArr != null) {
			int len = soArr.length;
			for (int i = 0; i < len; i++) {
				GlobalObjectClientBean gocb = (GlobalObjectClientBean) soArr[i];
				gocb.setAttribute(attributeName,
						AttributeValue.newAttributeValueObject(childUser));
			}
		}
	}

	/**
	 * Works like changeObjectsAttributeToChildUser, but searches the internal object class and
	 * casts to InternalObjectClientBean.
	 */
	protected void changeInternalObjectsAttributeToChildUser(final SessionController sessionController,
			final DirectoryUserObjectClientBean ducb, final DirectoryUserObjectClientBean childUser,
			final String attributeName)
			throws Exception {
		SuperObjectClientBean[] soArr = sessionController.getSuperObjectByAttribute(sessionController, attributeName,
				ducb, false, sessionController.getClassObject(InternalObjectClientBean.CLASS_NAME));
		if (soArr != null) {
			int len = soArr.length;
			for (int i = 0; i < len; i++) {
				InternalObjectClientBean incb = (InternalObjectClientBean) soArr[i];
				incb.setAttribute(attributeName,
						AttributeValue.newAttributeValueObject(childUser));
			}
		}
	}
}
