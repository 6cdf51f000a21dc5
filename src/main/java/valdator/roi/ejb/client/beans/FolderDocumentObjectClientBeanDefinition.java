/*
 * Builds attribute sets for folder document objects. The constructors bind the session and a class
 * name, with the folder document class as the default. The setters and getFormat use the same
 * attribute names as FolderDocumentObjectClientBean, so the bean's update can take a definition
 * built here.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class FolderDocumentObjectClientBeanDefinition extends FolderObjectClientBeanDefinition implements Serializable {

	public FolderDocumentObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		super(sessionController, FolderDocumentObjectClientBean.CLASS_NAME);
	}

	/**
	 * Lets classes that extend the folder document class pass their own class name.
	 */
	public FolderDocumentObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}

	public void setFormat(FormatObjectClientBean format) throws Exception {
		setAttribute(FolderDocumentObjectClientBean.FORMATOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(format));
	}

	public FormatObjectClientBean getFormat() throws Exception {
		// If the attribute is absent, getFormat returns null instead of dereferencing it.
		AttributeValue attributeValue = getAttribute(FolderDocumentObjectClientBean.FORMATOBJECT_ATTRIBUTE);
		FormatObjectClientBean format = null;
		if (attributeValue != null) {
			format = (FormatObjectClientBean) attributeValue.getInternalObjectClientBean(sessionController);
		}
		return format;
	}

	public void setBlockSize(long blockSize) throws Exception {
		setAttribute(FolderDocumentObjectClientBean.BLOCKSIZE_ATTRIBUTE, AttributeValue.newAttributeValueObject(blockSize));
	}

	/**
	 * Writes the same attribute as setFormat.
	 */
	public void setFormatObject(FormatObjectClientBean fo) throws Exception {
		setAttribute(FolderDocumentObjectClientBean.FORMATOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(fo));
	}

}
