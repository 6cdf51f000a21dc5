/*
 * Presents stored content, reached through a ContentInterface, as a seekable byte file that keeps
 * one block of blockSize bytes in memory. Reads and writes copy through internalBuffer.
 * checkBuffer maps filePosition to a block number and offset, and it writes a modified block
 * through writeBuffer before readBuffer loads the next one. flush sends the pending block, then
 * either saves the new size and closes the transfer or sends a read event and closes for read, all
 * inside one Transaction. A process-wide cache holds one commit timestamp per content id, so each
 * instance can notice commits made by other instances and drop its unmodified block.
 */
package valdator.roi.ejb.common;

import valdator.commons.cache.GenericCache;

import java.io.IOException;

public class DbRandomAccessFile implements AutoCloseable {

    /**
     * Tracks when changes to this content id were last committed, using a shared GenericCache that
     * maps the id to a timestamp; known holds the last timestamp this instance has seen.
     */
    private static class Snapshot {
        private static final String GLOBAL_KEY = Snapshot.class.getName() + "_Cache";
        private static final int CACHE_TTL = 60 * 60 * 1000;
        /**
         * Per-instance key built from toString, under which this snapshot registers its
         * after-commit action.
         */
        private final String MY_KEY = this.toString() + "_Cache";

        private final long id;
        private long known;

        private Snapshot(long id) {
            this.id = id;
        }

        private static GenericCache getCache() {
            return GenericCache.getInstance(GLOBAL_KEY, Integer.MAX_VALUE, CACHE_TTL, CACHE_TTL);
        }

