/*
 * Supplies MySQL-specific SQL for the base database layer: DDL fragments for creating and altering
 * object tables, fixed statement texts for access control, event assistance, index storage,
 * synchronisation, crypt keys and credentials, and builders for dynamic queries such as the IMAP
 * mailbox listing and qualifier, concat and limit clauses. A few methods also run work on a
 * caller-supplied Connection: they copy or write content blocks in tables with ID, DOCID and
 * CONTENT columns, sum table sizes and switch session binary logging. The caller owns the
 * connection and its transaction, and must close any PreparedStatement returned to it. The only
 * field is a constant placeholder used by the wildcard rewriting methods.
 */
package valdator.roi.ejb.database.mysql;

import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.common.ContentTransferBean;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.database.common.BaseDatabaseImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class MySqlDatabaseImpl extends BaseDatabaseImpl {
    /**
     * Marker that briefly stands in for an escaped "\%" while the other percent signs are
     * rewritten, so the escaped ones are not touched. It holds only letters and underscores, so it
     * can serve directly as a regex pattern in replaceAll.
     */
    private static String DO_NOT_REPLACE = "_xx_xx__xx__________DO_NOT_REPLACE____________xx";

    public MySqlDatabaseImpl() {
    }

    /**
     * Appends a MySQL limit clause to the given query.
     */
    public String limit(String query, int count) {
        // The count is appended as text, so "select * from T" with 5 becomes "select * from T
        // limit 5".
        return query + " limit " + count;
    }

    /**
     * Returns whether the database supports limits like "select * from table
     * limit 5".
     */
    public boolean supportsLimit() {
        return true;
    }

    public String getDBName() {
        return "mysql";
    }

    public int getDbInterfaceKey() {
        return 1;
    }

    public String getCreateTableBeginStatement(String tableName)
            throws Exception {
        // Opens the column list with the mandatory ID column and leaves the parenthesis open;
        // attribute columns from getTableAttribute are added after it and
        // getCreateTableEndStatement closes it.
        return "CREATE TABLE " + tableName + " (ID BIGINT (16) NOT NULL";
    }

    public String getCreateTableEndStatement(String tableName) throws Exception {
        // Closes the column list opened by getCreateTableBeginStatement and selects the InnoDB
        // engine; the table name is not used here. The primary key is added later by
        // getPrimaryKeyStatement.
        return ") Engine=InnoDb";
    }

    /**
     * Maps a datatype name to a MySQL column definition "<column name> <type>", using the
     * attribute's database object name as the column. Only STRING, CISTRING and INTEGER take their
     * size from the attribute's data length, so a STRING of length 80 on column NAME gives "NAME
     * VARCHAR (80) BINARY".
     */
    public String getTableAttribute(String datatype,
            AttributeObjectClientBean attrObject) throws Exception {
        // Für jedes jeden Attributtyp werden dann die benötigten
        // spezifischen Werte an das Statement angehängt.
        String createTableStmt = "";
        int dataLen;
        // STRING is tested in its own if rather than in the else-if chain below; since no later
        // branch matches STRING, it still yields exactly one column clause.
        if (datatype.equals("STRING")) {
            dataLen = attrObject.getDataLength();
            // LENGTH BINARY -> CASE SENSITIVE!!! VERY IMPORTANT!!!!
            createTableStmt += attrObject.getDataBaseObjectName()
                    + " VARCHAR (" + dataLen + ") BINARY";
        }
        // Unlike STRING, CISTRING gets no BINARY flag, so the column compares with the table's
        // default collation.
        if (datatype.equals("CISTRING")) {
            dataLen = attrObject.getDataLength();
            createTableStmt += attrObject.getDataBaseObjectName()
                    + " VARCHAR (" + dataLen + ")";
        } else if (datatype.equals("LONGTEXT")) {
            createTableStmt += attrObject.getDataBaseObjectName()
                    + " LONGTEXT";
        } else if (datatype.equals("BLOB")) {
            createTableStmt += attrObject.getDataBaseObjectName()
                    + " LONGBLOB";
        } else if (datatype.equals("LONG")) {
            createTableStmt += attrObject.getDataBaseObjectName()
                    + " BIGINT (16)";
        } else if (datatype.equals("BOOLEAN")) {
            createTableStmt += attrObject.getDataBaseObjectName() + " INT (1)";
        } else if (datatype.equals("INTEGER")) {
            dataLen = attrObject.getDataLength();
            createTableStmt += attrObject.getDataBaseObjectName() + " INT ("
                    + dataLen + ")";
        } else if (datatype.equals("DOUBLE")) {
            createTableStmt += attrObject.getDataBaseObjectName()
                    + " FLOAT (32)";
        } else if (datatype.equals("DATABASEOBJECT")) {
            createTableStmt += attrObject.getDataBaseObjectName()
                    + " BIGINT (16)";
        } else if (datatype.equals("GLOBALOBJECT")) {
            createTableStmt += attrObject.getDataBaseObjectName()
                    + " BIGINT (16)";
        } else if (datatype.equals("INTERNALOBJECT")) {
            createTableStmt += attrObject.getDataBaseObjectName()
                    + " BIGINT (16)";
        } else if (datatype.equals("DATE")) {
            // Dates are kept as BIGINT(16) numbers, the same column type used for the object
            // reference types above.
            createTableStmt += attrObject.getDataBaseObjectName()
                    + " BIGINT (16)";
        } else if (datatype.equals("DIRECTORYOBJECT")) {
            dataLen = attrObject.getDataLength();
            createTableStmt += attrObject.getDataBaseObjectName()
                    + " BIGINT (16)";
        } else if (datatype.equals("BOOLEAN_ARRAY")) {
            // Every *_ARRAY datatype gets the same INT (10) column, whatever the element type.
            createTableStmt += attrObject.getDataBaseObjectName() + " INT (10)";
        } else if (datatype.equals("DATE_ARRAY")) {
            createTableStmt += attrObject.getDataBaseObjectName() + " INT (10)";
        } else if (datatype.equals("INTEGER_ARRAY")) {
            createTableStmt += attrObject.getDataBaseObjectName() + " INT (10)";
        } else if (datatype.equals("LONG_ARRAY")) {
            createTableStmt += attrObject.getDataBaseObjectName() + " INT (10)";
        } else if (datatype.equals("DOUBLE_ARRAY")) {
            createTableStmt += attrObject.getDataBaseObjectName() + " INT (10)";
        } else if (datatype.equals("STRING_ARRAY")) {
            createTableStmt += attrObject.getDataBaseObjectName() + " INT (10)";
        } else if (datatype.equals("GLOBALOBJECT_ARRAY")) {
            createTableStmt += attrObject.getDataBaseObjectName() + " INT (10)";
        } else if (datatype.equals("INTERNALOBJECT_ARRAY")) {
            createTableStmt += attrObject.getDataBaseObjectName() + " INT (10)";
        } else if (datatype.equals("DATABASEOBJECT_ARRAY")) {
            createTableStmt += attrObject.getDataBaseObjectName() + " INT (10)";
        } else if (datatype.equals("DIRECTORYOBJECT_ARRAY")) {
            createTableStmt += attrObject.getDataBaseObjectName() + " INT (10)";
        }
        // A datatype that matches no branch yields an empty string, which the caller gets back
        // with no error.
        return createTableStmt;
    }

    public String getPrimaryKeyStatement(String tableName) throws Exception {
        // Run after the CREATE TABLE built from the begin and end statements, to make the ID
        // column the primary key.
        return " alter table " + tableName + " add primary key (id)";
    }

    public String getCreateIndexStatement(String tableName, String indexName,
            String indexColumns, boolean unique) throws Exception {
        // With unique false the keyword collapses to an extra space, e.g. table T, index I,
        // columns "A,B" gives "CREATE  INDEX I ON T(A,B)"; with true it gives "CREATE UNIQUE INDEX
        // I ON T(A,B)".
        return "CREATE " + (unique ? "UNIQUE" : "") + " INDEX " + indexName
                + " ON " + tableName + "(" + indexColumns + ")";

    }

    public String getAlterTableAddColumn(String tableNaem,
            AttributeObjectClientBean attrObject) throws Exception {
        // Reuses getTableAttribute with the attribute's own datatype, so the added column is
        // defined just as in CREATE TABLE; an unknown datatype gives an empty "add ()".
        return "alter TABLE " + tableNaem + " add ("
                + getTableAttribute(attrObject.getDataType(), attrObject)
                + ")";
    }

    /**
     * @return Returns the avBooleanArrayTableName.
     */
    public String getAvBooleanArrayTableName() {
        return "AVBOOLEANARRAY";
    }

    /**
     * @return Returns the avDatabaseObjectArrayTableName.
     */
    public String getAvDatabaseObjectArrayTableName() {
        return "AVDATABASEOBJECTARRAY";
    }

    /**
     * @return Returns the avDateArrayTableName.
     */
    public String getAvDateArrayTableName() {
        return "AVDATEARRAY";
    }

    /**
     * @return Returns the avDirectoryObjectArrayTableName.
     */
    public String getAvDirectoryObjectArrayTableName() {
        return "AVDIRECTORYOBJECTARRAY";
    }

    /**
     * @return Returns the avDoubleArrayTableName.
     */
    public String getAvDoubleArrayTableName() {
        return "AVDOUBLEARRAY";
    }

    /**
     * @return Returns the avGlobalobjectArrayTableName.
     */
    public String getAvGlobalobjectArrayTableName() {
        return "AVGLOBALOBJECTARRAY";
    }

    /**
     * @return Returns the avIntegerArrayTableName.
     */
    public String getAvIntegerArrayTableName() {
        return "AVINTEGERARRAY";
    }

    /**
     * @return Returns the avInternalObjectArrayTableName.
     */
    public String getAvInternalObjectArrayTableName() {
        return "AVINTERNALOBJECTARRAY";
    }

    /**
     * @return Returns the avLongArrayTableName.
     */
    public String getAvLongArrayTableName() {
        return "AVLONGARRAY";
    }

    /**
     * @return Returns the avStringArrayTableName.
     */
    public String getAvStringArrayTableName() {
        return "AVSTRINGARRAY";
    }

    /**
     * @return Returns the aVValueDatabaseName.
     */
    public String getAVValueDatabaseName() {
        return "VALUE";
    }

    /**
     * @return Returns the aVObjectIdDatabaseName.
     */
    public String getAVObjectIdDatabaseName() {
        return "OBJECTID";
    }

    /**
     * @return Returns the aVAttributeIdDatabaseName.
     */
    public String getAVAttributeIdDatabaseName() {
        return "ATTRIBUTEID";
    }

    /**
     * @return Returns the aVSequenceDatabaseName.
     */
    public String getAVSequenceDatabaseName() {
        return "SEQUENCE";
    }

    /**
     * @return Returns the statement counting the access entries of a user for an object.
     */
    public String getObjectAccessSelect() {
        // Counts the grants that give a user access to one object under one ACL. A row counts if
        // the user owns the object and the ACL has a USERID 0 entry, or does not own it and the
        // ACL has a USERID 999 entry with no revoke row for the user, or does not own it and has
        // an own entry. The seven placeholders bind in order: owner, owner, user for the revoke
        // check, owner, user, ACL id, object id.
        return "select count(*) from GLOBALOBJECT go , ACLUSERTABLE au , ACLOBJECTTABLE aot where (aot.ACLID=au.ACLID and aot.OBJECTID = go.ID and ((go.OWNER=? and au.USERID=0) or (go.OWNER != ? and au.USERID=999 and (select count(ACLID) from ACLUSERREVOKE where ACLID=aot.ACLID and USERID=?)=0) or (go.OWNER != ? and (au.USERID=?))) and au.ACLID = ? and go.ID = ?)";
    }

    /**
     * @return Returns the statement selecting the ACL ids accessible by a user.
     */
    public String getObjectAccessSelectAclId() {
        // Lists each ACL id once (via group by) that the user reaches either through a USERID 999
        // entry with no revoke row for that user or through an entry for the user; placeholders
        // are the user id twice.
        return "select ACLID from ACLUSERTABLE au where (au.USERID=999 and (select count(ACLID) from ACLUSERREVOKE where ACLID=au.ACLID and USERID=?)=0) or USERID=? group by ACLID";
    }

    // EventAssistanceStatements

    public String getEAStatement1() {
        // Deletes rows whose VALUE is 0 as well as every row created before the given cutoff.
        return "delete from EVENTASSISTANCE where VALUE=0 or CREATEDATE < ?";
    }

    public String getEAStatement3() {
        // "for update" locks the matching rows until the caller's transaction ends, so it only
        // guards anything inside a transaction.
        return "select * from EVENTASSISTANCE where ID=? and SUBID=? for update";
    }

    public String getEAStatement4() {
        // Clears bits in both bit masks: VALUE 11 (1011) with mask 2 (0010) becomes 9 (1001).
        // Placeholders are VALUE mask, CUSTOMVALUE mask, SUBID, ID.
        return "update EVENTASSISTANCE set VALUE=(VALUE & ~(?)),CUSTOMVALUE=(CUSTOMVALUE & ~(?)) where SUBID=? and ID=?";
    }

    public String getEAStatement5() {
        return "select * from EVENTASSISTANCE where SUBID=? for update";
    }

    public String getEAStatement6() {
        // Same bit clearing as getEAStatement4 but over every row with the given SUBID, whatever
        // its ID.
        return "update EVENTASSISTANCE set VALUE=(VALUE & ~(?)),CUSTOMVALUE=(CUSTOMVALUE & ~(?)) where SUBID=?";
    }

    public String getEAStatement7() {
        return "delete from EVENTASSISTANCE where ID=?";
    }

    public String getEAStatement8() {
        return "insert into EVENTASSISTANCE (ID,SUBID,VALUE,CUSTOMVALUE,CREATEDATE,TYPE,CLASSNAME) values (?,?,?,?,?,?,?)";
    }

    public String getEAStatement9() {
        return "select SUBID from EVENTASSISTANCE where ID=? for update";
    }

    public String getEAStatement10() {
        // Rebuilds VALUE from CUSTOMVALUE plus new bits instead of OR-ing into the old VALUE, so
        // earlier non-custom bits are dropped; CUSTOMVALUE 4 with bits 1 gives VALUE 5.
        return "update EVENTASSISTANCE set VALUE=(CUSTOMVALUE | ?),CREATEDATE=?,TYPE=? where ID=? and SUBID=?";
    }

    public String getEAStatement11() {
        // Adds bits to both masks and refreshes CREATEDATE and TYPE; VALUE 4 OR 1 gives 5.
        return "update EVENTASSISTANCE set VALUE=(VALUE | ?),CUSTOMVALUE=(CUSTOMVALUE | ?),CREATEDATE=?,TYPE=? where ID=? and SUBID=?";
    }

    // IndexStatements

    public String getIndexStatement4() {
        // Seeds the single ROI_SEQUENCE row at 1000; getIndexStatement6 reads it and
        // getIndexStatement7 writes back the next value.
        return "insert into INDEX_SEQUENCE_T (SEQUENCE_IDENT,SEQUENCE_ID) values ('ROI_SEQUENCE',1000)";

    }

    public String getIndexStatement5() {
        return "select ID, LENGTH, BLOCKSIZE from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?";

    }

    public String getIndexStatement6() {
        return "select SEQUENCE_ID from INDEX_SEQUENCE_T where SEQUENCE_IDENT='ROI_SEQUENCE'";

    }

    public String getIndexStatement7() {
        return "update INDEX_SEQUENCE_T set SEQUENCE_ID=? where SEQUENCE_IDENT='ROI_SEQUENCE'";

    }

    public String getIndexStatement8() {
        return "insert into INDEX_DOCUMENT_T (ID, NAME, DIRECTORY_NAME, LENGTH,BLOCKSIZE) values (?,?,?,?,?)";

    }

    public String getIndexStatement9() {
        return "select ID from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?";

    }

    public String getIndexStatement10() {
        return "delete from INDEX_CONTENT_T where DOCID=?";

    }

    public String getIndexStatement11() {
        return "delete from INDEX_DOCUMENT_T where ID=?";

    }

    public String getIndexStatement12() {
        return "select NAME from INDEX_DOCUMENT_T where DIRECTORY_NAME=?";

    }

    public String getIndexStatement12InitReadOnly() {
        // Loads name, id, length and block size of every document in one directory at once, where
        // getIndexStatement12 returns only the names.
        return "select NAME,ID,LENGTH,BLOCKSIZE from INDEX_DOCUMENT_T where DIRECTORY_NAME=?";

    }

    public String getIndexStatement13() {
        return "select NAME from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?";

    }

    public String getIndexStatement14() {
        return "select LASTMODIFIED from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?";

    }

    public String getIndexStatement15() {
        return "update INDEX_DOCUMENT_T set LASTMODIFIED=? where NAME=? and DIRECTORY_NAME=?";

    }

    public String getIndexStatement16() {
        return "update INDEX_DOCUMENT_T set NAME=? where NAME=? and DIRECTORY_NAME=?";

    }

    public String getIndexStatement18() {
        // Sets length and modification time by document ID, whereas getIndexStatement15 addresses
        // the document by name and directory.
        return "update INDEX_DOCUMENT_T set LENGTH = ?, LASTMODIFIED = ? where ID = ?";

    }

    public String getIndexStatement19() {
        return "select count(*) from INDEX_DOCUMENT_T where DIRECTORY_NAME=?";
    }

    public String getIndexStatement21() {
        return "delete from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME = ?";
    }

    public String getIndexStatement22() {
        // Walks every index document in id order together with its block size, across all
        // directories.
        return "select ID,BLOCKSIZE from index_document_t order by id";
    }
    public String getIndexStatement23(){
    	return "select count(*) from index_content_t where docid=?";
    }
    public String getIndexStatement24(){
    	// Reads one content block, identified by its block ID within a document.
    	return "select CONTENT from index_content_t where id=? and docid=?";
    }
    public String getIndexStatement25(){
    	return "update index_document_t set length=? where id=?";
    }

    // Synchronisation.
    public String getSyncStatement1() {
        // The four TOSYNC statements address a row by the triple SYNCID, LEFTID, RIGHTID; insert,
        // update, delete and select all bind it in that order.
        return "insert into TOSYNC (SYNCID,LEFTID,RIGHTID,OPERATION) values (?,?,?,?)";
    }

    public String getSyncStatement2() {
        return "update TOSYNC set OPERATION=? where SYNCID=? and LEFTID=? and RIGHTID=?";
    }

    public String getSyncStatement3() {
        return "delete from TOSYNC where SYNCID=? and LEFTID=? and RIGHTID=?";
    }

    public String getSyncStatement4() {
        return "select OPERATION from TOSYNC where SYNCID=? and LEFTID=? and RIGHTID=?";
    }

    public PreparedStatement getSyncStatement5(Connection conn, long syncId,
            long lastId, int maxRows) throws SQLException {
        // Pages through pending sync rows by SORTID: the caller passes the last SORTID it has seen
        // as lastId and gets at most maxRows newer rows, each joined to the remote id of its
        // settings relation.
        PreparedStatement pstmt = conn
                .prepareStatement("select T.SORTID,T.LEFTID,T.RIGHTID,T.OPERATION,S.REMOTEID from TOSYNC as T join RELATIONOBJECT as R on T.LEFTID=R.LEFTOBJECT and T.SYNCID=R.RIGHTOBJECT join AGORUMCORESYNCSETTINGSRELATION as S on S.ID=R.ID where T.SYNCID=? and T.SORTID>? order by T.SORTID asc limit ?");
        pstmt.setLong(1, syncId);
        pstmt.setLong(2, lastId);
        pstmt.setInt(3, maxRows);

        return (pstmt);
    }

    public PreparedStatement getSyncStatement6(Connection conn, long syncId,
            long lastId, int maxRows) throws SQLException {
        PreparedStatement pstmt = conn
                .prepareStatement("select S.ID,G.ID,S.REMOTEID from GLOBALOBJECT as G join RELATIONOBJECT as R on G.ID=R.LEFTOBJECT join AGORUMCORESYNCSETTINGSRELATION as S on R.ID=S.ID where G.UPDATEDATE>S.LASTSYNCDATE and G.LOCKSTATE=? and RIGHTOBJECT=? and S.ID>? order by S.ID asc limit ?");
        // The first placeholder is always bound to 0 for LOCKSTATE; rows qualify when the object
        // changed after the relation's LASTSYNCDATE, and paging runs on the relation ID S.ID like
        // getSyncStatement5 runs on SORTID.
        pstmt.setInt(1, 0);
        pstmt.setLong(2, syncId);
        pstmt.setLong(3, lastId);
        pstmt.setInt(4, maxRows);

        return (pstmt);
    }

    public void indexDBOutputStreamUpdateContent(Connection conn,
            byte[] internBuffer, long endPointer, long id, long contentId)
            throws java.io.IOException {
        PreparedStatement pstmt = null;
        try {
            pstmt = conn
                    .prepareStatement("update INDEX_CONTENT_T set CONTENT = ? where DOCID = ? and ID = ?");
            // Only the first endPointer bytes of the buffer are sent as the block content; the
            // long is narrowed to int for the stream and the length.
            ByteArrayInputStream bais = new ByteArrayInputStream(internBuffer,
                    0, (int) endPointer);
            pstmt.setBinaryStream(1, bais, (int) endPointer);
            pstmt.setLong(2, id);
            pstmt.setLong(3, contentId);
            pstmt.executeUpdate();
            // Closing and nulling here means the finally block only closes the statement when an
            // exception left it open.
            pstmt.close();
            pstmt = null;
        } catch (SQLException e) {
            // The SQL error is printed and replaced by an IOException with a fixed message, so
            // callers working as streams only need to handle IOException.
            e.printStackTrace(System.err);
            throw new java.io.IOException(
                    "Fehler in IndexDBOutputStream.writeBuffer");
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
     * Inserts a new content block: seqId becomes the block's row ID and id the owning document,
     * with the first endPointer bytes of the buffer as content.
     */
    public void indexDBOutputStreamInsertContent(Connection conn,
            byte[] internBuffer, long endPointer, long seqId, long id)
            throws java.io.IOException {
        PreparedStatement pstmt = null;
        try {
            pstmt = conn
                    .prepareStatement("insert into INDEX_CONTENT_T (ID, DOCID, CONTENT) values (?,?,?)");
            ByteArrayInputStream bais = new ByteArrayInputStream(internBuffer,
                    0, (int) endPointer);
            pstmt.setLong(1, seqId);
            pstmt.setLong(2, id);
            pstmt.setBinaryStream(3, bais, (int) endPointer);
            pstmt.executeUpdate();
            pstmt.close();
            pstmt = null;
        } catch (SQLException e) {
            e.printStackTrace(System.err);
            throw new java.io.IOException(
                    "Fehler in IndexDBOutputStream.writeBuffer");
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

    public void contentEJBMoveOrCopyContent(Connection conn, Long sourceDocId,
            Long destinationDocId, boolean isMove, String sourceTableName,
            String destinationTableName) throws Exception {
        PreparedStatement pstmt = null;
        PreparedStatement pstmtSo = null;
        PreparedStatement pstmtDe = null;
        ResultSet rs = null;
        try {

            // Source and destination table names are pasted into the SQL text as given, so they
            // must be valid table identifiers; only ids are bound as parameters.
            pstmt = conn.prepareStatement("select id from " + sourceTableName
                    + " where docid=?");
            pstmt.setLong(1, sourceDocId.longValue());
            rs = pstmt.executeQuery();
            if (rs != null) {
                pstmtSo = conn.prepareStatement("select content from "
                        + sourceTableName + " where docid=? and id=?");
                pstmtSo.setLong(1, sourceDocId.longValue());

                // is the destination object empty?
                pstmtDe = conn.prepareStatement("select count(*) from "
                        + destinationTableName + " where docid=?");
                pstmtDe.setLong(1, destinationDocId.longValue());
                // The destination is counted first so that the delete below only runs when it
                // already holds blocks; either way it ends up empty before the copy.
                ResultSet rs1 = pstmtDe.executeQuery();
                rs1.next();
                int count = rs1.getInt(1);
                rs1.close();
                rs1 = null;

                // delete if not empty
                if (count > 0) {
                    pstmtDe.close();
                    pstmtDe = null;
                    pstmtDe = conn.prepareStatement("delete from "
                            + destinationTableName + " where docid=?");
                    pstmtDe.setLong(1, destinationDocId.longValue());
                    pstmtDe.execute();
                }
                pstmtDe.close();
                pstmtDe = null;
                // One insert statement is prepared and reused for every block, with only its
                // parameters changed per row.
                pstmtDe = conn.prepareStatement("insert into "
                        + destinationTableName
                        + " (ID, DOCID, CONTENT) values (?, ?, ?)");

                boolean delete = false;
                // copy the blocks one by one
                while (rs.next()) {
                    // The delete flag is set inside the loop, so a move of a document with no
                    // source blocks never issues the source delete.
                    if (isMove) {
                        delete = true;
                    }
                    long id = rs.getLong(1);
                    pstmtSo.setLong(2, id);
                    // Each block is loaded on its own by docid and id, which keeps one block in
                    // memory at a time instead of the whole document.
                    ResultSet rsSo = pstmtSo.executeQuery();
                    rsSo.next();
                    byte[] buffer = rsSo.getBytes(1);
                    int len = buffer.length;
                    rsSo.close();
                    rsSo = null;
                    // Blocks keep their source ID under the destination docid, e.g. blocks 1, 2, 3
                    // of docid 5 become rows (1, 9), (2, 9), (3, 9) when copied to docid 9, so
                    // block order is preserved.
                    pstmtDe.setLong(1, id);
                    ByteArrayInputStream bais = new ByteArrayInputStream(
                            buffer, 0, len);
                    pstmtDe.setLong(2, destinationDocId.longValue());
                    pstmtDe.setBinaryStream(3, bais, len);
                    pstmtDe.execute();

                }
                pstmtSo.close();
                pstmtSo = null;

                pstmtDe.close();
                pstmtDe = null;

                // in case of move: delete blocks no
                // longer
                // needed...
                if (delete) {
                    // Source blocks are removed only after every block has been inserted, so a
                    // failure during copying leaves the source intact.
                    pstmtSo = conn.prepareStatement("delete from "
                            + sourceTableName + " where docid=?");
                    pstmtSo.setLong(1, sourceDocId.longValue());
                    pstmtSo.execute();
                    pstmtSo.close();
                    pstmtSo = null;
                }
            }
        } catch (Exception e) {
            // Any failure is printed and passed to ExceptionUtils.handleException, which decides
            // whether the caller sees it.
            e.printStackTrace(System.err);
            ExceptionUtils.handleException(e);
        } finally {
            try {
                // Each close sits in its own try so a failure closing the result set still lets
                // the statement be closed.
                rs.close();
                rs = null;
            } catch (Exception e) {
            }
            try {
                pstmt.close();
                pstmt = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes a single block: the first len bytes of buffer go in as CONTENT under the given block
     * ID and document id.
     */
    public void contentEJBMoveContent(Connection conn, String tableName,
            long id, Long docId, byte[] buffer, int len) throws Exception {
        PreparedStatement pstmtDe = null;
        try {
            pstmtDe = conn.prepareStatement("insert into " + tableName
                    + " (ID, DOCID, CONTENT) values (?, ?,?)");
            pstmtDe.setLong(1, id);
            pstmtDe.setLong(2, docId.longValue());
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer, 0, len);
            pstmtDe.setBinaryStream(3, bais, len);
            pstmtDe.execute();
            pstmtDe.close();
            pstmtDe = null;

        } finally {
            try {
                if (pstmtDe != null) {
                    pstmtDe.close();
                    pstmtDe = null;
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Inserts one block whose ID is blockNumber, taking its bytes and length from the transfer
     * bean; it always inserts, so an existing block with the same ID and DOCID is not overwritten
     * here.
     */
    public void contentEJBTransferContent(Connection conn, String tableName,
            long blockNumber, Long id, ContentTransferBean ctb)
            throws Exception {
        PreparedStatement pstmt = null;

        try {
            pstmt = conn.prepareStatement("insert into " + tableName
                    + " (ID, DOCID, CONTENT) values (?, ?,?)");
            pstmt.setLong(1, blockNumber);
            pstmt.setLong(2, id.longValue());
            ByteArrayInputStream bais = new ByteArrayInputStream(
                    ctb.getBuffer(), 0, ctb.getBufferLength());
            pstmt.setBinaryStream(3, bais, ctb.getBufferLength());

            pstmt.execute();
            bais = null;
        }

        finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception e) {
            }
        }
        return;
    }

    public void contentEJBTransferContentUpdate(Connection conn,
            String tableName, boolean update, long blockNumber, Long id,
            ContentTransferBean ctb) throws Exception {
        PreparedStatement pstmt = null;

        try {
            String statement;
            // Insert and update bind the same values in a different order: insert takes ID, DOCID,
            // CONTENT, while update takes CONTENT first, then DOCID and ID in the where clause.
            if (!update) {
                statement = "insert into " + tableName
                        + " (ID, DOCID, CONTENT) values (?, ?,?)";
                pstmt = conn.prepareStatement(statement);
                pstmt.setLong(1, blockNumber);
                pstmt.setLong(2, id.longValue());
                ByteArrayInputStream bais = new ByteArrayInputStream(
                        ctb.getBuffer(), 0, ctb.getBufferLength());
                pstmt.setBinaryStream(3, bais, ctb.getBufferLength());
            } else {
                // overwrite the content of the existing block
                statement = "update " + tableName
                        + " set CONTENT=? where DOCID = ? and ID = ?";
                pstmt = conn.prepareStatement(statement);
                ByteArrayInputStream bais = new ByteArrayInputStream(
                        ctb.getBuffer(), 0, ctb.getBufferLength());
                pstmt.setBinaryStream(1, bais, ctb.getBufferLength());
                pstmt.setLong(2, id.longValue());
                pstmt.setLong(3, blockNumber);

            }
            pstmt.execute();

        }

        finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception e) {
            }
        }
        return;
    }

    /**
     * Estimates the database size as the sum of index and data length over all tables reported by
     * "show table status" for the connection's current database.
     */
    public long getDbSize(Connection conn) throws Exception {
        PreparedStatement pstmt = null;
        long totalBytes = 0;
        try {
            pstmt = conn.prepareStatement("show table status");
            ResultSet rs = pstmt.executeQuery();
            if (rs != null) {
                while (rs.next()) {
                    try {
                        // Reading errors on a single row are swallowed, so that table simply adds
                        // nothing to the total instead of failing the whole sum.
                        long indLen = rs.getLong("Index_length");
                        long datLen = rs.getLong("Data_length");
                        totalBytes = totalBytes + indLen + datLen;
                    } catch (Exception ex) {

                    }
                }
                rs.close();
                rs = null;
            }
            pstmt.close();
            pstmt = null;

        } finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
            } catch (Exception e) {
            }
        }
        return (totalBytes);
    }

    /**
     * Doubles every unescaped percent sign and keeps escaped ones: "a\%b%c" becomes "a\%b%%c".
     * Strings that are null or have no "%" are returned as they are.
     */
    public String replaceWildCards(String s) throws Exception {
        String sNew = s;
        if (sNew != null && sNew.indexOf('%') >= 0) {
            // The pattern matches a backslash followed by "%"; hiding these behind the marker
            // first keeps the next replacement from doubling them.
            sNew = sNew.replaceAll("\\\\%", DO_NOT_REPLACE);
            sNew = sNew.replaceAll("\\%", "%%");
            sNew = sNew.replaceAll(DO_NOT_REPLACE, "\\\\%");
        }

        return (sNew);
    }

    /**
     * Reverses replaceWildCards: "%%" becomes "%", while escaped "\%" is protected by the marker,
     * so "a\%b%%c" becomes "a\%b%c".
     */
    public String unescapeWildCards(String s) throws Exception {
        String sNew = s;
        if (sNew != null && sNew.indexOf('%') >= 0) {
            sNew = sNew.replaceAll("\\\\%", DO_NOT_REPLACE);
            sNew = sNew.replaceAll("\\%\\%", "%");
            sNew = sNew.replaceAll(DO_NOT_REPLACE, "\\\\%");
        }

        return (sNew);
    }

    /**
     * For MySQL the value comes back unchanged, whatever the qualifier or the case flag.
     */
    public String escapeWildCards(String value, int qualifier,
            boolean caseInsensitive) throws Exception {
        return value;
    }

    /**
     * mySql benötigt als Datentyp bei lower ein String, deshalb wird der String
     * explizit umgewandelt.
     * 
     * @param tablename the table name
     * @param attributename the attribute name
     * @return prefix and suffix to wrap the column with
     * @throws Exception
     */
    public String[] getLower(String tablename, String attributename)
            throws Exception {

        // GlobalObject.Name is used without lower/cast
        boolean returnLower = true;

        // Callers wrap a column as prefix + column + suffix, giving "lower(cast(col as char))";
        // only the pair GlobalObject and Name, matched without regard to case, gets two empty
        // strings and so the plain column.
        if (tablename != null
                && attributename != null
                && tablename.equalsIgnoreCase("GlobalObject")
                && attributename.equalsIgnoreCase("Name")) {
            returnLower = false;
        }

        String[] lower = new String[2];

        if (returnLower) {
            lower[0] = "lower(cast(";
            lower[1] = " as char))";
        } else {
            lower[0] = "";
            lower[1] = "";
        }

        return lower;
    }

    public String getCryptKeyStatementInsertKeys() {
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
     * Builds the union of seen and unseen mails of a mailbox, ordered by uid
     * descending.
     */
    public String getImapMailboxAllMails(int amountOfClassIds,
            Long selectFromDate, boolean isAdmin) {

        // Builds the class filter with one placeholder per class id: 3 gives "roi_0.CLASSID=? OR
        // roi_0.CLASSID=? OR roi_0.CLASSID=?". The separator is only set after the first item, so
        // it appears between items and never at the front.
        StringBuffer classIds = new StringBuffer();
        String clause = null;
        for (int i = 0; i < amountOfClassIds; i++) {
            if (clause != null) {
                classIds.append(clause);
            } else {
                clause = " OR ";
            }
            classIds.append("roi_0.CLASSID=?");
        }

        StringBuffer selectStmt = new StringBuffer();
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

        // Non-admin queries join the ACL tables so the access conditions below can be checked;
        // admins see every matching mail without them.
        if (!isAdmin) {
            selectStmt.append(", ACLUSERTABLE roi_au, ");
            selectStmt.append("ACLOBJECTTABLE roi_aot");
        }

        selectStmt.append(" where ");
        selectStmt.append("roi_1.ID=io.ID and ");
        selectStmt.append("roi_1.LEFTOBJECT=? and ");

        // The date placeholder only exists when selectFromDate is given, so the caller must bind
        // parameters by the same rule. Per branch the order is: left object, optional date,
        // deletor, class ids, five ACL values for non-admins, access user.
        if (selectFromDate != null) {
            selectStmt.append("roi_0.CREATEDATE>=? and ");
        }

        selectStmt.append("(roi_0.DELETOR=0 or roi_0.DELETOR=?) ");
        selectStmt.append("and ");
        selectStmt
                .append("((");
        selectStmt.append(classIds);
        selectStmt
                .append(") AND roi_2.ID=roi_1.ID AND roi_1.RIGHTOBJECT=roi_0.ID AND roi_0.id=roi_3.id) ");

        // Same three access rules as getObjectAccessSelect, with placeholders owner, owner, user
        // for the revoke check, owner, user.
        if (!isAdmin) {
            selectStmt.append("and ");
            selectStmt.append("(roi_aot.ACLID=roi_au.ACLID and roi_aot.OBJECTID=roi_0.ID ");
            selectStmt.append("and ");
            selectStmt.append("( ");
            selectStmt.append("(roi_0.OWNER=? and roi_au.USERID=0) ");
            selectStmt.append("or ");
            selectStmt
                    .append("(roi_0.OWNER!=? and roi_au.USERID=999 and (select count(ACLID) from acluserrevoke where ACLID=roi_aot.ACLID and USERID=?)=0) ");
            selectStmt.append("or ");
            selectStmt
                    .append("(roi_0.OWNER!=? and (roi_au.USERID=?)))) ");
        }

        // A mail counts as seen (seen = 1) when the user has an access record for it dated after
        // the document's last content change.
        selectStmt.append("and ");
        selectStmt.append("EXISTS (select fdo.id from ");
        selectStmt.append("FOLDERDOCUMENTOBJECT fdo, ACCESSCOUNTERUSEROBJECT acuo1 ");
        selectStmt.append("where ");
        selectStmt
                .append("roi_0.id=fdo.id and acuo1.ACCESSUSER=? AND acuo1.referenceobject=fdo.id ");
        selectStmt.append("and acuo1.lastaccessdate>fdo.LASTCONTENTMODIFYDATE)");
        selectStmt.append(") ");

        // The second branch repeats the first with the same placeholders but NOT EXISTS and seen =
        // 0, so each mail lands in exactly one branch and every parameter is bound twice.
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

        if (selectFromDate != null) {
            selectStmt.append("roi_0.CREATEDATE>=? and ");
        }

        selectStmt.append("(roi_0.DELETOR=0 or roi_0.DELETOR=?) ");
        selectStmt.append("and ");
        selectStmt
                .append("((");
        selectStmt.append(classIds);
        selectStmt
                .append(") AND roi_2.ID=roi_1.ID AND roi_1.RIGHTOBJECT=roi_0.ID AND roi_0.id=roi_3.id) ");

        if (!isAdmin) {
            selectStmt.append("and ");
            selectStmt.append("(roi_aot.ACLID=roi_au.ACLID and roi_aot.OBJECTID=roi_0.ID ");
            selectStmt.append("and ");
            selectStmt.append("( ");
            selectStmt.append("(roi_0.OWNER=? and roi_au.USERID=0) ");
            selectStmt.append("or ");
            selectStmt
                    .append("(roi_0.OWNER!=? and roi_au.USERID=999 and (select count(ACLID) from acluserrevoke where ACLID=roi_aot.ACLID and USERID=?)=0) ");
            selectStmt.append("or ");
            selectStmt
                    .append("(roi_0.OWNER!=? and (roi_au.USERID=?)))) ");
        }

        selectStmt.append("and ");
        selectStmt.append("NOT EXISTS (select fdo.id from ");
        selectStmt.append("FOLDERDOCUMENTOBJECT fdo, ACCESSCOUNTERUSEROBJECT acuo1 ");
        selectStmt.append("where ");
        selectStmt
                .append("roi_0.id=fdo.id and acuo1.ACCESSUSER=? AND acuo1.referenceobject=fdo.id ");
        selectStmt.append("and acuo1.lastaccessdate>fdo.LASTCONTENTMODIFYDATE)) ");

        // Sorting by the relation id alias uidac puts the newest relations first, across both
        // branches.
        selectStmt.append("order by uidac desc");

        return (selectStmt.toString());

    }

    public String getCredentialManagerSelect() {
        // Returns the number of rows that match both the distinguished name and the password
        // value, so 0 means no match.
        return "select count(*) from ROICREDENTIALMANAGER where DISTINGUISHEDNAME = ? and (PASSWORD = ?)";

    }

    public String getQualifierStatement(int qual, boolean isCI) {
        return getQualifierStatement(qual, isCI, null);

    }

    /**
     * Maps a qualifier code to a comparison fragment: 0 "=", 1 "<", 2 "<=", 3 ">", 4 ">=", 5 "!=",
     * 6 IS NULL, 7 IS NOT NULL, 8 like, 9 not like, 10 in, 11 not in. Any other code returns null.
     */
    public String getQualifierStatement(int qual, boolean isCI, String attrValue) {
        String retQual = null;
        if (qual == 0) {
            retQual = "= ?";
        } else if (qual == 1) {
            retQual = "< ?";
        } else if (qual == 2) {
            retQual = "<= ?";
        }

        // A second chain begins here; codes 0 to 2, already set above, match none of its branches,
        // so their value is kept.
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
            // The value list is inserted as text, e.g. "1,2,3" gives " in (1,2,3) "; through the
            // two-argument overload attrValue is null and the text becomes " in (null) ".
            retQual = " in (" + attrValue + ") ";
        } else if (qual == 11) {
            retQual = " not in (" + attrValue + ") ";
        }

        return retQual;
    }

    public String getDistinctByGroupBy() {
        // An empty string and a null are returned by these two methods, and callers may treat the
        // two differently.
        return "";
    }

    public String getDistinct() {
        return null;
    }

    public byte[] getBlob(ResultSet rs) throws SQLException {
        // Reads the blob in column 1 of the current row; length is narrowed to int, and getBytes
        // counts positions from 1.
        Blob blob = rs.getBlob(1);

        // Die ursprüngliche Länge wird ausgelesen
        int len = (int) blob.length();

        // Das BLOB wird in das aktuelle Byte-Array geschrieben
        return blob.getBytes(1, len);
    }

    public void deleteTables(Connection conn, String delTables,
            String delTablesFrom, String delWhere, ArrayList delTableAL, Long id)
            throws SQLException {
        // Uses MySQL's multi-table delete "delete <tables> from <joins> <where>", so rows of
        // several tables go in one statement; only the first placeholder in delWhere is bound, to
        // id.
        String stmt = "delete " + delTables + " from " + delTablesFrom + " "
                + delWhere;
        PreparedStatement pstmtDel = conn.prepareStatement(stmt);
        pstmtDel.setLong(1, id.longValue());
        pstmtDel.execute();

        pstmtDel.close();
        pstmtDel = null;
    }

    /**
     * Joins the elements with commas inside concat: {"a", "b"} gives "concat(a,b)". A null array
     * gives an empty string, an empty array gives "concat()".
     */
    public String buildConcat(String[] elements) {
        String retS = "";
        String colon = "";
        if (elements != null) {
            retS = "concat(";
            int len = elements.length;
            for (int i = 0; i < len; i++) {
                retS += colon + elements[i];
                colon = ",";
            }
            retS += ")";
        }
        return retS;
    }

    public String buildConcatIf(String[] elements, boolean[] withIf) {
        String retS = "";
        String colon = "";
        if (elements != null) {
            retS = "concat(";
            int len = elements.length;
            for (int i = 0; i < len; i++) {

                // withIf must be at least as long as elements; a flagged element is wrapped so
                // that it only contributes when its length is above 0, e.g. "if (length(b) > 0, b,
                // '')".
                if (withIf[i] == false) {
                    retS += colon + elements[i];
                } else {
                    retS += colon + "if (length(" + elements[i] + ") > 0, "
                            + elements[i] + ", '')";
                }
                colon = ",";
            }
            retS += ")";
        }
        return retS;
    }

    public String buildCIWhere(String field, String value) {
        // The column is lowered after a cast to char, and value is appended as given, so the
        // caller supplies a placeholder or a lowered, quoted pattern.
        return "lower(cast(" + field + " as char)) like " + value;
    }

    public String buildIf(String stmt, String trueValue, String falseValue) {
        // Builds MySQL's if function: ("a>0", "1", "0") gives "if(a>0, 1, 0)".
        return "if(" + stmt + ", " + trueValue + ", " + falseValue + ")";
    }

    public String buildLength(String field) {
        return "length(" + field + ")";
    }

    public String getTextComparator() {
        return "=";
    }

    public String castLongToString(String s) {
        // The expression is returned unchanged: no cast is put around a long column before it is
        // compared as a string.
        return s;
    }

    /**
     * Turns off binary logging for this session only when the server reports it as on, and returns
     * true in that case, so callers know a later enableReplication is needed.
     */
    public boolean disableReplication(Connection conn) throws SQLException {
        String activated = null;
        boolean disabled = false;

        String sql = "show variables like 'LOG_BIN'";

        try (PreparedStatement pstmt = conn.prepareStatement(sql);
                ResultSet rSet = pstmt.executeQuery();) {

            if (rSet.next()) {
                // The server reports the variable in a column named Value; it is lowered so "ON"
                // and "on" compare the same.
                activated = rSet.getString("Value").toLowerCase();
            }
        }

        // When logging is off or the variable is missing, nothing is changed and false is
        // returned.
        if ((activated != null) && ("on".equals(activated))) {
            disabled = true;
            sql = "set sql_log_bin=0";

            try (PreparedStatement pstmt2 = conn.prepareStatement(sql);) {
                pstmt2.execute();
            }

        }

        return disabled;
    }

    /**
     * Mirror of disableReplication: sets sql_log_bin back to 1 for the session, but only when the
     * server has binary logging enabled, and reports whether it did.
     */
    public boolean enableReplication(Connection conn) throws SQLException {
        String activated = null;
        boolean enabled = false;

        String sql = "show variables like 'LOG_BIN'";

        try (PreparedStatement pstmt = conn.prepareStatement(sql);
                ResultSet rSet = pstmt.executeQuery();) {

            if (rSet.next()) {
                activated = rSet.getString("Value").toLowerCase();
            }
        }

        if ((activated != null) && ("on".equals(activated))) {
            enabled = true;

            sql = "set sql_log_bin=1";

            try (PreparedStatement pstmt2 = conn.prepareStatement(sql);) {
                pstmt2.execute();
            }

        }

        return enabled;
    }

    /**
     * Returns a prepared and bound statement that the caller executes and closes. Rows come in
     * ascending sortid starting at minSortId; a maxAmount of 0 or less adds no limit.
     */
    public PreparedStatement getGenericMultiQueueSelect(Connection conn,
            Long id, String ident, long maxAmount, long minSortId)
            throws SQLException {
        String select = null;
        if (id == null) {
            select = "select id, sortid, ident, data from genericmultiqueue where ident=? and sortid >= ? order by sortid asc";
        } else {
            select = "select id, sortid, ident, data from genericmultiqueue where id=? and ident=? and sortid >= ? order by sortid asc";
        }
        if (maxAmount > 0) {
            select = select + " limit " + maxAmount;
        }
        PreparedStatement pstmt = conn.prepareStatement(select);
        // The placeholder order depends on whether id is given, so binding follows the same branch
        // as building the text: id, ident, minSortId, or only ident, minSortId.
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

    /**
     * The table name is used as a LIKE pattern inside quotes, so "_" and "%" in it match any
     * characters; true means at least one table matched.
     */
    public boolean tableExists(Connection connection, String tableName)
            throws SQLException {
        boolean b = false;
        try (PreparedStatement pstmt = connection
                .prepareStatement("show tables like '" + tableName + "'");
                ResultSet rSet = pstmt.executeQuery();) {
            if (rSet.next()) {
                b = true;
            }
        }
        return b;

    }

    /**
     * Builds a full query and always appends the limit: columns "a", tables "T", clauses "x=1",
     * order "a" and 10 give "select a from T where x=1 order by a limit 10". A null clause or
     * order leaves out that part.
     */
    @Override
    public String limitQuery(
    		final String columns,
    		final String tables, 
    		final String clauses,
    		final String order, 
    		final long limit) {
    	
    	final StringBuilder query = new StringBuilder();
	    query.append("select ");
	    query.append(columns);
	    query.append(" from ");
	    query.append(tables);
	    if(clauses != null) {
		    query.append(" where ");
		    query.append(clauses);
	    }
	    if(order != null) {
		    query.append(" order by ");
		    query.append(order);
	    }
	    query.append(" limit ");
	    query.append(limit);
    	return query.toString();
    }
}
