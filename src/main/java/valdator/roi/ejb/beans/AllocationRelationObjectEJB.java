package valdator.roi.ejb.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;

import javax.ejb.SessionBean;

public class AllocationRelationObjectEJB extends RelationObjectEJB implements SessionBean {

  @Override
  public void copyRightObject(SessionController sessionController,
      SuperObjectClientBeanDefinition def,
      RelationObjectClientBean relation, SuperObjectClientBean newLeftObject)
      throws RemoteException, Exception {

    // newLeftObject is cast to GlobalObjectClientBean here and again in copyAllocationObject, so
    // it has to be one.
    copyAllocationObject(sessionController, def, relation, newLeftObject, ((GlobalObjectClientBean) newLeftObject).getMainObject());
  }

  public void copyAllocationObject(SessionController sessionController,
      SuperObjectClientBeanDefinition def,
      RelationObjectClientBean relation, SuperObjectClientBean newLeftObject, GlobalObjectClientBean mainObject) throws Exception {

    GlobalObjectClientBean ro = relation.getRightObject();
    // Without a right object nothing is copied and no relationship is added.
    if (ro != null) {
      // Copy the Right Object
      GlobalObjectClientBeanDefinition cdef = (GlobalObjectClientBeanDefinition) ro.getDefinition(sessionController);
      cdef.setAcl(((GlobalObjectClientBean) newLeftObject).getAcl());
      cdef.setScopeAcls(((GlobalObjectClientBean) newLeftObject).getScopeAcls());
      // set explizit owner
      cdef.setOwner(((GlobalObjectClientBean) newLeftObject).getOwner());
      // set main object if set
      if (mainObject != null) {
        // Passed as the system option setExplicitMainObject. When mainObject is null the option is
        // simply not set.
        cdef.setSystemOption("setExplicitMainObject", mainObject);
      }

      // set attributes that were explizit set in source definition
      leaveAttributesByCopy(def, cdef);
      // The copy is attached under the definition returned by getNewDefinition on the original
      // relation.
      GlobalObjectClientBean roCopy = (GlobalObjectClientBean) ro.copy(cdef);
      ((GlobalObjectClientBean) newLeftObject).addRelationship(roCopy, (RelationObjectClientBeanDefinition) relation.getNewDefinition(sessionController));
    }
  }

}
