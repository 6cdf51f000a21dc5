package valdator.roi.ejb.common;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream writing the content of a content object block by block to the server.
 * Data is collected in an internal buffer of the content's block size and transferred
 * whenever the buffer is full, on flush and on close.
 */
public class ContentOutputStreamWrapper extends OutputStream {

    /**
     * Buffer in which the data of a block of bytes transfered to the server is buffered.
     */
    private byte[] internalBuffer = null;

    /**
     * The capacity of the internal buffer.
     */
    private int internalBufferLen = 0;

    /**
     * The actual position in the internal buffer. Next time this position will be written.
     */
    private int internalBufferPos = 0;

    /**
     * The block number of the next block of bytes that has to be written to the server.
     */
    private long blockNumber = 0;

    /**
     * Never read or written by this class.
     */
    private boolean bufferFilled = false;

    /**
     * The session this stream belongs to
     */
    private SessionController sessionController = null;

    /**
     * The interface to the class to which content objects are written
     */
    private ContentInterface contentInterface = null;

    /**
     * The time this stream was created.
     */
    @SuppressWarnings( "unused" )
    private long lastWriteTime = -1;

    /**
     * Allocates the internal buffer and opens the content for writing.
     * @param contentInterface The content interface of the file to be written.
     */
    public ContentOutputStreamWrapper(SessionController sessionController, ContentInterface contentInterface )
    throws Exception {
        lastWriteTime = System.currentTimeMillis();
        // The block size is cast to int, so one buffer holds at most Integer.MAX_VALUE bytes.
        internalBuffer = new byte[ (int) contentInterface.getBlockSize() ];
        internalBufferLen = internalBuffer.length;
        this.sessionController = sessionController;
        this.contentInterface = contentInterface;
        contentInterface.openTransfer();
    }

    public ContentOutputStreamWrapper(SessionController sessionController, ContentInterface contentInterface, boolean makeHistory )
    throws Exception {
        lastWriteTime = System.currentTimeMillis();
        internalBuffer = new byte[ (int) contentInterface.getBlockSize() ];
        internalBufferLen = internalBuffer.length;
        this.sessionController = sessionController;
        this.contentInterface = contentInterface;
        contentInterface.openTransfer(makeHistory);
    }

    /**
     * Sends the buffered bytes as the next block and starts a new one. A partly filled buffer is
     * copied to its exact size, so the server gets no stale trailing bytes. An empty buffer sends
     * nothing and does not advance the block number.
     */
    public void flush() throws IOException {
        try {
            if ( internalBufferPos > 0 ) {
                byte[] tmpBuf = null;
                if ( internalBufferPos >= internalBufferLen ) {
                    tmpBuf = internalBuffer;
                }
                else {
                    tmpBuf = new byte[ internalBufferPos ];
                    System.arraycopy( internalBuffer, 0, tmpBuf, 0, internalBufferPos );
                }
                ContentTransferBean ctb = new ContentTransferBean( tmpBuf, internalBufferPos );
                ctb.setModifiedLength(internalBufferPos);
                ctb.setFirstBytePos(0);
                // Always sent with a silent history flag of false, whatever the constructor chose.
                contentInterface.transferContent( ctb, blockNumber, false );
                tmpBuf = null;
                internalBufferPos = 0;
                blockNumber += 1;
            }
        } catch ( Exception e ) {
            IOException ioException = new IOException( e.getMessage() );
            ioException.initCause( e );
            throw ioException;
        }
    }

    public void write( int oneByte ) throws IOException {
        byte[] tmpBuf = new byte[ 1 ];
        tmpBuf[ 0 ] = (byte) oneByte;
        write( tmpBuf, 0, 1 );
    }

    public void write( byte[] buffer ) throws IOException {
        write( buffer, 0, buffer.length );
    }

    /**
     * Fills the buffer in slices and flushes only when it is full, so every block but the last
     * holds exactly the block size. Example: block size 1000, 2500 bytes give blocks of 1000 and
     * 1000 while 500 stay buffered until flush or close. len 0 still runs once and copies nothing.
     */
    public void write( byte[] buffer, int pos, int len ) throws IOException {
        int amntToWrite = len;
        int length;
        int tmpPos = pos;
        do {
            if ( internalBufferPos >= internalBufferLen ) { // only flush if inputbuffer is really full...
                flush();
            }
            length = internalBufferLen - internalBufferPos;
            if ( length > amntToWrite ) {
                length = amntToWrite;
            }
            amntToWrite -= length;
            System.arraycopy( buffer, tmpPos, internalBuffer, internalBufferPos, length );
            internalBufferPos += length;
            tmpPos += length;
        } while ( amntToWrite > 0 );
    }

    /**
     * Remaining bytes are sent before the transfer is closed; if the flush fails the transfer
     * stays open. A second close finds the buffer null and fails.
     */
    public void close() throws IOException {
        flush();
        try {
            contentInterface.closeTransfer();
            internalBuffer = null;
        } catch ( Exception e ) {
            IOException ioException = new IOException( e.getMessage() );
            ioException.initCause( e );
            throw ioException;
        }
    }
}
