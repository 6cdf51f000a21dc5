/*
 * Authenticates clients of a configured service from SPNEGO-wrapped Kerberos or NTLM tokens, or
 * from raw NTLM messages, with settings read from MetaDb under MAIN_MODULE_MANAGEMENT/auth/. A
 * factory keeps one service's login class, password, options and NTLM switch, and getAuthenticator
 * gives out a new InternalAuthenticator per exchange, optionally wrapped by a configured class.
 * Each InternalAuthenticator takes one client token per auth call and returns the reply, moving
 * from state NONE to JGSS or NTLM until the user is verified. Its getters then give the user,
 * domain, session key and a session. Static checks test Kerberos or Netlogon settings with a test
 * account.
 */
package valdator.roi.auth;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.encrypt.ntlm.DesEncryption;
import valdator.commons.encrypt.ntlm.NTLMEncryption;
import valdator.commons.statistic.Statistic;
import valdator.commons.string.StringConverterUtils;
import valdator.commons.tuple.Pair;
import valdator.roi.auth.netlogon.NetlogonConnection;
import valdator.roi.auth.netlogon.message.NetrLogonSamLogon;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.common.BaseCredentialManager;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.CredentialConfig;
import valdator.roi.ejb.common.CredentialManager;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.CredentialPasswordBean;
import valdator.roi.ejb.common.CryptKeyController;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.RoiCredentialManager;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.statistic.SessionControllerStatistic;

import com.sun.security.jgss.ExtendedGSSContext;
import com.sun.security.jgss.InquireType;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERApplicationSpecific;
import org.bouncycastle.asn1.DEREnumerated;
import org.bouncycastle.asn1.DERGeneralString;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.ietf.jgss.GSSName;

public class AuthenticatorFactory {
	/**
	 * Which mechanism an InternalAuthenticator is in the middle of. NONE means the next token is
	 * inspected afresh by acceptPeek, and close always resets to NONE.
	 */
	private enum State {
		NONE, JGSS, NTLM
	}

	private static final Statistic stat = SessionControllerStatistic.getInstance();

	/**
	 * Root key for all settings, with each service's keys below it. For example,
	 * MAIN_MODULE_MANAGEMENT/auth/domain/Realm is the realm read in the static block.
	 */
	private static final String METADB_BASE = "MAIN_MODULE_MANAGEMENT/auth/";
	private static final String METADB_DOMAIN = "domain";

	static {
		// Set only when absent, so a value given on the JVM command line wins.
		if (System.getProperty("sun.security.spnego.msinterop") == null) {
			System.setProperty("sun.security.spnego.msinterop", "false");
		}
		// The Kerberos realm and KDC system properties are set only when both keys exist. Any
		// failure reading them is logged and class loading continues with the JVM defaults.
		try {
			MetaDb metaDb = getSessionController().getMetaDbInstance();
			String realm = metaDb.getString(METADB_BASE + METADB_DOMAIN + "/Realm");
			String kdc = metaDb.getString(METADB_BASE + METADB_DOMAIN + "/KDC");
			if (realm != null && kdc != null) {
				System.setProperty("java.security.krb5.realm", realm);
				System.setProperty("java.security.krb5.kdc", kdc);
			}
		} catch (Exception e) {
			stat.error(e);
		}
	}

	/**
	 * name is the service or module name. It is sent as module info when a user session connects
	 * and is passed to a custom authenticator. className and options go to
	 * Authentication.loginService.
	 */
	private final String name;
	private final String className;
	/**
	 * Part of the principal option before the first '/'. It is null when no login class, options
	 * or principal is set, which makes init return false and turns Kerberos off.
	 */
	private final String serviceName;
	private final String servicePass;
	private final boolean disableNtlm;
	private final Map<String, String> options;
	/**
	 * ntlmOptions and users are non-null only for factories built by the six-argument get. A
	 * non-null users map selects TestNtlm.
	 */
	private final Map<String, String> ntlmOptions;
	private final Map<String, String> users;

	/**
	 * IOException subtype for the failures the authenticators report. The Throwable-only
	 * constructor copies the cause's message so callers see it directly.
	 */
	public static class AuthException extends IOException {
		private static final long serialVersionUID = 1L;

		public AuthException(String message) {
			super(message);
		}

		public AuthException(String message, Throwable cause) {
			super(message, cause);
		}

		public AuthException(Throwable cause) {
			super(cause.getMessage(), cause);
		}
	}

	/**
	 * Per-exchange contract as InternalAuthenticator implements it: negTokenInit offers
	 * mechanisms, and auth(byte[]) is fed each client token and returns the reply. auth(String,
	 * String) runs a whole exchange in-process with a password, and the getters report the outcome
	 * once isAuthenticated is true.
	 */
	public interface Authenticator extends AutoCloseable {
		@Override
		public void close();

		public byte[] negTokenInit() throws IOException;

		public byte[] getChallenge();

		public byte[] auth(byte[] token) throws AuthException;

