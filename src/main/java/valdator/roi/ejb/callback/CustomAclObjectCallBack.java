/*
 * Handles ACL object lifecycle events: it defaults the folder flag and sends each create, update
 * and delete to the admin sync service. Create and delete first put a marker keyed by object id
 * into the session's AdminSyncGenericCache. They then call the parent hook and syncObject, and
 * drop the marker again in finally. executeAfterUpdate checks that same marker first. While the
 * marker is present, as during a create or delete of the same object in the same session, it only
 * runs the parent hook and skips its own sync.
 */
package valdator.roi.ejb.callback;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.client.beans.CustomAclObjectClientBean;
import valdator.roi.ejb.client.beans.CustomAclObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.interfaces.adminsync.AdminSyncServiceCaller;

public class CustomAclObjectCallBack extends CustomAccessControlListObjectCallBack {

	public static final String METADB_BASE = "MAIN_ACL_MANAGEMENT";
	private final static String METADB_SYSTEM_OPTION = "AclMetaDbGroupPath";

	/**
	 * Only an absent isFolder attribute is defaulted to true; an explicit false in the definition
	 * is kept.
	 */
	@Override
	public void executeBeforeCreate(final SessionController sessionController, final SuperObjectClientBeanDefinition def) throws Exception {
		final CustomAclObjectClientBeanDefinition gDef = (CustomAclObjectClientBeanDefinition) def;
		if (gDef.getIsFolderAV() == null) {
			gDef.setIsFolder(true);
		}
		super.executeBeforeCreate(sessionController, def);
	}

	/**
	 * The parent hook runs first and syncObject second, both while the marker is set, so an
	 * executeAfterUpdate for this object reached during either one skips its own sync.
	 */
	@Override
	public void executeAfterCreate(final SessionController sessionController, final SuperObjectClientBeanDefinition def,
																 final SuperObjectClientBean clientBean) throws Exception {
		GenericCache gc = null;
		// marker in the session cache that suppresses a nested admin sync for this object
		String adminSyncKey = "noAdminSyncFor_" + ((GlobalObjectClientBean) clientBean).getId();
		try {
			// The cache name contains the session id, so the marker only affects hooks in the same
			// session; if getInstance throws, gc stays null and the finally block does nothing.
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

	@Override
	public void executeBeforeUpdate(final SessionController sessionController, final SuperObjectClientBeanDefinition def,
																	final SuperObjectClientBean clientBean) throws Exception {
		super.executeBeforeUpdate(sessionController, def, clientBean);
	}
	
	/**
	 * Unlike create, syncObject runs here before the parent delete hook, while the object still
	 * exists, and it is the only call in this class that passes true as the delete flag.
	 */
	@Override
	public void executeBeforeDelete(final SessionController sessionController, final SuperObjectClientBeanDefinition def,
																	final SuperObjectClientBean clientBean) throws Exception {
		GenericCache gc = null;
		final String adminSyncKey = "noAdminSyncFor_" + ((GlobalObjectClientBean) clientBean).getId();;
		try {
			gc = GenericCache.getInstance("AdminSyncGenericCache_" + sessionController.getSessionId(), 10000, 1000000, 8000000);
			gc.put(adminSyncKey, "");
			System.err.println("put (Delete): "+adminSyncKey);
      AdminSyncServiceCaller assu = new AdminSyncServiceCaller();
      assu.syncObject(sessionController, (GlobalObjectClientBean) clientBean, null, null, null, true, def.getAllSystemOption(), "executeBeforeDelete");
			final CustomAclObjectClientBean acl = (CustomAclObjectClientBean) clientBean;
      super.executeBeforeDelete(sessionController, def, clientBean);
		}
		finally {
			if (gc != null && gc.contains(adminSyncKey)) {
				System.err.println("remove (Delete): "+adminSyncKey); 
				gc.remove(adminSyncKey);
			}
		}  
	}

	/**
	 * Takes one of two paths. With no marker for this object it sets one, runs the parent hook and
	 * syncs. With a marker already present it only runs the parent hook, so the sync of whoever
	 * holds the marker is not repeated.
	 */
	@Override
	public void executeAfterUpdate(final SessionController sessionController, final SuperObjectClientBeanDefinition def,
																 final SuperObjectClientBean clientBean) throws Exception {
		GenericCache gc = null;
		final String adminSyncKey = "noAdminSyncFor_" + ((GlobalObjectClientBean) clientBean).getId();
		String name = ((GlobalObjectClientBean) clientBean).getName();
		final AttributeValue av = def.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE);
		// When the definition carries a name, name takes that value and oldName the bean's
		// getName. For example, a bean reporting "A" with a definition carrying "B" passes name
		// "B" and oldName "A"; without it, oldName stays null.
		String oldName = null;
		if (av != null) {
			oldName = name;
			name = av.getString();
		}
		// Obtained outside the try, so a failure here propagates before the parent hook runs.
		gc = GenericCache.getInstance("AdminSyncGenericCache_" + sessionController.getSessionId(), 10000, 10000, 80000);
		if (!gc.contains(adminSyncKey)) {
			try {
				System.err.println("put (Update): "+adminSyncKey);
				gc.put(adminSyncKey, "");
				super.executeAfterUpdate(sessionController, def, clientBean);
        final AdminSyncServiceCaller assu = new AdminSyncServiceCaller();
        assu.syncObject(sessionController, (GlobalObjectClientBean) clientBean, null, name, oldName, false, def.getAllSystemOption(), "executeAfterUpdate");
			}
			finally {
				// Removing in finally keeps a failed update from leaving the marker behind, which
				// would make every later update of this object in the session skip its sync.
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

}
