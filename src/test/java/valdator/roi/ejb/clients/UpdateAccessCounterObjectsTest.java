package valdator.roi.ejb.clients;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import valdator.roi.RoiTestInstall;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;

// Data migration UpdateAccessCounterObjects: each object of a table gets an access counter with an id from the ROI sequence.
public class UpdateAccessCounterObjectsTest {

	@Test
	public void objectsGetAccessCounters() throws Exception {
		SessionController sc = RoiTestInstall.connect();
		FolderObjectClientBean folder = new RoiFileSystem(sc).createFullpath("/UpdateAccessCounterObjectsTest" + System.nanoTime());
		long id = folder.getId().longValue();

		try (Connection conn = new ConnectionUtils().getConnection()) {
			// the migration walks every row of the table it is given: here one that holds only the new folder
			try (Statement st = conn.createStatement()) {
				// A temporary table is visible only on this connection, so the migration gets this
				// same connection.
				st.execute("create temporary table migration_test (ID bigint(16))");
				st.execute("insert into migration_test (ID) values (" + id + ")");
			}
			// The migration runs in one explicit transaction, committed here.
			conn.setAutoCommit(false);
			new UpdateAccessCounterObjects(conn).updateObject("migration_test");
			conn.commit();
			conn.setAutoCommit(true);

			// The join checks that the counter was created as an ACCESSCOUNTEROBJECT and reads the
			// sequence's current value.
			try (PreparedStatement ps = conn.prepareStatement("select a.ID, a.ACCESSCOUNTER, a.LASTACCESSOR, i.CLASSID, s.SEQUENCE_ID from accesscounterobject a, internalobject i, classobject c, SEQUENCE_T s "
					+ "where a.REFERENCEOBJECT=? and i.ID=a.ID and c.ID=i.CLASSID and c.UNIQUENAME='ACCESSCOUNTEROBJECT' and s.SEQUENCE_IDENT='ROI_SEQUENCE'")) {
				ps.setLong(1, id);
				try (ResultSet rs = ps.executeQuery()) {
					assertTrue(rs.next(), "no access counter for the folder");
					// A new counter starts at zero, with the logged-in user as last accessor.
					assertEquals(0, rs.getLong(2));
					assertEquals(sc.getLoginUser().getId().longValue(), rs.getLong(3));
					// the counter's id is taken from the sequence, which is moved on past it
					assertTrue(rs.getLong(5) > rs.getLong(1));
				}
			}
		}
		sc.disconnect();
	}
}
