package valdator.roi.common.utils;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The folder cycle checker: table FPRCYCLE holds one row (LEFTOBJECT, RIGHTOBJECT) per folder in
 * a folder, so that a folder can be checked for lying below another one before it is moved
 * there.
 */
public class CycleUtils {

	private final SessionController sessionController;

	public CycleUtils(SessionController sessionController) {
		this.sessionController = sessionController;
	}

	/**
	 * True when the sub folder is the start folder or lies somewhere below it.
	 */
	public boolean isFolderInFolder(Connection conn, long startFolderId, long subFolderId) throws Exception {
		DatabaseInterface dbi = DatabaseUtils.getDatabaseInterface();
		// Each folder's parents are queried once, so a cycle already in the table cannot loop
		// forever.
		Set<Long> visited = new HashSet<>();
		List<Long> current = new ArrayList<>();
		current.add(subFolderId);
		try (PreparedStatement ps = conn.prepareStatement(dbi.getCyckleCheckerStatement03())) {
			// walks up through the parents, level by level, until the start folder is met
			while (!current.isEmpty()) {
				List<Long> parents = new ArrayList<>();
				for (Long id : current) {
					// Equal ids count as inside, so moving a folder into itself is caught.
					if (id.longValue() == startFolderId) {
						return true;
					}
					if (!visited.add(id)) {
						continue;
					}
					// The statement takes one folder id, and its first column gives the ids of the
					// next level up.
					ps.setLong(1, id.longValue());
					try (ResultSet rs = ps.executeQuery()) {
						while (rs.next()) {
							parents.add(rs.getLong(1));
						}
					}
				}
				current = parents;
			}
		}
		return false;
	}

	/**
	 * Removes the entry of the folder right object in the folder left object.
	 */
	public void deleteCycleCheck(Connection conn, long leftObject, long rightObject) throws Exception {
		DatabaseInterface dbi = DatabaseUtils.getDatabaseInterface();
		try (PreparedStatement ps = conn.prepareStatement(dbi.getCyckleCheckerStatement05())) {
			// Right object comes first, then left object, in the parameter order statement 05
			// expects.
			ps.setLong(1, rightObject);
			ps.setLong(2, leftObject);
			ps.executeUpdate();
		}
	}

	/**
	 * Empties FPRCYCLE and fills it anew from the folder path relations between folders.
	 */
	public void rebuildCycleChecker(Connection conn) throws Exception {
		DatabaseInterface dbi = DatabaseUtils.getDatabaseInterface();
		// Runs on the caller's connection, so committing or rolling back the rebuild is left to
		// the caller.
		try (PreparedStatement ps = conn.prepareStatement(dbi.getCyckleCheckerStatement01())) {
			ps.executeUpdate();
		}
		try (PreparedStatement select = conn.prepareStatement("select r.LEFTOBJECT, r.RIGHTOBJECT from RELATIONOBJECT r, FOLDERPATHRELATIONOBJECT f, GLOBALOBJECT g where r.ID = f.ID and g.ID = r.RIGHTOBJECT and g.ISFOLDER = ?");
				PreparedStatement insert = conn.prepareStatement(dbi.getCyckleCheckerStatement02())) {
			// Only relations whose right object is a folder are copied; folder path relations to
			// files are left out.
			select.setBoolean(1, true);
			try (ResultSet rs = select.executeQuery()) {
				while (rs.next()) {
					insert.setLong(1, rs.getLong(1));
					insert.setLong(2, rs.getLong(2));
					insert.executeUpdate();
				}
			}
		}
	}
}
