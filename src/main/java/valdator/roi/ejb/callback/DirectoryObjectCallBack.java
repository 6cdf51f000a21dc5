/*
 * Defaults the isRole attribute of a new directory object to false when the definition leaves it
 * unset, then runs the parent create hook.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValueBoolean;
import valdator.roi.ejb.common.SessionController;

public class DirectoryObjectCallBack extends CustomGlobalObjectCallBack {

  @Override
  public void executeBeforeCreate(final SessionController sessionController, final SuperObjectClientBeanDefinition def)
      throws Exception {
    if (def.getAttribute(DirectoryObjectClientBean.ISROLE_ATTRIBUTE) == null) {
      def.setAttribute(DirectoryObjectClientBean.ISROLE_ATTRIBUTE, new AttributeValueBoolean(false));
    }
    super.executeBeforeCreate(sessionController, def);
  }
}