		public void auth(String username, String password);

		public boolean isAuthenticated();

		public String getName();

		public String getDomain();

		public SessionController getSessionController() throws AuthException;

		public byte[] getExportedSessionKey();
	}

	/**
	 * NTLM settings and hash lookup. The no-argument constructor reads the NetBIOS names, domain
	 * controller and encrypted machine password from MetaDb, falling back to EXAMPLE for the two
	 * NetBIOS names.
	 */
	private static class Ntlm {
		final String netBiosName;
		final String netBiosDomain;
		final String servicePass;
		final String domainController;
		final String domainControllerName;

		private Ntlm(String netBiosName, String netBiosDomain, String servicePass, String domainController, String domainControllerName) {
			this.netBiosName = netBiosName;
			this.netBiosDomain = netBiosDomain;
			this.servicePass = servicePass;
			this.domainController = domainController;
			this.domainControllerName = domainControllerName;
		}

		private Ntlm() {
			SessionController sc = getSessionController();
			netBiosName = MetaDbSuperCache.getSimplePropertyValue(sc, "MAIN_MODULE_MANAGEMENT/auth/NTLM/NetBiosName", "EXAMPLE");
			netBiosDomain = MetaDbSuperCache.getSimplePropertyValue(sc, "MAIN_MODULE_MANAGEMENT/auth/NTLM/NetBiosDomain", "EXAMPLE");
			servicePass = MetaDbSuperCache.getEncryptedPropertyValue(sc, "MAIN_MODULE_MANAGEMENT/auth/NTLM/ServicePass");
			domainController = MetaDbSuperCache.getSimplePropertyValue(sc, "MAIN_MODULE_MANAGEMENT/auth/NTLM/DomainController");
			domainControllerName = MetaDbSuperCache.getSimplePropertyValue(sc, "MAIN_MODULE_MANAGEMENT/auth/NTLM/NetBiosDomainController");
		}

		/**
		 * Returns the LM hash first and the NT hash second for the user. It returns null when the
		 * user's credential manager is not a BaseCredentialManager or has no hashes, and throws
		 * AuthException for an unknown user.
		 */
		protected Pair<String, String> getHashes(String userName) throws Exception {
			// First try with either netbios or dns domain name, before trying without a domain
			int backslashIndex = userName.indexOf('\\');
			int atIndex = userName.indexOf('@');
			DirectoryUserObjectClientBean dirObj = null;
			// For DOMAIN\alice or alice@REALM the bare name alice is looked up first. If that
			// finds nothing, the full string is tried as given.
			if (backslashIndex >= 0) {
				dirObj = getSessionController().getUserByName(userName.substring(backslashIndex + 1));
			} else if (atIndex >= 0) {
				dirObj = getSessionController().getUserByName(userName.substring(0, atIndex));
			}
			if (dirObj == null) {
				dirObj = getSessionController().getUserByName(userName);
			}
			if (dirObj == null) {
				throw new AuthException("User unknown: " + userName);
			}
			CredentialConfig config = BaseCredentialManager.getCredentialConfig(dirObj.getCredentialManager());
			CredentialManager cm = BaseCredentialManager.getCredentialManager(config);
			if (cm instanceof BaseCredentialManager) {
				CredentialObject credential = new CredentialObject();
				credential.setUserName(dirObj.getName());
				// The hashes come from the credential manager configured for this directory user
				// and are read over a fresh database connection, which try-with-resources closes.
				try (Connection conn = new ConnectionUtils().getConnection()) {
					CredentialPasswordBean cpb = ((BaseCredentialManager) cm).getPasswordHashes(conn, credential);
					if (cpb != null) {
						return new Pair<>(cpb.getLmHash(), cpb.getNtlmHash());
					}
				}
			}
			return null;
		}
	}

	/**
	 * Ntlm variant whose settings come from ntlmOptions instead of MetaDb and whose hashes are
	 * computed from the clear passwords in users. An unknown user yields null, so ntlmAuth fails
	 * without a lookup exception.
	 */
	private class TestNtlm extends Ntlm {

		private TestNtlm() {
			super(ntlmOptions.get("netBiosName"), ntlmOptions.get("netBiosDomain"), ntlmOptions.get("servicePass"),
					ntlmOptions.get("domainController"), ntlmOptions.get("domainControllerName"));
		}

		@Override
		protected Pair<String, String> getHashes(String username) {
			String password = users.get(username);
			if (password == null) {
				return null;
			}
			return new Pair<>(new DesEncryption().getBaseDESPassword(password),
					StringConverterUtils.toHexString(new NTLMEncryption().getNTLMHash(password)));
		}
	}

	/**
	 * Holds the state of one conversation (state, buffered fragment, challenge, user fields,
	 * Kerberos context), so one instance serves one client exchange.
	 */
	public class InternalAuthenticator implements Authenticator {

