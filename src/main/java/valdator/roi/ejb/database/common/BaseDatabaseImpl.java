package valdator.roi.ejb.database.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Basis Datenbankimplementierung, für nicht Datenbankspezifische Methoden
 */
public abstract class BaseDatabaseImpl implements DatabaseInterface
{
	/**
	 * Both sync selects return these columns in this order, under the alias erg.
	 */
	private static final String AUDIT_RETURN_VALUES = "erg.id, erg.objectclassname, erg.commitid, erg.referenceobject, erg.action, erg.actiondate, erg.objectuuid, erg.ishead";

	/**
	 * deleteAclObjectTable
	 * 
	 * @param conn
	 * @param scope
	 * @param objectId
	 * @throws Exception
	 */
	public void deleteAclObjectTable(Connection conn, int scope, long objectId) throws Exception
	{
		// Select
		PreparedStatement psSel = conn.prepareStatement("select ACLID, ISSCOPE from ACLOBJECTTABLE where OBJECTID=? and isscope=?");
		psSel.setLong(1, objectId);
		psSel.setInt(2, scope);

		ResultSet rs = null;
		try
		{
			rs = psSel.executeQuery();

			while (rs.next())
			{
				long selAclId = rs.getLong(1);
				int selIsScope = rs.getInt(2);
				// Each row is deleted by its exact scope, acl id and object id while the select is
				// still open on the same connection.
				deleteAclObjectTable(conn, selIsScope, objectId, selAclId);
			}
		} // try
		finally
		{
			// If prepareStatement's query threw, rs is still null here. The NullPointerException
			// from close is swallowed, so psSel is still closed.
			try
			{
				rs.close();
				rs = null;
			} // try
			catch (Exception e)
			{
			}
			try
			{
				psSel.close();
				psSel = null;
			} // try
			catch (Exception e)
			{
			}
		} // finally
	}

	/**
	 * deleteAclObjectTableAllScopes
	 * 
	 * @param conn
	 * @param objectId
	 * @throws Exception
	 */
	public void deleteAclObjectTableAllScopes(Connection conn, long objectId) throws Exception
	{

		// Select
		PreparedStatement psSel = conn.prepareStatement("select ACLID, ISSCOPE from ACLOBJECTTABLE where OBJECTID=?");
		psSel.setLong(1, objectId);

		ResultSet rs = null;
		try
		{
			rs = psSel.executeQuery();

			while (rs.next())
			{
				long selAclId = rs.getLong(1);
				int selIsScope = rs.getInt(2);
				// Unlike the scoped variant, this removes the rows of every scope for the object.
				deleteAclObjectTable(conn, selIsScope, objectId, selAclId);
			}
		} // try
		finally
		{
			try
			{
				rs.close();
				rs = null;
			} // try
			catch (Exception e)
			{
			}
			try
			{
				psSel.close();
				psSel = null;
			} // try
			catch (Exception e)
			{
			}
		} // finally
	}

	/**
	 * deleteAclObjectTable
	 * 
	 * @param conn
	 * @param scope
	 * @param objectId
	 * @param aclId
	 * @throws Exception
	 */
	public void deleteAclObjectTable(Connection conn, int scope, long objectId, long aclId) throws Exception
	{
		PreparedStatement ps = null;
		try
		{
			ps = conn.prepareStatement("delete from ACLOBJECTTABLE  where ISSCOPE=? and ACLID=? and OBJECTID=?");
			ps.setLong(1, scope);
			ps.setLong(2, aclId);
			ps.setLong(3, objectId);
			ps.execute();
		} // try
		finally
		{
			try
			{
				ps.close();
				ps = null;
			} // try
			catch (Exception e)
			{
			}
		} // finally
	}

