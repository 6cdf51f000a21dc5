/*
 * Keeps array-valued attributes as rows in a per-type table, with one row per element keyed by
 * object id, attribute id and a sequence column. The column names come from a DatabaseInterface.
 * The element methods (add, insert at, remove by value, remove at) work on a caller-supplied
 * Connection and leave it open; they close only their own statements and result sets.
 * getAttributeArrayFromDB and deleteAttributeValueArrays open and close their own connection
 * through ConnectionUtils. Element values are bound through
 * AttributeValueDBUtils.setAttributeValueToStatment, and a true result is reported as
 * ArrayNotAllowed with code 56.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AttributeValueArrayDBUtils {

    /**
     * Inserts one element row whose sequence column takes sessionController.getSequenceId(), not a
     * position derived from the rows already stored, so it never shifts existing elements.
     */
    public void addElement(SessionController sessionController, Connection conn, DatabaseInterface dbi, AttributeValueDBUtils attributeValueDBUtils, String tablename, String valueType, Long objectId, Long attributeId, AttributeValue av) throws Exception {
        PreparedStatement pstmt = null;
        try {
            pstmt = conn.prepareStatement("insert into " + tablename + "(" + dbi.getAVObjectIdDatabaseName() + "," + dbi.getAVAttributeIdDatabaseName() + "," + dbi.getAVSequenceDatabaseName() + "," + dbi.getAVValueDatabaseName() + ") values (?,?,?,?)");
            pstmt.setLong(1, objectId.longValue());
            pstmt.setLong(2, attributeId.longValue());
            pstmt.setLong(3, sessionController.getSequenceId());
            // The value is bound as parameter 4 before the check; a true result from the binder
            // marks it as an array value, which is passed to ExceptionUtils.handleException before
            // execute.
            if (attributeValueDBUtils.setAttributeValueToStatment(sessionController, pstmt, 4, av)) {
                ExceptionUtils.handleException("ARRAY not alowed", "valdator.roi.remote.exception.ArrayNotAllowed", 56);
            }
            pstmt.execute();
        } finally {
            try {
                // pstmt is still null if prepareStatement failed; the NullPointerException from
                // close is swallowed by the empty catch, so only the original failure propagates.
                pstmt.close();
                pstmt = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Inserts av at position sequence in three statements: read the highest sequence, shift every
     * row at or above sequence up by one, then insert at sequence. Positions 0 through max+1 are
     * accepted. With stored sequences 0,1,2 (max 2): sequence 3 appends, sequence 1 moves 1,2 to
     * 2,3 and inserts at 1, and sequence 4 is reported as ArrayOutOfBound with code 57.
     */
    public void insertElementAt(SessionController sessionController, Connection conn, DatabaseInterface dbi, AttributeValueDBUtils attributeValueDBUtils, String tablename, String valueType, Long objectId, Long attributeId, AttributeValue av, int sequence) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = conn.prepareStatement("select max(" + dbi.getAVSequenceDatabaseName() + ") from " + tablename + " where " + dbi.getAVObjectIdDatabaseName() + "=? and " + dbi.getAVAttributeIdDatabaseName() + "=?");
            pstmt.setLong(1, objectId.longValue());
            pstmt.setLong(2, attributeId.longValue());
            rs = pstmt.executeQuery();
            if (rs != null && rs.next()) {
                // On an empty array max() yields SQL NULL, read as -1, so only position 0 is
                // accepted.
                int max = rs.getInt(1);
                if (rs.wasNull()) {
                    max = -1;
                }
                if (max + 1 >= sequence) {
                    // The select statement is closed before the variable is reassigned; otherwise
                    // it would never be closed, because the finally block only sees the last
                    // statement.
                    pstmt.close();
                    pstmt = null;
                    // shift following elements up by one to make room
                    pstmt = conn.prepareStatement("update " + tablename + " set " + dbi.getAVSequenceDatabaseName() + "=" + dbi.getAVSequenceDatabaseName() + "+1 where " + dbi.getAVObjectIdDatabaseName() + "=? and " + dbi.getAVAttributeIdDatabaseName() + "=? and " + dbi.getAVSequenceDatabaseName() + ">=?");
                    pstmt.setLong(1, objectId.longValue());
                    pstmt.setLong(2, attributeId.longValue());
                    pstmt.setInt(3, sequence);
                    // The shift has to run before the insert; otherwise the new row would share
                    // its sequence with the element already at that position.
                    pstmt.execute();
                    pstmt.close();
                    pstmt = null;
                    pstmt = conn.prepareStatement("insert into " + tablename + "(" + dbi.getAVObjectIdDatabaseName() + "," + dbi.getAVAttributeIdDatabaseName() + "," + dbi.getAVSequenceDatabaseName() + "," + dbi.getAVValueDatabaseName() + ") values (?,?,?,?)");
                    pstmt.setLong(1, objectId.longValue());
                    pstmt.setLong(2, attributeId.longValue());
                    pstmt.setInt(3, sequence);
                    if (attributeValueDBUtils.setAttributeValueToStatment(sessionController, pstmt, 4, av)) {
                        ExceptionUtils.handleException("ARRAY not alowed", "valdator.roi.remote.exception.ArrayNotAllowed", 56);
                    }
                    pstmt.execute();
                } else {
                    ExceptionUtils.handleException("ARRAY out of bound", "valdator.roi.remote.exception.ArrayOutOfBound", 57);
                }
            }
        } finally {
            try {
                // The result set from the max query stays open until here, even though its
                // statement was closed earlier; close errors are ignored.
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
     * Deletes every row of this object and attribute whose value column equals av, so all
     * duplicates go, not only the first. The count query only decides whether the delete runs; a
     * value that is not found returns without error. Sequences of the remaining rows are not
     * renumbered, which can leave gaps.
     */
    public void removeElement(SessionController sessionController, Connection conn, DatabaseInterface dbi, AttributeValueDBUtils attributeValueDBUtils, String tablename, String valueType, Long objectId, Long attributeId, AttributeValue av) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = conn.prepareStatement("select count(*) from " + tablename + " where " + dbi.getAVObjectIdDatabaseName() + "=? and " + dbi.getAVAttributeIdDatabaseName() + "=? and " + dbi.getAVValueDatabaseName() + "=?");
            pstmt.setLong(1, objectId.longValue());
            pstmt.setLong(2, attributeId.longValue());
            if (attributeValueDBUtils.setAttributeValueToStatment(sessionController, pstmt, 3, av)) {
            }
            rs = pstmt.executeQuery();
            if (rs != null && rs.next() && rs.getInt(1) > 0) {
                pstmt.close();
                pstmt = null;
                pstmt = conn.prepareStatement("delete from " + tablename + " where " + dbi.getAVObjectIdDatabaseName() + "=? and " + dbi.getAVAttributeIdDatabaseName() + "=? and " + dbi.getAVValueDatabaseName() + "=?");
                pstmt.setLong(1, objectId.longValue());
                pstmt.setLong(2, attributeId.longValue());
                if (attributeValueDBUtils.setAttributeValueToStatment(sessionController, pstmt, 3, av)) {
                    ExceptionUtils.handleException("ARRAY not alowed", "valdator.roi.remote.exception.ArrayNotAllowed", 56);
                }
                pstmt.execute();
            }
        } finally {
            try {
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
     * Deletes the row at position sequence if one exists; a missing position is ignored silently.
     * Later rows are not shifted down, so removing 1 from 0,1,2 leaves 0,2. A later
     * insertElementAt then checks bounds against the max (2), not against the count.
     */
    public void removeElementAt(SessionController sessionController, Connection conn, DatabaseInterface dbi, AttributeValueDBUtils attributeValueDBUtils, String tablename, String valueType, Long objectId, Long attributeId, int sequence) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = conn.prepareStatement("select count(*) from " + tablename + " where " + dbi.getAVObjectIdDatabaseName() + "=? and " + dbi.getAVAttributeIdDatabaseName() + "=? and " + dbi.getAVSequenceDatabaseName() + "=?");
            pstmt.setLong(1, objectId.longValue());
            pstmt.setLong(2, attributeId.longValue());
            pstmt.setInt(3, sequence);
            rs = pstmt.executeQuery();
            if (rs != null && rs.next() && rs.getInt(1) > 0) {
                pstmt.close();
                pstmt = null;
                pstmt = conn.prepareStatement("delete from " + tablename + " where " + dbi.getAVObjectIdDatabaseName() + "=? and " + dbi.getAVAttributeIdDatabaseName() + "=? and " + dbi.getAVSequenceDatabaseName() + "=?");
                pstmt.setLong(1, objectId.longValue());
                pstmt.setLong(2, attributeId.longValue());
                pstmt.setInt(3, sequence);
                pstmt.execute();
            }
        } finally {
            try {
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
     * Loads all elements of one attribute in ascending sequence order and returns them as a typed
     * array chosen by valueType, compared ignoring case. Gaps in the sequence disappear because
     * only the order is used. On any exception the stack trace goes to System.err and null is
     * returned. Null is also returned for a valueType that matches no branch.
     */
    public Object getAttributeArrayFromDB(SessionController sessionController, String tablename, String dataType, String valueType, Long objectId, Long attributeId) {
        Object o = null;
        ConnectionUtils cu = null;
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        try {
            cu = new ConnectionUtils(sessionController);
            conn = cu.getConnection();
            AttributeValueDBUtils attributeValueDBUtils = new AttributeValueDBUtils();
            DatabaseInterface dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
            String select = "select " + dbi.getAVValueDatabaseName() + " from " + tablename + " where  " + dbi.getAVObjectIdDatabaseName() + " = ? and " + dbi.getAVAttributeIdDatabaseName() + " = ? order by " + dbi.getAVSequenceDatabaseName() + " asc";
            pstmt = conn.prepareStatement(select);
            pstmt.setLong(1, objectId.longValue());
            pstmt.setLong(2, attributeId.longValue());
            rs = pstmt.executeQuery();
            Vector v = new Vector();
            while (rs.next()) {
                // Each row's value column is converted by AttributeValueDBUtils according to
                // valueType; the Vector holds AttributeValue objects, which the loops below cast
                // back.
                v.addElement(attributeValueDBUtils.getAttributeValueFromResultSet(sessionController, rs, dbi.getAVValueDatabaseName(), valueType));
            }
            int len = v.size();
            // convert the loaded values into a typed array matching the value type
            if (valueType.equalsIgnoreCase("BOOLEAN")) {
                Boolean[] b = new Boolean[len];
                for (int i = 0; i < len; i++) {
                    b[i] = ((AttributeValue) v.elementAt(i)).getBoolean();
                }
                o = b;
            } else if (valueType.equalsIgnoreCase("INTEGER")) {
                Integer[] i = new Integer[len];
                for (int k = 0; k < len; k++) {
                    i[k] = ((AttributeValue) v.elementAt(k)).getInteger();
                }
                o = i;
            } else if (valueType.equalsIgnoreCase("DATE")) {
                Date[] d = new Date[len];
                for (int i = 0; i < len; i++) {
                    d[i] = ((AttributeValue) v.elementAt(i)).getDate();
                }
                o = d;
            } else if (valueType.equalsIgnoreCase("LONG")) {
                Long[] l = new Long[len];
                for (int i = 0; i < len; i++) {
                    l[i] = ((AttributeValue) v.elementAt(i)).getLong();
                }
                o = l;
            } else if (valueType.equalsIgnoreCase("STRING")) {
                String[] s = new String[len];
                for (int i = 0; i < len; i++) {
                    // STRING and CISTRING values go through dbi.unescapeWildCards before they are
                    // returned; values of every other type are returned as read.
                    s[i] = dbi.unescapeWildCards(((AttributeValue) v.elementAt(i)).getString());
                }
                o = s;
            } else if (valueType.equalsIgnoreCase("CISTRING")) {
                String[] s = new String[len];
                for (int i = 0; i < len; i++) {
                    s[i] = dbi.unescapeWildCards(((AttributeValue) v.elementAt(i)).getString());
                }
                o = s;
            } else if (valueType.equalsIgnoreCase("DOUBLE")) {
                Double[] d = new Double[len];
                for (int i = 0; i < len; i++) {
                    d[i] = ((AttributeValue) v.elementAt(i)).getDouble();
                }
                o = d;
            } else if (valueType.equalsIgnoreCase("DATABASEOBJECT")) {
                // DATABASEOBJECT, INTERNALOBJECT, GLOBALOBJECT and DIRECTORYOBJECT all come back
                // as Long[] through getLong, the same as LONG.
                Long[] l = new Long[len];
                for (int i = 0; i < len; i++) {
                    l[i] = ((AttributeValue) v.elementAt(i)).getLong();
                }
                o = l;
            } else if (valueType.equalsIgnoreCase("INTERNALOBJECT")) {
                Long[] l = new Long[len];
                for (int i = 0; i < len; i++) {
                    l[i] = ((AttributeValue) v.elementAt(i)).getLong();
                }
                o = l;
            } else if (valueType.equalsIgnoreCase("GLOBALOBJECT")) {
                Long[] l = new Long[len];
                for (int i = 0; i < len; i++) {
                    l[i] = ((AttributeValue) v.elementAt(i)).getLong();
                }
                o = l;
            } else if (valueType.equalsIgnoreCase("DIRECTORYOBJECT")) {
                Long[] l = new Long[len];
                for (int i = 0; i < len; i++) {
                    l[i] = ((AttributeValue) v.elementAt(i)).getLong();
                }
                o = l;
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
        } finally {
            try {
                rs.close();
                rs = null;
            } catch (Exception e) {
            }
            try {
                pstmt.close();
                pstmt = null;
            } catch (Exception e) {
            }
            try {
                // The connection is closed here only because this method opened it; cu is null if
                // ConnectionUtils construction failed, and that error is swallowed.
                cu.closeConnection();
            } catch (Exception e) {
            }
        }
        return o;
    }

    /**
     * Removes every row of the object from tableName across all of its attributes, not only one
     * array; the caller's connection stays open.
     */
    public void deleteAttributeValueArray(Connection conn, String tableName, Long objectId) throws Exception {
        PreparedStatement pstmt = null;
        try {
            DatabaseInterface dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
            String delete = "delete from " + tableName + " where " + dbi.getAVObjectIdDatabaseName() + " = ?";
            pstmt = conn.prepareStatement(delete);
            pstmt.setLong(1, objectId.longValue());
            pstmt.execute();
        } finally {
            try {
                pstmt.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Clears the array rows of clientBean's object from each table its array attributes use, on a
     * connection it opens itself. Attributes with array length 0 trigger no delete. Any exception
     * is caught and dropped, so the caller does not learn of a failed delete.
     */
    public void deleteAttributeValueArrays(SessionController sessionController, SuperObjectClientBean clientBean) throws Exception {
        ConnectionUtils cu = null;
        Connection conn = null;
        try {
            cu = new ConnectionUtils(sessionController);
            conn = cu.getConnection();
            Hashtable hAllAttributes = clientBean.getAttributes();
            // array tables already cleared, keyed by data type
            Hashtable hDeleted = new Hashtable();
            Enumeration attrEnum = hAllAttributes.elements();
            while (attrEnum.hasMoreElements()) {
                AttributeValue av = (AttributeValue) attrEnum.nextElement();
                if (av instanceof AttributeValueArray) {
                    AttributeValueArray ava = (AttributeValueArray) av;
                    // A data type is deleted only once, because deleteAttributeValueArray already
                    // removes all of the object's rows in that table. For example, two
                    // BOOLEAN_ARRAY attributes of lengths 3 and 2 cause one delete, and the second
                    // is skipped via hDeleted.
                    if (ava.getArrayLength() > 0 && !hDeleted.containsKey(ava.getDataType())) {
                        deleteAttributeValueArray(conn, ava.getTableName(), clientBean.getId());
                        hDeleted.put(ava.getDataType(), "");
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                cu.closeConnection();
            } catch (Exception e) {
            }
        }
    }
}
