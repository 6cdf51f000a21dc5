/*
 * Definition counterpart of DirectoryObjectClientBean that sets the ISROLE flag, boxed as a
 * Boolean, under the same attribute name the bean reads. The one-argument constructor fixes the
 * class name to DIRECTORYOBJECT.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class DirectoryObjectClientBeanDefinition extends GlobalObjectClientBeanDefinition implements Serializable {

  public DirectoryObjectClientBeanDefinition(SessionController sessionController) throws Exception {
    super(sessionController, DirectoryObjectClientBean.CLASS_NAME);
  }

  public DirectoryObjectClientBeanDefinition(SessionController sessionController, String classname) throws Exception {
    super(sessionController, classname);
  }

  public void setIsRole(boolean value) throws Exception {
    setAttribute(DirectoryObjectClientBean.ISROLE_ATTRIBUTE, AttributeValue.newAttributeValueObject(Boolean.valueOf(value)));
  }
}