	/**
	 * updateAclObjectTable
	 * 
	 * @param conn
	 * @param isScope
	 * @param objectId
	 * @param aclId
	 * @throws Exception
	 */
	public void updateAclObjectTable(Connection conn, long isScope, long objectId, long aclId) throws Exception
	{

		// Select
		PreparedStatement psSel = conn.prepareStatement("select ACLID from ACLOBJECTTABLE where ISSCOPE=0 and OBJECTID=?");
		psSel.setLong(1, objectId);

		ResultSet rs = null;
		try
		{
			rs = psSel.executeQuery();

			while (rs.next())
			{
				long selAclId = rs.getLong(1);
				PreparedStatement ps = null;
				try
				{
					// Every scope-0 row of the object is set to aclId. A new statement is prepared
					// for each selected row.
					ps = conn.prepareStatement("update ACLOBJECTTABLE set ACLID=? where ISSCOPE=0 and OBJECTID=? and ACLID=?");
					ps.setLong(1, aclId);
					ps.setLong(2, objectId);
					ps.setLong(3, selAclId);

					int anzUpdate = ps.executeUpdate();
					// A zero count is only logged. The loop continues and nothing is thrown.
					if (anzUpdate <= 0)
					{
						System.err.println("Update fehlgeschlagen : update ACLOBJECTTABLE set ACLID=" + aclId + " where ISSCOPE=0 and OBJECTID=" + objectId);
					}
				} // try
				finally
				{
					try
					{
						ps.close();
						ps = null;
					} // try
					catch (Exception e)
					{
					}
				} // finally
			}
		} // try
		finally
		{
			try
			{
				rs.close();
				rs = null;
			} // try
			catch (Exception e)
			{
			}
			try
			{
				psSel.close();
				psSel = null;
			} // try
			catch (Exception e)
			{
			}
		} // finally

	}

	/**
	 * getCreateTableEndStatement
	 * 
	 * @param tableName
	 *            Name der Tabelle
	 * @return String
	 * @throws Exception
	 */
	@Override
	public String getCreateTableEndStatement(String tableName) throws Exception
	{
		// Closes the parenthesis of the create-table statement. tableName is not used in this
		// default.
		return ")";
	}

	/**
	 * Statt delete from FPRCYCLE
	 */
	@Override
	public String getCyckleCheckerStatement01()
	{
		return "truncate table FPRCYCLE";
	}

	/**
	 * Klammern bei insert into FPRCYCLE ( ... )
	 */
	@Override
	public String getCyckleCheckerStatement02()
	{
		return "insert into FPRCYCLE (LEFTOBJECT,RIGHTOBJECT) values (?,?)";
	}

	@Override
	public String getCyckleCheckerStatement03()
	{
		return "select LEFTOBJECT from FPRCYCLE where RIGHTOBJECT = ?";
	}

	@Override
	public String getCyckleCheckerStatement05()
	{
		// Binds the right object first, then the left, which is the reverse of the column order in
		// statement 02.
		return "delete from FPRCYCLE where RIGHTOBJECT = ? and LEFTOBJECT = ?";
	}

	/**
	 * @return String statement
	 */
	@Override
	public String getCyckleCheckerStatement05Check()
	{
		// Uses the same parameter order as statement 05, so the same bindings can be reused.
		return "select count(*) from FPRCYCLE where RIGHTOBJECT = ? and LEFTOBJECT = ?";
	}

	/**
	 * getAuditSyncDateSelect
	 * 
	 * @return String
	 */
	@Override
	public String getAuditSyncDateSelect()
	{
		// Yields SQL NULL when no entry is newer than the bound.
		return "select min(actiondate) from agorumcoreaudit where actiondate > ?";
	}

	/**
	 * getAuditSyncSelect
	 * 
	 * @return String
	 */
	@Override
	public String getAuditSyncSelect()
	{
		// ${REPL_COMMITID} sits directly before "order by" with no space, so a replacement has to
		// end with a space or be empty. The lower date bound is exclusive and the upper inclusive,
		// the reverse of the dependency select.
		return "select " + AUDIT_RETURN_VALUES + " from agorumcoreaudit a,agorumcoreaudit erg where a.commitid = erg.commitid and a.action != 5 and a.iscommithead=1 and a.actiondate > ? and a.actiondate <= ? ${REPL_COMMITID}order by erg.commitid, erg.actiondate, erg.id";
	}

	/**
	 * getAuditSyncDependencySelect
	 * 
	 * @return String
	 */
	@Override
	public String getAuditSyncDependencySelect()
	{
		// Here the lower bound is inclusive and the upper exclusive. Both sync selects order by
		// commitid, actiondate, id, so the rows of one commit come out together.
		return "select " + AUDIT_RETURN_VALUES
				+ " from agorumcoreaudit erg, syncdependency sd where erg.id=sd.id and sd.actiondate >= ? and sd.actiondate < ? and sd.ident = ? order by erg.commitid, erg.actiondate, erg.id";
	}

