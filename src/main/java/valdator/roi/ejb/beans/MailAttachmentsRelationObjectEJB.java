/*
 * Routes the right-object copy step of this relation to the inherited allocation copy routine
 * instead of the default relation copy.
 */
package valdator.roi.ejb.beans;

import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;

import javax.ejb.SessionBean;

public class MailAttachmentsRelationObjectEJB extends AllocationRelationObjectEJB implements SessionBean
{

  /**
   * The final argument is passed as null; its handling is decided inside copyAllocationObject.
   */
  @Override
  public void copyRightObject(SessionController sessionController, SuperObjectClientBeanDefinition def,
      RelationObjectClientBean relation, SuperObjectClientBean newLeftObject) throws RemoteException, Exception
  {
    // Wir rufen: Allocation!

    copyAllocationObject(sessionController, def, relation, newLeftObject, null);
  }
}
