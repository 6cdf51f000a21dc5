/*
 * Server-side callback for file objects that runs around create, delete, copy and update, and then
 * always hands off to the CustomGlobalObjectCallBack step of the same name. Creation sets the
 * content reference, the format (the given one, or one looked up from the file name) and a checked
 * block size. Update runs its steps in a fixed order: block size check, content date stamping, a
 * name-driven format switch, and finally moving content between format tables. Because of that
 * order, a format chosen from a new name in the third step is moved in the fourth. Delete clears
 * access counters and stored content before the base delete step.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.beans.GlobalObjectEntity;
import valdator.roi.ejb.client.beans.AccessCounterObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBeanDefinition;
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

public class FileObjectCallBack extends CustomGlobalObjectCallBack {

	public FileObjectCallBack() {
	}

	public void executeBeforeCreate(SessionController sessionController,
			SuperObjectClientBeanDefinition def) throws Exception {

		// Content-Objekt setzen
		def.setAttribute(FileObjectClientBean.CONTENT_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(def.getId()));

		// A format already on the definition wins; otherwise the NAME attribute is matched by
		// getFormatByFileName, and a null result leaves the definition without a format.
		FormatObjectClientBean format = (def == null) ? null
				: ((FileObjectClientBeanDefinition) def).getFormat();

		if (format == null) {
			if (def != null) {
				String name = def.getAttribute(
						GlobalObjectClientBean.NAME_ATTRIBUTE).getString();
				format = sessionController.getFormatByFileName(name);
			} else {
				format = sessionController.getFormatByFileName("unknownfilename");
			}
		}

		if (format != null) {
			((FileObjectClientBeanDefinition) def).setFormat(format);
		}

		// BLOCKSIZE setzen
		DataBaseProperties dbp = new DataBaseProperties();
		// The block size defaults to the configured content transfer buffer size only when the
		// caller gave none, and the default is then checked just like an explicit value.
		if (def.getAttribute(FileObjectClientBean.BLOCKSIZE_ATTRIBUTE) == null) {
			def.setAttribute(FileObjectClientBean.BLOCKSIZE_ATTRIBUTE,
					AttributeValue.newAttributeValueObject(new Long(dbp
							.getContentTransferBufferSize())));
		}

		// BLOCKSIZE pr√ºfen
		AttributeValue av = def
				.getAttribute(FileObjectClientBean.BLOCKSIZE_ATTRIBUTE);
		int blockSize = (int) av.getLong();
		int blockSizeMin = dbp.getContentTransferBufferSizeMin();
		int blockSizeMax = dbp.getContentTransferBufferSizeMax();

		// Both bounds are inclusive: with, say, min 4096 and max 65536, a size of 4096 passes,
		// while 100 or 70000 is passed to handleException with code 2007 before super runs.
		if (blockSize > blockSizeMax || blockSize < blockSizeMin) {
			ExceptionUtils.handleException("BlockSize (" + blockSize
					+ ") not allowed -> Min = " + blockSizeMin + ", Max = "
					+ blockSizeMax, "valdator.roi.remote.exception.BlockSizeNotAllowed", 2007);
		}

		super.executeBeforeCreate(sessionController, def);
	}

	public void executeAfterCreate(SessionController sessionController,
			SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBean) throws Exception {
		// The counter object references the newly created bean, so it can only be built here,
		// after creation, and only when the bean asks for one.
		if (((GlobalObjectClientBean) clientBean).createAccessCounterObject()) {
			AccessCounterObjectClientBeanDefinition accessDef = new AccessCounterObjectClientBeanDefinition(
					sessionController);
			accessDef.setAttribute("REFERENCEOBJECT",
					AttributeValue.newAttributeValueObject(clientBean));
			sessionController.createInternalObject(accessDef);
		}
		super.executeAfterCreate(sessionController, def, clientBean);
	}

	public void executeBeforeDelete(SessionController sessionController,
			SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBean) throws Exception {

		AccessCounterUtils acu = new AccessCounterUtils(sessionController);
		// Erst die User-Objekte, dann das Count-Objekt l√∂schen
		acu.deleteAllAccessCounterUserObjects((ContentInterface) clientBean);
		acu.deleteAccessCounterObject((ContentInterface) clientBean);

		FileObjectClientBean fileObject = (FileObjectClientBean) clientBean;
		ContentUtils cu = new ContentUtils(sessionController, fileObject);

		// Content rows are kept in the format's table, so a file without a format has no table to
		// clear; this and the counter removal both happen before the base delete step.
		if (fileObject.getFormat() != null) {
			cu.clearContent(sessionController, fileObject.getContent(), fileObject
					.getFormat().getTableName());
		}

		super.executeBeforeDelete(sessionController, def, clientBean);
	}

	public void executeAfterCopy(SessionController sessionController,
			SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBeanSource,
			SuperObjectClientBean clientBeanDestination) throws Exception {

		// den Inhalt mit streamen (Performance)
		ContentInterface ci = (ContentInterface) clientBeanSource;
		// When the source supports server-side streaming to this destination, both beans first
		// receive the definition's system options and content is streamed across; otherwise the
		// destination is filled from the source's content stream.
		if (ci.supportsServerSideStreaming((GlobalObjectClientBean) clientBeanDestination)) {
			ContentInterface ciDest = (ContentInterface) clientBeanDestination;
			ci.setSystemOptions(def.getAllSystemOption());
			ciDest.setSystemOptions(def.getAllSystemOption());

			ci.streamContent(ciDest);
		} else {
			((FileObjectClientBean) clientBeanDestination)
					.setContent(((FileObjectClientBean) clientBeanSource)
							.getContentStream());
		}

		super.executeAfterCopy(sessionController, def, clientBeanSource,
				clientBeanDestination);
	}

	public void executeBeforeUpdate(SessionController sessionController,
			SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBean) throws Exception {

		AttributeValue av = def
				.getAttribute(FileObjectClientBean.BLOCKSIZE_ATTRIBUTE);
		if (av != null) {
			long newBlockSize = av.getLong();
			long oldBlockSize = ((FileObjectClientBean) clientBean)
					.getBlockSize();
			// An equal value, for example resending the current size, passes silently. A different
			// value is reported with code 3 unless the FORCE_BLOCKSIZE_CHANGE system option is
			// present, in which case the new value stays in the definition.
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
					.getAttribute(FileObjectClientBean.CONTENTSIZE_ATTRIBUTE);
			if (av != null) {
				if (def.getAttribute(FileObjectClientBean.LASTCONTENTMODIFYDATE_ATTRIBUTE) == null) {
					def.setAttribute(
							FileObjectClientBean.LASTCONTENTMODIFYDATE_ATTRIBUTE,
							AttributeValue.newAttributeValueObject(new Date()));
				}
			}
		}
		
		// Checken, ob Name ge√§ndert wurde und damit u.U. das Format neu gesetzt werden muss 
		av = def
				.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE);
		// An explicit format in the definition wins. A name change re-derives the format only
		// while the stored format has id 10100 and the lookup finds a different one, and it writes
		// that format into the definition so the next block moves the content.
		if (av != null) {
			if (def.getAttribute(FileObjectClientBean.FORMATOBJECT_ATTRIBUTE) == null) {
				ContentInterface ci2 = (ContentInterface) clientBean;
				FormatObjectClientBean format = ci2.getFormat();
		
				// Prüfen, ob der Default-Wert eingetragen wurde
				if (format != null && format.getId().longValue() == 10100L) {
					FormatObjectClientBean newFormat = sessionController.getFormatByFileName(av.getString());
					if (newFormat != null && format.getId().longValue() != newFormat.getId().longValue()) {
						def.setAttribute(FileObjectClientBean.FORMATOBJECT_ATTRIBUTE,
												   AttributeValue.newAttributeValueObject(newFormat));
					}
				}
			}
		}
		
		// if the format has changed, we have to move the content to the new tables
		av = def
				.getAttribute(FileObjectClientBean.FORMATOBJECT_ATTRIBUTE);
		if (av != null) {
			ContentInterface ci2 = (ContentInterface) clientBean;
			FormatObjectClientBean format = ci2.getFormat();
			FormatObjectClientBean newFormat = (FormatObjectClientBean) av
					.getInternalObjectClientBean(sessionController);
			// Table names are compared ignoring case, so switching between formats that share a
			// table moves no content. A file without a format has no content table to move from.
			if (format != null && newFormat.getTableName().equalsIgnoreCase(format.getTableName()) == false) {
				ContentUtils cu = new ContentUtils(sessionController, ci2);
				cu.moveContent(ci2, format.getTableName(), newFormat
								.getTableName());
			}

			// if you only update the format, no current timestamp should be
			// stored
			// we first count type of the different attributes
			Hashtable classIdsHash = def.getAttributes();
			// Attributes are grouped by class id, and entries under the global class id are
			// skipped. Example: a definition holding only the format entry under one other class
			// id, plus any number of global entries, counts 1, so SetNoLASTMODIFYDATE is set; a
			// count of 0 sets it too.
			Enumeration enumer = classIdsHash.keys();
			int count = 0;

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
				def.setSystemOption("SetNoLASTMODIFYDATE", "");
			}
		}
		super.executeBeforeUpdate(sessionController, def, clientBean);
	}

}
