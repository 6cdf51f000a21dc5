/*
 * Client bean for objects of class CONTENTQUOTAOBJECT. It records allocated and consumed storage
 * as longs, an enabled flag, a unique name, and the directory object the quota belongs to. Each
 * value is a getter and setter over its own attribute key. The associated object is stored by id
 * but read back as a bean, and it is returned only when it is a DirectoryObjectClientBean.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;

@ObjDoc(description = "Client Bean for the ContentQuotaObject Class", groups  = {ObjDoc.Group.ADMINISTRATION})
public class ContentQuotaObjectClientBean extends ApplicationObjectClientBean implements Serializable 
{
	public static String CLASS_NAME = "CONTENTQUOTAOBJECT";
	
	public static String ALLOCATEDSTORAGE_ATTRIBUTE = "ALLOCATEDSTORAGE";
	public static String CONSUMEDSTORAGE_ATTRIBUTE = "CONSUMEDSTORAGE";
	public static String ASSOCIATEDGLOBALOBJECT_ATTRIBUTE = "ASSOCIATEDGLOBALOBJECT";
	public static String UNIQUENAME_ATTRIBUTE = "UNIQUENAME";
	public static String ENABLED_ATTRIBUTE = "ENABLED";
    
	public SuperObjectClientBeanDefinition getNewDefinition (SessionController sessionController) throws Exception
	{
        return new ContentQuotaObjectClientBeanDefinition(sessionController);
	}
    
	@ObjDocAttribute("Return the allocated storage of the Object")
	public long getAllocatedStorage() throws Exception
	{
		return getAttribute(ALLOCATEDSTORAGE_ATTRIBUTE).getLong();
	}

	public void setAllocatedStorage(long allocatedStorage) throws Exception
	{
		// The long is passed to the wrapper as is. The getter reads it back with getLong, as with
		// consumed storage below.
		setAttribute(ALLOCATEDSTORAGE_ATTRIBUTE, AttributeValue.newAttributeValueObject(allocatedStorage));
	}	

	@ObjDocAttribute("Return the consumed storage of the Object")
	public long getConsumedStorage() throws Exception
	{
		return getAttribute(CONSUMEDSTORAGE_ATTRIBUTE).getLong();
	}

	public void setConsumedStorage(long consumedStorage) throws Exception
	{
		setAttribute(CONSUMEDSTORAGE_ATTRIBUTE, AttributeValue.newAttributeValueObject(consumedStorage));
	}	

	@ObjDocAttribute("get enable status")
	public boolean getEnabled() throws Exception
	{
		return getAttribute(ENABLED_ATTRIBUTE).getBoolean();
	}

	public void setEnabled(boolean enabled) throws Exception
	{
		setAttribute(ENABLED_ATTRIBUTE, AttributeValue.newAttributeValueObject(enabled));
	}	

	@ObjDocAttribute("get unique name")
	public String getUniqueName() throws Exception
	{
		return getAttribute(UNIQUENAME_ATTRIBUTE).getString();
	}

	public void setUniqueName(String uniqueName) throws Exception
	{
		setAttribute(UNIQUENAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(uniqueName));
	}	

	@ObjDocAttribute("Return the associated global object of the Object")
	public DirectoryObjectClientBean getAssociatedGlobalObject() throws Exception
	{
		// The attribute is resolved through this bean's session controller before the type check.
		GlobalObjectClientBean obj = (GlobalObjectClientBean)this.getAttribute(
			ContentQuotaObjectClientBean.ASSOCIATEDGLOBALOBJECT_ATTRIBUTE).
			getGlobalObjectClientBean(sessionController);
			
		// Any other resolved type, or a null, gives null. This method never throws
		// ClassCastException.
		if (obj instanceof DirectoryObjectClientBean)
			return (DirectoryObjectClientBean)obj;
			
		return null;
	} 
    
	// Stores only the object's id, not the bean. A null argument is ignored, so it cannot clear an
	// existing association.
	public void setAssociatedGlobalObject(DirectoryObjectClientBean associatedObject) throws Exception
	{
        if (associatedObject != null){
		    setAttribute(ASSOCIATEDGLOBALOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(associatedObject.getId()));
		}
	}
	
	// Quota objects use the normal audit code.
	@Override
	public int makeAuditEntry() 
	{
		return AuditUtil.ACTION_EXT_NORMAL;
	}
}
