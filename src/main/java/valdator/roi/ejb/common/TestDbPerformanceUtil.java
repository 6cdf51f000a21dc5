/*
 * Static load tests run against a scratch table, performancetesttable, plus timing bookkeeping.
 * createTestTable, emptyTestTable and dropTestTable manage the table. The insert tests create it
 * when asked, truncate it, write amount rows and drop it in a finally block when asked. The select
 * tests expect rows already present; testDbACSelects reads other tables instead. Callers record a
 * start time, run one test and pass that time to collectPerformance, which turns the elapsed
 * milliseconds into a per-second rate stored under a message key.
 */
package valdator.roi.ejb.common;

import valdator.commons.statistic.PerformanceValueHolder;

import java.io.ByteArrayInputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.Random;

public class TestDbPerformanceUtil
{

	/**
	 * Test DB Truncate Test
	 * 
	 * @param conn
	 * @throws Exception
	 */
	public static void testDbTruncate(Connection conn) throws Exception
	{
		emptyTestTable(conn);
	}

	/**
	 * test many inserts on DB
	 * 
	 * @param conn
	 *            - connection
	 * @param createDb
	 *            - create DB
	 * @param dropDb
	 *            - drop DB
	 * @param amount
	 * @throws Exception
	 */
	public static void testDbManyInserts(Connection conn, boolean createDb, boolean dropDb, int amount, boolean commit)
			throws Exception
	{
		// With createDb false the table must already exist. The truncate below clears earlier rows
		// so ids 0..amount-1 cannot clash with the ID primary key.
		if (createDb)
		{
			createTestTable(conn);
		}

		// The finally block drops the table whenever dropDb is set, even if a create, truncate or
		// insert throws.
		try
		{
			emptyTestTable(conn);
			for (int i = 0; i < amount; i++)
			{
				// Each row gets its own Transaction, committed before the next row starts; an
				// amount of 0 opens none.
				try (Transaction t = new Transaction())
				{
					try (PreparedStatement pstmt = conn
							.prepareStatement("insert into performancetesttable (id, testint) values(?,?)"))
					{

						pstmt.setInt(1, i);
						pstmt.setInt(2, i);

						pstmt.execute();
					}

					t.commit();

				}
			}

		}
		finally
		{
			if (dropDb)
			{
				dropTestTable(conn);
			}
		}
	}

	/**
	 * many selects
	 * 
	 * @param conn
	 *            - connection
	 * @param amount
	 *            - amount
	 * @param maxId
	 * @throws Exception
	 */
	public static void testDbManySelects(Connection conn, int amount, int maxId) throws Exception
	{
		for (int i = 0; i < amount; i++)
		{

			try (PreparedStatement pstmt = conn
					.prepareStatement("select id, testint from performancetesttable where id = ?"))
			{

				// The bitwise AND wraps the id into the low bits of maxId. With maxId 1023, i =
				// 1500 queries id 476; a maxId not of the form 2^n-1 leaves some ids unreachable.
				pstmt.setInt(1, i & maxId);
				try (ResultSet rSet = pstmt.executeQuery())
				{
					while (rSet.next())
					{
						rSet.getLong(2);
					}
				}

			}
		}
	}

	/**
	 * many selects
	 * 
	 * @param conn
	 *            - connection
	 * @param amount
	 *            - amount
	 * @throws Exception
	 */
	public static void testDbACSelects(Connection conn, int amount) throws Exception
	{

		// The first lookup uses 9999; every later one uses a random value from the whole long
		// range. Matching rows are read and discarded.
		long id = 9999;
		Random rand = new Random(System.currentTimeMillis());
		for (int i = 0; i < amount; i++)
		{

			try (PreparedStatement pstmt = conn
					.prepareStatement("select c.id, c.name from relationobject a,"
							+ " folderpathrelationobject b, globalobject c"
							+ " where a.id = b.id and a.leftobject=? and c.id=a.rightobject"))
			{

				pstmt.setLong(1, id);

				try (ResultSet rSet = pstmt.executeQuery())
				{
					while (rSet.next())
					{
						rSet.getLong(1);
						rSet.getString(2);
					}
				}

			}
			id = rand.nextLong();
		}

	}

	/**
	 * Test another select1 sql statement
	 * 
	 * @param conn
	 *            - connection
	 * @param amount
	 *            - amount
	 * @throws Exception
	 */
	public static void testDbSelect1(Connection conn, int amount) throws Exception
	{
		for (int i = 0; i < amount; i++)
		{

			// Each iteration prepares, runs and closes a one-row query, so the cost is mostly the
			// round trip.
			try (PreparedStatement pstmt = conn.prepareStatement("select 1 from dual"))
			{

				try (ResultSet rSet = pstmt.executeQuery())
				{
					while (rSet.next())
					{
						rSet.getLong(1);
					}
				}

			}
		}
	}

