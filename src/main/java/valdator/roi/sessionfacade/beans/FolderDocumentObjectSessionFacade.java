/*
 * Builds and saves document objects in a folder, where a document carries a content stream on top
 * of the inherited folder definition. The constructor installs a document-specific definition.
 * setContentStream keeps the stream in the shared container gosfc. create and update run the
 * inherited create or update inside a transaction, then read that stream back from gosfc and write
 * it onto the returned bean. createTemporaryDocument sets the name and an expiration date, then
 * calls create. Errors are passed to ExceptionUtils.handleException.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.FolderDocumentObjectClientBean;
import valdator.roi.ejb.client.beans.FolderDocumentObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

import java.io.InputStream;
import java.util.Date;

/**
 * With this class it is possible to create/modify FolderDocumentObjects<br>
 * The content of the document is set as an InputStream<br>
 * 
 */
public class FolderDocumentObjectSessionFacade extends FolderObjectSessionFacade {

	public FolderDocumentObjectSessionFacade(SessionController sessionController) throws Exception {
		super(sessionController);
		// Replaces the folder definition set by the super constructor; this setter also clears the
		// definition's id.
		setGlobalObjectClientBeanDefinition(new FolderDocumentObjectClientBeanDefinition(sessionController));
	}

	/**
	 * Creates a document with the given name and content, which expires after
	 * ten minutes
	 */
	public GlobalObjectClientBean createTemporaryDocument(String fileName, InputStream contentStream) throws Exception {
		setAttributeInternal(GlobalObjectClientBean.NAME_ATTRIBUTE, fileName);
		// 600000 ms is 600 s, so the expiration is ten minutes after the current clock time.
		setAttributeInternal(GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE, new Date(new Date().getTime() + 600000L));
		try {
			setContentStream(contentStream);
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
		// Picks up the name, the expiration date and the stored stream.
		GlobalObjectClientBean po = create();
		return po;
	}

	/**
	 * Set a InputStream as content for the document<br>
	 * This methode only works for documentobjects
	 *
	 */
	public void setContentStream(InputStream is) throws Exception {
		try {
			gosfc.setContentStream(is);
		} catch (Exception e) {
			e.printStackTrace(System.err);
			ExceptionUtils.handleException(e);
		}
	}

	/**
	 * Set the format of the document in its definition
	 */
	public void setFormat(FormatObjectClientBean format) throws Exception {
		try {
			// The cast requires the current definition to be a document definition; a
			// ClassCastException goes to the handler.
			FolderDocumentObjectClientBeanDefinition dDef = (FolderDocumentObjectClientBeanDefinition) gosfc
					.getGlobalObjectDefinition();
			dDef.setFormat(format);
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
	}

	@Override
	public void setGlobalObject(GlobalObjectClientBean gocb) throws Exception {
		try {
			gosfc.setGlobalObject(gocb);
			// Unlike the base version, the class id of gocb is not copied into the new definition.
			gosfc.setGlobalObjectClientBeanDefinition((GlobalObjectClientBeanDefinition) gocb
					.getNewDefinition(sessionController));
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
	}

	@Override
	public GlobalObjectClientBean create() throws Exception {
		FolderDocumentObjectClientBean focb = null;
		RoiTransactionHandler rth = null;
		try {
			rth = getRoiTransactionHandler();
			beginTransaction(rth);
			// The cast requires the inherited create to return a document bean.
			focb = (FolderDocumentObjectClientBean) super.create();
			// Without a stored stream, the document is created with no content.
			if (gosfc.getContentStream() != null) {
				focb.setContent(gosfc.getContentStream());
			}
			rth = completeTransaction(rth);
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		} finally {
			rth = abortTransaction(rth);
		}
		return focb;
	}

	@Override
	public GlobalObjectClientBean update() throws Exception {
		FolderDocumentObjectClientBean focb = null;
		RoiTransactionHandler rth = null;
		try {
			rth = getRoiTransactionHandler();
			beginTransaction(rth);
			focb = (FolderDocumentObjectClientBean) super.update();
			if (gosfc.getContentStream() != null) {
				// Only the update path copies the system options onto the bean before writing the
				// content.
				focb.setSystemOptions(getAllSystemOption());
				focb.setContent(gosfc.getContentStream());
			}
			rth = completeTransaction(rth);
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		} finally {
			rth = abortTransaction(rth);
		}
		return focb;
	}
}
