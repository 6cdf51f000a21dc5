package valdator.roi.ejb.common;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream reading the content of a content object block by block from the server.
 */
public class ContentInputStreamWrapper extends InputStream {

    /**
     * Buffer in which the data of a block of bytes transfered from the server is buffered.
     */
    private byte[] internalBuffer = null;

    /**
     * The number of the actually valid bytes in the internal buffer.
     */
    private int internalBufferLen = 0;

    /**
     * The actual position in the internal buffer. Next time this position will be accessed.
     */
    private int internalBufferPos = 0;

    /**
     * The block number of the next block of bytes that has to be read from the server.
     */
    private long blockNumber = 0;

    /**
     * Is set to <code>true</code>, if the internal buffer has been loaded from the server.
     */
    private boolean bufferFilled = false;

    /**
     * The interface to the class from which content objects can be read
     */
    private ContentInterface contentInterface = null;

    /**
     * The total size of the file.
     */
    private long fileSize = 0;

    /**
     * The amount of bytes already read or skipped.
     */
    private long totalyRead = 0;

    /**
     * Size of one server block as reported by the content; skip uses it to turn a byte distance
     * into a block count.
     */
    private long blockSize = 0;

    /**
     * Has this stream been closed?
     */
    private boolean isClosed = false;

    /**
     * This class helps to read content from the server, without bothering the calling method with the background
     * activities like exception handling, filling of internal buffers and receiving content from the server.
     * @param contentInterface The content interface of the file to be read. It is opened for reading here
     * and closed again by <code>close</code>.
     */
    public ContentInputStreamWrapper( SessionController sessionController, ContentInterface contentInterface, long contentSize ) {
        construct( sessionController, contentInterface, contentSize, true );
    }

    public ContentInputStreamWrapper( SessionController sessionController, ContentInterface contentInterface, long contentSize, boolean markAsRead ) {
        construct( sessionController, contentInterface, contentSize, markAsRead );
    }

    /**
     * Opening for read is done before the access counter event, so a failing open throws
     * IllegalStateException and no read event is sent. A failing read event is only printed and
     * the stream stays usable.
     */
    private void construct( SessionController sessionController, ContentInterface contentInterface, long contentSize, boolean markAsRead ) {
        fileSize = contentSize;
        this.contentInterface = contentInterface;
        try {
            // destruction in close
            contentInterface.openForRead();
            blockSize = contentInterface.getBlockSize();
        } catch ( Exception e ) {
            throw new IllegalStateException(e);
        };
        try {
            if ( markAsRead && contentInterface.supportsAccessCounter() ) {
                AccessCounterUtils acu = new AccessCounterUtils(sessionController);
                acu.sendReadEvent(contentInterface);
            }
        } catch ( Exception e ) {
            e.printStackTrace( System.err );
        }
    }

    public boolean markSupported() {
        // Mark is not supported, data already read from the server is not kept.
        return false;
    }

    /**
     * Does nothing beyond the message, since no read data is kept to return to.
     */
    public void mark( int readLimit ) {
        System.err.println( "ContentInputStreamWrapper: Mark not supported" );
    }

    /**
     * Distances above Integer.MAX_VALUE are not skipped and report 0; otherwise n is returned as
     * given, even when fewer bytes remain.
     */
    public long skip( long n ) throws IOException {
        if ( n <= Integer.MAX_VALUE ) {
            skip((int) n );
        }
        else {
            n = 0;
        }
        return n;
    }

    /**
     * Returns null instead of a copy, so callers must not rely on cloning this stream.
     */
    public Object clone() {
        System.err.println( "Clone not supported" );
        return null;
    }

    /**
     * Masking with 0xff maps the signed byte into 0..255, keeping -1 free to mean end of stream.
     */
    public int read() throws IOException {
        byte[] tmpBuf = new byte[ 1 ];
        int read = read( tmpBuf, 0, 1 );
        if ( read == -1 ) {
            return (-1);
        }
        return ( tmpBuf[ 0 ] & 0xff );
    }

    public int read( byte[] buffer ) throws IOException {
        return read( buffer, 0, buffer.length );
    }

