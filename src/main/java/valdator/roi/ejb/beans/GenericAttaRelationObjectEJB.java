package valdator.roi.ejb.beans;

import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;

import javax.ejb.SessionBean;

/**
 * Relation whose right object is left out when the left object is copied.
 */
public class GenericAttaRelationObjectEJB extends RelationObjectEJB implements SessionBean
{

  // the right object is not copied for this relation type
  @Override
  public void copyRightObject(SessionController sessionController, SuperObjectClientBeanDefinition def,
      RelationObjectClientBean relation, SuperObjectClientBean newLeftObject) throws RemoteException, Exception
  {
  }
}
