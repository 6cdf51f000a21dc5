/*
 * Extends the ACL callback with an admin-only bulk delete: when the definition carries the
 * DeleteACL_And_AllObjectsWithThisACL system option, every global object whose ACL attribute is
 * this ACL is found and deleted before the inherited ACL delete logic runs. Without admin rights
 * the request goes to ExceptionUtils.handleException with code 23.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.search.SearchClass;

public class CustomAccessControlListObjectCallBack extends
		AccessControlListObjectCallBack {
	public void executeBeforeDelete(SessionController sc,
			SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean)
			throws Exception {
		AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean) clientBean;
		if (def.getSystemOption("DeleteACL_And_AllObjectsWithThisACL") != null) {
			if (sc.isAdminEnabled()) {
				SearchClass sc2 = new SearchClass(sc);
				sc2.setBindOn();
				sc2.setClassname(new String[]{GlobalObjectClientBean.CLASS_NAME});
				// Matches global objects whose ACL attribute equals this ACL.
				sc2.setAttributeEQUAL(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.ACL_ATTRIBUTE, acl, false);
				sc2.openSearch(GlobalObjectClientBean.CLASS_NAME);
				GlobalObjectClientBean [] objects = sc2.getItems();
				sc2.closeSearch();
				if(objects != null) {
				  long aclid = clientBean.getId();
				  int len = objects.length;
				  for(int i = 0; i < len; i++) {
				    // acl auf keinen fall loeschen
				    try {
				      // The ACL itself is skipped by id in case the search returns it.
				      if(objects[i].getId().longValue() != aclid) {
				        // A failure on one object is ignored so that the remaining objects are
				        // still deleted.
				        objects[i].delete();
				      }
				    } catch(Exception e) {
				    	// es soll lediglich alles geloescht werden, alle anderen rechte spielen keine rolle!
				    }
				  }
				}
			} else {
				ExceptionUtils.handleException(
						"You can't delete all objects with this ACL (" + acl.getName()
								+ ", admin access needed.",
						"valdator.roi.remote.exception.AdminAccessNeeded", 23);
			}
		}
		// The inherited reference check still runs afterwards and refuses deletion if references
		// remain.
		super.executeBeforeDelete(sc, def, clientBean);
	}
}
