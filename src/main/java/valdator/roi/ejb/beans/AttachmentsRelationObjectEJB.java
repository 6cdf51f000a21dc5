/*
 * Copies an attachments relation together with its left object only when the MetaDb property
 * CopyAttachmentsRelation under the roi relations control path is true. The copy itself is done by
 * copyRelationObject with the final flag set to true.
 */
package valdator.roi.ejb.beans;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;

import javax.ejb.SessionBean;

public class AttachmentsRelationObjectEJB extends RelationObjectEJB implements SessionBean {
  
    @Override
    public void copyRightObject(SessionController sessionController,
        SuperObjectClientBeanDefinition def,
        RelationObjectClientBean relation, SuperObjectClientBean newLeftObject)
        throws RemoteException, Exception {
      boolean doCopy = false;

      // Any Throwable while reading the property leaves doCopy false, so attachments are not
      // copied. Examples are a failing MetaDb lookup or an empty value array. Boolean.parseBoolean
      // yields true only for "true" in any letter case.
      try {
        MetaDb metaDb = sessionController.getMetaDbInstance();
        String doCopyS = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roi/control/relations/CopyAttachmentsRelation")[0];
        doCopy = Boolean.parseBoolean(doCopyS);
      }
      catch (Throwable e) { }

      if (doCopy) {
        copyRelationObject(sessionController, def, relation, newLeftObject, true);
      }
    }

}
