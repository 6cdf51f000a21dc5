/*
 * Client-side bean for a per-object access counter, whose attributes hold the referenced object, a
 * running count, and the last access date and accessor. The setters wrap values into attribute
 * values, and the object-valued getters resolve the stored references through the session
 * controller. New definitions come from AccessCounterObjectClientBeanDefinition, and every
 * instance reports a fixed audit action.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;
import java.util.Date;

/**
 * Client representation of an access counter for a given object.
 */
@ObjDoc(groups = ObjDoc.Group.FILE, description = "Client Bean for the AccessCounterObject Class")
public class AccessCounterObjectClientBean extends InternalObjectClientBean implements Serializable {

    /**
     * Class key used when definitions for access counter objects are built.
     */
    public static String CLASS_NAME = "ACCESSCOUNTEROBJECT";

    // The attributes of this class
    public static final String REFERENCEOBJECT_ATTRIBUTE = "REFERENCEOBJECT";
    /**
     * Attribute keys shared by the setters and getters below; renaming one breaks reads of stored
     * values.
     */
    public static final String ACCESSCOUNTER_ATTRIBUTE = "ACCESSCOUNTER";
    public static final String LASTACCESSDATE_ATTRIBUTE = "LASTACCESSDATE";
    public static final String LASTACCESSOR_ATTRIBUTE = "LASTACCESSOR";

    @Override
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new AccessCounterObjectClientBeanDefinition(sessionController);
    }

    public void setReferenceObject(GlobalObjectClientBean value) throws Exception {
        setAttribute(REFERENCEOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setAccessCounter(long value) throws Exception {
        setAttribute(ACCESSCOUNTER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setLastAccessDate(Date value) throws Exception {
        setAttribute(LASTACCESSDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setLastAccessor(DirectoryObjectClientBean value) throws Exception {
        setAttribute(LASTACCESSOR_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    @ObjDocAttribute("the reference object")
    public GlobalObjectClientBean getReferenceObject() throws Exception {
        // The stored reference is turned back into a bean through the session controller, so this
        // call needs a live session.
        return getAttribute(REFERENCEOBJECT_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
    }

    @ObjDocAttribute("the access counter")
    public long getAccessCounter() throws Exception {
        // The count comes back as a long exactly as stored; nothing here increments it.
        return getAttribute(ACCESSCOUNTER_ATTRIBUTE).getLong();
    }

    @ObjDocAttribute("the last access date")
    public Date getLastAccessDate() throws Exception {
        return getAttribute(LASTACCESSDATE_ATTRIBUTE).getDate();
    }

    @ObjDocAttribute("the last accessor")
    public DirectoryObjectClientBean getLastAccessor() throws Exception {
        return getAttribute(LASTACCESSOR_ATTRIBUTE).getDirectoryObjectClientBean(sessionController);
    }

    /**
     * Returns the same constant whatever the attribute values are.
     */
    @Override
    public int makeAuditEntry() {
        return AuditUtil.ACTION_EXT_NOT_ENTRY;
    }
}
