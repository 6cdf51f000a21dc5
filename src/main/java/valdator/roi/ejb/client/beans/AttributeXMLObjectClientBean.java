/*
 * Client bean for objects of class ATTRIBUTEXMLOBJECT, a kind of file object. It holds a reference
 * to a DTD object in the DTDOBJECT attribute. It maps an inheritable flag onto the
 * SPECIALBEHAVIOUR system flag. It can tell whether it hangs directly off a given object by
 * comparing main object ids. Its overrides return false or null, which switches off preview,
 * indexing, access counters, history, download quota, text content, event assistance and nested
 * AXOs.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;

@ObjDoc(description = "Client Bean for the AttributeXMLObject Class", groups  = {ObjDoc.Group.FILE})
public class AttributeXMLObjectClientBean extends FileObjectClientBean implements Serializable 
{
	public static String CLASS_NAME = "ATTRIBUTEXMLOBJECT";

	public static final String DTDOBJECT_ATTRIBUTE = "DTDOBJECT";
	
	
    public SuperObjectClientBeanDefinition getNewDefinition (SessionController sessionController) throws Exception
    {
        return new AttributeXMLObjectClientBeanDefinition(sessionController);
    }
    
	public void setDTDObject (GlobalObjectClientBean value) throws Exception
	{
		// The referenced bean is wrapped as an attribute value. getDTDObject resolves it back
		// through this bean's session controller.
		setAttribute(DTDOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	@ObjDocAttribute("get the DTD object")
	public GlobalObjectClientBean getDTDObject () throws Exception
	{
		return getAttribute(DTDOBJECT_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
	}
	
	public void setInheritable (boolean inheritable) throws Exception
	{
		// True adds the SPECIALBEHAVIOUR bit and false removes it. Other system flags are left to
		// setSystemFlag's add/remove modes and are not passed here.
		if (inheritable)
		{
			setSystemFlag(GlobalObjectClientBean.SYSTEMFLAG_SPECIALBEHAVIOUR,
							 GlobalObjectClientBean.SYSTEMFLAGSMODE_ADD);
		}
		else
		{
			setSystemFlag(GlobalObjectClientBean.SYSTEMFLAG_SPECIALBEHAVIOUR,
					 		GlobalObjectClientBean.SYSTEMFLAGSMODE_REMOVE);
		}
	}
	public boolean isInheritable () throws Exception
	{
		// Masks the flags with the one bit. For example, with flags 0b0110 and a bit of 0b0100 the
		// result is 4, which is greater than 0, so this returns true.
		return (getSystemFlags() & GlobalObjectClientBean.SYSTEMFLAG_SPECIALBEHAVIOUR) > 0;
	}
	@Override
	public boolean supportsPreview() {
		return false;
	}

	// Calls equals on this bean's main object id, so that id must not be null. The id of gocb may
	// be null.
	public boolean isDirectAttached (GlobalObjectClientBean gocb) throws Exception
	{
		//checks if this AXO is directly attached to the gocb:
		//our mainobjectid is compared against the gocb's id and against its mainobjectid

		boolean isDirect = this.getMainObjectId().equals(gocb.getId());
		// As a second check, a match on the main object id of gocb also counts. So an AXO is
		// attached both to its owner and to any object whose main object is that owner.
		if (!isDirect)
			isDirect = this.getMainObjectId().equals(gocb.getMainObjectId());

		return isDirect;
	}
	@Override
	public boolean isIndexAble() {
		return false;
	}
	@Override
	public boolean supportsAccessCounter() {
		return false;
	}
	@Override
	public boolean createAccessCounterObject() {
		return false;
	}
	@Override
	public boolean shouldMakeHistory() {
		return false;
	}
	@Override
	public boolean countDownloadQuota() {
		return false;
	}
	@Override
	public boolean hasTextContent() {
		return false;
	}
	@Override
	public boolean makeEventAssistance(Long userId) throws Exception {
		return false;
	}
	@Override
	public String useLastAddedRelationClass() {
		return null;
	}

	@Override
	public boolean supportsAXOs() {
		return false;
	}
}