    /**
     * Copies byte by byte, fetching the next block whenever the current one is used up. A null
     * buffer still advances the position and counters, so nothing is stored but the bytes count as
     * read. Returns -1 when not a single byte was available, and 0 for len 0.
     */
    public int read( byte[] buffer, int pos, int len ) throws IOException {
        int read = 0;

        try {
            for ( int i = pos; i < pos + len; i++ ) {
                // need to read additional data from server?
                if ( !bufferFilled || internalBufferPos >= internalBufferLen ) {
                    // get next data
                    ContentTransferBean ctb = contentInterface.getBuffer( blockNumber, fileSize );
                    // A null transfer bean ends the read at once; bytes already copied in this
                    // call are returned, otherwise -1.
                    if ( ctb == null ) {
                        // ok, there should be nothing more to read
                        break;
                    }
                    if ( ctb.isFilled() ) {
                        // we got some data, verified by the filled flag
                        internalBuffer = ctb.getBuffer();
                        internalBufferPos = 0;
                        internalBufferLen = ctb.getBufferLength();
                        // Only a filled bean advances the block number, so an unfilled one is
                        // asked for again on the next call.
                        blockNumber += 1;
                        bufferFilled = true;
                    }
                    else {
                        // We did not get a filled buffer. Assume the file to have ended.
                        bufferFilled = false;
                    }
                }
                if ( bufferFilled ) {
                    // have we actually a buffer from which we can read data?
                    if ( buffer != null ) {
                        buffer[ i ] = internalBuffer[ internalBufferPos ];
                    }
                    internalBufferPos += 1;
                    totalyRead += 1;
                    read += 1;
                }
                else {
                    // An unfilled bean ends this call with the bytes gathered so far.
                    break;
                }
            }
        } catch ( Exception e ) {
            // Any failure, also runtime ones, reaches the caller as an IOException with the
            // original as cause.
            IOException ioException = new IOException( e.getMessage() );
            ioException.initCause( e );
            throw ioException;
        }
        return ( read == 0 && len > 0 ? -1 : read );
    }

    /**
     * Resets the Stream to reread all the data from the start.
     */
    public void reset() throws IOException {
        // totalyRead is not reset here, so available() keeps counting down from the earlier reads.
        blockNumber = 0;
        internalBufferPos = 0;
        internalBufferLen = 0;
        bufferFilled = false;
        // The stream may be reused as if it had been reopened.
        isClosed = false;
    }

    /**
     * Closes the stream. The content is closed for reading and the internal buffer is released.
     * @throws IOException If closing the content fails.
     */
    public void close() throws IOException {
        // The flag makes repeated close calls close the content only once.
        if ( !isClosed ) {
            isClosed = true;
            try {
                contentInterface.closeForRead();

                internalBuffer = null;
            } catch ( Exception e ) {
                IOException ioException = new IOException( e.getMessage() );
                ioException.initCause( e );
                throw ioException;
            }
        }
    }

    /**
     * @return The number of bytes of the file not yet read or skipped.
     */
    public int available() throws IOException {
        // Cast to int, so remaining sizes above Integer.MAX_VALUE do not fit the result.
        return ( (int) ( fileSize - totalyRead ) );
    }

    /**
     * Possibility to skip something in the inputstream:<br>
     *     <ul>
     *         <li>This method is not defined in the ancestor class!!!
     *         <li>The parameter is defined as int and not as long
     *     </ul>
     *
     * @param len number of bytes to be skipped. If the end of the internal buffer is passed, the block
     * containing the new position is loaded.
     * @throws IOException In case of corruption or problems the IOException is thrown
     */
    public void skip( int len ) throws IOException {
        // We will either load an additional block from the server or we will only jump in the buffer
        // that is already loaded
        totalyRead += len;
        // Landing exactly on the buffer end stays in the current block; the next read then fetches
        // the following one.
        int newInternalBufferPos = internalBufferPos + len;
        if ( newInternalBufferPos > internalBufferLen ) {
            /* jump to next window */
            bufferFilled = false;

            // Example: block size 1000, buffer length 1000, position 900, skip 2500: 100 bytes
            // finish this block, 2400 remain, so two more blocks are passed and the position in
            // the third loaded block is 400.
            len -= internalBufferLen - internalBufferPos;

            // This assumes every block before the target holds exactly blockSize bytes.
            blockNumber += len / blockSize;
            try {
                ContentTransferBean ctb = contentInterface.getBuffer( blockNumber, fileSize );
                // A null bean here ends in a NullPointerException, which is wrapped in the
                // IOException below.
                if ( !ctb.isFilled() ) {
                    throw new Exception( "Read past EOF" );
                }

                // jump further
                internalBuffer = ctb.getBuffer();
                internalBufferPos = len % ((int) blockSize);
                internalBufferLen = ctb.getBufferLength();

                // The block just loaded counts as read, so the next fetch asks for the one after
                // it.
                blockNumber += 1;
                bufferFilled = true;
            } catch ( Exception e ) {
                throw new IOException( e );
            }
        }
        else {
            internalBufferPos = newInternalBufferPos;
        }
    }

    public long getBlockSize() {
        return blockSize;
    }
}
