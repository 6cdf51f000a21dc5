package valdator.roi.pdf;

import valdator.commons.RewindableInputStream;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.varia.NullAppender;
import org.apache.pdfbox.io.RandomAccessBuffer;
import org.apache.pdfbox.pdfparser.NonSequentialPDFParser;
import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Load a PDF Document.
 * <p>
 * First tries the non-sequential parser. <br>
 * If that fails or logs an error, the stream is rewound and the regular parser is used: <br>
 * if this fails too, an exception is thrown.
 */
public class PdfLoader {

	// last error logged by the NonSequentialPDFParser in the current thread
	private static final ThreadLocal<String> lastError = new ThreadLocal<>();
	static {
	   // Runs once per class load and captures ERROR and above from the non-sequential parser into
	   // the calling thread's slot.
	   Logger.getLogger(NonSequentialPDFParser.class).addAppender(new NullAppender() {
		   @Override
		   public void doAppend(LoggingEvent e) {
			   if (e.getLevel().isGreaterOrEqual(Level.ERROR)) {
				   // A null message is stored as the text "null" so that the error still counts as
				   // logged.
				   lastError.set(e.getMessage() == null ? "null" : e.getMessage().toString());
			   }
		   }
	   });
	}

	/**
	 * Load PDF.
	 * <p>
	 * The result of the non-sequential parser is only used if it logged no error;
	 * otherwise the document is loaded again with the regular parser.
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	public static PDDocument load(InputStream is) throws IOException {
		RewindableInputStream rs = new RewindableInputStream(is);
		Exception suppressed = null;
		try {
			// Clears any error left over from an earlier load on this thread.
			lastError.remove();
			try {
			    PDDocument doc = PDDocument.loadNonSeq(rs, new RandomAccessBuffer());
			    // A document returned while the parser logged an error is discarded and the
			    // regular parser loads the stream again.
			    if(lastError.get() == null) {
		    		return doc;
			    }
			} catch (IOException e) {
				suppressed = e;
			}
			// The non-sequential parser has consumed the stream, so it has to be rewound before
			// the second attempt.
			rs.rewind();
			// fallback to the regular parser
			return PDDocument.load(rs);
		} catch (IOException e) {
			if (suppressed != null) {
				// Keeps the first parser's failure attached to the final exception.
				e.addSuppressed(suppressed);
			}
			throw e;
		} finally {
			// Cleared on every path, so an error is never carried over to the next call on a
			// pooled thread.
			lastError.remove();
			rs.doClose();
		}
	}
}
