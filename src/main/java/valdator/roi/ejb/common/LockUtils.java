/*
 * Decides whether a GlobalObjectClientBean is locked against the current session and, when a
 * definition requests a new lock state, checks the change and fills in the lockedfor attribute.
 * checkLock with a definition is the entry point: for state 0 it clears lockedfor first, then runs
 * the lock check for non-admins, then records who holds the new lock. Problems are reported
 * through ExceptionUtils.handleException with LockException and code 106. All checkIsLocked
 * overloads end in the four-argument version, which maps lock states 1, 4 and 8 and treats any
 * other state as unlocked.
 */
package valdator.roi.ejb.common;

import valdator.commons.logging.Log;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;

/**
 *  Util zur Sperr-Verwaltung
 */
public class LockUtils {
	
	/**
	 * Admin sessions skip the check entirely.
	 */
	private static void checkLockNoAdmin(SessionController sessionController, GlobalObjectClientBean go) throws Exception {
		if (!sessionController.isAdminEnabled()) {
			checkLock(sessionController, go);
		}
	}

	private static void checkLock(SessionController sessionController, GlobalObjectClientBean go) throws Exception {
		if (checkIsLocked(sessionController, go)) {
			ExceptionUtils.handleException("Object is locked", "valdator.roi.remote.exception.LockException",
					106);
		}
	}

	/**
	 * prueft, ob ein Objekt gesperrt werden darf
	 * 
	 * @param sessionController
	 * @param clientBean
	 * @param definition
	 * @throws Exception
	 */
	public static void checkLock(SessionController sessionController, SuperObjectClientBean clientBean,
			SuperObjectClientBeanDefinition definition) throws Exception {
		// clientBean must be a GlobalObjectClientBean, or the cast throws ClassCastException.
		GlobalObjectClientBean gocb = (GlobalObjectClientBean) clientBean;
		AttributeValue av = null;
		// With a null definition only the lock check runs and no attribute is changed.
		if (definition != null) {
			av = definition.getAttribute(GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE);
		}
		if (av != null) {
			int newLockState = av.getInteger();
			// Clearing happens before the check, so the definition already holds lockedfor 0 even
			// if the check then reports a lock.
			if (newLockState == 0)
				definition.setAttribute(GlobalObjectClientBean.LOCKEDFOR_ATTRIBUTE,
						AttributeValue.newAttributeValueObject(new Long(0)));
		}
		checkLockNoAdmin(sessionController, gocb);
		if (av != null) {
			int newLockState = av.getInteger();
			// 4: locked for the session, 1: locked for the user, 8: shared lock
			if (newLockState == 4)
				definition.setAttribute(GlobalObjectClientBean.LOCKEDFOR_ATTRIBUTE,
						AttributeValue.newAttributeValueObject(sessionController.getSessionId()));
			else if (newLockState == 1)
				definition.setAttribute(GlobalObjectClientBean.LOCKEDFOR_ATTRIBUTE,
						AttributeValue.newAttributeValueObject(sessionController.getLoginUserId()));
			else if (newLockState == 8) {
				// A non-admin reaching this point has already passed the lock check, but may still
				// not set a shared lock.
				if (!sessionController.isAdminEnabled()) {
					ExceptionUtils.handleException("Shared lock can only be set by an admin",
							"valdator.roi.remote.exception.LockException", 106);
				}
				definition.setAttribute(GlobalObjectClientBean.LOCKEDFOR_ATTRIBUTE,
						AttributeValue.newAttributeValueObject(sessionController.getLoginUserId()));
			}
		}
	}

	/**
	 * uberprueft, ob ein Objekt gesperrt ist
	 * 
	 * @param go
	 * @param ignoreSharedLock
	 */
	public static boolean checkIsLocked(GlobalObjectClientBean go, boolean ignoreSharedLock) {
		return checkIsLocked(go.getSessionController(), go, ignoreSharedLock);
	}

	/**
	 * uberprueft, ob ein Objekt vollstandig gesperrt ist
	 * 
	 * @param go
	 */
	public static boolean checkIsLocked(GlobalObjectClientBean go) {
		return checkIsLocked(go.getSessionController(), go, false);
	}

	/**
	 * uberprueft, ob ein Objekt vollstandig gesperrt ist
	 * 
	 * @param sessionController
	 * @param go
	 */
	public static boolean checkIsLocked(SessionController sessionController, GlobalObjectClientBean go) {
		return checkIsLocked(sessionController, go, false);
	}

	/**
	 * uberprueft, ob ein Objekt gesperrt ist
	 * 
	 * @param sessionController
	 * @param go
	 * @param ignoreSharedLock
	 */
	public static boolean checkIsLocked(SessionController sessionController, GlobalObjectClientBean go,
			boolean ignoreSharedLock) {
		try {
			int lockState = go.getLockState();
			// With ignoreSharedLock, a shared lock counts as unlocked; otherwise state 8 locks it
			// for everyone, including its holder.
			if (ignoreSharedLock && lockState == 8)
				return false;

			if (lockState == 1) {
				Long lockUserId = go.getAttribute(GlobalObjectClientBean.LOCKEDFOR_ATTRIBUTE).getLong();
				// A lockedfor of 0 or less means the last modifier holds the lock. For example,
				// lockedfor 0, last modifier 42 and login user 42 give not locked.
				if (lockUserId <= 0)
					lockUserId = go.getLastModifier().getId();
				return !lockUserId.equals(sessionController.getLoginUserId());
			} else if (lockState == 4) {
				return !go.isLockedForSession();
			} else if (lockState == 8) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			// Any failure, such as a missing attribute, is logged and counted as locked, so errors
			// block changes instead of allowing them.
			Log.error(e);
			return true;
		}
	}
}
