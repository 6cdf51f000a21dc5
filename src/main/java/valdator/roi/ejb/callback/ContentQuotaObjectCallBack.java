/*
 * Callback for content quota objects that keeps QuotaHelper's quota data in step with the object:
 * it reloads the quota after creation, before deletion, and after an update only when the update
 * sets the allocated storage.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.ContentQuotaObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.QuotaHelper;
import valdator.roi.ejb.common.SessionController;

public class ContentQuotaObjectCallBack extends CustomApplicationObjectCallBack {
	public void executeAfterUpdate(SessionController sc, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean ) throws Exception {
		// Updates that leave the allocated storage alone skip the reload; def must be non-null
		// here.
		if(def.getAttribute(ContentQuotaObjectClientBean.ALLOCATEDSTORAGE_ATTRIBUTE) != null) {
		  QuotaHelper.reloadQuota((ContentQuotaObjectClientBean) clientBean);
		}
		super.executeAfterUpdate(sc, def, clientBean);
	}
	public void executeAfterCreate(SessionController sc, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean ) throws Exception {
	  QuotaHelper.reloadQuota((ContentQuotaObjectClientBean) clientBean);
	  super.executeAfterCreate(sc, def, clientBean);
	}
	public void executeBeforeDelete(SessionController sc, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
	  // The reload happens before the superclass delete hook, while the object still exists.
	  QuotaHelper.reloadQuota((ContentQuotaObjectClientBean) clientBean);
	  super.executeBeforeDelete(sc, def, clientBean);
	}
}
