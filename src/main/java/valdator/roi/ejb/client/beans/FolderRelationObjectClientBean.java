/*
 * Client bean for relations between a left object and a folder's right object. Delete, recycle,
 * undelete and ACL calls reach the right object only when CheckUtils or Relations allow it. When a
 * relation is deleted or sent to recycling, the client-side MetaDbCache entry for the pair is
 * removed. If getRightObject throws, the error is swallowed and the cascade is skipped.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.common.Relations;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.CheckUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.cache.MetaDbCache;
import valdator.roi.util.annotations.ObjDoc;

import java.io.Serializable;
import java.util.Date;

/**
 * Bean that represents all Relation Objects
 * 
 * 
 */
@ObjDoc(groups = { ObjDoc.Group.FOLDER, ObjDoc.Group.RELATION }, description = "Client Bean for the DataBaseObject Class")
public class FolderRelationObjectClientBean extends RelationObjectClientBean implements Serializable {
	public static String CLASS_NAME = "FOLDERRELATIONOBJECT";

	// Name of the attribute that setSubChangeDate and getSubChangeDate read and write.
	public static String SUBCHANGEDATE_ATTRIBUTE = "SUBCHANGEDATE";

	public FolderRelationObjectClientBean() {
		super();
	}

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new FolderRelationObjectClientBeanDefinition(sessionController);
	}

	public void setSubChangeDate(Date value) throws Exception {
		setAttribute(SUBCHANGEDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public Date getSubChangeDate() throws Exception {
		return getAttribute(SUBCHANGEDATE_ATTRIBUTE).getDate();
	}

	@Override
	public void delete(SuperObjectClientBeanDefinition definition) throws Exception {
		// The cache entry is removed before the delete is sent, so it is already gone even if
		// super.delete throws.
		MetaDbCache.getInstance().removeItem(getLeftObject(), getRightObject());
		super.delete(definition);
	}

	@Override
	public void deleteToRecycle(GlobalObjectClientBeanDefinition definition) throws Exception {
		GlobalObjectClientBean gocb = null;
		// Any exception, including the one from the print, leaves gocb null or unused, and the
		// null check below then skips the whole cascade.
		try {
			gocb = getRightObject();
			System.err.println("FR untersuche " + gocb.getName());
		} catch (Exception e) {
		}
		if (gocb != null) {
			// Recycles the right object only if its DELETOR attribute is 0, checkFolderRelation
			// (called with 1) returns false, and checkMainObject returns false.
			if (gocb.getAttribute(GlobalObjectClientBean.DELETOR_ATTRIBUTE).getLong() == 0) {
				CheckUtils cu = new CheckUtils();
				if (!cu.checkFolderRelation(sessionController, definition, gocb, 1)) {
					if (!cu.checkMainObject(sessionController, definition, gocb)) {
						gocb.deleteToRecycling(definition);
					}
				}
			}
			// im Cache des Clients die Verbindung zwischen den beiden Objekten loeschen
			MetaDbCache.getInstance().removeItem(getLeftObject(), gocb);
		}
	}

	@Override
	public void undelete(GlobalObjectClientBeanDefinition definition) throws Exception {
		GlobalObjectClientBean gocb = null;
		try {
			gocb = getRightObject();
			System.err.println("undelete RO untersuche " + gocb.getName());
		} catch (Exception e) {
		}
		if (gocb != null) {
			CheckUtils cu = new CheckUtils();
			// Restores the right object only when CheckUtils says this relation is its main one.
			if (cu.isThisTheMainObject(sessionController, definition, gocb)) {
				gocb.undelete(definition);
			}
		}
	}

	@Override
	public void leaveAcl(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition definition) throws Exception {
		GlobalObjectClientBean gocb = null;
		try {
			gocb = getRightObject();
		} catch (Exception e) {
		}
		if (gocb != null) {
			CheckUtils cu = new CheckUtils();
			// Casts the definition to GlobalObjectClientBeanDefinition, so callers must pass that
			// type.
			if (cu.isThisTheMainObject(sessionController, (GlobalObjectClientBeanDefinition) definition, gocb)) {
				gocb.leaveAcl(acl, definition);
			}
		}
	}

	/**
	 * under certain restrictions: delete rightObject
	 * deletes only the relationObject ('unlink') otherwise
	 * special systemoption can choose the behaviour
	 */
	@Override
	public void deleteRightObject(SuperObjectClientBeanDefinition definition) throws Exception {
		GlobalObjectClientBean gocb = null;
		try {
			gocb = getRightObject();
		} catch (Exception e) {
		}
		// If there is no right object, neither it nor the relation is deleted.
		if (gocb == null) {
			return;
		}

		// Relations.deleteRightObject chooses between deleting the right object itself and
		// unlinking only this relation.
		if (Relations.deleteRightObject(definition, null, gocb)) {
			gocb.delete(definition);
		} else {
			deleteMe(definition);
		}
	}

	private void deleteMe(SuperObjectClientBeanDefinition definition) throws Exception {
		// Any non-null value for SetExpirationDateInsteadOfDelete makes the right object be
		// recorded on the left folder through addDeletedItem first. This requires the left object
		// to be a FolderObjectClientBean.
		if (definition.getSystemOption("SetExpirationDateInsteadOfDelete") != null) {
			FolderObjectClientBean foldertob = (FolderObjectClientBean) this.getLeftObject();
			foldertob.addDeletedItem(this.getRightObject());
		}
		// The relation is deleted whether or not the option is set.
		this.delete(definition);
	}
}
