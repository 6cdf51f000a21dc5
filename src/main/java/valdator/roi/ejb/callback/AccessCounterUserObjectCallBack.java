/*
 * Callback for per-user access counter objects: before creation it sets the counter to 1 and the
 * first and last access dates to the current time, then delegates.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.util.Date;

public class AccessCounterUserObjectCallBack extends CustomInternalObjectCallBack {
  @Override
  public void executeBeforeCreate(SessionController sc,
      SuperObjectClientBeanDefinition def) throws Exception {
    def.setAttribute("ACCESSCOUNTER", AttributeValue
        .newAttributeValueObject(new Long(1L)));
    // Each date comes from its own new Date, so first and last access can differ by a few
    // milliseconds.
    def.setAttribute("LASTACCESSDATE", AttributeValue
        .newAttributeValueObject(new Date()));
    def.setAttribute("FIRSTACCESSDATE", AttributeValue
        .newAttributeValueObject(new Date()));
    super.executeBeforeCreate(sc, def);
  }
}
