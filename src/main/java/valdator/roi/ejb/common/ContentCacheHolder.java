/*
 * Keeps one cached block of a content table as a byte array of blockSize bytes, plus the lowest
 * and highest modified positions and a sticky written flag. storeTransferBean merges incoming
 * transfer beans into it, and buildTransferBean turns it back into a bean, with the modified range
 * for storing or plainly for reading. swap moves the buffer to a numbered file in the working
 * directory and drops it from memory; the next storeTransferBean, buildTransferBean or getBuffer
 * reloads it first. swap, invalidate, storeTransferBean and buildTransferBean serialize on syncer.
 */
package valdator.roi.ejb.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ContentCacheHolder
{
    private SessionController sessionController = null;
    private Long id = null;
    private long blockNumber = 0;
    private String tableName = null;
    private boolean hadWrites = false;
    private byte[] buffer = null;
    /**
     * lastBytePos is a bean's start plus its modified length, so it marks an exclusive end of the
     * modified range that begins at firstBytePos.
     */
    private int lastBytePos = -1;
    private int firstBytePos = 0;
    private int blockSize = 0;
    
    private boolean isSwapped = false;
    private String swapName = null;
    private long blockLength = 0;
    /**
     * Length of valid data as reported by the latest stored bean, not the array size.
     */
    private int bufferLength = 0;
    
    /**
     * Lock shared by swap, invalidate, storeTransferBean and buildTransferBean; being public,
     * outside code can synchronize on it as well.
     */
    public Object syncer = new Object();
    
    public ContentCacheHolder(SessionController sessionController,Long id,long blockNumber,String tableName,int blockSize)
    {
        this.sessionController = sessionController;
        this.id = id;
        this.blockNumber = blockNumber;
        this.tableName = tableName;
        this.blockSize = blockSize;
        //Wir setzen den firstBytePos so hoch, daß die Daten die wir reinbekommen die Positionen herunter setzen.
        //So werden die Änderungen in den Cachecontainer übertragen.
        this.firstBytePos = blockSize+1;
    }
	
    /**
     * Übertrage die Änderungen in den Cache Container wenn der Block zurück kommt.
     * @param ctb
     */
	public void storeTransferBean(ContentTransferBean ctb) 
	{
        synchronized(syncer) //Zugriff auf den Puffer serialisieren
        { 
            reactivateSwap();
            
            //Die Daten in dem Container setzen
            //Buffer initializiren
            if(buffer == null)
            {
                buffer = new byte[blockSize];
            }
            
            //init die variablen
            if(hadWrites == false)
            {
                // Once true, hadWrites stays true, because later beans only update it while it is
                // still false.
                hadWrites = ctb.getHasBeenModified();
            }

            // With blockSize 4096 the start begins at 4097; a bean at 100 with 50 modified bytes
            // gives the range 100 to 150, and a later bean at 20 with 10 bytes widens it to 20 to
            // 150.
            if(((int)ctb.getFirstBytePos()) < firstBytePos)
            {
                firstBytePos = (int)ctb.getFirstBytePos();
            }

            if((ctb.getModifiedLength()+ctb.getFirstBytePos()) > lastBytePos)
            {
                lastBytePos = (int)(ctb.getModifiedLength()+ctb.getFirstBytePos());
            }
             
            // Overwritten by each bean, so the latest bean's length wins even if an earlier one
            // was longer.
            bufferLength = ctb.getBufferLength();
            
            if(ctb.getBuffer() != null)
            {
            int bufSize = ctb.getBuffer().length;
            // Copies the whole bean buffer to index 0, so it must be no longer than blockSize or
            // arraycopy throws.
            System.arraycopy(ctb.getBuffer(), 0, buffer, 0, bufSize);
            }
        }
	}

	/**
	 * Hole den TransferBean aus unserem Cacheobject
	 * @param forStore
	 * @return
	 */
	public ContentTransferBean buildTransferBean(boolean forStore) 
	{
        ContentTransferBean ctb = null;
        
        synchronized(syncer) //Zugriff auf den Puffer serialisieren
        { 
            reactivateSwap();
            
            if(forStore)
    		{
                System.err.println("buildTransferBean : blockNumber="+this.blockNumber);
                byte[] tmpBuffer = buffer;
                
                ctb = new ContentTransferBean(buffer,bufferLength);
                ctb.setFirstBytePos(firstBytePos);
                ctb.setHasBeenModified(hadWrites);
                ctb.setIsEmptyBlock(false);
                ctb.setIsFilled(true);
                // Span from the lowest start to the highest end of all stored beans, for the
                // example in storeTransferBean 150 - 20 = 130.
                ctb.setModifiedLength(lastBytePos-firstBytePos);
                
                // For a nonzero start the bean gets a fresh copy of the first bufferLength bytes,
                // so later writes into this holder's buffer do not reach it; at zero it shares the
                // holder's array.
                if(firstBytePos != 0) //wenn es von 0 ist, setze normalen puffer
                {
                    //Kopie des Puffers
                    System.err.println("buildTransferBean : arraycopy");
                    int bufLen = buffer.length;
                    tmpBuffer = new byte[bufLen];
                    
                    System.arraycopy(buffer, 0, tmpBuffer, 0, bufferLength);
                    ctb.setBuffer(tmpBuffer);
                }
    		}
    		else
    		{
    		    // The read variant shares the holder's buffer and carries neither the modified
    		    // range nor the written flag.
    		    ctb = new ContentTransferBean(buffer,bufferLength);
    		    ctb.setIsEmptyBlock(false);
    		    ctb.setIsFilled(true);
    		}
        }    			
        
		return ctb;
	}

	public SessionController getSessionController() {
		return sessionController;
	}

	public void setSessionController(SessionController sessionController) {
		this.sessionController = sessionController;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public long getBlockNumber() {
		return blockNumber;
	}

	public void setBlockNumber(long blockNumber) {
		this.blockNumber = blockNumber;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public boolean getHadWrites() {
		return hadWrites;
	}

	public void setHadWrites(boolean hadWrites) {
		this.hadWrites = hadWrites;
	}

	public byte[] getBuffer() 
	{
	    // Reloads swapped data first, so callers do not get the null buffer that swap leaves
	    // behind.
	    reactivateSwap();
		return buffer;
	}

	public void setBuffer(byte[] buffer) 
	{
	    // Deletes any swap file first; otherwise a later reload would replace the new buffer with
	    // the old swapped bytes.
	    invalidate();
		this.buffer = buffer;
	}

	public int getLastBytePos() {
		return lastBytePos;
	}

	public void setLastBytePos(int lastBytePos) {
		this.lastBytePos = lastBytePos;
	}

	public int getFirstBytePos() {
		return firstBytePos;
	}

	public void setFirstBytePos(int firstBytePos) {
		this.firstBytePos = firstBytePos;
	}

    public void swap()
    {
        synchronized(syncer)
        {
            if(isSwapped == false)
            {
                isSwapped = true;
                // The global counter gives each swap its own file name, ContentSwap_1,
                // ContentSwap_2 and so on, relative to the working directory.
                swapName = "ContentSwap_"+getSwapInstanceNumber();
                try
                {
                    FileOutputStream fos = new FileOutputStream(swapName);
                    // Requires a non-null buffer of at least blockSize bytes. On failure,
                    // the swap state is reset and the buffer is kept.
                    fos.write(buffer,0,blockSize);
                    fos.flush();
                    fos.close();
                    fos = null;
                    buffer = null;
                }
                catch(Exception e)
                {
                    e.printStackTrace(System.err);
                    isSwapped = false;
                    swapName = null;
                }
            }
        }
    }
    public void invalidate()
    {
        synchronized(syncer)
        {
            // Removes the swap file without reading it back, so a swapped holder loses that data
            // and its buffer stays null.
            if(isSwapped)
            {
                if(swapName != null)
                {
                    try
                    {
                        File file = new File(swapName);
                        file.delete();
                        file = null;
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace(System.err);
                    }
                }
            }
            swapName = null;
            isSwapped = false;        
        }
    }
    
    /**
     * Wenn wir ausgelagert haben, holen wir den block zurück
     */
    private void reactivateSwap()
    {
        if(isSwapped)
        {
            if(swapName != null)
            {
                try
                {
                    //Alloc des speichers
                    buffer = new byte[blockSize];
                    
                    FileInputStream fis = new FileInputStream(swapName);
                    // A single read fills at most blockSize bytes; any bytes it does not deliver
                    // stay zero.
                    fis.read(buffer,0,blockSize);
                    fis.close();
                    fis = null;
                    
                    File file = new File(swapName);
                    file.delete();
                    file = null;
                }
                catch(Exception e)
                {
                    e.printStackTrace(System.err);
                }
            }
        }
        // Reset even when reading failed, so a failed reload is not retried and the file name is
        // forgotten.
        swapName = null;
        isSwapped = false;
    }
    
    public static long swapInstanceNumber = 0;
    /**
     * Synchronized on the class, so concurrent swaps never receive the same number.
     */
    public static synchronized long getSwapInstanceNumber()
    {
        swapInstanceNumber++;
        return swapInstanceNumber;
    }
}
