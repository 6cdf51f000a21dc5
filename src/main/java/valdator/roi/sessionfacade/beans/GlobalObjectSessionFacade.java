package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.AttachmentsRelationObjectClientBean;
import valdator.roi.ejb.client.beans.AttachmentsRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.common.SessionFacade;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class is used to set and modify GlobalObjects<br>
 * The settings are done in a clientwise object-definition of type
 * GlobalObjectClientBeanDefinition<br>
 * You can set such a definition with the setGlobalObjectClientBeanDefinition
 * method <br>
 * Or you have access to such a Definition via the
 * getGlobalObjectClientBeanDefinition() method.
 * 
 */
public class GlobalObjectSessionFacade extends SessionFacade {
	/**
	 * When true, getClassObject uses the destination folder's class name instead of the name set
	 * with setClassname.
	 */
	private boolean classnameFromDestinationFolder = false;
	private boolean nameWithId = false;

	private String name = null;

	public GlobalObjectSessionFacadeContainer gosfc = null;

	private String[] attachments = null;
	private String[] attachmentsNoAccess = null;

	/**
	 * Placeholder in the name. When nameWithId is set, it is replaced by the object id during
	 * create or update.
	 */
	public final static String RELACEIDSTRING_IN_NAME = "$$ID$$";

	public GlobalObjectSessionFacade(SessionController sessionController) throws Exception {
		super(sessionController);
		gosfc = new GlobalObjectSessionFacadeContainer(sessionController);
	}

	/**
	 * You can set an initialized definition here<br>
	 * Take care, a set definition replaces the definition made so far. The id
	 * of the given definition is reset.
	 * 
	 */
	public void setGlobalObjectClientBeanDefinition(GlobalObjectClientBeanDefinition gocbd) {
		try {
			// A failure to reset the id is ignored on purpose, so the definition is still stored.
			gocbd.setId(null);
		} catch (Exception e) {
		}
		gosfc.setGlobalObjectClientBeanDefinition(gocbd);
	}

