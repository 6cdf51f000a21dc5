/*
 * Produces and reads the text form of repository objects: conversion runs through an index
 * handler, the result is stored as a document-text object, and an OCR PDF and preview pages can be
 * saved from a returned zip. The public createDocumentText, updateDocumentText and
 * separate-transaction variants all lead into the private createDocumentTextThreaded. That method
 * serialises work per object id through a shared lock pool and reloads the object through a static
 * session that connect sets up. It then decides from three flags whether to generate text.
 * Freshness is tracked by stamping the text object with the source's reference date, which isFresh
 * compares later; the getDocumentText methods create or fetch that text and read it through a
 * per-extension parser or straight from the content stream, capped by a size limit.
 */
package valdator.roi.ejb.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.logging.Log;
import valdator.commons.statistic.SystemStatistic;
import valdator.commons.string.StringConverterUtils;
import valdator.commons.string.StringModifierUtils;
import valdator.commons.system.SystemProperties;
import valdator.commons.utils.LockHandle;
import valdator.commons.utils.LockMaster;
import valdator.commons.utils.TempFile;
import valdator.documentservice.client.common.DefaultDocumentServiceStatisticHolder;
import valdator.documentservice.client.common.DocumentServiceStatistic;
import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.roi.common.utils.TemplateUtil;
import valdator.roi.ejb.client.beans.DocumentTextObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.exception.RoiException;
import valdator.roi.pdf.PdfLoader;
import valdator.roi.preview.PreviewHelperGateway;
import valdator.roi.preview.PreviewInterface;
import valdator.roi.searchengine.IndexHandlerInterface;
import valdator.roi.searchengine.IndexHelper;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.Hashtable;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;

/**
 * Instances hold only the statistic holder; the session controller, lock pool, extractor hook and
 * sticky-error statistic are static and shared by every instance and thread.
 */
public class DocumentTextHelper {

    /**
     * Key of the sticky error raised when conversion throws; it is cleared after the next
     * conversion that gets through without an exception, so the entry reflects the latest outcome.
     */
    private static final String STICKY_ERROR_OCR_NOT_RUNNING = "STICKY_ERROR_OCR_NOT_RUNNING";

    /**
     * Shared session used to reload objects before conversion; connect creates it lazily and it
     * stays null if connecting fails. Access is guarded by connectLock.
     */
    private static SessionController sc = null;

    /**
     * Monitor that connect synchronises on, so only one thread at a time creates or reconnects the
     * shared session.
     */
    public static Object connectLock = new Object();

    static {
        // Looks up the class by name and invokes its static no-argument getInstance once, when
        // this class is loaded; if the class or method is absent or the call fails, the exception
        // is swallowed and loading continues.
        try {
            Class.forName("valdator.docform.common.DocForm").getMethod("getInstance").invoke(null);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e) {
            // ignore
        }
    }

    /**
     * Per-object locks keyed by object id; createDocumentTextThreaded holds one for the whole
     * check-and-convert sequence, so two threads never generate text for the same object at once.
     */
    private static LockMaster<String> lockPool = new LockMaster<>();

    /**
     * Supplies the common and create statistics used for logging throughout; the
     * separate-transaction variant passes it on to the helper it creates on another thread.
     */
    private final DocumentServiceStatisticHolder statistic;

    // This does not belong to the DocumentServiceStatisticHolder!
    private static final DocumentServiceStatistic dsstatistic = DocumentServiceStatistic.getInstance();

    /**
     * @deprecated All in a {@link DocumentTextHelper} created objects should be created with a StatisticHolder.
     */
    @Deprecated
    public DocumentTextHelper() {
        // Falls back to a default holder, so statistic is set even when no holder is given.
        statistic = new DefaultDocumentServiceStatisticHolder();
    }

    /**
     * @param statisticHolder Contains SystemStatistics to be used. Can be created with methods from {@link DocumentServiceStatistic}.
     */
    public DocumentTextHelper(final DocumentServiceStatisticHolder statisticHolder) {
        // The holder is kept as given and shared with any helper that
        // createDocumentTextInSeparateTransaction creates.
        statistic = statisticHolder;
    }

    /**
     * Finds the text representation of a <code>GlobalObject</code>. Depending on
     * the flags that have been set as parameters, it will create a new text
     * version if nothing already exists. This method returns the generated or
     * otherwise found <code>DocumentText</code>.<br>
     * Function should only be called outside of a transaction as it relies on
     * transaction commits perform operations.
     * 
     * @param globalObject
     *        The <code>GlobalObject</code> that will be converted into text.
     * @param updateIfNeeded
     *        A flag that, when <code>true</code>, will trigger the creation of a
     *        new text representation if the content of the
     *        <code>GlobalObject</code> has changed since the last text has been
     *        generated.
     * @param createIfNeeded
     *        A flag that, when <code>true</code>, will trigger the creation of a
     *        new text representation when no text representation has been
     *        created jet (which also implies, that
     *        <code>updateIfNeeded</code> can be <code>true</code> or
     *        <code>false</code>). If the text of the <code>GlobalObject</code>
     *        is needed (f.e. for SearchEngine-Searches), this flag must be set to
     *        <code>true</code>.
     * @param forceCreate
     *        A flag that, when <code>true</code>, will always trigger the
     *        extraction of text from the content of the <code>GlobalObject</code>
     *        (regardless of the previous two parameters).<br>
     *        Note: <code>forceCreate</code> will take precedence over
     *        <code>createIfNeeded</code>!
     * @return The text representation of <code>globalObject</code> as a
     *         <code>DocumentText</code>. The content of the text can be
     *         retrieved from the content stream of the <code>DocumentText</code>.
     * @throws Exception
     */
    public DocumentTextObjectClientBean createDocumentText(final GlobalObjectClientBean globalObject,
            final boolean updateIfNeeded, final boolean createIfNeeded, final boolean forceCreate) throws Exception {
        // Always asks for the plain-text format with no extra parameters, and waits for the
        // per-object lock because fast is false.
        return createDocumentTextThreaded(globalObject, "TXT", null, updateIfNeeded, createIfNeeded, forceCreate, false);
    }