	/**
	 * test many selects
	 * 
	 * @param conn
	 *            - connection
	 * @param amount
	 *            - amount
	 * @param maxId
	 * @throws Exception
	 */
	public static void testDbBlobSelects(Connection conn, int amount, int maxId) throws Exception
	{
		for (int i = 0; i < amount; i++)
		{

			try (PreparedStatement pstmt = conn
					.prepareStatement("select id, testblob from performancetesttable where id = ?"))
			{

				pstmt.setInt(1, i & maxId);
				try (ResultSet rSet = pstmt.executeQuery())
				{
					while (rSet.next())
					{
						Blob blob = rSet.getBlob(2);
						// Blob positions start at 1; up to 512 KiB is read from each blob.
						blob.getBytes(1, 1024 * 512);
					}
				}

			}
		}
	}

	/**
	 * test many inserts from memory only
	 * 
	 * @param conn
	 *            - connection
	 * @param createDb
	 *            - create DB
	 * @param dropDb
	 *            - drop DB
	 * @param amount
	 * @throws Exception
	 */
	public static void testDbManyInserts2(Connection conn, boolean createDb, boolean dropDb, int amount)
			throws Exception
	{

		if (createDb)
		{
			createTestTable(conn);
		}

		try
		{
			emptyTestTable(conn);
			for (int i = 0; i < amount; i++)
			{
				// Unlike testDbManyInserts, no Transaction wraps these rows, and the statement is
				// prepared again for every row.
				try (PreparedStatement pstmt = conn.prepareStatement("insert into performancetesttable (id, teststring, testint) "
						+ "values(?,?,?)"))
				{
					pstmt.setInt(1, i);
					pstmt.setString(2, "This is a test string with the number: " + i);
					pstmt.setInt(3, i);

					pstmt.execute();
				}
			}
		}
		finally
		{
			if (dropDb)
			{
				dropTestTable(conn);
			}
		}
	}

	/**
	 * test many inserts with blob
	 * 
	 * @param conn
	 *            - connection
	 * @param createDb
	 *            - create DB
	 * @param dropDb
	 *            - drop DB
	 * @param amount
	 * @throws Exception
	 */
	public static void testDbBlobInserts(Connection conn, boolean createDb, boolean dropDb, int amount) throws Exception
	{

		if (createDb)
		{
			createTestTable(conn);
		}

		try
		{
			emptyTestTable(conn);

			// buffer for random blob data
			final int bufLen = (1024 * 512);
			final byte[] buffer = new byte[bufLen];
			Random rand = new Random(System.currentTimeMillis());
			for (int i = 0; i < amount; i++)
			{
				// One 524288-byte buffer is refilled with fresh random bytes for each row instead
				// of allocating a new one.
				rand.nextBytes(buffer);

				try (PreparedStatement pstmt = conn.prepareStatement("insert into performancetesttable (id, teststring, testint, testblob)"
						+ " values(?,?,?,?)"))
				{

					pstmt.setInt(1, i);
					pstmt.setString(2, "This is a test string with the number: " + i);
					pstmt.setInt(3, i);
					// A new stream is needed for each row because reading it consumes it; bufLen
					// gives the driver the exact length to send.
					try (ByteArrayInputStream bais = new ByteArrayInputStream(buffer))
					{
						pstmt.setBinaryStream(4, bais, bufLen);

						pstmt.execute();
					}
				}
			}
		}
		finally
		{
			if (dropDb)
			{
				dropTestTable(conn);
			}
		}
	}

	public static void createTestTable(Connection conn) throws Exception
	{
		// The DDL is MySQL syntax (bigint(16), VARCHAR BINARY, Engine=InnoDB); only ID is NOT
		// NULL.
		String createStmt = "CREATE TABLE PERFORMANCETESTTABLE (" + "ID bigint(16) NOT NULL PRIMARY KEY, "
				+ "TESTSTRING VARCHAR (255) BINARY, " + "TESTBLOB LONGBLOB"
				+ ", " + "TESTINT bigint(16)" + ")" + " Engine=InnoDB";

		try (PreparedStatement pStmt = conn.prepareStatement(createStmt))
		{
			pStmt.execute();
		}
	}

	public static void dropTestTable(Connection conn) throws Exception
	{
		String dropStmt = "drop table performancetesttable";

		try (PreparedStatement pstmt = conn.prepareStatement(dropStmt))
		{
			pstmt.execute();
		}
	}

	private static void emptyTestTable(Connection conn) throws Exception
	{

		String truncStmt = "truncate performancetesttable";

		try (PreparedStatement pstmt = conn.prepareStatement(truncStmt))
		{
			pstmt.execute();
		}

	}

	public static void collectPerformance(String msg, long time, long amount, Map<String, PerformanceValueHolder> times,
			PerformanceValueHolder pvh)
	{

		long duration = System.currentTimeMillis() - time;
		// Example: 5000 rows in 2500 ms gives 5000 / 2.5 = 2000 per second; a 0 ms duration gives
		// an infinite rate.
		double perSec = (double) amount / ((double) duration / 1000d);

		PerformanceValueHolder pvhTmp = times.get(msg);
		// On the first call for a key, the caller's pvh is reset to 0 and stored, so that object
		// then belongs to the map.
		if (pvhTmp == null)
		{

			pvhTmp = pvh;
			pvhTmp.performanceValue = 0;
		}
		// Rates are added, not averaged, so repeated runs under one key give a sum.
		pvhTmp.performanceValue += perSec;
		times.put(msg, pvhTmp);
	}
}
