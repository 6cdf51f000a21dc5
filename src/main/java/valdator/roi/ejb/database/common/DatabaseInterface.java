package valdator.roi.ejb.database.common;

import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.common.ContentTransferBean;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Interface um unterschiedliche Datenbanken zu unterstützen
 *
 *
 */
public interface DatabaseInterface
{
	/**
	 * getDbInterfaceKey returns one of these values. Each value identifies one database type.
	 */
	public final static int DB_INTERFACE_MYSQL = 1;
	public final static int DB_INTERFACE_POSTGRESQL = 2;
	public final static int DB_INTERFACE_MSSQL = 3;
	public final static int DB_INTERFACE_SYBASE = 4;
	public final static int DB_INTERFACE_ORACLE = 5;

	/**
	 * Hängt einen Statement für Limit an einen Query an
	 * 
	 * @param sql
	 *          Sql Statement an das limit angehängt werden soll
	 * @param maxRows
	 *          ist die Anzahl der zurückgeliefrten Zeilen.
	 *          
	 * @return String mit dem Anhang
	 */
	public String limit(String sql, int maxRows);

	/**
	 * Prüft ob die Datenbank/Treiber das Setzten eines SQL Statement Limits
	 * unterstützt.
	 * 
	 * @return true aus ja, false andernfalls
	 */
	public boolean supportsLimit();

	/**
	 * gibt den namen der Datenbank (Interface) zurück
	 * 
	 * @return name der Datenbank
	 */
	public String getDBName();

	/**
	 * gibt int wert (DB_INTERFACE_xxx) der datenbank zurück
	 * 
	 * @return key der datenbank
	 */
	public int getDbInterfaceKey();

	/**
	 * getCreateTableBeginStatement
	 * 
	 * @param tableName
	 *          Name der Tabelle
	 * @return String-Statement
	 */
	public String getCreateTableBeginStatement(String tableName) throws Exception;

	/**
	 * getCreateTableEndStatement
	 * 
	 * @param tableName
	 *          Name der Tabelle
	 * @return String
	 * @throws Exception
	 */
	public String getCreateTableEndStatement(String tableName) throws Exception;

	/**
	 * getPrimaryKeyStatement
	 * 
	 * @param tableName
	 *          Name der Tabelle
	 * @return String
	 */
	public String getPrimaryKeyStatement(String tableName) throws Exception;

	/**
	 * getTableAttribute
	 * 
	 * @param tableName
	 *          Name der Tabelle
	 * @param ao
	 *          Objekt mit Attributen
	 * @return String
	 */
	public String getTableAttribute(String tableName, AttributeObjectClientBean ao) throws Exception;

	/**
	 * getCreateIndexStatement
	 * 
	 * @param indexName
	 *          Name des zu erzeugenden Index
	 * @param tableName
	 *          Name der Tabelle, der Index erzeugt werden soll
	 * @param idxName
	 *          Name des Indexes
	 * @param withTableInCommands
	 *          boolean Table muss nochmal explizit mit aufgeführt werden.
	 * @return Statement
	 */
	public String getCreateIndexStatement(String indexName, String tableName, String idxName, boolean withTableInCommands) throws Exception;

	/**
	 * getAlterTableAddColumn
	 * 
	 * @param tableName
	 *          Name der Tabelle, bei der neue Columns erzeugt werden sollen
	 * @param ao
	 *          Objekt mit Attribut
	 * @return String
	 */
	public String getAlterTableAddColumn(String tableName, AttributeObjectClientBean ao) throws Exception;

	/**
	 * getAvBooleanArrayTableName
	 * 
	 * @return String
	 */
	public String getAvBooleanArrayTableName();

	/**
	 * getAvDateArrayTableName
	 * 
	 * @return String
	 */
	public String getAvDateArrayTableName();

	/**
	 * getAvDirectoryObjectArrayTableName
	 * 
	 * @return String
	 */
	public String getAvDirectoryObjectArrayTableName();

	/**
	 * getAvDoubleArrayTableName
	 * 
	 * @return String
	 */
	public String getAvDoubleArrayTableName();

	/**
	 * getAvIntegerArrayTableName
	 * 
	 * @return String
	 */
	public String getAvIntegerArrayTableName();

