/*
 * Wraps one object that carries file content and drives the reading and writing of that content
 * through a remote content bean, which is created on first use and then reused. A write runs
 * openTransfer, then transferContent once per block numbered from 0, then closeTransfer;
 * closeTransfer stores the total size and, if any block was written, runs the configured content
 * tasks. setContent runs that whole sequence from an input stream. Reads use the stream and
 * random-access wrappers, or getBuffer with the table name left by openForRead, openTransfer or
 * truncate. Write and read rights are checked against the session and cached per instance, and
 * change history is made before content changes unless the caller turns it off.
 */
package valdator.roi.ejb.common;

import valdator.commons.cache.GenericCache;
import valdator.commons.encrypt.md5.MD5Encoder;
import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.roi.common.ObjectUpdateCollector;
import valdator.roi.contenthash.common.ContentHashUtils;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.AttributeXMLObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MailAttachmentsRelationObjectClientBean;
import valdator.roi.ejb.client.beans.MailBodyRelationObjectClientBean;
import valdator.roi.ejb.client.beans.MailMsgRelationObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.interfaces.home.ContentHome;
import valdator.roi.ejb.interfaces.remote.ContentRemote;
import valdator.roi.exception.RoiException;
import valdator.roi.parser.mail.EmlParser;
import valdator.roi.selector.Selector;
import valdator.roi.statistic.ContentTaskStatistic;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Hashtable;

/**
 * A class that handles the content of an object.
 */
public class ContentUtils implements Serializable {
    private static final long serialVersionUID = 1L;
    private SessionController sessionController = null;
    private ContentInterface contentInterface = null;
    /**
     * Bytes handed to transferContent since the last openTransfer; closeTransfer stores this as
     * the content size when setSize is still set.
     */
    private long fileSize;
    /**
     * Update counter last read from UpdateCounterCacheHandler by getContentUtilsId; -1 means none
     * has been read yet, so the first read never renews the id.
     */
    private long updateCounter = -1;
    /**
     * Set by openTransfer, getRandomAccessFile and transferContentUpdate; closeTransfer and
     * clearCache call the remote bean only while it is true, and closeTransfer clears it.
     */
    private boolean isOpen;
    /**
     * Table name taken from contentInterface.getTableName() by openTransfer, openForRead and
     * truncate and passed to the remote block calls; it stays null until one of those runs.
     */
    private String formatTableName;
    /**
     * Write-check cache for the own content object: hasBeenChecked marks that the lock and right 8
     * were checked once, and hasWriteAccess holds the result.
     */
    private boolean hasBeenChecked;
    /**
     * Read-check cache, filled by the first checkFileObjectReadAcces call, which the constructor
     * makes.
     */
    private boolean hasReadBeenChecked;
    private boolean hasWriteAccess;
    private boolean hasReadAccess;
    private ContentRemote contentRemote;
    /**
     * Block length in bytes, read from the content interface in the constructor; it sizes the
     * blocks setContent writes and maps block numbers to offsets in getBuffer. It stays 0 if the
     * constructor gets no content interface.
     */
    private long blockSize;
    /**
     * True only between openTransfer and closeTransfer and tells closeTransfer to store fileSize;
     * transferContentUpdate does not set it, so a transfer opened that way closes without changing
     * the size.
     */
    private boolean setSize;
    /**
     * Set by each transfer call; closeTransfer runs the content tasks once when it is set, then
     * clears it.
     */
    private boolean hadWrites;
    /**
     * syncObj guards globalContentUtilsId, the class-wide counter every instance draws its ids
     * from, so no two draws return the same value.
     */
    private static Object syncObj = new Object();
    private static long globalContentUtilsId;
    /**
     * Stays -1 until getContentUtilsId assigns the first id.
     */
    private long contentUtilsId = -1;
    /**
     * Shared by all instances: logged-in sessions for automatic content tasks, keyed by definition
     * name and user name joined with an underscore.
     */
    private static Hashtable contentTaskSessions = new Hashtable();
    /**
     * Per-instance lock held while getContentTaskSession reads and fills contentTaskSessions.
     */
    private final Object ctSync = new Object();
    private static final Statistic stat = ContentTaskStatistic.getInstance();
    /**
     * Relation types that getRootObject follows, tried in this order; the first type that has a
     * leftward relation decides the parent.
     */
    private static String[] MAIL_RELATION_TYPES = {
            MailAttachmentsRelationObjectClientBean.CLASS_NAME,
            MailBodyRelationObjectClientBean.CLASS_NAME,
            MailMsgRelationObjectClientBean.CLASS_NAME
    };

    /**
     * Constructs an instance of this object.
     */
    public ContentUtils(SessionController sessionController, ContentInterface contentInterface)
            throws Exception {
        this.sessionController = sessionController;
        this.contentInterface = contentInterface;
        // A failure to read the block size is logged and rethrown when a content interface is
        // given, since setContent and getBuffer divide content into blocks of that size.
        try {
            // When contentInterface is null this call throws NullPointerException, which is logged
            // and not rethrown; blockSize stays 0 and the read check below is skipped.
            blockSize = contentInterface.getBlockSize();
        } catch (Exception e) {
            stat.error(e);
            if (contentInterface != null) {
                throw e;
            }
        }
        if (contentInterface != null) {
            // The read right is checked at construction, so a denied read is reported through
            // ExceptionUtils.handleException before the instance is used, unless an admin session
            // is in synchronization.
            checkFileObjectReadAcces(contentInterface);
        }
    }

