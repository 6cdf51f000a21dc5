package valdator.roi.ejb.common;

import java.io.Serializable;

/**
 * Transfer-Bean mit Informationen über einen Block der Datendatei.
 */
public class ContentTransferBean implements Serializable {

	// --------------------------------------------------------------------------
    // --                      Attribute                                       --
    // --------------------------------------------------------------------------

    /** Puffer mit den Daten des Blocks. */
    private byte[] buffer = null;

    /** Länge des Bereiches im Puffer, in dem tatsächlich
     * Daten enthalten sind. */
    private int bufferLength = 0;

    // ----------------------------------------------------------------------

    /** Gibt an, ob der Puffer gefüllt ist. */
    private boolean isFilled = false;

    // ----------------------------------------------------------------------

    /** Position des ersten Bytes im gesamten Datenstrom. */
    private long firstBytePos = 0;

    /** Gibt an, ob dieser Block einen leeren Bereich der Datei bezeichnet. */
    private boolean isEmptyBlock = false;

    // ----------------------------------------------------------------------

    /** Gibt an, ob der Datenblock verändert wurde. */
    private boolean hasBeenModified = false;

    // ----------------------------------------------------------------------

    /** Länge des veränderten Bereiches. */
    private int modifiedLength = 0;

    /** Vorherige Länge des Datenblocks. */
    private int previousBufferLength = 0;

    // ----------------------------------------------------------------------

    /** Gibt an, ob der Cache aktiviert ist. */
    private boolean cacheEnabled = false;

    // --------------------------------------------------------------------------
    // --                      Getter und Setter                               --
    // --------------------------------------------------------------------------

    /** Vorherige Länge des Datenblocks */
    public int getPreviousBufferLength() {
        // Length of the block before it was modified.
        return previousBufferLength;
    }

    public void setPreviousBufferLength(int previousBufferLength) {
        this.previousBufferLength = previousBufferLength;
    }


    // --------------------------------------------------------------------------
    // --                      Konstruktoren                                   --
    // --------------------------------------------------------------------------

    /** Konstruktor mit Puffer und belegter Länge. */
    public ContentTransferBean(byte[] buffer, int bufferLength) {
        // bufferLength may be smaller than buffer.length; only the first bufferLength bytes hold
        // data.
        this.buffer = buffer;
        this.bufferLength = bufferLength;
    }

    /** Leerer Konstruktor. */
    public ContentTransferBean() {
    }

    // --------------------------------------------------------------------------
    // --                      Methoden                                        --
    // --------------------------------------------------------------------------

    /** Setzt den Puffer. */
    public void setBuffer(byte[] buffer) {
        // Does not change bufferLength; callers must keep both consistent.
        this.buffer = buffer;
    }

    /** getBuffer */
    public byte[] getBuffer() {
        // The array itself is returned, not a copy of it.
        return buffer;
    }

    /** Belegte Länge des Puffers */
    public int getBufferLength() {
        return bufferLength;
    }

    /** Wert des isFilled. */
	public boolean isFilled() {
        return isFilled;
    }

    /** Wert des isFilled setzen. */
    public void setIsFilled(boolean b) {
        isFilled = b;
    }

    /** Position des ersten Bytes im Datenstrom. */
    public long getFirstBytePos() {
		return firstBytePos;
    }

    /** Setzen der Position. */
    public void setFirstBytePos(long firstBytePos) {
        // Offset within the whole stream, so a long allows data beyond 2 GB.
        this.firstBytePos = firstBytePos;
    }

    /** Getter für das IsEmptyBlock */
    public boolean getIsEmptyBlock() {
        return isEmptyBlock;
    }

    /** Setzen des IsEmptyBlocks. */
    public void setIsEmptyBlock(boolean isEmptyBlock) {
        this.isEmptyBlock = isEmptyBlock;
    }

    /** Getter für das hasBeenModified */
    public boolean getHasBeenModified() {
        return this.hasBeenModified;
    }

    /** Setzen des hasBeenModified*/
    public void setHasBeenModified(boolean hasBeenModified) {
        this.hasBeenModified = hasBeenModified;
    }

    /**
     * Length of the modified part of the block.
     */
    public int getModifiedLength() {
        return modifiedLength;
    }

    /**
     * Sets the length of the modified part; not checked against the buffer length.
     */
    public void setModifiedLength(int modifiedLength) {
        this.modifiedLength = modifiedLength;
    }

    /** cache enabled getter */
    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    /** cache enabled setter */
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

}
