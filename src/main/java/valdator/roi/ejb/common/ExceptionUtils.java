/*
 * Builds RoiException instances that carry a string error key and a numeric error code, and throws
 * them through the handleException helpers. Each key is the shared prefix plus a name and is
 * paired with an int code; the codes fall into ranges such as 20s for access, 30s for credentials,
 * 60s for folders, 100s for objects, 200s for users, 300s for groups, 400s for ACLs and 2000s for
 * system flags. The Throwable-based get overloads all delegate to the four-argument get, while
 * get(String, String, int) builds a new exception directly. Each handleException overload calls
 * the matching get and throws what it returns, so none of them returns normally.
 */
package valdator.roi.ejb.common;

import valdator.roi.exception.RoiException;

import java.rmi.RemoteException;
import java.util.StringTokenizer;

public class ExceptionUtils {

	/**
	 * Every key starts with this prefix, and the four-argument get also searches for it anywhere
	 * in a throwable's message to decide whether that message already carries a "key|message" text
	 * to split apart.
	 */
	public static final String REMOTEEXCEPTIONOFFSET = "valdator.roi.remote.exception.";

	/**
	 * Default code used by get(Throwable), get(Throwable, String) and the deprecated
	 * handleException(String, String) when the caller gives none.
	 */
	public static final int UNKNOWN_CODE = 1;
	public static final String UNKNOWN = REMOTEEXCEPTIONOFFSET + "UnKnown";

	public static final int NOROIEXCEPTION_CODE = 2;
	public static final String NOROIEXCEPTION = REMOTEEXCEPTIONOFFSET + "NoRoiException";

	public static final int NOTIMPLEMENTED_CODE = 3;
	public static final String NOTIMPLEMENTED = REMOTEEXCEPTIONOFFSET + "NotImplemented";

	public static final int NOTALLOWED_CODE = 20;
	public static final String NOTALLOWED = REMOTEEXCEPTIONOFFSET + "NotAllowed";

	public static final int NOACCESS_CODE = 21;
	public static final String NOACCESS = REMOTEEXCEPTIONOFFSET + "NoAccess";

	public static final int NOADMINACCESS_CODE = 22;
	public static final String NOADMINACCESS = REMOTEEXCEPTIONOFFSET + "NoAdminAccess";

	public static final int ADMINACCESSNEEDED_CODE = 23;
	public static final String ADMINACCESSNEEDED = REMOTEEXCEPTIONOFFSET + "AdminAccessNeeded";

	public static final int ROLENOTALLOWED_CODE = 24;
	public static final String ROLENOTALLOWED = REMOTEEXCEPTIONOFFSET + "RoleNotAllowed";

	public static final int INVALIDCREDENTIAL_CODE = 30;
	public static final String INVALIDCREDENTIAL = REMOTEEXCEPTIONOFFSET + "InvalidCredential";

	public static final int INVALIDPASSWORD_CODE = 31;
	public static final String INVALIDPASSWORD = REMOTEEXCEPTIONOFFSET + "InvalidPassword";

	public static final int NOTCONNECTED_CODE = 32;
	public static final String NOTCONNECTED = REMOTEEXCEPTIONOFFSET + "NotConnected";

	public static final int USERNOTCONNECTED_CODE = 33;
	public static final String USERNOTCONNECTED = REMOTEEXCEPTIONOFFSET + "UserNotConnected";

	public static final int CREDENTIALNOTFOUND_CODE = 34;
	public static final String CREDENTIALNOTFOUND = REMOTEEXCEPTIONOFFSET + "CredentialNotFound";

	public static final int TIMEOFFSETUNITNOTSUPPORTED_CODE = 40;
	public static final String TIMEOFFSETUNITNOTSUPPORTED = REMOTEEXCEPTIONOFFSET + "TimeOffsetUnitNotSupported";

	public static final int NOACCESSTOSETTHISTIMEPHASEDACTION_CODE = 41;
	public static final String NOACCESSTOSETTHISTIMEPHASEDACTION = REMOTEEXCEPTIONOFFSET + "NoAccessToSetThisTimePhasedAction";

	public static final int TEXTINDEXNOTINITBEFOREDELETE_CODE = 50;
	public static final String TEXTINDEXNOTINITBEFOREDELETE = REMOTEEXCEPTIONOFFSET + "TextindexNotInitBeforeDelete";

