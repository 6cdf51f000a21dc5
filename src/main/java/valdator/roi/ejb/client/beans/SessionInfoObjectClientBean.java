/*
 * Stores session values as named attributes on an internal object bean: a session id, a login
 * user, module and client text, login and last access dates, an active flag, and IP and MAC
 * strings. Setters wrap each value with AttributeValue.newAttributeValueObject and store it
 * through the inherited setAttribute, and getters read it back with the conversion for that type.
 * The login user is kept as a directory object reference and is resolved again with the inherited
 * sessionController. getNewDefinition links the bean to SessionInfoObjectClientBeanDefinition, and
 * makeAuditEntry reports one fixed audit action for this class.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.util.Date;

/**
 * Bean fuer Sessiondaten.
 */
public class SessionInfoObjectClientBean extends InternalObjectClientBean implements java.io.Serializable {

    public static String CLASS_NAME = "SESSIONINFOOBJECT";

    public static final String SISESSIONID_ATTRIBUTE = "SISESSIONID";

    public static final String SILOGINUSER_ATTRIBUTE = "SILOGINUSER";

    public static final String SIMODULINFO_ATTRIBUTE = "SIMODULINFO";

    public static final String SICLIENTINFO_ATTRIBUTE = "SICLIENTINFO";

    public static final String SILOGINDATE_ATTRIBUTE = "SILOGINDATE";

    public static final String SILASTACCESSDATE_ATTRIBUTE = "SILASTACCESSDATE";

    public static final String SIACTIVE_ATTRIBUTE = "SIACTIVE";

    public static final String SIIP_ATTRIBUTE = "SIIP";

    public static final String SIMAC_ATTRIBUTE = "SIMAC";

    @Override
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessioncontroller) throws Exception {
        return new SessionInfoObjectClientBeanDefinition(sessioncontroller);
    }

    public void setSiSessionId(long i) throws Exception {
        // The id is passed to newAttributeValueObject as a primitive long, and getSiSessionId
        // reads it back with getLong.
        setAttribute(SISESSIONID_ATTRIBUTE, AttributeValue.newAttributeValueObject(i));
    }

    public void setSiLoginUser(DirectoryObjectClientBean diroDirectoryObjectClientBean) throws Exception {
        // Stores the directory bean as a reference value; getSiLoginUser has to resolve it again
        // through the session.
        setAttribute(SILOGINUSER_ATTRIBUTE, AttributeValue.newAttributeValueObject(diroDirectoryObjectClientBean));
    }

    public void setSiModulInfo(String SiModulInfo) throws Exception {
        setAttribute(SIMODULINFO_ATTRIBUTE, AttributeValue.newAttributeValueObject(SiModulInfo));
    }

    public void setSiClientInfo(String SiClientInfo) throws Exception {
        setAttribute(SICLIENTINFO_ATTRIBUTE, AttributeValue.newAttributeValueObject(SiClientInfo));
    }

    public void setSiLoginDate(Date SiLoginDate) throws Exception {
        setAttribute(SILOGINDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(SiLoginDate));
    }

    public void setSiLastAccessDate(Date SiLastAccessDate) throws Exception {
        setAttribute(SILASTACCESSDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(SiLastAccessDate));
    }

    public void setSiActive(boolean SiActive) throws Exception {
        setAttribute(SIACTIVE_ATTRIBUTE, AttributeValue.newAttributeValueObject(SiActive));
    }
    
    public void setSiIp(String SiIp) throws Exception {
        setAttribute(SIIP_ATTRIBUTE , AttributeValue.newAttributeValueObject(SiIp));
    }
    
    public void setSiMac(String SiMac) throws Exception {
        setAttribute(SIMAC_ATTRIBUTE , AttributeValue.newAttributeValueObject(SiMac));
    }
    
    public long getSiSessionId() throws Exception {
        return getAttribute(SISESSIONID_ATTRIBUTE).getLong();
    }

    public DirectoryObjectClientBean getSiLoginUser() throws Exception {
        // Needs sessionController to turn the stored reference back into a
        // DirectoryObjectClientBean.
        return getAttribute(SILOGINUSER_ATTRIBUTE).getDirectoryObjectClientBean(sessionController);
    }

    public String getSiModulInfo() throws Exception {
        return getAttribute(SIMODULINFO_ATTRIBUTE).getString();
    }

    public String getSiClientInfo() throws Exception {
        return getAttribute(SICLIENTINFO_ATTRIBUTE).getString();
    }

    public Date getSiLoginDate() throws Exception {
        // Login and last access dates are stored as java.util.Date values and both come back
        // through getDate.
        return getAttribute(SILOGINDATE_ATTRIBUTE).getDate();
    }

    public Date getSiLastAccessDate() throws Exception {
        return getAttribute(SILASTACCESSDATE_ATTRIBUTE).getDate();
    }

    public boolean getSiActive() throws Exception {
        // Boxing into Boolean and unboxing again gives the same value that getBoolean returns.
        return Boolean.valueOf(getAttribute(SIACTIVE_ATTRIBUTE).getBoolean()).booleanValue();
    }
    
    public String getSiIp() throws Exception {
        return getAttribute(SIIP_ATTRIBUTE).getString();
    }
    
    public String getSiMac() throws Exception {
        return getAttribute(SIMAC_ATTRIBUTE).getString();
    }
    
    // Audit auf "false"
    @Override
    public int makeAuditEntry() {
        // Returns the same AuditUtil constant for every instance, whatever its attribute values
        // are.
        return AuditUtil.ACTION_EXT_NOT_ENTRY;
    }

}