		private final Ntlm ntlm;
		/**
		 * Kerberos service login and acceptor context, created lazily by init and disposed by
		 * close. It is null whenever no Kerberos exchange is live.
		 */
		private Authentication.Identity service;
		private State state = State.NONE;
		/**
		 * Bytes of a token that did not parse, kept by acceptPeek and prepended to the next token
		 * passed to auth.
		 */
		private byte[] buffer;
		/**
		 * Challenge of the last Type 2 message. Every NTLM response check and the Netlogon call
		 * use it, so ntlmChallenge must run on this instance before ntlmAuth.
		 */
		private byte[] challenge;
		private byte[] exportedSessionKey;
		private boolean authenticated;
		private String userName, userDomain, userWorkstation;
		private SessionController sessionController;

		private InternalAuthenticator(Ntlm ntlm) {
			this.ntlm = ntlm;
		}

		/**
		 * Closing on every result drops the Kerberos login and resets state to NONE, so a later
		 * auth call starts a fresh negotiation.
		 */
		private void setAuthenticated(boolean authenticated) {
			this.authenticated = authenticated;
			close();
		}

		@Override
		public boolean isAuthenticated() {
			return authenticated;
		}

		@Override
		public String getName() {
			return userName;
		}

		@Override
		public String getDomain() {
			return userDomain;
		}

		@Override
		public byte[] getChallenge() {
			return challenge;
		}

