/*
 * Callback for access counter objects that, before creation, sets the counter to 0, the last
 * access date to the current time and the last accessor to the login user, then delegates to the
 * superclass.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.util.Date;

public class AccessCounterObjectCallBack extends CustomInternalObjectCallBack {
  @Override
  public void executeBeforeCreate(SessionController sc,
      SuperObjectClientBeanDefinition def) throws Exception {
    def.setAttribute("ACCESSCOUNTER", AttributeValue
        .newAttributeValueObject(new Long(0L)));
    Date now = new Date();
    def.setAttribute("LASTACCESSDATE", AttributeValue
        .newAttributeValueObject(now));
    def.setAttribute("LASTACCESSOR", AttributeValue
        .newAttributeValueObject(sc.getLoginUser()));
    super.executeBeforeCreate(sc, def);
  }
}
