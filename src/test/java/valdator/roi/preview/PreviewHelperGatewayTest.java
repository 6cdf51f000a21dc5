/*
 * Creates a small text file in the root folder. It then checks that, without the Preview module,
 * the gateway reports no preview, the file is not previewable, the fallback PreviewInterface
 * throws on an image request and no thumbnails exist.
 */
package valdator.roi.preview;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.previewthumbnails.PreviewThumbnailsHelperGateway;

// Preview and thumbnails stop at the (licensed) Preview module: without it a file offers no preview.
public class PreviewHelperGatewayTest {

	@Test
	public void withoutPreviewModuleFilesHaveNoPreview() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		FileObjectClientBean file = FileObjectClientBean.createFile(sc, "preview-" + System.nanoTime() + ".txt", sc.getRootFolder(),
				new ByteArrayInputStream("preview".getBytes()));
		PreviewHelperGateway gateway = new PreviewHelperGateway();
		assertFalse(gateway.isPreviewInstalled());
		assertFalse(file.isPreviewable());
		PreviewInterface pi = gateway.getPreviewInterface();
		// Even without the module the gateway hands out an interface: a PreviewHelper, whose image
		// call fails.
		assertTrue(pi instanceof PreviewHelper);
		assertThrows(Exception.class, () -> pi.getPreviewImage(sc, file, "p", 100, 100, 0, 1, false, false));
		assertFalse(new PreviewThumbnailsHelperGateway().hasPreviewThumbnails(file));
	}
}
