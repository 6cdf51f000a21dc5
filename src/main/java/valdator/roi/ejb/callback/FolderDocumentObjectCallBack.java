package valdator.roi.ejb.callback;

import valdator.roi.ejb.beans.GlobalObjectEntity;
import valdator.roi.ejb.client.beans.AccessCounterObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FolderDocumentObjectClientBean;
import valdator.roi.ejb.client.beans.FolderDocumentObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AccessCounterUtils;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.ContentUtils;
import valdator.roi.ejb.common.DataBaseProperties;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Callback for folder documents. It does the same content, format, block size and access counter
 * work as file objects, and additionally defaults isFolder to false.
 */
public class FolderDocumentObjectCallBack extends CustomFolderObjectCallBack {

	public FolderDocumentObjectCallBack() {
	}

	public void executeBeforeCreate(SessionController sessionController,
			SuperObjectClientBeanDefinition def) throws Exception {

		// Wir belegen eine Referenz auf das Content-Objekt
		def
				.setAttribute(FolderDocumentObjectClientBean.CONTENT_ATTRIBUTE,
						AttributeValue.newAttributeValueObject(def.getId()));

		// Zuerst wird das Format dem Objekt zugewiesen
		FormatObjectClientBean format =null;

		// An explicit format wins, otherwise it comes from the file name. The name attribute must
		// be present here, and setFormat is called even when the lookup returns null.
		format=((FolderDocumentObjectClientBeanDefinition) def).getFormat();

		if (format ==null ) {
			String name = def.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE)
			.getString();
			format=sessionController.getFormatByFileName(name);
		}
		
		((FolderDocumentObjectClientBeanDefinition) def).setFormat(format);

		// ist isFolder nicht gesetzt, wird es auf false gesetzt
		if (def.getAttribute(GlobalObjectClientBean.ISFOLDER_ATTRIBUTE) == null) {
			((FolderDocumentObjectClientBeanDefinition) def).setIsFolder(false);
		}

		// BLOCKSIZE setzen
		DataBaseProperties dbp = new DataBaseProperties();
		// The configured default is used only when no block size was given; an explicit value must
		// still pass the range check below.
		if (def
				.getAttribute(FolderDocumentObjectClientBean.BLOCKSIZE_ATTRIBUTE) == null) {
			def
					.setAttribute(FolderDocumentObjectClientBean.BLOCKSIZE_ATTRIBUTE,
							AttributeValue.newAttributeValueObject(new Long(dbp
									.getContentTransferBufferSize())));
		}

		// BLOCKSIZE prüfen
		AttributeValue av = def
				.getAttribute(FolderDocumentObjectClientBean.BLOCKSIZE_ATTRIBUTE);
		int blockSize = (int) av.getLong();
		int blockSizeMin = dbp.getContentTransferBufferSizeMin();
		int blockSizeMax = dbp.getContentTransferBufferSizeMax();

		// Both bounds are inclusive. With min 1024 and max 65536, 1024 passes and 1023 is
		// rejected.
		if (blockSize > blockSizeMax || blockSize < blockSizeMin) {
			ExceptionUtils.handleException("BlockSize (" + blockSize
					+ ") not allowed -> Min = " + blockSizeMin + ", Max = "
					+ blockSizeMax, "valdator.roi.remote.exception.BlockSizeNotAllowed", 2007);
		}

