/*
 * Definition used to build a GENERICATTARELATIONOBJECT: the one-argument constructor fixes that
 * class name, the two-argument one lets subclasses pass their own, and setGenericRelationType
 * stages the value under the attribute key the client bean reads back.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class GenericAttaRelationObjectClientBeanDefinition
  extends RelationObjectClientBeanDefinition
  implements Serializable
{
  public GenericAttaRelationObjectClientBeanDefinition(SessionController sessionController)
    throws Exception
  {
    super(sessionController, GenericAttaRelationObjectClientBean.CLASS_NAME);
  }
  
  public GenericAttaRelationObjectClientBeanDefinition(SessionController sessionController, String className)
    throws Exception
  {
    super(sessionController, className);
  }
  
  public void setGenericRelationType(String value)
    throws Exception
  {
    setAttribute(GenericAttaRelationObjectClientBean.GENERICRELATIONTYPE_ATTRIBUTE, 
        AttributeValue.newAttributeValueObject(value));
  }
}