    /**
     * Extracts the first content.txt entry of a zip, matched case-insensitively, into a new temp
     * file and returns that file. Returns null when there is no such entry or reading fails, since
     * every exception is swallowed; the caller uses null to tell a plain text result from a zipped
     * one.
     */
    private File unzipContentTxt(final File inFile) throws Exception {
        File tf = null;

        try {

            final ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(inFile)));
            ZipEntry entry = null;
            while ((entry = zis.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                if (entry.getName().equalsIgnoreCase("content.txt")) {
                    final byte fileData[] = new byte[2048];
                    tf = TempFile.createTempFile(6000000);
                    final FileOutputStream fos = new FileOutputStream(tf);
                    int size;
                    // Copies in 2048-byte chunks until the entry's stream reports its end; the
                    // break after closing stops the scan at the first match.
                    while ((size = zis.read(fileData, 0, fileData.length)) != -1) {
                        fos.write(fileData, 0, size);
                    }
                    fos.flush();
                    fos.close();
                    break;
                }
            }
            zis.close();

        } catch (final Exception e) {
            // ignore
        }

        return tf;
    }

    /**
     * True only when a text object exists and its content-modify date equals the source's
     * reference date exactly, to the millisecond, as Date.equals compares. Example: a reference
     * date of 1500 ms against a stamped 1000 ms gives false, so the text counts as stale.
     */
    public static boolean isFresh(final GlobalObjectClientBean obj, final DocumentTextObjectClientBean dts) throws Exception {
        boolean result = false;
        if (dts != null) {
            result = getReferenceDate(obj).equals(dts.getLastContentModifyDate());
        }

        return result;
    }

    /**
     * Objects with content use the content-modify date, so attribute-only edits don't make their
     * text stale; all others fall back to the general last-modify date. setTimestamp copies this
     * value onto the text after conversion.
     */
    public static Date getReferenceDate(final GlobalObjectClientBean obj) throws Exception {
        if (obj instanceof ContentInterface) {
            return ((ContentInterface)obj).getLastContentModifyDate();
        } else {
            return obj.getLastModifyDate();
        }
    }

    /**
     * A null text object counts as needing an update, because isFresh returns false for it.
     */
    public boolean documentTextNeedsUpdate(final GlobalObjectClientBean globalObject, final DocumentTextObjectClientBean text)
            throws Exception {
        return !isFresh(globalObject, text);
    }

    /**
     * Always update-or-create, never forced; with fast set, a busy lock or an empty conversion
     * makes it return null instead of waiting or storing empty text.
     */
    public DocumentTextObjectClientBean updateDocumentText(final GlobalObjectClientBean globalObject, final boolean fast)
            throws Exception {
        return createDocumentTextThreaded(globalObject, "TXT", null, true, true, false, fast);
    }

    /**
     * Entry point for other formats; parameters stay null and fast stays false, so the call blocks
     * until the per-object lock is free.
     */
    public DocumentTextObjectClientBean createDocumentTextThreaded(final GlobalObjectClientBean globalObject,
            final String textFormat, final boolean updateIfNeeded, final boolean createIfNeeded, final boolean forceCreate)
            throws Exception {
        return createDocumentTextThreaded(globalObject, textFormat, null, updateIfNeeded, createIfNeeded, forceCreate, false);
    }

    /**
     * Optional hook: when it is set on the static extractor field and the plain-text format is
     * requested, a non-null result from it replaces the index-handler conversion entirely.
     */
    public interface TextExtractor {

        DocumentTextObjectClientBean extract(GlobalObjectClientBean globalObject) throws Exception;
    }

    /**
     * Static, so one extractor applies to every helper instance; null keeps the built-in
     * conversion path in use.
     */
    public static TextExtractor extractor = null;

    /**
     * Core of every create and update path. With no flag set it returns the object's current text
     * directly; otherwise it holds the per-object lock and runs inside a transaction. With fast, a
     * lock held elsewhere or an empty conversion result yields null rather than waiting or storing
     * empty text.
     */
    private DocumentTextObjectClientBean createDocumentTextThreaded(GlobalObjectClientBean globalObject, final String textFormat,
            final String[] parameters, final boolean updateIfNeeded, final boolean createIfNeeded, final boolean forceCreate,
            final boolean fast) throws Exception {
        DocumentTextObjectClientBean result = null;
        // With all three flags false, no lock, transaction or connection is used; the else branch
        // just reads the existing text.
        if (updateIfNeeded || createIfNeeded || forceCreate) {
            final String key = globalObject.id();

            LockHandle lock;
            if (fast) {
                // tryLock returns null when another thread holds this id, which lets fast callers
                // skip an object that is already being processed.
                lock = lockPool.tryLock(key, true);
                if (lock == null) {
                    return null;
                }
            } else {
                lock = lockPool.lock(key, true);
            }

            try {
                // Set only once the object lock for an overwrite is requested; it tells the
                // finally block to release that lock.
                boolean locked = false;
                try {
                    // Transaction with the timeout configured for building the index
                    try (Transaction t = new Transaction(TransactionProperties.getBuildIndexTransactionTimeout())) {

                        // Ensures the shared session exists before the next line uses it.
                        connect();

                        DocumentTextObjectClientBean docTO = null;
                        // Reloads the object by id through the shared session, so the decisions
                        // below use its current state rather than the caller's copy; from here on,
                        // globalObject refers to the reloaded instance.
                        globalObject = sc.getGlobalObjectById(globalObject.getId());

                        // Text objects get no text of their own; for them docTO stays null and the
                        // method commits and returns null.
                        if (!(globalObject instanceof DocumentTextObjectClientBean)) {
                            docTO = globalObject.getDocumentText();
                            boolean makeText = false;
                            // An existing text is regenerated only when updateIfNeeded is set and
                            // the text is stale, forceCreate always regenerates, and a missing
                            // text is created only with createIfNeeded. Example: a missing text
                            // with createIfNeeded and forceCreate both false gives makeText false,
                            // and null is returned.
                            if (docTO != null) {
                                if (updateIfNeeded) {
                                    makeText = documentTextNeedsUpdate(globalObject, docTO);
                                }
                            }
                            if (forceCreate || docTO == null && createIfNeeded) {
                                makeText = true;
                            }
                            if (makeText) {
                                statistic.common.info().object(globalObject).send("create new text");
                                // A non-null result from the hook is committed and returned at
                                // once, skipping PDF saving, timestamping and post-processing.
                                if ("TXT".equals(textFormat) && (extractor != null)) {
                                    final DocumentTextObjectClientBean dto = extractor.extract(globalObject);
                                    if (dto != null) {
                                        t.commit();
                                        return dto;
                                    }
                                }
                                // Read before any PDF overwrite, so the stored text is stamped
                                // with the date of the content it was made from; it is re-read
                                // later only when no new PDF object is created.
                                Date timestamp = getReferenceDate(globalObject);
                                // Decides before conversion whether the OCR PDF will replace this
                                // object, so the object can be locked first.
                                final SaveType saveType = savePDF(globalObject);
                                if (saveType == SaveType.OVERWRITE) {
                                    // If the object is already locked, the existing text, possibly
                                    // null, is returned without converting; try-with-resources
                                    // closes the transaction without a commit.
                                    if (globalObject.isLocked()) {
                                        statistic.create.info().object(globalObject)
                                                .send("Object is currently locked and can't be replaced by OCR");
                                        return docTO;
                                    }

                                    // From this point on, this method has to release the document.
                                    locked = true;

                                    // The lock is set in a separate thread.
                                    final GlobalObjectClientBean finalGlobalObject = globalObject;
                                    // The lock call runs on a fresh single thread, and get() waits
                                    // for it and surfaces its exception here; because locked is
                                    // set first, the finally block releases the lock even if this
                                    // call or a later step fails.
                                    Executors.newSingleThreadExecutor().submit(() -> {
                                        finalGlobalObject.lock(4, null, true);
                                        return null;
                                    }).get();
                                }

                                File contentFile = null;
                                // The index handler is closed when the block ends, including on
                                // error; an exception from it or from getContent lands in the
                                // catch below.
                                try (IndexHandlerInterface indexHandler = IndexHelper.getIndexHandler(statistic)) {

                                    log("START", globalObject, statistic.create);
                                    final Hashtable<String, String> addParameters = new Hashtable<>();

                                    // Extra parameters are joined with "|", so {"a", "b"} becomes
                                    // "a|b" under the key AdditionalParams.
                                    if (parameters != null && parameters.length > 0) {
                                        addParameters.put("AdditionalParams", StringConverterUtils.join(parameters, "|"));
                                    }

                                    // Requests the conversion's fast mode; combined with the early
                                    // return below, fast callers never store an empty text.
                                    if (fast) {
                                        addParameters.put("FastConversion", "true");
                                    }

                                    // The returned file is handled below either as text,
                                    // optionally starting with a type header line, or as a zip
                                    // holding content.txt and possibly output.pdf and image_
                                    // entries.
                                    contentFile = indexHandler.getContent(sc, globalObject, globalObject.getId(), textFormat,
                                            addParameters);
                                    if (contentFile != null) {
                                        log("SUCCESS", globalObject, statistic.create);
                                        if (statistic.common.logDebug()) {
                                            statistic.common.debug("content-file: " + contentFile.getAbsolutePath());
                                        }
                                    } else {
                                        log("EMPTY", globalObject, statistic.create);
                                        // Fast mode stops here with null; the transaction closes
                                        // without a commit, and the finally blocks release both
                                        // locks.
                                        if (fast) {
                                            return null;
                                        }
                                    }

                                    // If there hasn't been an exception until this point, there should be no sticky error regarding the OCR not running.
                                    dsstatistic.clearStickyLogEntry(STICKY_ERROR_OCR_NOT_RUNNING);
                                } catch (Exception e) {
                                    // Every exception raises the sticky error except a
                                    // RoiException with error code 101.
                                    boolean createOcrSticky = true;
                                    if (e instanceof RoiException) {
                                        final RoiException re = (RoiException)e;
                                        if (re.getErrorCode() == 101) {
                                            createOcrSticky = false;
                                        }
                                    }

                                    // If there has been an exception, it may indicate that the OCR is no longer running.
                                    // Create a sticky error to indicate this.
                                    if (createOcrSticky) {
                                        dsstatistic.error().sticky(STICKY_ERROR_OCR_NOT_RUNNING).object(globalObject).detail(
                                                "An error indicates that OCR may no longer be running. Please restart OCR or contact your server administrator to do so.")
                                                .exception(e).send("OCR not running or document service not reachable (maybe roihost wrong)");
                                    }

                                    // The error becomes the text instead of failing the call: a
                                    // header line with type "error" followed by the exception
                                    // text, which the header parsing below turns into txtType
                                    // "error" and a marker prefix.
                                    String content = "valdator.documentservice.TXTType:error\n";
                                    content += StringConverterUtils.toString(e);
                                    contentFile = TempFile.createTempFile(600000);
                                    final FileWriter fw = new FileWriter(contentFile);
                                    fw.write(content);
                                    fw.close();
                                    statistic.create.error().object(globalObject).send("error converting text");
                                }
                                // Outside fast mode, a null result is replaced by an empty temp
                                // file, so an empty text is stored and the object is marked fresh.
                                if (contentFile == null) {
                                    contentFile = TempFile.createTempFile(6000000);
                                    final FileWriter fw = new FileWriter(contentFile);
                                    fw.close();
                                }

                                //
                                // after the ocr an reconnect could happen
                                //
                                globalObject.getSessionController().reconnectIfNeeded();

                                // When content.txt came from a zip, orgFile keeps that zip for the
                                // PDF and preview steps and is deleted only after them; for a
                                // non-zip result, orgFile and contentFile are the same file.
                                final File orgFile = contentFile;
                                final File unzipFile = unzipContentTxt(contentFile);
                                if (unzipFile != null) {
                                    contentFile = unzipFile;
                                }

                                //
                                // after the unzip an reconnect could happen
                                //
                                globalObject.getSessionController().reconnectIfNeeded();

                                // Stays null unless the first line is a type header.
                                String txtType = null;
                                try (FileInputStream fis = new FileInputStream(contentFile)) {
                                    try (InputStreamReader isr = new InputStreamReader(fis, "UTF-8")) {
                                        try (BufferedReader bReader = new BufferedReader(isr)) {
                                            final String line = bReader.readLine();
                                            if (line != null && line.startsWith("valdator.documentservice.TXTType:")) {
                                                // 33 is the length of
                                                // "valdator.documentservice.TXTType:", so txtType is
                                                // whatever follows the colon, e.g. "error" for the
                                                // header written in the catch block above.
                                                txtType = line.substring(33);
                                                // Positions the raw stream, not the reader, past the
                                                // header line plus two bytes for the line ending, so
                                                // the pipe below copies only the body. Example: the
                                                // header "valdator.documentservice.TXTType:error"
                                                // has 38 characters, so copying starts at byte 40.
                                                fis.getChannel().position(line.length() + 2);
                                            } else {
                                                // Without a header, the whole file is copied,
                                                // including the line just read.
                                                fis.getChannel().position(0);
                                            }
                                            // The body goes into a new temp file; the original
                                            // content file is deleted and replaced by it, so only
                                            // the stripped copy is stored.
                                            final File tmpFile = TempFile.createTempFile(6000000);
                                            try (OutputStream fos = new FileOutputStream(tmpFile)) {
                                                // Only the "error" type, in any case, gets this
                                                // marker line and a blank line ahead of the body.
                                                if ("ERROR".equalsIgnoreCase(txtType)) {
                                                    fos.write("ValdatorCoreDocumentTextException\r\n\r\n"
                                                            .getBytes(SystemProperties.getCharsetName()));
                                                }
                                                StringConverterUtils.pipe(fis, fos);
                                                if (statistic.create.logDebug()) {
                                                    statistic.create.debug().object(globalObject)
                                                            .send("delete(1)-file: " + contentFile.getAbsolutePath());
                                                }
                                                contentFile.delete();
                                                contentFile = tmpFile;
                                            }
                                        }
                                    }
                                }

                                // A first conversion adds a new text object; otherwise the
                                // existing one receives the new content and type.
                                if (docTO == null) {
                                    docTO = globalObject.addDocumentText(contentFile, txtType);
                                } else {
                                    docTO = globalObject.updateDocumentText(docTO, contentFile, txtType);
                                }

                                // Only a zipped result can carry output.pdf and page images, so
                                // the PDF and preview steps run only in that case.
                                if (unzipFile != null) {
                                    // On NEW, the created PDF object gets its own copy of the
                                    // text. Otherwise null comes back (overwrite, nothing to save,
                                    // or failure), and the timestamp is re-read from globalObject
                                    // so it matches the content after a possible overwrite.
                                    final GlobalObjectClientBean newPdfFile = savePDF(orgFile, globalObject);
                                    if (newPdfFile == null) {
                                        timestamp = getReferenceDate(globalObject);
                                    } else {
                                        newPdfFile.addDocumentText(contentFile, txtType);
                                    }
                                    // Uses the same timestamp as the text, so preview pages carry
                                    // the stored text's date.
                                    savePreview(orgFile, globalObject, timestamp);
                                    if (statistic.create.logDebug()) {
                                        statistic.create.debug().object(globalObject).send("delete(2)-file: " + contentFile.getAbsolutePath());
                                    }
                                    // Removes the zip now that the PDF and preview steps are done;
                                    // contentFile is removed separately below.
                                    orgFile.delete();
                                }

                                // Copies the reference date onto the text object, so isFresh
                                // treats it as current until the source content changes again.
                                setTimestamp(docTO, timestamp);

                                // The content has been stored already, so this only frees the temp
                                // file; a failed delete is ignored.
                                if (contentFile != null && contentFile.exists()) {
                                    try {
                                        if (statistic.create.logDebug()) {
                                            statistic.create.debug().object(globalObject)
                                                    .send("delete(3)-file: " + contentFile.getAbsolutePath());
                                        }
                                        contentFile.delete();
                                    } catch (final Exception e) {
                                        // Ignore
                                    }
                                }

                                // When a parser class is configured for the text's extension, its
                                // postProcess runs after this transaction commits, in a
                                // transaction of its own; error code 101 is swallowed there and
                                // any other RoiException is rethrown.
                                DocumentTextPlainTextParserInterface dtptpIface = getPlainTextParser(docTO);
                                if (dtptpIface != null) {
                                    final DocumentTextObjectClientBean myDto = docTO;
                                    final GlobalObjectClientBean myObj = globalObject;
                                    final DocumentTextPlainTextParserInterface parser = dtptpIface;
                                    Transaction.afterCommit(() -> {
                                        try (Transaction myT = new Transaction()) {
                                            parser.postProcess(myDto, myObj);
                                            myT.commit();
                                        } catch (final RoiException e) {
                                            if (e.getErrorCode() != 101) {
                                                throw e;
                                            }
                                        }
                                    });
                                }
                            } else {
                                statistic.create.debug().object(globalObject).send("no new text has to be generated");
                            }
                        }
                        // Reached both after a conversion and when nothing needed generating; the
                        // result is the new, updated or existing text, or null for text objects.
                        t.commit();
                        result = docTO;
                    }
                } finally {
                    // Releases the object lock taken for an overwrite, whether the conversion
                    // succeeded, returned early or threw.
                    if (locked) {
                        globalObject.lock(0, null, true);
                    }
                }
            } finally {
                // The per-object pool lock is always released, including on every early return.
                lock.close();
            }
        } else {
            // Without flags, the stored text is returned as is, even when stale, and it may be
            // null.
            result = globalObject.getDocumentText();
        }

        return result;
    }

    /**
     * Turns the image_ entries of the conversion zip into preview master images. This runs only
     * when the preview module is installed and set to take previews from OCR, and any failure is
     * ignored so text creation continues.
     */
    private void savePreview(final File orgFile, final GlobalObjectClientBean globalObject, final Date timestamp)
            throws Exception {
        final PreviewHelperGateway phg = new PreviewHelperGateway();

        if (phg.isPreviewInstalled()) {
            final PreviewInterface pi = phg.getPreviewInterface();

            if (!pi.shouldUsePreviewFromOcr()) {
                return;
            }

            try {
                final ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(orgFile)));
                ZipEntry entry = null;
                int pageAmount = 0;
                while ((entry = zis.getNextEntry()) != null) {
                    if (entry.isDirectory()) {
                        continue;
                    }
                    // The page number comes from the entry name: "image_3.png" becomes "3.png",
                    // then "3", so the image is stored for page 3. Each image is re-encoded as
                    // JPEG into a temp file, handed over, and then deleted.
                    if (entry.getName().toLowerCase().startsWith("image_")) {
                        final File tf = TempFile.createTempFile(6000000);
                        final BufferedImage image = ImageIO.read(zis);
                        ImageIO.write(image, "jpg", tf);
                        String n = entry.getName();
                        n = n.substring(n.indexOf("_") + 1);
                        n = n.substring(0, n.indexOf("."));
                        final int page = Integer.parseInt(n);
                        pageAmount++;
                        pi.createMasterImage(page, globalObject, tf, timestamp);
                        tf.delete();
                    }
                }
                zis.close();

                // pageAmount counts the processed images and is reported in both the log and the
                // cloud event; a failed event send is ignored.
                log("OCR (" + pageAmount + ")", globalObject, statistic.create);
                try {
                    final MessageUtils mu = new MessageUtils();
                    mu.sendCloudEvent("" + globalObject.getId(), globalObject.getSessionController().getLoginUserId(),
                            "EVENT_PAGE_OCR", "OCR", pageAmount, "OCR: " + globalObject.getId());
                } catch (final Exception e) {
                    // ignore cloud-message problems
                }
            } catch (final Exception e) {
                // ignore
            }
        }
    }

    /**
     * Outcome of the OCR-PDF settings: NONE leaves the source untouched, OVERWRITE replaces its
     * content with the OCR PDF, and NEW stores the PDF as a separate object next to it.
     */
    private enum SaveType {
        NONE, OVERWRITE, NEW,
    }

    /**
     * Reads the OCR settings from the metadata store, treating any unreadable setting as false or
     * absent. With overwrite on and conversion not allowed, only objects whose content is already
     * application/pdf qualify. The class name must also appear in OCRPdfClassNames, compared
     * case-insensitively. Example: overwrite on, conversion off and a listed class holding an
     * image file give NONE.
     */
    private SaveType savePDF(final GlobalObjectClientBean globalObject) throws Exception {
        final MetaDb metaDb = globalObject.getSessionController().getMetaDbInstance();
        final String baseKey = "MAIN_MODULE_MANAGEMENT/documentservice/control/services/settings/ocr/";
        boolean overWrite = false;

        try {
            overWrite = Boolean.parseBoolean(metaDb.getSimplePropertyValue(baseKey + "OCRPdfOverwriteExistingFile")[0]);
        } catch (final Exception e) {
            // ignore
        }

        if (overWrite) {
            boolean allowConversion = false;
            try {
                allowConversion = Boolean.parseBoolean(metaDb.getSimplePropertyValue(baseKey + "OCRPdfAllowConversion")[0]);
            } catch (final Exception e) {
                // ignore
            }
            if (!allowConversion) {
                if (!(globalObject instanceof ContentInterface)) {
                    return SaveType.NONE;
                }
                if (!"application/pdf".equals(((ContentInterface)globalObject).getFormat().getMimeType())) {
                    return SaveType.NONE;
                }
            }
        }

        String[] classNames = null;
        try {
            classNames = metaDb.getSimplePropertyValue(baseKey + "OCRPdfClassNames");
        } catch (final Exception e) {
            // ignore
        }

        final String className = globalObject.getClassName();

        // Without the class list or a matching entry in it, the result is NONE regardless of the
        // overwrite flag.
        if (classNames != null) {
            for (final String cn : classNames) {
                if (cn.equalsIgnoreCase(className)) {
                    return overWrite ? SaveType.OVERWRITE : SaveType.NEW;
                }
            }
        }
        return SaveType.NONE;
    }

    /**
     * Stores output.pdf from the conversion zip according to savePDF(globalObject), but only if at
     * least one page has extractable text. Returns the new object for NEW; for OVERWRITE, NONE or
     * any exception (whose stack trace is printed) it returns null, and the caller then re-reads
     * the timestamp.
     */
    private GlobalObjectClientBean savePDF(final File orgFile, final GlobalObjectClientBean globalObject) {
        try {
            final SaveType saveType = savePDF(globalObject);
            if ((saveType == SaveType.NONE) || !hasValidOutputPdf(orgFile)) {
                return null;
            }

            final MetaDb metaDb = globalObject.getSessionController().getMetaDbInstance();
            final String baseKey = "MAIN_MODULE_MANAGEMENT/documentservice/control/services/settings/ocr/";
            final boolean overWrite = saveType == SaveType.OVERWRITE;

            try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(orgFile)))) {
                ZipEntry entry = null;
                while ((entry = zis.getNextEntry()) != null) {
                    if (entry.isDirectory()) {
                        continue;
                    }
                    if (entry.getName().equalsIgnoreCase("output.pdf")) {
                        final RoiFileSystem rfs = new RoiFileSystem(globalObject.getSessionController());
                        // The name comes from the OCRPdfSaveAs template, filled from the object
                        // and stripped of invalid file-name characters, with its last extension
                        // replaced. Example: "scan.tif" becomes "scan.pdf", and "report" becomes
                        // "report.pdf".
                        String pdfName = metaDb.getSimplePropertyValue(baseKey + "OCRPdfSaveAs")[0];
                        pdfName = TemplateUtil.fillTemplate(globalObject, pdfName);
                        pdfName = StringModifierUtils.filterFileNameChars(pdfName);
                        if (pdfName.lastIndexOf(".") > -1) {
                            pdfName = pdfName.substring(0, pdfName.lastIndexOf("."));
                        }
                        pdfName += ".pdf";
                        // Uniqueness is checked among the parents of the main object; when
                        // overwriting, the object itself is also handed to getUniqueName.
                        final String uniqueName = rfs.getUniqueName(globalObject.getMainObject().getParents(),
                                overWrite ? globalObject : null, pdfName);
                        final FileObjectSessionFacade fosf = new FileObjectSessionFacade(globalObject.getSessionController());
                        fosf.setWithTransaction(true);
                        fosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, uniqueName);
                        // The zip stream is positioned at output.pdf, so the facade reads that
                        // entry's bytes.
                        fosf.setContentStream(zis);
                        // Overwrite updates the object in place with a forced history entry and a
                        // format derived from the new .pdf name; otherwise a new object is created
                        // in the main object's first parent folder, with the source attached to
                        // it.
                        if (overWrite) {
                            fosf.setGlobalObject(globalObject);
                            fosf.setSystemOption("forceMakeHistory", "true");
                            fosf.setFormat(globalObject.getSessionController().getFormatByFileName(uniqueName));
                            fosf.update();
                        } else {
                            fosf.setDestinationFolder(globalObject.getMainObject().getFirstParent());
                            final GlobalObjectClientBean newObject = fosf.create();
                            newObject.setAttachments(new GlobalObjectClientBean[] { globalObject });
                            return newObject;
                        }
                        // The scan stops after the first output.pdf entry.
                        break;
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true as soon as any page, checked one at a time from page 1, yields non-empty text;
     * a zip without output.pdf, or with only empty pages, gives false.
     */
    private boolean hasValidOutputPdf(final File zip) throws IOException {
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)))) {
            ZipEntry entry = null;
            while ((entry = zis.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                if (entry.getName().equalsIgnoreCase("output.pdf")) {
                    final PDDocument document = PdfLoader.load(zis);
                    final PDFTextStripper stripper = new PDFTextStripper();
                    for (int page = 1; page <= document.getNumberOfPages(); page++) {
                        stripper.setStartPage(page);
                        stripper.setEndPage(page);
                        final StringWriter sw = new StringWriter();
                        stripper.writeText(document, sw);
                        if (sw.getBuffer().length() > 0) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same as the overload below, with no extra parameters.
     */
    public DocumentTextObjectClientBean createDocumentTextInSeparateTransaction(final GlobalObjectClientBean globalObject,
            final String textFormat, final boolean updateIfNeeded, final boolean createIfNeeded, final boolean forceCreate)
            throws Exception {
        return createDocumentTextInSeparateTransaction(globalObject, textFormat, null, updateIfNeeded, createIfNeeded, forceCreate);
    }

    /**
     * Runs the conversion on a new single thread and blocks until it ends, so its transaction and
     * locks belong to that thread and not to the caller's. A failure comes back from get wrapped
     * in an ExecutionException, and fast is always false here.
     */
    public DocumentTextObjectClientBean createDocumentTextInSeparateTransaction(final GlobalObjectClientBean globalObject,
            final String textFormat, final String[] parameters, final boolean updateIfNeeded, final boolean createIfNeeded,
            final boolean forceCreate) throws Exception {
        final ExecutorService service = Executors.newSingleThreadExecutor();
        final DocumentTextObjectClientBean result = service.submit(
                new Callable<DocumentTextObjectClientBean>() {

                    @Override
                    public DocumentTextObjectClientBean call() throws Exception {
                        // A new helper sharing this statistic holder does the work; all its other
                        // state is static and shared anyway.
                        return new DocumentTextHelper(statistic).createDocumentTextThreaded(globalObject, textFormat, parameters,
                                updateIfNeeded, createIfNeeded, forceCreate, false);
                    }
                }).get();

        service.shutdown();

        return result;
    }

    /**
     * Get the document text from a <code>GlobalObject</code>. In almost all cases this method should be used instead of <br>
     * <code>DocumentTextHelper.getDocumentText(<b>(DocumentTextObjectClientBean)null</b>, globalObject, maxBytes);</code>.
     * 
     * @param globalObject
     *        The globalObject to return the text body of.
     * @param updateIfNeeded
     *        If this is true and the globalObject has been modified after it's text has been generated, this will create the text again.
     * @param createIfNeeded
     *        If this is true and no DocumentText for the globalObject exists, will create one. Otherwise, if <b>no</b> DocumentText exists for globalObject, null will be returned.
     * @param maxBytes
     *        Only read so many bytes at most from the DocumentText stream.
     * @return The body of text from the DocumentText object.
     * @throws Exception
     */
    public String getDocumentText(final GlobalObjectClientBean globalObject, final boolean updateIfNeeded,
            final boolean createIfNeeded, final int maxBytes) throws Exception {
        // forceCreate is false, so existing fresh text is reused.
        return getDocumentText(globalObject, updateIfNeeded, createIfNeeded, maxBytes, false);
    }

    public String getDocumentText(final GlobalObjectClientBean globalObject, final boolean updateIfNeeded,
            final boolean createIfNeeded, final int maxBytes, final boolean forceCreate) throws Exception {
        String s = null;
        // Text objects return null; for any other object, the text is created or fetched according
        // to the flags and then read, through the configured plain-text parser when there is one.
        if (!(globalObject instanceof DocumentTextObjectClientBean)) {
            // Create or get the text object.
            final DocumentTextObjectClientBean dto = createDocumentText(globalObject, updateIfNeeded, createIfNeeded,
                    forceCreate);

            // Get the text from the DocumentTextObject.
            s = getDocumentText(dto, globalObject, maxBytes);
        }

        return s;
    }

    /**
     * Get the document text from a <code>DocumentTextObject</code>.
     * 
     * @param dto
     *        The DocumentText, should normally be the result of {@link #createDocumentText(GlobalObjectClientBean, boolean, boolean, boolean)}.
     * @param globalObject
     *        The underlying globalObject (not the DocumentText).
     * @return The body of text from the DocumentText object.
     * @throws Exception
     */
    public String getDocumentText(final DocumentTextObjectClientBean dto, final GlobalObjectClientBean globalObject)
            throws Exception {
        // Fallback limit, used when the indexer's MaxDocumentSize setting can't be read or parsed;
        // that failure is logged only at debug level.
        int maxAmount = 5242880;
        try {
            final MetaDb metaDb = globalObject.getSessionController().getMetaDbInstance();
            maxAmount = Integer.parseInt(metaDb.getSimplePropertyValue(
                    "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/MaxDocumentSize")[0]);
        } catch (final Exception e) {
            Log.debug(e);
        }

        return getDocumentText(dto, globalObject, maxAmount);
    }

    /**
     * @return The body of text from the DocumentText object.
     */
    public String getDocumentText(final DocumentTextObjectClientBean dto, final GlobalObjectClientBean globalObject,
            final int maxBytes) throws Exception {
        // Returns null for a null text object; otherwise the configured parser produces the text,
        // or the content stream is read directly with the same limit.
        String s = null;

        if (dto != null) {
            DocumentTextPlainTextParserInterface dtptpIface = getPlainTextParser(dto);
            if (dtptpIface != null) {
                s = dtptpIface.getPlainText(dto, globalObject, maxBytes);
            } else {
                s = getTextFromInputStream(dto.getContentStream(), maxBytes);
            }
        }

        return s;
    }

    /**
     * Picks the parser from the part of the text object's name after the first dot: "page.txt"
     * gives "txt", "a.b.txt" gives "b.txt", and a name without a dot is used whole. The named
     * class is created through its no-argument constructor; a failed lookup is logged and gives
     * null, whereas a class that can't be loaded or created throws.
     */
    public static DocumentTextPlainTextParserInterface getPlainTextParser(final DocumentTextObjectClientBean dto)
            throws Exception {
        DocumentTextPlainTextParserInterface dtptpIface = null;
        String className = null;

        try {
            final String dtoName = dto.getName();
            final String dtoExtension = dtoName.substring(dtoName.indexOf(".") + 1);

            final MetaDb metaDb = dto.getSessionController().getMetaDbInstance();
            className = metaDb.getString(
                    "MAIN_MODULE_MANAGEMENT/documentservice/control/common/documenttexthandler/" + dtoExtension
                            + "/PlainTextParserClass");
        } catch (final Exception e) {
            Log.warning(e);
        }

        if (className != null) {
            final Class<?> clazz = Class.forName(className);
            dtptpIface = (DocumentTextPlainTextParserInterface)clazz.newInstance();
        }

        return dtptpIface;
    }

    /**
     * Get the document text from a <code>GlobalObject</code>. This returns the actual text content stored in the DocumentText file on the roi-server.<br>
     * This reads the DocumentText stream and does not prettify it it in any way.
     * 
     * @see #getDocumentText(GlobalObjectClientBean, boolean, boolean, int)
     * @param globalObject
     *        The globalObject to return the text body of.
     * @param updateIfNeeded
     *        If this is true and the globalObject has been modified after it's text has been generated, this will create the text again.
     * @param createIfNeeded
     *        If this is true and no DocumentText for the globalObject exists, will create one. Otherwise, if <b>no</b> DocumentText exists for globalObject, null will be returned.
     * @param maxBytes
     *        Only read so many bytes at most from the DocumentText stream.
     * @param forceCreate
     * @return The body of text from the DocumentText object.
     * @throws Exception
     */
    public String getDocumentRawText(final GlobalObjectClientBean globalObject, final boolean updateIfNeeded,
            final boolean createIfNeeded, final int maxBytes, final boolean forceCreate) throws Exception {
        // Unlike getDocumentText, this always reads the raw content stream and never uses the
        // configured parser.
        String s = null;

        if (!(globalObject instanceof DocumentTextObjectClientBean)) {
            // Create or get the text object.
            final DocumentTextObjectClientBean dto = createDocumentText(globalObject, updateIfNeeded, createIfNeeded,
                    forceCreate);

            // Get the text from the DocumentTextObject.
            if (dto != null) {
                s = getTextFromInputStream(dto.getContentStream(), maxBytes);
            }
        }

        return s;
    }

    /**
     * Decodes with the system charset and counts characters, not bytes, against the limit, where
     * -1 means no limit. The check follows each 1024-character chunk, so the text can run past the
     * limit: with maxBytes 1500, two chunks give 2048 characters, then "...." is appended and
     * reading stops. A null stream gives an empty string.
     */
    private String getTextFromInputStream(final InputStream is, final int maxBytes) throws IOException {
        final StringBuffer text = new StringBuffer();

        if (is != null) {
            try (InputStreamReader isr = new InputStreamReader(is, SystemProperties.getCharset())) {
                final char[] cbuf = new char[1024];
                int amount = 0;
                while (true) {
                    final int read = isr.read(cbuf, 0, 1024);
                    if (read < 0) {
                        break;
                    }

                    text.append(cbuf, 0, read);

                    amount += read;
                    if (maxBytes != -1 && amount > maxBytes) {
                        // Stop if max size is reached.
                        text.append("....");
                        break;
                    }
                }
            }
        }

        return text.toString();
    }

    /**
     * Lazily creates the shared session as the configured system user with service authentication,
     * or reconnects the existing one. A failed connect leaves sc null without throwing, so the
     * next call tries again.
     */
    public static void connect() throws Exception {
        synchronized (connectLock) {
            if (sc == null) {
                try {
                    final RoiProperties rp = new RoiProperties();
                    final CredentialObject credential = new CredentialObject();
                    credential.setUserName(rp.getRoiSystemUser());
                    credential.setAuthInterface(new ServiceAuthInterface());
                    credential.setModulInfo("DocumentTextHelper");

                    sc = SessionController.connect(credential);
                } catch (final Exception e) {
                    sc = null;
                }
            } else {
                sc.reconnectIfNeeded();
            }
        }
    }

    /**
     * Writes an info entry such as "DocumentText - START: <name>", only when info logging is
     * enabled.
     */
    private static void log(final String tag, final GlobalObjectClientBean object, final SystemStatistic stat) throws Exception {
        if (stat.logInfo()) {
            stat.info().object(object).send("DocumentText - " + tag + ": " + object.getName());
        }
    }

    /**
     * Writes one date to both the last-modify and the content-modify attributes through a fresh
     * definition and a single update; applied to a text object, this makes isFresh compare equal
     * afterwards.
     */
    public static void setTimestamp(final GlobalObjectClientBean obj, final Date date) throws Exception {
        final GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition)obj.getNewDefinition(obj.getSessionController());
        def.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE,
                AttributeValue.newAttributeValueObject(date));
        def.setAttribute(FileObjectClientBean.LASTCONTENTMODIFYDATE_ATTRIBUTE,
                AttributeValue.newAttributeValueObject(date));
        obj.update(def);
    }

}
