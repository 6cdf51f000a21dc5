/*
 * Definition used to build a GENERICRELATIONOBJECT: setRelationType stages the value under the
 * RELATIONTYPE key the client bean later reads to pick its Behavior, and the two-argument
 * constructor lets subclasses supply another class name.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class GenericRelationObjectClientBeanDefinition
  extends RelationObjectClientBeanDefinition
  implements Serializable
{
  private static final long serialVersionUID = 1L;
  
  public GenericRelationObjectClientBeanDefinition(SessionController sessionController)
    throws Exception
  {
    super(sessionController, GenericRelationObjectClientBean.CLASS_NAME);
  }
  
  public GenericRelationObjectClientBeanDefinition(SessionController sessionController, String className)
    throws Exception
  {
    super(sessionController, className);
  }
  
  public void setRelationType(String value)
    throws Exception
  {
    setAttribute(GenericRelationObjectClientBean.RELATIONTYPE_ATTRIBUTE, 
        AttributeValue.newAttributeValueObject(value));
  }
}