    /**
     * Returns an id drawn from the class-wide counter. The first call assigns it, and a later call
     * replaces it when the object's update counter has moved since it was last seen. Example: the
     * first call takes id 5 and records counter 3; a later call that sees 3 keeps 5, while one
     * that sees 4 takes the next free id, say 9, and records 4. Objects that are not
     * GlobalObjectClientBean keep their first id.
     */
    public long getContentUtilsId() {
        synchronized (syncObj) {
            if (contentUtilsId == -1) {
                contentUtilsId = globalContentUtilsId++;
            }
        }//synchronized
        if (contentInterface != null) {
            // check if we have a different updatecounter now:
            if (contentInterface instanceof GlobalObjectClientBean) {
                try {
                    long uc = UpdateCounterCacheHandler.getInstance().getUpdateCounter((GlobalObjectClientBean)contentInterface);
                    if (uc != updateCounter) {
                        // if we already had loaded it. So far, some somebody else has updated it:
                        if (updateCounter != -1) {
                            synchronized (syncObj) {
                                contentUtilsId = globalContentUtilsId++;
                            }//synchronized
                        }//if
                        updateCounter = uc;
                    }//if
                } catch (Exception e1) {
                    // An error while reading the counter is logged, and the current id is returned
                    // unchanged.
                    CoreStatistic.getInstance().error(e1);
                }
            }//if
        }//if
        return contentUtilsId;
    }

    /**
     * Returns an input stream to be able to read
     * the content.
     *
     * @return the content
     */
    public InputStream getContentStream() throws Exception {
        // Builds a read stream sized from the current content size; apart from the constructor's
        // read check, no access check is made here.
        ContentInputStreamWrapper csw = new ContentInputStreamWrapper(
                sessionController,
                contentInterface,
                contentInterface.getContentSize());

        return csw;
    }

    /**
     * Returns an input stream to be able to read
     * the content.
     *
     * @return the content
     */
    public InputStream getContentStreamNoRead() throws Exception {
        ContentInputStreamWrapper csw;
        // Differs from getContentStream only in passing false as the extra wrapper argument.
        csw = new ContentInputStreamWrapper(
                sessionController,
                contentInterface,
                contentInterface.getContentSize(), false);

        return csw;
    }

    /**
     * Returns a {@link DbRandomAccessFile} object.
     *
     * @return a {@link DbRandomAccessFile} object.
     */
    public DbRandomAccessFile getRandomAccessFile() throws IOException {
        // Marks the instance open so that closeTransfer and clearCache later reach the remote
        // bean; no write check is made here.
        isOpen = true;
        return new DbRandomAccessFile(sessionController, contentInterface);
    }

    /**
     * Returns the output stream to add content to to the object.
     *
     * @return the output stream
     */
    public OutputStream getContentOutputStream()
            throws Exception {
        // Write access is checked before the stream exists, so a denied right fails here and not
        // on the first write.
        checkFileObjectAcces();
        ContentOutputStreamWrapper csw = new ContentOutputStreamWrapper(
                sessionController,
                contentInterface);

        return csw;
    }

    /**
     * Returns the output stream to add content to the object.
     *
     * @return the output stream
     */
    public OutputStream getContentOutputStream(boolean makeHistory)
            throws Exception {
        checkFileObjectAcces();
        // makeHistory is handed on to the wrapper; the variant without it leaves the choice to the
        // wrapper's own constructor.
        ContentOutputStreamWrapper csw = new ContentOutputStreamWrapper(
                sessionController,
                contentInterface,
                makeHistory);
        return csw;
    }

    /**
     * Clears the content of the object.
     */
    public void clearContent(
            SessionController sessionController,
            Long id,
            String tableName) throws RemoteException, RoiException {
        ContentRemote remContent = null;
        try {
            // Uses the session and id passed in, not the instance's own session, but still passes
            // this instance's contentInterface to the remote call.
            remContent = getContentRemote();
            remContent.clearContent(sessionController, id, tableName, contentInterface, this);
        } catch (Exception e) {
            // RoiException and RemoteException are rethrown as they are so callers see the
            // declared types; any other exception is wrapped in a RoiException with the original
            // as its cause.
            stat.warning().objectId(id).send(e);
            if (e instanceof RoiException) {
                throw (RoiException)e;
            }
            if (e instanceof RemoteException) {
                throw (RemoteException)e;
            } else {
                throw new RoiException("Error in clearContent", e);
            }
        } // catch
    }

    /**
     * Opens the tranfer.
     */
    public void openTransfer() throws Exception {
        // Opens with no definition and with history on.
        openTransfer(null, true);
    }

    /**
     * Opens the tranfer.
     */
    public void openTransfer(GlobalObjectClientBeanDefinition def) throws Exception {
        openTransfer(def, true);
    }

