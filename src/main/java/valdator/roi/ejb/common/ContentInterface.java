package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.AccessCounterObjectClientBean;
import valdator.roi.ejb.client.beans.AccessCounterUserObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.util.annotations.ObjDocExternal;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

/**
 * This interface has to be implemented by every object, that provides a content.
 * <br>
 * If an object implements this interface, it supports some methods that are necessary to
 * connect the content object with the format object.
 */
@ObjDocExternal(
        value = ContentInterface.CONTENT )
public interface ContentInterface extends Serializable {

    /**
     * Name of the attribute that marks content as binary.
     */
    public static final String CONTENTISBINARY_ATTRIBUTE = "CONTENTISBINARY";
    /**
     * Name of the option that asks for a content update without the usual side effects.
     */
    public static final String SILENT_CONTENT_UPDATE = "SILENT_CONTENT_UPDATE";

    /**
     * HTML text used for the ObjDocExternal documentation of this interface.
     */
    public final static String CONTENT = "<h3>Content</h3>"
            + "To get the content of this type of object"
            + ", \"content\" has to be set as a value of the parameter \"parameters\".";

    /**
     * Update the size of the content.
     */
    @SuppressWarnings( "unused" )
    public void setContentSize( long contentSize ) throws Exception;

    /**
     * get the content size
     */
    @SuppressWarnings( "unused" )
    public long getContentSize() throws Exception;

    /**
     * With the flag set, the size is refreshed instead of using a held value.
     */
    public long getContentSize( boolean forceUpdateAndForceRefresh ) throws Exception;

    public Long getId();

    public FormatObjectClientBean getFormat() throws Exception;

    public Long getFormatId() throws Exception;

    /**
     * @return The table name of the document or format.
     */
    public String getTableName() throws Exception;

    /**
     * Checks whether the requested access is granted.
     */
    public boolean checkEffectiveAccess( long requested ) throws Exception;

    /**
     * @return The content, that this object does reference.
     */
    public Long getContent() throws Exception;

    public void setFormatObject( FormatObjectClientBean formatObject ) throws Exception;

    public FormatObjectClientBean getFormatObject() throws Exception;

    /**
     * Opens the content for reading.
     */
    public void openForRead() throws Exception;

    /**
     * Closes the content opened by <code>openForRead</code>.
     */
    public void closeForRead() throws Exception;

    /**
     * Compares the stored content against the given check sum.
     */
    public boolean validateContent( long checkSum ) throws Exception;

    /**
     * Gets a buffer that is used for reading from the server.
     * @param blockNumber Number of the block to read. The first block has the number 0.
     * @param totalFileSize The total size of the file.
     */
    public ContentTransferBean getBuffer( long blockNumber, long totalFileSize ) throws Exception;

    /**
     * Like getBuffer, but the caller chooses whether the read is recorded as an access.
     */
    public ContentTransferBean getBuffer( long blockNumber, long totalFileSize, boolean markAsRead ) throws Exception;
    
    /**
     * Writes one block as an update of existing content, optionally without a visible history
     * entry.
     */
    public void transferContentUpdate( ContentTransferBean contentTransferBean, long blockNumber, boolean makeSilentHistory ) throws Exception;
    
    /**
     * Writes one block of a transfer started by openTransfer; blocks are numbered from 0.
     */
    public void transferContent( ContentTransferBean contentTransferBean, long blockNumber ) throws Exception;

    /**
     * The flag selects a silent history entry for this block.
     */
    public void transferContent( ContentTransferBean contentTransferBean, long blockNumber, boolean makeSilentHistory ) throws Exception;
    /**
     * Opens the content for writing.
     */
    public void openTransfer() throws Exception;

    /**
     * The flag selects whether writing creates a history entry.
     */
    public void openTransfer( boolean makeHistory ) throws Exception;

    /**
     * Closes the content opened by <code>openTransfer</code>.
     */
    public void closeTransfer() throws Exception;

