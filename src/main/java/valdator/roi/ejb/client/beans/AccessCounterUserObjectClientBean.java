/*
 * Client-side bean for an access counter kept per user and per object. Its attributes hold the
 * referenced object, the accessing user, a count, and the first and last access dates. The setters
 * wrap values into attribute values, and the reference getters resolve the stored references
 * through the session controller. New definitions come from
 * AccessCounterUserObjectClientBeanDefinition, and the audit action is fixed for every instance.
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
 * Client representation of an access counter for a given user and a given object.
 */
@ObjDoc(groups = ObjDoc.Group.FILE, description = "Client Bean for the AccessCounterUserObject Class")
public class AccessCounterUserObjectClientBean extends InternalObjectClientBean implements Serializable {

    /**
     * Class key used when definitions for per-user access counter objects are built.
     */
    public static String CLASS_NAME = "ACCESSCOUNTERUSEROBJECT";

    // The attributes of this class
    public static final String REFERENCEOBJECT_ATTRIBUTE = "REFERENCEOBJECT";
    /**
     * Together with REFERENCEOBJECT these keys pair one user with one object; the getters read by
     * the same names.
     */
    public static final String ACCESSUSER_ATTRIBUTE = "ACCESSUSER";
    public static final String ACCESSCOUNTER_ATTRIBUTE = "ACCESSCOUNTER";
    public static final String FIRSTACCESSDATE_ATTRIBUTE = "FIRSTACCESSDATE";
    public static final String LASTACCESSDATE_ATTRIBUTE = "LASTACCESSDATE";

    @Override
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new AccessCounterUserObjectClientBeanDefinition(sessionController);
    }

    public void setReferenceObject(GlobalObjectClientBean value) throws Exception {
        setAttribute(REFERENCEOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setAccessUser(DirectoryObjectClientBean value) throws Exception {
        setAttribute(ACCESSUSER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setAccessCounter(long value) throws Exception {
        setAttribute(ACCESSCOUNTER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    /**
     * The first access date is set only through this call; nothing here keeps it in step with the
     * last access date.
     */
    public void setFirstAccessDate(Date value) throws Exception {
        setAttribute(FIRSTACCESSDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setLastAccessDate(Date value) throws Exception {
        setAttribute(LASTACCESSDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    @ObjDocAttribute("the object reference")
    public GlobalObjectClientBean getReferenceObject() throws Exception {
        return getAttribute(REFERENCEOBJECT_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
    }

    @ObjDocAttribute("the access user")
    public DirectoryObjectClientBean getAccessUser() throws Exception {
        // The stored user reference is resolved through the session controller, so a live session
        // is needed.
        return getAttribute(ACCESSUSER_ATTRIBUTE).getDirectoryObjectClientBean(sessionController);
    }

    @ObjDocAttribute("the count for user accssess")
    public long getAccessCounter() throws Exception {
        return getAttribute(ACCESSCOUNTER_ATTRIBUTE).getLong();
    }

    @ObjDocAttribute("the first access date")
    public Date getFirstAccessDate() throws Exception {
        return getAttribute(FIRSTACCESSDATE_ATTRIBUTE).getDate();
    }

    @ObjDocAttribute("the last access date")
    public Date getLastAccessDate() throws Exception {
        return getAttribute(LASTACCESSDATE_ATTRIBUTE).getDate();
    }

    /**
     * Returns the same audit constant whatever the attribute values are.
     */
    @Override
    public int makeAuditEntry() {
        return AuditUtil.ACTION_EXT_NOT_ENTRY;
    }
}
