package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

/**
 * Maps AttributeValue objects to and from JDBC columns by their numeric data type; the numbers in
 * both switches must match each subclass's getDataTypeInt.
 */
public class AttributeValueDBUtils {

	/**
	 * <pre>
	 * set the AttributeValue Value in the databaseStatement
	 * </pre>
	 * 
	 * @param sessionController
	 * @param pstmt
	 *            the databaseStatement to be filled up
	 * @param pos
	 *            the position of the field in the databaseStatement
	 * @param av
	 *            the AttributeValue to be inserted to the databaseStatement
	 * @return is true if the type of AttributeValue was an Array
	 */
	public boolean setAttributeValueToStatment(
			final SessionController sessionController,
			final PreparedStatement pstmt, final int pos, final AttributeValue av)
			throws Exception {
		return this.setAttributeValueToStatment(sessionController, pstmt, pos,
				av, -1);
	}

	/**
	 * <pre>
	 * set the AttributeValue Value in the databaseStatement
	 * </pre>
	 * 
	 * @param sessionController
	 * @param pstmt
	 *            the databaseStatement to be filled up
	 * @param pos
	 *            the position of the field in the databaseStatement
	 * @param av
	 *            the AttributeValue to be inserted to the databaseStatement
	 * @param arrayPos
	 *            if the attributeValue is an array of any type, the arrayPos is
	 *            not negative and references the position of the array value to
	 *            be inserted the length of the array is also filled in - if the
	 *            arrayPos is negative or -1, only the array-length is filled in
	 * @return is true if the type of AttributeValue was an Array
	 */
	public boolean setAttributeValueToStatment(
			final SessionController sessionController,
			final PreparedStatement pstmt, final int pos,
			final AttributeValue av, int arrayPos) throws Exception {
		// For array types the parent row stores only the element count; each element is written
		// separately with arrayPos set, so callers use the returned flag to decide whether to bind
		// elements too.
		boolean isArray = false;
		// Dispatch is on the value's own type number, so a subclass whose getDataTypeInt is wrong
		// gets bound with the wrong setter or a failed cast.
		switch (av.getDataTypeInt()) {
		case 1: // DATE
			// Dates are stored as a long from getDateToDB, and the reader parses that column back
			// with Long.parseLong.
			pstmt.setLong(pos, av.getDateToDB());
			break;
		case 2: // TEXT
			pstmt.setString(pos, av.getString());
			break;
		case 3: // STRING
		case 23: // CISTRING
		{
			// NUL characters are replaced by spaces before binding; a null string is passed
			// through unchanged and binds SQL NULL.
			String s = av.getString();
			if (s != null)
				s = s.replace('\0', ' ');
			pstmt.setString(pos, s);
			break;
		}
		case 4: // DOUBLE
			pstmt.setDouble(pos, av.getDouble());
			break;
		case 5: // INTEGER
			pstmt.setInt(pos, av.getInteger());
			break;
		case 6: // BOOLEAN
			// Booleans are stored as 1 or 0; the reader treats any value other than "0" as true.
			pstmt.setInt(pos, av.getBoolean() ? 1 : 0);
			break;
		case 7: // DIRECTORYOBJECT
			// Object references are stored by id only; the cast fails with ClassCastException if a
			// value reports type 7 without being this class.
			pstmt.setLong(
					pos,
					((AttributeValueDirectoryObjectClientBean) av)
							.getId());
			break;
		case 8: // LONG
			pstmt.setLong(pos, av.getLong());
			break;
		case 9: // DATABASEOBJECT
			pstmt.setLong(
					pos,
					((AttributeValueDataBaseObjectClientBean) av)
							.getId());
			break;
		case 10: // INTERNALOBJECT
			pstmt.setLong(
					pos,
					((AttributeValueInternalObjectClientBean) av)
							.getId());
			break;
		case 11: // GLOBALOBJECT
			pstmt.setLong(
					pos,
					((AttributeValueGlobalObjectClientBean) av)
							.getId());
			break;
		/******************************** ARRAYS ********************************/
		case 13: // DATE_ARRAY
			isArray = true;
			// Any negative arrayPos binds the element count, not -1 alone; for example arrayPos -5
			// still writes the length.
			if (arrayPos < 0)
				pstmt.setInt(pos, ((AttributeValueDateArray) av).getInteger());
			else
				pstmt
						.setLong(
								pos,
								((AttributeValueDateArray) av)
										.getDateArrayObjectToDB(
												sessionController, arrayPos));
			break;
		case 14: // STRING_ARRAY
			isArray = true;
			if (arrayPos < 0)
				pstmt
						.setInt(pos, ((AttributeValueStringArray) av)
								.getInteger());
			else {
				// String elements pass through the database interface's replaceWildCards before
				// the NUL replacement, unlike scalar strings in case 3.
				DatabaseUtils du = new DatabaseUtils();
				DatabaseInterface dbi = du.getDatabaseInterfaceImpl();
				String s = dbi
						.replaceWildCards(((AttributeValueStringArray) av)
								.getStringArrayObject(sessionController)[arrayPos]);
				if (s != null)
					s = s.replace('\0', ' ');
				pstmt.setString(pos, s);
			}
			break;
		case 15: // DOUBLE_ARRAY
			isArray = true;
			if (arrayPos < 0)
				pstmt.setInt(pos,
						((AttributeValueDoubleArray) av).getInteger());
			else
				pstmt
						.setDouble(
								pos,
								((AttributeValueDoubleArray) av)
										.getDoubleArrayObject(sessionController)[arrayPos]);
			break;
		case 16: // INTEGER_ARRAY
			isArray = true;
			if (arrayPos < 0)
				pstmt.setInt(pos,
						((AttributeValueIntegerArray) av).getInteger());
			else
				pstmt
						.setInt(
								pos,
								((AttributeValueIntegerArray) av)
										.getIntegerArrayObject(sessionController)[arrayPos]);
			break;
		case 17: // BOOLEAN_ARRAY
			isArray = true;
			if (arrayPos < 0)
				pstmt.setInt(pos,
						((AttributeValueBooleanArray) av).getInteger());
			else
				pstmt
						.setInt(
								pos,
								((AttributeValueBooleanArray) av)
										.getBooleanArrayObject(sessionController)[arrayPos]
										.booleanValue() ? 1 : 0);
			break;
		case 18: // DIRECTORYOBJECT_ARRAY
			isArray = true;
			if (arrayPos < 0)
				pstmt
						.setInt(
								pos,
								((AttributeValueDirectoryObjectClientBeanArray) av)
										.getInteger());
			else
				pstmt
						.setLong(
								pos,
								((AttributeValueDirectoryObjectClientBeanArray) av)
										.getDirectoryObjectClientBeanIDArray(
												sessionController)[arrayPos]);
			break;
		case 19: // LONG_ARRAY
			isArray = true;
			if (arrayPos < 0)
				pstmt.setInt(pos, ((AttributeValueLongArray) av).getInteger());
			else
				pstmt.setLong(
						pos,
						((AttributeValueLongArray) av)
								.getLongArrayObject(sessionController)[arrayPos]);
			break;
		case 20: // DATABASEOBJECT_ARRAY
			isArray = true;
			if (arrayPos < 0)
				pstmt
						.setInt(
								pos,
								((AttributeValueDataBaseObjectClientBeanArray) av)
										.getInteger());
			else
				pstmt
						.setLong(
								pos,
								((AttributeValueDataBaseObjectClientBeanArray) av)
										.getDataBaseObjectClientBeanIDArray(
												sessionController)[arrayPos]);
			break;
		case 21: // INTERNALOBJECT_ARRAY
			isArray = true;
			if (arrayPos < 0)
				pstmt
						.setInt(
								pos,
								((AttributeValueInternalObjectClientBeanArray) av)
										.getInteger());
			else
				pstmt
						.setLong(
								pos,
								((AttributeValueInternalObjectClientBeanArray) av)
										.getInternalObjectClientBeanIDArray(
												sessionController)[arrayPos]);
			break;
		case 22: // GLOBALOBJECT_ARRAY
			isArray = true;
			if (arrayPos < 0)
				pstmt
						.setInt(
								pos,
								((AttributeValueGlobalObjectClientBeanArray) av)
										.getInteger());
			else
				pstmt
						.setLong(
								pos,
								((AttributeValueGlobalObjectClientBeanArray) av)
										.getGlobalObjectClientBeanIDArray(
												sessionController)[arrayPos]);
			break;
		case 24: // BLOB
			pstmt.setBytes(pos, av.getBlob());
			break;
		// null is a object, so it must checked last
		default:
			if (av instanceof AttributeValueNull)
				pstmt.setObject(pos, av.getObject());
			break;
		}
		// Only cases 13 to 22 return true.
		return isArray;
	}

