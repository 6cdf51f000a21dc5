/*
 * Records, for each event object id, which users are registered by packing user ids into 63-bit
 * masks. Each user maps to a row number and a bit within that row, and the database keeps one long
 * mask per object id and row. Queries come from the DatabaseInterface chosen in the constructor
 * and run on the shared connection. Registration goes through bitHash: call initBitHash first,
 * then setBitHash for each user, then insertBitHashToDB to write the whole hash as batched updates
 * and inserts.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class EventAssistanceUtils {
	private Connection connection = null;
	/**
	 * Only 63 bits per row are used, so bit numbers run from 0 to 62 and the mask for a
	 * non-negative user id never sets the sign bit of the long.
	 */
	private int BITINROW = 63;
	/**
	 * Maps a row number (Long) to a BitValue. It is null until initBitHash runs, so setBitHash,
	 * insertBitHashToDB and getHashCount throw NullPointerException if called before it.
	 */
	private Hashtable bitHash = null;
	private DatabaseInterface dbi = null;	

	public EventAssistanceUtils(Connection connection) throws Exception{
		this.connection = connection;
		dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
	}
	
	/**
	 * The bit number is subtracted first so the division is exact; for userId 130 the bit is 130 %
	 * 63 = 4 and the row is (130 - 4) / 63 = 2.
	 */
	public int getRowNumber(int userId){
		return (userId - getBitNumber(userId)) / BITINROW;
	}
	
	public int getBitNumber(int userId){
		return userId % BITINROW;
	}
	
	/**
	 * Replaces any earlier hash, so masks left from a previous batch are dropped.
	 */
	public void initBitHash(){
		bitHash = new Hashtable();
	}
	
	/**
	 * Passes a cutoff of now minus the configured lifetime in days to the first statement;
	 * failures are printed and not rethrown.
	 */
	public void deleteExpirationObjects() throws Exception{
		try(PreparedStatement pstmt = connection.prepareStatement(dbi.getEAStatement1());) {
			// gibt an nach wie vielen Tagen der Eintrag gelöscht werden soll
			int holdTimeInDays = new RoiProperties().getEventAssistanceLifeTime();
			long expirationdate = getDateToDB (holdTimeInDays);
			System.err.println("expirationdate = " + expirationdate);
			pstmt.setLong(1, expirationdate);
			pstmt.execute();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public ArrayList getUserIds(int userId, int amount) throws Exception{
		return getUserIds(userId, amount, null, 0);
	}
	
	/**
	 * Returns at most amount beans for the user's row and bit mask, filtered by a statement built
	 * from classNames and after. On failure it logs the statement with its parameters and returns
	 * whatever was read so far, possibly nothing.
	 */
	public ArrayList getUserIds(int userId, int amount, String[] classNames, long after) throws Exception{
		ArrayList al = new ArrayList();
		String stmt = dbi.getEAStatement2(classNames, after);
		int rowNumber = 0;
		long bitMask = 0;
		
		try(PreparedStatement pstmt = connection.prepareStatement(stmt);) {
			rowNumber = getRowNumber(userId);
			bitMask = getBitNumber(userId);
			pstmt.setInt(1,rowNumber);
			// For userId 130 the mask is 1L << 4 = 16.
			bitMask = 1L << (int)bitMask;
			pstmt.setLong(2, bitMask);
			int counter = 0;
			try (ResultSet rs = pstmt.executeQuery()) {
				// Reading stops once amount beans are collected, so an amount of zero or less
				// gives an empty list.
				while (rs.next() && counter < amount){
					EventAssistanceBean eab = new EventAssistanceBean();
					eab.setId(new Long(rs.getLong(1)));
					eab.setType(rs.getString(2));
					eab.setClassName(rs.getString(3));
					al.add(eab);
					counter++;
				}
			}
		}catch (Exception e){
			System.err.println("STMT: " + stmt + ", " + rowNumber + ", " +bitMask);
			e.printStackTrace(System.err);
		}
		return al;
	}
	
	/**
	 * Runs two statements for one object id and the user's row, the second with the user's mask
	 * bound twice. Exceptions are printed and swallowed, so the second statement is skipped if the
	 * first fails.
	 */
	public void deleteUserFromId(int userId, long Id) throws Exception{
		try (PreparedStatement pstmt1 = connection.prepareStatement(dbi.getEAStatement3());){
			pstmt1.setLong(1, Id);
			pstmt1.setInt(2,getRowNumber(userId));
			pstmt1.execute();
		
			try (PreparedStatement pstmt = connection.prepareStatement(dbi.getEAStatement4());){
				long bitMask = getBitNumber(userId);
				bitMask = 1L << (int)bitMask;
				pstmt.setLong(1,bitMask);
				pstmt.setLong(2,bitMask);
				pstmt.setInt(3,getRowNumber(userId));
				pstmt.setLong(4,Id);
				pstmt.execute();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Resets the hash so that only this user's bit is written, as a non-custom write.
	 */
	public void addUserToId(int userId, long id) throws Exception{
		initBitHash();
		setBitHash(userId);
		EventAssistanceBean eab = new EventAssistanceBean();
		eab.setId(new Long(id));
		eab.setType("updateObjectListener");
		// The class name comes from the global object with this id, and this lookup happens before
		// anything is written.
		String className = SessionControllerAdmin.getSessionControllerAdmin("EventAssistanceUtils").getGlobalObjectById(new Long(id)).getClassName();
		eab.setClassName(className);
		insertBitHashToDB(eab, false);
	}
	
	/**
	 * Uses the same two-step pattern as deleteUserFromId, but over every object id for the user's
	 * row.
	 */
	public void deleteUserFromAllIds(int userId) throws Exception{
		try (PreparedStatement pstmt1 = connection.prepareStatement(dbi.getEAStatement5())){
			pstmt1.setInt(1,getRowNumber(userId));
			pstmt1.execute();
		
			try (PreparedStatement pstmt = connection.prepareStatement(dbi.getEAStatement6())){
				long bitMask = getBitNumber(userId);
				bitMask = 1L << (int)bitMask;
				pstmt.setLong(1, bitMask);
				pstmt.setLong(2, bitMask);
				pstmt.setInt(3,getRowNumber(userId));
				pstmt.execute();
			}
		}catch (Exception e){
			e.printStackTrace();
		}	
	}
	
	/**
	 * Creates the row entry on first use and ORs in the user's bit, so users in the same row share
	 * one mask and adding a user twice changes nothing.
	 */
	public void setBitHash(int userId){
		Long row = new Long(getRowNumber(userId));
		BitValue bv = null;
		if (bitHash.containsKey(row)){
			bv = (BitValue) bitHash.get(row);
		}else{
			bv = new BitValue();
			bitHash.put(row, bv);
		}
		bv.addBit(getBitNumber(userId));
	}
	
	public void deleteId(long id) throws Exception{
		try (PreparedStatement pstmt = connection.prepareStatement(dbi.getEAStatement7())){
			pstmt.setLong(1, id);
			pstmt.execute();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes every row in bitHash for eab's id. Stored rows are batched as updates and new rows as
	 * inserts. isCustomValue selects the update statement and whether the insert's fourth value is
	 * the mask or 0. Exceptions are printed and rethrown.
	 */
	public void insertBitHashToDB(EventAssistanceBean eab, boolean isCustomValue) throws Exception {
		PreparedStatement pstmtSelect = null;
		PreparedStatement pstmtInsert = null;
		PreparedStatement pstmtUpdate = null;
		try{
			pstmtSelect = connection.prepareStatement(dbi.getEAStatement9());
			pstmtInsert = connection.prepareStatement(dbi.getEAStatement8());

			if (isCustomValue) 
			{
				pstmtUpdate = connection.prepareStatement(dbi.getEAStatement11());
			}
			else
			{
				pstmtUpdate = connection.prepareStatement(dbi.getEAStatement10());
			}
			//get all column Objects who are already in the database
			pstmtSelect.setLong(1, eab.getId());
			ResultSet rs = pstmtSelect.executeQuery();

			//are there some objects which are not in the database?
			Set existingSubIds = new HashSet();
			BitValue bv = null;
			BitValue empty = new BitValue();

			while (rs.next()){
				Long l = new Long(rs.getLong(1));
				existingSubIds.add(l);
				// Stored rows missing from the hash get a shared zero mask, so they also go
				// through the update batch with value 0, and getHashCount counts them afterwards.
				if (!bitHash.containsKey(l)){
					bitHash.put(l, empty);
				}
			}
			
			//compare the objects from the database with the objects in the hash
			//if th e database contains these obejcts then the objecs are only updated
			//else the objects are inserted in the database
			long expirationdate = this.getDateToDB (0);
			Enumeration keyEnum = bitHash.keys();
			while (keyEnum.hasMoreElements()){
				Long key = (Long) keyEnum.nextElement();
				bv = (BitValue) bitHash.get(key);
				if (existingSubIds.contains(key)){
					if(isCustomValue){
						//when you set the custom value you should overwrite the boolean value in the database 
						//this is why we need 2 setBitValues
						pstmtUpdate.setLong(1, bv.getBitValue());
						pstmtUpdate.setLong(2, bv.getBitValue());
						pstmtUpdate.setLong(3, expirationdate);
						pstmtUpdate.setString(4, eab.getType());
						pstmtUpdate.setLong(5, eab.getId());
						pstmtUpdate.setLong(6, key);
						pstmtUpdate.addBatch();
					}else{
						pstmtUpdate.setLong(1, bv.getBitValue());
						pstmtUpdate.setLong(2, expirationdate);
						pstmtUpdate.setString(3, eab.getType());
						pstmtUpdate.setLong(4, eab.getId());
						pstmtUpdate.setLong(5, key);
						pstmtUpdate.addBatch();
					}
				}else{
					pstmtInsert.setLong(1, eab.getId());
					pstmtInsert.setLong(2, key);
					pstmtInsert.setLong(3, bv.getBitValue());
					pstmtInsert.setLong(4, isCustomValue?bv.getBitValue():0);
					pstmtInsert.setLong(5, expirationdate);
					pstmtInsert.setString(6, eab.getType());
					pstmtInsert.setString(7, eab.getClassName());
					pstmtInsert.addBatch();
				}
			}
			// Updates run before inserts, and either batch may be empty.
			pstmtUpdate.executeBatch();
			pstmtUpdate.clearBatch();
			pstmtInsert.executeBatch();
			pstmtInsert.clearBatch();
		}catch (Exception e){
			e.printStackTrace(System.err);
			throw e;
		}
		finally {
			try{
				pstmtSelect.close();
				pstmtSelect = null;
				pstmtInsert.close();
				pstmtInsert = null;
				pstmtUpdate.close();
				pstmtUpdate = null;
			}catch (Exception e){

			}
		}
			
	}
	
	public int getHashCount(){
		return this.bitHash.size();
	}
	
	/**
	 * Returns epoch milliseconds for the local time now minus day whole days, with milliseconds
	 * dropped.
	 */
	public long getDateToDB (int day) {
		Date d = new Date();	 
		long dbdate = getDateToDB (d, day);		
		return dbdate;
	}
	private long getDateToDB (java.util.Date d, int day) {
		// Subtracting from the day of the month relies on the lenient calendar rolling over, so
		// the 3rd minus 5 days lands in the previous month.
		GregorianCalendar gc = new GregorianCalendar(d.getYear()+ 1900, d.getMonth(),d.getDate() - day, d.getHours(), d.getMinutes(), d.getSeconds()); //here: use another constructor
		long dbdate = gc.getTime().getTime();
		return dbdate;
	}
	
	public void printBitHash(){
		Enumeration keyEnum = bitHash.keys();
		while (keyEnum.hasMoreElements()){
			Long key = (Long) keyEnum.nextElement();
			BitValue value = (BitValue) bitHash.get(key);
		}
	}
	
	private class BitValue{
		private long bitValue = 0L;
		
		public BitValue(){
		}
		
		public long getBitValue(){
			return this.bitValue;
		}
		
		public void setBitValue(long bitValue){
			this.bitValue = bitValue;
		}
		
		/**
		 * bit is expected to be in the range 0 to 62, as produced by getBitNumber.
		 */
		public void addBit(int bit){
			bitValue |= (1L << bit);
		}
		
	}
}