    /**
     * Opens the tranfer.
     */
    public void openTransfer(GlobalObjectClientBeanDefinition def, boolean makeHistory) throws Exception {
        // The access check comes first, then history, then the remote open, so nothing is opened
        // when access is denied and history is made before the transfer starts.
        checkFileObjectAcces();
        ContentRemote remContent = getContentRemote();
        // Creating the history object if history is activated:
        if (makeHistory && contentInterface.shouldMakeHistory()) {
            ChangeHistoryUtils chu = new ChangeHistoryUtils(sessionController);
            chu.makeHistoryWithUpdate((GlobalObjectClientBean)contentInterface, def, null);
        }
        // Cached so that transferContent and getBuffer use the same table as the open.
        formatTableName = contentInterface.getTableName();
        remContent.openTransfer(
                sessionController,
                contentInterface.getContent(),
                formatTableName,
                contentInterface,
                this);
        // fileSize restarts at zero and grows with each transferContent; setSize makes
        // closeTransfer store that total.
        fileSize = 0L;
        isOpen = true;
        setSize = true;
    }

    /**
     * Closes the tranfer.
     */
    public void closeTransfer() throws Exception {
        // The remote bean is fetched even when nothing is open, so a failure to create it shows up
        // here.
        ContentRemote remContent = getContentRemote();
        if (isOpen) {
            remContent.closeTransfer(
                    sessionController,
                    contentInterface.getContent(),
                    this);
            if (setSize) {
                // An XML attribute object whose size from getContentSize(true) already equals
                // fileSize gets the size through a new definition and executeAfterUpdate; every
                // other object gets setContentSize. Example: after 1200 bytes, an attribute object
                // reporting 1200 takes the definition path, while one reporting 800 gets
                // setContentSize(1200).
                if (contentInterface instanceof AttributeXMLObjectClientBean &&
                        contentInterface.getContentSize(true) == fileSize) {
                    // Setting the attribute as we have a xml-attributefile.
                    GlobalObjectClientBean gocb = (GlobalObjectClientBean)contentInterface;
                    SuperObjectClientBeanDefinition def = gocb.getNewDefinition(sessionController);
                    def.setAttribute(FileObjectClientBean.CONTENTSIZE_ATTRIBUTE, AttributeValue.newAttributeValueObject(fileSize));
                    gocb.executeAfterUpdate(def);
                } else {
                    contentInterface.setContentSize(fileSize);
                }
            } // if
        } // if
        // The flags are reset even when nothing was open, so a second close makes no remote call.
        setSize = false;
        isOpen = false;
        // Creating content task if we had writes:
        if (hadWrites) {
            // A fresh instance runs the tasks, which repeats the read-right check for the object;
            // hadWrites is cleared only after the run returns, so an exception from it leaves the
            // flag set.
            ContentUtils contentUtils = new ContentUtils(sessionController, contentInterface);
            contentUtils.performContentTask(false);
            hadWrites = false;
        }
    }

    /**
     * Clears the content cache.
     */
    public void clearCache() throws Exception {
        // The remote cache is cleared only while the instance is open; otherwise the call only
        // obtains the remote bean.
        ContentRemote remContent = getContentRemote();
        if (isOpen) {
            remContent.clearCache(
                    sessionController,
                    contentInterface.getId(),
                    this);
        } // if
    }

    /**
     * Transfers the content into the file.
     */
    public void transferContent(ContentTransferBean ctb, long blockNumber) throws Exception {
        transferContent(ctb, blockNumber, null, true);
    }

    /**
     * Transfers the content into the file.
     */
    public void transferContent(ContentTransferBean ctb, long blockNumber,
                                GlobalObjectClientBeanDefinition def) throws Exception {
        transferContent(ctb, blockNumber, def, true);
    }

    /**
     * Transfers the content into the file.
     */
    public void transferContent(ContentTransferBean ctb, long blockNumber,
                                GlobalObjectClientBeanDefinition def, boolean makeHistory) throws Exception {
        // The write flag is set ahead of the access check, so a later closeTransfer runs the
        // content tasks even when this call throws.
        hadWrites = true;
        checkFileObjectAcces();
        // History is made on each call that asks for it; setContent asks only for block 0.
        if (makeHistory) {
            ChangeHistoryUtils chu = new ChangeHistoryUtils(sessionController);
            chu.makeHistory((GlobalObjectClientBean)contentInterface, def);
        }
        // The size counts the bytes in the bean, not blockSize, so a short last block adds only
        // its real length; example: blocks of 4096, 4096 and 1808 bytes give fileSize 10000.
        fileSize += ctb.getBufferLength();
        ContentRemote remContent = getContentRemote();
        // blockSize is narrowed to int for the remote call, and the table name is the one cached
        // by openTransfer.
        remContent.transferContent(
                sessionController,
                ctb,
                contentInterface.getContent(),
                blockNumber,
                formatTableName,
                (int)blockSize,
                this);
    }

    /**
     * Transfers the content into the file.
     */
    public void transferContentUpdate(ContentTransferBean ctb, long blockNumber, boolean makeHistory) throws Exception {
        // Unlike transferContent, this marks the instance open itself and does not add to fileSize
        // or set setSize, so closeTransfer leaves the stored size as it is; it relies on
        // formatTableName from an earlier open call.
        hadWrites = true;
        isOpen = true;
        checkFileObjectAcces();
        if (makeHistory) {
            ChangeHistoryUtils chu = new ChangeHistoryUtils(sessionController);
            // History is made through an update with no definition.
            chu.makeHistoryWithUpdate((GlobalObjectClientBean)contentInterface, null, null);
        }
        ContentRemote remContent = getContentRemote();
        remContent.transferContentUpdate(
                sessionController,
                ctb,
                contentInterface.getContent(),
                blockNumber,
                formatTableName,
                (int)blockSize,
                this);
    }

