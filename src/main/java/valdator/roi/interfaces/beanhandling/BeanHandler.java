/*
 * Declares one callback that gets the session, a client bean with its definition, the remote
 * entity bean and a HandlerAction, and returns a boolean.
 */
package valdator.roi.interfaces.beanhandling;

import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.interfaces.remote.SuperObjectEntityRemote;

public interface BeanHandler
{

  public boolean executeHandler(SessionController sessionController, SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition beanDefinition, SuperObjectEntityRemote entityBean, HandlerAction handlerAction) throws Exception;

}
