/*
 * Manages one login session and a JVM-wide registry of the open ones. connect checks whether
 * multi-factor setup is still needed, then builds a controller whose login runs these steps in
 * order: it fills the per-session class, attribute and format tables through the SystemSession
 * bean, checks the credential and any requested role, takes a session id from the shared id-block
 * counter, writes a session info object, registers the session in the static map and runs the
 * configured login handlers. disconnect removes the session from the map and passes unlocking
 * either to SessionUnLockService in this JVM or to a local socket. Between the two, most methods
 * forward to the SystemSession or RoiIndex bean, passing the controller as the first argument.
 * State shared by all sessions is the session map, the id block guarded by the class lock, and a
 * thread-local marker that blocks nested logins while tables load.
 */
package valdator.roi.ejb.common;

import java.io.OutputStream;
import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.Query;
import javax.rmi.PortableRemoteObject;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbEnvironment;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.roi.common.MultiFactorAuthentication;
import valdator.roi.ejb.beans.RoiSequenceIdEntity;
import valdator.roi.ejb.beans.SystemSessionEJB;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.DataBaseObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.PermissionBundleObjectClientBean;
import valdator.roi.ejb.client.beans.PrimaryUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.PropertyBundleObjectClientBean;
import valdator.roi.ejb.client.beans.SessionInfoObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientCachedBean;
import valdator.roi.ejb.client.beans.UnknownDirectoryUserObjectClientBean;
import valdator.roi.ejb.interfaces.home.RoiSequenceIdEntityHome;
import valdator.roi.ejb.interfaces.home.SystemSessionHome;
import valdator.roi.ejb.interfaces.remote.SystemSessionRemote;
import valdator.roi.ejb.mbeans.SessionUnLockService;
import valdator.roi.lucene.ejb.interfaces.home.RoiIndexHome;
import valdator.roi.lucene.ejb.interfaces.remote.RoiIndexRemote;
import valdator.roi.searchengine.AdvancedSearchQuery;

/**
 * The session of one login. connect checks the credential through the ejb/SystemSession bean,
 * which also fills the per-session class, attribute and format tables. The controller keeps the
 * login user, the credential and the session flags, and passes object calls on to the session
 * beans with itself as the first argument.
 */
public class SessionController implements Serializable {

	/**
	 * Property-bundle path whose child bundles each name one login/logout handler;
	 * getLoginLogoutHandler appends "/<name>/Class" to it to read each handler's class name.
	 */
	private static final String METADB_LOGINLOGOUTHANDLER = "MAIN_MODULE_MANAGEMENT/roi/control/loginlogouthandler";
	/**
	 * Primary-key value of the sequence row from which getSequenceId reserves its id blocks;
	 * session ids are drawn from this same counter.
	 */
	private static final String SEQUENCE_IDENTIFIER = "ROI_SEQUENCE";
	/**
	 * Parsed once when the class loads, so isWorldGroup only compares plain long values.
	 */
	private static final long WORLDGROUP_ID = Long.parseLong(SystemSessionEJB.WORLDGROUP_ID);

	/**
	 * The open sessions by session id.
	 */
	private static final Map<Long, SessionController> sessions = new ConcurrentHashMap<Long, SessionController>();

	/**
	 * Ids are taken from blocks that RoiSequenceIdEntity reserves; nextSequenceId runs up to
	 * maxSequenceId.
	 */
	private static long nextSequenceId = 0;
	/**
	 * Starting at 0 and -1 makes nextSequenceId greater than maxSequenceId, so the first
	 * getSequenceId call always reserves a block. Both fields are read and written only inside the
	 * class-level lock in getSequenceId.
	 */
	private static long maxSequenceId = -1;

	/**
	 * Set while this thread fills the tables of a new session.
	 */
	private static final ThreadLocal<SessionController> starting = new ThreadLocal<SessionController>();

	/**
	 * Boolean.getBoolean is true only when the system property exists and equals "true", ignoring
	 * case. It is read once at class load, so setting the property later has no effect.
	 */
	private static boolean importMode = Boolean.getBoolean("valdator.roi.importMode");

	/**
	 * The credential given to connect. reconnectIfNeeded logs in again with it, and clones hold
	 * the same object.
	 */
	private CredentialObject credential = null;
	private DirectoryUserObjectClientBean loginUser = null;
	/**
	 * Set only when the credential names a role and login looks that user up; getRole falls back
	 * to loginUser while it is null.
	 */
	private DirectoryUserObjectClientBean role = null;
	/**
	 * Each login draws a new sessionId, including a reconnect, while initialSessionId keeps the id
	 * of the first login.
	 */
	private Long sessionId = null;
	private Long initialSessionId = null;
	private boolean connected = false;
	private boolean isInitialized = false;
	/**
	 * True only while login runs; the finally block in login clears it even when the login fails.
	 */
	private boolean isInLogin = false;
	/**
	 * Set by connect for the system user's service login, or later by makeService. Nothing in this
	 * class clears it again.
	 */
	private boolean service = false;
	private boolean adminEnabled = false;
	private boolean readOnlyMode = false;
	private Hashtable networkAccessSettings = null;
	private boolean inSynchronization = false;
	private boolean makeContentTask = true;
	private boolean doNotEA = false;
	private boolean quotaCheckDisabled = false;
	private int auditState = 0;
	private boolean auditEnable = true;
	private boolean forceAudit = false;
	/**
	 * Holds one pending object id at a time. getSessionWithEnsuredHistory overwrites it and
	 * resetObjectIdNextHistoryEnsured clears it.
	 */
	private Long objectIdNextHistoryEnsured = null;

	/**
	 * Transient: after the controller is serialised and read back, both fields are null and are
	 * created again on first use by getMetaDbInstance and getSystemSessionRemote.
	 */
	private transient MetaDb metaDb = null;
	private transient SystemSessionRemote systemSessionRemote = null;