    /**
     * Sets the content of the object.
     *
     * @param is - the content of the file.
     */
    public void setContent(InputStream is) throws Exception {
        setContent(is, null);
    }

    /**
     * Sets the content of the object.
     *
     * @param is - the content of the file.
     */
    public void setContent(InputStream is, GlobalObjectClientBeanDefinition def) throws Exception {
        try {
            // History is on unless a definition carries the system option doNotCreateHistory;
            // after the first block it is turned off, so only openTransfer and block 0 make
            // history.
            boolean makeHistory = (def == null || def.getSystemOption("doNotCreateHistory") == null);
            openTransfer(def, makeHistory);
            if (is != null) {
                byte[] buffer;
                int read;
                int offset;
                // Each block is filled to blockSize before it is sent, matching getBuffer, which
                // maps block n to offset n times blockSize; only the final block may be shorter.
                int max = (int)blockSize;
                buffer = new byte[max];
                long blockNumber = 0;
                while (true) {
                    offset = 0;
                    // Reads repeat until the buffer is full or read returns 0 or -1. Example with
                    // blockSize 4096 and a 10000-byte stream: blocks 0 and 1 carry 4096 bytes,
                    // block 2 carries 1808, and the next pass reads nothing and ends the loop.
                    // With blockSize 0 the buffer is empty and no block is sent.
                    while ((max - offset) > 0 && (read = is.read(buffer, offset, max - offset)) > 0) {
                        offset += read;
                    } //while
                    if (offset > 0) {
                        // The same buffer array is passed for every block and is refilled on the
                        // next pass.
                        ContentTransferBean bean = new ContentTransferBean(buffer, offset);
                        transferContent(bean, blockNumber++, def, makeHistory);
                        makeHistory = false;
                    } else {
                        break;
                    }
                } //while
            } // if
            // Reconnects before closeTransfer, which calls the remote bean and may run content
            // tasks.
            sessionController.reconnectIfNeeded();
            closeTransfer();
        } catch (Exception e) {
            stat.warning(e);
            // Any failure, including a denied access check, is logged and passed to
            // ExceptionUtils.handleException, and closeTransfer is not reached after it; the
            // stream is closed in every case.
            ExceptionUtils.handleException(e);
        } finally {
            if (is != null) {
                is.close();
            }
        } //finally
    }

    /**
     * Open the table, if we are supposed to read the file:
     */
    public void openForRead() throws Exception {
        // Sets the table name that getBuffer passes to the remote bean; call this before reading
        // blocks.
        formatTableName = contentInterface.getTableName();
        if (contentInterface instanceof GlobalObjectClientBean) {
            GlobalObjectClientBean object = (GlobalObjectClientBean) contentInterface;
            // A compressed object is reparsed from its mail root: the main object is walked up the
            // mail relations, and if the top object is a MailObjectClientBean, EmlParser.reParse
            // runs on it; other root objects are left as they are.
            if ((object.getSystemFlags() & GlobalObjectClientBean.SYSTEMFLAG_COMPRESSED) > 0) {
                // We have to reparse:
                GlobalObjectClientBean rootObject = getRootObject(object.getMainObj());
                if (rootObject instanceof MailObjectClientBean) {
                    EmlParser.reParse((MailObjectClientBean)rootObject);
                }
            }
        }
    }

    /**
     * Returns the root object for the relation.
     *
     * @param object The object whose root we like to find.
     * @return The root object.
     * @throws Exception If something went wrong.
     */
    private GlobalObjectClientBean getRootObject(GlobalObjectClientBean object) throws Exception {
        // Recursively follows the first leftward relation of the first matching type until it
        // reaches an object with none, which is returned. Example: an attachment linked leftward
        // to a message with no leftward links returns that message.
        for (String type : MAIL_RELATION_TYPES) {
            GlobalObjectClientBean[] left = object.getLeftwardGenericRelationObjects(type);
            if (left != null && left.length > 0) {
                return getRootObject(left[0]);
            }
        }
        return object;
    }