		@Override
		public byte[] getExportedSessionKey() {
			return exportedSessionKey;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void finalize() {
			close();
		}

		/**
		 * Each release step is guarded separately, so a failing dispose still lets logout run. A
		 * second close does nothing more because service is null by then.
		 */
		@Override
		public void close() {
			state = State.NONE;
			if (service != null) {
				try {
					service.context.dispose();
				} catch (Exception e) {
					stat.warning(e);
				}
				try {
					service.loginContext.logout();
				} catch (Exception e) {
					stat.warning(e);
				}
				service = null;
			}
		}

		/**
		 * Offers both Kerberos OIDs, plus NTLMSSP unless it is disabled, when a service login
		 * works. Without Kerberos it offers NTLMSSP alone, and it throws when neither is possible.
		 * init itself throws if a configured service login fails.
		 */
		@Override
		public byte[] negTokenInit() throws IOException {
			final DERSequence mechTypes;
			if (init()) {
				if (disableNtlm) {
					mechTypes = Authentication.buildSequence(
							// kerberos 5
							new DERObjectIdentifier("1.2.840.113554.1.2.2"),
							// kerberos 5 ms
							new DERObjectIdentifier("1.2.840.48018.1.2.2"));
				} else {
					mechTypes = Authentication.buildSequence(
							// kerberos 5
							new DERObjectIdentifier("1.2.840.113554.1.2.2"),
							// kerberos 5 ms
							new DERObjectIdentifier("1.2.840.48018.1.2.2"),
							// NTLMSSP
							new DERObjectIdentifier("1.3.6.1.4.1.311.2.2.10"));
				}
			} else {
				if (disableNtlm) {
					throw new AuthException("No available authentication mechanisms");
				}
				mechTypes = Authentication.buildSequence(
						// NTLMSSP
						new DERObjectIdentifier("1.3.6.1.4.1.311.2.2.10"));
			}
			// negHints carries a fixed hintName under tag 0. It goes into tag 3 of NegTokenInit,
			// next to mechTypes in tag 0.
			DERSequence negHints = Authentication.buildSequence(new DERTaggedObject(
					0,
					new DERGeneralString("not_defined_in_RFC4178@please_ignore")));
			DERSequence negTokenInit = Authentication.buildSequence(
					new DERTaggedObject(0, mechTypes), new DERTaggedObject(3, negHints));
			// GSS-API initial-token framing: an application [0] object holding the SPNEGO OID and
			// the NegTokenInit under context tag 0.
			ASN1EncodableVector appSpec = new ASN1EncodableVector();
			// SPNEGO
			appSpec.add(new DERObjectIdentifier("1.3.6.1.5.5.2"));
			appSpec.add(new DERTaggedObject(0, negTokenInit));
			DERApplicationSpecific token = new DERApplicationSpecific(0, appSpec);
			return token.getEncoded();
		}

		/**
		 * Reply that only picks a mechanism: negState 1 (accept-incomplete) and supportedMech,
		 * under context tag 1 with no inner token. acceptPeek uses it when the client's first
		 * mechanism cannot be served but NTLMSSP appears later in its list.
		 */
		private byte[] negTokenTarg(String supportedMechId) throws IOException {
			DEREnumerated negState = new DEREnumerated(1);
			DERObjectIdentifier supportedMech = new DERObjectIdentifier(supportedMechId);
			DERSequence negTokenTarg = Authentication.buildSequence(
					new DERTaggedObject(0, negState),
					new DERTaggedObject(1, supportedMech));
			ASN1EncodableVector appSpec = new ASN1EncodableVector();
			// SPNEGO
			appSpec.add(new DERObjectIdentifier("1.3.6.1.5.5.2"));
			appSpec.add(new DERTaggedObject(1, negTokenTarg));
			DERApplicationSpecific token = new DERApplicationSpecific(0, appSpec);
			return token.getEncoded();
		}

		@Override
		public byte[] auth(byte[] token) throws AuthException {
			// Reset so that a failing or unfinished round never reports an earlier success.
			authenticated = false;
			// A fragment buffered by acceptPeek is joined with this token. For example, 300
			// buffered bytes plus 200 new bytes give one 500-byte token.
			if (buffer != null) {
				byte[] concatenated = new byte[buffer.length + token.length];
				System.arraycopy(buffer, 0, concatenated, 0, buffer.length);
				System.arraycopy(token, 0, concatenated, buffer.length, token.length);
				buffer = null;
				token = concatenated;
			}
			try {
				// Raw NTLM Type 1 or Type 3 messages are handled first, in any state. Otherwise
				// the state picks the SPNEGO handler.
				byte[] response = ntlmDetect(token);
				if (response != null) {
					if (disableNtlm) {
						throw new AuthException("NTLM not allowed");
					}
					return response;
				}
				switch (state) {
				case NONE:
					return acceptPeek(token);
				case JGSS:
					return acceptJgss(token);
				case NTLM:
					return acceptNtlm(token);
				default:
					throw new AuthException("Invalid state: " + state);
				}
			} catch (AuthException e) {
				close();
				stat.error().exception(e).send("Authentication failed");
				throw e;
			} catch (Exception e) {
				close();
				stat.error().exception(e).send("Authentication failed");
				throw new AuthException(e);
			}
		}

		@Override
		public void auth(String username, String password) {
			try {
				if (init()) {
					// With Kerberos, a client context is looped against auth(byte[]) until the
					// client has no more tokens. On success,
					// RoiCredentialManager.updatePasswordHashes receives the username and
					// password.
					Authentication.Identity client = Authentication.loginClient(service, username, password);
					byte[] token = new byte[0];
					while (token != null) {
						final byte[] clientInToken = token;
						token = Authentication.inContext(client.loginContext, () -> client.context.initSecContext(clientInToken, 0, clientInToken.length));
						if (token != null) {
							token = auth(token);
						}
					}
					if (authenticated) {
						RoiCredentialManager.updatePasswordHashes(username, password);
					}
				} else {
					// Without Kerberos, jcifs builds a Type 1, 2 and 3 exchange from the
					// configured NetBIOS domain and a fixed workstation name. Each message reaches
					// ntlmDetect through auth.
					String domain = ntlm.netBiosDomain;
					String workstation = "TESTWORKSTATION";
					Type1Message t1m = new Type1Message(Type1Message.getDefaultFlags(), domain, workstation);
					Type2Message t2m = new Type2Message(auth(t1m.toByteArray()));
					Type3Message t3m = new Type3Message(t2m, password, domain, username, workstation, 0);
					auth(t3m.toByteArray());
				}
			} catch (Exception e) {
				stat.debug(e);
			}
		}

		@Override
		public SessionController getSessionController() throws AuthException {
			// Connects a session for the authenticated user on first use and caches it. It throws
			// when called before authentication has succeeded.
			if (sessionController == null) {
				if (!authenticated) {
					throw new AuthException("Not authenticated");
				}
				CredentialObject credential = new CredentialObject();
				credential.setUserName(userName, userDomain);
				credential.setModulInfo(name);
				credential.setAuthInterface(new ServiceAuthInterface());
				try {
					sessionController = SessionController.connect(credential);
				} catch (Exception e) {
					throw new AuthException(e);
				}
			}
			return sessionController;
		}

		/**
		 * Returns false when Kerberos is not configured, and true when a service login exists or
		 * can be made now. A failed login throws instead of returning false.
		 */
		private boolean init() throws AuthException {
			if (serviceName == null) {
				return false;
			}
			if (service != null) {
				return true;
			}
			try {
				service = Authentication.loginService(serviceName, servicePass, className, options);
				return true;
			} catch (Exception e) {
				throw new AuthException(e);
			}
		}

		/**
		 * Tries the token as a raw NTLM Type 1 message, then as a Type 3 message. Parse errors
		 * mean it is neither, and null lets SPNEGO handling continue.
		 */
		private byte[] ntlmDetect(byte[] token) throws Exception {
			// Is this a type 1 NTLM message?
			Type1Message t1m = null;
			try {
				t1m = new Type1Message(token);
			} catch (IOException e) {
				// ignore, expected
			}
			if (t1m != null) {
				return ntlmChallenge(t1m, false);
			}
			// Is this a type 3 NTLM message?
			Type3Message t3m = null;
			try {
				t3m = new Type3Message(token);
			} catch (IOException e) {
				// ignore, expected
			}
			if (t3m != null) {
				return ntlmAuth(t3m, false);
			}
			return null;
		}

		/**
		 * Passes the token to the service context under its login subject. Once established, the
		 * client name is split at the last '@' into user and realm (no '@' leaves the domain
		 * null), and the user is marked authenticated. The reply may be null when nothing more
		 * needs sending.
		 */
		private byte[] acceptJgss(final byte[] token) throws Exception {
			byte[] response = Authentication.inContext(service.loginContext, () -> service.context.acceptSecContext(token, 0, token.length));
			if (service.context.isEstablished()) {
				GSSName srcName = service.context.getSrcName();
				String fullName = srcName.toString();
				int atIndex = fullName.lastIndexOf("@");
				if (atIndex < 0) {
					userDomain = null;
					userName = fullName;
				} else {
					userDomain = fullName.substring(atIndex + 1);
					userName = fullName.substring(0, atIndex);
				}
				logSuccess("Kerberos");
				// The Kerberos session key is read through the JDK's ExtendedGSSContext. A null
				// key leaves exportedSessionKey unset.
				Key key = (Key) ((ExtendedGSSContext) service.context).inquireSecContext(InquireType.KRB5_GET_SESSION_KEY);
				if (key != null) {
					exportedSessionKey = key.getEncoded();
				}
				setAuthenticated(true);
			}
			return response;
		}

		/**
		 * Handles the first SPNEGO token: it checks the SPNEGO OID, then chooses NTLM if that is
		 * the client's first mechanism and allowed. Failing that, it uses Kerberos when
		 * configured, then requests NTLM if the client listed it later, and otherwise rejects.
		 */
		private byte[] acceptPeek(byte[] token) throws Exception {
			DERApplicationSpecific appSpec;
			try {
				appSpec = Authentication.cast(Authentication.parse(token), DERApplicationSpecific.class);
			} catch (IOException e) {
				// An unparseable non-empty token is taken as a first fragment. It is kept, and an
				// empty reply asks the caller to pass the next piece to auth.
				if (token != null && token.length > 0) {
					// Maybe we got more fragments? Buffer
					stat.debug().send(e);
					buffer = token;
					return new byte[0];
				}
				throw e;
			}
			// 16 is the universal SEQUENCE tag
			DERSequence seq = Authentication.cast(appSpec.getObject(16), DERSequence.class);
			DERObjectIdentifier oid = Authentication.get(seq, 0, DERObjectIdentifier.class);
			// SPNEGO?
			if (!"1.3.6.1.5.5.2".equals(oid.getId())) {
				throw new AuthException("Not SPNEGO");
			}
			DERSequence negTokenInit = Authentication.getTag(seq, 0, DERSequence.class);
			DERSequence mechTypes = Authentication.getTag(negTokenInit, 0, DERSequence.class);
			DERObjectIdentifier preferredMechOid = Authentication.get(mechTypes, 0, DERObjectIdentifier.class);
			// NTLM?
			if ("1.3.6.1.4.1.311.2.2.10".equals(preferredMechOid.getId()) && !disableNtlm) {
				// The NTLM Type 1 message travels as mechToken, context tag 2 of NegTokenInit.
				DEROctetString type1 = Authentication.getTag(negTokenInit, 2, DEROctetString.class);
				return ntlmChallenge(new Type1Message(type1.getOctets()), true);
			}
			// Kerberos?
			if (init()) {
				// Kerberos is tried for any other first mechanism. State JGSS sends later tokens
				// straight to acceptJgss.
				state = State.JGSS;
				return acceptJgss(token);
			}
			// Maybe we can agree on NTLM after all?
			if (!disableNtlm) {
				// Starts at 1 because index 0, the preferred mechanism, was already checked above.
				for (int i = 1; i < mechTypes.size(); i++) {
					if ("1.3.6.1.4.1.311.2.2.10".equals(Authentication.get(mechTypes, i, DERObjectIdentifier.class).getId())) {
						return negTokenTarg("1.3.6.1.4.1.311.2.2.10");
					}
				}
			}
			throw new AuthException("Mechanism not supported: " + preferredMechOid.getId());
		}

		/**
		 * Creates the Type 2 challenge for the configured NetBIOS domain and name, keeps its
		 * challenge bytes and sets state NTLM. Under SPNEGO, the Type 2 message goes in
		 * responseToken (tag 2) of a NegTokenResp with negState 1 and NTLMSSP as supportedMech.
		 */
		private byte[] ntlmChallenge(Type1Message t1m, boolean gssApi) throws IOException {
			state = State.NTLM;
			Type2Message t2m = Authentication.ntlmChallenge(t1m, ntlm.netBiosDomain, ntlm.netBiosName);
			this.challenge = t2m.getChallenge();
			if (gssApi) {
				return new DERTaggedObject(
						1, Authentication.buildSequence(
								new DERTaggedObject(0, new DEREnumerated(1)),
								new DERTaggedObject(1, new DERObjectIdentifier("1.3.6.1.4.1.311.2.2.10")),
								new DERTaggedObject(2, new DEROctetString(t2m.toByteArray())))).getEncoded();
			}
			return t2m.toByteArray();
		}

		/**
		 * Expects a NegTokenResp under context tag 1 and takes the Type 3 message from its
		 * responseToken, tag 2.
		 */
		private byte[] acceptNtlm(byte[] token) throws Exception {
			DERTaggedObject obj = Authentication.cast(Authentication.parse(token), DERTaggedObject.class);
			DERSequence negTokenTarg = Authentication.get(obj, 1, DERSequence.class);
			DEROctetString type3 = Authentication.getTag(negTokenTarg, 2, DEROctetString.class);
			return ntlmAuth(new Type3Message(type3.getOctets()), true);
		}

		/**
		 * User, domain and workstation are recorded from the Type 3 message before checking, so
		 * logs and errors can name them. No stored hashes means failure. Under SPNEGO, success is
		 * answered with negState 0 (accept-completed); raw NTLM gets an empty array.
		 */
		private byte[] ntlmAuth(Type3Message t3m, boolean gssApi) throws Exception {
			userWorkstation = t3m.getWorkstation();
			userDomain = t3m.getDomain();
			userName = t3m.getUser();
			Pair<String, String> hashes = ntlm.getHashes(userName);
			if (hashes != null) {
				try {
					setAuthenticated(authNtlm(t3m, hashes.getFirst(), hashes.getSecond()));
				} catch (Exception e) {
					throw new AuthException("Authentication failed for " + userName + "@" + userDomain + " on " + userWorkstation, e);
				}
			}
			if (!authenticated) {
				throw new AuthException("Authentication failed for " + userName + "@" + userDomain + " on " + userWorkstation);
			}
			if (gssApi) {
				return new DERTaggedObject(
						1, Authentication.buildSequence(new DERTaggedObject(0, new DEREnumerated(0)))).getEncoded();
			}
			return new byte[0];
		}

		/**
		 * @return True, if authentication was successful
		 */
		private boolean authNtlm(Type3Message t3m, String lmHash, String ntlmHash) throws Exception {
			// Checks run in order: domain controller pass-through, NTLMv2, NTLM2 session response,
			// plain NT response, then LM. The last three succeed with a warning, and only a
			// complete miss logs a failure.
			if (authNtlmPassThrough(t3m)) {
				logSuccess("NTLM pass-through");
				return true;
			}
			byte[] ntResponse = t3m.getNTResponse();
			byte[] lmResponse = t3m.getLMResponse();
			// An empty NT response is refused outright instead of falling through to the hash
			// comparisons.
			if (ntResponse == null || ntResponse.length == 0) {
				throw new AuthException("Invalid NTLM response (missing password)");
			}
			String ntResponseHex = StringConverterUtils.toHexString(ntResponse);
			if (authNtlmv2(t3m, ntResponseHex, ntlmHash)) {
				logSuccess("NTLMv2");
				return true;
			}
			byte[] nTOWFv1 = StringConverterUtils.toByte(ntlmHash);
			// NTLM2 session response: the first 8 bytes of the LM response field act as the client
			// nonce, combined with the server challenge and the NT hash.
			if (lmResponse.length >= 8 && ntResponseHex.equals(
					StringConverterUtils.toHexString(NtlmPasswordAuthentication.getNTLM2Response(nTOWFv1, challenge, lmResponse))
					)) {
				logWarn("NTLM");
				return true;
			}
			String ntlmPassword = StringConverterUtils.toHexString(NTLMEncryption.encryptFromHash(ntlmHash, challenge));
			if (ntResponseHex.equals(ntlmPassword)) {
				logWarn("NT");
				return true;
			}
			// With no LM hash, lmPassword is null and equals returns false, so the LM check never
			// matches.
			String lmPassword = (lmHash == null) ? null : StringConverterUtils.toHexString(new DesEncryption().getDesEncodedPasswordFromBase(lmHash, challenge));
			if (ntResponseHex.equals(lmPassword)) {
				logWarn("LM");
				return true;
			}
			logFailure("NTLM");
			return false;
		}

		/**
		 * @return True, if authentication was successful
		 */
		private boolean authNtlmv2(Type3Message t3m, String ntResponseHex, String ntlmHash) throws Exception {
			// NTLMv2 responses depend on the domain string, so the check runs with the domain as
			// sent and again upper-cased. Whichever form matched is used for the session base key.
			String domain = userDomain;
			if (!ntResponseHex.equals(NTLMEncryption.getCompletePasswordHash(ntResponseHex, userName, ntlmHash, userDomain, challenge, false))) {
				domain = domain.toUpperCase();
				if (!ntResponseHex.equals(NTLMEncryption.getCompletePasswordHash(ntResponseHex, userName, ntlmHash, domain, challenge, false))) {
					return false;
				}
			}
			// The session base key serves as the key exchange key, which setSessionKey may combine
			// with the Type 3 session key field.
			byte[] keyExchangeKey = NTLMEncryption.getSessionBaseKey(ntResponseHex, ntlmHash, userName, domain);
			setSessionKey(t3m, keyExchangeKey);
			return true;
		}

		/**
		 * @return True, if authentication was successful
		 */
		private boolean authNtlmPassThrough(Type3Message t3m) {
			// Sends the client's responses and this authenticator's challenge to the domain
			// controller over Netlogon, using the machine account. Status 0 means accepted, and
			// the reply's user session key is RC4-decrypted with the Netlogon session key. Any
			// error is logged and treated as not verified, so the local checks still run.
			String domainController = ntlm.domainController;
			String domainControllerName = ntlm.domainControllerName;
			String domainName = ntlm.netBiosDomain;
			String serviceMachineName = ntlm.netBiosName;
			String servicePass = ntlm.servicePass;
			// Without a machine password, pass-through is skipped.
			if (servicePass == null) {
				return false;
			}
			try (NetlogonConnection conn = new NetlogonConnection(domainController, domainControllerName, domainName, serviceMachineName, servicePass)) {
				NetrLogonSamLogon nlsl = conn.logon(userDomain, userName, userWorkstation, challenge, t3m.getNTResponse(), t3m.getLMResponse());
				if (nlsl.getStatus() == 0) {
					setSessionKey(t3m, NTLMEncryption.decryptRc4(conn.getSessionKey(), nlsl.getNetlogonValidationSamInfo().getUserSessionKey()));
					return true;
				}
			} catch (Exception e) {
				stat.error(e);
			}
			return false;
		}

		private void setSessionKey(Type3Message t3m, byte[] keyExchangeKey) throws InvalidKeyException, ShortBufferException, NoSuchAlgorithmException, NoSuchPaddingException {
			// When the flag test holds, getExportedSessionKey derives the exported key from the
			// key exchange key and the Type 3 session key field. Otherwise the key exchange key
			// itself is exported.
			if (t3m.getFlag(Type3Message.NTLMSSP_NEGOTIATE_KEY_EXCH) && t3m.getFlag(Type3Message.NTLMSSP_NEGOTIATE_SIGN) || t3m.getFlag(Type3Message.NTLMSSP_NEGOTIATE_SEAL)) {
				exportedSessionKey = NTLMEncryption.getExportedSessionKey(keyExchangeKey, t3m.getSessionKey());
			} else {
				exportedSessionKey = keyExchangeKey;
			}
		}

		private void logSuccess(String mech) {
			stat.debug("User " + userName + "@" + userDomain + " authenticated successfully using " + mech);
		}

		/**
		 * Besides the per-user warning, a sticky notice under the key OBSOLETE_AUTH_MECHANISM is
		 * sent.
		 */
		private void logWarn(String mech) {
			stat.warning("User " + userName + "@" + userDomain + " authenticated successfully using " + mech);
			stat.warning().sticky("OBSOLETE_AUTH_MECHANISM").send("At least one client is using an obsolete authentication mechanism. This is not only insecure but can also lead to SMB connection problems. Please check the log for affected clients.");
		}

		private void logFailure(String mech) {
			stat.debug("User " + userName + "@" + userDomain + " failed to authenticate using " + mech);
		}
	}