	public static final int SUBSESSIONIDISNULL_CODE = 51;
	public static final String SUBSESSIONIDISNULL = REMOTEEXCEPTIONOFFSET + "SubSessionIdIsNull";

	public static final int CLIENTBEANNOTINIT_CODE = 52;
	public static final String CLIENTBEANNOTINIT = REMOTEEXCEPTIONOFFSET + "ClientBeanNotInit";

	public static final int WENEEDADEFINITION_CODE = 53;
	public static final String WENEEDADEFINITION = REMOTEEXCEPTIONOFFSET + "WeNeedADefinition";

	public static final int USEOPENSEARCH_CODE = 54;
	public static final String USEOPENSEARCH = REMOTEEXCEPTIONOFFSET + "UseOpenSearch";

	public static final int FORMATOBJECTHASREFERENCE_CODE = 55;
	public static final String FORMATOBJECTHASREFERENCE = REMOTEEXCEPTIONOFFSET + "FormatObjectHasReference";

	public static final int ARRAYNOTALLOWED_CODE = 56;
	public static final String ARRAYNOTALLOWED = REMOTEEXCEPTIONOFFSET + "ArrayNotAllowed";

	public static final int ARRAYOUTOFBOUND_CODE = 57;
	public static final String ARRAYOUTOFBOUND = REMOTEEXCEPTIONOFFSET + "ArrayOutOfBound";

	public static final int USEPARENTFOLDEROFDELETEOBJECT_CODE = 60;
	public static final String USEPARENTFOLDEROFDELETEOBJECT = REMOTEEXCEPTIONOFFSET + "UseParentFolderOfDeleteObject";

	public static final int NOTDELETETHEROOTFOLDER_CODE = 61;
	public static final String NOTDELETETHEROOTFOLDER = REMOTEEXCEPTIONOFFSET + "NotDeleteTheRootFolder";

	public static final int USEDELETEFOLDERSRECURSIVE_CODE = 62;
	public static final String USEDELETEFOLDERSRECURSIVE = REMOTEEXCEPTIONOFFSET + "UseDeleteFoldersRecursive";

	public static final int FOLDERHASNOCONTACTTOROOTFOLDER_CODE = 63;
	public static final String FOLDERHASNOCONTACTTOROOTFOLDER = REMOTEEXCEPTIONOFFSET + "FolderHasNoContactToRootFolder";

	public static final int FOLDERNOTFOUND_CODE = 64;
	public static final String FOLDERNOTFOUND = REMOTEEXCEPTIONOFFSET + "FolderNotFound";

	public static final int WRONGFOLDERFOROBJECT_CODE = 65;
	public static final String WRONGFOLDERFOROBJECT = REMOTEEXCEPTIONOFFSET + "WrongFolderForObject";

	public static final int DUPLICATENTRY_CODE = 70;
	public static final String DUPLICATENTRY = REMOTEEXCEPTIONOFFSET + "DuplicteEntry";

	public static final int SQLEXCEPTION_CODE = 71;
	public static final String SQLEXCEPTION = REMOTEEXCEPTIONOFFSET + "SQLException";

	public static final int NOATTRIBUTEVALUE_CODE = 72;
	public static final String NOATTRIBUTEVALUE = REMOTEEXCEPTIONOFFSET + "NoAttributeValue";

	public static final int ATTRIBUTEUPDATENOTALLOWED_CODE = 73;
	public static final String ATTRIBUTEUPDATENOTALLOWED = REMOTEEXCEPTIONOFFSET + "AttributeUpdateNotAllowed";

	public static final int ATTRIBUTENOTDEFINED_CODE = 74;
	public static final String ATTRIBUTENOTDEFINED = REMOTEEXCEPTIONOFFSET + "AttributeNotDefined";

	public static final int ATTRIBUTEISNOTANARRAY_CODE = 75;
	public static final String ATTRIBUTEISNOTANARRAY = REMOTEEXCEPTIONOFFSET + "AttributeIsNotAnArray";

	public static final int VALUEISNULL_CODE = 76;
	public static final String VALUEISNULL = REMOTEEXCEPTIONOFFSET + "ValueIsNull";

