/*
 * Migrates a MariaDB database named roi. Content data held in separate contentobject rows is
 * folded into the fileobject and folderdocumentobject rows that reference them, the old rows are
 * deleted and the content stores are repointed. Listed attribute and class objects are then
 * removed and every globalobject deletor is reset. main runs these steps in one transaction with
 * auto-commit off, checks that no contentobject row remains before committing, and only after the
 * commit drops the contentobject table and columns.
 */
package valdator.roi.ejb.clients;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateFileObjectFolderDocumentObject
{
	/**
	 * Supplied by the caller; no method here commits, rolls back or closes it, so transaction
	 * control stays in main.
	 */
	private Connection connection = null;

	public UpdateFileObjectFolderDocumentObject(Connection conn) throws Exception
	{
		this.connection = conn;
	}

	// Copies the content data of each referencing contentobject into the row of the given table,
	// then removes the contentobject and points the content stores at the new id.
	public void updateObject(String table) throws Exception
	{
		PreparedStatement pstmt = connection.prepareStatement("select * from contentobject");
		ResultSet rsCo = pstmt.executeQuery();
		PreparedStatement pstmtO;
		PreparedStatement pstmtU;
		PreparedStatement pstmtD;
		ResultSet rsO;
		int counter = 0;
		while (rsCo.next())
		{
			// A fresh statement is prepared for each contentobject row. rsO.next() is checked
			// once, so if several rows of the table reference the same contentobject, only the
			// first one returned is updated.
			pstmtO = connection.prepareStatement("select * from " + table + " where contentobject=?");
			long contentobject = rsCo.getLong("ID");
			pstmtO.setLong(1, contentobject);
			rsO = pstmtO.executeQuery();
			if (rsO.next())
			{
				counter++;
				// Content is set to the referencing row's own id, not to a value read from
				// contentobject. contentobject is set to null so that the row no longer points at
				// the object deleted below.
				pstmtU = connection.prepareStatement(
						"update " + table + " set contentobject=null,FormatObject=?,Media=?,Content=?,ContentSize=?,Characterset=?,Language=?,Readonly=?,BlockSize=(512*1024) where id=?");
				pstmtU.setLong(1, rsCo.getLong("FormatObject"));
				pstmtU.setLong(2, rsCo.getLong("Media"));
				long contentOldId = contentobject;
				long contentNewId = rsO.getLong("ID");
				pstmtU.setLong(3, contentNewId);
				pstmtU.setLong(4, rsCo.getLong("ContentSize"));
				pstmtU.setString(5, rsCo.getString("Characterset"));
				pstmtU.setString(6, rsCo.getString("Language"));
				pstmtU.setInt(7, rsCo.getInt("ReadOnly"));
				pstmtU.setLong(8, rsO.getLong("ID"));
				pstmtU.execute();
				pstmtU.close();
				// The deletes run only after the update has cleared the reference. The
				// internalobject row with the same id is removed before the contentobject row.
				pstmtD = connection.prepareStatement("delete from internalobject where id=?");
				pstmtD.setLong(1, contentobject);
				pstmtD.execute();
				pstmtD.close();
				pstmtD = connection.prepareStatement("delete from contentobject where id=?");
				pstmtD.setLong(1, contentobject);
				pstmtD.execute();
				pstmtD.close();
				// Store entries keyed by the old contentobject id move to the row id; for example,
				// docid 42 becomes 7 when contentobject 42 was referenced by row 7.
				this.renameContentID(contentOldId, contentNewId, "INDEXEDCONTENTSTORE");
				this.renameContentID(contentOldId, contentNewId, "NONINDEXEDCONTENTSTORE");
				this.renameContentID(contentOldId, contentNewId, "UNKNOWNFORMATCONTENTSTORE");
				// Progress goes to stderr at 100, 200 and each further hundred migrated rows.
				if (counter % 100 == 0)
				{
					System.err.println(table+" : Update " + counter + " Objecte");
				}
			}
			rsO.close();
			rsO = null;
			pstmtO.close();
			pstmtO = null;
		}
		rsCo.close();
		rsCo = null;
		pstmt.close();
		pstmt = null;
		System.err.println("Umgesetz in "+table+" anzahl objecte: " + counter);
	}

	/**
	 * Rewrites every docid equal to the old id in the named table; a table with no matching row is
	 * left unchanged without error.
	 */
	private void renameContentID(long contentOldId, long contentNewId, String tableName) throws Exception
	{
		PreparedStatement pstmt = connection.prepareStatement("update " + tableName + " set docid=? where docid=?");
		pstmt.setLong(1, contentNewId);
		pstmt.setLong(2, contentOldId);
		pstmt.executeUpdate();
		pstmt.close();
		pstmt = null;
	}

	/**
	 * Removes the attributeobject row first, then the databaseobject row with the same id; an id
	 * with no rows deletes nothing and raises no error.
	 */
	public void deleteAttributeObject(long id) throws Exception
	{
		PreparedStatement pstmt = connection.prepareStatement("delete from attributeobject where id = ?");
		pstmt.setLong(1, id);
		pstmt.execute();
		pstmt.close();
		pstmt = null;
		pstmt = connection.prepareStatement("delete from databaseobject where id = ?");
		pstmt.setLong(1, id);
		pstmt.execute();
		pstmt.close();
		pstmt = null;
	}

	/**
	 * Same two-step removal as deleteAttributeObject, applied to classobject.
	 */
	public void deleteClassObject(long id) throws Exception
	{
		PreparedStatement pstmt = connection.prepareStatement("delete from classobject where id = ?");
		pstmt.setLong(1, id);
		pstmt.execute();
		pstmt.close();
		pstmt = null;
		pstmt = connection.prepareStatement("delete from databaseobject where id = ?");
		pstmt.setLong(1, id);
		pstmt.execute();
		pstmt.close();
		pstmt = null;
	}

	public void setDeletorTo0() throws Exception
	{
		PreparedStatement pstmt = connection.prepareStatement("update globalobject set deletor=0");
		pstmt.execute();
		pstmt.close();
		pstmt = null;
	}

	public void checkContentObject() throws Exception
	{
		// count(*) always returns exactly one row, so next() is called once without checking its
		// result. A non-zero count throws, and in main that leads to a rollback of all uncommitted
		// migration steps.
		PreparedStatement pstmt = connection.prepareStatement("select count(*) from contentobject");
		ResultSet rs = pstmt.executeQuery();
		rs.next();
		int count = rs.getInt(1);
		rs.close();
		rs = null;
		pstmt.close();
		pstmt = null;
		if (count == 0)
		{
			System.err.println("Alle ContentObjecte wurden umgesetzt --> o.k.");
		} else
		{
			throw new Exception("Es sind noch ContentObjecte vorhanden " + count);
		}
	}

	public void removeDBTables() throws Exception
	{
		// Must run after updateObject, which reads the contentobject table and columns dropped
		// here; main calls it only after the commit.
		PreparedStatement pstmt = connection.prepareStatement("drop table contentobject");
		pstmt.execute();
		pstmt.close();
		pstmt = null;
		pstmt = connection.prepareStatement("alter table fileobject drop column contentobject");
		pstmt.execute();
		pstmt.close();
		pstmt = null;
		pstmt = connection.prepareStatement("alter table folderdocumentobject drop column contentobject");
		pstmt.execute();
		pstmt.close();
		pstmt = null;
	}

	public static void main(String args[])
	{
		Connection conn = null;
		try
		{
			Class.forName("org.mariadb.jdbc.Driver").newInstance();
			// Arguments are expected in the order user, password, database server; with fewer than
			// three, an exception is thrown before any connection is opened.
			final String dbserver = args[2];
			final String dbname = "roi";
			final String user = args[0];
			final String password = args[1];
			final String cs = "jdbc:mariadb://" + dbserver + "/" + dbname + "?user=" + user + "&password=" + password;
			conn = DriverManager.getConnection(cs);
			// With auto-commit off, every step up to setDeletorTo0 is committed together or rolled
			// back together.
			conn.setAutoCommit(false);
			UpdateFileObjectFolderDocumentObject u = new UpdateFileObjectFolderDocumentObject(conn);
			u.updateObject("fileobject");
			u.updateObject("folderdocumentobject");
			u.checkContentObject();
			u.deleteAttributeObject(1670);
			u.deleteAttributeObject(1030);
			u.deleteAttributeObject(1120);
			u.deleteAttributeObject(1121);
			u.deleteAttributeObject(1122);
			u.deleteAttributeObject(1123);
			u.deleteAttributeObject(1124);
			u.deleteAttributeObject(1125);
			u.deleteAttributeObject(1126);
			u.deleteClassObject(11);
			System.err.println("set deletor=0");
			u.setDeletorTo0();
			conn.commit();
			// The drops run after the commit, so a failure there leaves the migrated data
			// committed, and the rollback in the catch has no uncommitted work to undo.
			conn.setAutoCommit(true);
			System.err.println("remove DB-Tables");
			u.removeDBTables();
			conn.close();
		} catch (Exception ex)
		{
			try
			{
				// If the failure came before the connection opened, conn is still null, and the
				// exception from this call is swallowed by the empty catch.
				conn.rollback();
			} catch (Exception e)
			{
			}
			System.out.println("An exception has been intercepted");
			ex.printStackTrace();
		}
		// Printed after both success and failure.
		System.out.println("Update ende");
	}
}