		super.executeBeforeCreate(sessionController, def);
	}

	public void executeBeforeDelete(SessionController sessionController,
			SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBean) throws Exception {

		AccessCounterUtils acu = new AccessCounterUtils(sessionController);
		// Erst die User-Objekte, dann das Count-Objekt lÃ¶schen
		acu.deleteAllAccessCounterUserObjects((ContentInterface) clientBean);
		acu.deleteAccessCounterObject((ContentInterface) clientBean);

		FolderDocumentObjectClientBean folderDocument = (FolderDocumentObjectClientBean) clientBean;
		ContentUtils cu = new ContentUtils(sessionController, folderDocument);

		// Content is cleared from the current format's table before the superclass delete, while
		// the format is still readable.
		if (folderDocument.getFormat() != null) {
			cu.clearContent(sessionController, folderDocument.getContent(), 
					((FolderDocumentObjectClientBean) folderDocument).getFormat().getTableName());
		}

		super.executeBeforeDelete(sessionController, def, clientBean);
	}

	public void executeAfterCreate(SessionController sessionController,
			SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBean) throws Exception {
		// The access counter object is created only when the bean requests one, and it references
		// the new document.
		if (((GlobalObjectClientBean) clientBean).createAccessCounterObject()) {
			AccessCounterObjectClientBeanDefinition accessDef = new AccessCounterObjectClientBeanDefinition(
					sessionController);
			accessDef.setAttribute("REFERENCEOBJECT",
					AttributeValue.newAttributeValueObject(clientBean));
			sessionController.createInternalObject(accessDef);
		}
		super.executeAfterCreate(sessionController, def, clientBean);
	}

	public void executeAfterCopy(SessionController sessionController,
			SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBeanSource,
			SuperObjectClientBean clientBeanDestination) throws Exception {

		// den Inhalt mit streamen (Performance)
		ContentInterface ci = (ContentInterface) clientBeanSource;
		// Unlike file objects, no system options are handed to either side before streaming.
		if (ci.supportsServerSideStreaming((GlobalObjectClientBean)clientBeanDestination)) {
			ci.streamContent((ContentInterface) clientBeanDestination);
		} else {
			((FolderDocumentObjectClientBean) clientBeanDestination)
					.setContent(((FolderDocumentObjectClientBean) clientBeanSource)
							.getContentStream());
		}

		super.executeAfterCopy(sessionController, def, clientBeanSource,
				clientBeanDestination);
	}

	public void executeBeforeUpdate(SessionController sessionController,
			SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBean) throws Exception {

		AttributeValue av = def
				.getAttribute(FolderDocumentObjectClientBean.BLOCKSIZE_ATTRIBUTE);
		if (av != null) {
			long newBlockSize = av.getLong();
			long oldBlockSize = ((FolderDocumentObjectClientBean) clientBean)
					.getBlockSize();
			// Resending the same block size is allowed; a different value needs
			// FORCE_BLOCKSIZE_CHANGE.
			if (newBlockSize != oldBlockSize) {
				if (def.getSystemOption("FORCE_BLOCKSIZE_CHANGE") == null) {
					ExceptionUtils.handleException(
							"Update BlockSize not implemented",
							"valdator.roi.remote.exception.NotImplemented", 3);
				}
			}
		}

		// Parameter: Wenn SILENT_CONTENT_UPDATE gesetzt => Update für Lastcontentmodifydate regeln wir auf diesem Objekt nicht!
		if (!Transaction.has("SILENT_CONTENT_UPDATE")) {
			
			// a changed content size sets the last content modify date, unless it is already given
			av = def
					.getAttribute(FolderDocumentObjectClientBean.CONTENTSIZE_ATTRIBUTE);
			if (av != null) {
				// An explicitly sent LASTCONTENTMODIFYDATE is kept instead of the current time.
				if (def.getAttribute(FolderDocumentObjectClientBean.LASTCONTENTMODIFYDATE_ATTRIBUTE) == null) {
					def.setAttribute(
							FolderDocumentObjectClientBean.LASTCONTENTMODIFYDATE_ATTRIBUTE,
							AttributeValue.newAttributeValueObject(new Date()));
				}
			}
		}
		// Checken, ob Name geÃ¤ndert wurde und damit u.U. das Format neu gesetzt werden muss 
		av = def
				.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE);
		if (av != null) {
			if (def.getAttribute(FolderDocumentObjectClientBean.FORMATOBJECT_ATTRIBUTE) == null) {
				ContentInterface ci2 = (ContentInterface) clientBean;
				FormatObjectClientBean format = ci2.getFormat();
		
				// Prüfen, ob der Default-Wert eingetragen wurde
				if (format != null && format.getId().longValue() == 10100L) {
					// The derived format is written even when it equals the stored one. The table
					// comparison below then moves nothing, but the attribute still adds to the
					// count.
					FormatObjectClientBean newFormat = sessionController.getFormatByFileName(av.getString());
	
					if (newFormat != null) {
						def.setAttribute(FolderDocumentObjectClientBean.FORMATOBJECT_ATTRIBUTE,
													   AttributeValue.newAttributeValueObject(newFormat));
					}
				}
			}
		}

		// if the format has changed, we have to move the content to the new tables
		av = def
				.getAttribute(FolderDocumentObjectClientBean.FORMATOBJECT_ATTRIBUTE);
		if (av != null) {
			ContentInterface ci2 = (ContentInterface) clientBean;
			FormatObjectClientBean format = ci2.getFormat();
			FormatObjectClientBean newFormat = (FormatObjectClientBean) av
					.getInternalObjectClientBean(sessionController);
			// Table names are compared ignoring case; formats sharing a table need no move, nor does
			// a document without a format, which has no content table.
			if (format != null && newFormat.getTableName().equalsIgnoreCase(format.getTableName()) == false) {
				ContentUtils cu = new ContentUtils(sessionController, ci2);
				cu.moveContent(ci2, format.getTableName(), newFormat
						.getTableName());
			}
						
			// if you only update the format, no current timestamp should be
			// stored

			// we first count type of the different attributes
			Hashtable classIdsHash = def.getAttributes();
			Enumeration enumer = classIdsHash.keys();
			int count = 0;

			// Attributes of GlobalObjectEntity.CLASS_ID are skipped. A format-only update counts
			// 1, and any further non-global attribute raises the count to 2 or more.
			while (enumer.hasMoreElements()) {
				Long key = (Long) enumer.nextElement();
				if (key.longValue() != GlobalObjectEntity.CLASS_ID.longValue()) {
					// count the number of entries for this attribute
					count += ((Hashtable) classIdsHash.get(key)).size();
				}
			}

			// just the format has been updated: count attributes on general
			// (not global) tables
			if (count <= 1) {
				// Only when the format is the sole non-global change is the last modify date
				// suppressed.
				def.setSystemOption("SetNoLASTMODIFYDATE", "");
			}
		}

		super.executeBeforeUpdate(sessionController, def, clientBean);
	}

}
