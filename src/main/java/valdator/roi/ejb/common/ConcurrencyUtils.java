package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

import java.lang.reflect.Method;

/**
 * Class around the objects for concurrency handling,
 * take a look at the {valdator.roiprotocols.smb.service.roi.RoiSmbFile.breakOpLock()}
 * method implementation for example.
 */
public class ConcurrencyUtils {

	/**
	 * Stays null if the class or method cannot be found. prepareContentChange then does nothing.
	 */
	private static Method breakOpLockMethod = null;

	static {
		try {
			// The class is resolved by name at class-load time, so this code works without a
			// compile-time dependency on it.
			Class roiSmbFileClass = Class
					.forName("valdator.roiprotocols.smb.service.roi.RoiSmbFile");
			Class[] breakOpLockParams = { SessionController.class, GlobalObjectClientBean.class };
			breakOpLockMethod =
					roiSmbFileClass.getMethod("breakOpLock", breakOpLockParams);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Breaks the op lock on the object via the RoiSmbFile class, if it is available.
	 * 
	 * @param sessionController
	 * @param obj
	 */
	public static void prepareContentChange(SessionController sessionController, GlobalObjectClientBean obj) {
		if (breakOpLockMethod == null)
			return;

		try {
			// A null receiver is used because breakOpLock is invoked as a static method. Failures
			// are only printed.
			breakOpLockMethod.invoke(null, sessionController, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