	public static final int NODATATYPE_CODE = 77;
	public static final String NODATATYPE = REMOTEEXCEPTIONOFFSET + "NoDataType";

	public static final int COUNTANDUNIONNOTALLOWED_CODE = 78;
	public static final String COUNTANDUNIONNOTALLOWED = REMOTEEXCEPTIONOFFSET + "CountAndUnionNotAllowed";

	public static final int AGORUMCOREPROONLY_CODE = 79;
	public static final String AGORUMCOREPROONLY = REMOTEEXCEPTIONOFFSET + "ValdatorCoreProOnly";

	public static final int OBJECTNOTFOUND_CODE = 100;
	public static final String OBJECTNOTFOUND = REMOTEEXCEPTIONOFFSET + "ObjectNotFound";

	public static final int NOENTRYFOUND_CODE = 101;
	public static final String NOENTRYFOUND = REMOTEEXCEPTIONOFFSET + "NoEntryFound";

	public static final int SOURCEFOLDERNOTFOUND_CODE = 102;
	public static final String SOURCEFOLDERNOTFOUND = REMOTEEXCEPTIONOFFSET + "SourceFolderNotFound";

	public static final int DESTINATIONFOLDERNOTFOUND_CODE = 103;
	public static final String DESTINATIONFOLDERNOTFOUND = REMOTEEXCEPTIONOFFSET + "DestinationFolderNotFound";

	public static final int OBJECTCOULDNOTMOVED_CODE = 104;
	public static final String OBJECTCOULDNOTMOVED = REMOTEEXCEPTIONOFFSET + "ObjectCouldNotMoved";

	public static final int WEHASACYCLE_CODE = 105;
	public static final String WEHASACYCLE = REMOTEEXCEPTIONOFFSET + "WeHasACycle";

	public static final int LOCKEXCEPTION_CODE = 106;
	public static final String LOCKEXCEPTION = REMOTEEXCEPTIONOFFSET + "LockException";

	public static final int FOUNDMORETHENONEOBJECT_CODE = 107;
	public static final String FOUNDMORETHENONEOBJECT = REMOTEEXCEPTIONOFFSET + "FoundMoreThenOneObject";

	public static final int NAMEHASNOTALLOWEDCHARS_CODE = 108;
	public static final String NAMEHASNOTALLOWEDCHARS = REMOTEEXCEPTIONOFFSET + "NameHasNotAllowedChars";

	public static final int NAMEENDWITHNOTALLOWEDCHARS_CODE = 109;
	public static final String NAMEENDWITHNOTALLOWEDCHARS = REMOTEEXCEPTIONOFFSET + "NameEndWithNotAllowedChars";

	public static final int UNDELETEHASNORECYCLINGOBJECT_CODE = 110;
	public static final String UNDELETEHASNORECYCLINGOBJECT = REMOTEEXCEPTIONOFFSET + "UndeleteHasNoRecyclingObject";

	public static final int OBJECTNOTINFOLDER_CODE = 111;
	public static final String OBJECTNOTINFOLDER = REMOTEEXCEPTIONOFFSET + "ObjectNotInFolder";

	public static final int FILENOTFOUND_CODE = 112;
	public static final String FILENOTFOUND = REMOTEEXCEPTIONOFFSET + "FileNotFound";

	public static final int INVALIDEEXTENDEDATTRIBUTESXML_CODE = 113;
	public static final String INVALIDEEXTENDEDATTRIBUTESXML = REMOTEEXCEPTIONOFFSET + "InvalideExtendedAttributesXML";

	public static final int USERALREADYEXISTS_CODE = 200;
	public static final String USERALREADYEXISTS = REMOTEEXCEPTIONOFFSET + "UserAlreadyExists";

	public static final int USERNOTFOUND_CODE = 201;
	public static final String USERNOTFOUND = REMOTEEXCEPTIONOFFSET + "UserNotFound";

	public static final int MAILADDRESSALREADYEXISTS_CODE = 202;
	public static final String MAILADDRESSALREADYEXISTS = REMOTEEXCEPTIONOFFSET + "MailAddressAlreadyExists";

	public static final int ALIASNAMEALREADYEXISTS_CODE = 203;
	public static final String ALIASNAMEALREADYEXISTS = REMOTEEXCEPTIONOFFSET + "AliasNameAlreadyExists";

