/*
 * Builds the attributes for a new remote relation object. The one-argument constructor names the
 * target class with RemoteRelationObjectClientBean.CLASS_NAME. The setters store the reference
 * object, remote id and system id under that bean's attribute constants, so the values written
 * here are the ones its getters read back.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class RemoteRelationObjectClientBeanDefinition extends InternalObjectClientBeanDefinition implements Serializable
{
  public RemoteRelationObjectClientBeanDefinition(SessionController theSessionController) throws java.lang.Exception
  {
    // Passing the bean's CLASS_NAME keeps definitions made here pointed at the remote relation
    // class.
    super(theSessionController, RemoteRelationObjectClientBean.CLASS_NAME);
  }

  public RemoteRelationObjectClientBeanDefinition(SessionController theSessionController, String theObjectName) throws java.lang.Exception
  {
    // A caller-supplied object name goes to the parent in place of the class name constant.
    super(theSessionController, theObjectName);
  }

  /*
   * Set the Attributevalue of ReferenceObject
   */
  public void setReferenceObject(GlobalObjectClientBean theReferenceobject) throws java.lang.Exception
  {
    this.setAttribute(RemoteRelationObjectClientBean.REFERENCEOBJECT_ATTRIBUTE,AttributeValue.newAttributeValueObject(theReferenceobject));
  }
  
  /*
   * Set the Attributevalue of RemoteID
   */
  public void setRemoteId(String theRemoteid) throws java.lang.Exception
  {
    this.setAttribute(RemoteRelationObjectClientBean.REMOTEID_ATTRIBUTE,AttributeValue.newAttributeValueObject(theRemoteid));
  }
  
  /*
   * Set the Attributevalue of SystemID
   */
  public void setSystemId(String theSystemid) throws java.lang.Exception
  {
    this.setAttribute(RemoteRelationObjectClientBean.SYSTEMID_ATTRIBUTE,AttributeValue.newAttributeValueObject(theSystemid));
  }
}
