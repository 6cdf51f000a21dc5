/*
 * Builds create and update requests for an access control list. Alongside the attribute setters,
 * it keeps queued access control entry definitions in two vectors. aceDefinition is filled both by
 * addAceDefinitionOld and by addGranteeOrRevokeeAceDefinition, and both getAceDefinitionOld and
 * getGranteeOrRevokeeAceDefinition read it, so entries queued through either method come back from
 * both getters. Each getter copies its vector into a new array and returns null when nothing was
 * queued.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Vector;

public class AccessControlListObjectClientBeanDefinition extends GlobalObjectClientBeanDefinition implements Serializable {

    /**
     * Created lazily on first add; shared by the Old grant methods and the grantee-or-revokee
     * methods.
     */
    private Vector aceDefinition = null;
    /**
     * Filled and read only through the revoke Old methods.
     */
    private Vector aceRevokeDefinition = null;

    public AccessControlListObjectClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, AccessControlListObjectClientBean.CLASS_NAME);
    }

    public AccessControlListObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
        super(sessionController, className);
    }

    public void setOwnerUniqueName(String value) throws Exception {
        setAttribute(AccessControlListObjectClientBean.OWNERUNIQUENAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setShared(boolean value) throws Exception {
        setAttribute(AccessControlListObjectClientBean.SHARED_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setAdminsAffected(boolean value) throws Exception {
        setAttribute(AccessControlListObjectClientBean.ADMINSAFFECTED_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    /**
     * The vector is created even for a null definition; nulls are never stored.
     */
    public final void addAceDefinitionOld(AccessControlEntryObjectClientBeanDefinition definition) throws Exception {
        if (aceDefinition == null) {
            aceDefinition = new Vector();
        }

        if (definition != null) {
            aceDefinition.addElement(definition);
        }
    }

    public final void addRevokeAceDefinitionOld(AccessControlEntryObjectClientBeanDefinition definition) throws Exception {
        if (aceRevokeDefinition == null) {
            aceRevokeDefinition = new Vector();
        }

        if (definition != null) {
            aceRevokeDefinition.addElement(definition);
        }
    }

    /**
     * Returns null when the vector is missing or empty; otherwise a new array in insertion order.
     */
    public AccessControlEntryObjectClientBeanDefinition[] getAceDefinitionOld() {
        AccessControlEntryObjectClientBeanDefinition[] aces = null;

        if (aceDefinition != null) {
            int len = aceDefinition.size();
            if (len > 0) {
                aces = new AccessControlEntryObjectClientBeanDefinition[len];
                for (int i = 0; i < len; i++) {
                    aces[i] = (AccessControlEntryObjectClientBeanDefinition) aceDefinition.elementAt(i);
                }
            }
        }
        return aces;
    }

    public AccessControlEntryObjectClientBeanDefinition[] getRevokeAceDefinitionOld() {
        AccessControlEntryObjectClientBeanDefinition[] aces = null;

        if (aceRevokeDefinition != null) {
            int len = aceRevokeDefinition.size();
            if (len > 0) {
                aces = new AccessControlEntryObjectClientBeanDefinition[len];
                for (int i = 0; i < len; i++) {
                    aces[i] = (AccessControlEntryObjectClientBeanDefinition) aceRevokeDefinition.elementAt(i);
                }
            }
        }
        return aces;
    }

    public final void addGranteeOrRevokeeAceDefinition(AccessControlEntryObjectClientBeanDefinition definition) throws Exception {
        // Each add also marks the definition to perform update callbacks, even when the definition
        // passed in is null.
        setSystemOption("PerformUpdateCallbacks", "");
        if (aceDefinition == null) {
            aceDefinition = new Vector();
        }

        if (definition != null) {
            aceDefinition.addElement(definition);
        }
    }

    public AccessControlEntryObjectClientBeanDefinition[] getGranteeOrRevokeeAceDefinition() {
        AccessControlEntryObjectClientBeanDefinition[] aces = null;

        if (aceDefinition != null) {
            int len = aceDefinition.size();
            if (len > 0) {
                aces = new AccessControlEntryObjectClientBeanDefinition[len];
                for (int i = 0; i < len; i++) {
                    aces[i] = (AccessControlEntryObjectClientBeanDefinition) aceDefinition.elementAt(i);
                }
            }
        }
        return aces;
    }
}