	public static final int USERISLOCKED_CODE = 204;
	public static final String USERISLOCKED = REMOTEEXCEPTIONOFFSET + "UserIsLocked";

	public static final int USERISINITIALIZED_CODE = 205;
	public static final String USERISINITIALIZED = REMOTEEXCEPTIONOFFSET + "UserIsInitialized";

	public static final int ROLEISINITIALIZED_CODE = 206;
	public static final String ROLEISINITIALIZED = REMOTEEXCEPTIONOFFSET + "RoleIsInitialized";

	public static final int ALIASNAMEANDNAMEAREEQUAL_CODE = 207;
	public static final String ALIASNAMEANDNAMEAREEQUAL = REMOTEEXCEPTIONOFFSET + "AliasNameAndNameAreEqual";

	public static final int GROUPALREADYEXISTS_CODE = 300;
	public static final String GROUPALREADYEXISTS = REMOTEEXCEPTIONOFFSET + "GroupAlreadyExists";

	public static final int GROUPNOTFOUND_CODE = 301;
	public static final String GROUPNOTFOUND = REMOTEEXCEPTIONOFFSET + "GroupNotFound";

	public static final int GROUPCYCLE_CODE = 302;
	public static final String GROUPCYCLE = REMOTEEXCEPTIONOFFSET + "GroupCycle";

	public static final int NOACCESSTOALLGROUPS_CODE = 303;
	public static final String NOACCESSTOALLGROUPS = REMOTEEXCEPTIONOFFSET + "NoAccessToAllGroups";

	public static final int GROUPMEMBERNOTFOUND_CODE = 304;
	public static final String GROUPMEMBERNOTFOUND = REMOTEEXCEPTIONOFFSET + "GroupMemberNotFound";

	public static final int QUOTAREACHED_CODE = 305;
	public static final String QUOTAREACHED = REMOTEEXCEPTIONOFFSET + "QuotaReached";

	public static final int ACLALREADYEXISTS_CODE = 400;
	public static final String ACLALREADYEXISTS = REMOTEEXCEPTIONOFFSET + "AclAlreadyExists";

	public static final int ACLNOTFOUND_CODE = 401;
	public static final String ACLNOTFOUND = REMOTEEXCEPTIONOFFSET + "AclNotFound";

	public static final int ACLHASREFERENCE_CODE = 402;
	public static final String ACLHASREFERENCE = REMOTEEXCEPTIONOFFSET + "AclHasReference";

	public static final int NOACCESSTOALLACL_CODE = 403;
	public static final String NOACCESSTOALLACL = REMOTEEXCEPTIONOFFSET + "NoAccessToAllAcl";

	public static final int ACLMEMBERNOTFOUND_CODE = 404;
	public static final String ACLMEMBERNOTFOUND = REMOTEEXCEPTIONOFFSET + "AclMemberNotFound";

	public static final int SEARCHMAXWAITTIMEEXPIRED_CODE = 500;
	public static final String SEARCHMAXWAITTIMEEXPIRED = REMOTEEXCEPTIONOFFSET + "SearchMaxWaitTimeExpired";

	/**
	 * System-flag and size-limit codes start at 2000, well above the other ranges, so a code alone
	 * tells these rule violations apart from lookup and access errors.
	 */
	public static final int SYSTEMFLAGS_NOTDELETE_CODE = 2000;
	public static final String SYSTEMFLAGS_NOTDELETE = REMOTEEXCEPTIONOFFSET + "SystemFlagsNotDelete";

	public static final int SYSTEMFLAGS_NOTCHANGE_CODE = 2001;
	public static final String SYSTEMFLAGS_NOTCHANGE = REMOTEEXCEPTIONOFFSET + "SystemFlagsNotChange";

	public static final int SYSTEMFLAGS_ADMINDELETEONLY_CODE = 2002;
	public static final String SYSTEMFLAGS_ADMINDELETEONLY = REMOTEEXCEPTIONOFFSET + "SystemFlagsAdminDeleteOnly";

	public static final int SYSTEMFLAGS_ADMINCHANGEONLY_CODE = 2003;
	public static final String SYSTEMFLAGS_ADMINCHANGEONLY = REMOTEEXCEPTIONOFFSET + "SystemFlagsAdminChangeOnly";