	private AuthenticatorFactory(String name, String className, String servicePass, boolean disableNtlm, Map<String, String> options, Map<String, String> ntlmOptions, Map<String, String> users) {
		this.name = name;
		this.className = className;
		this.servicePass = servicePass;
		this.disableNtlm = disableNtlm;
		this.options = options;
		this.ntlmOptions = ntlmOptions;
		this.users = users;
		// serviceName is the principal option up to its first '/', so HTTP/server gives HTTP. The
		// principal must therefore contain '/'.
		if (className != null && options != null) {
			String principal = options.get("principal");
			if (principal != null) {
				int separatorIndex = principal.indexOf('/');
				serviceName = principal.substring(0, separatorIndex);
				return;
			}
		}
		serviceName = null;
	}

	/**
	 * Reads the service's Class, ServicePass (passed through CryptKeyController.tryDecrypt),
	 * DisableNtlm (default false) and every entry under options from MetaDb. ntlmOptions and users
	 * are null, so NTLM settings also come from MetaDb.
	 */
	public static AuthenticatorFactory get(String service) {
		MetaDb metaDb = getSessionController().getMetaDbInstance();
		String className = metaDb.getString(METADB_BASE + service + "/Class");
		String servicePass = new CryptKeyController().tryDecrypt(metaDb.getString(METADB_BASE + service + "/ServicePass"), "metadb", getSessionController());
		boolean disableNtlm = metaDb.getBoolean(METADB_BASE + service + "/DisableNtlm", false);
		Map<String, String> options = new HashMap<>();
		String[] keys = metaDb.listSimplePropertyEntry(METADB_BASE + service + "/options");
		if (keys != null) {
			for (String key : keys) {
				options.put(key, metaDb.getString(METADB_BASE + service + "/options/" + key));
			}
		}
		return new AuthenticatorFactory(service, className, servicePass, disableNtlm, options, null, null);
	}