        public void update() {
            try {
                // The timestamp is stored, and known is set to the same value, only when the
                // lambda runs after commit, so updated() does not later report this instance's own
                // commit as a foreign one.
                Transaction.afterCommit(MY_KEY, () -> getCache().put(id, this.known = System.currentTimeMillis()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Returns true once for each new timestamp: the boxed Long is unboxed for the comparison,
         * and known moves to it, so the next call returns false until another commit. A missing
         * cache entry yields false.
         */
        private boolean updated() throws IOException {
            Long lastTimestamp = (Long) getCache().get(id);
            if (lastTimestamp != null && (lastTimestamp != this.known)) {
                this.known = lastTimestamp;
                return true;
            }
            return false;
        }
    }

    /**
     * Set by every block transfer; flush uses it to choose between saving the size and only
     * recording a read.
     */
    private boolean fileHasBeenModified = false;
    private boolean blockIsModified = false;
    /**
     * -1 means no block is loaded, so checkBuffer derives the block again from filePosition.
     */
    private long blockNumber = -1;
    private long actualBlockSize = 0;
    private long filePosition = 0;
    private byte[] internalBuffer = null;
    private long previousBufferLen = 0;
    private long fileSize = 0;
    private long blockPosition = 0;
    private long blockSize = 0;
    /**
     * firstBytePos and lastBytePos bound the modified range inside the current block; blockSize +
     * 1 and 0 together mean nothing is modified yet.
     */
    private long firstBytePos = 0;
    private long lastBytePos = 0;
    private boolean newBlock = true;
    private SessionController sessionController = null;
    private final ContentInterface contentInterface;
    private final Snapshot snapshot;
    /**
     * firstWrite is passed to the backend on the first transfer or truncate after opening or
     * close, then cleared; doNotMakeHistory forces false instead.
     */
    private boolean firstWrite = true;
    private boolean doNotMakeHistory = false;
    /**
     * syncRW serialises read, write, flush, close and setLength; syncCache guards replacing and
     * copying internalBuffer.
     */
    public Object syncRW = new Object();
    public Object syncCache = new Object();
    private boolean useCache = true;

    /**
     * Leaves contentInterface and snapshot null, so reading, writing, flushing and block handling
     * need the other constructor.
     */
    public DbRandomAccessFile() {
        this.firstWrite = true;
        this.contentInterface = null;
        this.snapshot = null;
    }

    public DbRandomAccessFile(SessionController sessionController, ContentInterface contentInterface)
            throws IOException {
        this.firstWrite = true;
        try {
            this.sessionController = sessionController;
            // Opens the content for reading before any size or block query; any failure in this
            // block is rethrown as an IOException that keeps the cause.
            contentInterface.openForRead();
            this.contentInterface = contentInterface;
            this.snapshot = new Snapshot(contentInterface.getId());
            this.blockSize = contentInterface.getBlockSize();
            // Empty modified range; no block is loaded until the first read or write.
            this.firstBytePos = this.blockSize + 1;
            synchronized (this.syncCache) {
                this.internalBuffer = new byte[(int) this.blockSize];
            }
            this.blockNumber = -1;
            this.filePosition = 0;
            this.fileSize = contentInterface.getContentSize();
            this.blockPosition = 0;
        } catch (Exception e) {
            IOException ioException = new IOException(e.getMessage());
            ioException.initCause(e);
            throw ioException;
        }
    }

    public boolean isDoNotMakeHistory() {
        return doNotMakeHistory;
    }

    public void setDoNotMakeHistory(boolean doNotMakeHistory) {
        this.doNotMakeHistory = doNotMakeHistory;
    }

    // ---- RANDOM ACCESS SUPPORT

    public long available() {
        // Negative after a seek past the end.
        return (this.fileSize - this.filePosition);
    }

    /**
     * Copies from the current block and crosses into the following blocks as needed, stopping at
     * fileSize. Returns -1 for a null buffer or a non-positive count, and 0 at or past end of
     * file. Example with blockSize 4096, fileSize 5000, position 4090 and count 10: six bytes come
     * from block 0, checkBuffer then loads block 1, four more bytes are copied, and the result is
     * 10.
     */
    public int read(byte[] buffer, int bufOffset, int bytesToRead) throws IOException {
        synchronized (this.syncRW) {
            long bytesRead = -1;
            int amntToRead = bytesToRead;
            int length = 0;
            int tmpPos = bufOffset;
            if (buffer != null) {
                if (bytesToRead > 0) {
                    bytesRead = 0;
                    boolean finished = false;

                    this.checkBuffer();

                    // Only this local offset advances. blockPosition stays stale, so the next
                    // checkBuffer finds that filePosition differs from the block start plus
                    // blockPosition and recomputes both.
                    long intBlockPosition = this.blockPosition;
                    do {
                        if (intBlockPosition >= this.blockSize) {
                            this.checkBuffer();
                            intBlockPosition = this.blockPosition;
                        }
                        length = (int) (this.blockSize - intBlockPosition);

                        if (length > amntToRead) {
                            length = amntToRead;
                        }

                        finished = false;

                        // Clamps to end of file; past the end the length is zero or negative,
                        // nothing is copied and the loop ends.
                        if ((this.filePosition + length) > this.fileSize) {
                            length = (int) (this.fileSize - this.filePosition);

                            finished = true;
                        }

                        if (length > 0) {
                            amntToRead -= length;
                            System.arraycopy(this.internalBuffer, (int) intBlockPosition, buffer, tmpPos, length);
                            intBlockPosition += length;
                            this.filePosition += length;
                            tmpPos += length;
                            bytesRead += length;
                        }
                    } while (amntToRead > 0 && !finished);
                }
            }
            return (int) bytesRead;
        }
    }

    public void write(byte[] buffer) throws IOException {
        this.write(buffer, 0, buffer.length);

    }

    /**
     * Overwrites or extends content from the current position block by block, grows fileSize when
     * it writes past the end, and widens the block's modified range. A count of 0 still marks the
     * block modified, so the next flush transfers it. The trailing checkBuffer writes the block
     * out if the position now lies in another block, for example exactly at a block boundary.
     */
    public void write(byte[] buffer, int bufOffset, int bytesToWrite) throws IOException {
        synchronized (this.syncRW) {

            if (buffer != null) {
                if (bytesToWrite >= 0) {
                    this.checkBuffer();
                    int intBlockPosition = (int) this.blockPosition;
                    // Widens the modified range to include the offset where this write starts.
                    if (this.firstBytePos > this.blockPosition) {
                        this.firstBytePos = this.blockPosition;
                    }
                    if (this.lastBytePos < intBlockPosition) {
                        this.lastBytePos = intBlockPosition;
                    }
                    int length = 0;
                    int amntToWrite = bytesToWrite;
                    int tmpPos = bufOffset;
                    do {
                        if (intBlockPosition >= this.blockSize) {
                            // ---- Block ist voll, aktualisieren und neuen
                            // Block lesen

                            this.checkBuffer();
                            intBlockPosition = (int) this.blockPosition;
                            if (this.firstBytePos > this.blockPosition) {
                                this.firstBytePos = this.blockPosition;
                            }
                        }

                        this.blockIsModified = true;
                        length = (int) this.blockSize - intBlockPosition;

                        if (length > amntToWrite) {
                            length = amntToWrite;
                        }

                        synchronized (this.syncCache) {
                            amntToWrite -= length;
                            System.arraycopy(buffer, tmpPos, this.internalBuffer, intBlockPosition, length);
                        }

                        intBlockPosition += length;
                        this.filePosition += length;
                        tmpPos += length;

                        if (this.filePosition > this.fileSize) {
                            this.fileSize = this.filePosition;
                        }

                        if (this.lastBytePos < intBlockPosition) {
                            this.lastBytePos = intBlockPosition;
                        }

                    } while (amntToWrite > 0);

                    if (bytesToWrite == 0) {
                        this.blockIsModified = true;
                    }
                }
            }
            this.checkBuffer();
        }
    }

    /**
     * The Transaction is committed only after every step succeeds; an exception leaves the
     * try-with-resources and closes it without commit.
     */
    public void flush() throws IOException {
        synchronized (this.syncRW) {
            try (Transaction t = new Transaction()) {
                this.writeBuffer();
                try {
                    if (fileHasBeenModified) {
                        this.contentInterface.setContentSize(this.fileSize);
                        this.contentInterface.closeTransfer();
                        // Registers the timestamp update to run after commit, so other instances
                        // see the change only once it is committed.
                        snapshot.update();
                        fileHasBeenModified = false;
                    } else {
                        // Nothing was written, so this records a read access and releases the read
                        // handle instead.
                        AccessCounterUtils acu = new AccessCounterUtils(this.sessionController);
                        acu.sendReadEvent(this.contentInterface);
                        this.contentInterface.closeForRead();
                    }
                } catch (Exception e) {
                    IOException ioException = new IOException(e.getMessage());
                    ioException.initCause(e);
                    throw ioException;
                }
                t.commit();
            }
        }
    }

    @Override
    public void close() throws IOException {
        synchronized (this.syncRW) {
            this.flush();
            // Sets firstWrite again, so the next transfer on this instance is flagged as the first
            // one.
            this.firstWrite = true;
        }
    }

    /**
     * Always moves the position to newFileLength, but only a shorter length touches storage;
     * growing leaves fileSize unchanged until bytes are written there.
     */
    public void setLength(long newFileLength) throws IOException {
        /*
         * Ist newFileLength kleiner als fileSize, wird geflusht und der Inhalt
         * gekuerzt. Andernfalls wird nur die Dateiposition gesetzt.
         */

        synchronized (this.syncRW) {
            try {
                this.seek(newFileLength);
                if (newFileLength < this.fileSize) {
                    // Bei Transaction.begin flushen !!!!
                    try (Transaction t = new Transaction()) {
                        // Sends pending block changes before truncation, which also leaves the
                        // block unmodified so invalidateCache below can drop it.
                        this.flush();
                        boolean fw = this.firstWrite;
                        if (this.doNotMakeHistory) {
                            fw = false;
                        }
                        this.contentInterface.truncate(newFileLength, true, fw);
                        this.firstWrite = false;
                        this.fileSize = newFileLength;
                        this.snapshot.update();
                        // Drops the loaded block, which may still hold bytes beyond the new end.
                        this.invalidateCache();
                        t.commit();
                    }
                }
            } catch (Exception e) {
                IOException ioException = new IOException(e.getMessage());
                ioException.initCause(e);
                throw ioException;
            }
        }
    }

    /**
     * Sets the cached size only; storage is not touched.
     */
    public void setFileLengthInternal(long fileLength) {
        this.fileSize = fileLength;
    }

    /**
     * Only moves the pointer; the next read or write loads the block through checkBuffer.
     */
    public void seek(long seekPosition) {
        this.filePosition = seekPosition;
    }

    public long getFilePointer() {
        return this.filePosition;
    }

    public long length() throws IOException {
        return this.fileSize;
    }

    // ---- block handling

    private void checkBuffer() throws IOException {
        // Another instance committed: a clean buffer is discarded and the size reloaded; a
        // modified block is kept so local unwritten changes are not dropped.
        if (snapshot.updated()) {
            if (this.blockNumber >= 0 && !this.blockIsModified) {
                this.blockIsModified = false;
                this.invalidateCache();
                try {
                    this.fileSize = this.contentInterface.getContentSize();
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
        }
        // Block work happens only when the position no longer matches the loaded block and offset.
        if (this.filePosition != (this.blockNumber * this.blockSize + this.blockPosition)) {
            long newBlockNumber = this.filePosition / this.blockSize;
            long newBlockPosition = this.filePosition - newBlockNumber * this.blockSize;
            // With no block loaded and a target beyond the last existing block, the last block is
            // read and everything from the old end to that block's end is marked modified, so the
            // gap gets written. Example with blockSize 1000, fileSize 2500 and target 5200: block
            // 2 is read, firstBytePos becomes 500 and lastBytePos 1000, and block 2 is written
            // before block 5 is loaded.
            if (this.blockNumber == -1) {
                this.blockNumber = this.fileSize / this.blockSize;
                if (this.blockNumber < newBlockNumber) {
                    this.readBuffer();
                    this.firstBytePos = this.fileSize - this.blockNumber * this.blockSize;
                    this.lastBytePos = this.blockSize;
                    this.blockIsModified = true;
                } else {
                    this.blockNumber = -1;
                }
            }
            if (newBlockNumber == blockNumber) {
                if (newBlockPosition > this.actualBlockSize) {
                    this.actualBlockSize = newBlockPosition;
                }
            } else if (newBlockNumber > this.blockNumber) {
                this.actualBlockSize = this.blockSize;
                lastBytePos = this.blockSize;
            }
            // Writes the old block before loading the new one, so its changes are not lost.
            if (newBlockNumber != this.blockNumber) {
                this.writeBuffer();
                this.blockNumber = newBlockNumber;
                this.blockPosition = newBlockPosition;
                this.readBuffer();
            } else {
                this.blockPosition = newBlockPosition;
            }

        }
    }

    /**
     * Sends the current block only if it is modified, inside its own RoiTransactionHandler; a new
     * block goes whole from 0 to actualBlockSize, any other block only its firstBytePos to
     * lastBytePos range. blockIsModified is cleared only on success, so a failed block stays
     * pending. IOExceptions pass through unchanged; any other exception aborts the handler and is
     * wrapped.
     */
    private void writeBuffer() throws IOException {
        RoiTransactionHandler rth = null;

        try {
            if (this.blockIsModified) {
                byte[] tmpBuf = null;

                if (this.newBlock) {
                    this.firstBytePos = 0;
                    this.lastBytePos = this.actualBlockSize;
                }

                synchronized (this.syncCache) {
                    tmpBuf = this.internalBuffer;
                }

                rth = new RoiTransactionHandler();
                rth.begin();

                ContentTransferBean ctb = new ContentTransferBean(tmpBuf, (int) this.actualBlockSize);
                ctb.setPreviousBufferLength((int) this.previousBufferLen);
                ctb.setCacheEnabled(this.useCache);
                ctb.setModifiedLength((int) (this.lastBytePos - this.firstBytePos));
                ctb.setFirstBytePos(this.firstBytePos);
                fileHasBeenModified = true;
                boolean fw = this.firstWrite;
                if (this.doNotMakeHistory) {
                    fw = false;
                }
                this.contentInterface.transferContentUpdate(ctb, this.blockNumber, fw);
                this.firstWrite = false;

                rth.end();
                rth = null;
                tmpBuf = null;
            }

            this.blockIsModified = false;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace(System.err);

            try {
                if (rth != null) {
                    rth.abort();
                }
            } catch (Exception e1) {
            }
            IOException ioException = new IOException(e.getMessage());
            ioException.initCause(e);
            throw ioException;
        }
    }

    /**
     * Loads blockNumber from the backend and resets the modified range. A filled buffer marks the
     * block as existing: an empty-block answer marks the whole block modified, any other answer
     * keeps its length as previousBufferLen. Bytes after the loaded length are zeroed. Any failure
     * sets blockNumber to -1, so the next checkBuffer loads the block again.
     */
    private void readBuffer() throws IOException {

        try {
            int read = -1;

            this.newBlock = true;
            this.firstBytePos = this.blockSize + 1;
            this.lastBytePos = 0;
            this.previousBufferLen = 0;

            ContentTransferBean ctb = this.contentInterface.getBuffer(this.blockNumber, this.fileSize, this.useCache);
            byte[] tmpBuf = null;
            if (ctb != null) {
                tmpBuf = ctb.getBuffer();

                if (ctb.isFilled()) {
                    if (tmpBuf != null) {
                        this.newBlock = false;
                        read = ctb.getBufferLength();
                        if (ctb.getIsEmptyBlock()) {
                            this.firstBytePos = 0;
                            this.lastBytePos = this.blockSize;
                        } else {
                            this.previousBufferLen = ctb.getBufferLength();
                        }
                    }
                }
            }
            this.cleanUpBuffer(read);

            if (read >= 0) {
                synchronized (this.syncCache) {
                    System.arraycopy(tmpBuf, 0, this.internalBuffer, 0, read);
                }
                this.actualBlockSize = read;
            } else {
                this.actualBlockSize = 0;
                this.firstBytePos = 0;
            }

            this.blockIsModified = false;
        } catch (IOException e) {
            this.blockNumber = -1;
            throw e;
        } catch (Exception e) {
            this.blockNumber = -1;
            e.printStackTrace(System.err);
            IOException ioException = new IOException(e.getMessage());
            ioException.initCause(e);
            throw ioException;
        }
    }

    /**
     * Zeroes internalBuffer from start to its end in 1024-byte steps and shortens the last step; a
     * negative start counts as 0. For a length of 2500 and start 100, the copies begin at 100,
     * 1124 and 2148, the last one 352 bytes long, ending at 2500.
     */
    private void cleanUpBuffer(int start) throws IOException {
        int deleteSize = 1024;
        byte[] clearBuffer = new byte[deleteSize];

        for (int i = 0; i < deleteSize; i++) {
            clearBuffer[i] = 0;
        }
        synchronized (this.syncCache) {
            int len = internalBuffer.length;
            start = start >= 0 ? start : 0;
            for (int i = start; i < len; i += deleteSize) {
                int myLen = deleteSize;
                if (i > len - deleteSize) {
                    myLen = len - i;
                }
                System.arraycopy(clearBuffer, 0, this.internalBuffer, i, myLen);
            }
        }
    }

    public long getBlockSize() {
        return this.blockSize;
    }

    /**
     * 
     * Über die Id einer Datei ist diese eindeutig identifizierbar. Desweiteren kann über die Id der eigentliche Inhalt
     * ermittelt bzw. auf den eigentlichen Inhalt schreibend zugegriffen werden.
     * 
     * @return die Id dieser Datei
     */
    public Long getId() {
        return this.contentInterface.getId();
    }

    public long getFileSize() {
        return this.fileSize;
    }

    /**
     * 
     * Setzt den Puffer zurück.
     */
    public void invalidateCache() {
        // A modified block is kept so its unwritten changes survive; otherwise a fresh zeroed
        // buffer replaces it and the next access reloads from storage.
        if (!this.blockIsModified) {
            synchronized (this.syncCache) {
                this.internalBuffer = new byte[(int) this.blockSize];
                this.blockNumber = -1;
                this.blockPosition = 0;
                this.firstBytePos = this.blockSize + 1;
                this.lastBytePos = 0;
                this.actualBlockSize = 0;
            }
        }
    }

    public boolean isUseCache() {
        return useCache;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

}