	/**
	 * <pre>
	 * get the AttributeValue from the resultSet at the position
	 * and store it in an AttributeValue-object
	 * </pre>
	 * 
	 * @param sessionController
	 * @param rs
	 * @param name
	 *            the fieldName to read from the ResultSet
	 * @param datatype
	 *            the retreived data will be converted to this datatype
	 * @return the generated AttributeValue-Object
	 */
	public AttributeValue getAttributeValueFromResultSet(
			final SessionController sessionController, final ResultSet rs,
			final String name, final int datatype) throws Exception {
		// findColumn throws SQLException when the named column is absent from the result set.
		return this.getAttributeValueFromResultSet(sessionController, rs, rs
				.findColumn(name), datatype, null, null);
	}

	/**
	 * <pre>
	 * get the AttributeValue from the resultSet at the position
	 * and store it in an AttributeValue-object
	 * </pre>
	 * 
	 * @param sessionController
	 * @param rs
	 * @param name
	 *            the fieldName to read from the ResultSet
	 * @param datatype
	 *            the retreived data will be converted to this datatype
	 * @return the generated AttributeValue-Object
	 */
	public AttributeValue getAttributeValueFromResultSet(
			final SessionController sessionController, final ResultSet rs,
			final String name, final String datatype) throws Exception {
		return this.getAttributeValueFromResultSet(sessionController, rs, rs
				.findColumn(name), AttributeObjectClientBean
				.getDataTypeInt(datatype), null, null);
	}

