/*
 * Supplies the Microsoft SQL Server dialect for the database layer: SQL text for creating tables,
 * columns and indexes, fixed query strings for ACL checks, event-assistance rows, the index
 * document store, sync queues and crypto keys, plus a few helpers that build SQL fragments such as
 * concatenation, CASE and LIKE. String-returning methods leave preparing and binding to the
 * caller, who must bind the placeholders in the order they appear in the text. Methods that take a
 * Connection prepare and run their own statements, writing content blocks as binary streams.
 * Methods that return a PreparedStatement leave executing and closing it to the caller. The class
 * keeps no state of its own.
 */
package valdator.roi.ejb.database.mssql;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.common.ContentTransferBean;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.database.common.BaseDatabaseImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * MSSql implementation for database queries
 */
public class MSSqlDatabaseImpl extends BaseDatabaseImpl {
	
	
	/**
	 * Inserts TOP after every lowercase "select" in the text, including any in subqueries; an
	 * uppercase SELECT is not matched. For example, ("select a from t", 5) gives "select top 5 a
	 * from t".
	 */
	@Override
	public String limit(String query, int count) {
		return query.replace("select", "select top " + count);
	}

	@Override
	public String getDBName() {
		return "mssql";
	}
	
	@Override
	public int getDbInterfaceKey() {
		return 1;
	}
	
	@Override
    public boolean supportsLimit() {
        return true;
	}
	/**
	 * The returned text opens the column list with the ID column and leaves the parenthesis open,
	 * so column definitions from getTableAttribute can be appended; the caller must close it
	 * before execution.
	 */
	@Override
    public String getCreateTableBeginStatement(String input) throws Exception {
		return "CREATE TABLE " + input + " (ID BIGINT NOT NULL";
	}
	/**
	 * Maps an attribute data type to one SQL Server column definition "NAME TYPE". Text types
	 * become NVARCHAR with the bean's data length, long text becomes NTEXT, numeric and object
	 * references become BIGINT or INT, DOUBLE becomes FLOAT, and every *_ARRAY type gets an INT
	 * column. A type that matches no branch yields an empty string.
	 */
	@Override
    public String getTableAttribute(String datatype, AttributeObjectClientBean attrObject) throws Exception {
		int dataLen;
		String createTableStmt = "";

		// STRING is handled by this separate if; the following chain starts with CISTRING and
		// matches none of its other branches for STRING, so the NVARCHAR text built here is what
		// is returned.
		if (datatype.equals("STRING")) {
			dataLen = attrObject.getDataLength();
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " NVARCHAR (" + dataLen + ")";
		}

		if (datatype.equals("CISTRING")) {
			dataLen = attrObject.getDataLength();
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " NVARCHAR (" + dataLen + ")";
		} else if (datatype.equals("LONGTEXT")) {
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " NTEXT";
		} else if (datatype.equals("LONG")) {
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " BIGINT";
		} else if (datatype.equals("BOOLEAN")) {
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " INT";
		} else if (datatype.equals("INTEGER")) {
			dataLen = attrObject.getDataLength();
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " INT";
		} else if (datatype.equals("DOUBLE")) {
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " FLOAT";
		} else if (datatype.equals("DATABASEOBJECT")) {
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " BIGINT";
		} else if (datatype.equals("GLOBALOBJECT")) {
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " BIGINT";
		} else if (datatype.equals("INTERNALOBJECT")) {
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " BIGINT";
		} else if (datatype.equals("DATE")) {
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " BIGINT";
		} else if (datatype.equals("DIRECTORYOBJECT")) {
			dataLen = attrObject.getDataLength();
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " BIGINT";

			/* ArrayAttributes */

		} else if (datatype.equals("BOOLEAN_ARRAY")) {
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " INT";
		} else if (datatype.equals("DATE_ARRAY")) {
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " INT";
		} else if (datatype.equals("INTEGER_ARRAY")) {
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " INT";
		} else if (datatype.equals("LONG_ARRAY")) {
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " INT";
		} else if (datatype.equals("DOUBLE_ARRAY")) {
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " INT";
		} else if (datatype.equals("STRING_ARRAY")) {
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " INT";
		} else if (datatype.equals("GLOBALOBJECT_ARRAY")) {
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " INT";
		} else if (datatype.equals("INTERNALOBJECT_ARRAY")) {
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " INT";
		} else if (datatype.equals("DATABASEOBJECT_ARRAY")) {
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " INT";
		} else if (datatype.equals("DIRECTORYOBJECT_ARRAY")) {
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " INT";
		}

		return createTableStmt;
	}
	/**
	 * Adds the primary key on the id column created by getCreateTableBeginStatement.
	 */
	@Override
    public String getPrimaryKeyStatement(String tablename) throws Exception {
		return " alter table " + tablename + " add primary key (id)";
	}

	/**
	 * The index is named after attributeTableName. For a non-unique index the empty choice leaves
	 * a double space, e.g. "CREATE  INDEX idx ON t(col)".
	 */
	@Override
    public String getCreateIndexStatement(String tableName, String attributeTableName, String attrColumn, boolean isUnique) throws Exception {
		return "CREATE " + (isUnique ? "UNIQUE" : "") + " INDEX " + attributeTableName + " ON " + tableName + "(" + attrColumn + ")";
	}

	/**
	 * Reuses getTableAttribute with the bean's own data type, so an unknown type produces "alter
	 * TABLE t add " with no column after it.
	 */
	@Override
    public String getAlterTableAddColumn(String tableName, AttributeObjectClientBean attrObject) throws Exception {
		return "alter TABLE " + tableName + " add " + getTableAttribute(attrObject.getDataType(), attrObject);
	}