	/**
	 * Builds a factory from given values with NTLM always allowed. A non-null users map switches
	 * its authenticators to TestNtlm, with ntlmOptions as the settings.
	 */
	public static AuthenticatorFactory get(String name, String className, String servicePass, Map<String, String> options, Map<String, String> ntlmOptions, Map<String, String> users) {
		return new AuthenticatorFactory(name, className, servicePass, false, options, ntlmOptions, users);
	}

	/**
	 * Creates a new authenticator on each call. If AuthenticatorClass is set, that class needs a
	 * public (Authenticator, String) constructor and receives the internal authenticator and the
	 * service name. Any failure to load it falls back to the internal authenticator.
	 */
	public Authenticator getAuthenticator() throws AuthException {
		Authenticator internal = (users == null) ? new InternalAuthenticator(new Ntlm()) : new InternalAuthenticator(new TestNtlm());
		String authenticatorClass = MetaDbSuperCache.getSimplePropertyValue(getSessionController(), "MAIN_MODULE_MANAGEMENT/auth/AuthenticatorClass");
		if (authenticatorClass != null) {
			try {
				return (Authenticator) Class.forName(authenticatorClass).getConstructor(Authenticator.class, String.class).newInstance(internal, name);
			} catch (Exception e) {
				stat.error().exception(e).send("Could not instantiate custom authenticator class: " + authenticatorClass);
				return internal;
			}
		}
		return internal;
	}