	/**
	 * <pre>
	 * get the AttributeValue from the resultSet at the position
	 * and store it in an AttributeValue-object
	 * </pre>
	 * 
	 * @param sessionController
	 * @param rs
	 * @param name
	 *            the fieldName to read from the ResultSet
	 * @param datatype
	 *            the retreived data will be converted to this datatype
	 * @param ao
	 *            the attributeObject decribing the AttributeValue (an array
	 *            needs this information)
	 * @return the generated AttributeValue-Object
	 */
	public AttributeValue getAttributeValueFromResultSet(
			final SessionController sessionController, final ResultSet rs,
			final String name, final int datatype, final Long objectId,
			final AttributeObjectClientBean ao) throws Exception {
		return this.getAttributeValueFromResultSet(sessionController, rs, rs
				.findColumn(name), datatype, objectId, ao);
	}

	/**
	 * <pre>
	 * get the AttributeValue from the resultSet at the position
	 * and store it in an AttributeValue-object
	 * </pre>
	 * 
	 * @param sessionController
	 * @param rs
	 * @param name
	 *            the fieldName to read from the ResultSet
	 * @param datatype
	 *            the retreived data will be converted to this datatype
	 * @param ao
	 *            the attributeObject decribing the AttributeValue (an array
	 *            needs this information)
	 * @return the generated AttributeValue-Object
	 */
	public AttributeValue getAttributeValueFromResultSet(
			final SessionController sessionController, final ResultSet rs,
			final String name, final String datatype, final Long objectId,
			final AttributeObjectClientBean ao) throws Exception {
		return this.getAttributeValueFromResultSet(sessionController, rs, rs
				.findColumn(name), AttributeObjectClientBean
				.getDataTypeInt(datatype), objectId, ao);
	}

