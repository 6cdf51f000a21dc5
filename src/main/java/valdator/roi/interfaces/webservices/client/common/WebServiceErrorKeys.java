/*
 * Holds the error key strings as public constants and has no logic of its own. A new key is one
 * more constant whose value must equal its name.
 */
package valdator.roi.interfaces.webservices.client.common;

/**
 * Error keys of the web service replies (BaseResponseBean.errorKey). Each value is its own name,
 * as clients compare the keys as literals.
 */
public class WebServiceErrorKeys {
	public static final String ADMINISTRATION_ACL_NOT_FOUND = "ADMINISTRATION_ACL_NOT_FOUND";
	public static final String ADMINISTRATION_GROUP_NOT_FOUND = "ADMINISTRATION_GROUP_NOT_FOUND";
	public static final String ADMINISTRATION_MEMBER_NOT_FOUND = "ADMINISTRATION_MEMBER_NOT_FOUND";
	public static final String ADMINISTRATION_USER_NOT_FOUND = "ADMINISTRATION_USER_NOT_FOUND";
	public static final String DATATYPE_NOT_SUPPORTED = "DATATYPE_NOT_SUPPORTED";
	public static final String FOLDER_NOT_FOUND = "FOLDER_NOT_FOUND";
	public static final String FROM_FOLDER_NOT_FOUND = "FROM_FOLDER_NOT_FOUND";
	public static final String NGFS_ERROR = "NGFS_ERROR";
	public static final String NOT_CONNECTED = "NOT_CONNECTED";
	public static final String OBJECT_NOT_FOUND = "OBJECT_NOT_FOUND";
	/**
	 * WsFilingServlet sends this key when an upload names neither a numeric object id nor a
	 * numeric folder id; its status text then shows the folderId as received.
	 */
	public static final String TO_FOLDER_NOT_FOUND = "TO_FOLDER_NOT_FOUND";
	public static final String TRANSACTION_INVALID = "TRANSACTION_INVALID";
	public static final String UNKNOWN_ERROR = "UNKNOWN_ERROR";
}