	/**
	 * getAvLongArrayTableName
	 * 
	 * @return String
	 */
	public String getAvLongArrayTableName();

	/**
	 * gibt den Namen (name der table) von globalobject zurück
	 * 
	 * @return global object bezeichnung
	 */
	public String getAvGlobalobjectArrayTableName();

	/**
	 * gibt den Namen (name der table) von databeobject zurück
	 * 
	 * @return database object bezeichnung
	 */
	public String getAvDatabaseObjectArrayTableName();

	/**
	 * gibt den Namen (name der table) von StringArray zurück
	 * 
	 * @return String
	 */
	public String getAvStringArrayTableName();

	/**
	 * gibt den namen (name der table) von InternalObject zurück
	 * 
	 * @return String
	 */
	public String getAvInternalObjectArrayTableName();

	/**
	 * Gibt den Feldnamen aus der AttributeValueXX table zurück.
	 * 
	 * @return String
	 */
	public String getAVValueDatabaseName();

	/**
	 * Gibt den Feldnamen aus der AttributeValueXX table zurück.
	 * 
	 * @return String
	 */
	public String getAVObjectIdDatabaseName();

	/**
	 * Gibt den Feldnamen aus der AttributeValueXX table zurück.
	 * 
	 * @return String
	 */
	public String getAVAttributeIdDatabaseName();

	/**
	 * Gibt den Feldnamen aus der AttributeValueXX table zurück.
	 * 
	 * @return String
	 */
	public String getAVSequenceDatabaseName();

	/**
	 * gibt Select-Statement für die Zugriffsprüfung zurück
	 * 
	 * @return String
	 */
	public String getObjectAccessSelect();

	/**
	 * gibt Select-Statement für die Zugriffsprüfung mit ACL zurück
	 * 
	 * @return String
	 */
	public String getObjectAccessSelectAclId();

	/**
	 * SQL-Statement für die EventAssistance
	 * 
	 * @return String
	 */
	public String getEAStatement1();

	/**
	 * Statement: select ID,TYPE,CLASSNAME from EVENTASSISTANCE where SUBID=? and
	 * (VALUE & ?) > 0 [and classname in (...)] [and CREATEDATE > after] order by
	 * CREATEDATE desc
	 * 
	 * @param classNames
	 * @param after
	 * @return String
	 */
	public String getEAStatement2(String[] classNames, long after);

	/**
	 * SQL-Statement für die EventAssistance
	 * 
	 * @return String
	 */
	public String getEAStatement3();

	/**
	 * SQL-Statement für die EventAssistance
	 * 
	 * @return String
	 */
	public String getEAStatement4();

	/**
	 * SQL-Statement für die EventAssistance
	 * 
	 * @return String
	 */
	public String getEAStatement5();

	/**
	 * SQL-Statement für die EventAssistance
	 * 
	 * @return String
	 */
	public String getEAStatement6();

	/**
	 * SQL-Statement für die EventAssistance
	 * 
	 * @return String
	 */
	public String getEAStatement7();

	/**
	 * SQL-Statement für die EventAssistance
	 * 
	 * @return String
	 */
	public String getEAStatement8();

	/**
	 * SQL-Statement für die EventAssistance
	 * 
	 * @return String
	 */
	public String getEAStatement9();

	/**
	 * SQL-Statement für die EventAssistance
	 * 
	 * @return String
	 */
	public String getEAStatement10();

	/**
	 * SQL-Statement für die EventAssistance
	 * 
	 * @return String
	 */
	public String getEAStatement11();

	/**
	 * SQL-Statement für den Index
	 * 
	 * @return String
	 */
	public String getIndexStatement1();

	/**
	 * SQL-Statement für den Index
	 * 
	 * @return String
	 */
	public String getIndexStatement2();

	/**
	 * SQL-Statement für den Index
	 * 
	 * @return String
	 */
	public String getIndexStatement3();

	/**
	 * SQL-Statement für den Index
	 * 
	 * @return String
	 */
	public String getIndexStatement4();

	/**
	 * SQL-Statement für den Index
	 * 
	 * @return String
	 */
	public String getIndexStatement5();

	/**
	 * SQL-Statement für den Index
	 * 
	 * @return String
	 */
	public String getIndexStatement6();

	/**
	 * SQL-Statement für den Index
	 * 
	 * @return String
	 */
	public String getIndexStatement7();