    /**
     * Random access to the content as an alternative to block-wise transfers.
     */
    public DbRandomAccessFile getRandomAccessFile() throws Exception;

    /**
     * Stream writing the whole content, with default history handling.
     */
    public OutputStream getContentOutputStream() throws Exception;

    public OutputStream getContentOutputStream(boolean makeHistory) throws Exception;

    @SuppressWarnings( "unused" )
    public void setContent(InputStream dataFile) throws Exception;

    @SuppressWarnings( "unused" )
    public void setContent( InputStream dataFile, GlobalObjectClientBeanDefinition bean ) throws Exception;

    @SuppressWarnings( "unused" )
    public InputStream getContentStream() throws Exception;

    public String getContentString() throws Exception;

    @SuppressWarnings( "unused" )
    public void setContentString( String content ) throws Exception;

    /**
     * Size in bytes of one transfer block; both stream wrappers size their buffers and block
     * arithmetic on it.
     */
    public long getBlockSize() throws Exception;

    @SuppressWarnings( "unused" )
    public void setBlockSize( long db_contentBlockSize ) throws Exception;
    
    public AccessCounterObjectClientBean getAccessCounterObject() throws Exception;    

    public AccessCounterUserObjectClientBean getAccessCounterUserObject(DirectoryUserObjectClientBean user ) throws Exception;
    
    public AccessCounterUserObjectClientBean[] getAllAccessCounterUserObjects() throws Exception;
    
    public boolean hasUserRead() throws Exception;
    
    public boolean getUserReadWatchLastModifier() throws Exception;

    public ContentInterface getAccessCounterContentObject() throws Exception;
            
    /**
     * Time of the last content change, kept apart from other modifications.
     */
    public Date getLastContentModifyDate() throws Exception;
    public void setLastContentModifyDate(Date date) throws Exception;
    
    public String getName() throws Exception;
    
    /**
     * Cuts the file down to the length specified by the parameter. If the file
     * shall be expanded to the length specified by the parameter,
     * the old data is persisted, while the new data is filled in with zeros.
     * @param newLength The new length of the file in bytes
     */
    public void truncate( long newLength, boolean makeHistory, boolean silentUpdate ) throws Exception;
    
    /**
     * Opens the content. Afterwards read and write calls can be made.
     */
    public void open() throws Exception;
    
    /**
     * Reads a block of data.
     * 
     * @param length The amount of bytes to read. Must be positive.
     * @param offset The offset of the first byte to read including 
     * 		all previous reads. Starting with zero.
     * @return The read data. Care must be taken when reading from the
     * 		end of the file. The amount of data read may be smaller than
     * 		the desired length.
     */
    public ContentTransferBean read( int length, long offset ) throws Exception;

    /**
     * Writes length bytes taken from data at offset, to the byte position offDisk of the content.
     */
    public void write( ContentTransferBean data, int offset, int length, long offDisk ) throws Exception;
    
    @SuppressWarnings( "unused" )
    public boolean supportsServerSideStreaming( GlobalObjectClientBean contentObject ) throws Exception;
    
    @SuppressWarnings( "unused" )
    public void streamContent( ContentInterface contentObject ) throws Exception;
    
    /**
     * Options are passed as a raw Hashtable without fixed key types.
     */
    public void setSystemOptions(Hashtable options);
    
    /**
     * The input stream wrapper sends read events only when this returns true.
     */
    public boolean supportsAccessCounter() throws Exception;
    
    public String getMd5() throws Exception;

    public boolean supportsBackend();
    
    /**
     * Maps each hash type name to its hash value.
     */
    public Map<String, String> getContentHashes() throws Exception;
    
    public void setContentHash(String hashTypeString) throws Exception;

    public boolean createAccessCounterObject();
    
    public String getUUID() throws Exception;
    
    /**
     * Tells whether content changes should be recorded in the history.
     */
    public boolean shouldMakeHistory();

    public boolean isBinary() throws Exception;
}
