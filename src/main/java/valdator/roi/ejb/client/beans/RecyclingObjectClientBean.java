/*
 * Client bean for a recycling folder entry. It adds one attribute, a reference to a global object,
 * which is stored by setOriginalReference and resolved again by getOriginalReference.
 * getNewDefinition returns a RecyclingObjectClientBeanDefinition for creating such entries.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;

@ObjDoc(groups={ObjDoc.Group.FOLDER}, description="Client Bean for the RecyclingObject Class")
  public class RecyclingObjectClientBean extends FolderObjectClientBean implements Serializable
{
  public static String CLASS_NAME = "RECYCLINGOBJECT";
  public static final String ORIGINALREFERENCE_ATTRIBUTE = "ORIGINALREFERENCE";
  
  @Override
  public SuperObjectClientBeanDefinition getNewDefinition(SessionController theSessionController) throws java.lang.Exception
  {
    // A new definition comes back on each call, bound to the session controller passed in rather
    // than to this bean's own.
    return new RecyclingObjectClientBeanDefinition(theSessionController);
  }
  
  /*
   * Set the value of OriginalReference
   */
  public void setOriginalReference(GlobalObjectClientBean theOriginalreference) throws java.lang.Exception
  {
    this.setAttribute(RecyclingObjectClientBean.ORIGINALREFERENCE_ATTRIBUTE,AttributeValue.newAttributeValueObject(theOriginalreference));
  }
  
  /*
	 * Get the value of OriginalReference
	 */
  @ObjDocAttribute("the original reference")
  public GlobalObjectClientBean getOriginalReference() throws java.lang.Exception
  {
    // The stored reference is turned back into a client bean through this bean's
    // sessionController, so that session must still be usable when this is called.
    return this.getAttribute(RecyclingObjectClientBean.ORIGINALREFERENCE_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
  }
}