	/**
	 * The definition will be replaced by the definition of the<br>
	 * destination-folder - ! In this case all attributes set before are lost!<br>
	 * 
	 */
	public void setDefinitionFromDestinationFolder() throws Exception {
		try {
			GlobalObjectClientBeanDefinition pod = (GlobalObjectClientBeanDefinition) gosfc.getDestinationFolder()
					.getDefinition(sessionController);
			setGlobalObjectClientBeanDefinition(pod);
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
	}

	/**
	 * You can init this ROI-Session-primitive with an ID of an existent,
	 * serverwise object<br>
	 * You'll get the definition of this objects<br>
	 * 
	 */
	public void setGlobalObject(String id) throws Exception {
		// This throws NumberFormatException if the id is not a decimal number.
		setGlobalObject(new Long(id));
	}

	/**
	 * You can init this ROI-Session-primitive with an ID of an existent,
	 * serverwise object<br>
	 * You'll get the definition of this objects<br>
	 * 
	 */
	public void setGlobalObject(Long id) throws Exception {
		try {
			setGlobalObject(sessionController.getGlobalObjectById(id));
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
	}

	/**
	 * You can init this ROI-Session-primitive with an existent,<br>
	 * serverwise GlobalObject
	 * 
	 */
	public void setGlobalObject(GlobalObjectClientBean gocb) throws Exception {
		try {
			gosfc.setGlobalObject(gocb);
			GlobalObjectClientBeanDefinition pDef = (GlobalObjectClientBeanDefinition) gocb
					.getNewDefinition(sessionController);
			// The class id is copied explicitly so an update keeps the class of the existing
			// object.
			pDef.setClassId(gocb.getClassId());
			gosfc.setGlobalObjectClientBeanDefinition(pDef);
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
	}

	/**
	 * Set the destination-folder for the creation of this object<br>
	 * 
	 */
	public void setDestinationFolder(Long id) throws Exception {
		try {
			FolderObjectClientBean folder = (FolderObjectClientBean) sessionController.getGlobalObjectById(id);
			gosfc.setDestinationFolder(folder);
			// This runs after the folder is stored, because subclasses read it from the container.
			setDefinitionFromFolder();
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
	}

	/**
	 * Set the destination-folder for the creation of this object<br>
	 * _! you must have a roi-session here !_
	 * 
	 */
	public void setDestinationFolder(FolderObjectClientBean folder) {
		gosfc.setDestinationFolder(folder);
		try {
			// Errors are only printed and not rethrown. The folder remains set even if taking over
			// its definition fails.
			setDefinitionFromFolder();
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	/**
	 * You can say that, what access list should be set underlying definition of
	 * this object
	 * 
	 */
	public void setAccessControlList(AccessControlListObjectClientBean acl) {
		gosfc.setAccessControlList(acl);
	}

	/**
	 * You can say that, what scope ACL's should be set underlying scope ACL
	 * definition of this object
	 * 
	 */
	public void setScopeACLs(AccessControlListObjectClientBean[] acl) {
		gosfc.setScopeACLs(acl);
	}

	/**
	 * If set, the placeholder RELACEIDSTRING_IN_NAME in the name is replaced by
	 * the ID of this object
	 * 
	 */
	public void setNameWithId(boolean nameWithId) {
		this.nameWithId = nameWithId;
	}

	/**
	 * Say if the classname should be read out from destination-folder<br>
	 * 
	 */
	public void setClassnameFromDestinationFolder(boolean classnameFromDestinationFolder) {
		this.classnameFromDestinationFolder = classnameFromDestinationFolder;
	}

	/**
	 * Create the complete object on the server<br>
	 * 
	 */
	public GlobalObjectClientBean create() throws Exception {
		GlobalObjectClientBean gocb = null;
		RoiTransactionHandler rth = null;
		try {
			rth = getRoiTransactionHandler();
			beginTransaction(rth);
			// The name placeholder must be resolved before the definition is read and sent to the
			// server.
			setCreateName();
			GlobalObjectClientBeanDefinition def = getGlobalObjectClientBeanDefinition();
			// Creation is flagged so that no history entry is written for it.
			def.setSystemOption("doNotCreateHistory", "");
			// Extended attributes are flushed into the definition before it is sent to the server.
			def.saveUpdatedExtendedAttributes();
			gocb = createGlobalObject();
			rth = completeTransaction(rth);
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		} finally {
			// If the commit did not happen, the finally block aborts the transaction. The return
			// value may then be null when handleException does not throw.
			rth = abortTransaction(rth);
		}
		return gocb;
	}

	/**
	 * Nothing to do. 
	 * In subclasses the method shall set the definition from the
	 * destination folder. It is called after the destination folder is set.
	 */
	protected void setDefinitionFromFolder() throws Exception {
		// nothing to do, this is a method to overwrite
	}

	/**
	 * You can modify an exsistent, serverwise object<br>
	 * the definition of this object must be set first<br>
	 * 
	 */
	public GlobalObjectClientBean update() throws Exception {
		GlobalObjectClientBean gocb = null;
		RoiTransactionHandler rth = null;
		try {
			rth = getRoiTransactionHandler();
			beginTransaction(rth);
			// The placeholder is also resolved on update. It stays in the name only when
			// nameWithId is false.
			setCreateName();
			GlobalObjectClientBeanDefinition def = getGlobalObjectClientBeanDefinition();
			def.saveUpdatedExtendedAttributes();
			gocb = updateGlobalObject();
			rth = completeTransaction(rth);
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		} finally {
			rth = abortTransaction(rth);
		}
		return gocb;
	}

	/**
	 * Sets the name of the object
	 * 
	 */
	private void setName(String name) throws Exception {
		this.name = name;
		setAttributeInternal(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
	}

	/**
	 * This is the method to create this object with definitive settings
	 * 
	 */
	private GlobalObjectClientBean createGlobalObject() throws Exception {
		GlobalObjectClientBean poRet = null;
		try {
			poRet = createGlobalObjectInternal();

			// Attachments are related only after the object exists, because the relation needs the
			// server object.
			createOrUpdateAttachments(poRet, attachments, attachmentsNoAccess,
					new AttachmentsRelationObjectClientBeanDefinition(sessionController),
					AttachmentsRelationObjectClientBean.CLASS_NAME);
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
		return poRet;
	}

	/**
	 * This is the method to update this object with definitive settings.
	 * 
	 */
	private GlobalObjectClientBean updateGlobalObject() throws Exception {
		// This is null unless setGlobalObject ran first, which makes poRet.update fail.
		GlobalObjectClientBean poRet = gosfc.getGlobalObject();
		try {
			GlobalObjectClientBeanDefinition def = getGlobalObjectClientBeanDefinition();
			// With no explicit ACL, the ACL and scope ACLs are taken from the destination folder.
			setAclToDefinition(def, gosfc.getAccessControlList(), gosfc.getDestinationFolder());
			setScopeAclsToDefinition(def, gosfc.getScopeACLs(), gosfc.getDestinationFolder());
			poRet.update(def);

			createOrUpdateAttachments(poRet, attachments, attachmentsNoAccess,
					new AttachmentsRelationObjectClientBeanDefinition(sessionController),
					AttachmentsRelationObjectClientBean.CLASS_NAME);
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
		return poRet;
	}

	/**
	 * If nameWithId is set, the placeholder RELACEIDSTRING_IN_NAME in the name
	 * is replaced by the id of the object<br>
	 * 
	 */
	private void setCreateName() throws Exception {
		if (nameWithId) {
			GlobalObjectClientBeanDefinition def = getGlobalObjectClientBeanDefinition();
			if (def.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE) != null) {
				// if po is new, we need the name of the def to create the new
				// po
				String name = def.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE).getString();
				// and if po is new, we need id of it, in case it is null
				if (def.getId() == null) {
					def.setId(sessionController.getSequenceId());
				}
				Long id = def.getId();
				// Example: the name "Doc-$$ID$$" with id 4711 becomes "Doc-4711".
				name = su.strReplace(name, RELACEIDSTRING_IN_NAME, "" + id.longValue());
				def.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(name));
			}
		}
	}

	/**
	 * Gets the class object, by the classname of the destination folder if
	 * configured, otherwise by the set classname
	 * 
	 */
	protected ClassObjectClientBean getClassObject() throws Exception, Exception {
		ClassObjectClientBean coRet = null;
		FolderObjectClientBean dest = gosfc.getDestinationFolder();
		if (classnameFromDestinationFolder && dest != null) {
			coRet = sessionController.getClassObject(dest.getClassName());
		} else {
			coRet = sessionController.getClassObject(gosfc.getClassname());
		}
		return coRet;
	}

	/**
	 * Gets the GlobalObject of this class if there is any
	 * 
	 */
	public GlobalObjectClientBean getGlobalObject() {
		return gosfc.getGlobalObject();
	}

	/**
	 * Get the definition of this objects If none there, it can not work
	 * anymore!
	 * 
	 */
	public GlobalObjectClientBeanDefinition getGlobalObjectClientBeanDefinition() throws Exception {
		// When getting the definition we need a really existing definition!
		GlobalObjectClientBeanDefinition gocbd = gosfc.getGlobalObjectDefinition();
		// handleException is expected to throw here. Otherwise the loop below would fail on the
		// null definition.
		if (gocbd == null) {
			ExceptionUtils.handleException("We need a definition for this class",
					"valdator.roi.remote.exception.WeNeedADefinition", 53);
		}
		// On every call, the facade's system options are copied into the definition, overwriting
		// entries with the same key.
		Enumeration enumSO = getAllSystemOption().keys();
		while (enumSO.hasMoreElements()) {
			String key = (String) enumSO.nextElement();
			Object o = getAllSystemOption().get(key);
			gocbd.setSystemOption(key, o);
		}

		return gocbd;
	}

	/**
	 * Creates the object on the server<br>
	 * 
	 */
	private GlobalObjectClientBean createGlobalObjectInternal() throws Exception {
		GlobalObjectClientBeanDefinition gocbd = getGlobalObjectClientBeanDefinition();
		setAclToDefinition(gocbd, gosfc.getAccessControlList(), gosfc.getDestinationFolder());
		setScopeAclsToDefinition(gocbd, gosfc.getScopeACLs(), gosfc.getDestinationFolder());

		// setAddToFolderOption checks for null again, so this outer check only skips the call.
		if (gosfc.getDestinationFolder() != null) {
			setAddToFolderOption(gocbd, gosfc.getDestinationFolder());
		}

		GlobalObjectClientBean gocb = sessionController.createGlobalObject(gocbd);
		gosfc.setGlobalObject(gocb);
		return gocb;
	}

	/**
	 * This is a entry for adding this object into a folder
	 * 
	 */
	private void setAddToFolderOption(GlobalObjectClientBeanDefinition pod, FolderObjectClientBean destinationFolder)
			throws Exception {
		if (destinationFolder != null) {
			pod.setAddToFolderOption(destinationFolder);
		}
	}

	/**
	 * This is a entry for setting access rights for this object
	 * 
	 */
	private void setAclToDefinition(GlobalObjectClientBeanDefinition pod, AccessControlListObjectClientBean acl,
			FolderObjectClientBean destinationFolder) throws Exception {
		if (pod != null) {
			if (acl != null) {
				// The last argument is false, so the ACL goes into the definition and does not
				// loop back into setAccessControlList.
				setAttributeInternal(pod, GlobalObjectClientBean.ACL_ATTRIBUTE, acl, false);
			} else if (destinationFolder != null) {
				setAttributeInternal(pod, GlobalObjectClientBean.ACL_ATTRIBUTE, destinationFolder.getAcl(), false);

				// Here we must set also the scope-acls
				pod.setScopeAcls(destinationFolder.getScopeAclsById());
			}
		}
	}

	/**
	 * This is a entry for setting scope-access rights for this object
	 * 
	 */
	private void setScopeAclsToDefinition(GlobalObjectClientBeanDefinition pod, AccessControlListObjectClientBean[] acl,
			FolderObjectClientBean destinationFolder) throws Exception {
		if (pod != null) {
			if (acl != null) {
				pod.setScopeAcls(acl);
			} else if (destinationFolder != null) {
				AccessControlListObjectClientBean[] acls = destinationFolder.getScopeAcls();
				if (acls != null) {
					pod.setScopeAcls(acls);
				}
			}
		}
	}

	/**
	 * This is a entry for storing attribute values into an def-object
	 * 
	 */
	private void setAttribute(GlobalObjectClientBeanDefinition pod, String attributeName, Object attributeValue)
			throws Exception {
		setAttributeInternal(pod, attributeName, attributeValue, true);
	}

	/**
	 * This is a entry for storing attribute-array values into an def-object<br>
	 * 
	 */
	public void addArrayElement(String attributeName, Object attributeValue) throws Exception {
		getGlobalObjectClientBeanDefinition().addArrayElement(attributeName,
				AttributeValue.newAttributeValueObject(attributeValue));
	}

	/**
	 * This is a entry for storing attribute-array values into an def-object<br>
	 * - be sure your array has already attributesdata stored in it!!
	 * 
	 */
	public void insertArrayElementAt(String attributeName, Object attributeValue, long insertAt) throws Exception {
		getGlobalObjectClientBeanDefinition().insertArrayElementAt(attributeName,
				AttributeValue.newAttributeValueObject(attributeValue), insertAt);
	}

	/**
	 * This is a entry for deleting attribute-array values from an def-object at
	 * pos. insertAt
	 * 
	 */
	public void removeArrayElementAt(String attributeName, long insertAt) throws Exception {
		getGlobalObjectClientBeanDefinition().removeArrayElementAt(attributeName, insertAt);
	}

	/**
	 * This is a entry for deleting attribute-array values from an def-object<br>
	 * 
	 */
	public void removeArrayElement(String attributeName, Object attributeValue) throws Exception {
		getGlobalObjectClientBeanDefinition().removeArrayElement(attributeName,
				AttributeValue.newAttributeValueObject(attributeValue));
	}

	/**
	 * This is a entry for storing attribute values into an def-object. The
	 * attributeValue can be a AttributeValue also!
	 * 
	 * @param isExternal
	 *            - if true, an ACL attribute is stored as access control list
	 *            of this object instead of into the definition
	 * 
	 */
	protected void setAttributeInternal(GlobalObjectClientBeanDefinition pod, String attributeName,
			Object attributeValue, boolean isExternal) throws Exception {
		try {
			// Only external calls with the ACL name store the list in the container. A null
			// attributeValue is ignored, so an attribute cannot be cleared this way.
			if (attributeName.equalsIgnoreCase(GlobalObjectClientBean.ACL_ATTRIBUTE) && isExternal) {
				setAccessControlList((AccessControlListObjectClientBean) attributeValue);
			} else {
				if (attributeValue != null) {
					AttributeValue av = AttributeValue.newAttributeValueObject(attributeValue);
					pod.setAttribute(attributeName, av);
				}
			}
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
	}

	/**
	 * This is a entry for setting attribute values into this definition<br>
	 * 
	 */
	public void setAttribute(String attributeName, Object attributeValue) throws Exception {
		setAttributeInternal(getGlobalObjectClientBeanDefinition(), attributeName, attributeValue, true);
	}

	/**
	 * This is a entry for setting attribute values into this definition -
	 * special! this is for internal calls<br>
	 * this method is the same like setAttribute(String,Object), but an ACL
	 * attribute is stored into the definition
	 * 
	 */
	protected void setAttributeInternal(String attributeName, Object attributeValue) throws Exception {
		setAttributeInternal(getGlobalObjectClientBeanDefinition(), attributeName, attributeValue, false);
	}

	/**
	 * Set the classname manually
	 * 
	 */
	public void setClassname(String classname) {
		gosfc.setClassname(classname);
	}

	/**
	 * This is an entry to get the name of this object - if there is one
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Entry to prepare the storing of all attachments at a folder creation<br>
	 * if there are no attachments, set this to null
	 * 
	 */
	public void setAttachments(String[] attachments, String[] attachmentsNoAccess) {
		this.attachments = attachments;
		this.attachmentsNoAccess = attachmentsNoAccess;
	}

	/**
	 * This is an entry to store/update the attchments of a folder<br>
	 * 
	 */
	public void createOrUpdateAttachments(GlobalObjectClientBean gocb, String[] attachments,
			String[] attachmentsNoAccess, RelationObjectClientBeanDefinition relDef, String className) throws Exception {

		if (attachments != null) {
			int len = attachments.length;
			GlobalObjectClientBean[] values = null;
			Vector<GlobalObjectClientBean> v = new Vector<GlobalObjectClientBean>();
			for (int i = 0; i < len; i++) {
				// Each entry is split on "||" and the second field is taken as the id. Entries
				// with an unparsable id or an unknown object are dropped silently.
				String sId = su.getStringFromPos(attachments[i], "||", 1);
				Long id = null;
				try {
					id = new Long(sId);
				} catch (Exception e) {
				}
				if (id != null) {
					try {
						GlobalObjectClientBean go = sessionController.getGlobalObjectById(id);
						v.addElement(go);
					} catch (Exception e) {
					}
				}
			}
			// Objects without access are only added when the attachments array is not null.
			if (attachmentsNoAccess != null) {
				len = attachmentsNoAccess.length;
				for (int i = 0; i < len; i++) {
					if (attachmentsNoAccess[i] != null) {
						String sId = su.getStringFromPos(attachmentsNoAccess[i], "||", 1);
						Long id = null;
						try {
							id = new Long(sId);
							v.addElement(sessionController.getGlobalObjectById(id));
						} catch (Exception e) {
						}
					}
				}
			}

			len = v.size();
			values = new GlobalObjectClientBean[len];
			for (int i = 0; i < len; i++) {
				values[i] = (GlobalObjectClientBean) v.elementAt(i);
			}
			// Attachments are external objects, so removing one deletes only the relation and
			// never the object itself.
			storeObjects(gocb, values, relDef, className, true);

		}
	}

	/**
	 * This is an entry to store/update right/wrongobjects of a folder
	 * 
	 */
	public void storeObjects(GlobalObjectClientBean gocb, GlobalObjectClientBean[] newValue,
			RelationObjectClientBeanDefinition relDef, String className) throws Exception {
		storeObjects(gocb, newValue, relDef, className, false);
	}

	/**
	 * This is an entry to store/update right/wrongobjects of a folder
	 * 
	 * @param deleteOnlyRelation
	 *            - delete only the relation or the full ObjectLink! (this is to
	 *            be used if the objects are external, like attachments!)
	 * 
	 */
	public void storeObjects(GlobalObjectClientBean gocb, GlobalObjectClientBean[] newValue,
			RelationObjectClientBeanDefinition relDef, String className, boolean deleteOnlyRelation) throws Exception {
		GlobalObjectClientBean[] aIst = gocb.getRightwardRelationObjects(className);
		// When both arrays are null, nothing happens.
		if (aIst == null && newValue != null) {
			// nothing in folder and we have objects to put in the folder
			gocb.addRelationship(newValue, relDef);
		} else if (aIst != null && newValue == null) {
			// there are objects in folder, but we have no new objects
			// so we have to delete the objects from folder
			int len = aIst.length;
			for (int i = 0; i < len; i++) {
				if (aIst[i] != null) {
					// The other branch deletes the linked object itself, with the parent folder
					// passed as a system option.
					if (true == deleteOnlyRelation) {
						gocb.removeRelationship(gocb.getRelations(className, RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE,
								RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, aIst[i]));
					} else {
						SuperObjectClientBeanDefinition def = aIst[i].getNewDefinition(sessionController);
						def.setSystemOption("parentFolderOfDeleteObject", gocb);
						aIst[i].delete(def);
					}
				}
			}
		} else if (aIst != null && newValue != null) {
			// there are objects in folder and we have new objects
			// so we have to synchronize
			// delete the objects from folder
			// - but first find the entries which we have to NOT delete and delete them from newValue
			int lenIst = aIst.length;
			int lenNew = newValue.length;
			for (int i = 0; i < lenIst; i++) {
				boolean found = false;
				for (int j = 0; j < lenNew; j++) {
					if (aIst[i] != null && newValue[j] != null) {
						// Objects present in both lists are nulled out of newValue, so only new
						// ones are added afterwards. The caller's array is modified.
						if (aIst[i].getId().longValue() == newValue[j].getId().longValue()) {
							// object is in both arrays - no delete or insert
							found = true;
							// so we have to delete this from newValue
							newValue[j] = null;
						}
					}
				}
				// A null entry in aIst is never found, so it reaches the delete branch unchecked.
				if (!found) {
					if (true == deleteOnlyRelation) {
						gocb.removeRelationship(gocb.getRelations(className, RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE,
								RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, aIst[i]));
					} else {
						SuperObjectClientBeanDefinition def = aIst[i].getNewDefinition(sessionController);
						def.setSystemOption("parentFolderOfDeleteObject", gocb);
						aIst[i].delete(def);
					}
				}
			}
			// and insert in folder,,,
			gocb.addRelationship(newValue, relDef);
		}
	}

	/**
	 * Sets a XMLstring with attributes-id-matcher.
	 */
	public void setExtendedAttributesXML(String extendedAttributesXML) throws Exception {
		gosfc.getGlobalObjectDefinition().setExtendedAttributesXML(extendedAttributesXML);
	}

	/**
	 * Sets a XMLstring with attributes-id-matcher.
	 */
	public void setExtendedAttributesXML(String extendedAttributesXML, boolean inheritable) throws Exception {
		gosfc.getGlobalObjectDefinition().setExtendedAttributesXML(extendedAttributesXML, inheritable);
	}

	/**
	 * Set an simple extended attribute
	 */
	public void setExtendedAttributesXML(String attrName, Object object) throws Exception {
		// The name looks like the XML setter, but this sets a single extended attribute without
		// the update flag.
		setExtendedAttribute(attrName, object, false);
	}

	/**
	 * Set an simple extended attribute
	 */
	public void setExtendedAttribute(String attrName, Object object, boolean update) throws Exception {
		AttributeValue attributeValue = AttributeValue.newAttributeValueObject(object);
		gosfc.getGlobalObjectDefinition().setExtendedAttribute(attrName, attributeValue, update);
	}

	/**
	 * You can remove only existing extended attributes!
	 */
	public void removeExtendedAttribute(String attrName) throws Exception {
		gosfc.getGlobalObjectDefinition().removeExtendedAttribute(attrName);
	}
}
