/*
 * Callback for application user profile objects that, before creation, names the profile after the
 * login user when the definition has no name, e.g. user admin gives "ApplicationProfile admin".
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

public class AppUserProfileObjectCallBack extends CustomExtendedUserProfileObjectCallBack {

  @Override
  public void executeBeforeCreate(SessionController sc, SuperObjectClientBeanDefinition def)
      throws Exception {
    // Default name if not set.
    if (def.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE) == null) {
      def.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE,
          AttributeValue.newAttributeValueObject("ApplicationProfile "
              + sc.getLoginUser().getName()));
    }
    super.executeBeforeCreate(sc, def);
  }

}
