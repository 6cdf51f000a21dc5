/*
 * Serializable key that identifies a sequence by one string; equality and hash code both delegate
 * to that identifier.
 */
package valdator.roi.ejb.common;

import java.io.Serializable;

public class DbRoiSequencePrimaryKey implements Serializable {

    public String sequnceIdentifier = null;

    public String getSequnceIdentifier() {
        return sequnceIdentifier;
    }

    public void setSequnceIdentifier(String sequnceIdentifier) {
        this.sequnceIdentifier = sequnceIdentifier;
    }

    /**
     * Needs a non-null identifier; equal identifiers give equal hashes, which matches equals.
     */
    @Override
    public int hashCode() {
        int iRet = sequnceIdentifier.hashCode();
        return iRet;
    }

    @Override
    public boolean equals(Object obj) {
        String identifier = ((DbRoiSequencePrimaryKey) obj).getSequnceIdentifier();
        return identifier.equals(this.getSequnceIdentifier());
    }
}