    /**
     * Returns the tableName for this.contentInterface
     *
     * @return The tablename.
     */
    public String getTableName() throws Exception {
        // Resolves the name through the format object, not through contentInterface.getTableName()
        // as openTransfer, openForRead and truncate do.
        Long foId = contentInterface.getFormatId();
        // The cache is shared by every instance under the name FormatObjectTableName and keyed by
        // format id, with all limits at Integer.MAX_VALUE; on a miss the format object is loaded
        // and its table name stored.
        GenericCache gc = GenericCache.getInstance("FormatObjectTableName", Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
        if (gc.contains(foId)) {
            return (String)gc.get(foId);
        } //if
        FormatObjectClientBean foObj = (FormatObjectClientBean)sessionController.getInternalObjectById(foId);
        String tableName = foObj.getTableName();
        gc.put(foId, tableName);
        return tableName;
    }

    /**
     * Close the table, if we are supposed to read the file:
     */
    public void closeForRead() throws Exception {
        RoiTransactionHandler rth = null;
        try {
            // The remote close runs in a transaction of its own.
            rth = new RoiTransactionHandler();
            rth.begin();
            ContentRemote remContent = getContentRemote();
            remContent.closeForRead(sessionController, contentInterface, this);
            rth.end();
            // Clearing rth after end keeps the catch block from aborting a transaction that has
            // already ended.
            rth = null;
        } catch (Exception e) {
            stat.warning(e, "Error trying to close file");
            try {
                if (rth != null) {
                    rth.abort();
                } //if
            } catch (Exception e1) {
                stat.error(e1);
            }
            // Every failure becomes an IOException that carries the original message and cause.
            IOException ioException = new IOException(e.getMessage());
            ioException.initCause(e);
            throw ioException;
        }
    }

    /**
     * Always considers the content valid.
     */
    public boolean validateContent(long contentSize) throws Exception {
        return true;
    }

    /**
     * Get a specific buffer from the database.
     *
     * @param blockNumber     the blocknumber.
     * @param contentSize     the content size in bytes
     * @return The bytes read from this buffer; an unfilled bean if the block lies beyond the content.
     */
    public ContentTransferBean getBuffer(long blockNumber, long contentSize, boolean bufferd) throws Exception {
        ContentRemote remContent = getContentRemote();
        ContentTransferBean ctb;
        // A block is fetched only if its first byte lies inside the content. Example with
        // blockSize 4096 and contentSize 10000: block 2 starts at 8192 and is fetched, while block
        // 3 starts at 12288 and yields an empty bean marked unfilled. With blockSize 0 every block
        // starts at 0, so any positive size fetches.
        if ((blockNumber * blockSize) < contentSize) {
            Long content = contentInterface.getContent();
            // formatTableName comes from the last openForRead, openTransfer or truncate on this
            // instance.
            ctb = remContent.getBuffer(
                    sessionController,
                    content,
                    blockNumber,
                    formatTableName,
                    contentSize,
                    blockSize,
                    bufferd,
                    this
            );
            return ctb;
        }
        ctb = new ContentTransferBean(null, 0);
        ctb.setIsFilled(false);
        return ctb;
    }

    /**
     * Transfers the content to the another filestore.
     *
     * @param destBackend The destination backend where the file should be transferred to.
     */
    public void moveContent(BackendInformationBean destBackend) throws RemoteException, Exception {
        // Prints to standard output, not to the statistic logger, before the remote move; no
        // access check is made.
        System.out.println("Moving content of object " + contentInterface.getId() + " to " +
                destBackend.backendConfiguration + ", db=" + destBackend.storeInDb);
        ContentRemote remContent = getContentRemote();
        remContent.moveContent(sessionController, contentInterface, destBackend, blockSize, this);
    }

    /**
     * Checks the access on the ContentInterface.
     */
    private void checkFileObjectAcces() throws Exception {
        checkFileObjectAcces(contentInterface);
    }

    /**
     * Checks the lock and write access (right 8) once per instance for its own content object and
     * caches the result; other objects are checked each time. Later calls for the own object only
     * throw again if access was denied. Admin sessions that are in synchronization skip
     * the check entirely.
     */
    private void checkFileObjectAcces(ContentInterface contentInterface) throws Exception {
        if (sessionController.isAdminEnabled() && sessionController.isInSychronization()) {
            return;
        }

        // The cast requires a GlobalObjectClientBean; any other ContentInterface throws
        // ClassCastException here.
        GlobalObjectClientBean go = (GlobalObjectClientBean)contentInterface;
        // Ownership is tested by identity with the field, so an equal but distinct object is
        // checked every time.
        boolean own = contentInterface == this.contentInterface;
        // For the own object, the cached result is used once a check has run.
        boolean writeAccess = hasWriteAccess;
        if (!hasBeenChecked || !own) {
            if (own) {
                // hasBeenChecked is set before the lock and right checks, so if checkLock throws,
                // later calls skip the check and use hasWriteAccess, which is still false and is
                // then reported as no access.
                hasBeenChecked = true;
            }
            new LockUtils();
            LockUtils.checkLock(sessionController, go, null);
            writeAccess = contentInterface.checkEffectiveAccess(8L);
            if (own) {
                hasWriteAccess = writeAccess;
            }
        } // if
        if (!writeAccess) {
            // A denied right goes to ExceptionUtils.handleException with the cause text from the
            // object and code 2000.
            ExceptionUtils.handleException("No Access" + go.getPossibleNoAccessCause(), "valdator.roi.remote.exception.SystemFlagsNotDelete", 2000);
        }
    }

    /**
     * Checks read right 4 once per instance and caches the result, whichever object is passed; a
     * denial is reported on every call through ExceptionUtils.handleException with code 21.
     */
    private void checkFileObjectReadAcces(ContentInterface contentInterface) throws Exception {
        if (sessionController.isAdminEnabled() && sessionController.isInSychronization()) {
            return;
        }

        if (!hasReadBeenChecked) {
            hasReadBeenChecked = true;
            if (!contentInterface.checkEffectiveAccess(4L)) {
                hasReadAccess = false;
            } else {
                hasReadAccess = true;
            }
        } // if
        if (!hasReadAccess) {
            ExceptionUtils.handleException("No Access to read the file", "valdator.roi.remote.exception.NoAccess", 21);
        }
    }

    /**
     * Moves the content physically within the table.
     *
     * @param docObj           the document object
     * @param sourceTable      The source
     * @param destinationTable The destination
     */
    public void moveContent(ContentInterface docObj, String sourceTable, String destinationTable)
            throws Exception {
        // Moves the given object's content between tables; no access check is made on docObj here.
        ContentRemote remContent = getContentRemote();
        remContent.moveContent(
                sessionController,
                docObj,
                sourceTable,
                destinationTable,
                this);
    }

    /**
     * Copies the content physically within the table.
     */
    public void copyContent(ContentInterface sourceObj,
                            ContentInterface destObj,
                            String sourceTable,
                            String destinationTable,
                            Hashtable systemOptions) throws Exception {
        copyContent(sourceObj, destObj, sourceTable, destinationTable, systemOptions, null);
    }

    /**
     * Copies the content physically within the table.
     */
    public void copyContent(ContentInterface sourceObj,
                            ContentInterface destObj,
                            String sourceTable,
                            String destinationTable,
                            Hashtable systemOptions,
                            Boolean history) throws Exception {
        // The write check covers only the destination; no read check is made on the source here.
        checkFileObjectAcces(destObj);
        // Creating the history object:
        if (history != Boolean.FALSE) {
            ChangeHistoryUtils chu = new ChangeHistoryUtils(sessionController);
            GlobalObjectClientBean dest = (GlobalObjectClientBean)destObj;
            if (history == Boolean.TRUE) {
                GlobalObjectClientBeanDefinition updateDef = (GlobalObjectClientBeanDefinition)dest.getNewDefinition(dest.getSessionController());
                updateDef.setSystemOption("forceMakeHistory", "true");
                chu.makeHistoryWithUpdate((GlobalObjectClientBean)destObj, null, updateDef);
            }// if
            else {
                chu.makeHistoryWithUpdate((GlobalObjectClientBean)destObj, null, null);
            }// else
        }// if
        getContentRemote().copyContent(sessionController, sourceObj, destObj, sourceTable, destinationTable, this);
    }

    /**
     * Returns the remote content bean, creating it on first use.
     *
     * @return the remote content bean
     */
    public ContentRemote getContentRemote() throws Exception {

        try {
            // The bean is created once per instance from the home found under ejb/Content and then
            // reused by every remote call; a failure is logged and handed to
            // ExceptionUtils.handleException, and the field is returned as it stands.
            if (contentRemote == null) {
                ContentHome home = (ContentHome)EJBHomeHolder.getHome("ejb/Content");
                contentRemote = home.create();
            } //if

        } catch (Exception e) {
            stat.warning()
                    .exception(e)
                    .send("Error accessing remote interface");
            ExceptionUtils.handleException(e);
        }
        return contentRemote;
    }

    /**
     * Runs every enabled content task definition that matches the object, then queues the object
     * for content hashing. Errors in one definition are logged and the loop goes on to the next,
     * so one bad definition does not stop the others. The early returns below skip both the tasks
     * and the hash queue; the change notice to ObjectUpdateCollector is sent before them.
     */
    public void performContentTask(boolean runAuto) throws Exception {

        ObjectUpdateCollector.changed(contentInterface.getUUID(), "content");

        // Skip if this sessionController should not make a content task
        if (!sessionController.makeContentTask()) {
            return;
        }
        // Cluster-mode sessions, temporary objects, history objects and objects that do not
        // support content tasks also return without running any task.
        if (sessionController.isInClusterMode()) {
            return;
        }
        if (contentInterface instanceof GlobalObjectClientBean &&
                ((GlobalObjectClientBean) contentInterface).isTemporary()) {
            return;
        }

        if (contentInterface instanceof GlobalObjectClientBean &&
                ((GlobalObjectClientBean) contentInterface).isHistoryObject()) {
            return;
        }

        if (contentInterface instanceof GlobalObjectClientBean &&
                !((GlobalObjectClientBean) contentInterface).supportsContentTask()) {
            return;
        }

        try {
            // Each child bundle under this key is one task definition, whose properties are read
            // from key/name/.
            String key = "MAIN_MODULE_MANAGEMENT/roi/control/contenttask";

            String[] definitions =
                    MetaDbSuperCache.listSimplePropertyBundles(sessionController, key);

            if (definitions != null) {

                int len = definitions.length;

                for (int i = 0; i < len; i++) {

                    // Skip disabled definitions
                    if (definitions[i].charAt(0) == '#') {
                        continue;
                    }

                    String metaDbPath = key + "/" + definitions[i] + "/";

                    // Only definitions whose Selector or Extension matches the object go further.
                    if (matches(metaDbPath)) {

                        String contentTask = null;

                        // Which content task should be used on the object?
                        try {
                            // A missing Class property is logged at debug level, and the
                            // definition is skipped.
                            contentTask =
                                    MetaDbSuperCache.getSimplePropertyValue(sessionController, metaDbPath + "Class");
                        } catch (Exception e) {
                            stat.debug(e, "Required MetaDb key '" + metaDbPath + "Class' not defined");
                        }

                        if (contentTask != null) {

                            String acl = null;

                            // Get the ACL
                            try {
                                // If an ACL name is configured, it must resolve through
                                // getAclByName or the definition is skipped; the resolved ACL is
                                // not used further here.
                                acl =
                                        MetaDbSuperCache.getSimplePropertyValue(sessionController,
                                                metaDbPath + "ACL");
                            } catch (Exception e) {
                                stat.debug(e, "Required MetaDb key '" + metaDbPath + "ACL' not defined");
                            }

                            AccessControlListObjectClientBean aclObj = null;

                            if (acl != null) {
                                aclObj = sessionController.getAclByName(acl);
                            }

                            if (acl == null || aclObj != null) {

                                Object contentTaskImpl = null;

                                try {

                                    // The class is loaded by name and built with its no-argument
                                    // constructor; a failure is logged and the definition is
                                    // skipped.
                                    contentTaskImpl = Class.forName(contentTask).newInstance();

                                } catch (Exception e) {
                                    stat.error(e, "Error creating contentTaskInterface: " +
                                            contentTask + ", please check your properties");
                                }

                                if (contentTaskImpl != null) {

                                    // DeleteFileAfterTask and AllowEmptyFile default to false when
                                    // absent.
                                    boolean doDelete = Boolean.parseBoolean(
                                            MetaDbSuperCache.getSimplePropertyValue(sessionController,
                                                    metaDbPath + "DeleteFileAfterTask", "false")
                                    );

                                    boolean allowEmpty = Boolean.parseBoolean(
                                            MetaDbSuperCache.getSimplePropertyValue(sessionController,
                                                    metaDbPath + "AllowEmptyFile", "false")
                                    );

                                    // Skip empty files unless empty files are allowed
                                    if (!allowEmpty && !(contentInterface.getContentSize() > 0)) {
                                        continue;
                                    }

                                    // AutomaticTaskUser has no default; automatic runs skip the
                                    // definition without it, and manual runs never switch user.
                                    String automaticTaskUser =
                                            MetaDbSuperCache.getSimplePropertyValue(sessionController,
                                                    metaDbPath + "AutomaticTaskUser", null);

                                    // Automatic runs need a configured task user
                                    if (runAuto && automaticTaskUser == null) {
                                        continue;
                                    }

                                    try {
                                        SessionController sessionRun = sessionController;
                                        ContentInterface ciRun = contentInterface;

                                        // If: automaticTask
                                        //    and one user was defined:
                                        //    and the user is not the same as the one running the task
                                        if (runAuto &&
                                                automaticTaskUser != null &&
                                                !automaticTaskUser.equalsIgnoreCase(
                                                        sessionRun.getLoginUser().getName())) {
                                            try {
                                                // The session comes from the shared cache or from a
                                                // fresh login, and the object is then reloaded by id
                                                // in that session; a failed reload leaves ciRun
                                                // null, and a failed session lookup leaves
                                                // sessionRun null.
                                                sessionRun =
                                                        getContentTaskSession(definitions[i], automaticTaskUser);
                                                if (sessionRun != null) {
                                                    try {
                                                        ciRun =
                                                                (ContentInterface) sessionRun
                                                                        .getGlobalObjectById(
                                                                                contentInterface.getId());
                                                    } catch (Exception e) {
                                                        stat.error(e, "Error getting object with user: " +
                                                                automaticTaskUser +
                                                                ", id=" +
                                                                contentInterface.getId()
                                                        );
                                                        ciRun = null;
                                                    }
                                                }

                                            } catch (Exception e) {
                                                stat.error(e);
                                                sessionRun = null;
                                            }
                                        }


                                        // With both a session and an object, ContentTaskInterface
                                        // wins over ConfigurableContentTaskInterface when a class
                                        // implements both. Otherwise only a configurable task is
                                        // called, and it receives the null session or object along
                                        // with its property path.
                                        if (sessionRun != null &&
                                                ciRun != null) {
                                            if (contentTaskImpl instanceof ContentTaskInterface) {
                                                ((ContentTaskInterface) contentTaskImpl).runTask(sessionRun,
                                                        ciRun,
                                                        doDelete);
                                            } else {
                                                if (contentTaskImpl instanceof ConfigurableContentTaskInterface) {
                                                    ((ConfigurableContentTaskInterface) contentTaskImpl).runTask(
                                                            sessionRun,
                                                            ciRun,
                                                            doDelete,
                                                            metaDbPath
                                                    );
                                                }
                                            }

                                        } else {
                                            if (contentTaskImpl instanceof ConfigurableContentTaskInterface) {
                                                ((ConfigurableContentTaskInterface) contentTaskImpl).runTask(
                                                        sessionRun,
                                                        ciRun,
                                                        doDelete,
                                                        metaDbPath
                                                );
                                            }
                                        }

                                        // The run counter is incremented even when the class
                                        // implements neither task interface.
                                        stat.count("Content Task '" +
                                                contentTask + "' runs", 1);
                                    } catch (Exception e) {
                                        // A task failure is logged with the object attached when
                                        // it is a GlobalObjectClientBean, and the loop goes on to
                                        // the next definition.
                                        if (contentInterface != null &&
                                                contentInterface instanceof GlobalObjectClientBean) {
                                            stat.error()
                                                    .object((GlobalObjectClientBean) contentInterface)
                                                    .exception(e)
                                                    .send("Error executing content task: " +
                                                            contentTask);
                                        } else {
                                            stat.error()
                                                    .exception(e)
                                                    .send("Error executing content task: " +
                                                            contentTask);
                                        } // else
                                    } // catch
                                } // if: contentTaskImpl
                            } // if
                        } // if
                    } // if
                } // for
            } // if
        } catch (Exception e) {
            // Errors outside a single task run, such as listing definitions, evaluating a selector
            // or reading the flag properties, end the loop but still reach the hash queue below.
            stat.error()
                    .exception(e)
                    .send("Unable to start any content task");
        } // catch

        // The object is queued after task processing, also when that processing failed, but not
        // when an early return happened above.
        ContentHashUtils.addToQueue(sessionController, contentInterface, true);
    }

    /**
     * A Selector takes precedence, and its compiled result alone decides. Otherwise the object
     * name must end with Extension, ignoring case; example: Extension .pdf matches Report.PDF.
     * With neither property, the definition does not match.
     */
    private boolean matches(String metaDbPath) throws Exception {

        String selector = MetaDbSuperCache.getSimplePropertyValue(sessionController, metaDbPath + "Selector");

        if (selector != null) {
            return Selector.compile(selector).selects((GlobalObjectClientBean)contentInterface);
        }

        String extension = MetaDbSuperCache.getSimplePropertyValue(sessionController, metaDbPath + "Extension");

        if (extension != null) {
            return contentInterface.getName().toLowerCase().endsWith(extension.toLowerCase());
        }

        return false;
    }


    private SessionController getContentTaskSession(String def, String uName) throws Exception {
        SessionController sessionRun = null;
        // Sessions are cached per definition and user pair; example: definition defA with user
        // taskuser gives key defA_taskuser.
        String key = def + "_" + uName;
        synchronized (ctSync) {
            if (contentTaskSessions.containsKey(key)) {
                try {
                    sessionRun = (SessionController) contentTaskSessions.get(key);
                    // A cached session that cannot reconnect is dropped and replaced by a new
                    // login below.
                    sessionRun.reconnectIfNeeded();
                } catch (Exception e) {
                    sessionRun = null;
                }
            }

            // Log in if there is no usable cached session
            if (sessionRun == null) {
                String passWord = null;
                try {
                    // The password is looked up with getDecodedSystemPassword; any lookup error is
                    // treated the same as a missing password.
                    passWord = sessionController.getDecodedSystemPassword(uName);
                } catch (Exception e) {
                    // The password stays null and is reported below
                }
                // If the password for the given user was found in the password store then
                // we try to login with this user
                if (passWord != null) {
                    try {
                        CredentialObject credential = new CredentialObject();
                        credential.setUserName(uName);
                        credential.setPassWord(passWord);
                        credential.setModulInfo("ContentTask");
                        // Logs in as a separate session tagged with module ContentTask; a failed
                        // login is logged as a warning and leaves sessionRun null.
                        sessionRun = SessionController.connect(credential);
                    } catch (Exception e) {
                        stat.warning(e, "Error logging in with user: " + uName);
                    }
                } else {
                    stat.warning("Error getting password of user: " + uName);
                    sessionRun = null;
                } // else
            } // if
            if (sessionRun != null) {
                // Only usable sessions are cached; a null result goes back to performContentTask,
                // which then calls only configurable tasks.
                contentTaskSessions.put(key, sessionRun);
            } // if
        } // synchronized
        return sessionRun;
    }

    /**
     * Truncates the given file, so that it will be new file length long.
     *
     * @param newFileLength Length of the file in bytes.
     * @throws Exception If something went wrong.
     */
    public void truncate(long newFileLength, boolean setContentSize, boolean makeHistory) throws Exception {
        // As in openTransfer, the write check and optional history come before the remote call,
        // and the table name is refreshed, so later block calls use it too.
        ContentRemote remContent = getContentRemote();
        checkFileObjectAcces(contentInterface);
        // Creating the history object:
        if (makeHistory) {
            ChangeHistoryUtils chu = new ChangeHistoryUtils(sessionController);
            chu.makeHistoryWithUpdate((GlobalObjectClientBean)contentInterface, null, null);
        }
        formatTableName = contentInterface.getTableName();
        remContent.truncate(sessionController, contentInterface.getContent(), formatTableName, newFileLength, blockSize, this);
        // The stored size is updated only on request; otherwise the object keeps its previous
        // size.
        if (setContentSize) {
            contentInterface.setContentSize(newFileLength);
        }// if
    }

    /**
     * Returns the contentInterface (the object the content is associated with).
     *
     * @return the "owner" of the file.
     */
    public ContentInterface getContentInterface() {
        return contentInterface;
    }

    /**
     * Sets the contentInterface (the object the content is associated with).
     */
    public void setContentInterface(ContentInterface contentInterface) {
        // Only the reference is replaced: cached access results, blockSize and contentUtilsId
        // still reflect the earlier object, and no access check runs for the new one.
        this.contentInterface = contentInterface;
    }

    /**
     * Returns the md5sum.
     *
     * @param is The data to create the MD5sum.
     * @return The MD5sum.
     * @throws Exception If something went wrong.
     */
    public String getMD5(InputStream is) throws Exception {
        // Works only on the stream passed in and does not touch the instance's own content.
        return MD5Encoder.getMD5(is);
    }
}
