/*
 * Describes a content format as plain attributes: name, MIME type, binary and indexed flags,
 * extension, and a table name. FolderDocumentObjectClientBean.streamContent reads that table name
 * for both its source and its destination. Each getter reads one attribute, and each setter wraps
 * its value in an AttributeValue; the booleans are boxed first with Boolean.valueOf. Cloning goes
 * through the superclass with a fresh FormatObjectClientBean, and audit entries are marked as not
 * for sync.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;

@ObjDoc(groups = ObjDoc.Group.FILE, description = "Client Bean for the FormatObject Class")
public class FormatObjectClientBean extends InternalObjectClientBean implements Serializable {
	public static String CLASS_NAME = "FORMATOBJECT";
	public static String NAME_ATTRIBUTE = "NAME";
	public static String MIMETYPE_ATTRIBUTE = "MIMETYPE";
	/**
	 * Stored per format. FolderDocumentObjectClientBean.isBinary does not read it.
	 */
	public static String ISBINARY_ATTRIBUTE = "ISBINARY";
	public static String ISINDEXED_ATTRIBUTE = "ISINDEXED";
	public static String EXTENSION_ATTRIBUTE = "EXTENSION";
	/**
	 * Read by streamContent to choose the source and destination tables when copying content.
	 */
	public static String TABLENAME_ATTRIBUTE = "TABLENAME";

	public FormatObjectClientBean() {
		super();
	}

	@ObjDocAttribute("the name of the Object")
	public String getName() throws Exception {
		return getAttribute(NAME_ATTRIBUTE).getString();
	}

	public void setName(String name) throws Exception {
		setAttribute(NAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(name));
	}

	@ObjDocAttribute("the MimeType of the Object")
	public String getMimeType() throws Exception {
		return getAttribute(MIMETYPE_ATTRIBUTE).getString();
	}

	public void setMimeType(String mimeType) throws Exception {
		setAttribute(MIMETYPE_ATTRIBUTE, AttributeValue.newAttributeValueObject(mimeType));
	}

	@ObjDocAttribute("return if the object is binary")
	public boolean getIsBinary() throws Exception {
		return getAttribute(ISBINARY_ATTRIBUTE).getBoolean();
	}

	public void setIsBinary(boolean isbinary) throws Exception {
		setAttribute(ISBINARY_ATTRIBUTE, AttributeValue.newAttributeValueObject(Boolean.valueOf(isbinary)));
	}

	@ObjDocAttribute("return if the object is indexed")
	public boolean getIsIndexed() throws Exception {
		return getAttribute(ISINDEXED_ATTRIBUTE).getBoolean();
	}

	public void setIsIndexed(boolean isIndexed) throws Exception {
		setAttribute(ISINDEXED_ATTRIBUTE, AttributeValue.newAttributeValueObject(Boolean.valueOf(isIndexed)));
	}

	@ObjDocAttribute("the Extension of the Object")
	public String getExtension() throws Exception {
		return getAttribute(EXTENSION_ATTRIBUTE).getString();
	}

	public void setExtension(String extension) throws Exception {
		setAttribute(EXTENSION_ATTRIBUTE, AttributeValue.newAttributeValueObject(extension));
	}

	@ObjDocAttribute("the TableName of the Object")
	public String getTableName() throws Exception {
		return getAttribute(TABLENAME_ATTRIBUTE).getString();
	}

	public void setTableName(String tableName) throws Exception {
		setAttribute(TABLENAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(tableName));
	}

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new FormatObjectClientBeanDefinition(sessionController);
	}

	public SuperObjectClientBean clone(SessionController sessionController) {
		// Passes a new, empty FormatObjectClientBean for the superclass to fill from this bean.
		return super.clone(new FormatObjectClientBean(), sessionController);
	}

	@Override
	public int makeAuditEntry() {
		// Returns the same audit action for every format object, whatever change is made.
		return AuditUtil.ACTION_EXT_NOT_FOR_SYNC;
	}
}
