/*
 * Narrows the allocation copy for attribute relations. The right object is copied only when its
 * main object is the same as that of the relation's left object. Otherwise the copy is skipped and
 * no relationship is added to newLeftObject.
 */
package valdator.roi.ejb.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import javax.ejb.SessionBean;

public class AttributeRelationObjectEJB extends AllocationRelationObjectEJB implements SessionBean {

  // only copy the right object if it belongs to the same main object as the left object
  @Override
  public void copyAllocationObject(SessionController sessionController,
      SuperObjectClientBeanDefinition def,
      RelationObjectClientBean relation, SuperObjectClientBean newLeftObject, GlobalObjectClientBean mainObject) throws Exception{

    GlobalObjectClientBean ro = relation.getRightObject();
    // Compares against the original relation's left object, not newLeftObject, using equals on the
    // main-object ids. For example, ids 7 and 7 lead to a copy, while 7 and 8 skip it.
    if(ro != null && ro.getMainObjectId().equals(relation.getLeftObject().getMainObjectId())){
      super.copyAllocationObject(sessionController, def, relation, newLeftObject, mainObject);
    }
  }

}