	/**
	 * SQL-Statement für den Index
	 * 
	 * @return String
	 */
	public String getIndexStatement8();

	/**
	 * SQL-Statement für den Index
	 * 
	 * @return String
	 */
	public String getIndexStatement9();

	/**
	 * SQL-Statement für den Index
	 * 
	 * @return String
	 */
	public String getIndexStatement10();

	/**
	 * SQL-Statement für den Index
	 * 
	 * @return String
	 */
	public String getIndexStatement11();

	/**
	 * SQL-Statement für den Index
	 * 
	 * @return String
	 */
	public String getIndexStatement12();

	/**
	 * SQL-Statement für den Index (nur lesend initialisiert)
	 * 
	 * @return String
	 */
	public String getIndexStatement12InitReadOnly();

	/**
	 * SQL-Statement für den Index
	 * 
	 * @return String
	 */
	public String getIndexStatement13();

	/**
	 * SQL-Statement für den Index
	 * 
	 * @return String
	 */
	public String getIndexStatement14();

	/**
	 * SQL-Statement für den Index
	 * 
	 * @return String
	 */
	public String getIndexStatement15();

	/**
	 * SQL-Statement für den Index
	 * 
	 * @return String
	 */
	public String getIndexStatement16();

	/**
	 * getIndexStatement17
	 * 
	 * @param name
	 *          Name des Dokumentes
	 * @param dirName
	 *          Name des Verzeichnisses
	 * @return String
	 */
	public String getIndexStatement17(String name, String dirName);

	/**
	 * SQL-Statement für den Index
	 * 
	 * @return String
	 */
	public String getIndexStatement18();

	/**
	 * SQL-Statement für den Index
	 * 
	 * @return String
	 */
	public String getIndexStatement19();

	/**
	 * getIndexStatement20
	 * 
	 * @return String
	 */
	public String getIndexStatement20();

	/**
	 * SQL-Statement für den Index
	 * 
	 * @return String
	 */
	public String getIndexStatement21();

	/**
	 * SQL-Statement für den Index
	 * 
	 * @return String
	 */
	public String getIndexStatement22();

	/**
	 * SQL-Statement für den Index
	 * 
	 * @return String
	 */
	public String getIndexStatement23();

	/**
	 * SQL-Statement für den Index
	 * 
	 * @return String
	 */
	public String getIndexStatement24();

	/**
	 * SQL-Statement für den Index
	 * 
	 * @return String
	 */
	public String getIndexStatement25();

	/**
	 * truncate table FPRCYCLE
	 * 
	 * @return String
	 */
	public String getCyckleCheckerStatement01();

	/**
	 * insert into FPRCYCLE (LEFTOBJECT,RIGHTOBJECT) values (?,?)
	 * 
	 * @return String
	 */
	public String getCyckleCheckerStatement02();

	/**
	 * select LEFTOBJECT from FPRCYCLE where RIGHTOBJECT = ?
	 * 
	 * @return String
	 */
	public String getCyckleCheckerStatement03();

	/**
	 * delete from FPRCYCLE where RIGHTOBJECT = ? and LEFTOBJECT = ?
	 * 
	 * @return String
	 */
	public String getCyckleCheckerStatement05();

	/**
	 * select count(*) from FPRCYCLE where RIGHTOBJECT = ? and LEFTOBJECT = ?
	 * 
	 * @return String statement
	 */
	public String getCyckleCheckerStatement05Check();

	/**
	 * SQL-Statement für die Synchronisation
	 * 
	 * @return String
	 */
	public String getSyncStatement1();

	/**
	 * SQL-Statement für die Synchronisation
	 * 
	 * @return String
	 */
	public String getSyncStatement2();

	/**
	 * SQL-Statement für die Synchronisation
	 * 
	 * @return String
	 */
	public String getSyncStatement3();

	/**
	 * SQL-Statement für die Synchronisation
	 * 
	 * @return String
	 */
	public String getSyncStatement4();

	/**
	 * Statement für die Synchronisation
	 * 
	 * @param conn
	 * @param objectId
	 * @param tonodeId
	 * @param type
	 * @return PreparedStatement
	 * @throws SQLException
	 */
	public PreparedStatement getSyncStatement5(Connection conn, long objectId, long tonodeId, int type) throws SQLException;

