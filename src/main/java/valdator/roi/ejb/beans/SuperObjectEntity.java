package valdator.roi.ejb.beans;

import valdator.commons.logging.TimeSpanLogger;
import valdator.commons.statistic.Statistic;
import valdator.roi.common.ClassHolder;
import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.callback.SuperObjectCallBack;
import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientCachedBean;
import valdator.roi.ejb.common.AttributeAddArrayBean;
import valdator.roi.ejb.common.AttributeInsertArrayAtBean;
import valdator.roi.ejb.common.AttributeRemoveArrayAtBean;
import valdator.roi.ejb.common.AttributeRemoveArrayBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueArray;
import valdator.roi.ejb.common.AttributeValueDBUtils;
import valdator.roi.ejb.common.CallBackUtils;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.DbPrimaryKey;
import valdator.roi.ejb.common.EJBHomeHolder;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.ObjectUpdateHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UpdateCounterCacheHandler;
import valdator.roi.ejb.database.common.BaseDatabaseImpl;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.ejb.interfaces.home.ClassObjectHome;
import valdator.roi.ejb.interfaces.remote.SuperObjectEntityRemote;
import valdator.roi.ejb.interfaces.remote.SuperObjectRemote;
import valdator.roi.exception.RoiException;
import valdator.roi.statistic.DatabaseAccessStatistic;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.rmi.PortableRemoteObject;

/**
 * Entity bean for one stored object, identified by id; all public entry points are synchronized on
 * the instance, so one bean instance handles one call at a time.
 */
public class SuperObjectEntity implements EntityBean {
	/**
	 * Alert threshold in milliseconds shared by every timed block in this class (remove, update,
	 * insert, load); a block that runs longer is reported at WARNING level.
	 */
	private static final long TIMESPAN_WARN_MILLIS = 200;

	/**
	 * Counter names passed to stat.count; each successful remove, insert, update or load adds 1 to
	 * its counter.
	 */
	private static final String MEASUREMENT_REMOVED_ENTITIES = "Removed Entities";
	private static final String MEASUREMENT_INSERTED_ENTITIES = "Inserted Entities";
	private static final String MEASUREMENT_UPDATED_ENTITIES = "Updated Entities";
	private static final String MEASUREMENT_LOADED_ENTITIES = "Loaded Entities";

	/**
	 * Marks a pending change; the SessionController overload of ejbStore writes only while this is
	 * true and clears it before writing, so a second store with no new change does nothing.
	 */
	protected transient boolean dirty = false;

	/**
	 * Container context; the primary key is read from it in ejbActivate, getClassId,
	 * checkIsActivated and the three-argument ejbLoad, which falls back to a passed key when it is
	 * null.
	 */
	protected EntityContext eCtx = null;

	/**
	 * Object id, used as the ID column value in every class table and as the object-id column
	 * value in every array value table.
	 */
	protected transient Long id = null;

	protected transient Long classId = null; // actual classId, eventually via super-class

	/**
	 * Class name handed to client beans by fillClientBean; taken from the primary key or, if that
	 * has none, from the class object's unique name.
	 */
	private transient String clientBeanClassName = null;

	/**
	 * Replaced wholesale by initialAttributes when those are adopted in ejbLoad, and handed as a
	 * whole to client beans by fillClientBean and getAttributes.
	 */
	protected transient Hashtable attributes = new Hashtable(); // [attributename: AttributeValue]

	/**
	 * A class id present here means its columns are already in attributes; removeAttributeInternal
	 * removes the mark so the next access reloads that class from the database.
	 */
	protected transient Hashtable classLoaded = new Hashtable(); // [classId: true] attributes loaded

	/**
	 * Pending changes filled by setAttribute, addArrayElement or update, written by
	 * updateAttributesDB and then cleared by ejbStore; during creation it holds the values to
	 * insert.
	 */
	private transient SuperObjectClientBeanDefinition definition = null;

	/**
	 * Becomes true when the three-argument ejbLoad finishes; while false, checkIsActivated loads
	 * lazily on the next access.
	 */
	protected transient boolean classIsInitialized = false;

	/**
	 * False while creation or loading is running; checkIsActivated does nothing while it is false,
	 * so getAttribute calls made inside ejbLoad do not start a nested load.
	 */
	protected transient boolean initComplete = true;

	/**
	 * Last value returned by ObjectUpdateHandler for this id; reset to 0 on activation and
	 * replaced on every load and every cache write.
	 */
	private transient long lastUpdateCounter = 0;

	/**
	 * Shared across instances; each ejbFindByPrimaryKey copies the current value into
	 * myInstanceCount and then increments it.
	 */
	private static int instanceCounter = 0;
	private transient int myInstanceCount = 0;

	/**
	 * Attribute values handed in at find time and the time they arrived; ejbLoad adopts them only
	 * within 1000 ms and only when their ID attribute equals this id.
	 */
	protected transient Hashtable initialAttributes = null;
	private transient long initialTime = 0;

	/**
	 * Gates the diagnostic doLog calls and their console output.
	 */
	private boolean logEnabled = false;

	/**
	 * Shared statistic sink used for timings, counters, warnings and debug messages.
	 */
	private static final Statistic stat = DatabaseAccessStatistic.getInstance();

	/**
	 * not supported, use create(PrimaryKey, SessionController)
	 *
	 * @throws javax.ejb.CreateException
	 */
	public DbPrimaryKey ejbCreate(DbPrimaryKey pk) throws CreateException {
		// The key-only create form is refused; creation needs a SessionController to reach the
		// class objects and the database.
		throw new CreateException("not implemented, use: create(PrimaryKey, SessionController)");
	}

	/**
	 * Resets the caches, takes the definition and the id from the key, inserts one row per class
	 * table through insertAttributesDB and writes the id back into the key. A RoiException becomes
	 * a CreateException whose message is "errorKey|errorMessage"; any other exception keeps only
	 * its message.
	 */
	public synchronized DbPrimaryKey ejbCreate(SessionController sessionController, DbPrimaryKey pk) throws CreateException {
		try {
			// Keeps checkIsActivated from starting a lazy load while rows are inserted, for
			// example when setAttributeStatement reaches updateAttributeArray for an array value.
			this.initComplete = false;
			this.attributes = new Hashtable();
			this.classLoaded = new Hashtable();
			// The definition must be set before insertAttributesDB, which reads the class id and
			// the per-class values from it.
			this.definition = pk.getDefinition();
			this.id = definition.getId();
			insertAttributesDB(sessionController);
			// Cleared so that a later ejbStore cannot write the creation values a second time as
			// an update.
			this.definition = null;
			// The container identifies the new entity by this key, so it must carry the id taken
			// from the definition.
			pk.id = this.id;
			this.dirty = false;
			this.initComplete = true;
			return pk;
		}
		catch (Exception e) {
			// The error key is kept in the message so that callers can split it off at the "|"
			// separator.
			if (e instanceof RoiException) {
				e.printStackTrace();
				RoiException roiE = (RoiException) e;
				throw new CreateException(roiE.getErrorKey() + "|" + roiE.getErrorMessage());
			}
			throw new CreateException(e.getMessage());
		}
	}

	/**
	 * Nothing is pending right after creation, so the next store writes nothing.
	 */
	public void ejbPostCreate(DbPrimaryKey pk) {
		this.dirty = false;
	}

	public void ejbPostCreate(SessionController sessionController, DbPrimaryKey pk) {
		this.dirty = false;
	}

	public void ejbPassivate() {
		// nothing
	}

	/**
	 * take over the primary key and reset all cached state
	 */
	public void ejbActivate() {
		// The instance may have served a different object before, so the id is taken from the new
		// key and every cached value for the old object is dropped below.
		DbPrimaryKey pk = (DbPrimaryKey) this.eCtx.getPrimaryKey();
		this.id = pk.id;
		if (this.logEnabled) {
			doLog("SuperObjectEntity: " + this.id + ", ejbActivate: " + this.classId);
		}
		// Class id and class name are left null so they are read again when the three-argument
		// ejbLoad runs for the new object.
		this.classId = null;
		this.clientBeanClassName = null;
		this.attributes = new Hashtable();
		this.classLoaded = new Hashtable();
		this.definition = null;
		this.classIsInitialized = false;
		this.initComplete = true;
		this.lastUpdateCounter = 0;
		if (this.logEnabled) {
			doLog("reset updatecounter: id=" + this.id + ", counter=" + this.lastUpdateCounter);
		}
		// Set to true with no definition pending, so a store right after activation runs
		// updateAttributesDB, which skips all writes and only counts an update.
		this.dirty = true;
	}

	public void ejbRemove() throws RemoteException {
		if (this.logEnabled) {
			doLog("SuperObjectEntity: " + this.id + ", ejbRemove: " + this.classId);
		}
	}

	/**
	 * remove
	 */
	public synchronized void remove(SessionController sessionController, SuperObjectClientBean clientBean,
			SuperObjectClientBeanDefinition deleteDefinition) throws RemoveException, RemoteException, Exception {
		// Timed block: removes the update-counter entry and deletes this object's rows from every
		// class table and array table on one connection.
		try (var tsl = new TimeSpanLogger(stat).name("SuperObjectEntity remove")
				.logAs("DEBUG")
				.alertAs("WARNING")
				.alertAt(TIMESPAN_WARN_MILLIS)
				.measurement()
				.auto()) {
			// Ensures the object is loaded, because deleteFromDB starts its table walk from
			// classId.
			checkIsActivated(sessionController);
			if (this.logEnabled) {
				doLog("SuperObjectEntity: " + this.id + ", remove: " + this.classId);
			}
			// The counter entry is removed before the rows, so no stale counter for this id
			// remains after the delete.
			ObjectUpdateHandler.removeUpdateCounterStatic(this.id);
			ConnectionUtils cu = null;
			try {
				cu = new ConnectionUtils();
				Connection conn = cu.getConnection();
				// Deletes from all class tables on the chain and from any array value tables that
				// hold rows for this id.
				deleteFromDB(conn, sessionController);
				dirty = false;
				stat.count(MEASUREMENT_REMOVED_ENTITIES, 1);
			}
			catch (Exception e) {
				stat.warning(e);
				// Failures are recorded in the statistic and then passed to ExceptionUtils, which
				// decides how they reach the caller.
				ExceptionUtils.handleException(e);
			}
			finally {
				// The connection is closed on both success and failure; errors while closing are
				// ignored.
				try {
					cu.closeConnection();
				}
				catch (Exception ee) {
				}
			}
		}
	}

	public void unsetEntityContext() throws RemoteException {
		this.eCtx = null;
	}

	public void setEntityContext(EntityContext eCtx) throws RemoteException {
		this.eCtx = eCtx;
	}

	/**
	 * The container's store callback writes nothing; writing happens only in the overload that
	 * receives a SessionController and client bean.
	 */
	public void ejbStore() throws RemoteException {
		// nothing
	}

	/**
	 * ejb Store: update...
	 */
	public synchronized void ejbStore(SessionController sessionController, SuperObjectClientBean clientBean)
			throws RemoteException, Exception {
		if (this.logEnabled) {
			doLog("SuperObjectEntity: " + this.id + ", ejbStore: " + this.classId);
		}
		// dirty is cleared before the write, so the pending definition is written at most once per
		// change.
		if (this.dirty) {
			this.dirty = false;
			// updateAttributesDB sets definition back to its local copy when it finishes, so the
			// next line is what actually discards it.
			updateAttributesDB(sessionController, clientBean);
			this.definition = null;
		}
	}

	/**
	 * Loading is lazy: the container callback only clears the flag, and attributes are read on
	 * first access.
	 */
	public void ejbLoad() throws RemoteException {
		this.dirty = false;
	}

	/**
	 * Only clears the dirty flag; the three-argument overload does the actual loading.
	 */
	public void ejbLoad(SessionController sessionController, DbPrimaryKey pk) throws RemoteException, Exception {
		this.dirty = false;
	}

