package valdator.roi.ejb.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.interfaces.remote.SuperObjectEntityRemote;

import java.rmi.RemoteException;

import javax.ejb.RemoveException;
import javax.ejb.SessionBean;

/**
 * Session bean for folder relations: checks removal flags before delete and handles copying of the
 * right object.
 */
public class FolderRelationObjectEJB extends RelationObjectEJB implements SessionBean
{
  /**
   * Delete this folder relation object from the database.
   * 
   * @param sessionController
   *          a reference to an instance of the <code>SessionController</code> object
   * @param clientBean
   *          the client (display, view) object.
   * @param deleteDefinition
   *          the superobject clientbean definition for current object.
   * @param entityRemote
   *          the superobject entity remote object.
   * @throws javax.ejb.RemoveException
   *           if the delete of the database went not well.
   * @throws java.rmi.RemoteException
   *           on serialization or communication errors.
   */
  @Override
  public void delete(SessionController sessionController, SuperObjectClientBean clientBean,
      SuperObjectClientBeanDefinition deleteDefinition, SuperObjectEntityRemote entityRemote) throws RemoveException,
      RemoteException, Exception
  {
    FolderRelationObjectClientBean rocb = (FolderRelationObjectClientBean) clientBean;
    // The flag checks are skipped while synchronizing.
    if (!sessionController.isInSychronization())
    {
      long systemflagsLeft = rocb.getLeftObject().getSystemFlags();
      long systemflagsRight = rocb.getRightObject().getSystemFlags();

      // Both sides must carry the flag for it to apply; the admin-only flag is checked first, so
      // the not-remove flag is only checked when the first rule does not match.
      if (((systemflagsLeft & GlobalObjectClientBean.SYSTEMFLAG_ADMINREMOVEITEMONLY) > 0)
          && ((systemflagsRight & GlobalObjectClientBean.SYSTEMFLAG_ADMINREMOVEITEMONLY) > 0)
          && (!sessionController.isAdminEnabled()))
      {
        ExceptionUtils.handleException("No Access", "valdator.roi.remote.exception.SystemFlagsAdminRemoveItemOnly", 2004);
      }
      else if (((systemflagsLeft & GlobalObjectClientBean.SYSTEMFLAG_NOTREMOVEITEM) > 0)
          && ((systemflagsRight & GlobalObjectClientBean.SYSTEMFLAG_NOTREMOVEITEM) > 0))
      {
        ExceptionUtils.handleException("No Access", "valdator.roi.remote.exception.SystemFlagsNotRemoveItem", 2006);
      }
    }

    super.delete(sessionController, clientBean, deleteDefinition, entityRemote);
  }

  /**
   * The copy right side method handle the correct copy of the super object. This method will be call from the super
   * relation object ejb copy mehtods.
   * 
   * @param sessionController
   *          is the current session controller object.
   * @param def
   *          is the <code>super object</code> definition for the new leftObject.
   * @param relation
   *          relation object that will be reference the new left object.
   * @param newLeftObject
   *          a related super object that will be copy.
   * @param onlyRelation
   *          if <code>true</code> only the relation is copied, otherwise the right object too.
   * @exception Exception
   */

  @Override
  public void copyRelationObject(SessionController sessionController, SuperObjectClientBeanDefinition def,
      RelationObjectClientBean relation, SuperObjectClientBean newLeftObject, boolean onlyRelation) throws Exception
  {
    // With no right object, nothing is copied.
    GlobalObjectClientBean ro = (GlobalObjectClientBean) relation.getRightObject();
    if (ro != null)
    {
      // kopiere auch nur die Relation
      // oder auch das Ojekt?

      if (onlyRelation)
      {
        // Only a new relation to the same right object is created; the object is not duplicated.
        RelationObjectClientBeanDefinition relDef = (RelationObjectClientBeanDefinition) relation
            .getNewDefinition(sessionController);
        ((GlobalObjectClientBean) newLeftObject).addRelationship(ro, relDef);

      }
      else
      {
        GlobalObjectClientBeanDefinition gocObjectDef = (GlobalObjectClientBeanDefinition) ro
            .getDefinition(sessionController);
        // The copy is placed into the new folder through the add-to-folder option, not by adding a
        // relation here.
        gocObjectDef.setAddToFolderOption((FolderObjectClientBean) newLeftObject);

        // ohne DoNotLeaveAclByCopy erhaelt die Kopie die ACL des neuen Ordners
        if (def.getSystemOption("DoNotLeaveAclByCopy") == null)
          gocObjectDef.setAcl(((GlobalObjectClientBean) newLeftObject).getAcl());
        else
          gocObjectDef.setSystemOption("DoNotLeaveAclByCopy", def.getSystemOption("DoNotLeaveAclByCopy"));

        // Attribute handling on copy follows the options of def.
        leaveAttributesByCopy(def, gocObjectDef);

        GlobalObjectClientBean ret = (GlobalObjectClientBean) ro.copy(gocObjectDef);
      }
    }
  }

}
