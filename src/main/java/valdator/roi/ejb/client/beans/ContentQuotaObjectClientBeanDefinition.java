/*
 * Builds the attribute set for creating or updating a content quota object. Each setter wraps its
 * argument with AttributeValue.newAttributeValueObject and stores it under the matching
 * attribute-name constant of ContentQuotaObjectClientBean. The one-argument constructor fixes the
 * class name to that bean's CLASS_NAME, and the two-argument one lets a caller pass another class
 * name. DirectoryGroupObjectClientBean fills one of these when it creates a group quota and hands
 * it to the session controller.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class ContentQuotaObjectClientBeanDefinition extends ApplicationObjectClientBeanDefinition implements Serializable {

  public ContentQuotaObjectClientBeanDefinition(SessionController sessionController) throws Exception {
    super(sessionController, ContentQuotaObjectClientBean.CLASS_NAME);
  }

  public ContentQuotaObjectClientBeanDefinition(SessionController sessionController, String classname) throws Exception {
    super(sessionController, classname);
  }

  public void setConsumedStorage(long consumedStorage) throws Exception {
    setAttribute(ContentQuotaObjectClientBean.CONSUMEDSTORAGE_ATTRIBUTE, AttributeValue.newAttributeValueObject(consumedStorage));
  }

  public void setAllocatedStorage(long allocatedStorage) throws Exception {
    setAttribute(ContentQuotaObjectClientBean.ALLOCATEDSTORAGE_ATTRIBUTE, AttributeValue.newAttributeValueObject(allocatedStorage));
  }

  /**
   * A null object leaves the attribute unset instead of storing an empty link.
   */
  public void setAssociatedGlobalObject(DirectoryObjectClientBean associatedObject) throws Exception {
    if (associatedObject != null) {
      setAttribute(ContentQuotaObjectClientBean.ASSOCIATEDGLOBALOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(associatedObject));
    }
  }

  public void setUniqueName(String uniqueName) throws Exception {
    setAttribute(ContentQuotaObjectClientBean.UNIQUENAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(uniqueName));
  }

  public void setEnabled(boolean enabled) throws Exception {
    setAttribute(ContentQuotaObjectClientBean.ENABLED_ATTRIBUTE, AttributeValue.newAttributeValueObject(enabled));
  }
}