	/**
	 * Each table is built with this controller and its table type, and initApplicationContainer
	 * fills them during login. clone hands the same table objects to the copy, so the copy and the
	 * original share them.
	 */
	private ApplicationHashtable effectiveAttributes = new ApplicationHashtable(this, ApplicationHashtable.HASHTYPE_EFFECTIVEATTRIBUTESOBJECTS);
	private ApplicationHashtable allClassObjects = new ApplicationHashtable(this, ApplicationHashtable.HASHTYPE_ALLCLASSOBJECTS);
	private ApplicationHashtable allClassObjectsByName = new ApplicationHashtable(this, ApplicationHashtable.HASHTYPE_ALLCLASSOBJECTSBYNAME);
	private ApplicationHashtable allFormatObjects = new ApplicationHashtable(this, ApplicationHashtable.HASHTYPE_ALLFORMATOBJECTS);
	private ApplicationHashtable allAttributes = new ApplicationHashtable(this, ApplicationHashtable.HASHTYPE_ALLATTRIBUTEOBJECTS);
	/**
	 * Handed out as the live object by getTableSelectStatementCache and shared with clones.
	 */
	private Hashtable tableSelectStatementCache = new Hashtable();
	/**
	 * Backing store for get and put. It is a Hashtable, so a null key or null value throws
	 * NullPointerException.
	 */
	private Hashtable values = new Hashtable();

	/* **********************    login and logout ********************** */

	/**
	 * Opens a session for the credential. Throws if the credential is invalid. Where the module
	 * requires multi-factor authentication, the code at the end of the password is checked and
	 * stripped first; without a secret yet, the login ends with the setup URL. The system user's
	 * login through ServiceAuthInterface is a service session; a single sign-on user's is not.
	 * A role named in the credential (user/role) must be one the user holds, else the login is refused.
	 */
	public static SessionController connect(CredentialObject credential) throws Exception {
		// a login that names no module (a program's) is required by none
		String setupUrl = credential.getModulInfo() == null ? null : MultiFactorAuthentication.check(credential);
		// A non-null result means setup is still needed. The login stops here with a Setup
		// exception that carries the URL, before any controller is built.
		if (setupUrl != null) {
			throw new MultiFactorAuthentication.Setup(setupUrl);
		}
		SessionController sessionController = new SessionController();
		sessionController.credential = credential;
		// Both tests must hold: the auth interface must be a ServiceAuthInterface, and the user
		// name must match the configured system user, ignoring case. A login with that same name
		// through any other interface is not a service session.
		sessionController.service = credential.getAuthInterface() instanceof ServiceAuthInterface
				&& new RoiProperties().getRoiSystemUser().equalsIgnoreCase(credential.getUserName());
		// connect returns the controller only after login has run all of its steps on it.
		sessionController.login();
		return sessionController;
	}

	/**
	 * Runs the whole login on this object, and reconnectIfNeeded calls it again on the same
	 * controller. The order matters: tables first, then credential check, role check, session id,
	 * session info, registration and handlers.
	 */
	private void login() throws Exception {
		isInLogin = true;
		try {
			// Loading the tables creates client beans, which may ask for an administrative session
			// on this thread. Such a session would copy half-filled tables, so it is refused until
			// the tables are complete. The client bean cache asks for its size that way, so it
			// reads it before.
			SuperObjectClientCachedBean.loadCachedSize();
			// A value here means this thread is already inside initApplicationContainer, for
			// example when a client bean created while tables load tries to open a session. That
			// nested login is refused.
			if (starting.get() != null) {
				throw new IllegalStateException("No login while the tables of another session are loaded");
			}
			SystemSessionRemote remote = getSystemSessionRemote();
			// The marker is set only around initApplicationContainer and removed in finally. If it
			// stayed set after a failure, every later login on the same thread would hit the check
			// above.
			starting.set(this);
			try {
				remote.initApplicationContainer(this);
			} finally {
				starting.remove();
			}
			// initSession runs after the tables exist. loginUser is read right after the role
			// lookup, so it must be set by the time this call returns.
			remote.initSession(this, credential);
			if (credential.getRoleName() != null) {
				role = getUserByName(credential.getRoleName());
				// a user acts only in a role it holds: its default role or a user of its associated-roles group
				DirectoryObjectClientBean defaultRole = loginUser.getDefaultRole();
				DirectoryObjectClientBean associatedRoles = loginUser.getAssociatedRoles();
				// Example: the credential "anna/reviewer" looks up the user reviewer. The login
				// passes when reviewer is anna's default role or a direct user member of her
				// associated-roles group, and is refused otherwise. A credential without a role
				// name skips this block.
				if (role != null && !(defaultRole != null && role.getId().equals(defaultRole.getId()))
						&& !(associatedRoles instanceof DirectoryGroupObjectClientBean
								&& ((DirectoryGroupObjectClientBean) associatedRoles).getAllUserMembersDirect(this).contains(role.getId()))) {
					ExceptionUtils.handleException("Role not held: " + credential.getRoleName() + ", user: " + credential.getUserName(),
							"valdator.roi.remote.exception.InvalidCredential", 30);
				}
			}
			// Computed once per login; the main admin counts as admin-enabled whatever the user's
			// own flag says.
			adminEnabled = isMainAdmin() || loginUser.getAdminenabled();
			// The session id comes from the same block counter as getSequenceId's other callers.
			sessionId = getSequenceId();
			// Only the first login sets this; a later reconnect gets a new sessionId but keeps the
			// first one here.
			if (initialSessionId == null) {
				initialSessionId = sessionId;
			}
			// The session info object is written before connected is set and before registration,
			// so a failure here leaves the session unregistered.
			SessionInfoObjectClientBean sessionInfo = createSessionInfo();
			connected = true;
			// From here on, getSessionControllerById finds this session.
			sessions.put(sessionId, this);
			// Handlers are loaded from the settings again on each login, and each handler's
			// postLogin runs in list order. The first handler that returns false ends the login.
			for (LoginLogoutHandler handler : getLoginLogoutHandler(this)) {
				if (!handler.postLogin(this, credential, sessionInfo)) {
					// disconnect runs before the refusal is reported, so the rejected session is
					// removed from the map and sent through the unlock path.
					disconnect();
					ExceptionUtils.handleException("Login refused by " + handler.getClass().getName() + ", user: " + credential.getUserName(),
							"valdator.roi.remote.exception.InvalidCredential", 30);
				}
			}
		} finally {
			// Cleared on every exit path, including refusals and exceptions.
			isInLogin = false;
		}
	}

