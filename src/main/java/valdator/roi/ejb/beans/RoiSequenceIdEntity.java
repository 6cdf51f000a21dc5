/*
 * Holds one named counter from the SEQUENCE_T table as an entity bean and hands out ids from it in
 * steps. ejbLoad reads the stored value for the identifier taken from the primary key,
 * getSequenceId raises it in memory and sets the dirty flag, and ejbStore writes it back only
 * while the flag is set. A guard in each of these three paths ends the whole JVM with
 * System.exit(1) when the value is below 1000000.
 */
package valdator.roi.ejb.beans;

import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.DbRoiSequencePrimaryKey;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;

/**
 * This is the entity bean class for the RoiSequenceIdEBJ enterprise bean.
 */
public class RoiSequenceIdEntity implements EntityBean
{
    /**
     * Set by getSequenceId and ejbActivate; only while it is true does ejbStore issue the update.
     */
    protected transient boolean dirty;
    private transient long sequenceId;
    private transient String sequenceIdentifier;
    protected EntityContext eCtx = null;
    /**
     * Default step added by getSequenceId(); starting from 1000000 the next value returned is
     * 1000200.
     */
    public static final long SEQUENCE_POOL_SIZE = 200;

    /**
     * No row is inserted; ejbLoad expects a SEQUENCE_T row for this identifier to exist already.
     */
    public DbRoiSequencePrimaryKey ejbCreate(DbRoiSequencePrimaryKey pk) throws CreateException
    {
        return pk;
    }

    public void ejbPostCreate(DbRoiSequencePrimaryKey pk)
    {
        dirty = false;
    }
    /* (non-Javadoc)
     * @see javax.ejb.EntityBean#ejbPassivate()
     */
    public void ejbPassivate()
    {
        System.err.println("SEQ ejbPassivate");
        dirty = false;
        // Clears the in-memory value; if ejbLoad later finds no row, the value stays 0 and the
        // low-value guard stops the JVM.
        sequenceId = 0;
        sequenceIdentifier = null;
    }
    /* (non-Javadoc)
     * @see javax.ejb.EntityBean#ejbActivate()
     */
    public void ejbActivate()
    {
        System.err.println("SEQ ejbActivate");
        DbRoiSequencePrimaryKey pk = (DbRoiSequencePrimaryKey)eCtx.getPrimaryKey();
        sequenceIdentifier = pk.getSequnceIdentifier();
        // The identifier is taken back from the primary key, since passivation cleared it.
        dirty = true;
    }
    /* (non-Javadoc)
     * @see javax.ejb.EntityBean#ejbRemove()
     */
    public void ejbRemove() throws RemoteException
    {}
    /* (non-Javadoc)
     * @see javax.ejb.EntityBean#unsetEntityContext()
     */
    public void unsetEntityContext() throws RemoteException
    {
        eCtx = null;
    }
    /* (non-Javadoc)
     * @see javax.ejb.EntityBean#setEntityContext(javax.ejb.EntityContext)
     */
    public void setEntityContext(EntityContext eCtx) throws RemoteException
    {
        this.eCtx = eCtx;
    }
    /* (non-Javadoc)
     * @see javax.ejb.EntityBean#ejbStore()
     */
    public void ejbStore() throws RemoteException
    {
        if ( dirty == true)
        {
            Connection conn = null;
            ConnectionUtils cu = new ConnectionUtils();
            PreparedStatement pstmt = null;
            try
            {
                conn = cu.getConnection(true);
                String update = "update SEQUENCE_T set SEQUENCE_ID = ? where SEQUENCE_IDENT=?";
                // guard against an implausibly low sequence value
                if( this.sequenceId < 1000000)
                {
                    // This check happens before the update, so a value below 1000000 is never
                    // written to SEQUENCE_T.
                    System.err.println("SequenceId is below 100000, something wrong, shutting down to prevent errors");
                    System.exit( 1);
                }
                try
                {
                    pstmt = conn.prepareStatement( update);
                    pstmt.setLong(1, sequenceId);
                    pstmt.setString(2, sequenceIdentifier);
                    pstmt.executeUpdate();
                }
                finally
                {
                    if( pstmt != null)
                    {
                        pstmt.close();
                    }
                }
            }
            catch (Exception e)
            {
                // The cause is not attached; only this message reaches the caller, and dirty
                // remains true because the reset at the end is skipped.
                throw new RemoteException( "Error storing SequenceId");
            }
            finally
            {
                try
                {
                    cu.closeConnection();
                }
                catch (Exception e1)
                {
                }
            }
        }
        // after storing, we are "in sync" again
        dirty = false;
    }

    /* (non-Javadoc)
     * @see javax.ejb.EntityBean#ejbLoad()
     */
    public void ejbLoad() throws RemoteException
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ConnectionUtils cu = new ConnectionUtils();
        try
        {
            conn = cu.getConnection(true);
            String select = "select SEQUENCE_ID from SEQUENCE_T where SEQUENCE_IDENT=?";
            pstmt = conn.prepareStatement( select);
            pstmt.setString(1, sequenceIdentifier);
            rs = pstmt.executeQuery();
            // When no row matches, sequenceId keeps its earlier value instead of being reset.
            if( rs.next())
            {
                sequenceId = rs.getLong( 1);
            }
            // guard against an implausibly low sequence value
            if( this.sequenceId < 1000000)
            {
                System.err.println("SequenceId is below 100000, something wrong, shutting down to prevent errors");
                System.exit( 1);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
            throw new RemoteException( "Error storing SequenceId");
        }
        finally
        {
            try{
                if( rs != null)
                {
                    rs.close();
                    rs = null;
                }
            }
            catch(Exception e){}
            try{
                if( pstmt != null)
                {
                    pstmt.close();
                    pstmt = null;
                }
            }
            catch(Exception e){}
            try{
                cu.closeConnection();
            }
            catch(Exception e){}
        }
        // after loading, we are "in sync" again
        dirty = false;
    }

    /**
     * Only checks that the key and its identifier are present; the table is not queried, so a
     * missing row surfaces later in ejbLoad.
     */
    public DbRoiSequencePrimaryKey ejbFindByPrimaryKey(DbRoiSequencePrimaryKey pk) throws FinderException, RemoteException
    {
        if (    ( pk == null)
                || ( pk.getSequnceIdentifier() == null))
        {
            throw new FinderException("PK is null");
        }
        return pk;
    }

    public synchronized Long getSequenceId() throws RemoteException, Exception
    {
        return getSequenceId( SEQUENCE_POOL_SIZE);
    }
    /**
     * Synchronized on this instance, so concurrent callers each receive a distinct value; the
     * method returns the new value after adding amount, e.g. 1000000 plus amount 50 gives 1000050.
     */
    public synchronized Long getSequenceId( long amount) throws RemoteException, Exception
    {
        this.sequenceId = this.sequenceId + amount;
        // build new Id
        Long id = new Long( this.sequenceId);
        // guard against an implausibly low sequence value
        if( id.longValue() < 1000000)
        {
            System.err.println("SequenceId is below 100000, something wrong, shutting down to prevent errors");
            System.exit( 1);
        }
        dirty = true;
        return id;
    }
}