	/**
	 * Entries starting with "!" go to a not-in list and the others to an in list. Null and empty
	 * entries are skipped. Example: {"A","!B"} gives "and (classname not in ('B') and classname in
	 * ('A'))". The result is "" for a null or empty array. Because it starts with "and", it has to
	 * follow an existing where condition.
	 */
	protected String buildClassNameStatement(String[] classNames)
	{
		String statement = "";
		if (classNames != null && classNames.length > 0)
		{
			String notIn = "";
			String in = "";
			String notInSep = "";
			String inSep = "";
			int len = classNames.length;
			for (int i = 0; i < len; i++)
			{
				if (classNames[i] != null && classNames[i].length() > 0)
				{
					if (classNames[i].startsWith("!"))
					{
						if (notIn.length() > 0)
						{
							notInSep = ",";
						}
						notIn += notInSep + "'" + escapeLiteral(classNames[i].substring(1)) + "'";
					} // if (classNames[i].startsWith("!"))
					else
					{
						if (in.length() > 0)
						{
							inSep = ",";
						}
						in += inSep + "'" + escapeLiteral(classNames[i]) + "'";
					}
				} // if (classNames[i].length() > 0)
			} // for (int i = 0; i < len; i++)
			if (notIn.length() > 0)
			{
				notIn = "classname not in (" + notIn + ")";
			} // if (notIn.length() > 0)
			if (in.length() > 0)
			{
				in = "classname in (" + in + ")";
			} // if (in.length() > 0)
			if (notIn.length() > 0 && in.length() > 0)
			{
				statement = "and (" + notIn + " and " + in + ")";
			}
			else
			{
				if (notIn.length() > 0)
				{
					statement = "and (" + notIn + ")";
				}
				else if (in.length() > 0)
				{
					statement = "and (" + in + ")";
				}
			}
		}
		return statement;
	}

	protected String buildCreateDateStatement(long after)
	{
		// Zero or a negative value means no date filter. Any other value is inlined as a number.
		if (after <= 0)
		{
			return "";
		}
		return "and CREATEDATE > " + after;
	}

	@Override
	public String getEAStatement2(String[] classNames, long after)
	{
		return "select ID,TYPE,CLASSNAME from EVENTASSISTANCE where SUBID=? and (VALUE & ?) > 0 " + buildClassNameStatement(classNames) + " " + buildCreateDateStatement(after) + " order by CREATEDATE desc";
	}

	/**
	 * getIndexStatement17
	 * 
	 * @param name
	 *          Name des Dokumentes
	 * @param dirName
	 *          Name des Verzeichnisses
	 * @return String
	 */
	@Override
	public String getIndexStatement17(String name, String dirName)
	{
		// Values are inlined as literals, not bound. A null name or dirName is concatenated as the
		// text null.
		return "select LENGTH from INDEX_DOCUMENT_T where NAME='" + escapeLiteral(name) + "' and DIRECTORY_NAME='" + escapeLiteral(dirName) + "'";
	}

	/**
	 * verdoppelt Hochkommas, damit der Wert als SQL-Literal verwendet werden kann
	 * 
	 * @param value
	 * @return String
	 */
	private static String escapeLiteral(String value)
	{
		if (value == null)
		{
			return null;
		}
		// Only single quotes are changed, e.g. O'Brien becomes O''Brien.
		return value.replace("'", "''");
	}

	/**
	 * getIndexStatement20
	 * 
	 * @return String
	 */
	@Override
	public String getIndexStatement20()
	{
		return "insert into INDEX_DOCUMENT_T (ID, NAME, DIRECTORY_NAME) VALUES (?,?,?)";
	}

	/**
	 * getIndexStatement1
	 * 
	 * @return String
	 */
	@Override
	public String getIndexStatement1()
	{
		return "truncate table INDEX_DOCUMENT_T";
	}

	/**
	 * getIndexStatement2
	 * 
	 * @return String
	 */
	@Override
	public String getIndexStatement2()
	{
		return "truncate table INDEX_CONTENT_T";
	}