	/**
	 * Statement für die Synchronisation
	 * 
	 * @param conn
	 * @param objectId
	 * @param tonodeId
	 * @param type
	 * @return PreparedStatement
	 * @throws SQLException
	 */
	public PreparedStatement getSyncStatement6(Connection conn, long objectId, long tonodeId, int type) throws SQLException;

	/**
	 * Always close the statement in the finally clausel!
	 * 
	 * @param connection
	 *          used datebase connection
	 * @param data
	 *          bytes to add
	 * @param id
	 *          of the database column
	 * @param offset
	 *          of the old data
	 * @param length
	 *          of the bytes to add
	 * @throws IOException
	 *           on streaming exception
	 */
	void indexDBOutputStreamUpdateContent(Connection connection, byte[] data, long id, long offset, long length) throws IOException;

	/**
	 * Always close the statement in the finally clausel!
	 * 
	 * @param connection
	 *          used database connection
	 * @param data
	 *          data
	 * @param oldLength
	 *          length of old data
	 * @param newLength
	 *          length of new data
	 * @param id
	 *          target row to set
	 * @throws IOException
	 *           on streaming exception
	 */
	void indexDBOutputStreamInsertContent(Connection connection, byte[] data, long oldLength, long newLength, long id) throws IOException;

	/**
	 * 
	 * @param conn
	 * @param sourcePath
	 * @param id
	 * @param ts
	 * @param data
	 * @param length
	 * @throws Exception
	 */
	void contentEJBMoveContent(Connection conn, String sourcePath, long id, Long ts, byte[] data, int length) throws Exception;

	/**
	 *
	 * 
	 * @param conn
	 * @param oldId
	 * @param newId
	 * @param move
	 * @param sourcePath
	 * @param targetPath
	 * @throws Exception
	 */
	void contentEJBMoveOrCopyContent(Connection conn, Long oldId, Long newId, boolean move, String sourcePath, String targetPath) throws Exception;

	/**
	 *
	 * @param conn
	 * @param path
	 * @param sessionId
	 * @param id
	 * @param transferBean
	 * @throws Exception
	 */
	void contentEJBTransferContent(Connection conn, String path, long sessionId, Long id, ContentTransferBean transferBean) throws Exception;

	/**
	 * 
	 * @param conn
	 * @param filename
	 * @param from
	 * @param sessionId
	 * @param sessionIdFile
	 * @param transferBean
	 * @throws Exception
	 */
	void contentEJBTransferContentUpdate(Connection conn, String filename, boolean from, long sessionId, Long sessionIdFile, ContentTransferBean transferBean) throws Exception;

	/**
	 * Aktuelle DB groesse in Byte.
	 * 
	 * @param con
	 * @return Groesse in Byte
	 */
	long getDbSize(Connection con) throws Exception;

	/**
	 * replaceWildCards wird verwendet für SQL und Indexsuchen (Userauswahl, wie
	 * "System*User")
	 * 
	 * @param pOrgString
	 *          mit Suchbegriffen und Wildcards
	 * @return geänderter String
	 */
	String replaceWildCards(String pOrgString) throws Exception;

	/**
	 * unescapeWildCards wird verwendet für SQL und Indexsuchen (Userauswahl, wie
	 * "System*User")
	 * 
	 * @param pOrgString
	 *          mit Suchbegriffen und Wildcards
	 * @return geänderter String
	 */
	String unescapeWildCards(String pOrgString) throws Exception;

	/**
	 * escapeWildCards wird verwendet für SQL und Indexsuchen (Userauswahl, wie
	 * "System*User")
	 * 
	 * @param pOrgString
	 *          mit Suchbegriffen und Wildcards
	 * @param pmSearchType
	 *          Suchtyp
	 * @param createSubstitution
	 *          war erste user eingabe
	 * @return geänderter String
	 */
	String escapeWildCards(String pOrgString, int pmSearchType, boolean createSubstitution) throws Exception;

	String[] getLower(String col, String val) throws Exception;

	public String getCryptKeyStatementInsertKeys();

	public String getCryptKeyStatementDeleteKeys();

	public String getCryptKeyStatementSelectPublicKey();

	public String getCryptKeyStatementSelectPrivatKey();

