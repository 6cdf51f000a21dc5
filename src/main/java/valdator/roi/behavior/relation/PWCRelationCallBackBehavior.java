/*
 * Relation callback behavior whose only override, executeAfterCreate, passes straight through to
 * the superclass and adds no logic of its own.
 */
package valdator.roi.behavior.relation;

import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

public class PWCRelationCallBackBehavior
    extends valdator.roi.ejb.callback.GenericRelationObjectCallBack.Behavior {

  public PWCRelationCallBackBehavior() {
  }

  @Override
  public void executeAfterCreate(SessionController sessionController, SuperObjectClientBeanDefinition superObjectClientBeanDefinition, SuperObjectClientBean clientBean) throws Exception {
    super.executeAfterCreate(sessionController, superObjectClientBeanDefinition, clientBean);
  }

}
