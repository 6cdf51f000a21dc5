/*
 * Collects the attribute values and system options of a global object before it is created or
 * updated, on top of the attribute store of SuperObjectClientBeanDefinition. Plain fields such as
 * name, owner or dates are staged with setAttribute, while extended attributes, folder placement
 * and scope ACLs travel as named system options. Extended attributes take two paths: direct
 * setting rebuilds a complete XML block on every call, while update mode collects changed and
 * removed names in tables that saveUpdatedExtendedAttributes sends together. prepareUpdate adds a
 * Suppressed wrapper when the skipAcls option matches the id being updated.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class GlobalObjectClientBeanDefinition extends SuperObjectClientBeanDefinition implements Serializable {
	/**
	 * Passed to the Suppressed wrapper in prepareUpdate when ACL handling is skipped: the ACL
	 * attribute here and the three scope-ACL option names below.
	 */
	private static final String[] SKIP_ACLS_ATTRIBUTES = new String[] { GlobalObjectClientBean.ACL_ATTRIBUTE };
	private static final String[] SKIP_ACLS_OPTIONS = new String[] { "deleteAllScopeAcls", "deleteScopeAcls", "setScopeAcls" };

	/**
	 * Created lazily; it holds the full set given outside update mode, and the whole set is turned
	 * into XML on each change.
	 */
	private Hashtable extendedAttributes = null;
	/**
	 * Staged changes for update mode, with names staged for removal on the next line; both stay
	 * null until first used and are sent only by saveUpdatedExtendedAttributes.
	 */
	private Hashtable updatedExtendedAttributes = null;
	private Hashtable removedExtendedAttributes = null;

	public GlobalObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		super(sessionController, GlobalObjectClientBean.CLASS_NAME);
	}

	/**
	 * Always true at this level; the method is public and non-final, so a subclass can override
	 * the answer.
	 */
	public boolean checkForNotAllowedChars() {
		return true;
	}

	public GlobalObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}

	public void setName(String name) throws Exception {
		setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(name));
	}

	public void setUUID(String uuid) throws Exception {
		setAttribute(GlobalObjectClientBean.UUID_ATTRIBUTE, AttributeValue.newAttributeValueObject(uuid));
	}

	public void setObjectTextKey(String name) throws Exception {
		setAttribute(GlobalObjectClientBean.OBJECTTEXTKEY_ATTRIBUTE, AttributeValue.newAttributeValueObject(name));
	}

	public void setDescription(String description) throws Exception {
		setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, AttributeValue.newAttributeValueObject(description));
	}

	public void setLastModifyDate(Date date) throws Exception {
		setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(date));
	}

	public void setUpdateDate(Date date) throws Exception {
		setAttribute(GlobalObjectClientBean.UPDATEDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(date));
	}

	public void setTimePhasedAction(String value) throws Exception {
		setAttribute(GlobalObjectClientBean.TIMEPHASEDACTION_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setTimePhasedActionDate(Date date) throws Exception {
		setAttribute(GlobalObjectClientBean.TIMEPHASEDACTIONDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(date));
	}

	public void setCreateDate(Date date) throws Exception {
		setAttribute(GlobalObjectClientBean.CREATEDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(date));
	}

	public void setOwner(DirectoryUserObjectClientBean user) throws Exception {
		setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, AttributeValue.newAttributeValueObject(user));
	}

	public void setCreator(DirectoryUserObjectClientBean user) throws Exception {
		setAttribute(GlobalObjectClientBean.CREATOR_ATTRIBUTE, AttributeValue.newAttributeValueObject(user));
	}

	public void setLastModifier(DirectoryUserObjectClientBean user) throws Exception {
		setAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE, AttributeValue.newAttributeValueObject(user));
	}

	public void setMainObject(GlobalObjectClientBean value) throws Exception {
		setAttribute(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	/**
	 * Folder placement is passed as the addToFolder system option rather than as an attribute; as
	 * with each setSystemOption call below, failures go through ExceptionUtils.handleException.
	 */
	public void setAddToFolderOption(FolderObjectClientBean folder) throws Exception {
		try {
			setSystemOption("addToFolder", folder);
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
	}

	public void setAcl(AccessControlListObjectClientBean acl) throws Exception {
		setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, AttributeValue.newAttributeValueObject(acl));
	}

	/**
	 * Returns null when no ACL attribute is staged; otherwise the value is resolved into a bean
	 * using this definition's session controller.
	 */
	public AccessControlListObjectClientBean getAcl() throws Exception {
		AttributeValue av = getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE);
		if (av != null)
			return (AccessControlListObjectClientBean) av.getGlobalObjectClientBean(sessionController);
		return null;
	}

	/**
	 * Returns null when no name has been set, instead of calling getString on a missing attribute.
	 */
	public String getName() throws Exception {
		AttributeValue av = getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE);
		if (av != null)
			return av.getString();
		return null;
	}

	public AttributeValue getIsFolderAV() throws Exception {
		return getAttribute(GlobalObjectClientBean.ISFOLDER_ATTRIBUTE);
	}

	public void setIsFolder(boolean value) throws Exception {
		setAttribute(GlobalObjectClientBean.ISFOLDER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setExpirationDate(Date value) throws Exception {
		setAttribute(GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setSystemFlags(long value) throws Exception {
		setAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setExtendedAttribute(String attrName, AttributeValue attributeValue) throws Exception {
		setExtendedAttribute(attrName, attributeValue, false);
	}

	/**
	 * With update true, the value only goes into updatedExtendedAttributes; otherwise it goes into
	 * extendedAttributes and the whole XML option is rewritten. A null value removes the name from
	 * the chosen table, and a null name fails because Hashtable rejects null keys.
	 */
	public void setExtendedAttribute(String attrName, AttributeValue attributeValue, boolean update) throws Exception {
		if (update) {
			if (this.updatedExtendedAttributes == null)
				this.updatedExtendedAttributes = new Hashtable();
			this.updatedExtendedAttributes.remove(attrName);
			if (attributeValue != null)
				this.updatedExtendedAttributes.put(attrName, attributeValue);
		} else {
			if (this.extendedAttributes == null)
				this.extendedAttributes = new Hashtable();
			this.extendedAttributes.remove(attrName);
			if (attributeValue != null)
				this.extendedAttributes.put(attrName, attributeValue);
			// Every stored attribute is emitted, not just the new one, as one getXMLTag line
			// ending in a newline; after setting A and then B, the option holds two lines.
			// Hashtable order is unspecified, so line order may differ from call order.
			StringBuffer sBuffer = new StringBuffer();
			Enumeration keyEnum = this.extendedAttributes.keys();
			while (keyEnum.hasMoreElements()) {
				String attributeName = (String) keyEnum.nextElement();
				AttributeValue attributeVal = (AttributeValue) this.extendedAttributes.get(attributeName);
				String xmlLine = attributeVal.getXMLTag(this.sessionController, attributeName, false);
				sBuffer.append(xmlLine + "\n");
			}
			// Sent even when a removal has left the table empty, which produces an empty XML
			// string.
			setExtendedAttributesXML(sBuffer.toString());
		}
	}

	/**
	 * Only records the name, with an empty string as placeholder value; nothing is sent until
	 * saveUpdatedExtendedAttributes.
	 */
	public void removeExtendedAttribute(String attrName) throws Exception {
		if (this.removedExtendedAttributes == null) {
			this.removedExtendedAttributes = new Hashtable();
		}
		this.removedExtendedAttributes.remove(attrName);
		this.removedExtendedAttributes.put(attrName, "");
	}

	/**
	 * The inherited flag selects extendedAttributesXMLInherited instead of extendedAttributesXML.
	 */
	public void setExtendedAttributesXML(String extendedAttributesXML, boolean inherited) throws Exception {
		try {
			if (inherited)
				setSystemOption("extendedAttributesXMLInherited", extendedAttributesXML);
			else
				setSystemOption("extendedAttributesXML", extendedAttributesXML);
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
	}

	public void setExtendedAttributesXML(String extendedAttributesXML) throws Exception {
		setExtendedAttributesXML(extendedAttributesXML, false);
	}

	public void updateExtendedAttributes(Hashtable updatedExtendedAttributes, Hashtable removedExtendedAttributes) throws Exception {
		updateExtendedAttributes(updatedExtendedAttributes, removedExtendedAttributes, false);
	}

	/**
	 * Null tables are skipped, so their option is left unset; the inherited flag selects the
	 * option names ending in Inherited.
	 */
	public void updateExtendedAttributes(Hashtable updatedExtendedAttributes, Hashtable removedExtendedAttributes, boolean inherited)
			throws Exception {
		try {
			if (inherited) {
				if (updatedExtendedAttributes != null) {
					setSystemOption("updatedExtendedAttributesInherited", updatedExtendedAttributes);
				}
				if (removedExtendedAttributes != null) {
					setSystemOption("removedExtendedAttributesInherited", removedExtendedAttributes);
				}
			} else {
				if (updatedExtendedAttributes != null) {
					setSystemOption("updatedExtendedAttributes", updatedExtendedAttributes);
				}
				if (removedExtendedAttributes != null) {
					setSystemOption("removedExtendedAttributes", removedExtendedAttributes);
				}
			}
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
	}

	/**
	 * Sends the tables staged by update-mode setExtendedAttribute and removeExtendedAttribute; if
	 * neither was used, both are null and no option is set.
	 */
	public void saveUpdatedExtendedAttributes() throws Exception {
		updateExtendedAttributes(this.updatedExtendedAttributes, this.removedExtendedAttributes);
	}

	/**
	 * The four overloads accept the ACLs as beans, boxed or primitive ids, or strings, and all
	 * store them under the same setScopeAcls option; the deleteScopeAcls overloads below work the
	 * same way.
	 */
	public void setScopeAcls(AccessControlListObjectClientBean[] scopeAcls) throws Exception {
		try {
			setSystemOption("setScopeAcls", scopeAcls);
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
	}

	public void setScopeAcls(Long[] scopeAcls) throws Exception {
		try {
			setSystemOption("setScopeAcls", scopeAcls);
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
	}

	public void setScopeAcls(long[] scopeAcls) throws Exception {
		try {
			setSystemOption("setScopeAcls", scopeAcls);
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
	}

	public void setScopeAcls(String[] scopeAcls) throws Exception {
		try {
			setSystemOption("setScopeAcls", scopeAcls);
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
	}

	public void deleteScopeAcls(AccessControlListObjectClientBean[] scopeAcls) throws Exception {
		try {
			setSystemOption("deleteScopeAcls", scopeAcls);
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
	}

	public void deleteScopeAcls(Long[] scopeAcls) throws Exception {
		try {
			setSystemOption("deleteScopeAcls", scopeAcls);
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
	}

	public void deleteScopeAcls(String[] scopeAcls) throws Exception {
		try {
			setSystemOption("deleteScopeAcls", scopeAcls);
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
	}

	/**
	 * The value passed is an empty string; this option name is one of those listed in
	 * SKIP_ACLS_OPTIONS.
	 */
	public void deleteAllScopeAcls() throws Exception {
		try {
			setSystemOption("deleteAllScopeAcls", "");
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
	}
	
	/**
	 * Wraps only when skipAcls holds a Long equal to id, because Long.equals returns false for any
	 * other type, such as an Integer with the same value. A null id throws NullPointerException;
	 * otherwise the superclass closeable is returned unchanged.
	 */
	public AutoCloseable prepareUpdate(Long id) throws Exception {
		AutoCloseable suppressed = super.prepareUpdate(id);
		if (id.equals(getSystemOption("skipAcls"))) {
			suppressed = new Suppressed(suppressed, SKIP_ACLS_ATTRIBUTES, SKIP_ACLS_OPTIONS);
		}
		return suppressed;
	}
}
