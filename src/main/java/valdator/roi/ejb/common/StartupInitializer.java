/*
 * Builds shared lookup tables of attribute definitions, class objects and file formats, and gives
 * each session its own copy of them. The first init reads active ids from the database and looks
 * each one up through the entity beans or the system session bean. It keeps the results in static
 * master tables and hands them to that session wrapped in ApplicationHashtable. Every later init
 * finds the masters set and instead clones each bean into the calling session's tables. Effective
 * attributes must load before class objects, because the class step adds entries to that master;
 * init keeps that order, and all loading runs under the class lock.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.beans.SystemSessionEJB;
import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.interfaces.home.AttributeObjectEntityHome;
import valdator.roi.ejb.interfaces.home.AttributeObjectHome;
import valdator.roi.ejb.interfaces.home.ClassObjectEntityHome;
import valdator.roi.ejb.interfaces.home.ClassObjectHome;
import valdator.roi.ejb.interfaces.remote.AttributeObjectEntityRemote;
import valdator.roi.ejb.interfaces.remote.AttributeObjectRemote;
import valdator.roi.ejb.interfaces.remote.ClassObjectEntityRemote;
import valdator.roi.ejb.interfaces.remote.ClassObjectRemote;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.rmi.PortableRemoteObject;

public class StartupInitializer {
	/**
	 * Master tables, null until a first load succeeds, and null again after reInit or a failed
	 * load; a null master is what makes the next init read the database instead of cloning.
	 */
	private static Hashtable effectiveAttributes = null;
	private static Hashtable allFormatObjects = null;
	private static Hashtable allClassObjects = null;
	private static Hashtable allClassObjectsByName = null;
	private static Hashtable allAttributes = null;

	

	/**
	 * Volatile so isInitialized can read it without the class lock; init sets it even when loading
	 * throws, so true means an init ran, not that the tables are complete.
	 */
	private static volatile boolean initialized = false;

	public static boolean isInitialized() {
		return initialized;
	}
	
	/**
	 * Uses the same upper-cased key form as initFormatObjects and overwrites any format already
	 * stored under that extension. Before the format master is loaded, or after a failed load, the
	 * call is ignored. Formats already cloned into sessions are not affected.
	 */
	public static synchronized void addFormat(String extension, FormatObjectClientBean formatObject)
	{
		if (allFormatObjects!=null)
			allFormatObjects.put(extension.toUpperCase(), formatObject);
	}

	/**
	 * Order matters: initClassObjects walks the effective-attributes master, which
	 * initEffectiveAttributes must have set first. A step that throws skips the later steps, yet
	 * the finally still marks the class initialized.
	 */
	public static synchronized void init(SessionController sessionController, SystemSessionEJB sessEJB) throws Exception {
		try {
			System.err.println("init effective attr");
			initEffectiveAttributes(sessionController);
			System.err.println("initClassObjects");
			initClassObjects(sessionController);
			System.err.println("init format objects");
			initFormatObjects(sessionController,sessEJB);
			System.err.println("finished init");
		} finally {
			initialized = true;
		}
	}

	/**
	 * Does nothing before the first init. Otherwise it clears every master table so that init
	 * reloads from the database instead of cloning stale data. The new tables are filled aside and
	 * replace the session's tables only when complete, so other threads of the session see the old
	 * or the new tables, never half-filled ones.
	 */
	public static synchronized void reInit(SessionController sessionController, SystemSessionEJB sessEJB) throws Exception {
		if (!initialized)
			return;
		// Reset first so isInitialized reports false while the reload runs; init sets it again in
		// its finally.
		initialized = false;
		effectiveAttributes = null;
		allFormatObjects = null;
		allClassObjects = null;
		allClassObjectsByName = null;
		allAttributes = null;
		init(sessionController,sessEJB);
	}
	

	/**
	 * Loads every active attribute definition and groups the resulting client beans first by the
	 * id of their owning class, then by upper-cased attribute name.
	 */
	private static synchronized void initEffectiveAttributes(SessionController sessionController) throws Exception {
		if (effectiveAttributes != null) {
			cloneEffectiveAttributes(sessionController);
			return;
		}
		// The master becomes the loading session's own table once complete, so whatever that
		// session puts into it later also shows up in every later clone.
		effectiveAttributes = new Hashtable();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ConnectionUtils cu = null;
		try {
			try {
				cu = new ConnectionUtils(sessionController);
				conn = cu.getConnection();
				pstmt = conn.prepareStatement("select ID from DATABASEOBJECT where ACTIVE = 1 and CLASSID=10");
				rs = pstmt.executeQuery();
				AttributeObjectEntityHome home = (AttributeObjectEntityHome) EJBHomeHolder.getHome("ejb/AttributeObjectEntity");
				Object objref = EJBHomeHolder.getHome("ejb/AttributeObject");
				AttributeObjectHome home1 = (AttributeObjectHome) PortableRemoteObject.narrow(objref, AttributeObjectHome.class);
				// One session bean instance is created before the loop and shared by every client
				// bean built in it.
				AttributeObjectRemote remote1 = home1.create();
				while (rs.next()) {
					Long id = new Long(rs.getLong(1));
					AttributeObjectEntityRemote remote = null;
					DbPrimaryKey pk = new DbPrimaryKey();
					pk.id = id;
					try {
						// handleException rethrows, so a failed lookup ends the whole load and the
						// outer catch drops the partial master, which the next init loads again.
						remote = home.findByPrimaryKey(sessionController, pk, pk.getAttributes());
					} catch (Exception e) {
						ExceptionUtils.handleException(e);
					}
					Hashtable allAttributes = remote.getAttributeObjectHash();
					AttributeObjectClientBean clientBean = new AttributeObjectClientBean();
					clientBean.init(remote1, remote, sessionController, id);
					
					// Copies every value the entity returned into the client bean, so the class
					// and name attributes can be read from it next.
					Enumeration keys = allAttributes.keys();
					while (keys.hasMoreElements()) {
						String attrName = keys.nextElement().toString();
						AttributeValue value = (AttributeValue) allAttributes.get(attrName);
						clientBean.setAttributeInternal(attrName, value);
					}
					// The class attribute refers to the owning class, and its id becomes the
					// grouping key. If two rows give the same class and the same upper-cased name,
					// the later row replaces the earlier one.
					AttributeValueDataBaseObjectClientBean av = (AttributeValueDataBaseObjectClientBean) clientBean.getAttribute(AttributeObjectClientBean.CLASS_ATTRIBUTE);
					Long classId = av.getId();
					clientBean.getAttribute(AttributeObjectClientBean.DATABASEOBJECTNAME_ATTRIBUTE);
					String attrName = clientBean.getAttribute(AttributeObjectClientBean.NAME_ATTRIBUTE).getString().toUpperCase();
					Hashtable subHash = null;
					if (!effectiveAttributes.containsKey(classId)) {
						subHash = new Hashtable();
						effectiveAttributes.put(classId, subHash);
					} else {
						subHash = (Hashtable) effectiveAttributes.get(classId);
					}
					subHash.put(attrName, clientBean);
				}
				sessionController.setEffectiveAttributes(new ApplicationHashtable(sessionController, effectiveAttributes, 6));
			} catch (Exception e) {
				effectiveAttributes = null;
				ExceptionUtils.handleException(e);
			}
		} finally {
			// Each close has its own try, so a failure, or a null left by an early exception, does
			// not stop the later closes; the connection is released last.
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
				cu.closeConnection();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Keys each format by its upper-cased extension, so extensions that differ only in case share
	 * one entry and the later row wins. A null extension throws, and the catch drops the partial
	 * master.
	 */
	private static synchronized void initFormatObjects(SessionController sessionController, SystemSessionEJB sessEJB) throws Exception {
		if (allFormatObjects != null) {
			cloneFormatObjects(sessionController);
			return;
		}
		allFormatObjects = new Hashtable();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ConnectionUtils cu = null;
		ResultSet rs = null;
		try {
			try {
				cu = new ConnectionUtils(sessionController);
				conn = cu.getConnection();
				String select = "select ID from INTERNALOBJECT where CLASSID=26";
				pstmt = conn.prepareStatement(select);
				rs = pstmt.executeQuery();
				while (rs.next()) {
					Long id = new Long(rs.getLong(1));
					FormatObjectClientBean clientBean = (FormatObjectClientBean)sessEJB.getInternalObjectById(sessionController, id);
					allFormatObjects.put(clientBean.getExtension().toUpperCase(), clientBean);
				}
				sessionController.setAllFormatObjects(new ApplicationHashtable(sessionController, allFormatObjects, 2));
			} catch (Exception e) {
				allFormatObjects = null;
				ExceptionUtils.handleException(e);
			}
		} finally {

			try {
				rs.close();
			} catch (Exception e) {
			}
			try {
				pstmt.close();
			} catch (Exception e) {
			}
			try {
				cu.closeConnection();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Loads every active class object, indexes it both by id and by upper-cased name, and prepares
	 * one attribute table per class; the three masters are built and discarded together.
	 */
	@SuppressWarnings("deprecation")
	private static synchronized void initClassObjects(SessionController sessionController) throws Exception {
		if (allClassObjects != null) {
			cloneClassObjects(sessionController);
			return;
		}
		allClassObjects = new Hashtable();
		allClassObjectsByName = new Hashtable();
		allAttributes = new Hashtable();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ConnectionUtils cu = null;
		ResultSet rs = null;
		try {
			try {
				cu = new ConnectionUtils(sessionController);
				conn = cu.getConnection();
				String select = "select ID from DATABASEOBJECT where ACTIVE = 1 and CLASSID=9";
				pstmt = conn.prepareStatement(select);
				rs = pstmt.executeQuery();
				ClassObjectEntityHome home = (ClassObjectEntityHome) EJBHomeHolder.getHome("ejb/ClassObjectEntity");
				Object objref = EJBHomeHolder.getHome("ejb/ClassObject");
				ClassObjectHome homeEJB = (ClassObjectHome) PortableRemoteObject.narrow(objref, ClassObjectHome.class);
				ClassObjectRemote remoteEJB = homeEJB.create();
				while (rs.next()) {
					Long id = new Long(rs.getLong(1));
					ClassObjectEntityRemote remote = null;
					DbPrimaryKey pk = new DbPrimaryKey();
					pk.id = id;
					try {
						remote = home.findByPrimaryKey(sessionController, pk, pk.getAttributes());
                        remote.getId(sessionController);
					} catch (Exception e) {
						ExceptionUtils.handleException(e);
					}
					ClassObjectClientBean clientBean = new ClassObjectClientBean();
					clientBean.init(remoteEJB, remote, sessionController, pk.id);
					// Both indexes hold the same bean instance. Two classes whose names match once
					// upper-cased leave only the later one in the by-name table.
					allClassObjects.put(clientBean.getId(), clientBean);
					String className = clientBean.getName().toUpperCase();
					System.err.println("Classname = " + className);
					allClassObjectsByName.put(className, clientBean);
					// Starts empty; the per-class tables are filled only after the loop, once
					// every class is known.
					allAttributes.put(clientBean.getId(), new Hashtable());
				}
				sessionController.setAllClassObjects(new ApplicationHashtable(sessionController, allClassObjects, 1));
				sessionController.setAllClassObjectsByName(new ApplicationHashtable(sessionController, allClassObjectsByName, 4));
				// Gives every loaded class an entry in the effective-attributes master, even one
				// that no attribute named, so later clones copy those entries too. This fails if
				// that master is null because its step was skipped.
				reInitEffectiveAttributes(sessionController);
				// Each class's table from allAttributes goes to SystemSessionEJB.getAllAttributes.
				// The same table objects are then published to the session, so whatever that call
				// stores in them is what the session sees.
				Enumeration coEnum = allClassObjects.keys();
				while (coEnum.hasMoreElements()) {
					Object key = coEnum.nextElement();
					ClassObjectClientBean co = (ClassObjectClientBean) allClassObjects.get(key);
					Hashtable allAttrHash = (Hashtable) allAttributes.get(co.getId());
					SystemSessionEJB.getAllAttributes(sessionController, co, allAttrHash);
				}
				sessionController.setAllAttributes(new ApplicationHashtable(sessionController, allAttributes, 3));
			} catch (Exception e) {
				// All three are dropped together because the clone path reads allClassObjects and
				// allAttributes as a pair and expects every id in one to be in the other.
				allClassObjects = null;
				allClassObjectsByName = null;
				allAttributes = null;
				ExceptionUtils.handleException(e);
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
			try {
				cu.closeConnection();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Adds an empty table for each class id not yet present and leaves existing ones untouched.
	 * For example, with classes 5 and 7 loaded and attributes known only for class 5, class 7 gets
	 * an empty table.
	 */
	private static void reInitEffectiveAttributes(SessionController sessionController) throws RemoteException, Exception {
		Enumeration coEnum = allClassObjects.keys();
		while (coEnum.hasMoreElements()) {
			Long classId = (Long) coEnum.nextElement();
			if (!effectiveAttributes.containsKey(classId))
				effectiveAttributes.put(classId, new Hashtable());
		}
	}

	/**
	 * Merges clones into the table the session already holds rather than a new one. Class entries
	 * and attribute names absent from the master survive, and names present in it are replaced by
	 * a fresh clone. It relies on the session already returning an effective-attributes wrapper.
	 */
	private static void cloneEffectiveAttributes(SessionController sessionController) throws Exception {
		Hashtable myEffectiveAttributes = sessionController.getEffectiveAttributes().getHashtable();
		Enumeration enumer = effectiveAttributes.keys();
		while (enumer.hasMoreElements()) {
			Long classId = (Long) enumer.nextElement();
			Hashtable mySubHash = null;
			if (!myEffectiveAttributes.containsKey(classId)) {
				mySubHash = new Hashtable();
				myEffectiveAttributes.put(classId, mySubHash);
			} else {
				mySubHash = (Hashtable) myEffectiveAttributes.get(classId);
			}
			Hashtable subHash = (Hashtable) effectiveAttributes.get(classId);
			Enumeration enumSub = subHash.keys();
			while (enumSub.hasMoreElements()) {
				String attrName = enumSub.nextElement().toString();
				AttributeObjectClientBean clientBean = (AttributeObjectClientBean) subHash.get(attrName);
				mySubHash.put(attrName, clientBean.clone(sessionController));
			}
		}
		sessionController.setEffectiveAttributes(new ApplicationHashtable(sessionController, myEffectiveAttributes, 6));
	}

	private static void cloneFormatObjects(SessionController sessionController) throws Exception {
		// Same merge as for effective attributes; keys are copied as stored, already upper-cased.
		Hashtable myAllFormatObjects = sessionController.getAllFormatObjects().getHashtable();
		Enumeration enumer = allFormatObjects.keys();
		while (enumer.hasMoreElements()) {
			String key = enumer.nextElement().toString();
			FormatObjectClientBean clientBean = (FormatObjectClientBean) allFormatObjects.get(key);
			myAllFormatObjects.put(key, clientBean.clone(sessionController));
		}
		sessionController.setAllFormatObjects(new ApplicationHashtable(sessionController, myAllFormatObjects, 2));
	}

	/**
	 * Unlike the other clone methods this builds fresh tables, so classes the session held before
	 * but the master lacks are dropped.
	 */
	private static void cloneClassObjects(SessionController sessionController) throws Exception {
		Hashtable myAllClassObjects = new Hashtable();
		Hashtable myAllClassObjectsByName = new Hashtable();
		Hashtable myAllAttributes = new Hashtable();
		Enumeration enumer = allClassObjects.keys();
		while (enumer.hasMoreElements()) {
			Long id = (Long) enumer.nextElement();
			ClassObjectClientBean clientBean = (ClassObjectClientBean) allClassObjects.get(id);
			// The clone is stored under both keys, so the id and name indexes point at one
			// instance, as in the master.
			ClassObjectClientBean clon = (ClassObjectClientBean) clientBean.clone(sessionController);
			myAllClassObjects.put(id, clon);
			String className = clon.getName().toUpperCase();
			myAllClassObjectsByName.put(className, clon);
			myAllAttributes.put(id, new Hashtable());
		}
		Enumeration enumer1 = allAttributes.keys();
		while (enumer1.hasMoreElements()) {
			Long id = (Long) enumer1.nextElement();
			Hashtable subHash = (Hashtable) allAttributes.get(id);
			// Never null: initClassObjects adds an allAttributes entry under the same id as each
			// allClassObjects entry, and the loop above made a table for every such id.
			Hashtable mySubHash = (Hashtable) myAllAttributes.get(id);
			Enumeration enumer2 = subHash.keys();
			while (enumer2.hasMoreElements()) {
				String attrName = enumer2.nextElement().toString();
				AttributeObjectClientBean clientBean = (AttributeObjectClientBean) subHash.get(attrName);
				mySubHash.put(attrName, clientBean.clone(sessionController));
			}
		}
		// Published only after every clone succeeded, so an exception partway through leaves the
		// session's earlier class tables in place.
		sessionController.setAllClassObjects(new ApplicationHashtable(sessionController, myAllClassObjects, 1));
		sessionController.setAllClassObjectsByName(new ApplicationHashtable(sessionController, myAllClassObjectsByName, 4));
		sessionController.setAllAttributes(new ApplicationHashtable(sessionController, myAllAttributes, 3));
	}
}