	/**
	 * Builds the stored record of this login: session id, user, module and client info, IP, MAC,
	 * the login and last-access times, and the active flag. getSessionInfoObject finds this record
	 * again by its session id attribute.
	 */
	private SessionInfoObjectClientBean createSessionInfo() throws Exception {
		InternalObjectClientBeanDefinition def = new InternalObjectClientBeanDefinition(this, SessionInfoObjectClientBean.CLASS_NAME);
		// One Date object is used for both fields, so the login and last-access times start out
		// equal.
		Date now = new Date();
		def.setAttribute(SessionInfoObjectClientBean.SISESSIONID_ATTRIBUTE, AttributeValue.newAttributeValueObject(sessionId.longValue()));
		def.setAttribute(SessionInfoObjectClientBean.SILOGINUSER_ATTRIBUTE, AttributeValue.newAttributeValueObject((DirectoryObjectClientBean) loginUser));
		def.setAttribute(SessionInfoObjectClientBean.SIMODULINFO_ATTRIBUTE, AttributeValue.newAttributeValueObject(credential.getModulInfo()));
		def.setAttribute(SessionInfoObjectClientBean.SICLIENTINFO_ATTRIBUTE, AttributeValue.newAttributeValueObject(credential.getClientInfo()));
		def.setAttribute(SessionInfoObjectClientBean.SILOGINDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(now));
		def.setAttribute(SessionInfoObjectClientBean.SILASTACCESSDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(now));
		def.setAttribute(SessionInfoObjectClientBean.SIACTIVE_ATTRIBUTE, AttributeValue.newAttributeValueObject(true));
		def.setAttribute(SessionInfoObjectClientBean.SIIP_ATTRIBUTE, AttributeValue.newAttributeValueObject(credential.getIp()));
		def.setAttribute(SessionInfoObjectClientBean.SIMAC_ATTRIBUTE, AttributeValue.newAttributeValueObject(credential.getMac()));
		return (SessionInfoObjectClientBean) createInternalObject(def);
	}

	/**
	 * Logs in again with the stored credential when the session was closed.
	 */
	public synchronized void reconnectIfNeeded() throws Exception {
		// Synchronized like disconnect, so on the same controller a reconnect cannot interleave
		// with a close.
		if (!connected) {
			login();
		}
	}

	/**
	 * Closes the session. The SessionUnLockService runs the logout handlers, releases the session's
	 * locks and marks the session info inactive; where it does not run in this JVM (a command-line
	 * program), the session id goes to the server's service on its socket.
	 */
	public synchronized void disconnect() throws Exception {
		// Makes a second call a no-op. connected is cleared and the map entry removed before
		// unlocking, so lookups stop finding the session even if the unlock step fails.
		if (!connected)
			return;
		connected = false;
		sessions.remove(sessionId);
		// Looks in this JVM's platform MBean server for a registered MBean of the
		// SessionUnLockService class. Finding none means the service runs in another process.
		if (ManagementFactory.getPlatformMBeanServer().queryNames(null, Query.isInstanceOf(Query.value(SessionUnLockService.class.getName()))).isEmpty()) {
			// The socket message is one line holding the decimal session id and a newline, for
			// example "4711\n", sent to localhost on the configured unlock port.
			// try-with-resources closes both the stream and the socket.
			try (Socket socket = new Socket("localhost", new RoiProperties().getSessionUnlockPort()); OutputStream os = socket.getOutputStream()) {
				os.write((sessionId + "\n").getBytes());
			}
		} else {
			// In-process unlock of this session id, called with null as the second argument.
			SessionUnLockService.unlock(sessionId.longValue(), null);
		}
	}

	/**
	 * Throws when the session is not connected.
	 */
	public boolean isConnected() throws Exception {
		// Never returns false: an unconnected session is reported through ExceptionUtils with the
		// NotConnected code.
		if (!connected) {
			ExceptionUtils.handleException("Session not connected", "valdator.roi.remote.exception.NotConnected", 31);
		}
		return true;
	}

	/**
	 * Sets loginUser by login name or alias. An unknown user is reported as an invalid credential
	 * and a hard-locked user with the user-locked code; other lock states pass.
	 */
	public void initDirectoryUserObject(String userName) throws Exception {
		loginUser = getUserByName(userName);
		if (loginUser == null) {
			ExceptionUtils.handleException("User not found: " + userName, "valdator.roi.remote.exception.InvalidCredential", 30);
		}
		if (loginUser.getLockState() == GlobalObjectClientBean.LOCKSTATE_HARDLOCK) {
			ExceptionUtils.handleException("User is locked: " + userName, ExceptionUtils.USERISLOCKED, ExceptionUtils.USERISLOCKED_CODE);
		}
	}

	/**
	 * Null-safe lookup. The long overload below boxes its argument, so both overloads read the
	 * same map.
	 */
	public static SessionController getSessionControllerById(Long sessionId) {
		return sessionId == null ? null : sessions.get(sessionId);
	}

	public static SessionController getSessionControllerById(long sessionId) {
		return sessions.get(sessionId);
	}

	/**
	 * The handlers named under MAIN_MODULE_MANAGEMENT/roi/control/loginlogouthandler/<name>/Class.
	 */
	public static List<LoginLogoutHandler> getLoginLogoutHandler(SessionController sessionController) throws Exception {
		List<LoginLogoutHandler> handlers = new ArrayList<LoginLogoutHandler>();
		// A null list means no handlers are configured, which gives an empty list.
		String[] names = MetaDbSuperCache.listSimplePropertyBundles(sessionController, METADB_LOGINLOGOUTHANDLER);
		if (names != null) {
			for (String name : names) {
				String className = MetaDbSuperCache.getSimplePropertyValue(sessionController, METADB_LOGINLOGOUTHANDLER + "/" + name + "/Class");
				// Entries without a Class property are skipped. Each listed class needs an
				// accessible no-argument constructor, and a new instance is created on every call.
				if (className != null) {
					handlers.add((LoginLogoutHandler) Class.forName(className).getDeclaredConstructor().newInstance());
				}
			}
		}
		return handlers;
	}

	public static boolean getImportMode() {
		return importMode;
	}

	/**
	 * Static, so it works for any user. Returns null when the user has no primary user profile.
	 */
	public static FolderObjectClientBean getHomeFolder(DirectoryUserObjectClientBean user) throws Exception {
		PrimaryUserProfileObjectClientBean pup = user.getPrimrayUserProfile();
		return pup == null ? null : pup.getHomeFolder();
	}

	/**
	 * The home folder of the login user.
	 */
	public FolderObjectClientBean getHomeFolder() throws Exception {
		return getHomeFolder(loginUser);
	}

