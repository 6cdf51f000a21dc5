/*
 * Inserts three EVENTASSISTANCE rows that share one random ID and differ in SUBID, VALUE and
 * CREATEDATE, runs the removal factory through RoiCronTask, and reads back which SUBIDs remain.
 * Only SUBID 3 may survive.
 */
package valdator.roi.cron;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestServer;

// Purge expired notifications - the cron entry's factory deletes expired and fully read event assistance rows.
class EventAssistanceRemovalCronTaskFactoryTest {

	@Test
	void deletesExpiredAndReadEntriesOnly() throws Exception {
		RoiTestServer.connect();
		DataSource ds = (DataSource) new InitialContext().lookup("java:comp/env/jdbc/RoiMySql");
		// A nanoTime ending in 123456789 gives 900123456789, so repeated runs use different IDs
		// within this range.
		long id = 900000000000L + (System.nanoTime() % 1000000000L);
		long day = 24L * 3600 * 1000;
		long now = System.currentTimeMillis();
		try (Connection c = ds.getConnection();
				PreparedStatement ps = c.prepareStatement("insert into EVENTASSISTANCE (ID,SUBID,VALUE,CUSTOMVALUE,CREATEDATE,TYPE,CLASSNAME) values (?,?,?,0,?,'createObjectListener','FileObject')")) {
			// Each row is {SUBID, VALUE, CREATEDATE}: row 1 is 100 days old, row 2 has VALUE 0,
			// and row 3 is current with VALUE 1.
			Object[][] rows = { { 1, 1L, now - 100 * day }, { 2, 0L, now }, { 3, 1L, now } };
			for (Object[] row : rows) {
				ps.setLong(1, id);
				ps.setInt(2, (Integer) row[0]);
				ps.setLong(3, (Long) row[1]);
				ps.setLong(4, (Long) row[2]);
				ps.execute();
			}
		}

		// The ID in the job name keeps it apart from other runs, because RoiCronTask skips a name
		// that is already running.
		new RoiCronTask("EventAssistanceRemoval" + id, EventAssistanceRemovalCronTaskFactory.class.getName()).runTask();

		try (Connection c = ds.getConnection();
				PreparedStatement ps = c.prepareStatement("select SUBID from EVENTASSISTANCE where ID=? order by SUBID")) {
			ps.setLong(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				StringBuilder left = new StringBuilder();
				while (rs.next()) {
					// SUBIDs are appended in order, so "3" means rows 1 and 2 were deleted, while
					// "23" would mean row 2 was kept.
					left.append(rs.getInt(1));
				}
				assertEquals("3", left.toString());
			}
		}
	}
}