	public static final int SYSTEMFLAGS_ADMINREMOVEITEMONLY_CODE = 2004;
	public static final String SYSTEMFLAGS_ADMINREMOVEITEMONLY = REMOTEEXCEPTIONOFFSET + "SystemFlagsAdminRemoveItemOnly";

	public static final int SYSTEMFLAGS_NOTCHANGENAME_CODE = 2005;
	public static final String SYSTEMFLAGS_NOTCHANGENAME = REMOTEEXCEPTIONOFFSET + "SystemFlagsNotChangeName";

	public static final int SYSTEMFLAGS_NOTREMOVEITEM_CODE = 2006;
	public static final String SYSTEMFLAGS_NOTREMOVEITEM = REMOTEEXCEPTIONOFFSET + "SystemFlagsNotRemoveItem";

	public static final int BLOCKSIZENOTALLOWED_CODE = 2007;
	public static final String BLOCKSIZENOTALLOWED = REMOTEEXCEPTIONOFFSET + "BlockSizeNotAllowed";

	public static final int CONTENTSIZENOTALLOWED_CODE = 2008;
	public static final String CONTENTSIZENOTALLOWED = REMOTEEXCEPTIONOFFSET + "ContentSizeNotAllowed";

	public static final int SYSTEMFLAGS_NOTDELETELOCK_CODE = 2009;
	public static final String SYSTEMFLAGS_NOTDELETELOCK = REMOTEEXCEPTIONOFFSET + "SystemFlagsNotDeleteLock";

	public static final int SYSTEMFLAGS_HISTORYOBJECT_CODE = 2010;
	public static final String SYSTEMFLAGS_HISTORYOBJECT = REMOTEEXCEPTIONOFFSET + "SystemFlagsHistoryObject";

	public static final int SYSTEMFLAGS_PROTOHISTORYOBJECT_CODE = 2011;
	public static final String SYSTEMFLAGS_PROTOHISTORYOBJECT = REMOTEEXCEPTIONOFFSET + "SystemFlagsProtoHistoryObject";

	public static final int SYSTEMFLAG_ONLYOWNERCHANGENAME_CODE = 2012;
	public static final String SYSTEMFLAG_ONLYOWNERCHANGENAME = REMOTEEXCEPTIONOFFSET + "SystemFlagsOnlyOwnerChangeName";

	/**
	 * Delegates with a null message, the UNKNOWN key and code 1. In the wrapping branch the null
	 * message is joined by string concatenation, so an IOException("disk full") yields the message
	 * "null|disk full", while a cause without a message leaves the message null.
	 */
	public static RoiException get(Throwable e) {
		return get(e, null, UNKNOWN, UNKNOWN_CODE);
	}

	/**
	 * Same as the one-argument form but with the caller's key; the code is still UNKNOWN_CODE and
	 * the message starts out null.
	 */
	public static RoiException get(Throwable e, String errorKey) {
		return get(e, null, errorKey, UNKNOWN_CODE);
	}

	/**
	 * Declares RemoteException and RoiException but only builds and returns the exception; the key
	 * and code given here apply only when the throwable is not already a RoiException and has no
	 * prefixed message.
	 */
	public static RoiException get(Throwable e, String errorKey, int errorCode)
			throws RemoteException, RoiException {
		return get(e, null, errorKey, errorCode);
	}

	/**
	 * Creates a new RoiException with no cause and stores the message exactly as given, without
	 * any "|" splitting or prefix detection; key and code come straight from the arguments.
	 */
	public static RoiException get(String message, String errorKey,
			int errorCode) throws RoiException {
		RoiException e = new RoiException(message);
		e.setErrorKey(errorKey);
		e.setErrorCode(errorCode);
		return e;
	}

