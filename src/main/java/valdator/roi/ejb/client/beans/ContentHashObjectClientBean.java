/*
 * Client bean for objects of class CONTENTHASHOBJECT. Each one records a hash value and the
 * identifier of its hash type. It also records the content's last modify date, a chunk number, and
 * a reference to the content object the hash belongs to. Each field is a typed setter and getter
 * pair over its own attribute key. Reference values are resolved through this bean's session
 * controller. Objects of this class use the normal audit code.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;
import java.util.Date;

@ObjDoc(description = "Client Bean for the ContentHashObject Class", groups  = {ObjDoc.Group.FILE})
public class ContentHashObjectClientBean extends InternalObjectClientBean implements Serializable 
{
	// Fixed version id for Java serialization of this Serializable bean.
	private static final long serialVersionUID = 1L;
	
	public static String	CLASS_NAME						= "CONTENTHASHOBJECT";

	public static String IDENT_ATTRIBUTE = "IDENT";
	public static String HASH_ATTRIBUTE = "HASH";
	public static String LASTCONTENTMODIFYDATE_ATTRIBUTE = "LASTCONTENTMODIFYDATE";
	public static String CHUNKNUMBER_ATTRIBUTE = "CHUNKNUMBER";
	public static String CONTENTOBJECT_ATTRIBUTE = "CONTENTOBJECT";
	
	public SuperObjectClientBeanDefinition getNewDefinition (SessionController sessionController) throws Exception
	{
		return new ContentHashObjectClientBeanDefinition(sessionController);
	}

	public void setIdent (String value) throws Exception
	{
		setAttribute(IDENT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}	
	public void setHash (String value) throws Exception
	{
		setAttribute(HASH_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	public void setLastContentModifyDate (Date value) throws Exception
	{
		setAttribute(LASTCONTENTMODIFYDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	// Takes a boxed Long, while getChunkNumber returns a primitive long.
	public void setChunkNumber (Long value) throws Exception
	{
		setAttribute(CHUNKNUMBER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	public void setContentObject (GlobalObjectClientBean value) throws Exception
	{
		setAttribute(CONTENTOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	@ObjDocAttribute("the identifier for the type of hash")
	public String getIdent() throws Exception
	{
		return getAttribute(IDENT_ATTRIBUTE).getString();
	}

	@ObjDocAttribute("the hash value")
	public String getHash() throws Exception
	{
		return getAttribute(HASH_ATTRIBUTE).getString();
	}

	@ObjDocAttribute("the date of the contentobject when this has had been created")
	public Date getLastContentModifyDate() throws Exception
	{
		return  getAttribute(LASTCONTENTMODIFYDATE_ATTRIBUTE).getDate();
	}

	// The annotation gives -1 as the value for a hash over the whole content object, not a single
	// chunk. Other values name a chunk number.
	@ObjDocAttribute("the number of the chunk, where this hash belongs to (-1 if for whole content object)")
	public long getChunkNumber() throws Exception
	{
		return getAttribute(CHUNKNUMBER_ATTRIBUTE).getLong();
	}

	@ObjDocAttribute("the associated contentobject")
	public GlobalObjectClientBean getContentObject() throws Exception
	{
		// Resolved through this bean's session controller, so that controller must be set before
		// this call.
		return getAttribute(CONTENTOBJECT_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
	}
		
	// Returns ACTION_EXT_NORMAL, unlike search objects, which return the NOT_ENTRY code.
	@Override
	public int makeAuditEntry() 
	{
		return AuditUtil.ACTION_EXT_NORMAL;
	}
	

}