	/**
	 * Fixed table names, one per array attribute kind; the four getters after them return fixed
	 * column names.
	 */
	@Override
    public String getAvBooleanArrayTableName(){
		return "AVBOOLEANARRAY";
	}
	@Override
    public String getAvDatabaseObjectArrayTableName(){
		return "AVDATABASEOBJECTARRAY";
	}
	@Override
    public String getAvDateArrayTableName(){
		return "AVDATEARRAY";
	}
	@Override
    public String getAvDirectoryObjectArrayTableName(){
		return "AVDIRECTORYOBJECTARRAY";
	}
	@Override
    public String getAvDoubleArrayTableName(){
		return "AVDOUBLEARRAY";
	}
	@Override
    public String getAvGlobalobjectArrayTableName(){
		return "AVGLOBALOBJECTARRAY";
	}
	@Override
    public String getAvIntegerArrayTableName(){
		return "AVINTEGERARRAY";
	}
	@Override
    public String getAvInternalObjectArrayTableName(){
		return "AVINTERNALOBJECTARRAY";
	}
	@Override
    public String getAvLongArrayTableName(){
		return "AVLONGARRAY";
	}
	@Override
    public String getAvStringArrayTableName(){
		return "AVSTRINGARRAY";
	}

	@Override
    public String getAVValueDatabaseName(){
		return "VALUE";
	}
	@Override
    public String getAVObjectIdDatabaseName(){
		return "OBJECTID";
	}

	@Override
    public String getAVAttributeIdDatabaseName(){
		return "ATTRIBUTEID";
	}
	@Override
    public String getAVSequenceDatabaseName(){
		return "SEQUENCE";
	}

	/**
	 * Counts matching ACL rows for one object. Bind order: owner id, owner id, user id (revoke
	 * check), owner id, user id, ACL id, object id. A USERID 0 row counts only when the user is
	 * the owner, a USERID 999 row counts for non-owners unless ACLUSERREVOKE has an entry for that
	 * ACL and user, and a row naming the user counts for non-owners.
	 */
	@Override
    public String getObjectAccessSelect(){
		return "select count(*) from GLOBALOBJECT go , ACLUSERTABLE au , ACLOBJECTTABLE aot "+
		"where (aot.ACLID=au.ACLID and aot.OBJECTID = go.ID and "+
		"((go.OWNER=? and au.USERID=0) or "+
		"(go.OWNER != ? and au.USERID=999 and (select count(ACLID) from ACLUSERREVOKE where ACLID=aot.ACLID and USERID=?)=0) or "+
		"(go.OWNER != ? and (au.USERID=?))) and "+
		"au.ACLID = ? and "+
		"go.ID = ?)";
	}

	/**
	 * Two placeholders, both the user id: the first for the revoke subquery on USERID 999 rows,
	 * the second for rows naming the user directly. GROUP BY returns each ACLID once.
	 */
	@Override
    public String getObjectAccessSelectAclId(){
		return "select ACLID from ACLUSERTABLE au where (au.USERID=999 and (select count(ACLID) from ACLUSERREVOKE where ACLID=au.ACLID and USERID=?)=0) or USERID=? group by ACLID";
	}

	/**
	 * Removes rows whose VALUE is 0 and rows created before the bound date.
	 */
	@Override
    public String getEAStatement1(){
		return "delete from EVENTASSISTANCE where VALUE=0 or CREATEDATE < ?";
	}
	@Override
    public String getEAStatement3(){
		return "select * from EVENTASSISTANCE where ID=? and SUBID=?";
	}

	/**
	 * Clears bits: the first two placeholders are masks whose set bits are removed from VALUE and
	 * CUSTOMVALUE, e.g. VALUE 0b1011 with mask 0b0010 becomes 0b1001.
	 */
	@Override
    public String getEAStatement4(){
		return "update EVENTASSISTANCE set VALUE=(VALUE & ~(?)),CUSTOMVALUE=(CUSTOMVALUE & ~(?)) where SUBID=? and ID=?";
	}
	@Override
    public String getEAStatement5(){
		return "select * from EVENTASSISTANCE where SUBID=?";
	}

	@Override
    public String getEAStatement6(){
		return "update EVENTASSISTANCE set VALUE=(VALUE & ~(?)),CUSTOMVALUE=(CUSTOMVALUE & ~(?)) where SUBID=?";
	}
	@Override
    public String getEAStatement7(){
		return "delete from EVENTASSISTANCE where ID=?";
	}
	@Override
    public String getEAStatement8(){
		return "insert into EVENTASSISTANCE (ID,SUBID,VALUE,CUSTOMVALUE,CREATEDATE,TYPE,CLASSNAME) values (?,?,?,?,?,?,?)";
	}
	@Override
    public String getEAStatement9(){
		return "select SUBID from EVENTASSISTANCE where ID=?";
	}

	/**
	 * Sets VALUE to CUSTOMVALUE OR the bound bits, so bits previously set only in VALUE are
	 * dropped, unlike getEAStatement11, which ORs the bits into both columns.
	 */
	@Override
    public String getEAStatement10(){
		return "update EVENTASSISTANCE set VALUE=(CUSTOMVALUE | ?),CREATEDATE=?,TYPE=? where ID=? and SUBID=?";
	}
	@Override
    public String getEAStatement11(){
		return "update EVENTASSISTANCE set VALUE=(VALUE | ?),CUSTOMVALUE=(CUSTOMVALUE | ?),CREATEDATE=?,TYPE=? where ID=? and SUBID=?";
	}

