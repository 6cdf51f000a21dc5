/*
 * Lifecycle callback for access control list objects, run by the object framework around create,
 * update and delete. Before create and update, the definition's owner unique name follows the ACL
 * name. The ACE definitions carried by the definition are created as internal objects bound to
 * this ACL, and the session then resolves the ACL again. Before delete, any remaining object
 * references are removed by direct SQL, and deletion is refused if references are still counted;
 * then the entries are removed and the ACL is dropped from AclUserResolver. Each hook ends by
 * delegating to the superclass.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AclUserResolver;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.BaseDatabaseImpl;
import valdator.roi.ejb.database.common.DatabaseUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class AccessControlListObjectCallBack extends CustomGlobalObjectCallBack {
	public void executeBeforeCreate(SessionController sc,
			SuperObjectClientBeanDefinition def) throws Exception {
		// The owner unique name is copied from the name, so a new ACL starts with both equal.
		AccessControlListObjectClientBeanDefinition gDef = (AccessControlListObjectClientBeanDefinition) def;
		gDef.setOwnerUniqueName(gDef.getName());
		super.executeBeforeCreate(sc, def);
	}

	public void executeAfterCreate(SessionController sc,
			SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean)
			throws Exception {
		// Entries are created after the ACL bean exists, so entries without an explicit ACL can be
		// bound to it; resolveAcl below runs even when no entries were given.
		grantOrRevokeAccess(
				sc,
				(AccessControlListObjectClientBeanDefinition) def,
				(AccessControlListObjectClientBean) clientBean);
		sc
				.resolveAcl((AccessControlListObjectClientBean) clientBean);
    super.executeAfterCreate(sc, def, clientBean);
	}

	/**
	 * Resolves the permission bundles of each ACE definition in def and creates it as an internal
	 * object. A null or empty array does nothing, and resolveAcl is called only when at least one
	 * entry was created.
	 */
	private void grantOrRevokeAccess(SessionController sc,
			AccessControlListObjectClientBeanDefinition def,
			AccessControlListObjectClientBean acl) throws Exception {
		AccessControlEntryObjectClientBeanDefinition aces[] = def
				.getGranteeOrRevokeeAceDefinition();
		if (aces != null) {
			int len = aces.length;
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					aces[i].resolvePermissionBundles();
					// An entry that already names an ACL keeps it; only unset entries are bound to
					// this ACL.
					if (aces[i].getAttribute(AccessControlEntryObjectClientBean.ACL_ATTRIBUTE) == null) {
						aces[i].setAcl(acl);
					}
					sc.createInternalObject(aces[i]);
				}
				sc.resolveAcl(acl);
			}
		}
	}

	public void executeBeforeUpdate(SessionController sc,
			SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean)
			throws Exception {
		AccessControlListObjectClientBeanDefinition gDef = (AccessControlListObjectClientBeanDefinition) def;
		AttributeValue av = gDef
				.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE);
		// Only when the update carries a name is the owner unique name changed to follow it.
		if (av != null) {
			gDef.setOwnerUniqueName(av.getString());
		}
		// On update, entries are created before the change is stored, whereas on create this
		// happens after the object exists.
		grantOrRevokeAccess(
				sc,
				(AccessControlListObjectClientBeanDefinition) def,
				(AccessControlListObjectClientBean) clientBean);
		super.executeBeforeUpdate(sc, def, clientBean);
	}

	/**
	 * Losche alle AccessControlEntryObjects sowie alle Referenzen in jedwedem
	 * Objekt, das diese ACL in irgendeiner Form (Scopes inbegriffen) noch
	 * besitzen sollte
	 */
	public void executeBeforeDelete(SessionController sc,
			SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean)
			throws Exception {
		AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean) clientBean;
		// Reference cleanup runs only while the ACL is still in use; an unused ACL goes straight
		// to entry removal.
		if (sc.getAclUsedCount(acl) > 0L) {
			BaseDatabaseImpl dbi = (BaseDatabaseImpl) new DatabaseUtils().getDatabaseInterfaceImpl();
			// Stays true if the query finds no referencing object, which then counts as failure
			// because the used count was positive.
			boolean unchanged = true;
			try (Connection connection = new ConnectionUtils().getConnection();
					PreparedStatement ps = connection
							.prepareStatement(
									"select a.objectid from aclobjecttable a left outer join globalobject g on a.objectid = g.id where a.aclid = ?",
									ResultSet.TYPE_FORWARD_ONLY,
									ResultSet.CONCUR_READ_ONLY);) {
				ps.setLong(1, acl.getId());
				try (ResultSet rs = ps.executeQuery();) {
					while (rs.next()) {
						unchanged = false;
						// Removes the ACL table rows of each referencing object id across all
						// scopes, on the same connection.
						dbi.deleteAclObjectTableAllScopes(connection, rs.getLong(1));
					}
				}
			}
			// Throws with code 402 when nothing was found to clean up or the recount is still
			// positive; e.g. a count of 2 with two rows cleaned passes only if the recount is 0.
			if (unchanged || sc.getAclUsedCount(acl) > 0L) {
				throw ExceptionUtils
						.get(
								"ACL couldn't be deleted, it has a reference to an object",
								"valdator.roi.remote.exception.AclHasReference", 402);
			}
		}
		// Entries and the resolver's record of this ACL are removed before the superclass delete
		// hook runs.
		acl.removeAllAccessControlEntryObject();
		AclUserResolver.removeAcl(acl);
		super.executeBeforeDelete(sc, def, clientBean);
	}

	public void executeAfterUpdate(SessionController sc,
			SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean)
			throws Exception {
		sc
				.resolveAcl((AccessControlListObjectClientBean) clientBean);
		super.executeAfterUpdate(sc, def, clientBean);
	}
}