	public String getCryptKeyClassesStatementRegisterClass();

	public String getCryptKeyClassesStatementUnregisterClass();

	public String getCryptKeyClassesStatementSelectClass();

	public String getCryptKeyClassesStatementEntryExists();

	public String getImapMailboxAllMails(int value, Long id, boolean flag);

	public String getCredentialManagerSelect();

	public String getQualifierStatement(int qualifier, boolean flag);

	public String getQualifierStatement(int qualifier, boolean flag, String alias);

	public String getDistinctByGroupBy();

	public String getDistinct();

	public byte[] getBlob(ResultSet rs) throws SQLException;

	public void deleteTables(Connection connection, String objectIdColumn, String firstTable, String secondTable, ArrayList<?> objectIds, Long id) throws SQLException;

	public String buildConcat(String[] columnNames);

	public String buildConcatIf(String[] columnNames, boolean[] like);

	public String buildCIWhere(String tablealias, String argument);

	public String buildIf(String argument, String value, String like);

	public String buildLength(String text);

	public String getTextComparator();

	public String castLongToString(String columnName);

	/**
	 * The single parameter is an exclusive lower bound. The result is NULL when no later entry
	 * exists.
	 */
	public String getAuditSyncDateSelect();

	/**
	 * The base text contains the marker ${REPL_COMMITID}. It has to be replaced, either with an
	 * empty string or with a condition ending in a space, before the statement is prepared.
	 * Parameters are an exclusive lower and an inclusive upper actiondate.
	 */
	public String getAuditSyncSelect();

	/**
	 * Parameters are an inclusive lower actiondate, an exclusive upper actiondate and the sync
	 * ident.
	 */
	public String getAuditSyncDependencySelect();

	/**
	 * true wenn erfolgreich
	 * 
	 * @param conn
	 *          datenbankverbindung
	 * @return true bei erlog
	 * @throws SQLException
	 */
	public boolean enableReplication(Connection conn) throws SQLException;

	/**
	 * true wenn ok
	 * 
	 * @param conn
	 *          datenbankverbindung
	 * @return true bei erfolg
	 * @throws SQLException
	 *           bei fehlern
	 */
	public boolean disableReplication(Connection conn) throws SQLException;

	/**
	 * liefert das Statement für die Einträge zu den Klassennamen
	 * 
	 * @param conn
	 * @param classNames
	 * @return PreparedStatement
	 * @throws SQLException
	 */
	public PreparedStatement getAuditGetItems(Connection conn, String[] classNames) throws SQLException;

	/**
	 * Parameters are the object uuid, then a date. The result is the entry with the highest id for
	 * that object at or before the date, with 15 columns.
	 */
	public String getAuditGetEntry();

	/**
	 * Parameters 1 to 3 are compared with OBJECTUUID, LEFTOBJECTUUID and RIGHTOBJECTUUID.
	 * Parameters 4 and 5 bound an inclusive actiondate range.
	 */
	public String getAuditGetRelated();

	/**
	 * gibt generischen SQL Statement zurück
	 * 
	 * @param connection
	 *          datenbankverbindung
	 * @param prefix
	 *          tabellenprefix
	 * @param applianceType
	 *          applianceType
	 * @param maxticks
	 *          maximale ticks für die abfrage
	 * @param maxElement
	 *          maximales element für die abfrage
	 * @return statement
	 * @throws SQLException
	 *           bei fehlern
	 */
	public PreparedStatement getGenericMultiQueueSelect(Connection connection, Long prefix, String applianceType, long maxticks, long maxElement) throws SQLException;

	/**
	 * gibt anhand des tabellennamens rückmeldung ob eine table exisitert
	 * 
	 * @param connection
	 * @param tableName
	 * @return true wenn die Tabelle existiert
	 * @throws SQLException
	 */
	public boolean tableExists(Connection connection, String tableName) throws SQLException;

	/**
	 * gibt statment mit begrenzung der ausgaberzeilen zurück
	 * 
	 * @param cols
	 *          as String
	 * @param table
	 *          as String
	 * @param where
	 *          as String
	 * @param orderBy
	 *          as String
	 * @param limit
	 *          as long
	 * @return String
	 */
	public String limitQuery(String cols, String table, String where, String orderBy, long limit);

}
