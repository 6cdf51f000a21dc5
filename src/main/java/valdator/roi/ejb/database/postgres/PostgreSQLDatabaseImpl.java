/*
 * Supplies the PostgreSQL dialect for the shared database layer by overriding BaseDatabaseImpl
 * hooks. Most methods return fixed SQL text whose '?' placeholders the caller binds in the order
 * shown, while a few build SQL from arguments. Some methods go further: they prepare and bind
 * statements and hand them back, or run inserts, updates and deletes on a caller-supplied
 * Connection. Content and index blobs are written as binary streams cut from a byte buffer. Each
 * method opens and closes its own statements, except the getSyncStatement5/6 and
 * getGenericMultiQueueSelect results, which the caller must execute and close.
 */
package valdator.roi.ejb.database.postgres;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.common.ContentTransferBean;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.database.common.BaseDatabaseImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class PostgreSQLDatabaseImpl extends BaseDatabaseImpl {

	/**
	 * Static, so one value is shared by every instance of this class in the JVM.
	 */
	public static long savePointCounter = 0L;

	@Override
	public String limit(String query, int count) {
		return query;
	}

	@Override
	public boolean supportsLimit() {
		return true;
	}

	@Override
	public String getDBName() {
		return "postgresql";
	}

	@Override
	public int getDbInterfaceKey() {
		return 2;
	}

	@Override
	public String getCreateTableBeginStatement(String tableName) throws Exception {
		return "CREATE TABLE " + tableName + " (ID BIGINT NOT NULL";
	}

	@Override
	public String getTableAttribute(String datatype, AttributeObjectClientBean attrObject) throws Exception {
		String createTableStmt = "";
		if (datatype.equals("STRING")) {
			int dataLen = attrObject.getDataLength();
			createTableStmt += attrObject.getDataBaseObjectName() + " VARCHAR (" + dataLen + ")";
		}
		if (datatype.equals("CISTRING")) {
			int dataLen = attrObject.getDataLength();
			createTableStmt += attrObject.getDataBaseObjectName() + " VARCHAR (" + dataLen + ")";
		} else if (datatype.equals("LONGTEXT")) {
			createTableStmt += attrObject.getDataBaseObjectName() + " TEXT";
		} else if (datatype.equals("LONG")) {
			createTableStmt += attrObject.getDataBaseObjectName() + " BIGINT";
		} else if (datatype.equals("BOOLEAN")) {
			createTableStmt += attrObject.getDataBaseObjectName() + " INTEGER";
		} else if (datatype.equals("INTEGER")) {
			attrObject.getDataLength();
			createTableStmt += attrObject.getDataBaseObjectName() + " INTEGER";
		} else if (datatype.equals("DOUBLE")) {
			createTableStmt += attrObject.getDataBaseObjectName() + " NUMERIC";
		} else if (datatype.equals("DATABASEOBJECT")) {
			createTableStmt += attrObject.getDataBaseObjectName() + " BIGINT";
		} else if (datatype.equals("GLOBALOBJECT")) {
			createTableStmt += attrObject.getDataBaseObjectName() + " BIGINT";
		} else if (datatype.equals("INTERNALOBJECT")) {
			createTableStmt += attrObject.getDataBaseObjectName() + " BIGINT";
		} else if (datatype.equals("DATE")) {
			createTableStmt += attrObject.getDataBaseObjectName() + " BIGINT";
		} else if (datatype.equals("DIRECTORYOBJECT")) {
			attrObject.getDataLength();
			createTableStmt += attrObject.getDataBaseObjectName() + " BIGINT";
		} else if (datatype.equals("BOOLEAN_ARRAY")) {
			createTableStmt += attrObject.getDataBaseObjectName() + " INTEGER";
		} else if (datatype.equals("DATE_ARRAY")) {
			createTableStmt += attrObject.getDataBaseObjectName() + " INTEGER";
		} else if (datatype.equals("INTEGER_ARRAY")) {
			createTableStmt += attrObject.getDataBaseObjectName() + " INTEGER";
		} else if (datatype.equals("LONG_ARRAY")) {
			createTableStmt += attrObject.getDataBaseObjectName() + " INTEGER";
		} else if (datatype.equals("DOUBLE_ARRAY")) {
			createTableStmt += attrObject.getDataBaseObjectName() + " INTEGER";
		} else if (datatype.equals("STRING_ARRAY")) {
			createTableStmt += attrObject.getDataBaseObjectName() + " INTEGER";
		} else if (datatype.equals("GLOBALOBJECT_ARRAY")) {
			createTableStmt += attrObject.getDataBaseObjectName() + " INTEGER";
		} else if (datatype.equals("INTERNALOBJECT_ARRAY")) {
			createTableStmt += attrObject.getDataBaseObjectName() + " INTEGER";
		} else if (datatype.equals("DATABASEOBJECT_ARRAY")) {
			createTableStmt += attrObject.getDataBaseObjectName() + " INTEGER";
		} else if (datatype.equals("DIRECTORYOBJECT_ARRAY")) {
			createTableStmt += attrObject.getDataBaseObjectName() + " INTEGER";
		}
		return createTableStmt;
	}

	@Override
	public String getPrimaryKeyStatement(String tableName) throws Exception {
		// Makes the ID column that getCreateTableBeginStatement declares the primary key.
		return " alter table " + tableName + " add primary key (id)";
	}

	@Override
	public String getCreateIndexStatement(String tableName, String indexName, String indexColumns, boolean unique)
			throws Exception {
		// For example ("DOC", "IX_NAME", "NAME, OWNER", true) gives "CREATE UNIQUE INDEX IX_NAME
		// ON DOC(NAME, OWNER)"; when unique is false only the spaces stay.
		return "CREATE " + (unique ? "UNIQUE" : "") + " INDEX " + indexName + " ON " + tableName + "(" + indexColumns
				+ ")";
	}

	@Override
	public String getAlterTableAddColumn(String tableNaem, AttributeObjectClientBean attrObject) throws Exception {
		// The column definition comes from getTableAttribute, so an unknown datatype gives an
		// empty "add " clause.
		return "alter TABLE " + tableNaem + " add " + getTableAttribute(attrObject.getDataType(), attrObject);
	}

	//@formatter:off
	@Override public String getAvBooleanArrayTableName(){return "AVBOOLEANARRAY";}
	@Override public String getAvDatabaseObjectArrayTableName(){return "AVDATABASEOBJECTARRAY";}
	@Override public String getAvDateArrayTableName(){return "AVDATEARRAY";	}
	@Override public String getAvDirectoryObjectArrayTableName(){return "AVDIRECTORYOBJECTARRAY";}
	@Override public String getAvDoubleArrayTableName(){return "AVDOUBLEARRAY";}
	@Override public String getAvGlobalobjectArrayTableName(){return "AVGLOBALOBJECTARRAY";}
	@Override public String getAvIntegerArrayTableName(){return "AVINTEGERARRAY";}
	@Override public String getAvInternalObjectArrayTableName(){return "AVINTERNALOBJECTARRAY";}
	@Override public String getAvLongArrayTableName(){return "AVLONGARRAY";}
	@Override public String getAvStringArrayTableName(){return "AVSTRINGARRAY";}
	@Override public String getAVValueDatabaseName(){return "VALUE";}
	@Override public String getAVObjectIdDatabaseName() { return "OBJECTID";	}
	@Override public String getAVAttributeIdDatabaseName() { return "ATTRIBUTEID";	}
	@Override public String getAVSequenceDatabaseName() { return "SEQUENCE"; }

	/**
	 * Counts matching ACL rows, so any result above zero means access. The seven placeholders bind
	 * in this order: go.OWNER, go.OWNER, the USERID checked in ACLUSERREVOKE, go.OWNER, au.USERID,
	 * au.ACLID, go.ID. The three OR branches are exclusive on the owner test, and the USERID=999
	 * branch is cancelled by a matching ACLUSERREVOKE row.
	 */
	@Override public String getObjectAccessSelect(){ return "select count(*) from GLOBALOBJECT go , ACLUSERTABLE au , ACLOBJECTTABLE aot where (aot.ACLID=au.ACLID and aot.OBJECTID = go.ID and ((go.OWNER=? and au.USERID=0) or (go.OWNER != ? and au.USERID=999 and (select count(ACLID) from ACLUSERREVOKE where ACLID=aot.ACLID and USERID=?)=0) or (go.OWNER != ? and (au.USERID=?))) and au.ACLID = ? and go.ID = ?)"; }
	/**
	 * Binds the revoke-check user first and then the direct USERID; group by returns each ACLID
	 * once, even when several rows match.
	 */
	@Override public String getObjectAccessSelectAclId(){ return "select ACLID from ACLUSERTABLE au where (au.USERID=999 and (select count(ACLID) from ACLUSERREVOKE where ACLID=au.ACLID and USERID=?)=0) or USERID=? group by ACLID"; }

	/**
	 * Removes rows whose VALUE bit mask is fully cleared, together with rows created before the
	 * bound cutoff.
	 */
	@Override public String getEAStatement1(){ return "delete from EVENTASSISTANCE where VALUE=0 or CREATEDATE < ?"; }
	/**
	 * The first placeholder is SUBID and the second a bit mask: a row matches when it shares at
	 * least one bit with that mask. The class-name and create-date filters from the base class are
	 * inserted before the newest-first ordering.
	 */
	@Override public String getEAStatement2(String[] classNames , long after) { return "select ID,TYPE,CLASSNAME from EVENTASSISTANCE where SUBID=? and (VALUE & (?)) > 0 "+buildClassNameStatement( classNames )+" "+buildCreateDateStatement( after )+" order by CREATEDATE desc"; }
	@Override public String getEAStatement3(){ return "select * from EVENTASSISTANCE where ID=? and SUBID=? for update"; }
	/**
	 * Clears the bound bits with AND NOT; for example VALUE 6 (binary 110) with mask 2 (binary
	 * 010) becomes 4 (binary 100). The first placeholder applies to VALUE and the second to
	 * CUSTOMVALUE.
	 */
	@Override public String getEAStatement4(){ return "update EVENTASSISTANCE set VALUE=(VALUE & ~(?)),CUSTOMVALUE=(CUSTOMVALUE & ~(?)) where SUBID=? and ID=?"; }
	@Override public String getEAStatement5(){ return "select * from EVENTASSISTANCE where SUBID=? for update"; }
	@Override public String getEAStatement6(){ return "update EVENTASSISTANCE set VALUE=(VALUE & ~(?)),CUSTOMVALUE=(CUSTOMVALUE & ~(?)) where SUBID=?"; }
	@Override public String getEAStatement7(){ return "delete from EVENTASSISTANCE where ID=?"; }
	@Override public String getEAStatement8(){ return "insert into EVENTASSISTANCE (ID,SUBID,VALUE,CUSTOMVALUE,CREATEDATE,TYPE,CLASSNAME) values (?,?,?,?,?,?,?)"; }
	@Override public String getEAStatement9(){ return "select SUBID from EVENTASSISTANCE where ID=? for update"; }
	/**
	 * VALUE is rebuilt from CUSTOMVALUE OR the bound bits, so any VALUE bits not in CUSTOMVALUE
	 * are dropped; statement 11 instead ORs the new bits into both columns.
	 */
	@Override public String getEAStatement10(){ return "update EVENTASSISTANCE set VALUE=(CUSTOMVALUE | ?),CREATEDATE=?,TYPE=? where ID=? and SUBID=?"; }
	@Override public String getEAStatement11(){ return "update EVENTASSISTANCE set VALUE=(VALUE | ?),CUSTOMVALUE=(CUSTOMVALUE | ?),CREATEDATE=?,TYPE=? where ID=? and SUBID=?"; }

	/**
	 * Seeds the sequence row that statements 6 and 7 read and advance, starting at 1000.
	 */
	@Override public String getIndexStatement4(){ return "insert into INDEX_SEQUENCE_T (SEQUENCE_IDENT,SEQUENCE_ID) values ('ROI_SEQUENCE',1000)"; }
	@Override public String getIndexStatement5(){ return "select ID, LENGTH, BLOCKSIZE from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?"; }
	@Override public String getIndexStatement6(){ return "select SEQUENCE_ID from INDEX_SEQUENCE_T where SEQUENCE_IDENT='ROI_SEQUENCE'"; }
	@Override public String getIndexStatement7(){ return "update INDEX_SEQUENCE_T set SEQUENCE_ID=? where SEQUENCE_IDENT='ROI_SEQUENCE'"; }
	@Override public String getIndexStatement8(){ return "insert into INDEX_DOCUMENT_T (ID, NAME, DIRECTORY_NAME, LENGTH,BLOCKSIZE) values (?,?,?,?,?)"; }
	@Override public String getIndexStatement9(){ return "select ID from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?"; }
	@Override public String getIndexStatement10(){ return "delete from INDEX_CONTENT_T where DOCID=?"; }
	@Override public String getIndexStatement11(){ return "delete from INDEX_DOCUMENT_T where ID=?"; }
	@Override public String getIndexStatement12(){ return "select NAME from INDEX_DOCUMENT_T where DIRECTORY_NAME=?"; }
	@Override public String getIndexStatement12InitReadOnly() { return "select NAME,ID,LENGTH,BLOCKSIZE from INDEX_DOCUMENT_T where DIRECTORY_NAME=?"; }
	@Override public String getIndexStatement13(){ return "select NAME from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?"; }
	@Override public String getIndexStatement14(){ return "select LASTMODIFIED from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?"; }
	@Override public String getIndexStatement15(){ return "update INDEX_DOCUMENT_T set LASTMODIFIED=? where NAME=? and DIRECTORY_NAME=?"; }
	@Override public String getIndexStatement16(){ return "update INDEX_DOCUMENT_T set NAME=? where NAME=? and DIRECTORY_NAME=?"; }
	@Override public String getIndexStatement18(){ return "update INDEX_DOCUMENT_T set LENGTH = ?, LASTMODIFIED = ? where ID = ?"; }
	@Override public String getIndexStatement19(){ return "select count(*) from INDEX_DOCUMENT_T where DIRECTORY_NAME=?"; }
	@Override public String getIndexStatement21(){ return "delete from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME = ?"; }
	@Override public String getIndexStatement22(){ return "select ID,BLOCKSIZE from index_document_t order by id"; }
	@Override public String getIndexStatement23(){ return "select count(*) from index_content_t where docid=?"; }
	@Override public String getIndexStatement24(){ return "select CONTENT from index_content_t where id=? and docid=?"; }
	@Override public String getIndexStatement25(){ return "update index_document_t set length=? where id=?"; }

	@Override public String getSyncStatement1(){ return "insert into TOSYNC (SYNCID,LEFTID,RIGHTID,OPERATION) values (?,?,?,?)"; }
	@Override public String getSyncStatement2(){ return "update TOSYNC set OPERATION=? where SYNCID=? and LEFTID=? and RIGHTID=?"; }
	@Override public String getSyncStatement3(){ return "delete from TOSYNC where SYNCID=? and LEFTID=? and RIGHTID=?"; }
	@Override public String getSyncStatement4(){ return "select OPERATION from TOSYNC where SYNCID=? and LEFTID=? and RIGHTID=?"; }
	@Override public PreparedStatement getSyncStatement5(Connection conn , long syncId , long lastId , int maxRows) throws SQLException
	{
		// Pages through the TOSYNC rows of one sync by SORTID: the caller passes the last SORTID
		// it saw as lastId and gets at most maxRows newer rows, in ascending order.
		PreparedStatement pstmt=conn.prepareStatement("select T.SORTID,T.LEFTID,T.RIGHTID,T.OPERATION,S.REMOTEID from TOSYNC as T join RELATIONOBJECT as R on T.LEFTID=R.LEFTOBJECT and T.SYNCID=R.RIGHTOBJECT join AGORUMCORESYNCSETTINGSRELATION as S on S.ID=R.ID where T.SYNCID=? and T.SORTID>? order by T.SORTID asc limit ?");
		pstmt.setLong(1,syncId);
		pstmt.setLong(2,lastId);
		pstmt.setInt(3,maxRows);
		return pstmt;
	}
	@Override public PreparedStatement getSyncStatement6(Connection conn , long syncId , long lastId , int maxRows) throws SQLException
	{
		// Returns relations whose object was updated after that relation's last sync date and
		// whose LOCKSTATE is 0. Paging works on S.ID the same way statement 5 pages on SORTID.
		PreparedStatement pstmt=conn.prepareStatement("select S.ID,G.ID,S.REMOTEID from GLOBALOBJECT as G join RELATIONOBJECT as R on G.ID=R.LEFTOBJECT join AGORUMCORESYNCSETTINGSRELATION as S on R.ID=S.ID where G.UPDATEDATE>S.LASTSYNCDATE and G.LOCKSTATE=? and RIGHTOBJECT=? and S.ID>? order by S.ID asc limit ?");
		pstmt.setInt(1,0);
		pstmt.setLong(2,syncId);
		pstmt.setLong(3,lastId);
		pstmt.setInt(4,maxRows);
		return pstmt;
	}

	@Override public void indexDBOutputStreamUpdateContent(Connection conn , byte[] internBuffer , long endPointer , long id , long contentId) throws IOException
	{
		PreparedStatement pstmt=null;
		try
		{
			pstmt=conn.prepareStatement("update INDEX_CONTENT_T set CONTENT = ? where DOCID = ? and ID = ?");
			// Writes only the first endPointer bytes of internBuffer; the value is cast to int, so
			// it has to fit the int range and the buffer.
			ByteArrayInputStream bais=new ByteArrayInputStream(internBuffer , 0 , (int) endPointer);
			pstmt.setBinaryStream(1,bais , (int) endPointer);
			pstmt.setLong(2,id);
			pstmt.setLong(3,contentId);
			pstmt.executeUpdate();
			// Closing here and setting the field to null keeps the finally block from closing it a
			// second time. If the update throws, the finally block closes it, and any error from
			// that close is ignored.
			pstmt.close();
			pstmt=null;
		}
		catch( SQLException e)
		{
			e.printStackTrace(System.err);
			// Turns the SQLException into an IOException without the cause, so the stack trace
			// printed above is the only record of the database error.
			throw new IOException("Fehler in IndexDBOutputStream.writeBuffer");
		}
		finally
		{
			try
            {
                if( pstmt!=null )
                {
                    pstmt.close();
                    pstmt=null;
                }
            }
			catch( Exception e)
            {
          }
		}
	}

	@Override public void indexDBOutputStreamInsertContent(Connection conn , byte[] internBuffer , long endPointer , long seqId , long id) throws IOException
	{
		PreparedStatement pstmt=null;
		try
		{
			// Adds a new content block: seqId becomes the block ID, id the owning document, and
			// the buffer prefix of endPointer bytes the CONTENT.
			pstmt=conn.prepareStatement("insert into INDEX_CONTENT_T (ID, DOCID, CONTENT) values (?,?,?)");
			ByteArrayInputStream bais=new ByteArrayInputStream(internBuffer,0,(int)endPointer);
			pstmt.setLong(1,seqId);
			pstmt.setLong(2,id);
			pstmt.setBinaryStream(3,bais,(int)endPointer);
			pstmt.executeUpdate();
			pstmt.close();
			pstmt=null;
		}
		catch( SQLException e)
		{
			e.printStackTrace(System.err);
			throw new IOException("Fehler in IndexDBOutputStream.writeBuffer");
		}
		finally
		{
			try
            {
                if( pstmt!=null )
                {
                    pstmt.close();
                    pstmt=null;
                }
            }
			catch( Exception e)
            {
          }
		}
	}

	// copies all content blocks of the source document into the destination table, replacing existing blocks there;
	// on move the source blocks are deleted afterwards
	@Override public void contentEJBMoveOrCopyContent(Connection conn , Long sourceDocId , Long destinationDocId , boolean isMove , String sourceTableName , String destinationTableName) throws Exception
	{
		PreparedStatement pstmt=null;
		PreparedStatement pstmtSo=null;
		PreparedStatement pstmtDe=null;
		ResultSet rs=null;
		try
		{
			pstmt=conn.prepareStatement("select id from "+sourceTableName+" where docid=?");
			pstmt.setLong(1,sourceDocId);
			rs=pstmt.executeQuery();
			// The destination is cleared even when the source document has no blocks, because this
			// runs before the loop over rs.
			if( rs!=null )
			{
				boolean delete;
				pstmtSo=conn.prepareStatement("select content from "+sourceTableName+" where docid=? and id=?");
				pstmtSo.setLong(1,sourceDocId);
				pstmtDe=conn.prepareStatement("select count(*) from "+destinationTableName+" where docid=?");
				pstmtDe.setLong(1,destinationDocId);
				ResultSet rs1=pstmtDe.executeQuery();
				rs1.next();
				int count=rs1.getInt(1);
				rs1.close();
				rs1=null;
				if( count>0 )
				{
					pstmtDe.close();
					pstmtDe=null;
					pstmtDe=conn.prepareStatement("delete from "+destinationTableName+" where docid=?");
					pstmtDe.setLong(1,destinationDocId);
					pstmtDe.execute();
				}
				pstmtDe.close();
				pstmtDe=null;
				// DOCID is bound once outside the loop; each pass only rebinds ID and CONTENT, so
				// copied blocks keep their source IDs.
				pstmtDe=conn.prepareStatement("insert into "+destinationTableName+" (ID, DOCID, CONTENT) values (?, ?, ?)");
				pstmtDe.setLong(2,destinationDocId);
				// The flag turns on only inside the loop, so the source delete after it runs only
				// when isMove is set and at least one block was copied.
				delete=false;
				while( rs.next()==true )
				{
					ResultSet rsSo;
					byte[] buffer;
					long id;
					int len;
					if( isMove==true )
					{
						delete=true;
					}
					id=rs.getLong(1);
					pstmtSo.setLong(2,id);
					rsSo=pstmtSo.executeQuery();
					// Looks up each block's CONTENT with a separate query keyed by docid and block
					// id.
					rsSo.next();
					buffer=rsSo.getBytes(1);
					len=buffer.length;
					rsSo.close();
					rsSo=null;
					pstmtDe.setLong(1,id);
					ByteArrayInputStream bais=new ByteArrayInputStream(buffer,0,len);
					pstmtDe.setBinaryStream(3,bais,len);
					pstmtDe.execute();
				}
				pstmtSo.close();
				pstmtSo=null;
				pstmtDe.close();
				pstmtDe=null;
				if( delete==true )
				{
					pstmtSo=conn.prepareStatement("delete from "+sourceTableName+" where docid=?");
					pstmtSo.setLong(1,sourceDocId);
					pstmtSo.execute();
					pstmtSo.close();
					pstmtSo=null;
				}
			}
		}
		catch( Exception e )
		{
			e.printStackTrace(System.err);
			// Errors are printed, then passed on to ExceptionUtils.handleException instead of
			// being rethrown directly.
			ExceptionUtils.handleException(e);
		}
		finally
		{
			try
            {
                if( rs!=null )
                {
                    rs.close();
                    rs=null;
                }
            }
			catch( Exception e)
            {
          }
			try
            {
                if( pstmt!=null )
                {
                    pstmt.close();
                    pstmt=null;
                }
            }
			catch( Exception e)
            {
          }
		}
	}

	/**
	 * Inserts one block under the given ID and document, using the first len bytes of buffer.
	 * There is no catch, so SQL errors reach the caller; only the statement close is guarded.
	 */
	@Override public void contentEJBMoveContent(Connection conn , String tableName , long id , Long docId , byte[] buffer , int len) throws Exception
	{
		PreparedStatement pstmtDe=null;
		try
		{
			pstmtDe=conn.prepareStatement("insert into "+tableName+" (ID, DOCID, CONTENT) values (?, ?,?)");
			pstmtDe.setLong(1,id);
			pstmtDe.setLong(2,docId);
			ByteArrayInputStream bais=new ByteArrayInputStream(buffer,0,len);
			pstmtDe.setBinaryStream(3,bais,len);
			pstmtDe.execute();
			pstmtDe.close();
			pstmtDe=null;
		}
		finally
		{
			try
            {
                if( pstmtDe!=null )
                {
                    pstmtDe.close();
                    pstmtDe=null;
                }
            }
			catch( Exception e)
            {
          }
		}
	}

	@Override public void contentEJBTransferContent(Connection conn , String tableName , long blockNumber , Long id , ContentTransferBean ctb) throws Exception
	{
		PreparedStatement pstmt=null;
		try
		{
			// Stores the ContentTransferBean buffer as block blockNumber of document id, trimmed
			// to getBufferLength bytes.
			pstmt=conn.prepareStatement("insert into "+tableName+" (ID, DOCID, CONTENT) values (?, ?,?)");
			pstmt.setLong(1,blockNumber);
			pstmt.setLong(2,id);
			ByteArrayInputStream bais=new ByteArrayInputStream(ctb.getBuffer(),0,ctb.getBufferLength());
			pstmt.setBinaryStream(3,bais,ctb.getBufferLength());
			pstmt.execute();
			bais=null;
		}
		finally
		{
			try
            {
                if( pstmt!=null )
                {
                    pstmt.close();
                    pstmt=null;
                }
            }
			catch( Exception e)
            {
          }
		}
	}

	@Override public void contentEJBTransferContentUpdate(Connection conn , String tableName , boolean update , long blockNumber , Long id , ContentTransferBean ctb) throws Exception
	{
		PreparedStatement pstmt=null;
		try
		{
			// If update is false, a new block row is inserted. Otherwise the row with this DOCID
			// and ID gets its CONTENT replaced, and the placeholder order changes: CONTENT is
			// first, then DOCID, then ID.
			if( !update )
			{
				String sSQL="insert into "+tableName+" (ID, DOCID, CONTENT) values (?, ?,?)";
				pstmt=conn.prepareStatement(sSQL);
				pstmt.setLong(1,blockNumber);
				pstmt.setLong(2,id);
				ByteArrayInputStream bais=new ByteArrayInputStream(ctb.getBuffer(),0,ctb.getBufferLength());
				pstmt.setBinaryStream(3,bais,ctb.getBufferLength());
			}
			else
			{
				String sSQL="update "+tableName+" set CONTENT=? where DOCID = ? and ID = ?";
				pstmt=conn.prepareStatement(sSQL);
				long amount=ctb.getBufferLength();
				ByteArrayInputStream bais=new ByteArrayInputStream(ctb.getBuffer(),0,(int)amount);
				pstmt.setBinaryStream(1,bais,(int)amount);
				pstmt.setLong(2,id);
				pstmt.setLong(3,blockNumber);
			}
			pstmt.execute();
		}
		finally
		{
			try
            {
                if( pstmt!=null )
                {
                    pstmt.close();
                    pstmt=null;
                }
            }
			catch( Exception e)
            {
          }
		}
	}

	@Override public long getDbSize(Connection conn) throws Exception
	{
		PreparedStatement pstmt=null;
		long lFreeBytes=-1;
		try
		{
			long sum=0;
			// Multiplies relpages by 8 KiB, the PostgreSQL default page size; for example 1000
			// pages give 8,192,000 bytes. relpages is the planner's estimate kept in pg_class, so
			// the total is approximate.
			pstmt=conn.prepareStatement("SELECT (sum(relpages)*8*1024) FROM pg_class");
			ResultSet rs=pstmt.executeQuery();
			if( rs!=null )
			{
				rs.next();
				sum+=rs.getLong(1);
				rs.close();
				rs=null;
			}
			pstmt.close();
			pstmt=null;
			// Despite the variable name, the value returned is the summed size of the relations,
			// not free space; the -1 start value is replaced on any normal return.
			lFreeBytes=sum;
		}
		finally
		{
			try
            {
                if( pstmt!=null )
                {
                    pstmt.close();
                    pstmt=null;
                }
            }
			catch( Exception e)
            {
          }
		}
		return lFreeBytes;
	}

	@Override public String replaceWildCards(String s) throws Exception
	{
		String sNew=s;
		// Strings that are null or have no '%' are returned untouched.
		if( sNew!=null&&sNew.indexOf("%")>=0 )
		{
			StringUtils su=new StringUtils();
			// Three strReplace passes: escaped "\%" is swapped for the marker text, each remaining
			// '%' is doubled, and the marker becomes "\%" again. For example "a\%b%" turns into
			// "a\%b%%".
			sNew=su.strReplace(sNew,"\\%","_xx_xx__xx__________B S P____________xx");
			sNew=su.strReplace(sNew,"%","%%");
			sNew=su.strReplace(sNew,"_xx_xx__xx__________B S P____________xx","\\%");
		}
		return sNew;
	}

	@Override public String escapeWildCards(String value , int qualifier , boolean caseInsensitive) throws Exception
	{
		// Applies only to qualifiers 0 and 5 when case-insensitive, the cases that
		// getQualifierStatement turns into ilike and not ilike. There '%' and '_' in the value
		// would act as patterns, so each gets a backslash; for example "50%_off" becomes
		// "50\%\_off".
		if( value!=null&&(qualifier==0||qualifier==5)&&caseInsensitive==true )
		{
			value=value.replaceAll("\\%","\\\\%");
			value=value.replaceAll("_","\\\\_");
		}
		return value;
	}

	@Override public String[] getLower(String tablename , String attributename) throws Exception
	{
		boolean returnLower=true;
		// Only GlobalObject.Name, matched by both names without regard to case, is compared
		// without lower(). Every other column, and any null argument, gets the wrapper.
		if( tablename!=null&&attributename!=null&&tablename.equalsIgnoreCase("GlobalObject")&&attributename.equalsIgnoreCase("Name") )
		{
			returnLower=false;
		}
		// Returns a prefix and suffix pair that the caller places around a column, so
		// lower[0]+"COL"+lower[1] gives "lower(COL)" or plain "COL".
		String[] lower=new String[2];
		if( returnLower )
		{
			lower[0]="lower(";
			lower[1]=")";
		}
		else
		{
			lower[0]="";
			lower[1]="";
		}
		return lower;
	}

	@Override public String getCryptKeyStatementInsertKeys() { return "insert into CRYPTKEYS (IDENT,PUBLICKEY,PRIVATEKEY) values (?,?,?)"; }

	@Override public String getCryptKeyStatementDeleteKeys() { return "delete from CRYPTKEYS where IDENT=?"; }

	@Override public String getCryptKeyStatementSelectPublicKey() { return "select PUBLICKEY from CRYPTKEYS where IDENT=?"; }

	@Override public String getCryptKeyStatementSelectPrivatKey() { return "select PRIVATEKEY from CRYPTKEYS where IDENT=?"; }

	@Override public String getCryptKeyClassesStatementRegisterClass() { return "insert into CRYPTKEYCLASSES (IDENT,CLASS) values (?,?)"; }

	@Override public String getCryptKeyClassesStatementUnregisterClass() { return "delete from CRYPTKEYCLASSES where IDENT=? and CLASS=?"; }

	@Override public String getCryptKeyClassesStatementSelectClass() { return "select CLASS from CRYPTKEYCLASSES where IDENT=?"; }

	@Override public String getCryptKeyClassesStatementEntryExists() { return "select CLASS from CRYPTKEYCLASSES where IDENT=? and CLASS=?"; }

	@Override public String getImapMailboxAllMails(int amountOfClassIds , Long selectFromDate , boolean isAdmin)
	{
		//@formatter:off
		StringBuffer classIds=new StringBuffer();
		String clause=null;
		// Joins amountOfClassIds placeholders with OR; for example 3 gives "roi_0.CLASSID=? OR
		// roi_0.CLASSID=? OR roi_0.CLASSID=?".
		for(int i=0;i<amountOfClassIds;i++)
		{
			if( clause!=null )
			{
				classIds.append(clause);
			}
			else
			{
				clause=" OR ";
			}
			classIds.append("roi_0.CLASSID=?");
		}
		// Builds a UNION of two selects that differ only in EXISTS versus NOT EXISTS on a newer
		// access-counter entry. Each mail therefore appears once, with seen set to 1 if the user
		// accessed it after its last content change and 0 otherwise.
		StringBuffer selectStmt=new StringBuffer();
		selectStmt.append("("); 
		selectStmt.append("select ");
		selectStmt.append("roi_1.id AS uidac, ");
		selectStmt.append("roi_1.sortsequence, ");
		selectStmt.append("roi_0.id, ");
		selectStmt.append("roi_0.CREATEDATE, ");
		selectStmt.append("roi_3.rfc822date, ");
		selectStmt.append("roi_3.deleted, ");
		selectStmt.append("roi_3.answered, ");
		selectStmt.append("roi_3.flagged, ");
		selectStmt.append("1 AS seen, ");
		selectStmt.append("roi_3.draft, ");
		selectStmt.append("roi_3.recent ");
		selectStmt.append("from ");
		selectStmt.append("GLOBALOBJECT roi_0, ");
		selectStmt.append("RELATIONOBJECT roi_1, ");
		selectStmt.append("INTERNALOBJECT io, ");
		selectStmt.append("FOLDERRELATIONOBJECT roi_2, ");
		selectStmt.append("MAILOBJECT roi_3"); 
		if(!isAdmin) 
		{
			selectStmt.append(", ACLUSERTABLE roi_au, ");
			selectStmt.append("ACLOBJECTTABLE roi_aot"); 
		}
		selectStmt.append(" where ");
		selectStmt.append("roi_1.ID=io.ID and ");
		// Placeholders in each half bind in this order: LEFTOBJECT, the CREATEDATE lower bound if
		// selectFromDate is set, DELETOR, the class IDs, the five ACL values when isAdmin is
		// false, and ACCESSUSER. The second half repeats the same sequence.
		selectStmt.append("roi_1.LEFTOBJECT=? and ");
		if(selectFromDate!=null ) 
		{	
			selectStmt.append("roi_0.CREATEDATE>=? and ");
		} 
		selectStmt.append("(roi_0.DELETOR=0 or roi_0.DELETOR=?) ");
		selectStmt.append("and ");
		selectStmt.append("((");
		selectStmt.append(classIds);
		selectStmt.append(") AND roi_2.ID=roi_1.ID AND roi_1.RIGHTOBJECT=roi_0.ID AND roi_0.id=roi_3.id) ");
		if(!isAdmin) 
		{
			selectStmt.append("and ");
			// Uses the same three-branch owner and USERID check as getObjectAccessSelect, in the
			// same bind order except that ACLID and object ID come from the join.
			selectStmt.append("(roi_aot.ACLID=roi_au.ACLID and roi_aot.OBJECTID=roi_0.ID "); 
			selectStmt.append("and ");
			selectStmt.append("( ");
			selectStmt.append("(roi_0.OWNER=? and roi_au.USERID=0) ");
			selectStmt.append("or (roi_0.OWNER!=? and roi_au.USERID=999 and (select count(ACLID) from acluserrevoke where ACLID=roi_aot.ACLID and USERID=?)=0) ");
			selectStmt.append("or (roi_0.OWNER!=? and (roi_au.USERID=?)))) "); 
		}
		selectStmt.append("and ");
		selectStmt.append("EXISTS (select fdo.id from ");
		selectStmt.append("FOLDERDOCUMENTOBJECT fdo, ACCESSCOUNTERUSEROBJECT acuo1 ");
		selectStmt.append("where ");
		selectStmt.append("roi_0.id=fdo.id and acuo1.ACCESSUSER=? AND acuo1.referenceobject=fdo.id "); 
		selectStmt.append("and acuo1.lastaccessdate>fdo.LASTCONTENTMODIFYDATE)");
		selectStmt.append(") ");
		selectStmt.append("UNION ");
		selectStmt.append("(select ");
		selectStmt.append("roi_1.id AS uidac, ");
		selectStmt.append("roi_1.sortsequence, ");
		selectStmt.append("roi_0.id, ");
		selectStmt.append("roi_0.CREATEDATE, ");
		selectStmt.append("roi_3.rfc822date, ");
		selectStmt.append("roi_3.deleted, ");
		selectStmt.append("roi_3.answered, ");
		selectStmt.append("roi_3.flagged, ");
		selectStmt.append("0 AS seen, ");
		selectStmt.append("roi_3.draft, ");
		selectStmt.append("roi_3.recent ");
		selectStmt.append("from ");
		selectStmt.append("GLOBALOBJECT roi_0, ");
		selectStmt.append("RELATIONOBJECT roi_1, ");
		selectStmt.append("INTERNALOBJECT io, ");
		selectStmt.append("FOLDERRELATIONOBJECT roi_2, ");
		selectStmt.append("MAILOBJECT roi_3"); 
		if(!isAdmin) 
		{
			selectStmt.append(", ACLUSERTABLE roi_au, ");
			selectStmt.append("ACLOBJECTTABLE roi_aot"); 
		}
		selectStmt.append(" where ");
		selectStmt.append("roi_1.ID=io.ID and ");
		selectStmt.append("roi_1.LEFTOBJECT=? and ");
		if(selectFromDate!=null ) 
		{	
			selectStmt.append("roi_0.CREATEDATE>=? and ");
		} 
		selectStmt.append("(roi_0.DELETOR=0 or roi_0.DELETOR=?) ");
		selectStmt.append("and ");
		selectStmt.append("((");
		selectStmt.append(classIds);
		selectStmt.append(") AND roi_2.ID=roi_1.ID AND roi_1.RIGHTOBJECT=roi_0.ID AND roi_0.id=roi_3.id) ");
		if(!isAdmin) 
		{
			selectStmt.append("and ");
			selectStmt.append("(roi_aot.ACLID=roi_au.ACLID and roi_aot.OBJECTID=roi_0.ID "); 
			selectStmt.append("and ");
			selectStmt.append("( ");
			selectStmt.append("(roi_0.OWNER=? and roi_au.USERID=0) ");
			selectStmt.append("or (roi_0.OWNER!=? and roi_au.USERID=999 and (select count(ACLID) from acluserrevoke where ACLID=roi_aot.ACLID and USERID=?)=0) ");
			selectStmt.append("or (roi_0.OWNER!=? and (roi_au.USERID=?)))) "); 
		}
		selectStmt.append("and ");
		selectStmt.append("NOT EXISTS (select fdo.id from ");
		selectStmt.append("FOLDERDOCUMENTOBJECT fdo, ACCESSCOUNTERUSEROBJECT acuo1 ");
		selectStmt.append("where ");
		selectStmt.append("roi_0.id=fdo.id and acuo1.ACCESSUSER=? AND acuo1.referenceobject=fdo.id "); 
		selectStmt.append("and acuo1.lastaccessdate>fdo.LASTCONTENTMODIFYDATE)) ");
		// Sorts on the relation ID alias that both halves share, so the newest relations come
		// first.
		selectStmt.append("order by uidac desc"); 
		//@formatter:on
		return selectStmt.toString();
	}

	@Override public String getCredentialManagerSelect(){ return "select count(*) from ROICREDENTIALMANAGER where DISTINGUISHEDNAME = ? and (PASSWORD = ?)"; }

	@Override
	public String getQualifierStatement(int qual, boolean isCI) {
		// Passes a null attrValue, so qualifiers 10 and 11 produce the literal text "in (null)"
		// here.
		return getQualifierStatement(qual, isCI, null);
	}

	@Override
	public String getQualifierStatement(int qual, boolean isCI, String attrValue) {
		// Maps qualifier numbers to comparison fragments; 0, 5, 8 and 9 switch to ilike forms when
		// isCI is set. A number outside 0 to 11 returns null, and 10 and 11 place attrValue into
		// the IN list as raw text, without placeholders.
		String retQual = null;
		if (qual == 0) {
			retQual = isCI ? " ilike ?" : "= ?";
		} else if (qual == 1) {
			retQual = "< ?";
		} else if (qual == 2) {
			retQual = "<= ?";
		}
		if (qual == 3) {
			retQual = "> ?";
		} else if (qual == 4) {
			retQual = ">= ?";
		} else if (qual == 5) {
			retQual = isCI ? " not ilike ?" : "!= ?";
		} else if (qual == 6) {
			retQual = " IS NULL ";
		} else if (qual == 7) {
			retQual = " IS NOT NULL ";
		} else if (qual == 8) {
			retQual = isCI ? " ilike ?" : " like ?";
		} else if (qual == 9) {
			// The case-insensitive not-like form uses ilike, like qualifier
			// 8.
			retQual = isCI ? " not ilike ?" : " not like ?";
		} else if (qual == 10) {
			retQual = " in (" + attrValue + ") ";
		} else if (qual == 11) {
			retQual = " not in (" + attrValue + ") ";
		}
		return retQual;
	}

	@Override public String getDistinctByGroupBy() { return ""; }

	@Override public String getDistinct()
	{
		return null;
	}

	@Override public byte[] getBlob(ResultSet rs) throws SQLException
	{
		// Reads the first column of the current row as bytes, so the blob has to be the first
		// selected column.
		return rs.getBytes(1);
	}

	@Override public void deleteTables(Connection conn , String delTables , String delTablesFrom , String delWhere , ArrayList delTableAL , Long id) throws SQLException
	{
		// Uses only delTableAL and id; the other string arguments are ignored in this dialect.
		// When the list is non-empty, id must not be null.
		if( delTableAL!=null )
		{
			int len=delTableAL.size();
			for(int i=0;i<len;i++)
			{
				String table=(String)delTableAL.get(i);
				// Issues one delete per listed table, keyed by the shared row ID, in list order.
				String stmt="delete from "+table+" where id=?";
				PreparedStatement pstmtDel=conn.prepareStatement(stmt);
				pstmtDel.setLong(1,id.longValue());
				pstmtDel.execute();
				pstmtDel.close();
				pstmtDel=null;
			}
		}
	}

	@Override public String buildConcat(String[] elements)
	{
		// Joins the elements with PostgreSQL's || operator; for example {"A","B","C"} gives
		// "A||B||C", and a null or empty array gives "".
		String retS="";
		String colon="";
		if( elements!=null )
		{
			int len=elements.length;
			for(int i=0;i<len;i++)
			{
				retS+=colon+elements[i];
				colon="||";
			}
		}
		return retS;
	}

	@Override public String buildConcatIf(String[] elements , boolean[] withIf)
	{
		String retS="";
		String colon="";
		if( elements!=null )
		{
			int len=elements.length;
			for(int i=0;i<len;i++)
			{
				// withIf must be at least as long as elements. A flagged element is wrapped in a
				// case expression so that it yields '' unless its length is positive; for example
				// {"A","B"} with {false,true} gives "A||case when length(B) > 0 then B else ''
				// end".
				if( !withIf[i] )
				{
					retS+=colon+elements[i];
				}
				else
				{
					retS+=colon+"case when length("+elements[i]+") > 0 then "+elements[i]+" else '' end";
				}
				colon="||";
			}
		}
		return retS;
	}

	/**
	 * The value text goes in unchanged, so callers pass a placeholder or an already quoted
	 * literal.
	 */
	@Override public String buildCIWhere(String field , String value) { return field+" ilike "+value; }

	@Override public String buildIf(String stmt , String trueValue , String falseValue) { return "case when "+stmt+" then "+trueValue+" else "+falseValue+" end"; }

	@Override public String buildLength(String field) { return "length("+field+")"; }

	@Override public String getTextComparator(){ return "="; }

	/**
	 * Returns the expression unchanged, since this dialect needs no cast here.
	 */
	@Override public String castLongToString(String s){ return s; }

	@Override
	public PreparedStatement getGenericMultiQueueSelect(Connection conn, Long id, String ident, long maxAmount,
			long minSortId) throws SQLException {
		String select = null;
		if (id == null) {
			// Without an id, the query filters on ident and the minimum sortid; with an id, that
			// id is bound first and the other two placeholders shift one position later.
			select = "select id, sortid, ident, data from genericmultiqueue where ident=? and sortid >= ? order by sortid asc";
		} else {
			select = "select id, sortid, ident, data from genericmultiqueue where id=? and ident=? and sortid >= ? order by sortid asc";
		}
		// A positive maxAmount is added as a literal limit, while 0 or a negative value leaves the
		// result unbounded.
		if (maxAmount > 0) {
			select = select + " limit " + maxAmount;
		}
		PreparedStatement pstmt = conn.prepareStatement(select);
		if (id == null) {
			pstmt.setString(1, ident);
			pstmt.setLong(2, minSortId);
		} else {
			pstmt.setLong(1, id.longValue());
			pstmt.setString(2, ident);
			pstmt.setLong(3, minSortId);
		}
		return pstmt;
	}

	@Override
	public boolean tableExists(Connection connection, String tableName) throws SQLException {
		DatabaseMetaData meta = connection.getMetaData();
		// Under JDBC rules the name is a pattern, so '_' and '%' in it act as wildcards. The match
		// is against the name as stored in the catalog, where PostgreSQL keeps unquoted
		// identifiers in lower case. The try-with-resources closes the result set on both returns.
		try (ResultSet rSet = meta.getTables(null, null, tableName, null)) {
			if (!rSet.next()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String limitQuery(String columns, String tables, String clauses, String order, long limit) {
		StringBuilder query = new StringBuilder("select ");

		query.append(columns).append(" from ");
		query.append(tables);
		// Leaves out the where or order by clause when its argument is null; for example ("ID",
		// "DOC", null, "ID", 5) gives "select ID from DOC order by ID limit 5".
		if (clauses != null) {
			query.append(" where ");
			query.append(clauses);
		}
		if (order != null) {
			query.append(" order by ");
			query.append(order);
		}
		query.append(" limit ").append(limit);

		return query.toString();
	}

}
