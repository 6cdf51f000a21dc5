package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * This is the client bean class for the system acl objects.
 * It offers special security rules for them (see checkEffectiveAccess for details).
 */
public class SystemAclObjectClientBean  extends AccessControlListObjectClientBean implements Serializable {
    public static String CLASS_NAME = "SYSTEMACLOBJECT";
    /**
     * Ids of the four fixed system ACL objects that are protected from modification.
     */
    public static final long ACL_PRIVATE = 12000;
    public static final long ACL_PUBLISHED = 12001;
    public static final long ACL_PROTECTED = 12002;
    public static final long ACL_PUBLIC = 12003;
    
    @Override
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
                return new SystemAclObjectClientBeanDefinition(sessionController);
    }         

    /**
     * If a user wants to change a system acl object, this is prevented by this method by simply return false.
     */
	@Override
	public boolean checkEffectiveAccess(DirectoryObjectClientBean directoryObject,
			long aRightsNeeded,
			boolean aIgnoreOwnerFlag
	) throws Exception {
		//deny write access to the system acl objects (but allow it during synchronisation)
		if (!sessionController.isInSychronization()) {
			// The mask clears bits 0 and 2, so any requested right outside those two bits counts
			// as a modification. For example, 0x5 passes and 0x2 is denied.
			long modificationRights = 0xFFFFFFFAL;
			boolean attemptsToModify = (modificationRights & aRightsNeeded) > 0;
			// Only these four ids are locked. Other system ACL objects fall through to the normal
			// access check.
			if (attemptsToModify && (getId().equals(ACL_PRIVATE) || getId().equals(ACL_PUBLISHED) || getId().equals(ACL_PROTECTED) || getId().equals(ACL_PUBLIC))) {
				return false;
			}
		}
		return super.checkEffectiveAccess(directoryObject, aRightsNeeded, aIgnoreOwnerFlag);
	}    
}
