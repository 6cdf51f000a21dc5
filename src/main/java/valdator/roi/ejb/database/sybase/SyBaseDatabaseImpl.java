/*
 * Provides the Sybase form of the SQL used by the database layer: DDL fragments for tables,
 * columns and indexes; fixed statement texts for event assistance, index storage, sync queues,
 * crypt keys and credential checks; and helpers that build concatenations, conditionals,
 * qualifiers and row-limited queries. Most methods only return SQL text, and the caller prepares
 * it and binds its placeholders in the order the text defines. A few methods prepare statements on
 * the passed connection, bind the parameters and return them, leaving execution and closing to the
 * caller. The content methods write byte blocks into (ID, DOCID, CONTENT) tables through streamed
 * binary parameters and close their own statements. The class declares no fields, so each result
 * depends only on the arguments.
 */
package valdator.roi.ejb.database.sybase;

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

/**
 * Row limits in this dialect are written as TOP inside the statement rather than appended to it,
 * so limit() leaves a query untouched, supportsLimit() reports false, and limitQuery and several
 * statement builders place TOP themselves.
 */
public class SyBaseDatabaseImpl extends BaseDatabaseImpl {

  @Override
  public String limit(String query, int count){
    // The count is ignored and the query comes back unchanged; limiting is done through limitQuery
    // or through statements that already carry a TOP placeholder.
    return query;
  }

  @Override
  public String getDBName(){
    return "sybase";
  }

  @Override
  public boolean supportsLimit(){
    return false;
  }

  @Override
  public int getDbInterfaceKey(){
    return 4;
  }

  @Override
  public String getCreateTableBeginStatement(final String tableName) throws Exception{
    // The parenthesis is left open after the ID column, so callers append column fragments from
    // getTableAttribute and must add the closing parenthesis to get valid DDL.
    return "CREATE TABLE " + tableName + " (ID BIGINT NOT NULL";
  }

  @Override
  public String getTableAttribute(final String datatype,
                                  final AttributeObjectClientBean attrObject) throws Exception{
    // Maps a type name to one "NAME TYPE NULL" column fragment, or to an empty string when no
    // branch matches. For example, STRING with data length 255 and database object name TITLE
    // gives "TITLE VARCHAR (255) NULL". A null datatype throws NullPointerException at the first
    // equals call.
    String createTableStmt = "";
    // STRING is tested by its own if, and the next chain starts at CISTRING; for STRING none of
    // that chain matches, so the fragment is appended once only.
    if (datatype.equals("STRING")){
      final int dataLen = attrObject.getDataLength();
      createTableStmt += (attrObject.getDataBaseObjectName() + " VARCHAR (" + dataLen + ") NULL");
    }
    if (datatype.equals("CISTRING")){
      final int dataLen = attrObject.getDataLength();
      createTableStmt += (attrObject.getDataBaseObjectName() + " VARCHAR (" + dataLen + ") NULL");
    }
    else if (datatype.equals("LONGTEXT")){
      // LONGTEXT has no length and becomes an unbounded LONG VARCHAR, unlike STRING and CISTRING,
      // which take their size from getDataLength.
      createTableStmt += (attrObject.getDataBaseObjectName() + " LONG VARCHAR NULL");
    }else if (datatype.equals("LONG")){
      createTableStmt += (attrObject.getDataBaseObjectName() + " BIGINT NULL");
    }else if (datatype.equals("BOOLEAN")){
      // BOOLEAN has no native column type here and is stored as INTEGER.
      createTableStmt += (attrObject.getDataBaseObjectName() + " INTEGER NULL");
    }else if (datatype.equals("INTEGER")){
      createTableStmt += (attrObject.getDataBaseObjectName() + " INTEGER NULL");
    }else if (datatype.equals("DOUBLE")){
      createTableStmt += (attrObject.getDataBaseObjectName() + " DOUBLE NULL");
    }else if (datatype.equals("DATABASEOBJECT")){
      // Object references of every kind, and DATE as well, are stored as BIGINT, so dates in these
      // tables are numeric values, not native date columns.
      createTableStmt += (attrObject.getDataBaseObjectName() + " BIGINT NULL");
    }else if (datatype.equals("GLOBALOBJECT")){
      createTableStmt += (attrObject.getDataBaseObjectName() + " BIGINT NULL");
    }else if (datatype.equals("INTERNALOBJECT")){
      createTableStmt += (attrObject.getDataBaseObjectName() + " BIGINT NULL");
    }else if (datatype.equals("DATE")){
      createTableStmt += (attrObject.getDataBaseObjectName() + " BIGINT NULL");
    }
    else if (datatype.equals("DIRECTORYOBJECT")){
      createTableStmt += (attrObject.getDataBaseObjectName() + " BIGINT NULL");
    }
    else if (datatype.equals("BOOLEAN_ARRAY")){
      // Each array type, whatever its element type, gets only a plain INTEGER column in the owning
      // table.
      createTableStmt += (attrObject.getDataBaseObjectName() + " INTEGER NULL");
    }
    else if (datatype.equals("DATE_ARRAY")){
      createTableStmt += (attrObject.getDataBaseObjectName() + " INTEGER NULL");
    }
    else if (datatype.equals("INTEGER_ARRAY")){
      createTableStmt += (attrObject.getDataBaseObjectName() + " INTEGER NULL");
    }
    else if (datatype.equals("LONG_ARRAY")){
      createTableStmt += (attrObject.getDataBaseObjectName() + " INTEGER NULL");
    }
    else if (datatype.equals("DOUBLE_ARRAY")){
      createTableStmt += (attrObject.getDataBaseObjectName() + " INTEGER NULL");
    }
    else if (datatype.equals("STRING_ARRAY")){
      createTableStmt += (attrObject.getDataBaseObjectName() + " INTEGER NULL");
    }
    else if (datatype.equals("GLOBALOBJECT_ARRAY")){
      createTableStmt += (attrObject.getDataBaseObjectName() + " INTEGER NULL");
    }
    else if (datatype.equals("INTERNALOBJECT_ARRAY")){
      createTableStmt += (attrObject.getDataBaseObjectName() + " INTEGER NULL");
    }
    else if (datatype.equals("DATABASEOBJECT_ARRAY")){
      createTableStmt += (attrObject.getDataBaseObjectName() + " INTEGER NULL");
    }
    else if (datatype.equals("DIRECTORYOBJECT_ARRAY")){
      createTableStmt += (attrObject.getDataBaseObjectName() + " INTEGER NULL");
    }
    return createTableStmt;
  }