	/**
	 * Service-level session used for MetaDb access, unlike the per-user session that
	 * InternalAuthenticator.getSessionController connects.
	 */
	private static SessionController getSessionController() {
		return SessionControllerAdmin.getService(AuthenticatorFactory.class);
	}

	/**
	 * Tests a MetaDb-configured service by running a full Kerberos exchange between a test user
	 * and the service account.
	 */
	public static void checkKerberos(String name, String testUser, String testPass) throws AuthException {
		get(name).checkKerberos(testUser, testPass);
	}

	/**
	 * Separate messages tell whether the service login, the test user login, the token exchange or
	 * the final establishment failed. Mutual authentication is requested, so both contexts must
	 * end established.
	 */
	private void checkKerberos(String testUser, String testPass) throws AuthException {
		Authentication.Identity service;
		try {
			service = Authentication.loginService(serviceName, servicePass, className, options);
		} catch (Exception e) {
			throw new AuthException("Service account login failed: " + e.getMessage(), e);
		}
		Authentication.Identity client;
		try {
			client = Authentication.loginClient(service, testUser, testPass);
		} catch (Exception e) {
			throw new AuthException("Test user login failed: " + e.getMessage(), e);
		}
		try {
			client.context.requestMutualAuth(true);
			byte[] token = new byte[0];
			// Tokens pass between the client and service contexts until either side returns null.
			while (token != null) {
				final byte[] clientInToken = token;
				token = Authentication.inContext(client.loginContext, () -> client.context.initSecContext(clientInToken, 0, clientInToken.length));
				if (token != null) {
					final byte[] serverInToken = token;
					token = Authentication.inContext(service.loginContext, () -> service.context.acceptSecContext(serverInToken, 0, serverInToken.length));
				}
			}
		} catch (Exception e) {
			throw new AuthException("Client/server authentication failed: " + e.getMessage(), e);
		}
		if (!service.context.isEstablished()) {
			throw new AuthException("Client failed to authenticate to server");
		}
		if (!client.context.isEstablished()) {
			throw new AuthException("Server failed to authenticate to client");
		}
	}

