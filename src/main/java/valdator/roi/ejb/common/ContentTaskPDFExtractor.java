/*
 * Copies custom metadata entries from a PDF's document information into extended attributes of a
 * global object. Three MetaDb settings under one configuration key drive the copy. The
 * DocumentProperties and ExtendedAttributeMapping lists are paired by index: entry i of the first
 * names the PDF field, and entry i of the second names the target attribute. When
 * OverrideOldMetaData is true, the mapped attributes are removed first and then refilled;
 * otherwise attributes that already hold a value are kept.
 */
package valdator.roi.ejb.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.pdf.PdfLoader;
import valdator.roi.sessionfacade.beans.GlobalObjectSessionFacade;

import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;

public class ContentTaskPDFExtractor implements ContentTaskInterface {

	/**
	 * Base MetaDb path; each setting is read from it with its own suffix appended.
	 */
	private final static String key = "MAIN_MODULE_MANAGEMENT/roi/control/contenttask/PDF";


	@Override
	public void runTask(SessionController sessionController,
			ContentInterface contentInterface, boolean doDelete)
			throws Exception {

		if (contentInterface instanceof GlobalObjectClientBean) {
			try {
				MetaDb metaDb = sessionController.getMetaDbInstance();

				String[] properties = metaDb.getSimplePropertyValue(key
						+ "/DocumentProperties");
				String[] mapping = metaDb.getSimplePropertyValue(key
						+ "/ExtendedAttributeMapping");

				boolean override = Boolean
						.parseBoolean(metaDb
								.getSimplePropertyValue(key + "/OverrideOldMetaData")[0]);

				// Pairing is by index, so unequal lengths would leave a property without a target
				// attribute or an attribute without a source.
				if (properties.length != mapping.length) {
					throw new Exception(
							"Error: Properties list has to be same length then mapping list");
				}

				System.out.println("ContentTask PDFExtract: Start Extraction");

				GlobalObjectClientBean contentBean = (GlobalObjectClientBean) contentInterface;

				// The removal is persisted with update() before any PDF value is read.
				if (override) {
					GlobalObjectSessionFacade gosf = new GlobalObjectSessionFacade(
							sessionController);
					gosf.setGlobalObject(contentBean);
					for (int j = 0; j < mapping.length; j++) {
						gosf.removeExtendedAttribute(mapping[j]);
					}
					gosf.update();
				}

				InputStream is = contentInterface.getContentStream();
				PDDocument doc = PdfLoader.load(is);
				try {
				PDDocumentInformation info = doc.getDocumentInformation();

				if(info == null){
					throw new Exception("PDFExtractor Error: document information of "+contentBean.getName()+" not readable.");
				}

				for (int i = 0; i < properties.length; i++) {
					String metaValue = info.getCustomMetadataValue(properties[i]);

					// Without override, an existing attribute wins: the PDF value is dropped so it
					// is not written.
					if (!override) {
						AttributeValue av = contentBean.getExtendedAttribute(mapping[i]);

						if (av != null) {
							metaValue = null;
						}
					}

					// Missing or empty PDF fields never clear an attribute; they are just skipped.
					if (metaValue != null && !metaValue.isEmpty()) {
						contentBean.setExtendedAttribute(mapping[i],
								AttributeValue.newAttributeValueObject(metaValue),
								true);
					}
				}
				// Saving happens once after the loop, inside the try, so the PDF document is
				// closed even if saving fails.
				contentBean.saveExtendedAttributes();
				} finally {
					doc.close();
				}

				is.close();

				System.out.println("ContentTask PDFExtract: Finished Extraction");

			} catch (IOException e) {
				// Only IOException is reported here, with the object's name; other exceptions
				// reach the caller.
				System.out.println("Beschreibung der Datei konnte nicht gelesen werden: " + contentInterface.getName());
			}
		}
	}
}