	/**
	 * A copy of this session for SystemSessionEJB.createUser; its admin mode is the bean's admin
	 * flag.
	 */
	public SessionController clone(SystemSessionEJB systemSession) {
		SessionController clone = new SessionController();
		clone.credential = credential;
		clone.loginUser = loginUser;
		clone.role = role;
		clone.sessionId = sessionId;
		clone.initialSessionId = initialSessionId;
		clone.connected = connected;
		clone.isInitialized = isInitialized;
		clone.service = service;
		clone.readOnlyMode = readOnlyMode;
		clone.networkAccessSettings = networkAccessSettings;
		clone.inSynchronization = inSynchronization;
		clone.makeContentTask = makeContentTask;
		clone.doNotEA = doNotEA;
		clone.quotaCheckDisabled = quotaCheckDisabled;
		clone.auditState = auditState;
		clone.auditEnable = auditEnable;
		// The tables are the same objects, not copies, so entries that the clone loads are also
		// seen by this session.
		clone.effectiveAttributes = effectiveAttributes;
		clone.allClassObjects = allClassObjects;
		clone.allClassObjectsByName = allClassObjectsByName;
		clone.allFormatObjects = allFormatObjects;
		clone.allAttributes = allAttributes;
		clone.tableSelectStatementCache = tableSelectStatementCache;
		clone.adminEnabled = systemSession.getAdminFlag();
		return clone;
	}

	/* **********************    session state ********************** */

	public SessionController getSessionController() {
		return this;
	}

	public CredentialObject getCredential() {
		return credential;
	}

	public DirectoryUserObjectClientBean getLoginUser() {
		return loginUser;
	}

	public Long getLoginUserId() throws Exception {
		return loginUser.getId();
	}

	public String getLoginUserUuid() throws Exception {
		return loginUser.getUUID();
	}

	/**
	 * The default ACL of the login user's primary user profile.
	 */
	public AccessControlListObjectClientBean getLoginUserDefaultAcl() throws Exception {
		return loginUser.getPrimrayUserProfile().getDefaultAcl();
	}

	/**
	 * The role named in the credential (user/role), otherwise the login user.
	 */
	public DirectoryUserObjectClientBean getRole() {
		return role != null ? role : loginUser;
	}

	public long getRoleId() throws Exception {
		return getRole().getId().longValue();
	}

	public Long getSessionId() {
		return sessionId;
	}

	public Long getInitialSessionId() {
		return initialSessionId;
	}

	public SessionInfoObjectClientBean getSessionInfoObject(Long sessionId) throws Exception {
		// Matches the session id attribute of the session info class exactly. Returns the first
		// match, or null when there is none.
		SuperObjectClientBean[] infos = getSuperObjectByAttribute(this, SessionInfoObjectClientBean.SISESSIONID_ATTRIBUTE, sessionId, false,
				getClassObject(SessionInfoObjectClientBean.CLASS_NAME));
		return infos != null && infos.length > 0 ? (SessionInfoObjectClientBean) infos[0] : null;
	}

