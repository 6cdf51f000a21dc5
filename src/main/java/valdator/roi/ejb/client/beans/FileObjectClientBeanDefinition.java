/*
 * Builds the definition used to create or update file objects. The one-argument constructor fixes
 * the class name to the file object class. The two-argument one accepts any class name. Its
 * setters write the same attribute keys that FileObjectClientBean reads.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definitions Bean for FileObjectClientBean.
 */
public class FileObjectClientBeanDefinition extends GlobalObjectClientBeanDefinition implements Serializable 
{
  public FileObjectClientBeanDefinition(SessionController sessionController) throws Exception
  {
    super(sessionController, FileObjectClientBean.CLASS_NAME);
  }
  public FileObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
  {
    super(sessionController, className);
  }

  public void setFormat(FormatObjectClientBean formatObject) throws Exception
  {
    setAttribute(FileObjectClientBean.FORMATOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(formatObject));
  }

  public FormatObjectClientBean getFormat() throws Exception
  {
    // The format attribute may be missing on a definition that has not set it. In that case this
    // returns null instead of dereferencing the attribute.
    AttributeValue attributeValue = getAttribute(FileObjectClientBean.FORMATOBJECT_ATTRIBUTE);
    FormatObjectClientBean format = null;
    if (attributeValue != null) {
    	format = (FormatObjectClientBean)attributeValue.getInternalObjectClientBean(sessionController);
    }
    return format;
  }

  public void setBlockSize(long blockSize) throws Exception
  {
    setAttribute(FileObjectClientBean.BLOCKSIZE_ATTRIBUTE, AttributeValue.newAttributeValueObject(blockSize));
  }

  public void setFormatObject(FormatObjectClientBean value) throws Exception {
    // Writes the same attribute as setFormat, so the two setters are interchangeable.
    setAttribute(FileObjectClientBean.FORMATOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

}
