/*
 * Collects NAME and ACTIVE attribute values for a database object. The class name defaults to
 * DataBaseObjectClientBean.CLASS_NAME unless a caller passes its own.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class DataBaseObjectClientBeanDefinition extends SuperObjectClientBeanDefinition implements Serializable {

  public DataBaseObjectClientBeanDefinition(SessionController sessionController) throws Exception {
    super(sessionController, DataBaseObjectClientBean.CLASS_NAME);
  }

  public DataBaseObjectClientBeanDefinition(SessionController sessionController, String classname) throws Exception {
    super(sessionController, classname);
  }

  public void setName(String name) throws Exception {
    setAttribute(DataBaseObjectClientBean.NAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(name));
  }

  /**
   * The flag is boxed with Boolean.valueOf before wrapping, as
   * DirectoryObjectClientBeanDefinition.setIsRole also does.
   */
  public void setActive(boolean value) throws Exception {
    setAttribute(DataBaseObjectClientBean.ACTIVE_ATTRIBUTE, AttributeValue.newAttributeValueObject(Boolean.valueOf(value)));
  }
}