	/**
	 * <pre>
	 * get the AttributeValue from the resultSet at the position
	 * and store it in an AttributeValue-object
	 * </pre>
	 * 
	 * @param sessionController
	 * @param rs
	 * @param pos
	 *            the position in the ResultSet
	 * @param datatype
	 *            the retreived data will be converted to this datatype
	 * @param ao
	 *            the attributeObject decribing the AttributeValue (an array
	 *            needs this information)
	 * @return the generated AttributeValue-Object
	 */
	public AttributeValue getAttributeValueFromResultSet(
			final SessionController sessionController, final ResultSet rs,
			final int pos, final int datatype, final Long objectId,
			final AttributeObjectClientBean ao) throws Exception {
		// Unknown datatype numbers, including 12, return null.
		AttributeValue av = null;
		switch (datatype) {
		case 1: // DATE
			Date date = null;
			// A null or unparsable column gives a null Date, which the AttributeValueDate
			// constructor turns into the epoch.
			try {
				long dateStamp = Long.parseLong(rs.getString(pos));
				date = new Date(dateStamp);
			} catch (Exception e) {
			}
			av = new AttributeValueDate(date);
			break;
		case 2: // TEXT
			av = new AttributeValueText(rs.getString(pos));
			break;
		case 3: // STRING
			av = new AttributeValueString(rs.getString(pos));
			break;
		case 4: // DOUBLE
			// Any read failure leaves 0.0; note that getDouble itself already returns 0 for SQL
			// NULL.
			Double val = new Double(0);
			try {
				val = new Double(rs.getDouble(pos));
			} catch (Exception e) {
			}
			av = new AttributeValueDouble(val);
			break;
		case 5: // INTEGER
			int val1 = 0;
			try {
				// A NULL or non-numeric column, or one with a decimal part, falls back to 0.
				val1 = new Integer(rs.getString(pos)).intValue();
			} catch (Exception e) {
			}
			av = new AttributeValueInteger(val1);
			break;
		case 6: // BOOLEAN
			boolean val2 = false;
			try {
				// A SQL NULL makes getString return null, equals then throws, and the value stays
				// false.
				val2 = !rs.getString(pos).equals("0");
			} catch (Exception e) {
			}
			av = new AttributeValueBoolean(val2);
			break;
		case 7: // DIRECTORYOBJECT
			// Parse failures yield id 0 rather than null, so a missing reference reads back as id
			// 0.
			long val3 = 0;
			try {
				val3 = Long.parseLong(rs.getString(pos));
			} catch (Exception e) {
			}
			av = new AttributeValueDirectoryObjectClientBean(
					new Long(val3));
			break;
		case 8: // LONG
			Long val4 = new Long(0);
			try {
				val4 = new Long(rs.getString(pos));
			} catch (Exception e) {
			}
			av = new AttributeValueLong(val4);
			break;
		case 9: // DATABASEOBJECT
			long val5 = 0;
			try {
				val5 = Long.parseLong(rs.getString(pos));
			} catch (Exception e) {
			}
			av = new AttributeValueDataBaseObjectClientBean(
					new Long(val5));
			break;
		case 10: // INTERNALOBJECT
			long val6 = 0;
			try {
				val6 = Long.parseLong(rs.getString(pos));
			} catch (Exception e) {
			}
			av = new AttributeValueInternalObjectClientBean(
					new Long(val6));
			break;
		case 11: // GLOBALOBJECT
			long val7 = 0;
			try {
				val7 = Long.parseLong(rs.getString(pos));
			} catch (Exception e) {
			}
			av = new AttributeValueGlobalObjectClientBean(
					new Long(val7));
			break;
		/******************************** ARRAYS ********************************/
		case 13: // DATE_ARRAY
			// Only the element count is read here; elements are loaded later using the attribute
			// id and object id set below.
			Integer counter16 = new Integer(0);
			try {
				counter16 = new Integer(rs.getString(pos));
			} catch (Exception e) {
			}
			AttributeValueDateArray ava16 = new AttributeValueDateArray(
					counter16);
			// ao must be non-null for every array type, or a NullPointerException is thrown;
			// objectId may be null.
			ava16.setAttributeId(ao.getId());
			ava16.setObjectId(objectId);
			av = ava16;
			break;
		case 14: // STRING_ARRAY
			Integer counter20 = new Integer(0);
			try {
				counter20 = new Integer(rs.getString(pos));
			} catch (Exception e) {
			}
			AttributeValueStringArray ava20 = new AttributeValueStringArray(
					counter20);
			ava20.setAttributeId(ao.getId());
			ava20.setObjectId(objectId);
			av = ava20;
			break;
		case 15: // DOUBLE_ARRAY
			Integer counter11 = new Integer(0);
			try {
				counter11 = new Integer(rs.getString(pos));
			} catch (Exception e) {
			}
			AttributeValueDoubleArray ava11 = new AttributeValueDoubleArray(
					counter11);
			ava11.setAttributeId(ao.getId());
			ava11.setObjectId(objectId);
			av = ava11;
			break;
		case 16: // INTEGER_ARRAY
			Integer counter12 = new Integer(0);
			try {
				counter12 = new Integer(rs.getString(pos));
			} catch (Exception e) {
			}
			AttributeValueIntegerArray ava12 = new AttributeValueIntegerArray(
					counter12);
			ava12.setAttributeId(ao.getId());
			ava12.setObjectId(objectId);
			av = ava12;
			break;
		case 17: // BOOLEAN_ARRAY
			Integer counter13 = new Integer(0);
			try {
				counter13 = new Integer(rs.getString(pos));
			} catch (Exception e) {
			}
			AttributeValueBooleanArray ava13 = new AttributeValueBooleanArray(
					counter13);
			ava13.setAttributeId(ao.getId());
			ava13.setObjectId(objectId);
			av = ava13;
			break;
		case 18: // DIRECTORYOBJECT_ARRAY
			Integer counter14 = new Integer(0);
			try {
				counter14 = new Integer(rs.getString(pos));
			} catch (Exception e) {
			}
			AttributeValueDirectoryObjectClientBeanArray ava14 = new AttributeValueDirectoryObjectClientBeanArray(
					counter14);
			ava14.setAttributeId(ao.getId());
			ava14.setObjectId(objectId);
			av = ava14;
			break;
		case 19: // LONG_ARRAY
			Integer counter15 = new Integer(0);
			try {
				counter15 = new Integer(rs.getString(pos));
			} catch (Exception e) {
			}
			AttributeValueLongArray ava15 = new AttributeValueLongArray(
					counter15);
			ava15.setAttributeId(ao.getId());
			ava15.setObjectId(objectId);
			av = ava15;
			break;
		case 20: // DATABASEOBJECT_ARRAY
			Integer counter17 = new Integer(0);
			try {
				counter17 = new Integer(rs.getString(pos));
			} catch (Exception e) {
			}
			AttributeValueDataBaseObjectClientBeanArray ava17 = new AttributeValueDataBaseObjectClientBeanArray(
					counter17);
			ava17.setAttributeId(ao.getId());
			ava17.setObjectId(objectId);
			av = ava17;
			break;
		case 21: // INTERNALOBJECT_ARRAY
			Integer counter18 = new Integer(0);
			try {
				counter18 = new Integer(rs.getString(pos));
			} catch (Exception e) {
			}
			AttributeValueInternalObjectClientBeanArray ava18 = new AttributeValueInternalObjectClientBeanArray(
					counter18);
			ava18.setAttributeId(ao.getId());
			ava18.setObjectId(objectId);
			av = ava18;
			break;
		case 22: // GLOBALOBJECT_ARRAY
			Integer counter19 = new Integer(0);
			try {
				counter19 = new Integer(rs.getString(pos));
			} catch (Exception e) {
			}
			AttributeValueGlobalObjectClientBeanArray ava19 = new AttributeValueGlobalObjectClientBeanArray(
					counter19);
			ava19.setAttributeId(ao.getId());
			ava19.setObjectId(objectId);
			av = ava19;
			break;
		case 23: // CISTRING
			av = new AttributeValueCIString(rs.getString(pos));
			break;
		case 24: // BLOB
			// Any read failure leaves an empty array, but a SQL NULL column makes getBytes return
			// null, which is passed on.
			byte[] val10 = new byte[0];
			try {
				val10 = rs.getBytes(pos);
			} catch (Exception e) {
			}
			av = new AttributeValueBlob(val10);
			break;
		}
		return av;
	}

	/**
	 * used for test purpose only
	 * 
	 * @param sessionController
	 * @param rs
	 * @param pos
	 * @return always null
	 * @throws Exception
	 */
	public AttributeValue getAttributeValueFromResultSetTEST(
			SessionController sessionController, ResultSet rs, int pos)
			throws Exception {
		// Reads the column only to trigger any driver error; the result is discarded.
		AttributeValue av = null;
		rs.getString(pos);
		return av;
	}

}
