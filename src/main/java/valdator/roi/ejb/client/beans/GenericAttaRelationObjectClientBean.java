/*
 * Client-side bean for the GENERICATTARELATIONOBJECT relation class, which holds one extra string
 * attribute, GENERICRELATIONTYPE, read and written through the inherited attribute store.
 * getNewDefinition supplies the matching definition class. Copying the right object goes to the
 * remote interface together with the session controller and this bean, while deleting the right
 * object falls back to the inherited delete. The recycle, undelete and ACL-leaving hooks are
 * overridden with empty bodies.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.interfaces.remote.GenericAttaRelationObjectRemote;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;

@ObjDoc(groups = ObjDoc.Group.RELATION, description="Client Bean for the GenericAttaRelationObject Class")
public class GenericAttaRelationObjectClientBean
  extends RelationObjectClientBean
  implements Serializable
{
  
  public static String CLASS_NAME = "GENERICATTARELATIONOBJECT";
  public static String GENERICRELATIONTYPE_ATTRIBUTE = "GENERICRELATIONTYPE";
  
  public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController)
    throws Exception
  {
    return new GenericAttaRelationObjectClientBeanDefinition(sessionController);
  }
  
  /**
   * Empty override, so moving to the recycle bin has no effect for this class; leaveAcl and
   * undelete below are empty in the same way.
   */
  public void deleteToRecycle(GlobalObjectClientBeanDefinition def)
    throws Exception
  {}
  
  public void leaveAcl(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def)
    throws Exception
  {}
  
  public void undelete(GlobalObjectClientBeanDefinition def)
    throws Exception
  {}
  
  public void deleteRightObject(SuperObjectClientBeanDefinition def)
    throws Exception
  {
    delete(def);
  }
  
  public void copyRightObject(SuperObjectClientBeanDefinition def, SuperObjectClientBean newLeftObject)
    throws Exception
  {
    GenericAttaRelationObjectRemote remObj = (GenericAttaRelationObjectRemote)getRemoteReference();
    remObj.copyRightObject(sessionController, def, this, newLeftObject);
  }
  
  public void setGenericRelationType(String s)
    throws Exception
  {
    setAttribute(GENERICRELATIONTYPE_ATTRIBUTE, AttributeValue.newAttributeValueObject(s));
  }
  
  @ObjDocAttribute("the generic relation type")
  public String getGenericRelationType()
    throws Exception
  {
    return getAttribute(GENERICRELATIONTYPE_ATTRIBUTE).getString();
  }
}