  @Override
  public String getPrimaryKeyStatement(final String tableName) throws Exception{
    // The leading space lets this text be appended directly to other SQL; the key always covers
    // the id column that getCreateTableBeginStatement declares NOT NULL.
    return " alter table " + tableName + " add primary key (id)";
  }

  @Override
  public String getCreateIndexStatement(final String tableName,
                                        final String indexName,
                                        final String indexColumns,
                                        final boolean unique) throws Exception{
    // A non-unique index yields "CREATE  INDEX" with two spaces; for example ("DOC", "IX1",
    // "NAME", true) gives "CREATE UNIQUE INDEX IX1 ON DOC(NAME)".
    return "CREATE " + (unique ? "UNIQUE" : "") + " INDEX " + indexName + " ON "
           + tableName + "(" + indexColumns + ")";
  }

  @Override
  public String getAlterTableAddColumn(final String tableNaem,
                                       final AttributeObjectClientBean attrObject) throws Exception{
    // Reuses getTableAttribute with the attribute's own data type, so the added column gets the
    // same definition as at table creation; an unmatched type leaves the parentheses empty.
    return "alter TABLE " + tableNaem + " add (" + getTableAttribute(attrObject.getDataType(),
                                                                     attrObject) + ")";
  }

  @Override
  public String getAvBooleanArrayTableName(){
    // The array table names and the four column names below are fixed upper-case constants for
    // this dialect.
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

  //SQL-Statements EventAssistence

  @Override
  public String getObjectAccessSelect(){
    // Counts matching rows for one ACL and one object, so a count above zero means the access test
    // passed. Bind seven values in order: owner test, owner exclusion, revoke user, owner
    // exclusion, direct user, ACLID, object ID. A row matches if the owner row has USERID 0, or a
    // USERID 999 row has no ACLUSERREVOKE entry for the user, or a row names the user directly.
    return "select count(*) from GLOBALOBJECT go , ACLUSERTABLE au , ACLOBJECTTABLE aot"
           + " where "
           + "(aot.ACLID=au.ACLID and aot.OBJECTID = go.ID and "
           + "((go.OWNER=? and au.USERID=0) or (go.OWNER != ? and au.USERID=999 and (select count(ACLID) from ACLUSERREVOKE where ACLID=aot.ACLID and USERID=?)=0) or (go.OWNER != ? and (au.USERID=?))) and "
           + "au.ACLID = ? and go.ID = ?)";
  }

  @Override
  public String getObjectAccessSelectAclId(){
    // Bind the revoke-check user first and the direct user second; GROUP BY returns each ACLID
    // once even when both conditions match it.
    return "select ACLID from ACLUSERTABLE au where (au.USERID=999 and (select count(ACLID) from ACLUSERREVOKE where ACLID=au.ACLID and USERID=?)=0) or USERID=? group by ACLID";
  }

  @Override
  public String getEAStatement1(){
    // Removes every row whose VALUE has dropped to 0 and also any row created before the bound
    // date, whatever its value.
    return "delete from EVENTASSISTANCE where VALUE=0 or CREATEDATE < ?";
  }

  @Override
  public String getEAStatement3(){
    // FOR UPDATE locks the selected row for the current transaction before the bit updates below
    // change it.
    return "select * from EVENTASSISTANCE where ID=? and SUBID=? for update";
  }

  @Override
  public String getEAStatement4(){
    // Clears the bound masks from both columns; for example VALUE 13 (1101) with mask 4 (0100)
    // becomes 9 (1001). Bind the VALUE mask, the CUSTOMVALUE mask, SUBID, then ID.
    return "update EVENTASSISTANCE set VALUE=(VALUE & ~(?)),CUSTOMVALUE=(CUSTOMVALUE & ~(?)) where SUBID=? and ID=?";
  }

  @Override
  public String getEAStatement5(){
    return "select * from EVENTASSISTANCE where SUBID=? for update";
  }

  @Override
  public String getEAStatement6(){
    // Same bit clearing as getEAStatement4, but for every ID under one SUBID, so only three values
    // are bound.
    return "update EVENTASSISTANCE set VALUE=(VALUE & ~(?)),CUSTOMVALUE=(CUSTOMVALUE & ~(?)) where SUBID=?";
  }

  @Override
  public String getEAStatement7(){
    return "delete from EVENTASSISTANCE where ID=?";
  }

  @Override
  public String getEAStatement8(){
    // Values bind in the listed column order, seven in all.
    return "insert into EVENTASSISTANCE (ID,SUBID,VALUE,CUSTOMVALUE,CREATEDATE,TYPE,CLASSNAME) values (?,?,?,?,?,?,?)";
  }

  @Override
  public String getEAStatement9(){
    return "select SUBID from EVENTASSISTANCE where ID=? for update";
  }

  @Override
  public String getEAStatement10(){
    // VALUE is rebuilt from CUSTOMVALUE plus the bound bits, so earlier VALUE bits are discarded;
    // for example CUSTOMVALUE 2 with bits 4 gives VALUE 6, whatever VALUE held before.
    return "update EVENTASSISTANCE set VALUE=(CUSTOMVALUE | ?),CREATEDATE=?,TYPE=? where ID=? and SUBID=?";
  }

  @Override
  public String getEAStatement11(){
    // Unlike getEAStatement10 this ORs bits into the existing values; for example VALUE 1 with
    // bits 4 becomes 5, and CUSTOMVALUE gets its own bound bits.
    return "update EVENTASSISTANCE set VALUE=(VALUE | ?),CUSTOMVALUE=(CUSTOMVALUE | ?),CREATEDATE=?,TYPE=? where ID=? and SUBID=?";
  }

  //Index

  @Override
  public String getIndexStatement4(){
    // Seeds the single ROI_SEQUENCE row at 1000, which getIndexStatement6 reads and
    // getIndexStatement7 overwrites.
    return "insert into INDEX_SEQUENCE_T (SEQUENCE_IDENT, SEQUENCE_ID) values ('ROI_SEQUENCE', 1000)";
  }

  @Override
  public String getIndexStatement5(){
    // Index documents are identified by the pair NAME and DIRECTORY_NAME, so the same name may
    // exist in several directories.
    return "select ID, LENGTH, BLOCKSIZE from INDEX_DOCUMENT_T where NAME=? and DIRECTORY_NAME=?";
  }

  @Override
  public String getIndexStatement6(){
    return "select SEQUENCE_ID from INDEX_SEQUENCE_T where SEQUENCE_IDENT='ROI_SEQUENCE'";
  }

  @Override
  public String getIndexStatement7(){
    // Reading and writing the sequence are separate statements; the caller computes the new value
    // between getIndexStatement6 and this update.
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
    // Content blocks point at their document through DOCID, which holds INDEX_DOCUMENT_T.ID.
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
    // Updates by ID instead of by NAME and DIRECTORY_NAME, so the caller must already hold the
    // document ID, for example from getIndexStatement5.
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
    // Lists every document ordered by ID, with no directory filter.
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

  //Sync


  @Override
  public String getSyncStatement1(){
    // TOSYNC rows are keyed by SYNCID, LEFTID and RIGHTID; the update, delete and select below
    // bind those three in the same order, after OPERATION where it is set.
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

  @Override
  public PreparedStatement getSyncStatement5(final Connection conn, final long syncId,
                                             final long lastId,
                                             final int maxRows) throws SQLException{
    // Pages through TOSYNC by SORTID: bind 1 is the TOP row count, 2 the sync id, 3 the last
    // SORTID already processed. For example lastId 500 and maxRows 100 returns up to 100 rows with
    // SORTID above 500 in ascending order, and the caller passes the highest SORTID seen as the
    // next lastId.
    final PreparedStatement pstmt
     = conn.prepareStatement("select TOP ? T.SORTID,T.LEFTID,T.RIGHTID,T.OPERATION,S.REMOTEID from TOSYNC as T join RELATIONOBJECT as R on T.LEFTID=R.LEFTOBJECT and T.SYNCID=R.RIGHTOBJECT join "
                             + "AGORUMCORESYNCSETTINGSRELATION as S on S.ID=R.ID where T.SYNCID=? and T.SORTID>? order by T.SORTID asc");
    pstmt.setInt(1, maxRows);
    pstmt.setLong(2, syncId);
    pstmt.setLong(3, lastId);
    return pstmt;
  }

  @Override
  public PreparedStatement getSyncStatement6(final Connection conn, final long syncId,
                                             final long lastId,
                                             final int maxRows) throws SQLException{
    // Finds objects updated after their last sync date, paging by the sync settings ID: binds are
    // TOP count, LOCKSTATE fixed at 0, RIGHTOBJECT as the sync id, and the last settings ID
    // already returned.
    final PreparedStatement pstmt
     = conn.prepareStatement("select TOP ? S.ID,G.ID,S.REMOTEID from GLOBALOBJECT as G join RELATIONOBJECT as R on G.ID=R.LEFTOBJECT join "
                             + "AGORUMCORESYNCSETTINGSRELATION as S on R.ID=S.ID where G.UPDATEDATE>S.LASTSYNCDATE and G.LOCKSTATE=? and RIGHTOBJECT=? and S.ID>? order by S.ID asc");
    pstmt.setInt(1, maxRows);
    pstmt.setInt(2, 0);
    pstmt.setLong(3, syncId);
    pstmt.setLong(4, lastId);
    return pstmt;
  }

  @Override
  public void indexDBOutputStreamUpdateContent(final Connection conn,
                                               final byte[] internBuffer,
                                               final long endPointer,
                                               final long id,
                                               final long contentId) throws IOException{
    // Overwrites the CONTENT of one block, identified by DOCID id and ID contentId, with the first
    // endPointer bytes of internBuffer. For example an 8192-byte buffer with endPointer 3000 sends
    // 3000 bytes; endPointer is cast to int for both the stream and the declared length.
    PreparedStatement pstmt = null;
    try{
      pstmt
       = conn.prepareStatement("update INDEX_CONTENT_T set CONTENT = ? where DOCID = ? and ID = ?");
      final ByteArrayInputStream bais = new ByteArrayInputStream(internBuffer, 0, (int) endPointer);
      pstmt.setBinaryStream(1, bais, (int) endPointer);
      pstmt.setLong(2, id);
      pstmt.setLong(3, contentId);
      pstmt.executeUpdate();
      // Closing and nulling here inside try keeps the finally block from closing the statement a
      // second time.
      pstmt.close();
      pstmt = null;
    } catch (final SQLException e){
      e.printStackTrace(System.err);
      throw new IOException("Fehler in IndexDBOutputStream.writeBuffer");
    } finally{
      try{
        if (pstmt != null){
          pstmt.close();
          pstmt = null;
        }
      } catch (final Exception e){ /* Ignorieren */
      }
    }
  }

  @Override
  public void indexDBOutputStreamInsertContent(final Connection conn,
                                               final byte[] internBuffer,
                                               final long endPointer,
                                               final long seqId,
                                               final long id) throws IOException{
    PreparedStatement pstmt = null;
    try{
      // Parameter order differs from the update method: seqId becomes the block ID and id the
      // DOCID, with the content bound last.
      pstmt = conn.prepareStatement("insert into INDEX_CONTENT_T (ID, DOCID, CONTENT) values (?,?,?)");
      final ByteArrayInputStream bais = new ByteArrayInputStream(internBuffer, 0, (int) endPointer);
      pstmt.setLong(1, seqId);
      pstmt.setLong(2, id);
      pstmt.setBinaryStream(3, bais, (int) endPointer);
      pstmt.executeUpdate();
      pstmt.close();
      pstmt = null;
    } catch (final SQLException e){
      e.printStackTrace(System.err);
      throw new IOException("Fehler in IndexDBOutputStream.writeBuffer");
    } finally{
      try{
        if (pstmt != null){
          pstmt.close();
          pstmt = null;
        }
      } catch (final Exception e){ /* Ignorieren */
      }
    }
  }

  /**
   * Copies every block of sourceDocId into destinationDocId and keeps the block IDs. Existing
   * destination blocks are deleted first, and on a move the source blocks are deleted after
   * copying. For example, source doc 10 has blocks 1, 2 and 3 and destination doc 20 has two old
   * blocks: those are removed, blocks 1 to 3 are inserted under doc 20, and with isMove doc 10's
   * rows are then deleted.
   */
  @Override
  public void contentEJBMoveOrCopyContent(final Connection conn,
                                          final Long sourceDocId, final Long destinationDocId,
                                          final boolean isMove,
                                          final String sourceTableName,
                                          final String destinationTableName) throws Exception{
    /*
     * first we create a prepared statement that selects all ids/blocks from the old docid
     * for each block we create a new one in the new docid table.
     */
    PreparedStatement pstmt = null;
    PreparedStatement pstmtSo = null;
    PreparedStatement pstmtDe = null;
    ResultSet rs = null;
    try{
      pstmt = conn.prepareStatement("select id from " + sourceTableName + " where docid=?");
      pstmt.setLong(1, sourceDocId.longValue());
      rs = pstmt.executeQuery();
      if (rs != null){
        pstmtSo = conn.prepareStatement("select content from " + sourceTableName
         + " where docid=? and id=?");
        // DOCID is bound once; only the block ID at position 2 changes on each pass of the copy
        // loop.
        pstmtSo.setLong(1, sourceDocId.longValue());
        /*
         * ensure that the destination does not exists, else we delete it
         */
        pstmtDe = conn.prepareStatement("select count(*) from " + destinationTableName
         + " where docid=?");
        pstmtDe.setLong(1, destinationDocId.longValue());
        ResultSet rs1 = pstmtDe.executeQuery();
        // COUNT(*) always yields exactly one row, so next() is called without testing its result.
        rs1.next();
        final int count = rs1.getInt(1);
        rs1.close();
        rs1 = null;
        // The delete runs only when destination rows exist; either way pstmtDe is closed below and
        // reused for the insert.
        if (count > 0){
          pstmtDe.close();
          pstmtDe = null;
          pstmtDe = conn.prepareStatement("delete from " + destinationTableName
           + " where docid=?");
          pstmtDe.setLong(1, destinationDocId.longValue());
          pstmtDe.execute();
        }
        /*
         * now we can copy
         */
        pstmtDe.close();
        pstmtDe = null;
        pstmtDe = conn.prepareStatement("insert into " + destinationTableName
         + " (ID, DOCID, CONTENT) values (?, ?, ?)");
        // The destination DOCID is fixed for every insert, while ID and CONTENT are rebound per
        // block.
        pstmtDe.setLong(2, destinationDocId.longValue());
        boolean delete = false;
        while (rs.next()){
          if (isMove){
            // The flag is set only inside the loop, so the source delete runs only on a move that
            // copied at least one block.
            delete = true;
          }
          final long id = rs.getLong(1);
          pstmtSo.setLong(2, id);
          // Each block's content is fetched separately and its result set closed before the
          // insert, so only one block's bytes are held in memory at a time.
          ResultSet rsSo = pstmtSo.executeQuery();
          rsSo.next();
          final byte[] buffer = rsSo.getBytes(1);
          final int len = buffer.length;
          rsSo.close();
          rsSo = null;
          pstmtDe.setLong(1, id);
          final ByteArrayInputStream bais = new ByteArrayInputStream(buffer, 0, len);
          pstmtDe.setBinaryStream(3, bais, len);
          pstmtDe.execute();
        }
        /*
         * ensure that every statement is closed before executing another
         * one.
         */
        pstmtSo.close();
        pstmtSo = null;
        pstmtDe.close();
        pstmtDe = null;
        // Source rows are deleted only after both copy statements are closed, following the rule
        // in the comment above.
        if (delete){
          pstmtSo = conn.prepareStatement("delete from " + sourceTableName + " where docid=?");
          pstmtSo.setLong(1, sourceDocId.longValue());
          pstmtSo.execute();
          pstmtSo.close();
          pstmtSo = null;
        }
      }
    } catch (final Exception e){
      // Every failure is printed to System.err and handed to ExceptionUtils.handleException.
      e.printStackTrace(System.err);
      ExceptionUtils.handleException(e);
    } finally{
      try{
        // Each close has its own try, so a null or failing rs still lets pstmt be closed; pstmtSo
        // and pstmtDe are closed inside the try on the normal path.
        rs.close();
        rs = null;
      } catch (final Exception ignore){
        /* Ignore Me */
      }
      try{
        pstmt.close();
        pstmt = null;
      } catch (final Exception ignore){
        /* Ignore Me */
      }
    }
  }

  @Override
  public void contentEJBMoveContent(final Connection conn, final String tableName, final long id, final Long docId, final byte[] buffer, final int len) throws Exception{
    // Inserts one block with ID id under docId, holding the first len bytes of buffer. It prints a
    // diagnostic block to System.err on every call, where the buffer shows as an array reference,
    // not its bytes. SQL errors are not caught and reach the caller.
    PreparedStatement pstmtDe = null;
    try{
      /*
       * now we insert content of block into the new docid.
       */

      System.err.println("##### Sybase.contentEJBMoveContent() #####\n"
       + "  tableName:     " + tableName + "\n"
       + "  id:            " + id + "\n"
       + "  docId:         " + docId + "\n"
       + "  len:           " + len + "\n"
       + "  buffer:        " + buffer + "\n"
       + "##############################################\n");
      pstmtDe = conn.prepareStatement("insert into " + tableName
       + " (ID, DOCID, CONTENT) values (?, ?,?)");
      pstmtDe.setLong(1, id);
      pstmtDe.setLong(2, docId.longValue());
      // len decides how many bytes are streamed, and the same value is passed as the declared
      // stream length.
      final ByteArrayInputStream bais = new ByteArrayInputStream(buffer, 0, len);
      pstmtDe.setBinaryStream(3, bais, len);
      pstmtDe.execute();
      pstmtDe.close();
      pstmtDe = null;
    } finally{
      // close everything
      try{
        if (pstmtDe != null){
          pstmtDe.close();
          pstmtDe = null;
        }
      } catch (final Exception e){ /* Ignorieren */
      }
    }
  }

  @Override
  public void contentEJBTransferContent(final Connection conn, final String tableName,
                                        final long blockNumber, final Long id,
                                        final ContentTransferBean ctb) throws Exception{
    // Inserts one block whose ID is blockNumber under DOCID id, taking bytes and length from the
    // ContentTransferBean. Failures propagate, while finally still closes the statement.
    PreparedStatement pstmt = null;
    try{
      pstmt = conn.prepareStatement("insert into " + tableName
       + " (ID, DOCID, CONTENT) values (?, ?,?)");
      pstmt.setLong(1, blockNumber);
      pstmt.setLong(2, id.longValue());
      ByteArrayInputStream bais = new ByteArrayInputStream(ctb.getBuffer(), 0,
                                                           ctb.getBufferLength());
      pstmt.setBinaryStream(3, bais, ctb.getBufferLength());
      pstmt.execute();
      bais = null;
    } finally{
      // close everything
      try{
        if (pstmt != null){
          pstmt.close();
          pstmt = null;
        }
      } catch (final Exception e){ /* Ignorieren */
      }
    }
  }

  @Override
  public void contentEJBTransferContentUpdate(final Connection conn, final String tableName,
                                              final boolean update, final long blockNumber,
                                              final Long id,
                                              final ContentTransferBean ctb) throws Exception{
    PreparedStatement pstmt = null;
    try{
      // update chooses the statement. Insert binds ID, DOCID, CONTENT; update binds CONTENT,
      // DOCID, ID. The same blockNumber and id end up in matching columns either way.
      if (!update){
        final String statement = "insert into " + tableName + " (ID, DOCID, CONTENT) "
         + "values (?, ?, ?)";
        pstmt = conn.prepareStatement(statement);
        pstmt.setLong(1, blockNumber);
        pstmt.setLong(2, id.longValue());
        final ByteArrayInputStream bais = new ByteArrayInputStream(ctb.getBuffer(), 0,
                                                                   ctb.getBufferLength());
        pstmt.setBinaryStream(3, bais, ctb.getBufferLength());
      } else{
        final String statement = "update " + tableName + " set CONTENT=? where DOCID=? and ID=?";
        pstmt = conn.prepareStatement(statement);
        // The buffer length is read as long and cast back to int for the stream bounds and
        // declared length.
        final long amount = ctb.getBufferLength();
        final ByteArrayInputStream bais = new ByteArrayInputStream(ctb.getBuffer(), 0,
                                                                   (int) amount);
        pstmt.setBinaryStream(1, bais, (int) amount);
        pstmt.setLong(2, id.longValue());
        pstmt.setLong(3, blockNumber);
      }
      pstmt.execute();
    } finally{
      try{
        if (pstmt != null){
          pstmt.close();
          pstmt = null;
        }
      } catch (final Exception ignore){
        /* Ignore Me */
      }
    }
  }

  /**
  * Retrieves the size of the roi database in bytes
  * @param conn the connection
  * @return the size in bytes
  */
  @Override
  public long getDbSize(final Connection conn) throws Exception{
    final long totalBytes = 0;
    return totalBytes;
  }

  @Override
  public String replaceWildCards(final String s) throws Exception{
    // '%' ->'%%'
    String sNew = s;
    // Doubles each % that is not escaped, and keeps each "\%" as it is. Escaped sequences are
    // first swapped to a marker string, the remaining % are doubled, and then the marker turns
    // back into "\%". For example "50\% off %x" becomes "50\% off %%x". Null input, or input
    // without %, is returned unchanged.
    if (sNew != null && sNew.indexOf("%") >= 0){
      final StringUtils su = new StringUtils();
      sNew
       = su.strReplace(sNew, "\\%", "_xx_xx__xx__________B S P____________xx");
      sNew = su.strReplace(sNew, "%", "%%");
      sNew
       = su.strReplace(sNew, "_xx_xx__xx__________B S P____________xx", "\\%");
    }
    return sNew;
  }

  @Override
  public String escapeWildCards(final String value, final int qualifier, final boolean caseInsensitive)
  throws Exception{
    // The value is returned as given; qualifier and caseInsensitive do not affect it.
    return value;
  }

  @Override
  public String[] getLower(final String tablename, final String attributename)
  throws Exception{
    // Returns a prefix and a suffix to wrap a column in, so the caller writes prefix + column +
    // suffix. GlobalObject.Name, matched without regard to case, gets two empty strings. Every
    // other pair, and null arguments, get "lower(" and ")", so for example "title" becomes
    // lower(title).
    boolean returnLower = true;
    if (tablename != null && attributename != null){
      if (tablename.equalsIgnoreCase("GlobalObject")
          && attributename.equalsIgnoreCase("Name")){
        returnLower = false;
      }
    }
    final String[] lower = new String[2];
    if (returnLower){
      lower[0] = "lower(";
      lower[1] = ")";
    } else{
      lower[0] = "";
      lower[1] = "";
    }
    return lower;
  }

  @Override
  public String getCryptKeyStatementInsertKeys(){
    // Key pairs are stored per IDENT; the select statements below fetch the public or the private
    // key for that IDENT.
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
    // Class registrations pair an IDENT with a CLASS; the entry-exists select returns a row only
    // for that exact pair.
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

  @Override
  public String getImapMailboxAllMails(final int amountOfClassIds, final Long selectFromDate,
                                       final boolean isAdmin){
    // Builds one placeholder test per class ID, joined by OR. For example 3 gives "roi_0.CLASSID=?
    // OR roi_0.CLASSID=? OR roi_0.CLASSID=?".
    final StringBuffer classIds = new StringBuffer();
    String clause = null;
    for (int i = 0; i < amountOfClassIds; i++){
      // clause stays null until after the first entry, so no leading OR is written.
      if (clause != null){
        classIds.append(clause);
      } else{
        clause = " OR ";
      }
      classIds.append("roi_0.CLASSID=?");
    }
    // Two SELECTs in a UNION return the same columns: the first marks a mail seen 1 when an access
    // counter entry is newer than its last content change, the second marks it seen 0 through NOT
    // EXISTS. Each half binds LEFTOBJECT, the optional date, DELETOR, the class IDs, five ACL
    // values when not admin, then ACCESSUSER. For example, a non-admin call with two class IDs and
    // a date needs 11 values per half, 22 in all.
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
    // Non-admin callers get the ACL tables joined in and filtered below with the same three-way
    // owner, USERID 999 and direct-user test as getObjectAccessSelect; admins skip all five ACL
    // placeholders.
    if (!isAdmin){
      selectStmt.append(", ACLUSERTABLE roi_au, ");
      selectStmt.append("ACLOBJECTTABLE roi_aot");
    }
    selectStmt.append(" where ");
    selectStmt.append("roi_1.ID=io.ID and ");
    selectStmt.append("roi_1.LEFTOBJECT=? and ");
    // This adds a placeholder only when a date is given, so the binding order depends on
    // selectFromDate. Both branches filter on roi_0.CREATEDATE.
    if (selectFromDate != null){
      selectStmt.append("roi_0.CREATEDATE>=? and ");
    }
    // Keeps undeleted objects (DELETOR 0) and objects whose DELETOR equals the bound value.
    selectStmt.append("(roi_0.DELETOR=0 or roi_0.DELETOR=?) ");
    selectStmt.append("and ");
    selectStmt.append("((");
    selectStmt.append(classIds);
    selectStmt.append(") AND roi_2.ID=roi_1.ID AND roi_1.RIGHTOBJECT=roi_0.ID AND roi_0.id=roi_3.id) ");
    if (!isAdmin){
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
    selectStmt.append("and ");
    selectStmt.append("EXISTS (select fdo.id from ");
    selectStmt.append("FOLDERDOCUMENTOBJECT fdo, ACCESSCOUNTERUSEROBJECT acuo1 ");
    selectStmt.append("where ");
    selectStmt.append("roi_0.id=fdo.id and acuo1.ACCESSUSER=? AND acuo1.referenceobject=fdo.id ");
    selectStmt.append("and acuo1.lastaccessdate>fdo.LASTCONTENTMODIFYDATE)");
    selectStmt.append(") ");
    // EXISTS and NOT EXISTS exclude each other, so each mail appears in exactly one half, carrying
    // its seen flag.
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
    if (!isAdmin){
      selectStmt.append(", ACLUSERTABLE roi_au, ");
      selectStmt.append("ACLOBJECTTABLE roi_aot");
    }
    selectStmt.append(" where ");
    selectStmt.append("roi_1.ID=io.ID and ");
    selectStmt.append("roi_1.LEFTOBJECT=? and ");
    if (selectFromDate != null){
      selectStmt.append("roi_0.CREATEDATE>=? and ");
    }
    selectStmt.append("(roi_0.DELETOR=0 or roi_0.DELETOR=?) ");
    selectStmt.append("and ");
    selectStmt.append("((");
    selectStmt.append(classIds);
    selectStmt.append(") AND roi_2.ID=roi_1.ID AND roi_1.RIGHTOBJECT=roi_0.ID AND roi_0.id=roi_3.id) ");
    if (!isAdmin){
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
    selectStmt.append("and ");
    selectStmt.append("NOT EXISTS (select fdo.id from ");
    selectStmt.append("FOLDERDOCUMENTOBJECT fdo, ACCESSCOUNTERUSEROBJECT acuo1 ");
    selectStmt.append("where ");
    selectStmt.append("roi_0.id=fdo.id and acuo1.ACCESSUSER=? AND acuo1.referenceobject=fdo.id ");
    selectStmt.append("and acuo1.lastaccessdate>fdo.LASTCONTENTMODIFYDATE)) ");
    // ORDER BY applies to the whole union through the uidac alias, giving the newest relation IDs
    // first.
    selectStmt.append("order by uidac desc");

    return selectStmt.toString();
  }

  @Override
  public String getCredentialManagerSelect(){
    // selectall from credential manager
    return "select count(*) from ROICREDENTIALMANAGER where DISTINGUISHEDNAME = ? and (PASSWORD = ?)";
  }

  @Override
  public String getQualifierStatement(final int qual, final boolean isCI){
    // Passes a null attrValue, so codes 10 and 11 through this overload produce the text "in
    // (null)" or "not in (null)".
    return getQualifierStatement(qual, isCI, null);
  }

  @Override
  public String getQualifierStatement(final int qual, final boolean isCI,
                                      final String attrValue){
    // Maps qualifier codes to comparison text: 0 equals, 1 and 2 less, 3 and 4 greater, 5 not
    // equal, 6 and 7 null tests, 8 and 9 like, 10 and 11 list membership. Any other code returns
    // null. Codes 6 and 7 carry no placeholder, so nothing may be bound for them. Codes 10 and 11
    // place attrValue in the SQL as written.
    String retQual = null;
    if (qual == 0){
      retQual = "= ?";
    } else if (qual == 1){
      retQual = "< ?";
    } else if (qual == 2){
      retQual = "<= ?";
    }
    // This chain is separate from the one above, but the codes do not overlap, so each code still
    // sets retQual at most once.
    if (qual == 3){
      retQual = "> ?";
    } else if (qual == 4){
      retQual = ">= ?";
    } else if (qual == 5){
      retQual = "!= ?";
    } else if (qual == 6){
      retQual = " IS NULL ";
    } else if (qual == 7){
      retQual = " IS NOT NULL ";
    } else if (qual == 8){
      retQual = " like ?";
    } else if (qual == 9){
      retQual = " not like ?";
    } else if (qual == 10){
      retQual = " in (" + attrValue + ") ";
    } else if (qual == 11){
      retQual = " not in (" + attrValue + ") ";
    }
    return retQual;
  }

  @Override
  public String getDistinctByGroupBy(){
    // This dialect adds no DISTINCT keyword in either form, so callers get an empty string to
    // splice in.
    return "";
  }

  @Override
  public String getDistinct(){
    return "";
  }

  @Override
  public byte[] getBlob(final ResultSet rs) throws SQLException{
    // Reads column 1 as raw bytes; the result set must already be positioned on a row.
    return rs.getBytes(1);
  }

  /**
   * Only delTableAL and id decide what is deleted; delTables, delTablesFrom and delWhere are not
   * read. Each listed table gets its own DELETE by id, which is closed before the next one. A null
   * list deletes nothing.
   */
  @Override
  public void deleteTables(final Connection conn, final String delTables,
                           final String delTablesFrom, final String delWhere,
                           final ArrayList delTableAL, final Long id) throws SQLException{
    // delete entry from each table
    if (delTableAL != null){
      final int len = delTableAL.size();
      for (int i = 0; i < len; i++){
        final String table = (String) delTableAL.get(i);
        final String stmt = "delete from " + table + " where id=?";
        PreparedStatement pstmtDel = conn.prepareStatement(stmt);
        pstmtDel.setLong(1, id.longValue());
        pstmtDel.execute();
        // close everything
        pstmtDel.close();
        pstmtDel = null;
      }
    }
  }

  @Override
  public String buildConcat(final String[] elements){
    // Joins the elements with +, which concatenates strings in Sybase; for example {"a","b","c"}
    // gives "a+b+c", and a null or empty array gives "".
    String retS = "";
    String colon = "";
    if (elements != null){
      final int len = elements.length;
      for (int i = 0; i < len; i++){
        retS += (colon + elements[i]);
        colon = "+";
      }
    }
    return retS;
  }

  @Override
  public String buildConcatIf(final String[] elements, final boolean[] withIf){
    // Like buildConcat, but an element flagged in withIf becomes "case when len(x) > 0 then x else
    // '' end". withIf must be at least as long as elements. For example {"a","b"} with
    // {false,true} gives "a+case when len(b) > 0 then b else '' end".
    String retS = "";
    String colon = "";
    if (elements != null){
      final int len = elements.length;
      for (int i = 0; i < len; i++){
        if (!withIf[i]){
          retS += (colon + elements[i]);
        } else{
          retS
           += (colon + "case when len(" + elements[i] + ") > 0 then " + elements[i]
               + " else '' end");
        }
        colon = "+";
      }
    }
    return retS;
  }

  @Override
  public String buildCIWhere(final String field, final String value){
    // Builds a plain like comparison with no lower() wrapping; value is inserted as given, as a
    // placeholder or a literal.
    return field + " like " + value;
  }

  @Override
  public String buildIf(final String stmt, final String trueValue, final String falseValue){
    return "case when " + stmt + " then " + trueValue
           + " else " + falseValue + " end";
  }

  @Override
  public String buildLength(final String field){
    // len is used for string length here; buildConcatIf relies on the same function.
    return "len(" + field + ")";
  }

  @Override
  public String getTextComparator(){
    return " like ";
  }

  @Override
  public String castLongToString(final String s){
    // Converts a numeric expression to varchar so that it can be joined with the + concatenation
    // of buildConcat.
    return "cast(" + s + " as varchar)";
  }

  @Override
  public PreparedStatement getGenericMultiQueueSelect(final Connection conn, final Long id,
                                                      final String ident,
                                                      final long maxAmount,
                                                      final long minSortId) throws SQLException{
    // A TOP placeholder is added only when maxAmount is positive, and num keeps bind positions
    // aligned. For example, with id null and maxAmount 50 the binds are 1=50, 2=ident,
    // 3=minSortId; with maxAmount 0 they are 1=ident and 2=minSortId.
    String select = null;
    String rownum = "";
    if (maxAmount > 0){
      rownum = " TOP ? ";
    }
    if (id == null){
      select = "select " + rownum
               + " id, sortid, ident, data from genericmultiqueue where ident=? and sortid >= ? order by sortid asc";
    } else{
      select = "select " + rownum
               + " id, sortid, ident, data from genericmultiqueue where id=? and ident=? and sortid >= ? order by sortid asc";
    }
    int num = 1;
    final PreparedStatement pstmt = conn.prepareStatement(select);
    if (id == null){
      if (maxAmount > 0){
        pstmt.setLong(num++, maxAmount);
      }
      pstmt.setString(num++, ident);
      pstmt.setLong(num++, minSortId);
    } else{
      if (maxAmount > 0){
        pstmt.setLong(num++, maxAmount);
      }
      pstmt.setLong(num++, id.longValue());
      pstmt.setString(num++, ident);
      pstmt.setLong(num++, minSortId);
    }
    return pstmt;
  }

  @Override
  public boolean tableExists(final Connection connection, final String tableName) throws SQLException{
    // getTables treats tableName as a JDBC name pattern, so _ and % in it act as wildcards; any
    // matching row counts as existing, and try-with-resources closes the result set.
    final DatabaseMetaData meta = connection.getMetaData();
    try(ResultSet rSet = meta.getTables(null, null, tableName, null)){
      if (rSet.next()){
        return true;
      }else{
        return false;
      }
    }
  }

  @Override
  public String limitQuery(final String columns, final String tables, final String clauses, final String order, final long limit){
    // The limit is written into the SQL as a literal, not a placeholder. For example
    // ("id","t","a=1","id",10) gives "select top 10 id from t where a=1 order by id", and a null
    // clauses or order leaves that part out.
    final StringBuilder query = new StringBuilder("select top ");
    query.append(limit);
    query.append(" ");
    query.append(columns);
    query.append(" from ");
    query.append(tables);
    if (clauses != null){
      query.append(" where ");
      query.append(clauses);
    }
    if (order != null){
      query.append(" order by ");
      query.append(order);
    }
    return query.toString();
  }
}