	/**
	 * Seeds the 'ROI_SEQUENCE' counter at 1000; getIndexStatement6 and 7 read and then write back
	 * the same row.
	 */
	@Override
    public String getIndexStatement4(){
		return "insert into INDEX_SEQUENCE_T (SEQUENCE_IDENT,SEQUENCE_ID) values ('ROI_SEQUENCE',1000)";
	}
	@Override
    public String getIndexStatement5(){
		return "select ID, LENGTH, BLOCKSIZE from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?";
	}

	@Override
    public String getIndexStatement6(){
		return "select SEQUENCE_ID from INDEX_SEQUENCE_T where SEQUENCE_IDENT='ROI_SEQUENCE'";
	}
	@Override
    public String getIndexStatement7(){
		return "update INDEX_SEQUENCE_T set SEQUENCE_ID=? where SEQUENCE_IDENT='ROI_SEQUENCE'";
	}
	@Override
    public String getIndexStatement8(){
		return "insert into INDEX_DOCUMENT_T (ID, NAME, DIRECTORY_NAME, LENGTH,BLOCKSIZE) values (?,?,?,?,?)";
	}
	@Override
    public String getIndexStatement9(){
		return "select ID from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?";
	}

	@Override
    public String getIndexStatement10(){
		return "delete from INDEX_CONTENT_T where DOCID=?";
	}
	@Override
    public String getIndexStatement11(){
		return "delete from INDEX_DOCUMENT_T where ID=?";
	}

	@Override
    public String getIndexStatement12(){
		return "select NAME from INDEX_DOCUMENT_T where DIRECTORY_NAME=?";
	}
	@Override
    public String getIndexStatement12InitReadOnly(){
		return "select NAME,ID,LENGTH,BLOCKSIZE from INDEX_DOCUMENT_T where DIRECTORY_NAME=?";
	}
	@Override
    public String getIndexStatement13(){
		return "select NAME from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?";
	}

	@Override
    public String getIndexStatement14(){
		return "select LASTMODIFIED from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?";
	}
	@Override
    public String getIndexStatement15(){
		return "update INDEX_DOCUMENT_T set LASTMODIFIED=? where NAME=? and DIRECTORY_NAME=?";
	}
	@Override
    public String getIndexStatement16(){
		return "update INDEX_DOCUMENT_T set NAME=? where NAME=? and DIRECTORY_NAME=?";
	}
	@Override
    public String getIndexStatement18(){
		return "update INDEX_DOCUMENT_T set LENGTH = ?, LASTMODIFIED = ? where ID = ?";
	}

	@Override
    public String getIndexStatement19(){
		return "select count(*) from INDEX_DOCUMENT_T where DIRECTORY_NAME=?";
	}
	@Override
    public String getIndexStatement21(){
		return "delete from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME = ?";
	}
	@Override
    public String getIndexStatement22(){
		return "select ID,BLOCKSIZE from index_document_t order by id";
	}
	@Override
    public String getIndexStatement23(){
		return "select count(*) from index_content_t where docid=?";
	}
	@Override
    public String getIndexStatement24(){
		return "select CONTENT from index_content_t where id=? and docid=?";
	}
	@Override
    public String getIndexStatement25(){
		return "update index_document_t set length=? where id=?";
	}

	@Override
    public String getSyncStatement1(){
		return "insert into TOSYNC (SYNCID,LEFTID,RIGHTID,OPERATION) values (?,?,?,?)";
	}
	@Override
    public String getSyncStatement2(){
		return "update TOSYNC set OPERATION=? where SYNCID=? and LEFTID=? and RIGHTID=?";
	}
	@Override
    public String getSyncStatement3(){
		return "delete from TOSYNC where SYNCID=? and LEFTID=? and RIGHTID=?";
	}
	@Override
    public String getSyncStatement4(){
		return "select OPERATION from TOSYNC where SYNCID=? and LEFTID=? and RIGHTID=?";
	}
	/**
	 * Returns at most maxRows queue entries for one sync with SORTID above lastId in ascending
	 * order, so the last SORTID read can be passed as lastId to fetch the next page.
	 */
	@Override
    public PreparedStatement getSyncStatement5(Connection conn, long syncId, long lastId, int maxRows) throws SQLException{
		PreparedStatement pstmt = conn.prepareStatement("select TOP (?) T.SORTID,T.LEFTID,T.RIGHTID,T.OPERATION,S.REMOTEID from TOSYNC as T join RELATIONOBJECT as R on T.LEFTID=R.LEFTOBJECT and T.SYNCID=R.RIGHTOBJECT join AGORUMCORESYNCSETTINGSRELATION as S on S.ID=R.ID"+ 
		" where T.SYNCID=? and T.SORTID>? order by T.SORTID asc");
		// TOP (?) comes first in the text, so the row limit is parameter 1 and the sync id and
		// last id follow as 2 and 3.
		pstmt.setInt(1, maxRows);
		pstmt.setLong(2, syncId);
		pstmt.setLong(3, lastId);
		return pstmt;
	}
	/**
	 * Pages by S.ID: returns settings whose object changed after the last sync date, for the given
	 * right object, with S.ID above lastId.
	 */
	@Override
    public PreparedStatement getSyncStatement6(Connection conn, long syncId, long lastId, int maxRows) throws SQLException{
		PreparedStatement pstmt = conn.prepareStatement("select TOP (?) S.ID,G.ID,S.REMOTEID from GLOBALOBJECT as G join RELATIONOBJECT as R on G.ID=R.LEFTOBJECT join AGORUMCORESYNCSETTINGSRELATION as S on R.ID=S.ID where G.UPDATEDATE>S.LASTSYNCDATE and G.LOCKSTATE=? and RIGHTOBJECT=? and S.ID>? order by S.ID asc");
		pstmt.setInt(1,maxRows);
		// LOCKSTATE is always bound to 0 here; the syncId argument is bound to RIGHTOBJECT and
		// lastId to the S.ID bound.
		pstmt.setInt(2,0);
		pstmt.setLong(3,syncId);
		pstmt.setLong(4,lastId);
		return pstmt;
	}


