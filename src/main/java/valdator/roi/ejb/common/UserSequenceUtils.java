package valdator.roi.ejb.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

/**
 * Hands out the user sequence: a small number per user, the row and bit of the user in the
 * EVENTASSISTANCE table. Taken numbers are kept in USERSEQUENCE_T; the lowest free number is
 * given out, and a deleted user's number is freed for the next one.
 */
public class UserSequenceUtils {

	private Connection conn;

	public UserSequenceUtils(Connection conn) {
		this.conn = conn;
	}

	/**
	 * A user who already has a row keeps the same number; otherwise a new number is stored for
	 * them.
	 */
	public int getUserSequence(long userId) throws Exception {
		try (PreparedStatement pstmt = conn.prepareStatement("select USERSEQUENCE from USERSEQUENCE_T where USERID=?")) {
			pstmt.setLong(1, userId);
			try (ResultSet rs = pstmt.executeQuery()) {
				if (rs.next())
					return rs.getInt(1);
			}
		}
		// Numbers of users that exist already count as taken too.
		Set<Integer> taken = new HashSet<Integer>();
		try (PreparedStatement pstmt = conn.prepareStatement("select USERSEQUENCE from USERSEQUENCE_T union select USERSEQUENCE from DIRECTORYUSEROBJECT where USERSEQUENCE is not null");
				ResultSet rs = pstmt.executeQuery()) {
			while (rs.next())
				taken.add(rs.getInt(1));
		}
		// Starts from 0 and takes the lowest free number: with 0, 1 and 3 taken, 2 is given out.
		int sequence = 0;
		while (taken.contains(sequence))
			sequence++;
		try (PreparedStatement pstmt = conn.prepareStatement("insert into USERSEQUENCE_T (USERSEQUENCE, USERID) values (?, ?)")) {
			pstmt.setInt(1, sequence);
			pstmt.setLong(2, userId);
			pstmt.executeUpdate();
		}
		return sequence;
	}

	/**
	 * A null userId throws NullPointerException when unboxed.
	 */
	public int getUserSequence(Long userId) throws Exception {
		return getUserSequence(userId.longValue());
	}

	/**
	 * Deleting the row makes the number free again; an unknown number changes nothing.
	 */
	public void freeUserSequence(int sequence) throws Exception {
		try (PreparedStatement pstmt = conn.prepareStatement("delete from USERSEQUENCE_T where USERSEQUENCE=?")) {
			pstmt.setInt(1, sequence);
			pstmt.executeUpdate();
		}
	}
}