	public Object get(String key) {
		return values.get(key);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public boolean isMainAdmin() {
		try {
			// Either the login user or the acting role can make this true. An exception while
			// reading the ids gives false instead of being thrown.
			return loginUser != null && isMainAdmin(loginUser.getId(), getRole().getId());
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isMainAdmin(Long userId, Long roleId) {
		// Example: user 12 acting in a role whose id is ROI_USER_ID gives true. Only an id equal
		// to ROI_USER_ID counts, and a null id never matches.
		return (userId != null && userId.longValue() == DirectoryUserObjectClientBean.ROI_USER_ID)
				|| (roleId != null && roleId.longValue() == DirectoryUserObjectClientBean.ROI_USER_ID);
	}

	public boolean isAdminEnabled() {
		return adminEnabled;
	}

	/**
	 * The administrative session for calls this session may not make itself.
	 */
	public SessionController asAdmin() {
		// The administrative session is obtained from SessionControllerAdmin rather than being
		// this object.
		return SessionControllerAdmin.getSessionControllerAdmin(this, "asAdmin");
	}

	public SessionController asService() {
		// Unlike asAdmin, this changes this session itself and returns it, and the service flag
		// stays set afterwards.
		return makeService();
	}

	public SessionController makeService() {
		service = true;
		return this;
	}

	public boolean isService() {
		return service;
	}

	/**
	 * Sessions of this controller do not expire, so there is nothing to switch off.
	 */
	public SessionController noExpiration() {
		return this;
	}

	public boolean getIsInitialized() {
		return isInitialized;
	}

	public void setIsInitialized(boolean isInitialized) {
		this.isInitialized = isInitialized;
	}

	public boolean getIsInLogin() {
		return isInLogin;
	}

	public boolean getReadOnlyMode() {
		return readOnlyMode;
	}

	public void setReadOnlyMode(boolean readOnlyMode) {
		this.readOnlyMode = readOnlyMode;
	}

	public void setNetworkAccessSettings(Hashtable networkAccessSettings) {
		this.networkAccessSettings = networkAccessSettings;
	}

	public boolean isInSychronization() {
		return inSynchronization;
	}

	/**
	 * The server runs as a single node.
	 */
	public boolean isInClusterMode() {
		return false;
	}

	public boolean makeContentTask() {
		return makeContentTask;
	}

	public void setMakeContentTask(boolean makeContentTask) {
		this.makeContentTask = makeContentTask;
	}

	public boolean getDoNotEA() {
		return doNotEA;
	}

	public boolean isQuotaCheckDisabled() {
		return quotaCheckDisabled;
	}

	public int getAuditState() {
		return auditState;
	}

	public void setAuditState(int auditState) {
		this.auditState = auditState;
	}

	public boolean isAuditEnable() {
		return auditEnable;
	}

	public void setAuditEnable(boolean auditEnable) {
		this.auditEnable = auditEnable;
	}

	public boolean forceAudit() {
		return forceAudit;
	}

	public void setForceAudit(boolean forceAudit) {
		this.forceAudit = forceAudit;
	}

	/**
	 * Makes the next update of the object write a history copy.
	 */
	public SessionController getSessionWithEnsuredHistory(Long objectId) {
		// Returns this so the call can be chained into the update. A second call before the update
		// replaces the first id.
		objectIdNextHistoryEnsured = objectId;
		return this;
	}

	public Long getObjectIdNextHistoryEnsured() {
		return objectIdNextHistoryEnsured;
	}

	public void resetObjectIdNextHistoryEnsured() {
		objectIdNextHistoryEnsured = null;
	}

	public Hashtable getTableSelectStatementCache() {
		return tableSelectStatementCache;
	}

	public Locale getLocale() {
		try {
			// Only a language code is used: "de" gives new Locale("de") with no country. A null or
			// empty value, or a failing read, falls back to the JVM default locale.
			String language = loginUser.getLanguage();
			if (language != null && language.length() > 0)
				return new Locale(language);
		} catch (Exception e) {
			// no info profile: default locale
		}
		return Locale.getDefault();
	}

	/**
	 * No translation tables ship with the server, so the key is returned.
	 */
	public String translate(String textKey) {
		return textKey;
	}

	public MetaDb getMetaDbInstance() throws MetaDbException {
		// Created once per controller, with this controller passed as the environment's
		// sessionController parameter.
		if (metaDb == null) {
			MetaDbEnvironment env = new MetaDbEnvironment();
			env.setParameter("sessionController", this);
			metaDb = MetaDb.getInstance(env);
		}
		return metaDb;
	}

	/* **********************    per-session tables ********************** */

	public ApplicationHashtable getEffectiveAttributes() {
		return effectiveAttributes;
	}

	public void setEffectiveAttributes(ApplicationHashtable effectiveAttributes) {
		this.effectiveAttributes = effectiveAttributes;
	}

	public ApplicationHashtable getAllClassObjects() {
		return allClassObjects;
	}

	public void setAllClassObjects(ApplicationHashtable allClassObjects) {
		this.allClassObjects = allClassObjects;
	}

	public ApplicationHashtable getAllClassObjectsByName() {
		return allClassObjectsByName;
	}

	public void setAllClassObjectsByName(ApplicationHashtable allClassObjectsByName) {
		this.allClassObjectsByName = allClassObjectsByName;
	}

	public ApplicationHashtable getAllFormatObjects() {
		return allFormatObjects;
	}

	public void setAllFormatObjects(ApplicationHashtable allFormatObjects) {
		this.allFormatObjects = allFormatObjects;
	}

	public ApplicationHashtable getAllAttributes() {
		return allAttributes;
	}

	public void setAllAttributes(ApplicationHashtable allAttributes) {
		this.allAttributes = allAttributes;
	}

	public ClassObjectClientBean getClassObject(Long classId) throws Exception {
		// Looked up by class id in the per-session table, which is given this controller for the
		// lookup.
		return (ClassObjectClientBean) allClassObjects.get(this, classId);
	}

	public ClassObjectClientBean getClassObject(String className) throws Exception {
		// The name is upper-cased first, so "folder" and "Folder" look up the same key. A null
		// name throws NullPointerException.
		return (ClassObjectClientBean) allClassObjectsByName.get(this, className.toUpperCase());
	}

	public String getClassNameFromClassId(Long classId) throws Exception {
		return getClassObject(classId).getName();
	}

	/**
	 * An empty client bean of the class's client bean class, without a remote object.
	 */
	public SuperObjectClientBean getEmptyClassObject(String className) throws Exception {
		ClassObjectClientBean co = getClassObject(className);
		// Each call creates a new instance by reflection, using the no-argument constructor of the
		// class named by the class object's client bean class.
		return (SuperObjectClientBean) Class.forName(co.getClientBeanClass()).getDeclaredConstructor().newInstance();
	}

	/**
	 * The names of the class and of all its subclasses.
	 */
	public String[] getAllInstanceOfClassObject(String className) throws Exception {
		ArrayList<String> names = new ArrayList<String>();
		ClassObjectClientBean base = getClassObject(className);
		// Climbs the superclass chain of every known class until it reaches the base. Example:
		// with C extends B extends A and base A, C climbs C to B to A and is added, and so are B
		// and A; a class outside A's tree climbs to its root and is skipped.
		Enumeration e = allClassObjects.elements();
		while (e.hasMoreElements()) {
			ClassObjectClientBean co = (ClassObjectClientBean) e.nextElement();
			ClassObjectClientBean next = co;
			while (true) {
				if (next.getId().equals(base.getId())) {
					names.add(co.getName());
					break;
				}
				ClassObjectClientBean superClass = next.getSuperClass(this);
				// A root either has no superclass or names itself as its superclass. Both cases
				// end the climb, so the loop stops at the root.
				if (superClass == null || superClass.getId().equals(next.getId()))
					break;
				next = superClass;
			}
		}
		return names.toArray(new String[names.size()]);
	}

	public boolean isFolder(SuperObjectClientBean object) {
		return object instanceof FolderObjectClientBean;
	}

	public boolean isDocument(GlobalObjectClientBean object) {
		return object instanceof ContentInterface;
	}

	public boolean isWorldGroup(long id) {
		return id == WORLDGROUP_ID;
	}

	public boolean isWorldGroup(DirectoryObjectClientBean directoryObject) throws Exception {
		// Needs both a group bean and the world group id; a user bean with that id does not count.
		return directoryObject instanceof DirectoryGroupObjectClientBean && isWorldGroup(directoryObject.getId().longValue());
	}

	/* **********************    object ids ********************** */

	/**
	 * Hands out the next object id. A new block is reserved from the RoiSequenceIdEntity when the
	 * current one is used up.
	 */
	public Long getSequenceId() throws Exception {
		// Class-level lock shared by all sessions, so two threads cannot take the same id from the
		// current block.
		synchronized (SessionController.class) {
			if (nextSequenceId > maxSequenceId) {
				DbRoiSequencePrimaryKey pk = new DbRoiSequencePrimaryKey();
				pk.setSequnceIdentifier(SEQUENCE_IDENTIFIER);
				Object ref = EJBHomeHolder.getHome("ejb/RoiSequenceIdEntity");
				RoiSequenceIdEntityHome home = (RoiSequenceIdEntityHome) PortableRemoteObject.narrow(ref, RoiSequenceIdEntityHome.class);
				// Example: with a pool size of 100 and a returned sequence value of 1000, the
				// block runs from 901 to 1000. The call after 1000 has been handed out reserves a
				// new block.
				maxSequenceId = home.findByPrimaryKey(pk).getSequenceId().longValue();
				nextSequenceId = maxSequenceId - RoiSequenceIdEntity.SEQUENCE_POOL_SIZE + 1;
			}
			// Post-increment returns the current id and then advances; the block is used up once
			// nextSequenceId passes maxSequenceId.
			return Long.valueOf(nextSequenceId++);
		}
	}

	/* **********************    session beans ********************** */

	public SystemSessionRemote getSystemSessionRemote() throws Exception {
		// Created once and kept. Because the field is transient, it is created again after
		// deserialisation.
		if (systemSessionRemote == null) {
			Object ref = EJBHomeHolder.getHome("ejb/SystemSession");
			SystemSessionHome home = (SystemSessionHome) PortableRemoteObject.narrow(ref, SystemSessionHome.class);
			systemSessionRemote = home.create();
		}
		return systemSessionRemote;
	}

	private RoiIndexRemote getRoiIndexRemote() throws Exception {
		// A new RoiIndex bean is created on every call, unlike the cached system session bean.
		Object ref = EJBHomeHolder.getHome("ejb/RoiIndex");
		RoiIndexHome home = (RoiIndexHome) PortableRemoteObject.narrow(ref, RoiIndexHome.class);
		return home.create();
	}

	public GlobalObjectClientBean getGlobalObjectById(Long id) throws Exception {
		return getSystemSessionRemote().getGlobalObjectById(this, id);
	}

	public GlobalObjectClientBean getGlobalObjectById(long id) throws Exception {
		return getGlobalObjectById(Long.valueOf(id));
	}

	public boolean existGlobalObjectById(Long id) throws Exception {
		return getSystemSessionRemote().existGlobalObjectById(this, id);
	}

	public GlobalObjectClientBean getGlobalObjectByPrimaryKey(DbPrimaryKey pk) throws Exception {
		return getSystemSessionRemote().getGlobalObjectByPrimaryKey(this, pk);
	}

	public InternalObjectClientBean getInternalObjectById(Long id) throws Exception {
		return getSystemSessionRemote().getInternalObjectById(this, id);
	}

	public InternalObjectClientBean getInternalObjectById(long id) throws Exception {
		return getInternalObjectById(Long.valueOf(id));
	}

	public InternalObjectClientBean getInternalObjectByPrimaryKey(DbPrimaryKey pk) throws Exception {
		return getSystemSessionRemote().getInternalObjectByPrimaryKey(this, pk);
	}

	public DataBaseObjectClientBean getDataBaseObjectById(Long id) throws Exception {
		return getSystemSessionRemote().getDataBaseObjectById(this, id);
	}

	public DataBaseObjectClientBean getDataBaseObjectByPrimaryKey(DbPrimaryKey pk) throws Exception {
		return getSystemSessionRemote().getDataBaseObjectByPrimaryKey(this, pk);
	}

	public GlobalObjectClientBean getGlobalObjectByUUID(String uuid) throws Exception {
		SuperObjectClientBean object = getSuperObjectByUUID(uuid, GlobalObjectClientBean.CLASS_NAME);
		return (GlobalObjectClientBean) object;
	}

	public InternalObjectClientBean getInternalObjectByUUID(String uuid) throws Exception {
		return (InternalObjectClientBean) getSuperObjectByUUID(uuid, InternalObjectClientBean.CLASS_NAME);
	}

	public SuperObjectClientBean getSuperObjectByUUID(String uuid) throws Exception {
		// Global objects are searched first; internal objects are searched only when no global
		// object has this UUID.
		SuperObjectClientBean object = getGlobalObjectByUUID(uuid);
		return object != null ? object : getInternalObjectByUUID(uuid);
	}

	private SuperObjectClientBean getSuperObjectByUUID(String uuid, String className) throws Exception {
		// Matches the UUID attribute exactly within the named class, and the first match wins.
		SuperObjectClientBean[] objects = getSuperObjectByAttribute(this, GlobalObjectClientBean.UUID_ATTRIBUTE, uuid, false, getClassObject(className));
		return objects != null && objects.length > 0 ? objects[0] : null;
	}

	public GlobalObjectClientBean createGlobalObject(SuperObjectClientBeanDefinition def) throws Exception {
		return getSystemSessionRemote().createGlobalObject(this, def);
	}

	public InternalObjectClientBean createInternalObject(SuperObjectClientBeanDefinition def) throws Exception {
		return getSystemSessionRemote().createInternalObject(this, def);
	}

	public DataBaseObjectClientBean createDataBaseObject(SuperObjectClientBeanDefinition def) throws Exception {
		return getSystemSessionRemote().createDataBaseObject(this, def);
	}

	public SuperObjectClientBean createSuperObject(SuperObjectClientBeanDefinition def) throws Exception {
		return getSystemSessionRemote().createSuperObject(this, def);
	}

	public void updateDataBaseObject(SuperObjectClientBeanDefinition def, ClassObjectClientBean classObject) throws Exception {
		getSystemSessionRemote().updateDataBaseObject(this, def, classObject);
	}

	public Long findClassIdByAttribute(String attributeName, Long classId) throws Exception {
		return getSystemSessionRemote().findClassIdByAttribute(this, attributeName, classId);
	}

	public Hashtable getAllAttributesFromClassId(Long classId) throws Exception {
		return getSystemSessionRemote().getAllAttributesFromClassId(this, classId);
	}

	public ClassObjectClientBean getRootClassObjectFromClassId(Long classId) throws Exception {
		return getSystemSessionRemote().getRootClassObjectFromClassId(this, classId);
	}

	public void reInitStartup() throws Exception {
		getSystemSessionRemote().reInitStartup(this);
	}

	public FolderObjectClientBean getRootFolder() throws Exception {
		return getSystemSessionRemote().getRootFolder(this);
	}

	public FolderObjectClientBean getRealRootFolder() throws Exception {
		return getSystemSessionRemote().getRootFolder(this);
	}

	public GlobalObjectClientBean findGlobalObjectByPath(String path) throws Exception {
		return getSystemSessionRemote().findGlobalObjectByPath(this, path);
	}

	public GlobalObjectClientBean findGlobalObjectByPath(FolderObjectClientBean folder, String path) throws Exception {
		return getSystemSessionRemote().findGlobalObjectByPath(this, folder, path);
	}

	public GlobalObjectClientBean findGlobalObjectByPathFromRoot(String path) throws Exception {
		return getSystemSessionRemote().findGlobalObjectByPathFromRoot(this, path);
	}

	/**
	 * A number is taken as an object id, anything else as a path.
	 */
	public GlobalObjectClientBean findGlobalObjectByPathOrId(String pathOrId) throws Exception {
		Long id = toId(pathOrId);
		// Example: "42" and " 42 " both go to getGlobalObjectById(42), while "Public/Reports" does
		// not parse and is treated as a path.
		return id != null ? getGlobalObjectById(id) : findGlobalObjectByPath(pathOrId);
	}

	public GlobalObjectClientBean findGlobalObjectByPathOrIdNoLookup(String pathOrId) throws Exception {
		Long id = toId(pathOrId);
		return id != null ? getGlobalObjectById(id) : getSystemSessionRemote().findGlobalObjectByPathNoLookup(this, pathOrId);
	}

	public GlobalObjectClientBean findGlobalObjectByPathNoLookup(FolderObjectClientBean folder, String path) throws Exception {
		return getSystemSessionRemote().findGlobalObjectByPathNoLookup(this, folder, path);
	}

	private static Long toId(String pathOrId) {
		try {
			// trim allows surrounding spaces, and "-5" parses to -5. A null argument throws
			// NullPointerException from trim instead of returning null.
			return Long.valueOf(pathOrId.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public SuperObjectClientBean[] getSuperObjectByAttribute(SessionController sessionController, String attributeName, Object value, boolean ignoreCase,
			ClassObjectClientBean classObject) throws Exception {
		return getSystemSessionRemote().getSuperObjectByAttribute(sessionController, attributeName, value, ignoreCase, classObject);
	}

	public SuperObjectClientBean[] getSuperObjectByAttributes(SessionController sessionController, ClassObjectClientBean classObject, String[] attributeNames,
			Object[] values, int[] operators, boolean[] ignoreCase, int[] clauses, String[] sortAttributes, int[] sortOrders) throws Exception {
		return getSystemSessionRemote().getSuperObjectByAttributes(sessionController, classObject, attributeNames, values, operators, ignoreCase, clauses,
				sortAttributes, sortOrders, -1);
	}

	private SuperObjectClientBean getFirstByName(String className, String attributeName, String name) throws Exception {
		SuperObjectClientBean[] objects = getSuperObjectByAttribute(this, attributeName, name, false, getClassObject(className));
		// Returns the first of possibly several matches, or null when there is none.
		return objects != null && objects.length > 0 ? objects[0] : null;
	}

	/**
	 * The user by login name or alias; null if there is none.
	 */
	public DirectoryUserObjectClientBean getUserByName(String userName) throws Exception {
		// An alias maps to a distinguished name. A null result means the name is not an alias, so
		// the name itself is used.
		String distinguishedName = getUserNameByAliasName(userName);
		if (distinguishedName == null)
			distinguishedName = userName;
		// The name is upper-cased and then matched with ignoreCase false, so "Anna" and "anna"
		// both search for "ANNA".
		return (DirectoryUserObjectClientBean) getFirstByName(DirectoryUserObjectClientBean.CLASS_NAME, DirectoryUserObjectClientBean.DISTINGUISHEDNAME_ATTRIBUTE,
				distinguishedName.toUpperCase());
	}

	public DirectoryUserObjectClientBean[] getAllDirectoryUsers() throws Exception {
		ClassObjectClientBean co = getClassObject(DirectoryUserObjectClientBean.CLASS_NAME);
		// a null value sets no condition: all users
		SuperObjectClientBean[] objects = getSuperObjectByAttribute(this, GlobalObjectClientBean.NAME_ATTRIBUTE, null, false, co);
		// A null result gives an empty array. Every element must be a user bean, or the cast
		// fails.
		DirectoryUserObjectClientBean[] users = new DirectoryUserObjectClientBean[objects == null ? 0 : objects.length];
		for (int i = 0; i < users.length; i++)
			users[i] = (DirectoryUserObjectClientBean) objects[i];
		return users;
	}

	public SuperObjectClientBean[] getSuperObjectByAttribute(SessionController sessionController, String attributeName, Object value, boolean ignoreCase,
			String operator, ClassObjectClientBean classObject) throws Exception {
		return getSystemSessionRemote().getSuperObjectByAttribute(sessionController, attributeName, value, ignoreCase, operator, classObject);
	}

	public DirectoryGroupObjectClientBean getGroupByName(String groupName) throws Exception {
		// Matches the name attribute exactly, without the upper-casing that getUserByName applies.
		return (DirectoryGroupObjectClientBean) getFirstByName(DirectoryGroupObjectClientBean.CLASS_NAME, GlobalObjectClientBean.NAME_ATTRIBUTE, groupName);
	}

	public AccessControlListObjectClientBean getAclByName(String aclName) throws Exception {
		return (AccessControlListObjectClientBean) getFirstByName(AccessControlListObjectClientBean.CLASS_NAME, GlobalObjectClientBean.NAME_ATTRIBUTE, aclName);
	}

	public PermissionBundleObjectClientBean getPermissionBundleByName(String name) throws Exception {
		return (PermissionBundleObjectClientBean) getFirstByName(PermissionBundleObjectClientBean.CLASS_NAME, GlobalObjectClientBean.NAME_ATTRIBUTE, name);
	}

	public PropertyBundleObjectClientBean getPropertyBundleByName(String name) throws Exception {
		return (PropertyBundleObjectClientBean) getFirstByName(PropertyBundleObjectClientBean.CLASS_NAME, GlobalObjectClientBean.NAME_ATTRIBUTE, name);
	}

	public DirectoryUserObjectClientBean getUnknownUserObject() {
		// Creates a new placeholder user on every call, tied to this session.
		UnknownDirectoryUserObjectClientBean user = new UnknownDirectoryUserObjectClientBean();
		user.setSessionController(this);
		return user;
	}

	public String getUserNameByAliasName(String aliasName) throws Exception {
		return getSystemSessionRemote().getUserNameByAliasName(this, aliasName);
	}

	public boolean isObjectExistant(String className, String name) throws Exception {
		return getSystemSessionRemote().isObjectExistant(this, className, name);
	}

	public DirectoryUserObjectClientBean getDirectoryUserFromEmailAddress(String emailAddress) throws Exception {
		return getSystemSessionRemote().getDirectoryUserFromEmailAddress(this, emailAddress);
	}

	public FormatObjectClientBean getFormatByFileName(String fileName) throws Exception {
		// Takes the text after the last dot: "report.final.pdf" gives "pdf". "README" and a name
		// ending in a dot both give the empty extension.
		int pos = fileName.lastIndexOf('.');
		String extension = pos >= 0 ? fileName.substring(pos + 1) : "";
		return getSystemSessionRemote().getFormatByExtension(this, extension);
	}

	public FormatObjectClientBean getFormatByMimeType(String mimeType) throws Exception {
		return getSystemSessionRemote().getFormatByMimeType(this, mimeType);
	}

	public DirectoryUserObjectClientBean createUser(UserManagerBean userManagerBean) throws Exception {
		return getSystemSessionRemote().createUser(this, userManagerBean);
	}

	public void changeCredential(String userName, String oldCredential, String newCredential) throws Exception {
		getSystemSessionRemote().changeCredential(this, userName, oldCredential, newCredential);
	}

	public void changePasswordToDes(String userName) throws Exception {
		getSystemSessionRemote().changePasswordToDes(this, userName);
	}

	/**
	 * The clear password of a user, decoded from the credential store.
	 */
	public String getDecodedSystemPassword(String userName) throws Exception {
		CredentialObject userCredential = new CredentialObject();
		userCredential.setUserName(userName);
		// The manager is chosen for a credential that holds only the user name.
		CredentialManager cm = BaseCredentialManager.getCredentialManager(userCredential);
		// Only a BaseCredentialManager can decode the password; any other manager gives null.
		if (!(cm instanceof BaseCredentialManager))
			return null;
		String ntPassword = cm.getNtPassword(this, userName);
		return ((BaseCredentialManager) cm).getDecodedNTPassword(this, ntPassword, getUserByName(userName));
	}

	public AccessControlListObjectClientBean[] getAssociatedAclsOfDirectoryUser(DirectoryUserObjectClientBean user) throws Exception {
		return getSystemSessionRemote().getAssociatedAclsOfDirectoryUser(this, user);
	}

	public AccessControlListObjectClientBean[] getAssociatedAclsOfDirectoryGroup(DirectoryGroupObjectClientBean group, boolean directOnly) throws Exception {
		return getSystemSessionRemote().getAssociatedAclsOfDirectoryGroup(this, group, directOnly);
	}

	public AssociatedGroupOfDirectoryObject[] getAssociatedGroupOfDirectoryObject(DirectoryObjectClientBean directoryObject, int depth, boolean unique)
			throws Exception {
		return getSystemSessionRemote().getAssociatedGroupOfDirectoryObject(this, directoryObject, depth, unique);
	}

	public long getAclUsedCount(AccessControlListObjectClientBean acl) throws Exception {
		return getSystemSessionRemote().getScopeAclCount(this, acl);
	}

	public void resolveAcl(AccessControlListObjectClientBean acl) throws Exception {
		// try-with-resources closes the resolver even when resolving fails.
		try (AclUserResolver resolver = new AclUserResolver(this)) {
			resolver.resolveAcl(acl);
		}
	}

	public void resolveAffectedAcls(DirectoryGroupObjectClientBean group) throws Exception {
		try (AclUserResolver resolver = new AclUserResolver(this)) {
			resolver.resolveAffectedAcls(group);
		}
	}

	public void resolveAdminAffectedAcls() throws Exception {
		AclUserResolver.resolveAdminAffectedAcls(this);
	}

	public void removeAdminAffectedAcls(DirectoryUserObjectClientBean user) throws Exception {
		AclUserResolver.removeAdminAffectedAcls(this, user);
	}

	public GlobalObjectClientBean[] getMyDeletedObjects() throws Exception {
		return getSystemSessionRemote().getMyDeletedObjects(this);
	}

	public GlobalObjectClientBean[] getAllDeletedObjects() throws Exception {
		return getSystemSessionRemote().getAllDeletedObjects(this);
	}

	/**
	 * Deleted objects stay in the recycle bin for the days the settings give.
	 */
	public Date getDeleteObjectsExpirationDate(GlobalObjectClientBean object) {
		// Example: 30 days gives 30*24*60*60*1000 = 2,592,000,000 ms, which is beyond the int
		// range. The 24L makes the product a long, so it does not overflow.
		return new Date(System.currentTimeMillis() + new RoiProperties().getRecyclingLifeTime() * 24L * 60 * 60 * 1000);
	}

	public ArrayList getEventAssistanceList(int amount) throws Exception {
		return getSystemSessionRemote().getEventAssistanceList(this, null, amount, 0);
	}

	public void setEventAssistanceEntryRead(Long objectId) throws Exception {
		getSystemSessionRemote().setEventAssistanceEntryRead(this, objectId);
	}

	public void setEventAssistanceAllRead() throws Exception {
		getSystemSessionRemote().setEventAssistanceAllRead(this);
	}

	public void eventAssistanceDeleteExpirationObjects() throws Exception {
		getSystemSessionRemote().eventAssistanceDeleteExpirationObjects(this);
	}

	public Hashtable getAllTableCount() throws Exception {
		return getSystemSessionRemote().getAllTableCount(this);
	}

	public long getFreeDBSize() throws Exception {
		return getSystemSessionRemote().getFreeDBSize(this);
	}

	public long getDBSize() throws Exception {
		return getSystemSessionRemote().getDbSize(this);
	}

	/**
	 * The size the database may grow to, in bytes, from the settings.
	 */
	public long getTotalDbSize() {
		return new RoiProperties().getTotalDbSize();
	}

	public String getDatabaseDriverName() throws Exception {
		return getSystemSessionRemote().getDatabaseDriverName(this);
	}

	/* **********************    index ********************** */

	public boolean buildIndex(int indexType, String indexCommand) throws Exception {
		// Each index call goes to a newly created RoiIndex bean, with this session as its first
		// argument.
		return getRoiIndexRemote().buildIndex(this, indexType, indexCommand);
	}

	public List<String> search(String searchTerm, int startIndex) throws Exception {
		// This two-argument form runs the search with dynParse false.
		return getRoiIndexRemote().search(this, searchTerm, startIndex, false);
	}

	public List<String> search(String searchTerm, int startIndex, boolean dynParse) throws Exception {
		return getRoiIndexRemote().search(this, searchTerm, startIndex, dynParse);
	}

	public Vector indexSearch(String searchTerm, int searchType) throws Exception {
		return getRoiIndexRemote().indexSearch(this, searchTerm, searchType, false);
	}

	public void exportIndex(String indexType, boolean flush) throws Exception {
		getRoiIndexRemote().exportIndex(this, indexType, flush);
	}

	public void exportFsIndex(String indexType, boolean flush) throws Exception {
		getRoiIndexRemote().exportFsIndex(this, flush);
	}

	public void importIndex(String indexType, boolean flush) throws Exception {
		getRoiIndexRemote().importIndex(this, indexType, flush);
	}

	public void cleanupIndexHash() throws Exception {
		getRoiIndexRemote().cleanup(this);
	}

	public void closeGlobalIndexSearch() throws Exception {
		getRoiIndexRemote().closeGlobalIndexSearch(this);
	}

	public AdvancedSearchQuery prepareAdvancedSearch(String moduleString) throws Exception {
		return getRoiIndexRemote().prepareAdvancedSearch(this, moduleString);
	}

	public List<Long> getUserAclIds(String userName) throws Exception {
		return getRoiIndexRemote().getUserAclIds(this, userName);
	}
}
