/*
 * Builds the attribute set for creating a directory user. Each setter wraps its value and stores
 * it under the matching attribute name constant from DirectoryUserObjectClientBean, so the created
 * object's getters read the same keys.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class DirectoryUserObjectClientBeanDefinition extends DirectoryObjectClientBeanDefinition implements Serializable {

  /**
   * Uses DirectoryUserObjectClientBean.CLASS_NAME as the class name; getNewDefinition in that bean
   * creates definitions through this constructor.
   */
  public DirectoryUserObjectClientBeanDefinition(SessionController sessionController) throws Exception {
    super(sessionController,DirectoryUserObjectClientBean.CLASS_NAME);
  }

  /**
   * Passes the given class name to the parent instead of the default user class name.
   */
  public DirectoryUserObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
    super(sessionController, className);
  }

  public void setDistinguishedName(String value) throws Exception {
    setAttribute(DirectoryUserObjectClientBean.DISTINGUISHEDNAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }
  /**
   * Named setAdminEnabled here, but it writes the same ADMINENABLED key that the bean's
   * setAdminenabled writes.
   */
  public void setAdminEnabled(boolean value) throws Exception {
    setAttribute(DirectoryUserObjectClientBean.ADMINENABLED_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }
  public void setCredentialManager(String value) throws Exception {
    setAttribute(DirectoryUserObjectClientBean.CREDENTIALMANAGER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }
  public void setUniqueName(String value) throws Exception {
    setAttribute(DirectoryUserObjectClientBean.UNIQUENAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }
  public void setSystemAdminEnabled(boolean value) throws Exception {
    setAttribute(DirectoryUserObjectClientBean.SYSTEMADMINENABLED_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }
  public void setUserSequence(int value) throws Exception {
    setAttribute(DirectoryUserObjectClientBean.USERSEQUENCE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }
  /**
   * Default and associated roles each take a single directory object reference, wrapped the same
   * way as the bean's setters do.
   */
  public void setDefaultRole(DirectoryObjectClientBean value) throws Exception {
    setAttribute(DirectoryUserObjectClientBean.DEFAULTROLE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }
  public void setAssociatedRoles(DirectoryObjectClientBean value) throws Exception {
    setAttribute(DirectoryUserObjectClientBean.ASSOCIATEDROLES_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

}