	/**
	 * Central conversion that every Throwable-based overload reaches. A null throwable fails the
	 * instanceof tests and then throws NullPointerException at e.getMessage().
	 */
	public static RoiException get(Throwable e, String errorMessage,
			String errorKey, int errorCode) {
		// An OutOfMemoryError is not converted: the stack trace and a banner go to standard error
		// and the JVM is stopped with status -2. System.exit does not return normally, so the null
		// return only satisfies Java's need for a return statement.
		if (e instanceof OutOfMemoryError) {
			e.printStackTrace(System.err);
			System.err
					.println("##################################################");
			System.err
					.println("# FATAL!! Halting the System through OutOfMemory #");
			System.err
					.println("##################################################");
			System.exit(-2);
			return null;
		}
		// An existing RoiException is returned as the same object, and the errorMessage, errorKey
		// and errorCode arguments are ignored, so a key and code set deeper in the call chain
		// survive rethrowing.
		if (e instanceof RoiException) {
			return (RoiException) e;
		} else if (e.getMessage() != null
				&& e.getMessage().indexOf(REMOTEEXCEPTIONOFFSET) >= 0) {
			// The message is split on "|" with StringTokenizer, which skips empty tokens: the
			// first token becomes the key and the second the message, and later tokens are
			// dropped. For "valdator.roi.remote.exception.UserNotFound|bob" the key is
			// ...UserNotFound and the message "bob". Leading text stays in the key, because the
			// prefix only has to appear somewhere in the message.
			StringTokenizer st = new StringTokenizer(e.getMessage(), "|");
			// Both default to empty strings, so a message without a "|" gives an exception with
			// that whole text as key and an empty message.
			String mes = "";
			String errorK = "";
			if (st.hasMoreElements()) {
				errorK = st.nextToken();
			}
			if (st.hasMoreElements()) {
				mes = st.nextToken();
			}
			// The original throwable becomes the cause, so its stack trace is kept while the key
			// parsed from its text replaces the caller's errorKey.
			RoiException roiException = new RoiException(mes, e);
			// The code comes from the argument, not from the parsed text, so get(e) on such a
			// message sets code 1 even when the key names a specific error.
			roiException.setErrorCode(errorCode);
			roiException.setErrorKey(errorK);
			return roiException;
		} else {
			// The caller's message and the cause's message are joined with "|", for example "load
			// failed" and "timeout" give "load failed|timeout"; when the cause has no message,
			// errorMessage is used unchanged, possibly null.
			if (e.getMessage() != null) {
				errorMessage += "|" + e.getMessage();
			}
			// Keeps the throwable as cause and applies the caller's key and code, because nothing
			// in the message identifies an error of this package.
			RoiException roiException = new RoiException(errorMessage, e);
			roiException.setErrorCode(errorCode);
			roiException.setErrorKey(errorKey);
			return roiException;
		}
	}

	/**
	 * Throws whatever get(e) returns, so a plain exception leaves with the UNKNOWN key and code 1
	 * unless it is already a RoiException or carries a prefixed message.
	 */
	public static void handleException(Throwable e) throws RemoteException,
			RoiException {
		throw get(e);
	}

	/**
	 * Throws with the given key but always code 1, because it delegates to get(Throwable, String).
	 */
	@Deprecated
	public static void handleException(Throwable e, String errorKey)
			throws RemoteException, RoiException {
		throw get(e, errorKey);
	}

	/**
	 * @see #get(Throwable, String, int)
	 */
	public static void handleException(Throwable e, String errorKey,
			int errorCode) throws RemoteException, RoiException {
		// The thrown exception's message starts with "null|" when the cause has its own message,
		// since no errorMessage is passed on.
		throw get(e, errorKey, errorCode);
	}

	/**
	 * @see #get(Throwable, String, String, int)
	 */
	public static void handleException(Throwable e, String errorMessage,
			String errorKey, int errorCode) throws RemoteException,
			RoiException {
		throw get(e, errorMessage, errorKey, errorCode);
	}

	/**
	 * Wraps a plain text with the given key and always code 1; no cause is attached.
	 */
	@Deprecated
	public static void handleException(String message, String errorKey)
			throws RemoteException, RoiException {
		throw get(message, errorKey, UNKNOWN_CODE);
	}

	/**
	 * @see #get(String, String, int)
	 */
	public static void handleException(String message, String errorKey,
			int errorCode) throws RoiException {
		// The message is used verbatim; unlike the Throwable forms, a "|" in it is not split into
		// key and message.
		throw get(message, errorKey, errorCode);
	}

	/**
	 * Throws a RoiException with the NOACCESS key and code 21 and the given message, without a
	 * cause.
	 */
	public static void noAccess(String message) throws RemoteException,
			RoiException {
		throw get(message, NOACCESS, NOACCESS_CODE);
	}

}
