/*
 * Callback for attribute XML objects that, after the regular file update handling in the
 * superclass, notifies AttributeXMLObjectUtils when the update changed the content size.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.AttributeXMLObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeXMLObjectUtils;
import valdator.roi.ejb.common.SessionController;

public class AttributeXMLObjectCallBack extends CustomFileObjectCallBack {
	public void executeAfterUpdate(SessionController sc,
			SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean)
			throws Exception {
      // The superclass runs first, so the change notice follows the completed file update; a null
      // def skips the notice.
      super.executeAfterUpdate(sc, def, clientBean);
		if (def != null) {
			if (def.getAttribute(FileObjectClientBean.CONTENTSIZE_ATTRIBUTE) != null ) {
				AttributeXMLObjectUtils
						.attributeObjectChanged((AttributeXMLObjectClientBean) clientBean);
			}
		}
	}
}