	/**
	 * ejb Load: load class-id
	 */
	public synchronized void ejbLoad(SessionController sessionController, Long myClassId, DbPrimaryKey pkIntern)
			throws RemoteException, Exception {
		// Uses the container key when a context is set, otherwise the passed key. If values
		// arrived with the find at most 1000 ms ago and their ID attribute matches this id, they
		// become the cache; otherwise the class given by myClassId is loaded from the database.
		// Example: find at t=5000 with ID 42, load at t=5800 adopts the values; a load at t=6100
		// reads from the database. The real class id is then read from the CLASSID attribute and,
		// unless myClassId is 1, that class is loaded as well.
		if (this.logEnabled) {
			doLog("SuperObjectEntity: " + this.id + ", ejbLoad: " + this.classId + ", " + this.classIsInitialized);
		}
		// Runs only once per activation; later calls only discard initialAttributes.
		if (!this.classIsInitialized) {
			this.initComplete = false;
			DbPrimaryKey pk = null;
			try {
				// The context key is preferred when a context is set; pkIntern is used only when
				// the bean has no context.
				if (this.eCtx != null) {
					pk = (DbPrimaryKey) this.eCtx.getPrimaryKey();
				}
				else {
					pk = pkIntern;
				}
				// Compared with initialTime below to decide whether the values handed in at find
				// time are still recent enough to use.
				long timeStamp = System.currentTimeMillis();
				long givenId = -1;
				// givenId stays -1 if there are no initial values, no ID attribute, or reading it
				// throws; -1 always forces a database load.
				try {
					if (this.initialAttributes != null
							&& this.initialAttributes.containsKey(GlobalObjectClientBean.ID_ATTRIBUTE)) {
						givenId = ((AttributeValue) this.initialAttributes.get(GlobalObjectClientBean.ID_ATTRIBUTE)).getLong();
					}
				}
				catch (Exception e) {
				}
				// All five conditions must hold; for example values that are 1001 ms old, or carry
				// a different ID, fall through to the database load.
				if (pk != null && this.initialAttributes != null && timeStamp - this.initialTime <= 1000 && givenId != -1
						&& givenId == this.id.longValue()) {
					if (pk != null) {
						if (!this.classIsInitialized) {
							// The adopted table replaces the cache wholesale, but no class is
							// marked in classLoaded, so loadAllAttributesForClass below still
							// reads from the database.
							this.attributes = this.initialAttributes;
						}
						// Drops the attribute payload from the key once it has been adopted.
						pk.setAttributes(null);
						this.initialAttributes = null;
					}
				}
				else {
					// classId is set before loading so that lookups made during the load use the
					// requested class.
					this.classId = myClassId;
					this.loadAllAttributesForClass(myClassId, sessionController);
				}
				// Overwrites the requested class id with the one stored in the object;
				// initComplete is still false here, so getAttribute does not start a nested load.
				this.classId = new Long(this.getAttribute(sessionController, GlobalObjectClientBean.CLASSID_ATTRIBUTE).getLong());
				// A class name already carried by the key wins; the class object's unique name is
				// used only when the key has none.
				this.clientBeanClassName = pk.getClassName();
				if (this.clientBeanClassName == null) {
					ClassObjectClientBean co = sessionController.getClassObject(this.classId);
					this.clientBeanClassName = co.getUniqueName();
				}
				// Loads the columns of the object's real class; when it equals the class already
				// loaded, isLoaded makes this a no-op.
				if (!this.classIsInitialized && myClassId.longValue() != 1) {
					this.loadAllAttributesForClass(this.classId, sessionController);
				}
			}
			catch (Exception e) {
				ExceptionUtils.handleException(e);
			}
			// The flags are set after the catch, so on the paths that reach here the bean counts
			// as initialized and nothing is pending.
			this.dirty = false;
			this.classIsInitialized = true;
			this.initComplete = true;
		}
		// Cleared on every call, including when the bean was already initialized, so stale initial
		// values from an earlier find are never adopted later.
		this.initialAttributes = null;
	}

	/**
	 * ejb FindByPrimaryKey: not supported
	 */
	public DbPrimaryKey ejbFindByPrimaryKey(DbPrimaryKey pk) throws FinderException, RemoteException {
		// The key-only finder is refused; finds must pass a SessionController and optional initial
		// values.
		throw new FinderException("not Supported, use: findByPrimaryKey(PrimaryKey, sessionController)");
	}

	/**
	 * ejb FindByPrimaryKey: remember primary key and initial attributes
	 */
	public DbPrimaryKey ejbFindByPrimaryKey(SessionController sessionController, DbPrimaryKey pk,
			Hashtable initialAttributes) throws FinderException, RemoteException {
		// Keeps the key and any initial attribute values for the next ejbLoad. Nothing is read
		// from the database here, so finding an id that has no rows succeeds and the failure shows
		// up only when the object is loaded.
		if (this.logEnabled) {
			doLog("SuperObjectEntity: " + this.id + ", ejbFindByPrimaryKey: " + this.classId);
		}
		// Number stored per instance, taken from the shared counter before it is incremented.
		this.myInstanceCount = instanceCounter++;
		// A key without an id is rejected with a FinderException.
		if (pk != null && pk.id != null) {
			this.initialAttributes = initialAttributes;
			// Timestamp used for the 1000 ms window in ejbLoad.
			this.initialTime = System.currentTimeMillis();
			this.id = pk.id;
			// The values now live in initialAttributes, so the key returned to the container no
			// longer carries them.
			pk.setAttributes(null);
			return pk;
		}
		throw new FinderException("primary Key is NULL");
	}

