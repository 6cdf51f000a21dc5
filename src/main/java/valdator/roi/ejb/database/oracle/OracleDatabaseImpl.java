/*
 * Supplies the Oracle dialect for the persistence layer: most methods return ready-made SQL text
 * (DDL for tables, columns and indexes, plus fixed statements for event assistance, the index
 * store, sync, crypt keys and a generic queue), while others prepare and bind statements or run
 * writes directly on a Connection the caller passes in. Row limits are expressed by wrapping an
 * ordered subquery in an outer select filtered on ROWNUM, because limit() hands statements back
 * unchanged. Document content is kept as rows of (ID, DOCID, CONTENT), one row per block, written
 * from byte arrays through setBinaryStream. Methods that return a PreparedStatement leave
 * executing and closing it to the caller; the write methods close their own statements but leave
 * commit and rollback to whoever owns the connection.
 */
package valdator.roi.ejb.database.oracle;

import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.common.ContentTransferBean;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.database.common.BaseDatabaseImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class OracleDatabaseImpl extends BaseDatabaseImpl { 
	
	
	/**
	 * Being static and public, any count kept here is shared by every instance in the JVM rather
	 * than held per connection.
	 */
	public static long savePointCounter = 0;
	
	public OracleDatabaseImpl() {
	}
	
	
	/**
	 * Hands the statement back untouched and ignores maxEntries; supportsLimit returning false
	 * signals this, and limitQuery plus the ROWNUM-wrapped selects further down are this class's
	 * means of capping rows.
	 */
	public String limit(String aStatement, int maxEntries) {
		return aStatement;
	}
	public boolean supportsLimit() {
		return false;
	}
	
	public String getDBName() {
		return "oracle";
	}
	
	public int getDbInterfaceKey() {
		return 5;
	}
	
	
	
	/**
	 * The statement is left open after the ID column, so column fragments from getTableAttribute
	 * and the closing parenthesis have to be appended by whoever assembles the full CREATE TABLE.
	 */
	public String getCreateTableBeginStatement(String tableName) throws Exception {
		return "CREATE TABLE "+tableName+" (ID NUMBER (16) NOT NULL";
	}
	
	
	
	/**
	 * Maps a type name to a column fragment of the form "NAME TYPE"; for example type INTEGER with
	 * data length 10 and database name AGE yields "AGE NUMBER(10)". The match is case-sensitive, a
	 * type name not listed yields an empty string, and a null datatype throws
	 * NullPointerException.
	 */
	public String getTableAttribute(String datatype ,AttributeObjectClientBean attrObject )
	throws Exception {
		
		String createTableStmt = "";
		// STRING sits in its own if, outside the else-if chain below, so after it matches, the
		// chain is still evaluated but none of its branches match.
		if (datatype.equals("STRING")) {
			int dataLen = attrObject.getDataLength();
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " VARCHAR2 (" + dataLen + ")";
		}
		// Gets the same VARCHAR2 column as STRING, sized by the attribute's data length.
		if (datatype.equals("CISTRING")) {
			int dataLen = attrObject.getDataLength();
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " VARCHAR2 (" + dataLen + ")";
		} else if (datatype.equals("LONGTEXT")) {
			// The width is fixed at 4000, whatever data length the attribute carries.
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " VARCHAR2(4000)";
		} else if (datatype.equals("LONG")) {
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " NUMBER (16)";
		} else if (datatype.equals("BOOLEAN")) {
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " NUMBER(1)";
		} else if (datatype.equals("INTEGER")) {
			int dataLen = attrObject.getDataLength();
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " NUMBER(" + dataLen + ")";
		} else if (datatype.equals("DOUBLE")) {
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " FLOAT (24)";
		} else if (datatype.equals("DATABASEOBJECT")) {
			
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " NUMBER (16)";
		} else if (datatype.equals("GLOBALOBJECT")) {
			
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " NUMBER (16)";
		} else if (datatype.equals("INTERNALOBJECT")) {
			
			createTableStmt =  createTableStmt + attrObject.getDataBaseObjectName() + " NUMBER (16)";
		} else if (datatype.equals("DATE")) {
			// Dates are stored in a NUMBER(16) column rather than an Oracle DATE column, so values
			// are written and compared as numbers.
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " NUMBER (16)";
		} else if (datatype.equals("DIRECTORYOBJECT")) {
			
			int dataLen = attrObject.getDataLength();
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " NUMBER (16)";
		} else if (datatype.equals("BOOLEAN_ARRAY")) {
			// Every *_ARRAY type gets a NUMBER(10,0) column in the owning table, whatever the
			// element type.
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " NUMBER (10,0)";
		} else if (datatype.equals("DATE_ARRAY")) {
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " NUMBER (10,0)";
		} else if (datatype.equals("INTEGER_ARRAY")) {
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " NUMBER (10,0)";
		} else if (datatype.equals("LONG_ARRAY")) {
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " NUMBER (10,0)";
		} else if (datatype.equals("DOUBLE_ARRAY")) {
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " NUMBER (10,0)";
		} else if (datatype.equals("STRING_ARRAY")) {
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " NUMBER (10,0)";
		} else if (datatype.equals("GLOBALOBJECT_ARRAY")) {
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " NUMBER (10,0)";
		} else if (datatype.equals("INTERNALOBJECT_ARRAY")) {
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() +  " NUMBER (10,0)";
		} else if (datatype.equals("DATABASEOBJECT_ARRAY")) {
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " NUMBER (10,0)";
		} else if (datatype.equals("DIRECTORYOBJECT_ARRAY")) {
			createTableStmt = createTableStmt + attrObject.getDataBaseObjectName() + " NUMBER (10,0)";
		}
		return createTableStmt;
	}
	
	
	
	public String getPrimaryKeyStatement(String tableName) throws Exception {
		// Declares the ID column from getCreateTableBeginStatement as primary key, so it has to
		// run after the table exists.
		return " alter table "+tableName+" add primary key (id)";
	}
	
	
	
	
	public String getCreateIndexStatement(String tableName, String indexName,
			String indexColumns, boolean unique) throws Exception {
		// With unique false the text becomes "CREATE  INDEX IX ON T(A,B)" with a doubled space,
		// which Oracle accepts; indexColumns is inserted verbatim, so it must already be a
		// comma-separated column list.
		return "CREATE " + (unique ? "UNIQUE" : "") + " INDEX "+indexName+" ON "+tableName+"("+indexColumns+")";
	}
	
	
	
	public String getAlterTableAddColumn(String tableNaem, AttributeObjectClientBean attrObject) throws Exception {
		// Reuses getTableAttribute, so the column gets the same type as at table creation; a type
		// it does not recognise produces "add ()".
		return  "alter TABLE "+tableNaem+" add ("+getTableAttribute(attrObject.getDataType(), attrObject)+")";
	}
	
	
	
	
	/**
	 * The following getAv*ArrayTableName methods return fixed table names for each array element
	 * type, and the getAV*DatabaseName methods return the column names used in those tables.
	 */
	public String getAvBooleanArrayTableName() {
		return "AVBOOLEANARRAY";
	}
	
	
	
	
	public String getAvDatabaseObjectArrayTableName() {
		return "AVDATABASEOBJECTARRAY";
	}
	
	
	
	
	public String getAvDateArrayTableName() {
		return "AVDATEARRAY";
	}
	
	
	
	
	public String getAvDirectoryObjectArrayTableName() {
		return "AVDIRECTORYOBJECTARRAY";
	}
	
	
	
	
	public String getAvDoubleArrayTableName() {
		return "AVDOUBLEARRAY";
	}
	
	
	
	
	public String getAvGlobalobjectArrayTableName() {
		return "AVGLOBALOBJECTARRAY";
	}
	
	
	
	
	public String getAvIntegerArrayTableName() {
		return "AVINTEGERARRAY";
	}
	
	
	
	
	public String getAvInternalObjectArrayTableName() {
		return "AVINTERNALOBJECTARRAY";
	}
	
	
	
	
	public String getAvLongArrayTableName() {
		return "AVLONGARRAY";
	}
	
	
	
	
	public String getAvStringArrayTableName() {
		return "AVSTRINGARRAY";
	}
	
	
	
	public String getAVValueDatabaseName() {
		return "VALUE";
	}
	
	
	
	
	public String getAVObjectIdDatabaseName() {
		return "OBJECTID";
	}
	
	
	
	
	public String getAVAttributeIdDatabaseName() {
		return "ATTRIBUTEID";
	}
	
	
	
	
	public String getAVSequenceDatabaseName() {
		return "SEQUENCE";
	}
	
	
	
	// Access-Methoden
	public String getObjectAccessSelect() {
		// Returns a count, and a value above zero means at least one ACL row grants access. Bind
		// seven values in order: owner check, owner exclusion, revoke lookup user, owner
		// exclusion, direct ACL user, ACLID, object ID. The three alternatives are an owner row
		// with USERID 0, a non-owner with a USERID 999 row and no ACLUSERREVOKE entry for the
		// user, or a non-owner listed directly in the ACL.
		return "select count(*) from GLOBALOBJECT go , "+
		"ACLUSERTABLE au , ACLOBJECTTABLE aot "+
		"where "+
		"(aot.ACLID=au.ACLID and "+
		"aot.OBJECTID = go.ID and "+
		"((go.OWNER=? and "+
		"au.USERID=0) "+    // Owner
		"or "+
		"(go.OWNER != ? and "+
		"au.USERID=999 and "+
		"(select count(ACLID) from ACLUSERREVOKE "+
		"where "+
		"ACLID=aot.ACLID and "+
		"USERID=?)=0) "+
		"or "+
		"(go.OWNER != ? and "+
		"(au.USERID=?))) "+     //test ob in der ACL Gruppe eingetragen
		"and "+
		"au.ACLID = ? and "+
		"go.ID = ?)";
	}
	
	
	
	public String getObjectAccessSelectAclId() {
		// Both placeholders take the same user id; group by collapses duplicate ACLIDs that match
		// through both the 999 row and a direct entry.
		return "select ACLID from ACLUSERTABLE au where "+
		"(au.USERID=999 and "+
		"(select count(ACLID) from ACLUSERREVOKE "+
		"where "+
		"ACLID=au.ACLID and "+
		"USERID=?)=0) "+
		"or "+
		"USERID=? group by ACLID";
	}
	
	
	
	// Eventassistance
	public String getEAStatement1() {
		// Purges rows whose VALUE is 0 as well as rows created before the bound cutoff.
		return  "delete from EVENTASSISTANCE where VALUE=0 or CREATEDATE < ?";
	}
	
	
	
	
	public String getEAStatement2(String[] classNames, long after) {
		// Relies on a database function valdator_BITAND being installed in the schema. The first
		// two placeholders are SUBID and the bit mask; any further ones come from the fragments
		// built by the inherited buildClassNameStatement and buildCreateDateStatement.
		return  "select ID,TYPE,CLASSNAME from EVENTASSISTANCE where SUBID=? and " +
		"valdator_BITAND(VALUE,?) > 0 "+buildClassNameStatement(classNames)+" "+buildCreateDateStatement(after)+" order by CREATEDATE desc";
	}
	
	
	
	
	public String getEAStatement3() {
		return  "select * from EVENTASSISTANCE where ID=? and SUBID=?";
	}
	
	
	
	
	public String getEAStatement4() {
		// Four placeholders in order: bits for VALUE, bits for CUSTOMVALUE, SUBID, ID; only the
		// single row matching both keys is changed.
		return  "update EVENTASSISTANCE set VALUE=valdator_BITAND(VALUE, valdator_BITNOT(?))," +
		"CUSTOMVALUE=valdator_BITAND(CUSTOMVALUE, valdator_BITNOT(?)) where SUBID=? and ID=?";
	}
	
	
	
	
	public String getEAStatement5() {
		return  "select * from EVENTASSISTANCE where SUBID=?";
	}
	
	
	
	
	public String getEAStatement6() {
		// Same bit clearing as getEAStatement4 but across every row of the SUBID, so it takes only
		// three placeholders.
		return  "update EVENTASSISTANCE set VALUE=valdator_BITAND(VALUE, valdator_BITNOT(?))," +
		"CUSTOMVALUE=valdator_BITAND(CUSTOMVALUE, valdator_BITNOT(?)) where SUBID=?";
	}
	
	
	
	
	public String getEAStatement7() {
		return  "delete from EVENTASSISTANCE where ID=?";
	}
	
	
	
	
	public String getEAStatement8() {
		return  "insert into EVENTASSISTANCE (ID,SUBID,VALUE,CUSTOMVALUE,CREATEDATE,TYPE,CLASSNAME) values (?,?,?,?,?,?,?)";
	}
	
	
	
	
	public String getEAStatement9() {
		// The for update clause locks the selected rows until the surrounding transaction ends, so
		// the connection must not be in auto-commit mode for the lock to hold past the query.
		return  "select SUBID from EVENTASSISTANCE where ID=? for update";
	}
	
	
	
	
	public String getEAStatement10() {
		// Rebuilds VALUE from CUSTOMVALUE combined with the bound bits, discarding earlier VALUE
		// bits, whereas getEAStatement11 combines the new bits into both existing columns.
		return  "update EVENTASSISTANCE set VALUE=valdator_BITOR(CUSTOMVALUE, ?),CREATEDATE=?,TYPE=? where ID=? and SUBID=?";
	}
	
	
	
	
	public String getEAStatement11() {
		return  "update EVENTASSISTANCE set VALUE=valdator_BITOR(VALUE, ?),CUSTOMVALUE=valdator_BITOR(CUSTOMVALUE, ?),CREATEDATE=?,TYPE=? where ID=? and SUBID=?";
	}
	
	
	
	
	// INDEXDATABASE
	
	public String getIndexStatement4() {
		// Seeds the single counter row 'ROI_SEQUENCE' at 1000; getIndexStatement6 reads it and
		// getIndexStatement7 writes the next value back.
		return  "insert into INDEX_SEQUENCE_T (SEQUENCE_IDENT,SEQUENCE_ID) values ('ROI_SEQUENCE',1000)";
	}
	
	
	
	
	public String getIndexStatement5() {
		// Placeholders are document NAME then DIRECTORY_NAME, the pair that identifies a document
		// in the statements below.
		return  "select ID, LENGTH, BLOCKSIZE from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?";
	}
	
	
	
	
	public String getIndexStatement6() {
		return  "select SEQUENCE_ID from INDEX_SEQUENCE_T where SEQUENCE_IDENT='ROI_SEQUENCE'";
	}
	
	
	
	
	public String getIndexStatement7() {
		return  "update INDEX_SEQUENCE_T set SEQUENCE_ID=? where SEQUENCE_IDENT='ROI_SEQUENCE'";
	}
	
	
	
	
	public String getIndexStatement8() {
		return  "insert into INDEX_DOCUMENT_T (ID, NAME, DIRECTORY_NAME, LENGTH,BLOCKSIZE) values (?,?,?,?,?)";
	}
	
	
	
	
	public String getIndexStatement9() {
		return  "select ID from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?";
	}
	
	
	
	
	public String getIndexStatement10() {
		// Removes the content blocks of a document by DOCID; getIndexStatement11 removes the
		// document row itself by ID.
		return  "delete from INDEX_CONTENT_T where DOCID=?";
	}
	
	
	
	
	public String getIndexStatement11() {
		return  "delete from INDEX_DOCUMENT_T where ID=?";
	}
	
	
	
	
	public String getIndexStatement12() {
		return "select NAME from INDEX_DOCUMENT_T where DIRECTORY_NAME=?";
		
	}
	
	public String getIndexStatement12InitReadOnly() {
		// Loads name, ID, length and block size for a whole directory in one query, where
		// getIndexStatement12 returns names only.
		return "select NAME,ID,LENGTH,BLOCKSIZE from INDEX_DOCUMENT_T where DIRECTORY_NAME=?";
		
	}
	
	
	
	
	public String getIndexStatement13() {
		return  "select NAME from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?";
	}
	
	
	
	
	public String getIndexStatement14() {
		return  "select LASTMODIFIED from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?";
	}
	
	
	
	
	public String getIndexStatement15() {
		return  "update INDEX_DOCUMENT_T set LASTMODIFIED=? where NAME=? and DIRECTORY_NAME=?";
	}
	
	
	
	
	public String getIndexStatement16() {
		// First placeholder is the new NAME, then the old NAME and DIRECTORY_NAME that select the
		// row.
		return  "update INDEX_DOCUMENT_T set NAME=? where NAME=? and DIRECTORY_NAME=?";
	}
	
	
	
	
	public String getIndexStatement18() {
		return  "update INDEX_DOCUMENT_T set LENGTH = ?, LASTMODIFIED = ? where ID = ?";
	}
	
	
	
	
	public String getIndexStatement19() {
		return  "select count(*) from INDEX_DOCUMENT_T where DIRECTORY_NAME=?";
	}
	
	
	
	
	public String getIndexStatement21() {
		return  "delete from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME = ?";
	}
	
	
	
	
	public String getIndexStatement22() {
		// Lists every document with its block size, ordered by ID, across all directories.
		return  "select ID,BLOCKSIZE from index_document_t order by id";
	}
	
	
	
	public String getIndexStatement23() {
		return  "select count(*) from index_content_t where docid=?";
	}
	
	
	
	
	public String getIndexStatement24() {
		// A block is addressed by its own ID plus the owning DOCID.
		return  "select CONTENT from index_content_t where id=? and docid=?";
	}
	
	
	
	
	public String getIndexStatement25() {
		return  "update index_document_t set length=? where id=?";
	}
	
	
	
	public String getSyncStatement1() {
		// Rows are keyed by the triple SYNCID, LEFTID, RIGHTID, which the update, delete and
		// select statements below all match on.
		return  "insert into TOSYNC (SYNCID,LEFTID,RIGHTID,OPERATION) values (?,?,?,?)";
	}
	
	
	
	
	public String getSyncStatement2() {
		return  "update TOSYNC set OPERATION=? where SYNCID=? and LEFTID=? and RIGHTID=?";
	}
	
	
	
	
	public String getSyncStatement3() {
		return  "delete from TOSYNC where SYNCID=? and LEFTID=? and RIGHTID=?";
	}
	
	
	
	
	public String getSyncStatement4() {
		return  "select OPERATION from TOSYNC where SYNCID=? and LEFTID=? and RIGHTID=?";
	}
	
	
	
	
	/**
	 * Keyset paging: rows with SORTID above lastId are sorted ascending inside the subquery and
	 * ROWNUM is applied outside it, so the cap hits after sorting. With lastId 0 and maxRows 100
	 * the 100 smallest SORTIDs above 0 come back; passing the last SORTID seen fetches the next
	 * page. The caller has to execute and close the statement.
	 */
	public PreparedStatement getSyncStatement5(Connection conn, long syncId, long lastId, int maxRows) throws SQLException {
		PreparedStatement pstmt = conn.prepareStatement("select * from (select T.SORTID,T.LEFTID,T.RIGHTID,T.OPERATION,S.REMOTEID from TOSYNC T join RELATIONOBJECT R on T.LEFTID=R.LEFTOBJECT and T.SYNCID=R.RIGHTOBJECT join AGORUMCORESYNCSETTINGSRELATION S on S.ID=R.ID where T.SYNCID=? and T.SORTID>? order by T.SORTID asc) where ROWNUM<=?");
		pstmt.setLong(1, syncId);
		pstmt.setLong(2, lastId);
		pstmt.setInt(3, maxRows);
		return pstmt;
	}
	
	
	
	
	public PreparedStatement getSyncStatement6(Connection conn, long syncId, long lastId, int maxRows) throws SQLException {
		// Both SID and GID are labelled ID, so the two columns can only be told apart by position.
		// LOCKSTATE is bound to 0, and paging runs on S.ID the same way getSyncStatement5 pages on
		// SORTID.
		PreparedStatement pstmt = conn.prepareStatement("select SID AS ID,GID AS ID,REMOTEID from (select S.ID SID,G.ID GID,S.REMOTEID from GLOBALOBJECT G join RELATIONOBJECT R on G.ID=R.LEFTOBJECT join AGORUMCORESYNCSETTINGSRELATION S on R.ID=S.ID where G.UPDATEDATE>S.LASTSYNCDATE and G.LOCKSTATE=? and RIGHTOBJECT=? and S.ID>? order by S.ID asc) where ROWNUM<=?");
		pstmt.setInt(1, 0);
		pstmt.setLong(2, syncId);
		pstmt.setLong(3, lastId);
		pstmt.setInt(4, maxRows);
		return pstmt;
	}
	
	
	
	public void indexDBOutputStreamUpdateContent(Connection conn,
			byte[] internBuffer,
			long endPointer, 
			long id, 
			long contentId) throws IOException {
		
		PreparedStatement pstmt = null;
		
		try {
			// Writes bytes 0 to endPointer of internBuffer over the block identified by DOCID id
			// and block ID contentId; endPointer is cast to int, so it must fit that range.
			pstmt = conn.prepareStatement("update INDEX_CONTENT_T set CONTENT = ? where DOCID = ? and ID = ?");
			ByteArrayInputStream bais = new ByteArrayInputStream(internBuffer, 0, (int)endPointer); 
			pstmt.setBinaryStream (1, bais, (int)endPointer);
			
			pstmt.setLong(2, id);
			pstmt.setLong(3, contentId);
			pstmt.executeUpdate();
			// Closing and nulling here lets the finally block skip a second close on the success
			// path.
			pstmt.close();
			pstmt = null;
		} catch (SQLException e) {
			e.printStackTrace(System.err);
			throw new IOException("Fehler in IndexDBOutputStream.writeBuffer");
		} finally {
			try {if (pstmt != null){pstmt.close();pstmt = null;}} catch (Exception e){}
		}
	}
	
	
	public void indexDBOutputStreamInsertContent(Connection conn,
			byte[] internBuffer, long endPointer, long seqId, long id) throws IOException {
		PreparedStatement pstmt = null;
		
		try {
			// seqId becomes the block's row ID and id the owning DOCID, the reverse of the
			// parameter order in the SQL.
			pstmt = conn.prepareStatement("insert into INDEX_CONTENT_T (ID, DOCID, CONTENT) values (?,?,?)");
			ByteArrayInputStream bais = new ByteArrayInputStream(internBuffer, 0, (int)endPointer); 
			pstmt.setLong (1, seqId);
			pstmt.setLong(2, id);
			pstmt.setBinaryStream (3, bais, (int)endPointer);
			pstmt.executeUpdate();
			pstmt.close();
			pstmt = null;
		} catch (SQLException e) {
			e.printStackTrace(System.err);
			throw new IOException("Fehler in IndexDBOutputStream.writeBuffer");
		} finally {
			try {if (pstmt != null){pstmt.close();pstmt = null;}} catch (Exception e){}
		}
	}
	
	
	
	
	/**
	 * Copies every content block of sourceDocId to destinationDocId, keeping each block's ID,
	 * after first removing any blocks the destination already has; with isMove the source blocks
	 * are then deleted. Exceptions are printed and passed to ExceptionUtils.handleException, so
	 * whether the caller sees them depends on that helper.
	 */
	public void contentEJBMoveOrCopyContent(Connection conn, Long sourceDocId, Long destinationDocId, boolean isMove, String sourceTableName, String destinationTableName) throws Exception {
		PreparedStatement pstmt = null;
		PreparedStatement pstmtSo = null;
		PreparedStatement pstmtDe = null;
		ResultSet rs = null;
		try {
			// Table names are concatenated into the SQL because identifiers cannot be bound as
			// placeholders.
			pstmt = conn.prepareStatement("select id from "+sourceTableName+" where docid=?");
			pstmt.setLong(1, sourceDocId.longValue());
			rs = pstmt.executeQuery();
			if (rs != null) {
				pstmtSo = conn.prepareStatement("select content from "+sourceTableName+" where docid=? and id=?");
				pstmtSo.setLong(1, sourceDocId);
				
				pstmtDe = conn.prepareStatement("select count(*) from "+destinationTableName+" where docid=?");
				pstmtDe.setLong(1, destinationDocId);
				ResultSet rs1 = pstmtDe.executeQuery();
				rs1.next();
				int count = rs1.getInt(1);
				rs1.close();
				rs1 = null;
				// The delete runs only when the destination already has blocks, so a fresh
				// destination skips the extra statement.
				if (count > 0) {
					pstmtDe.close();
					pstmtDe = null;
					pstmtDe = conn.prepareStatement("delete from "+destinationTableName+" where docid=?");
					pstmtDe.setLong(1, destinationDocId);
					pstmtDe.execute();
				}
				pstmtDe.close();
				pstmtDe = null;
				
				// DOCID is bound once outside the loop; only the block ID and content are rebound
				// for each source row.
				pstmtDe = conn.prepareStatement("insert into "+destinationTableName+" (ID, DOCID, CONTENT) values (?, ?, ?)");
				pstmtDe.setLong(2, destinationDocId);
				boolean delete = false;
				// delete becomes true only once a block has been copied, so a move of a document
				// without blocks issues no source delete.
				while (rs.next()) {
					if (isMove == true)
						delete = true;
					
					long id = rs.getLong(1);
					pstmtSo.setLong(2, id);
					ResultSet rsSo = pstmtSo.executeQuery();
					// Each block's content is fetched with a separate query while rs stays open on
					// the same connection.
					rsSo.next();
					byte[] buffer = rsSo.getBytes(1);
					int len = buffer.length;
					rsSo.close();
					rsSo = null;
					
					pstmtDe.setLong(1, id);
					ByteArrayInputStream bais = new ByteArrayInputStream(buffer, 0, len);
					pstmtDe.setBinaryStream(3, bais, len);
					pstmtDe.execute();
				}
				
				pstmtSo.close();
				pstmtSo = null;
				pstmtDe.close();
				pstmtDe = null;
				
				if (delete == true) {
					pstmtSo = conn.prepareStatement("delete from "+sourceTableName+" where docid=?");
					pstmtSo.setLong(1, sourceDocId);
					pstmtSo.execute();
					pstmtSo.close();
					pstmtSo = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
			ExceptionUtils.handleException(e);
		} finally {
			// Any exception while closing is ignored so that it cannot mask the outcome of the
			// copy.
			try {rs.close();rs = null;} catch (Exception e) {}
			try {pstmt.close();pstmt = null;} catch (Exception e){}
		}
		
		
	}
	
	
	public void contentEJBMoveContent(Connection conn, String tableName, long id, Long docId, byte[] buffer, int len) throws Exception {
		PreparedStatement pstmtDe = null;
		try {
			// Inserts one block with the caller's block ID and the first len bytes of buffer;
			// unlike the stream methods above, SQL errors propagate unchanged.
			pstmtDe = conn.prepareStatement("insert into "+tableName+" (ID, DOCID, CONTENT) values (?, ?,?)");
			pstmtDe.setLong(1, id);
			pstmtDe.setLong(2, docId.longValue());
			ByteArrayInputStream bais = new ByteArrayInputStream(buffer, 0, len);
			pstmtDe.setBinaryStream(3, bais, len);
			pstmtDe.execute();
			pstmtDe.close();
			pstmtDe = null;
		} finally {
			try {if (pstmtDe != null){pstmtDe.close();pstmtDe = null;}} catch (Exception e){}
		}
	}
	
	
	public void contentEJBTransferContent(Connection conn, String tableName, long blockNumber, Long id, ContentTransferBean ctb) throws Exception {
		PreparedStatement pstmt = null;
		try {
			// blockNumber becomes the row ID, so each block of a document must use a distinct
			// number.
			pstmt = conn.prepareStatement("insert into "+tableName+" (ID, DOCID, CONTENT) values (?, ?,?)");
			pstmt.setLong(1, blockNumber);
			pstmt.setLong(2, id.longValue());
			ByteArrayInputStream bais = new ByteArrayInputStream(ctb.getBuffer(), 0, ctb.getBufferLength());
			pstmt.setBinaryStream(3, bais, ctb.getBufferLength());
			pstmt.execute();
			bais = null;
		} finally {
			try {if (pstmt != null){pstmt.close();pstmt = null;}} catch (Exception e){}
		}
	}
	
	
	public void contentEJBTransferContentUpdate(Connection conn, String tableName, boolean update, long blockNumber, Long id, ContentTransferBean ctb) throws Exception {
		PreparedStatement pstmt = null;
		try {
			// The two branches bind in different orders: insert takes ID, DOCID, CONTENT, while
			// update takes CONTENT, DOCID, ID.
			if (update == false) {
				final String statement = "insert into "+tableName+" (ID, DOCID, CONTENT) values (?, ?,?)";
				pstmt = conn.prepareStatement(statement);
				pstmt.setLong(1, blockNumber);
				pstmt.setLong(2, id.longValue());
				ByteArrayInputStream bais = new ByteArrayInputStream(ctb.getBuffer(), 0, ctb.getBufferLength());
				pstmt.setBinaryStream(3, bais, ctb.getBufferLength());
			} else {
				final String statement = "update "+tableName+" set CONTENT=? where DOCID = ? and ID = ?";
				pstmt = conn.prepareStatement(statement);
				long amount = ctb.getBufferLength();
				ByteArrayInputStream bais = new ByteArrayInputStream(ctb.getBuffer(), 0, (int)amount);
				pstmt.setBinaryStream (1, bais, (int)amount);
				pstmt.setLong(2, id.longValue());
				pstmt.setLong(3, blockNumber);
			}
			pstmt.execute();
		} finally {
			try {if (pstmt != null){pstmt.close();pstmt = null;}} catch (Exception e){}
		}
	}
	
	public long getDbSize (Connection conn) throws Exception {
		// Returns 0 without querying the database.
		return 0L;
	}
	
	
	public String replaceWildCards (String s) throws Exception {
		// Returns the input unchanged, so wildcard characters pass through as given.
		return s;
	}
	
	public String escapeWildCards(String value, int qualifier, boolean caseInsensitive) throws Exception {
		// Funktion ist leer fuer Oracle
		return value;
	}
	
	
	/**
	 * Returns a prefix and suffix for wrapping a column, e.g. "lower(" + "COL" + ")"; the name
	 * column of GlobalObject gets two empty strings and is compared as stored. Null arguments fall
	 * through to the lower() pair.
	 */
	public String[] getLower (String tablename, String attributename) throws Exception {
		boolean returnLower = true;
		if (tablename != null && attributename != null) {
			if (tablename.equalsIgnoreCase("GlobalObject") && attributename.equalsIgnoreCase("Name"))
				returnLower = false;
		}
		
		String[] lower = new String[2];
		if(returnLower == true) {
			lower[0] ="lower(";
			lower[1] = ")";
		} else {
			lower[0] ="";
			lower[1] = "";
		}
		
		return lower;
	}
	
	public String getCryptKeyStatementInsertKeys() {
		// Keys are stored and looked up by IDENT; the statements below read the public or private
		// key separately.
		return "insert into CRYPTKEYS (IDENT,PUBLICKEY,PRIVATEKEY) values (?,?,?)";
	}
	
	public String getCryptKeyStatementDeleteKeys() {
		return "delete from CRYPTKEYS where IDENT=?";
	}
	
	public String getCryptKeyStatementSelectPublicKey() {
		return "select PUBLICKEY from CRYPTKEYS where IDENT=?";
	}
	
	public String getCryptKeyStatementSelectPrivatKey() {
		return "select PRIVATEKEY from CRYPTKEYS where IDENT=?";
	}
	
	/**
	 * CRYPTKEYCLASSES links an IDENT to class names; the existence check selects on both columns.
	 */
	public String getCryptKeyClassesStatementRegisterClass() {
		return "insert into CRYPTKEYCLASSES (IDENT,CLASS) values (?,?)";
	}
	
	public String getCryptKeyClassesStatementUnregisterClass() {
		return "delete from CRYPTKEYCLASSES where IDENT=? and CLASS=?";
	}
	
	public String getCryptKeyClassesStatementSelectClass() {
		return "select CLASS from CRYPTKEYCLASSES where IDENT=?";
	}
	
	public String getCryptKeyClassesStatementEntryExists() {
		return "select CLASS from CRYPTKEYCLASSES where IDENT=? and CLASS=?";
	}
	
	
	
	/**
	 * Builds a UNION of two selects over the same joins: the first half marks a mail seen=1 when
	 * an access record for the user is newer than the document's last content change (EXISTS), the
	 * second half marks it seen=0 (NOT EXISTS), so each mail lands in one half. Placeholders per
	 * half, when not admin and with a date and two class ids: LEFTOBJECT, date, DELETOR, two class
	 * ids, five ACL values, ACCESSUSER, which is eleven; the second half repeats the same eleven.
	 */
	public String getImapMailboxAllMails(int amountOfClassIds, Long selectFromDate, boolean isAdmin) {
		
		StringBuffer classIds = new StringBuffer();
		String clause = null;
		// The separator is appended only from the second id on; with 3 ids the text is
		// "roi_0.CLASSID=? OR roi_0.CLASSID=? OR roi_0.CLASSID=?".
		for (int i = 0; i < amountOfClassIds; i++) {
			if (clause != null)
				classIds.append(clause);
			else
				clause = " OR ";
			classIds.append("roi_0.CLASSID=?");
		}
		
		final StringBuffer selectStmt = new StringBuffer();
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
		// Admins skip both the ACL tables and the five ACL placeholders, which shifts every later
		// bind position by five.
		if (isAdmin == false) {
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
		if (isAdmin == false) {
			selectStmt.append("and ");
			selectStmt.append("(roi_aot.ACLID=roi_au.ACLID and roi_aot.OBJECTID=roi_0.ID ");
			selectStmt.append("and ");
			selectStmt.append("( ");
			selectStmt.append("(roi_0.OWNER=? and roi_au.USERID=0) ");  // Owner
			selectStmt.append("or ");
			selectStmt.append("(roi_0.OWNER!=? and roi_au.USERID=999 and (select count(ACLID) from acluserrevoke where ACLID=roi_aot.ACLID and USERID=?)=0) ");
			selectStmt.append("or ");
			selectStmt.append("(roi_0.OWNER!=? and (roi_au.USERID=?)))) ");  //test ob in der ACL Gruppe eingetragen
		}
		selectStmt.append("and ");
		selectStmt.append("EXISTS (select fdo.id from ");
		selectStmt.append("FOLDERDOCUMENTOBJECT fdo, ACCESSCOUNTERUSEROBJECT acuo1 ");
		selectStmt.append("where ");
		selectStmt.append("roi_0.id=fdo.id and acuo1.ACCESSUSER=? AND acuo1.referenceobject=fdo.id ");
		selectStmt.append("and acuo1.lastaccessdate>fdo.LASTCONTENTMODIFYDATE)");
		selectStmt.append(") ");
		// UNION removes duplicate rows; the literal seen column differs between the halves, so a
		// mail cannot merge across them.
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
		if (isAdmin == false) {
			selectStmt.append(", ACLUSERTABLE roi_au, ");
			selectStmt.append("ACLOBJECTTABLE roi_aot");
		}
		selectStmt.append(" where ");
		selectStmt.append("roi_1.ID=io.ID and ");
		selectStmt.append("roi_1.LEFTOBJECT=? and ");
		// This half filters on roi_0.CREATEDATE, like the first half.
		if (selectFromDate != null)
			selectStmt.append("roi_0.CREATEDATE>=? and ");
		selectStmt.append("(roi_0.DELETOR=0 or roi_0.DELETOR=?) ");
		selectStmt.append("and ");
		selectStmt.append("((");
		selectStmt.append(classIds);
		selectStmt.append(") AND roi_2.ID=roi_1.ID AND roi_1.RIGHTOBJECT=roi_0.ID AND roi_0.id=roi_3.id) ");
		if (isAdmin == false) {
			selectStmt.append("and ");
			selectStmt.append("(roi_aot.ACLID=roi_au.ACLID and roi_aot.OBJECTID=roi_0.ID ");
			selectStmt.append("and ");
			selectStmt.append("( ");
			selectStmt.append("(roi_0.OWNER=? and roi_au.USERID=0) ");  // Owner
			selectStmt.append("or ");
			selectStmt.append("(roi_0.OWNER!=? and roi_au.USERID=999 and (select count(ACLID) from acluserrevoke where ACLID=roi_aot.ACLID and USERID=?)=0) ");
			selectStmt.append("or ");
			selectStmt.append("(roi_0.OWNER!=? and (roi_au.USERID=?)))) ");  //test ob in der ACL Gruppe eingetragen
		}
		selectStmt.append("and ");
		selectStmt.append("NOT EXISTS (select fdo.id from ");
		selectStmt.append("FOLDERDOCUMENTOBJECT fdo, ACCESSCOUNTERUSEROBJECT acuo1 ");
		selectStmt.append("where ");
		selectStmt.append("roi_0.id=fdo.id and acuo1.ACCESSUSER=? AND acuo1.referenceobject=fdo.id ");
		selectStmt.append("and acuo1.lastaccessdate>fdo.LASTCONTENTMODIFYDATE)) ");
		// The ordering applies to the combined result, by relation ID descending.
		selectStmt.append("order by uidac desc");
		
		return selectStmt.toString();
	}
	
	
	public String getCredentialManagerSelect() {
		// Returns a count, where a value above zero means the name and password pair is present.
		return "select count(*) from ROICREDENTIALMANAGER where DISTINGUISHEDNAME = ? and (PASSWORD = ?)";
	}
	
	public String getQualifierStatement(int qual, boolean isCI) {
		// Passes null as attrValue, so codes 10 and 11 produce " in (null) " and " not in (null)
		// ".
		return getQualifierStatement(qual, isCI, null);
	}
	
	
	/**
	 * Maps a numeric qualifier code to an operator with its placeholder; for example 4 gives ">=
	 * ?" and 6 gives " IS NULL " with nothing to bind. Codes 10 and 11 splice attrValue verbatim,
	 * so qual 10 with "1,2" gives " in (1,2) ". Codes outside 0 to 11 return null, and isCI has no
	 * effect here.
	 */
	public String getQualifierStatement(int qual, boolean isCI, String attrValue) {
		String retQual = null;
		
		if (qual == 0)
			retQual = "= ?";
		else if (qual == 1)
			retQual ="< ?";
		else if (qual == 2)
			retQual = "<= ?";
		
		// Codes 0 to 2 are handled by the first chain; this second chain only assigns for 3 to 11,
		// so the earlier result is kept.
		if (qual == 3)
			retQual ="> ?";
		else if (qual == 4)
			retQual = ">= ?";
		else if (qual == 5)
			retQual = "!= ?";
		else if (qual == 6)
			retQual = " IS NULL ";
		else if (qual == 7)
			retQual = " IS NOT NULL ";
		else if (qual == 8)
			retQual = " like ?";
		else if (qual == 9)
			retQual = " not like ?";
		else if (qual == 10)
			retQual = " in (" + attrValue + ") ";
		else if (qual == 11)
			retQual = " not in (" + attrValue + ") ";
		
		return retQual;
	}
	
	public String getDistinctByGroupBy() {
		// Returns an empty string, while getDistinct returns null, so callers must handle the two
		// differently.
		return "";
	}
	
	
	public String getDistinct() {
		return null;
	}
	
	
	public byte[] getBlob(ResultSet rs) throws SQLException {
		// A SQL NULL in the first column comes back as an empty array instead of null.
		byte[] b = rs.getBytes(1);
		if (b == null)
			b = new byte[0];
		return b;
	}
	
	
	
	/**
	 * Deletes the row with the given id from each table in delTableAL, in list order; a null list
	 * does nothing. Each table name is concatenated into the SQL.
	 */
	public void deleteTables(Connection conn, String deleteInfoStatement, String deleteInfoIdStatement, String deleteInfoNameStatement, ArrayList delTableAL, Long id) throws SQLException {
		String stmt = null;
		if (delTableAL != null) {
			int len = delTableAL.size();
			for (int i = 0; i < len; i++) {
				String table = (String)delTableAL.get(i);
				stmt = "delete from "+table+" where id=?";
				PreparedStatement pstmtDel = conn.prepareStatement(stmt);
				pstmtDel.setLong(1, id.longValue());
				pstmtDel.execute();
				pstmtDel.close();
				pstmtDel = null;
			}
		}
	}
	
	/**
	 * Joins the elements with Oracle's || operator, e.g. {"A","B","C"} gives "A||B||C"; a null or
	 * empty array gives "".
	 */
	public String buildConcat(String[] elements) {
		String retS = "";
		String colon = "";
		if (elements != null) {
			int len = elements.length;
			for (int i = 0; i < len; i++) {
				retS += colon+elements[i];
				colon = "||";
			}
		}
		return retS;
	}
	
	
	/**
	 * withIf must be at least as long as elements; flagged elements are wrapped as "case when
	 * length(X) > 0 then X else '' end".
	 */
	public String buildConcatIf(String[] elements, boolean[] withIf) {
		String retS = "";
		String colon = "";
		if (elements != null) {
			int len = elements.length;
			for (int i = 0; i < len; i++) {
				if (withIf[i] == false) 
					retS += colon+elements[i];
				else 
					retS += colon+"case when length("+elements[i]+") > 0 then "+elements[i]+" else '' end";
				
				colon = "||";
			}
		}
		return retS;
	}
	
	public String buildCIWhere(String field, String value) {
		// Produces "field like value" with no lower() or escaping, so value must already be a
		// placeholder or a quoted pattern.
		return field+" like "+value;
	}
	
	
	
	
	public String buildIf(String stmt, String trueValue, String falseValue) {
		// For example buildIf("A>0", "'Y'", "'N'") gives "case when A>0 then 'Y' else 'N' end".
		return "case when "+stmt+" then "+trueValue+" else "+falseValue+" end";
	}
	
	
	
	
	public String buildLength(String field) {
		return "length("+field+")";
	}
	
	
	public String getTextComparator() {
		return "=";
	}
	
	
	
	/**
	 * Damit kann erzwungen werden, dass ein Long als String betrachtet wird.
	 */
	public String castLongToString(String s) {
		// Returns the expression unchanged, so no cast is added on Oracle.
		return s;
	}
	
	
	/**
	 * Placeholder positions depend on maxAmount and id. For example, with id null and maxAmount 10
	 * the order is ident=1, minSortId=2, rownum limit=3. A maxAmount of 0 or less drops the ROWNUM
	 * bound.
	 */
	public PreparedStatement getGenericMultiQueueSelect(Connection conn, Long id, String ident, long maxAmount, long minSortId) throws SQLException {
		String select = null;
		String rownumStart = "";
		String rownum = "";
		// The ROWNUM wrapper goes outside the ordered select, so the cap applies after sorting by
		// sortid and returns the lowest sortids.
		if (maxAmount > 0) {
			rownumStart = "select * from (";
			rownum = ") where ROWNUM<=? ";
		}
		
		if (id == null) {
			select = rownumStart+"select id, sortid, ident, data from genericmultiqueue where ident=? and sortid >= ? order by sortid asc"+rownum;
		} else {
			select = rownumStart+"select id, sortid, ident, data from genericmultiqueue where id=? and ident=? and sortid >= ? order by sortid asc"+rownum;
		}
		PreparedStatement pstmt = conn.prepareStatement(select);
		// Binding order follows the text built above, so the id and maxAmount branches shift every
		// later index.
		if (id == null) {
			pstmt.setString(1, ident);
			if (maxAmount > 0) {
				pstmt.setLong(2, minSortId);
				pstmt.setLong(3, maxAmount);
			} else {
				pstmt.setLong(2, minSortId);
			}
		} else {
			pstmt.setLong(1, id.longValue());
			pstmt.setString(2, ident);
			if (maxAmount > 0) {
				pstmt.setLong(3, minSortId);
				pstmt.setLong(4, maxAmount);
			} else {
				pstmt.setLong(3, minSortId);
			}
		}
		return pstmt;
	}
	
	
	public boolean tableExists (Connection connection, String tableName) throws SQLException {
	    // user_tables lists only tables owned by the connected schema, and both sides are
	    // uppercased so the match ignores case.
	    final String sql = "select table_name from user_tables where upper(table_name) = upper(?)";
	    
	    try ( PreparedStatement pstmt = connection.prepareStatement(sql)) {
	    	pstmt.setString(1, tableName);
	    	try (ResultSet rSet = pstmt.executeQuery()) {
	    		if (rSet.next()) {
	    			return true;
	    		}
	    	}
	      }
	    
	    return false;
	  }


	/**
	 * Clauses are wrapped in parentheses so an OR inside them cannot bypass the rownum bound; with
	 * columns "id", tables "T", no clauses, order "id" and limit 5 the result is "select * from
	 * (select id from T order by id) where rownum<=5". The limit is written as a literal, not a
	 * placeholder.
	 */
	@Override
	public String limitQuery(String columns, String tables, String clauses, String order, long limit) {
		StringBuilder query = new StringBuilder("select * from (select ");
		query.append(columns);
		query.append(" from ");
		query.append(tables);
		if(clauses != null) {
			query.append(" where (");
			query.append(clauses);
			query.append(")");
		}
		if(order != null) {
			query.append(" order by ");
			query.append(order);
		}
		query.append(") where rownum<=");
		query.append(limit);
		return query.toString();
	}
	
	
	
}