	// IndexDBOutputStream-Queries
	@Override
    public void indexDBOutputStreamUpdateContent (Connection conn, byte[] buffer, long endPointer, long id, long contentId) throws IOException {
		// Overwrites one content block of a document. Only the first endPointer bytes of the
		// buffer are written, and endPointer is cast to int for the stream length. An SQLException
		// is printed to stderr and replaced by an IOException with a fixed message.
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("update INDEX_CONTENT_T set CONTENT = ? where DOCID = ? and ID = ?");
			ByteArrayInputStream bais = new ByteArrayInputStream(buffer, 0, (int) endPointer);
			pstmt.setBinaryStream(1, bais, (int) endPointer);
			pstmt.setLong(2, id);
			pstmt.setLong(3,contentId);
			pstmt.executeUpdate();
			pstmt.close();
			pstmt = null;
		} catch (SQLException e) {
			e.printStackTrace(System.err);
			throw new IOException("Fehler in IndexDBOutputStream.writeBuffer");
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Inserts a new content block with seqId as ID and id as DOCID, writing the first endPointer
	 * bytes of the buffer; failures are handled as in indexDBOutputStreamUpdateContent.
	 */
	@Override
    public void indexDBOutputStreamInsertContent (Connection conn, byte[] buffer, long endPointer, long seqId, long id ) throws IOException {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("insert into INDEX_CONTENT_T (ID, DOCID, CONTENT) values (?,?,?)");
			ByteArrayInputStream bais = new ByteArrayInputStream(buffer, 0, (int) endPointer);
			pstmt.setLong(1, seqId);
			pstmt.setLong(2, id);
			pstmt.setBinaryStream(3, bais, (int) endPointer);
			pstmt.executeUpdate();
			pstmt.close();
			pstmt = null;
		} catch (SQLException e) {
			e.printStackTrace(System.err);
			throw new IOException("Fehler in IndexDBOutputStream.writeBuffer");
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Copies all content blocks of sourceDocId in SOURCETABLENAME to destinationDocId in
	 * DESTINATIONTABLENAME, keeping each block ID. Any existing destination blocks are deleted
	 * first. When isMove is set, the source blocks are deleted after the copy. Exceptions are
	 * printed and passed to ExceptionUtils.handleException.
	 */
	@Override
    public void contentEJBMoveOrCopyContent(Connection conn,Long sourceDocId, Long destinationDocId, boolean isMove, String SOURCETABLENAME, String DESTINATIONTABLENAME) throws Exception {
		PreparedStatement pstmt = null;
		PreparedStatement pstmtSo = null;
		PreparedStatement pstmtDe = null;
		ResultSet rs = null;
		try {
			pstmt = conn.prepareStatement("select id from " + SOURCETABLENAME + " where docid=?");
			pstmt.setLong(1, sourceDocId.longValue());
			rs = pstmt.executeQuery();
			// pstmtSo is prepared once with the source doc id bound; only the block id in
			// parameter 2 changes per row inside the loop.
			if(rs != null) {
				pstmtSo = conn.prepareStatement("select content from " + SOURCETABLENAME + " where docid=? and id=?");
				pstmtSo.setLong(1,sourceDocId.longValue());
				// delete potential destination elements
				pstmtDe = conn.prepareStatement("select count(*) from "+ DESTINATIONTABLENAME+" where docid=?");
				pstmtDe.setLong(1,destinationDocId.longValue());

				ResultSet rs1 = pstmtDe.executeQuery();
				rs1.next();
				int count = rs1.getInt(1);
				rs1.close();
				rs1 = null;
				// Destination rows are deleted only when the count is positive, so copying onto an
				// empty document runs no DELETE.
				if(count > 0) {
					pstmtDe.close();
					pstmtDe = null;
					pstmtDe = conn.prepareStatement("delete from "+ DESTINATIONTABLENAME+" where docid=?");
					pstmtDe.setLong(1,destinationDocId.longValue());
					pstmtDe.execute();
				}
				pstmtDe.close();
				pstmtDe = null;
				// now copy the whole tree
				pstmtDe = conn.prepareStatement("insert into "+ DESTINATIONTABLENAME+" (ID, DOCID, CONTENT) values (?, ?, ?)");
				pstmtDe.setLong(2,destinationDocId.longValue());
				boolean delete = false;
				// One SELECT and one INSERT per block: for source blocks 1, 2 and 3 the
				// destination gets rows (1, dest, bytes1), (2, dest, bytes2) and (3, dest,
				// bytes3).
				while(rs.next()) {
					if(isMove)
						delete = true;
					long id = rs.getLong(1);
					pstmtSo.setLong(2,id);
					ResultSet rsSo = pstmtSo.executeQuery();
					rsSo.next();
					byte[] buffer = rsSo.getBytes(1);
					int len = buffer.length;
					rsSo.close();
					rsSo = null;
					pstmtDe.setLong(1,id);
					ByteArrayInputStream bais = new ByteArrayInputStream(buffer, 0, len);
					pstmtDe.setBinaryStream(3, bais, len);
					pstmtDe.execute();
				}
				pstmtSo.close();
				pstmtSo = null;
				pstmtDe.close();
				pstmtDe = null;
				// delete becomes true only inside the loop, so a move with no source blocks issues
				// no DELETE on the source table.
				if(delete) {
					pstmtSo = conn.prepareStatement("delete from " + SOURCETABLENAME + " where docid=?");
					pstmtSo.setLong(1,sourceDocId.longValue());
					pstmtSo.execute();
					pstmtSo.close();
					pstmtSo = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
			ExceptionUtils.handleException(e);
		} finally {
			try {
				if(rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception e) {
			}
			try {
				if(pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Inserts one block into the named table with the given ID and DOCID, writing the first len
	 * bytes of the buffer. Exceptions propagate to the caller; finally only closes the statement.
	 */
	@Override
    public void contentEJBMoveContent(Connection conn, String SOURCETABLENAME, long id, Long docId, byte[] buffer, int len) throws Exception {

		PreparedStatement pstmtDe = null;
		try {
			pstmtDe = conn.prepareStatement( "insert into " + SOURCETABLENAME + " (ID, DOCID, CONTENT) values (?, ?,?)");
			pstmtDe.setLong(1, id);
			pstmtDe.setLong(2, docId.longValue());
			ByteArrayInputStream bais = new ByteArrayInputStream(buffer, 0, len);
			pstmtDe.setBinaryStream(3, bais, len);
			pstmtDe.execute();
			pstmtDe.close();
			pstmtDe = null;
		} finally {
			try {
				if(pstmtDe != null) {
					pstmtDe.close();
					pstmtDe = null;
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Inserts one block: blockNumber becomes the row ID and id the DOCID, with the bean's buffer
	 * truncated to its stated buffer length.
	 */
	@Override
    public void contentEJBTransferContent (Connection conn, String SOURCETABLENAME, long blockNumber, Long id, ContentTransferBean ctb) throws Exception{
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement( "insert into " + SOURCETABLENAME + " (ID, DOCID, CONTENT) values (?, ?,?)");
			pstmt.setLong(1, blockNumber);
			pstmt.setLong(2, id);
			ByteArrayInputStream bais = new ByteArrayInputStream(ctb.getBuffer(), 0, ctb.getBufferLength());
			pstmt.setBinaryStream(3, bais,ctb.getBufferLength());
			pstmt.execute();
			bais = null;
		} finally {
			try {
				if (pstmt != null){
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
    public void contentEJBTransferContentUpdate (Connection conn, String SOURCETABLENAME, boolean update, long blockNumber, Long id, ContentTransferBean ctb) throws Exception{
		PreparedStatement pstmt = null;
		try {
			// With update false, a new block row is inserted with the parameter order ID, DOCID,
			// CONTENT. With update true, the CONTENT of the existing row with that DOCID and block
			// ID is replaced, so the order is CONTENT, DOCID, ID.
			if(!update) {
				String statement = "insert into " + SOURCETABLENAME + " (ID, DOCID, CONTENT) values (?, ?,?)";
				pstmt = conn.prepareStatement(statement);
				pstmt.setLong(1, blockNumber);
				pstmt.setLong(2, id);
				ByteArrayInputStream bais = new ByteArrayInputStream(ctb.getBuffer(), 0, ctb.getBufferLength());
				pstmt.setBinaryStream(3, bais, ctb.getBufferLength());
			} else {
				String statement = "update "+ SOURCETABLENAME +" set CONTENT=? where DOCID = ? and ID = ?";
				pstmt = conn.prepareStatement(statement);
				long amount = ctb.getBufferLength();
				ByteArrayInputStream bais = new ByteArrayInputStream(ctb.getBuffer(), 0,(int) amount);
				pstmt.setBinaryStream(1, bais, (int) amount);
				pstmt.setLong(2, id);
				pstmt.setLong(3, blockNumber);
			}
			pstmt.execute();
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Always returns 0; no query is run.
	 */
	@Override
    public long getDbSize(Connection conn) throws Exception {
		PreparedStatement pstmt = null;
		long totalBytes = 0;
		return totalBytes;
	}

	// SpecialQuery replace wildcards like % to be used with like
	@Override
    public String replaceWildCards(String s) throws Exception {
		// Doubles each unescaped %, leaving an escaped \% as it is. The escaped form is first
		// swapped for a marker string so the doubling cannot reach it, then restored. For example,
		// "a\%b%" becomes "a<marker>b%", then "a<marker>b%%", then "a\%b%%". Null input is
		// returned as null, and text without % is returned unchanged.
		String sNew = s;

		if (sNew != null) {
			if (sNew.indexOf('%') >= 0) {
				StringUtils su = new StringUtils();
				sNew = su.strReplace(sNew, "\\%", "_xx_xx__xx__________B S P____________xx");
				sNew = su.strReplace(sNew, "%", "%%");
				sNew = su.strReplace(sNew, "_xx_xx__xx__________B S P____________xx", "\\%");
			}
		}

		return sNew;
	}

	/**
	 * Returns the value as given, whatever the qualifier and case flag.
	 */
	@Override
    public String escapeWildCards(String value,int qualifier,boolean caseInsensitive) throws Exception{
		return value;
	}

	/**
	 * Returns a prefix and suffix to wrap around a column: "lower(" and ")" in general, or two
	 * empty strings for the Name column of GlobalObject (table and column compared ignoring case).
	 * If either argument is null, the lower() pair is returned.
	 */
	@Override
    public String[] getLower(String tablename, String attributename) throws Exception {
		boolean returnLower = true;

		if (tablename != null && attributename != null)
			if (tablename.equalsIgnoreCase("GlobalObject") && attributename.equalsIgnoreCase("Name"))
				returnLower = false;

		String[] lower = new String[2];

		if (returnLower) {
			lower[0] = "lower(";
			lower[1] = ")";
		} else {
			lower[0] = "";
			lower[1] = "";
		}
		return lower;
	}

	@Override
    public String getCryptKeyStatementInsertKeys(){
		return "insert into CRYPTKEYS (IDENT,PUBLICKEY,PRIVATEKEY) values (?,?,?)";
	}

	@Override
    public String getCryptKeyStatementDeleteKeys(){
		return "delete from CRYPTKEYS where IDENT=?";
	}

	@Override
    public String getCryptKeyStatementSelectPublicKey(){
		return "select PUBLICKEY from CRYPTKEYS where IDENT=?";
	}

	@Override
    public String getCryptKeyStatementSelectPrivatKey(){
		return "select PRIVATEKEY from CRYPTKEYS where IDENT=?";
	}

	@Override
    public String getCryptKeyClassesStatementRegisterClass(){
		return "insert into CRYPTKEYCLASSES (IDENT,CLASS) values (?,?)";
	}

	@Override
    public String getCryptKeyClassesStatementUnregisterClass(){
		return "delete from CRYPTKEYCLASSES where IDENT=? and CLASS=?";
	}

	@Override
    public String getCryptKeyClassesStatementSelectClass(){
		return "select CLASS from CRYPTKEYCLASSES where IDENT=?";
	}

	@Override
    public String getCryptKeyClassesStatementEntryExists(){
		return "select CLASS from CRYPTKEYCLASSES where IDENT=? and CLASS=?";
	}

	/**
	 * Builds the union of the seen mails (seen = 1) and the unseen mails (seen = 0), newest
	 * relation first. Both halves take the same placeholders in the same order, so the caller
	 * binds the whole set twice. The date filter is on roi_0.CREATEDATE in both halves.
	 */
	@Override
    public String getImapMailboxAllMails(int amountOfClassIds, Long selectFromDate, boolean isAdmin) {
		// Builds n CLASSID placeholders joined by OR: the separator is appended before every item
		// except the first, so n = 3 gives "roi_0.CLASSID=? OR roi_0.CLASSID=? OR
		// roi_0.CLASSID=?". The same text is used in both halves.
		StringBuffer classIds = new StringBuffer();
		String clause = null;

		for (int i = 0; i < amountOfClassIds; i++) {
			if (clause != null)
				classIds.append(clause);
			else
				clause = " OR ";
			classIds.append("roi_0.CLASSID=?");
		}

		StringBuffer selectStmt = new StringBuffer();

		// Placeholders per half, in order: LEFTOBJECT, the CREATEDATE bound if selectFromDate is
		// set, DELETOR, the class ids, five ACL values (owner, owner, user, owner, user) for
		// non-admins, and ACCESSUSER. A non-admin with a date and 2 class ids gives 1+1+1+2+5+1 =
		// 11 per half, 22 in all.
		selectStmt.append("(select ");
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
		// Admins skip the ACL tables and their join conditions entirely, so only the non-admin
		// form carries the five ACL placeholders.
		if (!isAdmin) {
			selectStmt.append(", ACLUSERTABLE roi_au, ");
			selectStmt.append("ACLOBJECTTABLE roi_aot");
		}
		selectStmt.append(" where ");
		selectStmt.append("roi_1.ID=io.ID and ");
		selectStmt.append("roi_1.LEFTOBJECT=? and ");
		if (selectFromDate != null)
			selectStmt.append("roi_0.CREATEDATE>=? and ");
		selectStmt.append("(roi_0.DELETOR=0 or roi_0.DELETOR=?) ");
		selectStmt.append("and ");
		selectStmt.append("((");
		selectStmt.append(classIds);
		selectStmt.append(") AND roi_2.ID=roi_1.ID AND roi_1.RIGHTOBJECT=roi_0.ID AND roi_0.id=roi_3.id) ");
		if (!isAdmin) {
			selectStmt.append("and ");
			selectStmt.append("(roi_aot.ACLID=roi_au.ACLID and roi_aot.OBJECTID=roi_0.ID ");
			selectStmt.append("and ");
			selectStmt.append("( ");
			selectStmt.append("(roi_0.OWNER=? and roi_au.USERID=0) ");
			selectStmt.append("or ");
			selectStmt.append("(roi_0.OWNER!=? and roi_au.USERID=999 and (select count(ACLID) from acluserrevoke where ACLID=roi_aot.ACLID and USERID=?)=0) ");
			selectStmt.append("or ");
			selectStmt.append("(roi_0.OWNER!=? and (roi_au.USERID=?)))) ");
		}

		// seen: the user accessed the mail after its last content modification
		selectStmt.append("and ");
		selectStmt.append("EXISTS (select fdo.id from ");
		selectStmt.append("FOLDERDOCUMENTOBJECT fdo, ");
		selectStmt.append("ACCESSCOUNTERUSEROBJECT acuo1 ");
		selectStmt.append("where ");
		selectStmt.append("roi_0.id=fdo.id and ");
		selectStmt.append("acuo1.ACCESSUSER=? AND acuo1.referenceobject=fdo.id ");
		selectStmt.append("and acuo1.lastaccessdate>fdo.LASTCONTENTMODIFYDATE");
		selectStmt.append(")");
		// Closes the first parenthesised SELECT, so UNION joins two complete halves; the ORDER BY
		// comes after the second half's closing parenthesis.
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
		if (!isAdmin) {
			selectStmt.append(", ACLUSERTABLE roi_au, ");
			selectStmt.append("ACLOBJECTTABLE roi_aot");
		}
		selectStmt.append(" where ");
		selectStmt.append("roi_1.ID=io.ID and ");
		selectStmt.append("roi_1.LEFTOBJECT=? and ");
		if (selectFromDate != null)
			selectStmt.append("roi_0.CREATEDATE>=? and ");
		selectStmt.append("(roi_0.DELETOR=0 or roi_0.DELETOR=?) ");
		selectStmt.append("and ");
		selectStmt.append("((");
		selectStmt.append(classIds);
		selectStmt.append(") AND roi_2.ID=roi_1.ID AND roi_1.RIGHTOBJECT=roi_0.ID AND roi_0.id=roi_3.id) ");
		if (!isAdmin) {
			selectStmt.append("and ");
			selectStmt.append("(roi_aot.ACLID=roi_au.ACLID and roi_aot.OBJECTID=roi_0.ID ");
			selectStmt.append("and ");
			selectStmt.append("( ");
			selectStmt.append("(roi_0.OWNER=? and roi_au.USERID=0) ");
			selectStmt.append("or ");
			selectStmt.append("(roi_0.OWNER!=? and roi_au.USERID=999 and (select count(ACLID) from acluserrevoke where ACLID=roi_aot.ACLID and USERID=?)=0) ");
			selectStmt.append("or ");
			selectStmt.append("(roi_0.OWNER!=? and (roi_au.USERID=?)))) ");
		}

		// unseen: no access by the user after the last content modification
		selectStmt.append("and ");
		selectStmt.append("NOT EXISTS (select fdo.id from ");
		selectStmt.append("FOLDERDOCUMENTOBJECT fdo, ");
		selectStmt.append("ACCESSCOUNTERUSEROBJECT acuo1 ");
		selectStmt.append("where ");
		selectStmt.append("roi_0.id=fdo.id and ");
		selectStmt.append("acuo1.ACCESSUSER=? AND acuo1.referenceobject=fdo.id ");
		selectStmt.append("and acuo1.lastaccessdate>fdo.LASTCONTENTMODIFYDATE");
		// Closes the NOT EXISTS subquery and the second half's parenthesis.
		selectStmt.append(")) ");

		// uidac is the alias of roi_1.id from both halves, so the ordering applies to the combined
		// union result.
		selectStmt.append("order by uidac desc");
		return selectStmt.toString();
	}

	/**
	 * Two placeholders: the distinguished name and the password value to compare; a count of 0
	 * means no match.
	 */
	@Override
    public String getCredentialManagerSelect() {
		return "select count(*) from ROICREDENTIALMANAGER where DISTINGUISHEDNAME = ? and (PASSWORD = ?)";
	}

	/**
	 * Passes a null attrValue, so codes 10 and 11 produce " in (null) " and " not in (null) "
	 * through this overload.
	 */
	@Override
    public String getQualifierStatement(int qual, boolean isCI) {
		return getQualifierStatement(qual, isCI, null);
	}

	/**
	 * Maps a qualifier code to a comparison suffix: 0 to 5 are =, <, <=, >, >= and != with one
	 * placeholder; 6 and 7 are IS NULL and IS NOT NULL with none; 8 and 9 are LIKE and NOT LIKE;
	 * 10 and 11 inline attrValue as an IN list. Any other code returns null. isCI is not read.
	 */
	@Override
    public String getQualifierStatement(int qual, boolean isCI, String attrValue) {
		String retQual = null;
		if (qual == 0) {
			retQual = "= ?";

		} else if (qual == 1) {
			retQual = "< ?";
		} else if (qual == 2) {
			retQual = "<= ?";
		}

		// This second chain starts a new if; codes 0 to 2 match none of its branches, so the value
		// set above is kept.
		if (qual == 3) {
			retQual = "> ?";
		} else if (qual == 4) {
			retQual = ">= ?";
		} else if (qual == 5) {
			retQual = "!= ?";
		} else if (qual == 6) {
			retQual = " IS NULL ";
		} else if (qual == 7) {
			retQual = " IS NOT NULL ";
		} else if (qual == 8) {
			retQual = " like ?";
		} else if (qual == 9) {
			retQual = " not like ?";
		} else if (qual == 10) {
			// attrValue is placed into the SQL text as given, e.g. "1,2,3" gives " in (1,2,3) ",
			// so the caller supplies the list already formatted.
			retQual = " in (" + attrValue + ") ";
		} else if (qual == 11) {
			retQual = " not in (" + attrValue + ") ";
		}

		return retQual;
	}

	@Override
    public String getDistinctByGroupBy() {
		return "";
	}

	@Override
    public String getDistinct() {
		return "";
	}

	/**
	 * Reads the blob in column 1 of the current row in full. Blob.getBytes positions start at 1,
	 * and the length is cast to int.
	 */
	@Override
    public byte[] getBlob(ResultSet rs) throws SQLException {
		Blob blob = rs.getBlob(1);
		int len = (int) blob.length();
		return blob.getBytes(1, len);
	}

	@Override
    public void deleteTables(Connection conn, String delTables, String delTablesFrom, String delWhere,
			ArrayList delTableAL, Long id) throws SQLException {
		// deletes the row with the given id from each listed table, one statement per table
		int len = delTableAL == null ? 0 : delTableAL.size();
		// Each table gets its own prepared DELETE, executed and closed before the next, with the
		// table name placed into the SQL text and the id bound as a parameter.
		for (int i = 0; i < len; i++) {
			String table = (String) delTableAL.get(i);
			String stmt = "delete from " + table + " where id=?";
			PreparedStatement pstmtDel = conn.prepareStatement(stmt);
			pstmtDel.setLong(1, id.longValue());
			pstmtDel.execute();
			pstmtDel.close();
			pstmtDel = null;
		}
	}

	/**
	 * Joins the elements with SQL Server's + operator, e.g. {"a", "b", "c"} gives "a+b+c". A null
	 * array gives an empty string.
	 */
	@Override
    public String buildConcat(String[] elements) {
		String retS = "";
		String colon = "";

		if (elements != null) {
			int len = elements.length;
			for (int i = 0; i < len; i++) {
				retS += colon + elements[i];
				colon = "+";
			}

		}
		return retS;
	}

	@Override
    public String buildConcatIf(String[] elements, boolean[] withIf) {
		String retS = "";
		String colon = "";

		if (elements != null) {
			int len = elements.length;
			for (int i = 0; i < len; i++) {
				// withIf is indexed in step with elements, so it needs at least as many entries. A
				// flagged element x becomes "case when len(x) > 0 then x else '' end", e.g. {"a",
				// "b"} with {false, true} gives "a+case when len(b) > 0 then b else '' end".
				if (!withIf[i]) {
					retS += colon + elements[i];
				} else {
					retS += colon + "case when len(" + elements[i] + ") > 0 then " + elements[i] + " else '' end";
				}
				colon = "+";
			}
		}

		return retS;
	}

	/**
	 * Adds no lower() wrapping; value goes into the text as given, so the caller supplies a
	 * literal or placeholder.
	 */
	@Override
    public String buildCIWhere(String field, String value) {
		return field + " like " + value;
	}

	@Override
    public String buildIf(String stmt, String trueValue, String falseValue) {
		return "case when " + stmt + " then " + trueValue + " else " + falseValue + " end";
	}

	@Override
	public String buildLength(String field) {
		return "len(" + field + ")";
	}

	@Override
	public String getTextComparator() {
		return " like ";
	}

	/**
	 * In a CAST, varchar without a length defaults to 30 characters in SQL Server, enough for any
	 * 64-bit integer (at most 20 characters).
	 */
	@Override
	public String castLongToString(String s) {
		return "cast(" + s + " as varchar)";
	}

	/**
	 * Builds and binds a queue read ordered by sortid from minSortId on. TOP (?) is added only
	 * when maxAmount is positive; otherwise all matching rows are returned.
	 */
	@Override
	public PreparedStatement getGenericMultiQueueSelect(Connection conn, Long id, String ident, long maxAmount, long minSortId) throws SQLException {
		String select = null;
		String rownum = "";

		if (maxAmount > 0)
			rownum = " TOP (?) ";

		if (id == null)
			select = "select " + rownum + " id, sortid, ident, data from genericmultiqueue where ident=? and sortid >= ? order by sortid asc";
		else
			select = "select " + rownum + " id, sortid, ident, data from genericmultiqueue where id=? and ident=? and sortid >= ? order by sortid asc";

		// Parameters follow the text order: the TOP value if present, the id if given, ident, then
		// minSortId. With id 5 and maxAmount 10 the bindings are 1=10, 2=5, 3=ident and
		// 4=minSortId; with id null and maxAmount 0 they are 1=ident and 2=minSortId.
		int num = 1;
		PreparedStatement pstmt = conn.prepareStatement(select);
		if (id == null) {
			if (maxAmount > 0)
				pstmt.setLong(num++, maxAmount);
			pstmt.setString(num++, ident);
		} else {
			if (maxAmount > 0)
				pstmt.setLong(num++, maxAmount);
			pstmt.setLong(num++, id.longValue());
			pstmt.setString(num++, ident);
		}
		pstmt.setLong(num++, minSortId);
		return pstmt;
	}

	@Override
    public boolean tableExists(Connection connection, String tableName) throws SQLException {
		DatabaseMetaData meta = connection.getMetaData();
		// Catalog and schema are null, so a table of that name in any schema counts. The name is a
		// JDBC pattern in which _ and % act as wildcards. The result set is closed by
		// try-with-resources.
		try (ResultSet rSet = meta.getTables(null, null, tableName, null)) {
			return rSet.next();
		}
	}
	
	@Override
    public String limitQuery(String columns, String tables, String clauses, String order, long limit) {
        // MS SQL limits the row count with TOP directly after SELECT
        StringBuilder query = new StringBuilder("select top(");
        query.append(limit);
        query.append(") ");
        query.append(columns);
        query.append(" from ");
        query.append(tables);

        // A null clauses or order omits that part. For example, ("id", "t", "x=1", "id", 5) gives
        // "select top(5) id from t where x=1 order by id".
        if (clauses != null) {
            query.append(" where ");
            query.append(clauses);
        }

        if (order != null) {
            query.append(" order by ");
            query.append(order);
        }

        return query.toString();
	}

}