	/**
	 * getIndexStatement3
	 * 
	 * @return String
	 */
	@Override
	public String getIndexStatement3()
	{
		return "truncate table INDEX_SEQUENCE_T";
	}

	/**
	 * Default ist false, wenn disabled sein soll, dann überschreiben
	 * 
	 * @param conn
	 *          datenbank verbindung
	 * @return true bei erfolg
	 * @throws SQLException
	 *           fehler beim ausführen
	 */
	@Override
	public boolean enableReplication(Connection conn) throws SQLException
	{
		// This default does nothing with conn and reports false.
		return false;
	}

	/**
	 * Default ist false, wenn disabled sein soll, dann überschreiben
	 * 
	 * @param conn
	 *          datenbank verbindung
	 * @return true bei erfolg
	 * @throws SQLException
	 *           fehler beim ausführen
	 */
	@Override
	public boolean disableReplication(Connection conn) throws SQLException
	{
		return false;
	}

	/**
	 * gibt String fuer in Bedingung zurück (blank safe)
	 * 
	 * @param count
	 * @return String
	 */
	protected String inClause(int count)
	{
		StringBuilder sb = new StringBuilder("in (");
		// A count of 3 gives "in (?, ?, ?)". A count of 0 gives "in ()".
		for (int i = 0; i < count; i++)
		{
			sb.append("?");
			if (i + 1 != count)
				sb.append(", ");
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * liefert das Statement für die Einträge, die Klassennamen sind ab Parameter 4 bereits gesetzt
	 * 
	 * @param connection
	 * @param classNames
	 * @return PreparedStatement
	 * @throws SQLException
	 */
	@Override
	public PreparedStatement getAuditGetItems(Connection connection, String[] classNames) throws SQLException
	{
		// @formatter:off
		String sql = "select a.RIGHTOBJECTUUID" + " from agorumcoreaudit a" + " where a.LEFTOBJECTUUID = ?" + " and a.ACTIONDATE <= ?" + " and a.ACTION != 3 and a.ACTION != 1003" + " and a.ID = (select max(ID) from agorumcoreaudit b where a.OBJECTUUID = b.OBJECTUUID and b.ACTIONDATE <= ?)" + " and a.OBJECTCLASSNAME " + inClause(classNames.length);
		// @formatter:on

		PreparedStatement pStmt = connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		// Parameters 1 to 3 (the left uuid and the two dates) are left for the caller to bind.
		// Class names are bound from 4 onward in array order. A null array fails at
		// classNames.length, and an empty array yields "in ()".
		int i = 4;
		for (String className : classNames)
			pStmt.setString(i++, className);

		// The caller owns the returned statement and has to close it.
		return pStmt;
	}

	@Override
	public String getAuditGetEntry()
	{
		// @formatter:off
		return "select a.ID, a.COMMITID, a.REFERENCEOBJECT, a.OBJECTUUID, a.ACTIONDATE, a.USERUUID, a.OBJECTCLASSNAME, a.OBJECTNAME, a.ACTION, a.LEFTOBJECTUUID, a.RIGHTOBJECTUUID, a.ISHEAD, a.INFO, a.ATTRIBUTES, a.ISCOMMITHEAD" + " from agorumcoreaudit a" + " where a.id = (select max(b.id) from agorumcoreaudit b where b.OBJECTUUID = ? and b.ACTIONDATE <= ?)";
		// @formatter:on
	}

	@Override
	public String getAuditGetRelated()
	{
		// @formatter:off
		return "select ID, COMMITID, REFERENCEOBJECT, OBJECTUUID, ACTIONDATE, USERUUID, OBJECTCLASSNAME, OBJECTNAME, ACTION, LEFTOBJECTUUID, RIGHTOBJECTUUID, ISHEAD, INFO, ATTRIBUTES, ISCOMMITHEAD" + " from agorumcoreaudit" + " where (OBJECTUUID = ? or LEFTOBJECTUUID = ? or RIGHTOBJECTUUID = ?)" + " and actiondate >= ?" + " and actiondate <= ?";
		// @formatter:on
	}

	@Override
	public String unescapeWildCards(String s) throws Exception
	{
		// The input is returned unchanged, null included.
		return s;
	}
}
