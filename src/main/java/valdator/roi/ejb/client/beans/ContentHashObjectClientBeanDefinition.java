/*
 * Builds the definition for creating CONTENTHASHOBJECT entries. Its setters write the same
 * attribute keys that ContentHashObjectClientBean reads, so fields set here appear through the
 * bean's getters after creation. The first constructor fixes the class name, and the second lets
 * subclasses pass their own.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Date;

public class ContentHashObjectClientBeanDefinition extends InternalObjectClientBeanDefinition implements Serializable {


	/**
	 * Explicit serialization version id. If it changes, serialized forms written under the old id
	 * will no longer load.
	 */
	private static final long serialVersionUID = -2506073438936429558L;

	public ContentHashObjectClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, ContentHashObjectClientBean.CLASS_NAME);
	}

	public ContentHashObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}


	public void setIdent (String value) throws Exception
	{
		setAttribute(ContentHashObjectClientBean.IDENT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}	
	public void setHash (String value) throws Exception
	{
		setAttribute(ContentHashObjectClientBean.HASH_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	public void setLastContentModifyDate (Date value) throws Exception
	{
		setAttribute(ContentHashObjectClientBean.LASTCONTENTMODIFYDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	/**
	 * Use -1 for a hash over the whole content, following the bean's documented meaning for this
	 * attribute.
	 */
	public void setChunkNumber (Long value) throws Exception
	{
		setAttribute(ContentHashObjectClientBean.CHUNKNUMBER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	public void setContentObject (GlobalObjectClientBean value) throws Exception
	{
		setAttribute(ContentHashObjectClientBean.CONTENTOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}


}
