package valdator.roi.ejb.interfaces.remote;

import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;

/**
 * This interface defines the methods for the "Relation" internalobject.
 */
public interface RelationObjectRemote extends InternalObjectRemote {

  /**
   * This method executes extra operations in copy method after the
   * relation/super/global beans are created.
   */
  public void copyRightObject(
      SessionController sc,
      SuperObjectClientBeanDefinition superDefinition,
      RelationObjectClientBean intRelationBean,
      SuperObjectClientBean intSuperBean) throws RemoteException, Exception;

}