	/**
	 * Builds Type 1, 2 and 3 messages locally for the test user and asks the domain controller to
	 * verify them. A nonzero status is reported with the SmbException message for that status.
	 */
	public static void checkNtlmPassThrough(String netBiosDomain, String netBiosName, String netBiosDomainController, String domainController, String servicePass, String testUser, String testPass) throws IOException {
		String workstation = "TESTWORKSTATION";
		Type1Message t1m = new Type1Message(Type1Message.getDefaultFlags(), netBiosDomain, workstation);
		Type2Message t2m = Authentication.ntlmChallenge(t1m, netBiosDomain, netBiosName);
		Type3Message t3m = new Type3Message(t2m, testPass, netBiosDomain, testUser, workstation, 0);
		int status;
		try (NetlogonConnection conn = new NetlogonConnection(domainController, netBiosDomainController, netBiosDomain, netBiosName, servicePass)) {
			status = conn.logon(netBiosDomain, testUser, workstation, t2m.getChallenge(), t3m.getNTResponse(), t3m.getLMResponse()).getStatus();
		} catch (Exception e) {
			throw new AuthException("Service account login failed: " + e.getMessage(), e);
		}
		if (status != 0) {
			Exception e = new SmbException(status, false);
			throw new AuthException("Test user login failed: " + e.getMessage(), e);
		}
	}
}
