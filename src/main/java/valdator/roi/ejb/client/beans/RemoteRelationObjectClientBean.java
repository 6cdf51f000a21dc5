/*
 * Client bean for a relation that points at an object through a reference, together with a remote
 * id and a system id. All three are stored as named attributes through the inherited setAttribute
 * and getAttribute. getReferenceObject resolves the stored reference back into a
 * GlobalObjectClientBean using this bean's sessionController, while the two id getters return the
 * strings as stored. getNewDefinition returns the matching
 * RemoteRelationObjectClientBeanDefinition, which writes the same three attribute keys when
 * building a new object.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class RemoteRelationObjectClientBean extends InternalObjectClientBean implements Serializable
{
  /**
   * The matching definition's one-argument constructor passes this name to its parent, so both
   * classes refer to the same object class.
   */
  public static String CLASS_NAME = "REMOTERELATIONOBJECT";
  public static final String REFERENCEOBJECT_ATTRIBUTE = "REFERENCEOBJECT";
  public static final String REMOTEID_ATTRIBUTE = "REMOTEID";
  public static final String SYSTEMID_ATTRIBUTE = "SYSTEMID";

  @Override
  public SuperObjectClientBeanDefinition getNewDefinition(SessionController theSessionController) throws java.lang.Exception
  {
    return new RemoteRelationObjectClientBeanDefinition(theSessionController);
  }
  
  /*
   * Set the value of ReferenceObject
   */
  public void setReferenceObject(GlobalObjectClientBean theReferenceobject) throws java.lang.Exception
  {
    this.setAttribute(RemoteRelationObjectClientBean.REFERENCEOBJECT_ATTRIBUTE,AttributeValue.newAttributeValueObject(theReferenceobject));
  }
  
  /*
   * Set the value of RemoteID
   */
  public void setRemoteId(String theRemoteid) throws java.lang.Exception
  {
    this.setAttribute(RemoteRelationObjectClientBean.REMOTEID_ATTRIBUTE,AttributeValue.newAttributeValueObject(theRemoteid));
  }
  
  /*
   * Set the value of SystemID
   */
  public void setSystemId(String theSystemid) throws java.lang.Exception
  {
    this.setAttribute(RemoteRelationObjectClientBean.SYSTEMID_ATTRIBUTE,AttributeValue.newAttributeValueObject(theSystemid));
  }
  
  /*
	 * Get the value of ReferenceObject
	 */
  public GlobalObjectClientBean getReferenceObject() throws java.lang.Exception
  {
    // This conversion needs a usable session, unlike the id getters, which only read strings.
    return this.getAttribute(RemoteRelationObjectClientBean.REFERENCEOBJECT_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
  }
  
  /*
	 * Get the value of RemoteID
	 */
  public String getRemoteId() throws java.lang.Exception
  {
    // The id is returned as the string that was stored; nothing here checks it against the system
    // id.
    return this.getAttribute(RemoteRelationObjectClientBean.REMOTEID_ATTRIBUTE).getString();
  }
  
  /*
	 * Get the value of SystemID
	 */
  public String getSystemId() throws java.lang.Exception
  {
    return this.getAttribute(RemoteRelationObjectClientBean.SYSTEMID_ATTRIBUTE).getString();
  }
}
