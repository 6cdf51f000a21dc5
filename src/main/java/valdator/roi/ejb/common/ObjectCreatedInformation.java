/*
 * Records in Transaction that an object was created, under the key "ObjectCreated_" plus the
 * object ID, and reports whether that key is present.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

public class ObjectCreatedInformation {
	private static final String KEY = "ObjectCreated_";


	public static boolean objectCreatedInTransaction(GlobalObjectClientBean obj) {
		return Transaction.get(KEY + obj.getID()) != null;
	}

	public static void rememberObjectCreatedInTransaction(
			GlobalObjectClientBean obj) {
		Transaction.put(KEY + obj.getID());
	}
}