	/**
	 * update entry in db
	 */
	private void updateAttributesDB(SessionController sessionController, SuperObjectClientBean clientBean)
			throws RemoteException, Exception {
		// Timed write of the pending definition. The class's callback runs before the change and
		// again after it, and every statement shares the callback's connection. For each class id
		// in the definition, one UPDATE statement is built for that class table, then any array
		// operations are applied. Update events, the update counter and an audit entry follow, and
		// the ACL table is written last. Without a definition only the update counter is bumped.
		try (var tsl = new TimeSpanLogger(stat).name("SuperObjectEntity update")
				.logAs("DEBUG")
				.alertAs("WARNING")
				.alertAt(TIMESPAN_WARN_MILLIS)
				.measurement()
				.auto()) {
			if (this.logEnabled) {
				doLog("SuperObjectEntity: " + this.id + ", updateAttributesDb: " + this.classId);
			}
			Connection conn = null;
			PreparedStatement ps = null;
			CallBackUtils cbu = null;
			try {
				// A store with nothing pending skips all database work but still reaches the
				// update counter below.
				if (this.definition != null) {
					SuperObjectClientBeanDefinition localDefinition = this.definition;
					try {
						/** get callback from classobject */
						cbu = new CallBackUtils();
						// The callback is chosen by the object's class id, so each class can
						// attach its own before- and after-update logic.
						SuperObjectCallBack callBack = cbu.getCallBackFromClassId(sessionController, this.classId);
						// The same connection is used by the callbacks and by every statement
						// below, so they all run in the same database session.
						conn = cbu.getConnection();
						// Marks the client bean transacted in the shared cache unless its cached
						// entry already is.
						SuperObjectClientCachedBean myCachedBean = SuperObjectClientCachedBean.getCachedBean(clientBean.getId());
						if (myCachedBean == null || !myCachedBean.isTransacted()) {
							/**
							 * try to set transaction attribute if not already done (set attribute from client)
							 */
							SuperObjectClientCachedBean.setCachedBeanTransacted(clientBean);
						}
						// Runs before any statement, so the callback sees the definition and
						// client bean before any change is applied.
						callBack.executeBeforeUpdate(sessionController, localDefinition, clientBean);
						Long aclId = null;
						// The resource returned by prepareUpdate closes after the audit entry and
						// before the after-update callback.
						try (AutoCloseable ignored = localDefinition.prepareUpdate(this.id)) {
							AttributeValue aclAv = localDefinition.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE);
							if (aclAv != null) {
								aclId = (Long) aclAv.getAttributeValue();
							}
							// Keyed by class id; each value maps attribute names to
							// AttributeValues and may also hold the four array-operation marker
							// keys.
							Hashtable updAttr = localDefinition.getAttributes();
							Enumeration attrEnum = updAttr.keys();
							while (attrEnum.hasMoreElements()) {
								Vector addArrayElement = null;
								Vector insertArrayElementAt = null;
								Vector removeArrayElement = null;
								Vector removeArrayElementAt = null;
								Long classIdTmp = (Long) attrEnum.nextElement();
								// The class object for each key gives the table name and the
								// effective attributes used to find column names.
								ClassObjectClientBean co = sessionController.getClassObject(classIdTmp);
								String tableName = co.getDataBaseObjectName();
								Hashtable allAttr = (Hashtable) updAttr.get(classIdTmp);
								StringBuffer rows = new StringBuffer();
								rows.append("set ");
								String colon = "";
								Hashtable effAttributes = co.getEffectiveAttributes();
								// Works on a clone, so removing CLASSID and the marker keys does
								// not change the definition's own table, which is later passed to
								// the audit entry.
								Hashtable attr = (Hashtable) allAttr.clone();
								// The class id is never written by an update.
								if (attr.containsKey(GlobalObjectClientBean.CLASSID_ATTRIBUTE)) {
									attr.remove(GlobalObjectClientBean.CLASSID_ATTRIBUTE);
								}
								// Each marker key holds a Vector of array-operation beans; they
								// are removed here so that the loop below sees only plain column
								// values.
								if (attr.containsKey("@addArrayElement@")) {
									addArrayElement = (Vector) attr.get("@addArrayElement@");
									attr.remove("@addArrayElement@");
								}
								if (attr.containsKey("@insertArrayElementAt@")) {
									insertArrayElementAt = (Vector) attr.get("@insertArrayElementAt@");
									attr.remove("@insertArrayElementAt@");
								}
								if (attr.containsKey("@removeArrayElementAt@")) {
									removeArrayElementAt = (Vector) attr.get("@removeArrayElementAt@");
									attr.remove("@removeArrayElementAt@");
								}
								if (attr.containsKey("@removeArrayElement@")) {
									removeArrayElement = (Vector) attr.get("@removeArrayElement@");
									attr.remove("@removeArrayElement@");
								}
								Enumeration attrKeys = attr.keys();
								int count = 0;
								boolean hasAdds = false;
								while (attrKeys.hasMoreElements()) {
									String attrName = attrKeys.nextElement().toString();
									// Effective attributes are keyed in upper case, so the name is
									// upper-cased for the lookup.
									AttributeObjectClientBean attrObj = (AttributeObjectClientBean) effAttributes
											.get(attrName.toUpperCase());
									String colName = attrObj.getDataBaseObjectName();
									rows.append(colon);
									rows.append(colName);
									AttributeValue av = (AttributeValue) attr.get(attrName);
									// Add mode makes the database add the value to the stored one:
									// a stored 10 with a value of 3 gives "COL=COL+?" bound to 3,
									// so the row holds 13.
									if (av.getAdd()) {
										hasAdds = true;
										rows.append("=");
										rows.append(colName);
										rows.append("+?"); // added
									}
									else {
										rows.append("=?");
									}
									// Data type 23 needs a second "CI" placeholder;
									// setAttributeStatement binds the value and then its
									// lowercased copy in that same order.
									if (attrObj.getDataTypeInt() == 23) {
										rows.append(",");
										rows.append(colName + "CI");
										rows.append("=?");
									}
									colon = ",";
									count++;
									// Records the client bean's current value for this attribute
									// in the definition before the update changes it.
									localDefinition.setAttributeBeforUpdate(attrName, clientBean.getAttribute(attrName));
								}
								AttributeValueDBUtils attributeValueDBUtils = new AttributeValueDBUtils();
								// No statement is issued for a class whose only entries were
								// CLASSID or marker keys; for example NAME plus an add-mode COUNT
								// gives "update T set NAME=?,COUNT=COUNT+? where ID=?".
								if (count > 0) {
									String stmt = "update " + tableName + " " + rows.toString() + " where ID=?";
									ps = conn.prepareStatement(stmt);
									// The clone is not modified between the two walks, so this
									// second enumeration returns keys in the same order as the
									// first and the placeholders line up with the SET list.
									attrKeys = attr.keys();
									int i = 1;
									while (attrKeys.hasMoreElements()) {
										String attrName = attrKeys.nextElement().toString();
										AttributeValue av = (AttributeValue) attr.get(attrName);
										// For add-mode attributes the cache first holds the value
										// to add; it is replaced by the stored total below.
										setAttributeInternal(attrName, av);
										i = setAttributeStatement(attributeValueDBUtils, effAttributes, sessionController, ps, i,
												av, attrName, this.id, conn, co);
									}
									// setAttributeStatement returns the next free index, so the id
									// fills the final WHERE placeholder.
									ps.setLong(i, this.id.longValue());
									ps.executeUpdate();
									ps.close();
									ps = null;
									/**
									 * now, fill the addArrayAttributes with real values
									 */
									if (hasAdds) {
										// Reads each add-mode column back so that the cache holds
										// the database total rather than the value that was added.
										attrKeys = attr.keys();
										while (attrKeys.hasMoreElements()) {
											String attrName = attrKeys.nextElement().toString();
											AttributeValue av = (AttributeValue) attr.get(attrName);
											if (av.getAdd()) {
												// One SELECT per add-mode attribute, read from the
												// same class table and id that were just updated.
												String stmtSel = "select "
														+ ((AttributeObjectClientBean) effAttributes.get(attrName.toUpperCase()))
																.getDataBaseObjectName()
														+ " from " + tableName + " where id=?";
												PreparedStatement pstmtSel = conn.prepareStatement(stmtSel);
												try (pstmtSel) {
													pstmtSel.setLong(1, this.id.longValue());
													ResultSet rSetSel = pstmtSel.executeQuery();
													try (rSetSel) {
														if (rSetSel.next()) {
															int dataType = av.getDataTypeInt();
															// Only data types 5 and 8 can be read back, as int
															// and long; any other add-mode type throws.
															if (dataType == 5) {
																int newValue = rSetSel.getInt(1);
																av.setAttributeValueDirect(newValue);
															}
															else if (dataType == 8) {
																long newValue = rSetSel.getLong(1);
																av.setAttributeValueDirect(newValue);
															}
															else {
																throw new Exception("AttributeValueType not supported for add-mode");
															}
															// Replaces the value that was added with the total
															// just read.
															setAttributeInternal(attrName, av);
														}
													}
												}
											}
										}
									}
								}
								// The PerformUpdateCallbacks system option only needs to be
								// present; its value is not checked.
								boolean performUpdate = false;
								if (localDefinition.getSystemOption("PerformUpdateCallbacks") != null) {
									performUpdate = true;
								}
								// The array handlers below still run only for the operation
								// vectors that were present in this class's table.
								if (performUpdate || count > 0 || addArrayElement != null || insertArrayElementAt != null
										|| removeArrayElementAt != null || removeArrayElement != null) {
									/** now handle array elements */
									if (addArrayElement != null) {
										addArrayElementDB(sessionController, conn, addArrayElement, co, attributeValueDBUtils,
												this.id);
									}
									if (insertArrayElementAt != null) {
										insertArrayElementAtDB(sessionController, conn, insertArrayElementAt, co,
												attributeValueDBUtils, this.id);
									}
									if (removeArrayElementAt != null) {
										removeArrayElementAtDB(sessionController, conn, removeArrayElementAt, co,
												attributeValueDBUtils, this.id);
									}
									if (removeArrayElement != null) {
										removeArrayElementDB(sessionController, conn, removeArrayElement, co,
												attributeValueDBUtils, this.id);
									}
								}
							}
							// Dropped from UpdateCounterCacheHandler only when the client bean
							// asks for update events.
							if (clientBean.sendUpdateEvents()) {
								UpdateCounterCacheHandler.removeUpdateCounter(this.id);
							}
							// Resets the client bean's counter after all class tables have been
							// written and before the audit entry.
							clientBean.resetUpdateCounter();
							/** create audit entry */
							AuditUtil.createAuditEntry(clientBean, sessionController.getLoginUser(), AuditUtil.ACTION_UPDATE,
									updAttr);
						}
						/** run after-update callback */
						callBack.executeAfterUpdate(sessionController, localDefinition, clientBean);
						/** set aclId after update-operations */
						if (aclId != null) {
							// The ACL id from the definition is written after the after-update
							// callback, through the database driver's own ACL table update.
							DatabaseUtils du = new DatabaseUtils();
							BaseDatabaseImpl dbDriver = (BaseDatabaseImpl) du.getDatabaseInterfaceImpl();
							if (this.logEnabled) {
								doLog("updateAclObjectTable: id=" + this.id + ", aclId=" + aclId + ", ");
							}
							// Passes 0 as the second argument together with this id and the ACL
							// id.
							dbDriver.updateAclObjectTable(conn, 0, this.id, aclId.longValue());
						}
					}
					catch (Exception e) {
						e.printStackTrace(System.err);
						ExceptionUtils.handleException(e);
					}
					finally {
						try {
							if (ps != null) {
								ps.close();
							}
						}
						catch (Exception ex) {
						}
						/** finish callback */
						cbu.finishCallBack(sessionController);
					}
					// Restores the definition that was used; ejbStore clears it again right after
					// this returns.
					this.definition = localDefinition;
				}
				// Counted whether or not a definition was pending.
				stat.count(MEASUREMENT_UPDATED_ENTITIES, 1);
			}
			catch (Exception e) {
				// The warning carries this object's id before ExceptionUtils handles the failure.
				stat.warning().objectId(this.id).send(e);
				ExceptionUtils.handleException(e);
			}
		}
	}

	/**
	 * delete entry in db: This is the old version of the delete method
	 */
	@SuppressWarnings("unused")
	private void deleteFromDB_OLD(Connection conn, SessionController sessionController) throws RemoteException, Exception {
		try {
			/** first: get all table names from super etc. class */
			ClassObjectClientBean co = sessionController.getClassObject(this.classId);
			DatabaseInterface dbi = (new DatabaseUtils()).getDatabaseInterfaceImpl();
			Hashtable deleteArrayHash = new Hashtable();
			while (true) {
				/** get all attributes for current class */
				String tableNameObject = co.getDataBaseObjectName();
				String stmt = "delete from " + tableNameObject + " where ID = ?";
				PreparedStatement pstmt = conn.prepareStatement(stmt);
				pstmt.setLong(1, this.id.longValue());
				pstmt.execute();
				pstmt.close();
				pstmt = null;
				Hashtable effectiveAttributes = co.getEffectiveAttributes();
				Enumeration attrEnum = effectiveAttributes.keys();
				while (attrEnum.hasMoreElements()) {
					Object key = attrEnum.nextElement();
					AttributeObjectClientBean attributeObject = (AttributeObjectClientBean) effectiveAttributes.get(key);
					String dataType = attributeObject.getDataType().toUpperCase();
					/** find name for array tables */
					String tableName = null;
					if (dataType.equalsIgnoreCase("STRING") || dataType.equalsIgnoreCase("LONG")
							|| dataType.equalsIgnoreCase("BLOB") || dataType.equalsIgnoreCase("BOOLEAN")
							|| dataType.equalsIgnoreCase("DATABASEOBJECT") || dataType.equalsIgnoreCase("DATE")
							|| dataType.equalsIgnoreCase("DIRECTORYOBJECT") || dataType.equalsIgnoreCase("DOUBLE")
							|| dataType.equalsIgnoreCase("GLOBALOBJECT") || dataType.equalsIgnoreCase("INTEGER")
							|| dataType.equalsIgnoreCase("INTERNALOBJECT") || dataType.equalsIgnoreCase("OBJECTREFERENCE")) {
						continue;
					}
					if (dataType.equalsIgnoreCase("STRING_ARRAY")) {
						tableName = dbi.getAvStringArrayTableName();
					}
					else if (dataType.equalsIgnoreCase("DATABASEOBJECT_ARRAY")) {
						tableName = dbi.getAvDatabaseObjectArrayTableName();
					}
					else if (dataType.equalsIgnoreCase("DATE_ARRAY")) {
						tableName = dbi.getAvDateArrayTableName();
					}
					else if (dataType.equalsIgnoreCase("DIRECTORYOBJECT_ARRAY")) {
						tableName = dbi.getAvDirectoryObjectArrayTableName();
					}
					else if (dataType.equalsIgnoreCase("DOUBLE_ARRAY")) {
						tableName = dbi.getAvDoubleArrayTableName();
					}
					else if (dataType.equalsIgnoreCase("GLOBALOBJECT_ARRAY")) {
						tableName = dbi.getAvGlobalobjectArrayTableName();
					}
					else if (dataType.equalsIgnoreCase("INTEGER_ARRAY")) {
						tableName = dbi.getAvIntegerArrayTableName();
					}
					else if (dataType.equalsIgnoreCase("INTERNALOBJECT_ARRAY")) {
						tableName = dbi.getAvInternalObjectArrayTableName();
					}
					else if (dataType.equalsIgnoreCase("LONG_ARRAY")) {
						tableName = dbi.getAvLongArrayTableName();
					}
					else if (dataType.equalsIgnoreCase("BOOLEAN_ARRAY")) {
						tableName = dbi.getAvBooleanArrayTableName();
					}
					if (tableName != null) {
						if (!deleteArrayHash.containsKey(tableName)) {
							deleteArrayHash.put(tableName, "");
						}
					}
				}
				ClassObjectClientBean coSuper = (ClassObjectClientBean) co
						.getAttribute(ClassObjectClientBean.SUPERCLASS_ATTRIBUTE).getDataBaseObjectClientBean(sessionController);
				if (coSuper.getId().longValue() == co.getId().longValue()) {
					break;
				}
				co = coSuper;
			}
			/** now, delete object in array tables */
			if (deleteArrayHash.size() > 0) {
				Enumeration arrayEnum = deleteArrayHash.keys();
				while (arrayEnum.hasMoreElements()) {
					String key = (String) arrayEnum.nextElement();
					/** find out, if there are some to delete */
					PreparedStatement pstmt = conn.prepareStatement(
							"select count(*) from " + key + " where " + dbi.getAVObjectIdDatabaseName() + " =?");
					pstmt.setLong(1, this.id.longValue());
					ResultSet rs = pstmt.executeQuery();
					rs.next();
					int count = rs.getInt(1);
					if (count > 0) {
						PreparedStatement pstmtAV = null;
						String delete = "delete from " + key + " where " + dbi.getAVObjectIdDatabaseName() + " = ?";
						pstmtAV = conn.prepareStatement(delete);
						pstmtAV.setLong(1, this.id.longValue());
						pstmtAV.execute();
						pstmtAV.close();
						pstmtAV = null;
					}
					rs.close();
					rs = null;
					pstmt.close();
					pstmt = null;
				}
			}
		}
		catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
	}

	/**
	 * delete entry in db
	 */
	private void deleteFromDB(Connection conn, SessionController sessionController) throws RemoteException, Exception {
		// Walks the class chain, collecting the table names as comma lists plus a join condition
		// on ID, and the set of array value tables used by array-typed attributes. The class rows
		// are then removed by one call to dbi.deleteTables, and each array table is cleared of
		// this object's rows. Example: class table CHILD with superclass table BASE gives tables
		// "CHILD,BASE", the condition " where CHILD.id=? and CHILD.id=BASE.id" and the list
		// [CHILD, BASE].
		String stmt = null;
		try {
			/** first: get all table names from super etc. class */
			ClassObjectClientBean co = sessionController.getClassObject(this.classId);
			DatabaseInterface dbi = (new DatabaseUtils()).getDatabaseInterfaceImpl();
			// Used as a set of array table names, so a table shared by several attributes is
			// cleared only once.
			Hashtable deleteArrayHash = new Hashtable();
			Vector deleteVector = new Vector();
			String delimiter = "";
			String delTables = "";
			String delTablesFrom = "";
			String delWhere = "";
			String lastTableNameObject = null;
			String tableNameObject = null;
			ArrayList delTableAL = new ArrayList();
			// Ends at the class whose superclass is itself; each pass adds one table to the lists.
			while (true) {
				/** get all attributes for current class */
				lastTableNameObject = tableNameObject;
				tableNameObject = co.getDataBaseObjectName();
				// Both lists start with the object's own class table and end with the root class
				// table.
				delTables += delimiter + tableNameObject;
				delTablesFrom += delimiter + tableNameObject;
				delTableAL.add(tableNameObject);
				// The first table carries the id placeholder; each later table is joined to the
				// one before it on id.
				if (lastTableNameObject == null) {
					delWhere = " where " + tableNameObject + ".id=?";
					delimiter = ",";
				}
				else {
					delWhere += (" and " + lastTableNameObject + ".id=" + tableNameObject + ".id");
				}
				Hashtable effectiveAttributes = co.getEffectiveAttributes();
				Enumeration attrEnum = effectiveAttributes.keys();
				while (attrEnum.hasMoreElements()) {
					Object key = attrEnum.nextElement();
					AttributeObjectClientBean attributeObject = (AttributeObjectClientBean) effectiveAttributes.get(key);
					String dataType = attributeObject.getDataType().toUpperCase();
					/** find name for array tables */
					String tableName = null;
					// Scalar types keep their values in the class table, so they add no array
					// table; array types not listed below leave tableName null and are skipped.
					if (dataType.equalsIgnoreCase("STRING") || dataType.equalsIgnoreCase("CISTRING") || dataType.equalsIgnoreCase("LONG")
							|| dataType.equalsIgnoreCase("BOOLEAN") || dataType.equalsIgnoreCase("BLOB")
							|| dataType.equalsIgnoreCase("DATABASEOBJECT") || dataType.equalsIgnoreCase("DATE")
							|| dataType.equalsIgnoreCase("DIRECTORYOBJECT") || dataType.equalsIgnoreCase("DOUBLE")
							|| dataType.equalsIgnoreCase("GLOBALOBJECT") || dataType.equalsIgnoreCase("INTEGER")
							|| dataType.equalsIgnoreCase("INTERNALOBJECT") || dataType.equalsIgnoreCase("OBJECTREFERENCE")) {
						continue;
					}
					if (dataType.equalsIgnoreCase("STRING_ARRAY")) {
						tableName = dbi.getAvStringArrayTableName();
					}
					else if (dataType.equalsIgnoreCase("DATABASEOBJECT_ARRAY")) {
						tableName = dbi.getAvDatabaseObjectArrayTableName();
					}
					else if (dataType.equalsIgnoreCase("DATE_ARRAY")) {
						tableName = dbi.getAvDateArrayTableName();
					}
					else if (dataType.equalsIgnoreCase("DIRECTORYOBJECT_ARRAY")) {
						tableName = dbi.getAvDirectoryObjectArrayTableName();
					}
					else if (dataType.equalsIgnoreCase("DOUBLE_ARRAY")) {
						tableName = dbi.getAvDoubleArrayTableName();
					}
					else if (dataType.equalsIgnoreCase("GLOBALOBJECT_ARRAY")) {
						tableName = dbi.getAvGlobalobjectArrayTableName();
					}
					else if (dataType.equalsIgnoreCase("INTEGER_ARRAY")) {
						tableName = dbi.getAvIntegerArrayTableName();
					}
					else if (dataType.equalsIgnoreCase("INTERNALOBJECT_ARRAY")) {
						tableName = dbi.getAvInternalObjectArrayTableName();
					}
					else if (dataType.equalsIgnoreCase("LONG_ARRAY")) {
						tableName = dbi.getAvLongArrayTableName();
					}
					else if (dataType.equalsIgnoreCase("BOOLEAN_ARRAY")) {
						tableName = dbi.getAvBooleanArrayTableName();
					}
					// The whole array table is cleared for this object id, covering every
					// attribute stored in that table.
					if (tableName != null) {
						if (!deleteArrayHash.containsKey(tableName)) {
							deleteArrayHash.put(tableName, "");
						}
					}
				}
				// The superclass comes from the class object's SUPERCLASS attribute; a class whose
				// superclass id equals its own ends the walk.
				ClassObjectClientBean coSuper = (ClassObjectClientBean) co
						.getAttribute(ClassObjectClientBean.SUPERCLASS_ATTRIBUTE).getDataBaseObjectClientBean(sessionController);
				if (coSuper.getId().longValue() == co.getId().longValue()) {
					break;
				}
				co = coSuper;
			}
			// How the lists and the condition become SQL is decided by the database driver.
			dbi.deleteTables(conn, delTables, delTablesFrom, delWhere, delTableAL, this.id);
			/** now, delete object in array tables */
			if (deleteArrayHash.size() > 0) {
				// For each array table the rows for this id are counted first, and the DELETE runs
				// only when the count is above 0.
				Enumeration arrayEnum = deleteArrayHash.keys();
				while (arrayEnum.hasMoreElements()) {
					String key = (String) arrayEnum.nextElement();
					/** find out, if there are some to delete */
					PreparedStatement pstmt = conn.prepareStatement(
							"select count(*) from " + key + " where " + dbi.getAVObjectIdDatabaseName() + " =?");
					// Only the object id is bound, so rows for all attributes of this object are
					// matched.
					pstmt.setLong(1, this.id.longValue());
					ResultSet rs = pstmt.executeQuery();
					rs.next();
					int count = rs.getInt(1);
					// With a count of 0 no DELETE is issued for that table.
					if (count > 0) {
						PreparedStatement pstmtAV = null;
						String delete = "delete from " + key + " where " + dbi.getAVObjectIdDatabaseName() + " = ?";
						pstmtAV = conn.prepareStatement(delete);
						pstmtAV.setLong(1, this.id.longValue());
						pstmtAV.execute();
						pstmtAV.close();
						pstmtAV = null;
					}
					rs.close();
					rs = null;
					pstmt.close();
					pstmt = null;
				}
			}
		}
		catch (Exception e) {
			System.err.println("Error in delete: " + stmt);
			ExceptionUtils.handleException(e);
		}
	}

	/**
	 * insert attributes in db
	 */
	private void insertAttributesDB(SessionController sessionController) throws RemoteException, Exception {
		// Timed insert of one row into every class table on the chain, on a connection from
		// ConnectionUtils. A class id of 0 is rejected before any row is written.
		try (var tsl = new TimeSpanLogger(stat).name("SuperObjectEntity insert")
				.logAs("DEBUG")
				.alertAs("WARNING")
				.alertAt(TIMESPAN_WARN_MILLIS)
				.measurement()
				.auto()) {
			Connection conn = null;
			/** first: get all table names from super etc.class */
			ConnectionUtils cu = null;
			try {
				// The connection is closed in the finally block; errors while closing are ignored.
				cu = new ConnectionUtils(sessionController);
				conn = cu.getConnection();
				// The class id comes from the definition, not from the key.
				this.classId = definition.getClassId();
				// Throws for class id 0; the message always shows 0.
				if (this.classId.equals(new Long(0))) {
					throw new Exception("ClassId not valid: " + 0);
				}
				// The walk starts at the object's own class, so the most specific table gets the
				// first insert.
				ClassObjectClientBean co = sessionController.getClassObject(this.classId);
				while (true) {
					// Values are grouped by class id; a class with no entry gets a row filled only
					// with defaults.
					Hashtable attrHash = definition.getAttributes();
					Hashtable attr = null;
					if (attrHash != null && attrHash.containsKey(co.getId())) {
						attr = (Hashtable) attrHash.get(co.getId());
					}
					// Each table row uses the same id, which is what joins the rows of one object
					// across the chain.
					insertOneTable(conn, sessionController, co, attr, this.id);
					// The superclass loop ends when a class is its own superclass, the same rule
					// used by deleteFromDB.
					ClassObjectClientBean coSuper = (ClassObjectClientBean) co
							.getAttribute(ClassObjectClientBean.SUPERCLASS_ATTRIBUTE)
							.getDataBaseObjectClientBean(sessionController);
					if (coSuper.getId().longValue() == co.getId().longValue()) {
						break;
					}
					co = coSuper;
				}
				// Counted only after every table on the chain has been written.
				stat.count(MEASUREMENT_INSERTED_ENTITIES, 1);
			}
			catch (Exception e) {
				stat.warning(e);
				ExceptionUtils.handleException(e);
			}
			finally {
				try {
					cu.closeConnection();
				}
				catch (Exception ee) {
				}
			}
		}
	}

	/**
	 * delete entry for this id in db
	 */
	@SuppressWarnings("unused")
	private void deleteAttributesDB(SessionController sessionController) throws RemoteException, Exception {
		Connection conn = null;
		PreparedStatement ps = null;
		try (var tsl = new TimeSpanLogger(stat).name("SuperObjectEntity delete")
				.logAs("DEBUG")
				.alertAs("WARNING")
				.alertAt(TIMESPAN_WARN_MILLIS)
				.measurement()
				.auto()) {
			ConnectionUtils cu = null;
			try {
				cu = new ConnectionUtils(sessionController);
				conn = cu.getConnection();
				this.id = sessionController.getSequenceId();
				this.classId = definition.getClassId();
				/** delete in all classObject tables */
				ClassObjectClientBean co = sessionController.getClassObject(this.classId);
				while (true) {
					String tableName = co.getDataBaseObjectName();
					ps = conn.prepareStatement("delete from " + tableName + " where ID = ?");
					ps.setLong(1, this.id.longValue());
					ps.executeUpdate();
					ps.close();
					ps = null;
					ClassObjectClientBean coSuper = (ClassObjectClientBean) co
							.getAttribute(ClassObjectClientBean.SUPERCLASS_ATTRIBUTE)
							.getDataBaseObjectClientBean(sessionController);
					if (coSuper.getId().longValue() == co.getId().longValue()) {
						break;
					}
					co = coSuper;
				}
				stat.count(MEASUREMENT_REMOVED_ENTITIES, 1);
			}
			catch (Exception e) {
				stat.warning(e);
				ExceptionUtils.handleException(e);
			}
			finally {
				try {
					if (ps != null) {
						ps.close();
					}
					ps = null;
				}
				catch (Exception ee) {
				}
				try {
					cu.closeConnection();
				}
				catch (Exception ee) {
				}
			}
		}
	}

	/**
	 * insert entry for one class in db
	 */
	private void insertOneTable(Connection conn, SessionController sessionController, ClassObjectClientBean co, Hashtable attrHash,
			Long id) throws RemoteException, Exception {
		// Builds and runs one INSERT for a single class table. Given values are cut to their
		// maximum length, missing attributes get their defaults, keys are renamed to their column
		// names where these differ, and data type 23 gets an extra "CI" column. The id is
		// placeholder 1 and the values follow from 2 on.
		PreparedStatement ps = null;
		String stmt = null;
		Hashtable attr = null;
		try {
			// cols and vals grow in step so that the column list and the placeholder list always
			// have the same length.
			StringBuffer cols = new StringBuffer();
			cols.append("ID");
			StringBuffer vals = new StringBuffer();
			vals.append("?");
			String tableName = co.getDataBaseObjectName();
			Hashtable effectiveAttributes = co.getEffectiveAttributes();
			/** first: insert all values, found in cache */
			attr = new Hashtable();
			// A null table means no given values; every column then gets its default.
			if (attrHash != null) {
				Enumeration attrEnum = attrHash.keys();
				while (attrEnum.hasMoreElements()) {
					Object key = attrEnum.nextElement();
					AttributeObjectClientBean attribute = (AttributeObjectClientBean) effectiveAttributes.get(key);
					AttributeValue av = (AttributeValue) attrHash.get(key);
					/** check string length: cut it, if it is too long */
					if ((attribute.getDataTypeInt() == 3
							|| attribute.getDataTypeInt() == 23) && av != null) {
						// Applies to data types 3 and 23 when a value is present; for example
						// length 5 and "abcdefgh" becomes "abcde".
						String value = av.getString();
						String orgValue = value;
						// A null string or one within the limit is left unchanged.
						if (value != null && value.length() > attribute.getDataLength()) {
							value = value.substring(0, attribute.getDataLength());
							System.err.println("String is too long (" + attribute.getDataLength() + "), cut it: id=" + id
									+ ", attribute: " + key + ", value=" + orgValue);
							// The cut value is written into the passed AttributeValue, so the
							// definition also holds the shortened string.
							av.setString(value);
						}
					}
					// Values are copied into a new table, so renaming keys below leaves the
					// caller's table unchanged.
					attr.put(key, av);
				}
			}
			/** now, fill attributes wtih DEFAULTS */
			Enumeration enumEff = effectiveAttributes.keys();
			// Only attributes with no given value get getValueDefault; a given value, even an
			// empty one, is kept.
			while (enumEff.hasMoreElements()) {
				String attrName = enumEff.nextElement().toString();
				if (!attr.containsKey(attrName)) {
					AttributeObjectClientBean attribute = (AttributeObjectClientBean) effectiveAttributes.get(attrName.toUpperCase());
					attr.put(attrName, attribute.getValueDefault());
				}
			}
			/** uppercase/lowercase */
			enumEff = effectiveAttributes.keys();
			// Keys whose upper-cased name differs from the column name are moved to the column
			// name, so every key becomes a column in the INSERT.
			while (enumEff.hasMoreElements()) {
				String attrName = enumEff.nextElement().toString();
				String attName = attrName.toUpperCase();
				AttributeObjectClientBean attribute = (AttributeObjectClientBean) effectiveAttributes.get(attName);
				String colName = attribute.getDataBaseObjectName();
				// A key that already matches its column, ignoring case, stays as it is.
				if (attr.containsKey(attrName) && !(attName.equalsIgnoreCase(colName))) {
					Object val = attr.get(attrName);
					attr.remove(attrName);
					attr.put(colName, val);
				}
			}
			AttributeValueDBUtils attributeValueDBUtils = new AttributeValueDBUtils();
			Enumeration key = attr.keys();
			/** create cols, vals for insert */
			while (key.hasMoreElements()) {
				// Each key adds one column and one placeholder.
				String attrName = key.nextElement().toString();
				cols.append(",");
				cols.append(attrName);
				vals.append(",?");
				AttributeObjectClientBean attrObj = (AttributeObjectClientBean) effectiveAttributes.get(attrName);
				// The lookup uses the key as it now stands; when nothing is found no CI column is
				// added, and setAttributeStatement makes the same lookup, so the columns and
				// bindings still match.
				if (attrObj != null && attrObj.getDataTypeInt() == 23) {
					cols.append(",");
					cols.append(attrName + "CI");
					vals.append(",?");
				}
			}
			// Example: keys NAME and AGE give "insert into T (ID,NAME,AGE) values (?,?,?)".
			stmt = "insert into " + tableName + " (" + cols.toString() + ") values (" + vals.toString() + ")";
			ps = conn.prepareStatement(stmt);
			// The id always takes the first placeholder.
			ps.setLong(1, id.longValue());
			key = attr.keys();
			// Binding starts at 2 because the id already uses index 1.
			int i = 2;
			while (key.hasMoreElements()) {
				String attrName = key.nextElement().toString();
				AttributeValue av = (AttributeValue) attr.get(attrName);
				// Each inserted value also goes into the cache under its current key, and each one
				// bumps the update counter.
				setAttributeInternal(attrName, av);
				i = setAttributeStatement(attributeValueDBUtils, effectiveAttributes, sessionController, ps, i, av, attrName, id,
						conn, co);
			}
			ps.executeUpdate();
		}
		catch (java.sql.SQLException e) {
			// Prints the SQL and every value before mapping the error, so the failing row can be
			// read from the error output.
			System.err.println("Error in insert: " + stmt);
			try {
				Enumeration key = attr.keys();
				int i = 2;
				while (key.hasMoreElements()) {
					String attrName = key.nextElement().toString();
					AttributeValue av = (AttributeValue) attr.get(attrName);
					System.err.println("  Attributes[" + i + "]: " + av.toString(sessionController));
					i++;
				}
			}
			catch (Exception ee) {
				ee.printStackTrace(System.err);
			}
			System.err.println("");
			int errorcode = e.getErrorCode();
			String sqlState = e.getSQLState();
			// Error code 1062 is passed on with the duplicate-entry key and code 70; any other
			// code goes out as an SQL exception with code 71.
			switch (errorcode) {
				case 1062: {
					ExceptionUtils.handleException(e.getMessage(), "valdator.roi.remote.exception.DuplicteEntry", 70);
					break;
				}
				default: {
					e.printStackTrace(System.err);
					ExceptionUtils.handleException(e.getMessage(), "valdator.roi.remote.exception.SQLException", 71);
					break;
				}
			}
		}
		catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
		finally {
			try {
				ps.close();
				ps = null;
			}
			catch (Exception ee) {
			}
		}
	}

	/**
	 * load all attributes for specified class for object in db
	 */
	protected synchronized void loadAllAttributesForClass(Long classId, SessionController sessionController)
			throws RemoteException, Exception {
		// Loads a class's columns once per activation. The per-class description (attribute table
		// and table name) is kept in the SessionController's shared cache, and
		// loadAttributesFromDB adds the built SELECT and column positions to the same table, so
		// later loads reuse them.
		try {
			if (this.logEnabled) {
				doLog("SuperObjectEntity: " + this.id + ", loadAllAttributesForClass: " + classId);
			}
			// A class already marked in classLoaded is not read again until
			// removeAttributeInternal clears its mark.
			if (!isLoaded(classId)) {
				Hashtable tableSelectStatementCache = sessionController.getTableSelectStatementCache();
				Hashtable mySelectHash = null;
				boolean changeCach = false;
				// A description already in the shared cache is reused, including any SELECT built
				// earlier.
				if (tableSelectStatementCache.containsKey(classId)) {
					mySelectHash = (Hashtable) tableSelectStatementCache.get(classId);
				}
				else {
					// A new description starts with only the attribute table and the table name;
					// the SELECT is added on its first use.
					mySelectHash = new Hashtable();
					changeCach = true;
					Hashtable attr = sessionController.getAllAttributesFromClassId(classId);
					mySelectHash.put("attribute", attr);
					ClassObjectClientBean clientBean = sessionController.getClassObject(classId);
					String tableName = clientBean.getDataBaseObjectName();
					mySelectHash.put("tableName", tableName);
					// Stores the new description only if no other thread did so first; if one did,
					// this thread still uses its own description for this load.
					synchronized (tableSelectStatementCache) {
						if (!tableSelectStatementCache.containsKey(classId)) {
							tableSelectStatementCache.put(classId, mySelectHash);
						}
					}
				}
				// Must complete before the class is marked, so a failed load leaves the class
				// unmarked and it is tried again next time.
				loadAttributesFromDB(sessionController, mySelectHash);
				// The stored value does not matter; only the presence of the key is checked.
				this.classLoaded.put(classId, "true");
			}
		}
		catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
	}

	/**
	 * check, if database values already loaded for class
	 */
	private boolean isLoaded(Long classId) {
		boolean loaded = false;
		loaded = classLoaded.containsKey(classId);
		return loaded;
	}

	/**
	 * load attributes for object from db: actual definition is stored in mySelectHash (for speedup)
	 */
	protected synchronized void loadAttributesFromDB(SessionController sessionController, Hashtable mySelectHash)
			throws RemoteException, Exception {
		// Timed read of one class table row for this id into the cache. The SELECT and a map from
		// column name to result position are built on the first use and kept in mySelectHash.
		// Example: attributes Name and Age in columns NAME and AGE give "select NAME,AGE from T
		// where id=?" with positions NAME 1 and AGE 2. The update counter is bumped first, even
		// when nothing is read.
		try (var tsl = new TimeSpanLogger(stat).name("SuperObjectEntity load")
				.logAs("DEBUG")
				.alertAs("WARNING")
				.alertAt(TIMESPAN_WARN_MILLIS)
				.measurement()
				.auto()) {
			if (this.logEnabled) {
				doLog("SuperObjectEntity: " + this.id + ", loadAttributesFromDb: " + this.classId);
			}
			boolean isMyConnection = false;
			ConnectionUtils cu = null;
			try {
				// Each load counts as a change of the cached state, so the counter is bumped
				// before the query.
				this.lastUpdateCounter = ObjectUpdateHandler.incrementUpdateCounterStatic(this.id);
				if (this.logEnabled) {
					doLog("increment updatecounter (1): id=" + this.id + ", counter=" + this.lastUpdateCounter);
				}
				Hashtable attr = (Hashtable) mySelectHash.get("attribute");
				// A class with no attributes issues no query but is still counted as loaded.
				if (attr != null && attr.size() > 0) {
					cu = new ConnectionUtils(sessionController);
					Connection conn = cu.getConnection();
					// The connection is closed by this try block once the row has been read.
					try (conn) {
						String select = null;
						Hashtable attPos = null;
						String tableName = null;
						// The "select" and "attPos" entries are always set together below, so
						// having one means the other is present.
						if (mySelectHash.containsKey("select")) {
							select = mySelectHash.get("select").toString();
							attPos = (Hashtable) mySelectHash.get("attPos");
						}
						else {
							tableName = mySelectHash.get("tableName").toString();
							StringBuffer rows = new StringBuffer();
							String colon = "";
							Enumeration key = attr.keys();
							int count = 0;
							attPos = new Hashtable();
							// Positions are 1-based and follow the order in which the enumeration
							// returns the keys, the same order used for the column list.
							while (key.hasMoreElements()) {
								count++;
								String attrName = key.nextElement().toString();
								AttributeObjectClientBean attribute = (AttributeObjectClientBean) attr.get(attrName.toUpperCase());
								String columnName = attribute.getDataBaseObjectName();
								// Positions are keyed by column name, which is how values are
								// found in the result row below.
								attPos.put(columnName, new Integer(count));
								rows.append(colon);
								rows.append(columnName);
								colon = ",";
							}
							// Only the object id is bound; the class table is expected to hold at
							// most one row per id.
							select = "select " + rows.toString() + " from " + tableName + " where id=?";
							// Stored in the shared description, so every later load for this class
							// skips building it.
							mySelectHash.put("attPos", attPos);
							mySelectHash.put("select", select);
						}
						PreparedStatement pstmt = conn.prepareStatement(select);
						try (pstmt) {
							pstmt.setLong(1, this.id.longValue());
							ResultSet rs = pstmt.executeQuery();
							try (rs) {
								// A missing row is reported with code 101 instead of leaving the
								// cache partly filled.
								if (rs.next()) {
									AttributeValueDBUtils attributeValueDBUtils = new AttributeValueDBUtils();
									Enumeration key = attr.keys();
									while (key.hasMoreElements()) {
										String attrName = key.nextElement().toString();
										AttributeObjectClientBean ao = (AttributeObjectClientBean) attr.get(attrName.toUpperCase());
										String columnName = ao.getDataBaseObjectName();
										AttributeValue av = null;
										try {
											// The value is read by the attribute's data type from
											// the column's position; on failure the position map,
											// SQL and cache entry are printed before the exception
											// is passed on.
											av = attributeValueDBUtils.getAttributeValueFromResultSet(sessionController, rs,
													((Integer) attPos.get(columnName)).intValue(), ao.getDataTypeInt(), this.id, ao);
										}
										catch (Exception ex) {
											System.err.println("Error: " + attPos + ", " + ao + ", " + columnName + ", " + this.id
													+ ", select: " + select + ", cache: " + mySelectHash);
											if (attPos != null) {
												System.err.println("Error: " + attPos.get(columnName));
											}
											throw ex;
										}
										// A read that returns null is reported with code 72 and
										// leaves the cached value unchanged.
										if (av != null) {
											if (this.attributes.containsKey(attrName)) {
												this.attributes.remove(attrName);
											}
											this.attributes.put(attrName, av);
										}
										else {
											// Passed to ExceptionUtils with the attribute and
											// column names, the no-attribute-value key and code
											// 72.
											ExceptionUtils.handleException("No AttributeValue set in loadAttributesFromDB: "
													+ attrName + "/" + columnName, "valdator.roi.remote.exception.NoAttributeValue",
													72);
										}
									}
								}
								else {
									// Passed to ExceptionUtils with the id and the SQL, the
									// no-entry-found key and code 101.
									ExceptionUtils.handleException(
											"No entry found for ID '" + this.id + "' in select " + select,
											"valdator.roi.remote.exception.NoEntryFound", 101);
								}
							}
						}
					}
				}
				// Counted even when the class had no attributes and nothing was read.
				stat.count(MEASUREMENT_LOADED_ENTITIES, 1);
			}
			catch (Exception e) {
				ExceptionUtils.handleException(e);
			}
		}
	}

	/**
	 * get Id
	 */
	public synchronized Long getId(SessionController sessionController) throws RemoteException, Exception {
		return this.id;
	}

	/**
	 * get classId
	 */
	public synchronized Long getClassId(SessionController sessionController) throws RemoteException, Exception {
		// When classId is unset or the bean is not initialized, the two-argument ejbLoad is called
		// with the context key before the field is returned.
		if (this.classId == null || !this.classIsInitialized) {
			DbPrimaryKey pk = (DbPrimaryKey) this.eCtx.getPrimaryKey();
			ejbLoad(sessionController, pk);
		}
		if (this.logEnabled) {
			doLog("SuperObjectEntity: " + this.id + ", getClassId: " + this.classId);
		}
		return this.classId;
	}

	/**
	 * get Attribute as array
	 */
	public synchronized Hashtable getAttributeArray(SessionController sessionController, String attributeName)
			throws RemoteException, Exception {
		// Makes sure the named attribute's class is loaded, then returns the whole attribute table
		// rather than the single value.
		AttributeValue av = this.getAttribute(sessionController, attributeName);
		return this.attributes;
	}

	/**
	 * get Attribute
	 */
	public synchronized AttributeValue getAttribute(SessionController sessionController, String attributeName)
			throws RemoteException, Exception {
		// Triggers the lazy load first; a name not yet cached makes the class that declares it
		// load, found by SessionController from the object's class.
		checkIsActivated(sessionController);
		try {
			AttributeValue avRet = null;
			Long classIdTmp = null;
			// Only a missing name causes a database read; a cached value is returned as it is,
			// without checking the database.
			if (!this.attributes.containsKey(attributeName)) {
				// A null class id means no class on the chain declares the name, and no load is
				// attempted.
				classIdTmp = sessionController.findClassIdByAttribute(attributeName, this.classId);
				if (classIdTmp != null) {
					this.loadAllAttributesForClass(classIdTmp, sessionController);
				}
			}
			avRet = (AttributeValue) this.attributes.get(attributeName);
			// A missing value prints diagnostic lines to the error stream and null is still
			// returned; errors while printing are ignored.
			if (avRet == null) {
				try {
					System.err.println("ALARM: hashCode = " + this.hashCode());
					System.err.println("ALARM: getAttribute avRet is null, attributeName = " + attributeName + ", classId = "
							+ this.classId + ", classIdTmp = " + classIdTmp);
					if (classIdTmp != null) {
						System.err.println("ALARM: isLoaded(classIdTmp) = " + this.isLoaded(classIdTmp));
					}
					System.err.println(
							"ALARM: classId = " + sessionController.getClassObject(this.classId).getUniqueName());
					if (classIdTmp != null) {
						System.err.println("ALARM: classIdTmp = " + sessionController.getClassObject(classIdTmp).getUniqueName());
					}
				}
				catch (Exception ex) {
				}
			}
			return avRet;
		}
		catch (Exception e) {
			// Returns null after ExceptionUtils handles the exception, if handleException returns
			// at all.
			e.printStackTrace();
			ExceptionUtils.handleException(e);
			System.err.println("ALARM: getAttribute returning null");
			return null;
		}
	}

	/**
	 * set Attribute
	 */
	public synchronized void setAttribute(SessionController sessionController, SuperObjectClientBean clientBean,
			String attributeName, AttributeValue value) throws RemoteException, Exception {
		// The declaring class is loaded first so the cache holds current values before the change
		// is applied.
		checkIsActivated(sessionController);
		try {
			// Unlike getAttribute, the class id from the lookup is passed on without a null check.
			if (!this.attributes.containsKey(attributeName)) {
				Long classIdTmp = sessionController.findClassIdByAttribute(attributeName, this.classId);
				this.loadAllAttributesForClass(classIdTmp, sessionController);
			}
			// Reuses a pending definition if there is one; otherwise the client bean creates a new
			// one.
			if (this.definition == null) {
				this.definition = clientBean.getNewDefinition(sessionController);
			}
			this.definition.setAttribute(attributeName, value);
			this.dirty = true;
			// Writes at once, so each setAttribute call produces its own UPDATE and callback
			// round.
			ejbStore(sessionController, clientBean);
		}
		catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
	}

	/**
	 * add entry to array-attribute
	 */
	public synchronized void addArrayElement(SessionController sessionController, SuperObjectClientBean clientBean,
			String attributeName, AttributeValue value) throws RemoteException, Exception {
		// Works like setAttribute, except that the change is recorded as an array append, which
		// updateAttributesDB passes on to addArrayElementDB.
		checkIsActivated(sessionController);
		try {
			if (!this.attributes.containsKey(attributeName)) {
				Long classIdTmp = sessionController.findClassIdByAttribute(attributeName, this.classId);
				this.loadAllAttributesForClass(classIdTmp, sessionController);
			}
			if (this.definition == null) {
				this.definition = clientBean.getNewDefinition(sessionController);
			}
			// The definition records the element; the class table's count column and the array
			// table are changed only during the store below.
			this.definition.addArrayElement(attributeName, value);
			this.dirty = true;
			// Written at once, like setAttribute.
			ejbStore(sessionController, clientBean);
		}
		catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
	}

	/**
	 * fill client bean
	 */
	public synchronized SuperObjectClientBean fillClientBean(SessionController sessionController, SuperObjectClientBean bean)
			throws RemoteException, Exception {
		// Gives the bean the class name and the cached attribute table after making sure the
		// object is loaded.
		checkIsActivated(sessionController);
		try {
			bean.setClassName(this.clientBeanClassName);
			bean.setAttributes(this.attributes);
			return bean;
		}
		catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
		return null;
	}

	/**
	 * set local attr
	 */
	public synchronized void setAttributeInternal(String attrName, AttributeValue av) throws RemoteException, Exception {
		// Every cache write bumps the shared counter for this id, for example from 4 to 5, and
		// keeps the new value.
		this.lastUpdateCounter = ObjectUpdateHandler.incrementUpdateCounterStatic(this.id);
		if (this.logEnabled) {
			doLog("increment updatecounter (2): id=" + this.id + ", counter=" + this.lastUpdateCounter);
		}
		// Removing first and then putting leaves exactly one entry for the name; put alone would
		// also replace it.
		if (this.attributes.containsKey(attrName)) {
			this.attributes.remove(attrName);
		}
		this.attributes.put(attrName, av);
	}

	/**
	 * remove local attr and mark its class as not loaded
	 */
	public synchronized void removeAttributeInternal(String attrName, Long classId) throws RemoteException, Exception {
		// Bumps the counter as setAttributeInternal does, since dropping a value also changes the
		// cached state.
		this.lastUpdateCounter = ObjectUpdateHandler.incrementUpdateCounterStatic(this.id);
		if (this.logEnabled) {
			doLog("increment updatecounter (3): id=" + this.id + ", counter=" + this.lastUpdateCounter);
		}
		if (this.attributes.containsKey(attrName)) {
			this.attributes.remove(attrName);
		}
		// Clearing the class mark makes the next access to any attribute of that class read the
		// whole row again; the array handlers depend on this after changing a count column.
		if (this.classLoaded.containsKey(classId)) {
			this.classLoaded.remove(classId);
		}
	}

	/**
	 * check activated
	 */
	protected synchronized void checkIsActivated(SessionController sessionController) throws RemoteException, Exception {
		// Runs only when the bean is not initialized and no create or load is in progress; it
		// calls the two-argument ejbLoad and then marks the bean initialized.
		if (!this.classIsInitialized && this.initComplete) {
			DbPrimaryKey pk = (DbPrimaryKey) this.eCtx.getPrimaryKey();
			ejbLoad(sessionController, pk);
			this.classIsInitialized = true;
		}
	}

	/**
	 * update attribute-array in db
	 */
	public synchronized void updateAttributeArray(SessionController sessionController, AttributeValue av, String attrName, Long id,
			Connection conn, AttributeValueDBUtils attributeValueDBUtils, ClassObjectClientBean co) throws Exception, Exception {
		// Replaces every element stored for one attribute: existing rows for this object and
		// attribute are deleted one by one, then the new elements are inserted with sequence
		// numbers 0 to length minus 1.
		checkIsActivated(sessionController);
		// Attribute ids are looked up among the attributes of the given class object.
		Hashtable myAttributes = sessionController.getAllAttributesFromClassId(co.getId());
		AttributeObjectClientBean ao = (AttributeObjectClientBean) myAttributes.get(attrName);
		AttributeValueArray ava = (AttributeValueArray) av;
		PreparedStatement pstmt = null;
		try {
			DatabaseInterface dbi = (new DatabaseUtils()).getDatabaseInterfaceImpl();
			// Reads the key columns of every existing element so that each one can be deleted by
			// its full key.
			pstmt = conn.prepareStatement("select " + dbi.getAVObjectIdDatabaseName() + "," + dbi.getAVAttributeIdDatabaseName()
					+ "," + dbi.getAVSequenceDatabaseName() + " from " + ava.getTableName() + " where "
					+ dbi.getAVObjectIdDatabaseName() + " = ? and " + dbi.getAVAttributeIdDatabaseName() + " = ?");
			pstmt.setLong(1, id.longValue());
			pstmt.setLong(2, ao.getId().longValue());
			ResultSet rSet = pstmt.executeQuery();
			// Deletes rows one at a time, each with its own statement.
			while (rSet.next()) {
				PreparedStatement pstmtDel = conn.prepareStatement("delete from " + ava.getTableName() + " where "
						+ dbi.getAVObjectIdDatabaseName() + " = ? and " + dbi.getAVAttributeIdDatabaseName() + " = ? and "
						+ dbi.getAVSequenceDatabaseName() + " = ?");
				pstmtDel.setLong(1, rSet.getLong(1));
				pstmtDel.setLong(2, rSet.getLong(2));
				pstmtDel.setLong(3, rSet.getLong(3));
				pstmtDel.execute();
				pstmtDel.close();
				pstmtDel = null;
			}
			rSet.close();
			rSet = null;
			pstmt.close();
			pstmt = null;
			// The element count comes from the array value's getInteger.
			int len = ava.getInteger();
			int iSequence = -1;
			pstmt = conn.prepareStatement(
					"insert into " + ava.getTableName() + "(" + dbi.getAVObjectIdDatabaseName() + ","
							+ dbi.getAVAttributeIdDatabaseName() + "," + dbi.getAVSequenceDatabaseName() + ","
							+ dbi.getAVValueDatabaseName() + ") values (?,?,?,?)");
			// Sequences start at 0, so a length of 3 stores sequences 0, 1 and 2; a length of 0
			// leaves the attribute with no rows.
			for (int k = 0; k < len; k++) {
				iSequence++;
				pstmt.setLong(1, id.longValue());
				pstmt.setLong(2, ao.getId().longValue());
				pstmt.setInt(3, iSequence);
				attributeValueDBUtils.setAttributeValueToStatment(sessionController, pstmt, 4, av, k);
				pstmt.execute();
				pstmt.clearParameters();
			}
		}
		finally {
			try {
				pstmt.close();
				pstmt = null;
			}
			catch (Exception ex) {
			}
		}
	}

	/**
	 * add element to attribute-array: insert into db and set new Value local
	 */
	private synchronized void addArrayElementDB(SessionController sessionController, Connection conn, Vector v,
			ClassObjectClientBean co, AttributeValueDBUtils attributeValueDBUtils, Long id) throws Exception {
		// Appends elements after the highest stored sequence and raises the count column by the
		// number appended. Example: stored sequences 0 to 2 (max 2) plus a two-element value gives
		// new rows 3 and 4 and adds 2 to the column; an empty array (max -1) starts at 0.
		PreparedStatement pstmt = null;
		try {
			if (v != null) {
				Hashtable myAttributes = sessionController.getAllAttributesFromClassId(co.getId());
				String tableName = co.getDataBaseObjectName();
				DatabaseInterface dbi = (new DatabaseUtils()).getDatabaseInterfaceImpl();
				int len = v.size();
				for (int i = 0; i < len; i++) {
					AttributeAddArrayBean bean = (AttributeAddArrayBean) v.elementAt(i);
					AttributeObjectClientBean ao = (AttributeObjectClientBean) myAttributes.get(bean.getAttributeName());
					// The attribute's default value tells whether it is an array and which value
					// table holds its elements.
					AttributeValue av = ao.getValueDefault();
					// A non-array attribute is reported with code 75 and nothing is written for
					// that request.
					if (av instanceof AttributeValueArray) {
						AttributeValueArray ava = (AttributeValueArray) av;
						av = bean.getAttributeValue();
						// A single non-array value counts as one element.
						int lenArr = 1;
						if (av instanceof AttributeValueArray) {
							lenArr = ((AttributeValueArray) av).getArrayLength();
						}
						// Read once per request; the loop below then counts up from it.
						long maxSequence = getMaxSequenceFromArray(sessionController, dbi, ava.getTableName(), conn, id,
								ao.getId().longValue());
						pstmt = conn.prepareStatement("insert into " + ava.getTableName() + "("
								+ dbi.getAVObjectIdDatabaseName() + "," + dbi.getAVAttributeIdDatabaseName() + ","
								+ dbi.getAVSequenceDatabaseName() + "," + dbi.getAVValueDatabaseName() + ") values (?,?,?,?)");
						int count = 0;
						for (int k = 0; k < lenArr; k++) {
							// Increments before binding, so the first new element lands one above
							// the current maximum.
							maxSequence++;
							count++;
							pstmt.setLong(1, id.longValue());
							pstmt.setLong(2, ao.getId().longValue());
							pstmt.setLong(3, maxSequence);
							// When the first bind returns true, the value is bound again for
							// element k only.
							if (attributeValueDBUtils.setAttributeValueToStatment(sessionController, pstmt, 4, av)) {
								attributeValueDBUtils.setAttributeValueToStatment(sessionController, pstmt, 4, av, k);
							}
							pstmt.execute();
							pstmt.clearParameters();
						}
						pstmt.close();
						pstmt = null;
						// The column is raised by the number of rows inserted, so it keeps
						// matching the stored element count.
						pstmt = conn.prepareStatement("update " + tableName + " set " + ao.getDataBaseObjectName() + "="
								+ ao.getDataBaseObjectName() + "+" + count + " where id = ?");
						pstmt.setLong(1, id.longValue());
						pstmt.executeUpdate();
						/** remove cacht-attribut */
						removeAttributeInternal(bean.getAttributeName(), co.getId());
						pstmt.close();
						pstmt = null;
					}
					else {
						// Passed to ExceptionUtils with the not-an-array key and code 75.
						ExceptionUtils.handleException("addArrayElement, Attribute is not an Array",
								"valdator.roi.remote.exception.AttributeIsNotAnArray", 75);
					}
				}
			}
		}
		finally {
			try {
				pstmt.close();
				pstmt = null;
			}
			catch (Exception ex) {
			}
		}
	}

	/**
	 * insert element into attribute-array at specified pos: insert array/shift others in array-db and set new Value local
	 */
	private synchronized void insertArrayElementAtDB(SessionController sessionController, Connection conn, Vector v,
			ClassObjectClientBean co, AttributeValueDBUtils attributeValueDBUtils, Long id) throws Exception {
		// Inserts elements at a given position: stored elements at or after that position are
		// moved up by the number of new elements, the new ones are written in the gap, and the
		// count column grows by the same number. Example: sequences 0 to 2, two elements inserted
		// at 1: rows 2 and 1 become 4 and 3, and the new rows take 1 and 2.
		PreparedStatement pstmt = null;
		PreparedStatement pstmt1 = null;
		ResultSet rs = null;
		try {
			if (v != null) {
				Hashtable myAttributes = sessionController.getAllAttributesFromClassId(co.getId());
				String tableName = co.getDataBaseObjectName();
				DatabaseInterface dbi = (new DatabaseUtils()).getDatabaseInterfaceImpl();
				int len = v.size();
				for (int i = 0; i < len; i++) {
					AttributeInsertArrayAtBean bean = (AttributeInsertArrayAtBean) v.elementAt(i);
					AttributeObjectClientBean ao = (AttributeObjectClientBean) myAttributes.get(bean.getAttributeName());
					AttributeValue av = ao.getValueDefault();
					// The position is a zero-based sequence number.
					long pos = bean.getAttributePos();
					if (av instanceof AttributeValueArray) {
						AttributeValueArray ava = (AttributeValueArray) av;
						av = bean.getAttributeValue();
						int lenArr = 1;
						if (av instanceof AttributeValueArray) {
							lenArr = ((AttributeValueArray) av).getArrayLength();
						}
						long maxSequence = getMaxSequenceFromArray(sessionController, dbi, ava.getTableName(), conn, id,
								ao.getId().longValue());
						// Positions up to max+1 are accepted, so with max 2 position 3 appends and
						// position 4 is reported with code 57.
						if (maxSequence + 1 < pos) {
							ExceptionUtils.handleException("Array insert out of bound",
									"valdator.roi.remote.exception.ArrayOutOfBound", 57);
						}
						// Descending order moves the highest row first, so each row shifts into a
						// sequence that is already free.
						pstmt1 = conn.prepareStatement(
								"select " + dbi.getAVSequenceDatabaseName() + " from " + ava.getTableName() + " where "
										+ dbi.getAVObjectIdDatabaseName() + "=? and " + dbi.getAVAttributeIdDatabaseName()
										+ "=? and " + dbi.getAVSequenceDatabaseName() + ">=? order by "
										+ dbi.getAVSequenceDatabaseName() + " desc");
						pstmt1.setLong(1, id.longValue());
						pstmt1.setLong(2, ao.getId().longValue());
						pstmt1.setLong(3, pos);
						rs = pstmt1.executeQuery();
						if (rs != null) {
							// One UPDATE per moved row, each matched by its old sequence number.
							while (rs.next()) {
								pstmt = conn.prepareStatement("update " + ava.getTableName() + " set "
										+ dbi.getAVSequenceDatabaseName() + "=" + dbi.getAVSequenceDatabaseName() + "+" + lenArr
										+ " where " + dbi.getAVObjectIdDatabaseName() + "=? and "
										+ dbi.getAVAttributeIdDatabaseName() + "=? and " + dbi.getAVSequenceDatabaseName()
										+ "=?");
								pstmt.setLong(1, id.longValue());
								pstmt.setLong(2, ao.getId().longValue());
								pstmt.setLong(3, rs.getLong(1));
								pstmt.execute();
								pstmt.close();
								pstmt = null;
							}
							rs.close();
						}
						rs = null;
						pstmt1.close();
						pstmt1 = null;
						pstmt = conn.prepareStatement(
								"insert into " + ava.getTableName() + "(" + dbi.getAVObjectIdDatabaseName() + ","
										+ dbi.getAVAttributeIdDatabaseName() + "," + dbi.getAVSequenceDatabaseName() + ","
										+ dbi.getAVValueDatabaseName() + ") values (?,?,?,?)");
						int count = 0;
						// count ends equal to lenArr and is used for the count column below.
						for (int k = 0; k < lenArr; k++) {
							count++;
							pstmt.setLong(1, id.longValue());
							pstmt.setLong(2, ao.getId().longValue());
							// Each new element takes the current position, which then moves up by
							// one.
							pstmt.setLong(3, pos);
							if (attributeValueDBUtils.setAttributeValueToStatment(sessionController, pstmt, 4, av)) {
								attributeValueDBUtils.setAttributeValueToStatment(sessionController, pstmt, 4, av, k);
							}
							pstmt.execute();
							pstmt.clearParameters();
							// Advances to the next slot freed by the shift.
							pos++;
						}
						pstmt.close();
						pstmt = null;
						// Raises the count column by the number inserted, then drops the cached
						// value and its class mark.
						pstmt = conn.prepareStatement("update " + tableName + " set " + ao.getDataBaseObjectName() + "="
								+ ao.getDataBaseObjectName() + "+" + count + " where id = ?");
						pstmt.setLong(1, id.longValue());
						pstmt.executeUpdate();
						/** remove cacht-attribut */
						removeAttributeInternal(bean.getAttributeName(), co.getId());
						pstmt.close();
						pstmt = null;
					}
					else {
						ExceptionUtils.handleException("insertArrayElementAt, Attribute is not an Array",
								"valdator.roi.remote.exception.AttributeIsNotAnArray", 75);
					}
				}
			}
		}
		finally {
			try {
				pstmt.close();
				pstmt = null;
			}
			catch (Exception ex) {
			}
			try {
				rs.close();
				rs = null;
			}
			catch (Exception ex) {
			}
			try {
				pstmt1.close();
				pstmt1 = null;
			}
			catch (Exception ex) {
			}
		}
	}

	/**
	 * remove element from array at specified position: remove from array-db and update others (pos) set new Value local
	 */
	private synchronized void removeArrayElementAtDB(SessionController sessionController, Connection conn, Vector v,
			ClassObjectClientBean co, AttributeValueDBUtils attributeValueDBUtils, Long id) throws Exception {
		// Deletes the element at one position, moves every later element down by one, and lowers
		// the count column by one. Example: sequences 0 to 3, removing position 1 deletes row 1,
		// then moves 2 to 1 and 3 to 2.
		PreparedStatement pstmt = null;
		PreparedStatement pstmt1 = null;
		ResultSet rs = null;
		try {
			if (v != null) {
				Hashtable myAttributes = sessionController.getAllAttributesFromClassId(co.getId());
				String tableName = co.getDataBaseObjectName();
				DatabaseInterface dbi = (new DatabaseUtils()).getDatabaseInterfaceImpl();
				int len = v.size();
				for (int i = 0; i < len; i++) {
					AttributeRemoveArrayAtBean bean = (AttributeRemoveArrayAtBean) v.elementAt(i);
					AttributeObjectClientBean ao = (AttributeObjectClientBean) myAttributes.get(bean.getAttributeName());
					AttributeValue av = ao.getValueDefault();
					long pos = bean.getAttributePos();
					if (av instanceof AttributeValueArray) {
						AttributeValueArray ava = (AttributeValueArray) av;
						long maxSequence = getMaxSequenceFromArray(sessionController, dbi, ava.getTableName(), conn, id,
								ao.getId().longValue());
						// Positions above the current maximum are reported with code 57; position
						// max itself is allowed.
						if (maxSequence < pos) {
							ExceptionUtils.handleException("Array remove at pos " + pos + ": out of bound",
									"valdator.roi.remote.exception.ArrayOutOfBound", 57);
						}
						// Deletes by the full key of object, attribute and sequence.
						pstmt = conn.prepareStatement("delete from " + ava.getTableName() + " where "
								+ dbi.getAVObjectIdDatabaseName() + "=? and " + dbi.getAVAttributeIdDatabaseName() + "=? and "
								+ dbi.getAVSequenceDatabaseName() + "=?");
						pstmt.setLong(1, id.longValue());
						pstmt.setLong(2, ao.getId().longValue());
						pstmt.setLong(3, pos);
						pstmt.execute();
						// Ascending order moves the lowest row first, into the slot just freed.
						pstmt1 = conn.prepareStatement(
								"select " + dbi.getAVSequenceDatabaseName() + " from " + ava.getTableName() + " where "
										+ dbi.getAVObjectIdDatabaseName() + "=? and " + dbi.getAVAttributeIdDatabaseName()
										+ "=? and " + dbi.getAVSequenceDatabaseName() + ">? order by "
										+ dbi.getAVSequenceDatabaseName() + " asc");
						pstmt1.setLong(1, id.longValue());
						pstmt1.setLong(2, ao.getId().longValue());
						pstmt1.setLong(3, pos);
						rs = pstmt1.executeQuery();
						if (rs != null) {
							// One UPDATE per later row, each moving it down by exactly one.
							while (rs.next()) {
								pstmt = conn.prepareStatement("update " + ava.getTableName() + " set "
										+ dbi.getAVSequenceDatabaseName() + "=" + dbi.getAVSequenceDatabaseName() + "-1 where "
										+ dbi.getAVObjectIdDatabaseName() + "=? and " + dbi.getAVAttributeIdDatabaseName()
										+ "=? and " + dbi.getAVSequenceDatabaseName() + "=?");
								pstmt.setLong(1, id.longValue());
								pstmt.setLong(2, ao.getId().longValue());
								pstmt.setLong(3, rs.getLong(1));
								pstmt.execute();
								pstmt.close();
								pstmt = null;
							}
							rs.close();
						}
						rs = null;
						pstmt1.close();
						pstmt1 = null;
						// The column always goes down by one here, even if the DELETE matched no
						// row.
						pstmt = conn.prepareStatement("update " + tableName + " set " + ao.getDataBaseObjectName() + "="
								+ ao.getDataBaseObjectName() + "-1 where id = ?");
						pstmt.setLong(1, id.longValue());
						pstmt.executeUpdate();
						/** remove cacht-attribut */
						removeAttributeInternal(bean.getAttributeName(), co.getId());
						pstmt.close();
						pstmt = null;
					}
					else {
						ExceptionUtils.handleException("removeArrayElementAt, Attribute is not an Array",
								"valdator.roi.remote.exception.AttributeIsNotAnArray", 75);
					}
				}
			}
		}
		finally {
			try {
				pstmt.close();
				pstmt = null;
			}
			catch (Exception ex) {
			}
			try {
				rs.close();
				rs = null;
			}
			catch (Exception ex) {
			}
			try {
				pstmt1.close();
				pstmt1 = null;
			}
			catch (Exception ex) {
			}
		}
	}

	/**
	 * remove element from array with value: remove from array-db and update others (pos) set new Value local
	 */
	private synchronized void removeArrayElementDB(SessionController sessionController, Connection conn, Vector v,
			ClassObjectClientBean co, AttributeValueDBUtils attributeValueDBUtils, Long id) throws Exception {
		// Removes elements by value rather than by position: every row equal to each given value
		// is deleted, the remaining rows are renumbered from 0 without gaps, and the count column
		// is set to the number of rows left. Example: values a,b,a,c at 0 to 3, removing a leaves
		// b and c, which become 0 and 1, and the column is set to 2.
		PreparedStatement pstmt = null;
		PreparedStatement pstmt1 = null;
		ResultSet rs = null;
		try {
			if (v != null) {
				Hashtable myAttributes = sessionController.getAllAttributesFromClassId(co.getId());
				String tableName = co.getDataBaseObjectName();
				DatabaseInterface dbi = (new DatabaseUtils()).getDatabaseInterfaceImpl();
				int len = v.size();
				for (int i = 0; i < len; i++) {
					AttributeRemoveArrayBean bean = (AttributeRemoveArrayBean) v.elementAt(i);
					AttributeObjectClientBean ao = (AttributeObjectClientBean) myAttributes.get(bean.getAttributeName());
					AttributeValue av = ao.getValueDefault();
					if (av instanceof AttributeValueArray) {
						AttributeValueArray ava = (AttributeValueArray) av;
						av = bean.getAttributeValue();
						int lenArr = 1;
						if (av instanceof AttributeValueArray) {
							lenArr = ((AttributeValueArray) av).getArrayLength();
						}
						// The driver supplies the comparison operator used to match the value
						// column.
						String stmt = "select count(*) from " + ava.getTableName() + " where "
								+ dbi.getAVObjectIdDatabaseName() + "=? and " + dbi.getAVAttributeIdDatabaseName() + "=? and "
								+ dbi.getAVValueDatabaseName() + dbi.getTextComparator() + "?";
						pstmt = conn.prepareStatement(stmt);
						// The DELETE uses the same condition as the count query, so it removes
						// exactly the rows that were counted.
						String stmt1 = "delete from " + ava.getTableName() + " where " + dbi.getAVObjectIdDatabaseName()
								+ "=? and " + dbi.getAVAttributeIdDatabaseName() + "=? and " + dbi.getAVValueDatabaseName()
								+ dbi.getTextComparator() + "?";
						pstmt1 = conn.prepareStatement(stmt1);
						int count = 0;
						// A single non-array value is treated as a one-element list; each element
						// gets its own count and delete.
						for (int k = 0; k < lenArr; k++) {
							pstmt.setLong(1, id.longValue());
							pstmt.setLong(2, ao.getId().longValue());
							// When the first bind returns true, the value is bound again for
							// element k only.
							if (attributeValueDBUtils.setAttributeValueToStatment(sessionController, pstmt, 3, av)) {
								attributeValueDBUtils.setAttributeValueToStatment(sessionController, pstmt, 3, av, k);
							}
							try {
								rs = pstmt.executeQuery();
							}
							catch (SQLException se) {
								System.err.println("STMT: " + stmt);
								throw se;
							}
							if (rs != null) {
								if (rs.next()) {
									int anz = rs.getInt(1);
									// The DELETE runs only when at least one row matches, and it
									// removes every match, not just the first.
									if (anz > 0) {
										pstmt1.setLong(1, id.longValue());
										pstmt1.setLong(2, ao.getId().longValue());
										if (attributeValueDBUtils.setAttributeValueToStatment(sessionController, pstmt1, 3, av)) {
											attributeValueDBUtils.setAttributeValueToStatment(sessionController, pstmt1, 3, av, k);
										}
										try {
											pstmt1.execute();
										}
										catch (SQLException se) {
											System.err.println("STMT: " + stmt1);
											throw se;
										}
										pstmt1.clearParameters();
									}
								}
								rs.close();
								rs = null;
							}
							pstmt.clearParameters();
						}
						pstmt.close();
						pstmt = null;
						pstmt1.close();
						pstmt = null;
						// Reads the remaining sequences in ascending order to close the gaps left
						// by the deletes.
						pstmt1 = conn.prepareStatement(
								"select " + dbi.getAVSequenceDatabaseName() + " from " + ava.getTableName() + " where "
										+ dbi.getAVObjectIdDatabaseName() + "=? and " + dbi.getAVAttributeIdDatabaseName() + "=? and "
										+ dbi.getAVSequenceDatabaseName() + ">=0 order by "
										+ dbi.getAVSequenceDatabaseName() + " asc");
						pstmt1.setLong(1, id.longValue());
						pstmt1.setLong(2, ao.getId().longValue());
						rs = pstmt1.executeQuery();
						// nextPos is the sequence each remaining row should have; rows already at
						// the right number are left alone.
						long nextPos = 0;
						if (rs != null) {
							while (rs.next()) {
								count++;
								long actSequenc = rs.getLong(1);
								// For example, remaining rows 1 and 3 are rewritten to 0 and 1.
								if (nextPos != actSequenc) {
									pstmt = conn.prepareStatement("update " + ava.getTableName() + " set "
											+ dbi.getAVSequenceDatabaseName() + "=? where " + dbi.getAVObjectIdDatabaseName()
											+ "=? and " + dbi.getAVAttributeIdDatabaseName() + "=? and "
											+ dbi.getAVSequenceDatabaseName() + "=?");
									pstmt.setLong(1, nextPos);
									pstmt.setLong(2, id.longValue());
									pstmt.setLong(3, ao.getId().longValue());
									pstmt.setLong(4, actSequenc);
									pstmt.execute();
									pstmt.close();
									pstmt = null;
								}
								nextPos++;
							}
							rs.close();
						}
						rs = null;
						pstmt1.close();
						pstmt1 = null;
						// The column is set to the number of rows left rather than adjusted, so it
						// matches the array table after renumbering.
						pstmt = conn.prepareStatement("update " + tableName + " set " + ao.getDataBaseObjectName() + "=" + count
								+ " where id = ?");
						pstmt.setLong(1, id.longValue());
						pstmt.executeUpdate();
						/** remove cacht-attribut */
						removeAttributeInternal(bean.getAttributeName(), co.getId());
						pstmt.close();
						pstmt = null;
					}
					else {
						ExceptionUtils.handleException("removeArrayElement, Attribute is not an Array",
								"valdator.roi.remote.exception.AttributeIsNotAnArray", 75);
					}
				}
			}
		}
		finally {
			try {
				pstmt.close();
				pstmt = null;
			}
			catch (Exception ex) {
			}
			try {
				rs.close();
				rs = null;
			}
			catch (Exception ex) {
			}
			try {
				pstmt1.close();
				pstmt1 = null;
			}
			catch (Exception ex) {
			}
		}
	}

	/**
	 * get max sequence-nr from array-database
	 */
	private long getMaxSequenceFromArray(SessionController sessionController, DatabaseInterface dbi, String tableName,
			Connection conn, long id, long attributeId) throws Exception {
		// Reads the highest sequence stored for one object and attribute in the given array table;
		// the append and position checks above depend on it.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// -1 is returned when no row is found or the maximum is SQL NULL, so an empty array gives
		// maxSequence -1 and a single element at sequence 0 gives maxSequence 0.
		long iMaxSequence = -1;
		try {
			pstmt = conn.prepareStatement(
					"select max(" + dbi.getAVSequenceDatabaseName() + ") from " + tableName + " where "
							+ dbi.getAVObjectIdDatabaseName() + "=? and " + dbi.getAVAttributeIdDatabaseName() + "=?");
			pstmt.setLong(1, id);
			pstmt.setLong(2, attributeId);
			rs = pstmt.executeQuery();
			if (rs != null) {
				if (rs.next()) {
					iMaxSequence = rs.getLong(1);
					if (rs.wasNull()) {
						iMaxSequence = -1;
					}
				}
			}
		}
		finally {
			try {
				rs.close();
				rs = null;
			}
			catch (Exception ex) {
			}
			try {
				pstmt.close();
				pstmt = null;
			}
			catch (Exception ex) {
			}
		}
		return iMaxSequence;
	}

	/**
	 * update
	 */
	public synchronized void update(SessionController sessionController, SuperObjectClientBean clientBean,
			SuperObjectClientBeanDefinition definition) throws RemoteException, Exception {
		// Replaces any pending definition with the given one and writes it at once through
		// ejbStore.
		checkIsActivated(sessionController);
		// Changes collected earlier by setAttribute that are still pending are replaced, not
		// merged.
		this.definition = definition;
		this.dirty = true;
		ejbStore(sessionController, clientBean);
	}

	/**
	 * get attributes
	 */
	public synchronized Hashtable getAttributes(SessionController sessionController) throws RemoteException, Exception {
		// Triggers the lazy load, then returns the whole cache.
		checkIsActivated(sessionController);
		return this.attributes;
	}

	/**
	 * get updatecounter
	 */
	public synchronized long getLastUpdateCounter() throws RemoteException, Exception {
		// Returns the value from the most recent counter bump, or 0 after activation.
		return this.lastUpdateCounter;
	}

	/**
	 * get client-bean
	 */
	public synchronized SuperObjectClientBean getClientBean(SessionController sessionController, SuperObjectEntityRemote remote,
			DbPrimaryKey pk) throws RemoteException, Exception {
		// Builds a new client bean on every call.
		return createClientBean(sessionController, remote, pk);
	}

	/**
	 * create client bean (called from getClientBean)
	 */
	private SuperObjectClientBean createClientBean(SessionController sessionController, SuperObjectEntityRemote remote,
			DbPrimaryKey pk) throws RemoteException, Exception {
		// Finds the class object, resolves the JNDI name, home class and client bean class,
		// creates a remote object through the home, and returns a new client bean filled from this
		// entity. For class id 9 these three are fixed; for any other class they are read from the
		// class object's attributes.
		try {
			if (this.logEnabled) {
				doLog("SuperObjectEntity: " + this.id + ", createClientBean: " + this.classId);
			}
			// A class id carried by the key wins; without one it comes from getClassId, and if
			// classId is still unset the key's value is kept in it.
			Long myClassId = pk.getClassId();
			if (myClassId == null) {
				myClassId = getClassId(sessionController);
			}
			else if (this.classId == null) {
				this.classId = myClassId;
			}
			ClassObjectClientBean co = sessionController.getClassObject(myClassId);
			String myClassName = co.getName();
			pk.setClassName(myClassName);
			String jndiNameEJB = "";
			Class classObjectEJBHome = null;
			Class classObjectClientBean = null;
			// For class id 9 the fixed ClassObject home and client bean types are used instead of
			// reading them from class attributes.
			if (myClassId.longValue() == 9) {
				jndiNameEJB = "ejb/ClassObject";
				classObjectEJBHome = ClassObjectHome.class;
				classObjectClientBean = ClassObjectClientBean.class;
			}
			else {
				// The stored name gets an "ejb/" prefix, so a stored "Person" looks up
				// "ejb/Person".
				jndiNameEJB = "ejb/" + co.getAttribute(ClassObjectClientBean.JNDINAMEEJB_ATTRIBUTE).getString();
				classObjectEJBHome = ClassHolder
						.getClassInstance(co.getAttribute(ClassObjectClientBean.EJBHOMECLASS_ATTRIBUTE).getString());
				classObjectClientBean = ClassHolder
						.getClassInstance(co.getAttribute(ClassObjectClientBean.CLIENTBEANCLASS_ATTRIBUTE).getString());
			}
			// The home is narrowed to the class-specific home type before use.
			Object objref = EJBHomeHolder.getHome(jndiNameEJB);
			EJBHome homeEJB = (EJBHome) PortableRemoteObject.narrow(objref, classObjectEJBHome);
			// The remote object is created by calling the home's no-argument create method through
			// reflection.
			SuperObjectRemote remoteEJB = getRemoteEJBObject(sessionController, homeEJB);
			SuperObjectClientBean clientBean = null;
			// The client bean class must have a public no-argument constructor, since newInstance
			// is used.
			clientBean = (SuperObjectClientBean) classObjectClientBean.newInstance();
			// The new client bean is given the new remote object, this entity's remote reference,
			// the session and the id from the key.
			clientBean.init(remoteEJB, remote, sessionController, pk.id);
			clientBean.setClassName(myClassName);
			clientBean.setJndiNameEJB(jndiNameEJB);
			clientBean.setClassObjectEJB(classObjectClientBean);
			clientBean.setClassObjectEJBHome(classObjectEJBHome);
			// getAttributes triggers the lazy load, so the bean gets the cached values even if
			// nothing was loaded yet.
			clientBean.setAttributes(getAttributes(sessionController));
			// Same marking as in updateAttributesDB: the cached bean becomes transacted unless its
			// cached entry already is.
			SuperObjectClientCachedBean myCachedBean = SuperObjectClientCachedBean.getCachedBean(clientBean.getId());
			if (myCachedBean == null || !myCachedBean.isTransacted()) {
				/** try to set transaction attribute if not already done (set attribute from client) */
				SuperObjectClientCachedBean.setCachedBeanTransacted(clientBean);
			}
			return clientBean;
		}
		catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
		return null;
	}

	/**
	 * get remote-EJB-reference
	 */
	private SuperObjectRemote getRemoteEJBObject(SessionController sessionController, EJBHome home)
			throws RemoteException, Exception {
		// Returns null when ExceptionUtils handles the failure without throwing.
		SuperObjectRemote remote = null;
		try {
			// Looks up create by name on the home's runtime class, so any home type that declares
			// a public no-argument create works.
			Method dynMethodSetS = home.getClass().getMethod("create");
			Object obj = dynMethodSetS.invoke(home);
			remote = (SuperObjectRemote) obj;
		}
		catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
		return remote;
	}

	/**
	 * Always sends the message to the statistic's debug channel; console output with the thread
	 * name happens only when logging is enabled.
	 */
	public void doLog(String msg) {
		stat.debug(msg);
		if (this.logEnabled) {
			System.out.println("Entity, " + Thread.currentThread().getName() + ": " + msg);
		}
	}

	/**
	 * set attribute in statement
	 */
	private int setAttributeStatement(AttributeValueDBUtils attributeValueDBUtils, Hashtable effAttributes,
			SessionController sessionController, PreparedStatement ps, int i, AttributeValue av, String attrName, Long id,
			Connection conn, ClassObjectClientBean co) throws Exception {
		// Binds one value at index i and returns the next free index, calling updateAttributeArray
		// when the binder returns true. For data type 23 a second placeholder gets a lowercase
		// copy with NUL characters replaced by spaces. Example: i=2 and "Ab\0C" binds the value at
		// 2 and "ab c" at 3, then returns 4.
		AttributeObjectClientBean attrObj = (AttributeObjectClientBean) effAttributes.get(attrName.toUpperCase());
		// A true result means the value also needs its array table rewritten, which
		// updateAttributeArray does on the same connection.
		if (attributeValueDBUtils.setAttributeValueToStatment(sessionController, ps, i, av)) {
			updateAttributeArray(sessionController, av, attrName, id, conn, attributeValueDBUtils, co);
		}
		i++;
		/** handle CIStrings (setString) */
		if (attrObj != null && attrObj.getDataTypeInt() == 23) {
			// A null string binds SQL NULL into the CI column.
			String value = av.getString();
			if (value != null) {
				// Uses the root locale so the lowercase copy is the same whatever the server's
				// default locale is.
				value = value.replace('\0', ' ').toLowerCase(Locale.ROOT);
			}
			ps.setString(i, value);
			i++;
		}
		// Callers keep passing the returned index, so values and the final id placeholder stay in
		// order.
		return i;
	}

}
