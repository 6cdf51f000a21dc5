/*
 * Joins a host to an Active Directory domain as a computer account and records the resulting
 * Kerberos and NTLM settings. `discover` must run first: it picks a domain controller, points the
 * JVM's Kerberos realm and KDC properties at it, and reads NetBIOS names and container DNs over
 * LDAP. `establish` then validates the host, derives the account names and principals through
 * `invoke`, and writes the account with a random password. `test` checks Kerberos and NTLM logins
 * against that account, `abolish` removes the account, and `install` persists the settings in one
 * transaction. All LDAP and Kerberos work goes through `inLdap`, `login` and `inContext`, which
 * run each step under a fresh Kerberos login of the configured user.
 */
package valdator.roi.statistic.action;

import valdator.commons.utils.RandomIdGenerator;
import valdator.roi.auth.Authentication;
import valdator.roi.auth.AuthenticatorFactory;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.metadb.util.MetaDbUtil;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * This class provides the functionality necessary to interact with the domain controllers of an Active Directory domain,
 * in particular to discover them, to establish and test a trust and to store this trust to the configuration.
 * <p>
 * The call to {@link #discover(String)} sets global system properties and derives information from the discovered
 * domain controller.
 * </p>
 */
public class DomainTrust {

	/**
	 * Mechanism OID used in `test` to canonicalize the client and server names and to create their
	 * GSS credentials and contexts.
	 */
	private static final String OID_SPNEGO = "1.3.6.1.5.5.2";

	public static class DomainTrustException extends Exception {

		private static final long serialVersionUID = 1L;

		public DomainTrustException(final String message) {
			super(message);
		}

		public DomainTrustException(final String message, final Throwable cause) {
			super(chain(message, cause), cause);
		}

		public DomainTrustException(final Throwable cause) {
			this(null, cause);
		}

		/**
		 * Joins the message and every non-null cause message down the cause chain with " > ". For
		 * example, "A" with causes "B" and "C" gives "A > B > C". It returns null when nothing is
		 * collected, so the `Exception` message stays null.
		 */
		private static final String chain(final String message, Throwable cause) {
			final StringBuilder messages = new StringBuilder();
			if (message != null) {
				messages.append(message);
			}
			while (cause != null) {
				final String causeMessage = cause.getMessage();
				if (causeMessage != null) {
					if (messages.length() > 0) {
						messages.append(" > ");
					}
					messages.append(causeMessage);
				}
				cause = cause.getCause();
			}
			return (messages.length() > 0) ? messages.toString() : null;
		}

	}

	/**
	 * Thrown by `test` when only the NTLM pass-through check fails after Kerberos succeeded, so
	 * callers can tell this failure apart from fatal ones.
	 */
	public static class NonFatalDomainTrustException extends DomainTrustException {

		public NonFatalDomainTrustException(final String message, final Throwable cause) {
			super(message, cause);
		}

	}

	private final String domain;
	private final String user;
	private final String pass;
	/**
	 * Base DN built from the DNS labels of the domain. For example, "corp.example.com" gives
	 * "DC=corp,DC=example,DC=com".
	 */
	private final String domainDn;

	/**
	 * Set by `discover` and read by every `inLdap` call to build the LDAP URL, so `discover` must
	 * run before any directory access.
	 */
	private InetSocketAddress dc;
	private String domainController;
	private String netBiosDomainController;
	private String netBiosDomain;
	private String computersDn;
	private String domainControllersDn;
	/**
	 * These fields and `spnPass` are set only by `invoke`, which `establish` calls. `abolish`,
	 * `test` and `install` read them.
	 */
	private String host;
	private String netBiosHost;
	private String spnValdator;
	private String spnCifs;
	private String spnHttp;
	private String spnPass;

	public DomainTrust(final String domain, String user, final String pass) throws DomainTrustException {
		this.domain = domain;
		// Normalizes the user to name@REALM so that `login` and the NTLM check in `test` can split
		// it at "@".
		this.user = fixPrincipal(user, domain);
		this.pass = pass;
		this.domainDn = Arrays.<String> stream(domain.split("\\."))
				.map(part -> "DC=" + part)
				.collect(Collectors.joining(","));
	}

	public static String guessHostName() throws SocketException, UnknownHostException, NamingException {
		// Connecting a UDP socket sends no packet; it only makes the OS choose the local address
		// used for outbound traffic, which is then reverse-resolved through PTR.
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.connect(InetAddress.getByName("8.8.8.8"), 10002);
			return reverseLookup(socket.getLocalAddress());
		}
	}

	public void discover(String domainController) throws DomainTrustException {
		if (domainController == null || domainController.isEmpty()) {
			// With no explicit controller, DNS SRV records decide. The result is ordered by
			// priority, so the first element is the lowest priority value.
			final Collection<InetSocketAddress> dcs = getDomainControllers(domain);
			if (dcs.isEmpty()) {
				throw new DomainTrustException("No domain controllers found for: " + domain);
			}
			SSOAction
					.getInstance()
					.info()
					.detail(dcs.stream().map(dc -> dc.getHostName()).collect(Collectors.joining("\n")))
					.send("Discovered " + dcs.size() + " domain controllers");
			this.dc = dcs.iterator().next();
			this.domainController = dc.getHostName();
			if (dcs.size() > 1) {
				SSOAction
						.getInstance()
						.warning("More than one domain controller discovered, using the first one: "
								+ this.domainController);
			} else {
				SSOAction.getInstance().info("Using domain controller: " + this.domainController);
			}
		} else {
			// An explicit "host:port" is split at the first colon. Without a colon the port
			// defaults to 389, and a non-numeric port throws `NumberFormatException`.
			int i = domainController.indexOf(":");
			final int port;
			if (i >= 0) {
				port = Integer.parseInt(domainController.substring(i + 1));
				domainController = domainController.substring(0, i);
			} else {
				port = 389;
			}
			this.dc = new InetSocketAddress(domainController, port);
			this.domainController = domainController;
		}
		// These system properties must be set before `inLdap` below, because the Kerberos login it
		// performs resolves the realm and KDC from them. They are JVM-wide and affect all later
		// Kerberos logins in the process.
		System.setProperty("java.security.krb5.realm", domain.toUpperCase());
		System.setProperty("java.security.krb5.kdc", this.domainController);
		inLdap(ctx -> {
			final SearchControls sc = new SearchControls();
			sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
			sc.setDerefLinkFlag(false);
			// Reads the NetBIOS domain name from the crossRef entry whose dnsRoot equals the DNS
			// domain. The first entry carrying a value wins.
			final NamingEnumeration<SearchResult> nEnum = ctx.search(
					"CN=Partitions,CN=Configuration," + domainDn,
					"(&(nETBIOSName=*)(dnsRoot={0}))",
					new Object[] { domain },
					sc);
			while (nEnum.hasMore()) {
				final Attribute netbiosName = nEnum.next().getAttributes().get("nETBIOSName");
				if (netbiosName != null && netbiosName.size() > 0) {
					netBiosDomain = (String) netbiosName.get(0);
					break;
				}
			}
			if (netBiosDomain == null) {
				// Fallback: the first DNS label, uppercased. For example, "corp.example.com"
				// becomes "CORP".
				netBiosDomain = domain.substring(0, domain.indexOf(".")).toUpperCase();
			}
			final Attribute wellKnownObjects = ctx.getAttributes(domainDn).get("wellKnownObjects");
			if (wellKnownObjects != null) {
				final NamingEnumeration<?> nEnum1 = wellKnownObjects.getAll();
				while (nEnum1.hasMore()) {
					final Object obj = nEnum1.next();
					if (!(obj instanceof String)) {
						continue;
					}
					final String typeAndValue = (String) obj;
					// Each value has the form "B:32:<32 hex chars>:<DN>". The first 37 characters
					// are the type, index 37 is the separator, and the DN follows. Shorter values
					// are skipped.
					if (typeAndValue.length() < 38) {
						continue;
					}
					final String type = typeAndValue.substring(0, 37);
					final String value = typeAndValue.substring(38);
					switch (type) {
					case "B:32:AA312825768811D1ADED00C04FD8D5CD":
						this.computersDn = value;
						break;
					case "B:32:A361B2FFFFD211D1AA4B00C04FD7D83A":
						this.domainControllersDn = value;
						break;
					}
				}
			}
			// Used when the domain object has no wellKnownObjects entry for that type.
			if (this.computersDn == null) {
				this.computersDn = "CN=Computers," + domainDn;
			}
			if (this.domainControllersDn == null) {
				this.domainControllersDn = "OU=Domain Controllers," + domainDn;
			}
			final SearchControls sc1 = new SearchControls();
			sc1.setSearchScope(SearchControls.SUBTREE_SCOPE);
			sc1.setDerefLinkFlag(false);
			// Looks up the controller object by its DNS host name to get its CN, which the NTLM
			// settings use as the controller's NetBIOS name.
			final NamingEnumeration<SearchResult> nEnum1 = ctx.search(
					domainControllersDn,
					"(dNSHostName={0})",
					new Object[] { this.domainController },
					sc1);
			while (nEnum1.hasMore()) {
				final Attribute cn = nEnum1.next().getAttributes().get("CN");
				if (cn != null && (cn.get() instanceof String)) {
					this.netBiosDomainController = (String) cn.get();
					break;
				}
			}
			if (this.netBiosDomainController == null) {
				// Second fallback: takes the CN of the first child of the Domain Controllers
				// container that has one, which need not be the selected controller.
				final NamingEnumeration<NameClassPair> listEnum = ctx.list(domainControllersDn);
				while (listEnum.hasMore()) {
					final Attribute cn = ctx.getAttributes(listEnum.next().getNameInNamespace()).get("CN");
					if (cn != null && (cn.get() instanceof String)) {
						netBiosDomainController = (String) cn.get();
						break;
					}
				}
			}
			if (this.netBiosDomainController == null) {
				// Last fallback: the first DNS label of the controller host, uppercased.
				this.netBiosDomainController = this.domainController.substring(0, this.domainController.indexOf("."))
						.toUpperCase();
			}
		});
	}

	public String establish(final String host) throws DomainTrustException {
		validateHost(host);
		// Generates the account password here. It becomes `spnPass` and is returned to the caller
		// for use with `test` and `install`.
		invoke(host, RandomIdGenerator.createId());
		inLdap(ctx -> {
			final BasicAttributes attrs = new BasicAttributes();
			attrs.put("cn", this.netBiosHost);
			// The account name is the derived NetBIOS host name with "$" appended. The cn uses the
			// same name, so `abolish` finds the entry by "CN=<netBiosHost>".
			attrs.put("sAMAccountName", this.netBiosHost + "$");
			final BasicAttribute servicePrincipalName = new BasicAttribute("servicePrincipalName");
			// All three service principals are placed on one account. They share the one password
			// that `test` and `install` use for each principal.
			servicePrincipalName.add(this.spnValdator);
			servicePrincipalName.add(this.spnCifs);
			servicePrincipalName.add(this.spnHttp);
			attrs.put(servicePrincipalName);
			final BasicAttribute objectClass = new BasicAttribute("objectClass");
			objectClass.add("top");
			objectClass.add("person");
			objectClass.add("organizationalPerson");
			objectClass.add("user");
			objectClass.add("computer");
			attrs.put(objectClass);
			attrs.put("userAccountControl", "4128");
			// The password is wrapped in double quotes and encoded as UTF-16LE, which is the form
			// the directory expects for unicodePwd. Writing it relies on the encrypted connection
			// that the auth-conf QOP in `inLdap` requests.
			attrs.put("unicodePwd", ("\"" + this.spnPass + "\"").getBytes(StandardCharsets.UTF_16LE));
			// `rebind` with a null object writes the entry from the attributes alone and replaces
			// any existing entry at that DN. Repeating `establish` for the same host therefore
			// overwrites the account and its password.
			ctx.rebind("CN=" + this.netBiosHost + "," + this.computersDn, null, attrs);
		});
		return spnPass;
	}

	/**
	 * Derives every host-specific name without touching the directory, so settings from an earlier
	 * `establish` can be rebuilt from the host and a known password.
	 */
	public void invoke(final String host, final String spnPass) {
		final int i = host.indexOf(".");
		final String name = (i < 0) ? host : host.substring(0, i);
		this.host = host;
		this.spnPass = spnPass;
		// Takes the first label, keeps at most 12 characters, uppercases them and appends "-AC",
		// so the result has at most 15 characters. For example, "appserver01.corp.example.com"
		// gives "APPSERVER01-AC".
		this.netBiosHost = name.substring(
				0,
				Math.min(12, name.length()))
				.toUpperCase() + "-AC";
		this.spnValdator = "valdator/" + host;
		this.spnCifs = "cifs/" + host;
		this.spnHttp = "HTTP/" + host;
	}

	public void abolish() throws DomainTrustException {
		inLdap(ctx -> ctx.unbind("CN=" + this.netBiosHost + "," + this.computersDn));
	}

	public void test() throws DomainTrustException {
		// Logs in twice: once as the admin user acting as initiator, and once as the cifs
		// principal with the new password acting as acceptor. This proves the directory accepted
		// the password.
		final LoginContext client = login(user, pass, true);
		final LoginContext server = login(this.spnCifs + "@" + this.domain.toUpperCase(), this.spnPass, false);
		final GSSContext clientContext;
		final GSSContext serverContext;
		try {
			final GSSManager gssManager = GSSManager.getInstance();
			final Oid oid = new Oid(OID_SPNEGO);
			final GSSName clientName = gssManager.createName(user, null).canonicalize(oid);
			final GSSName serverName = gssManager.createName(this.spnCifs + "@" + this.domain.toUpperCase(), null)
					.canonicalize(oid);
			final GSSCredential clientCreds = inContext(client, () -> gssManager.createCredential(
					clientName,
					GSSCredential.DEFAULT_LIFETIME, oid,
					GSSCredential.INITIATE_ONLY));
			clientContext = gssManager.createContext(serverName, oid, clientCreds, GSSContext.DEFAULT_LIFETIME);
			serverContext = gssManager.createContext(inContext(server, () -> gssManager.createCredential(
					serverName,
					GSSCredential.DEFAULT_LIFETIME, oid,
					GSSCredential.ACCEPT_ONLY)));
			// Token exchange: the client starts with an empty token, and each non-null output is
			// fed to the other side. The loop ends when either side returns null, and the
			// established flags below then decide the outcome.
			byte[] token = new byte[0];
			while (token != null) {
				final byte[] clientInToken = token;
				token = inContext(
						client,
						() -> clientContext.initSecContext(clientInToken, 0, clientInToken.length));
				if (token != null) {
					final byte[] serverInToken = token;
					token = inContext(
							server,
							() -> serverContext.acceptSecContext(serverInToken, 0, serverInToken.length));
				}
			}
		} catch (final Exception e) {
			throw new DomainTrustException("Kerberos authentication test failed", e);
		}
		if (!clientContext.isEstablished()) {
			throw new DomainTrustException("Kerberos authentication test failed: Server did not authenticate to client");
		}
		if (!serverContext.isEstablished()) {
			throw new DomainTrustException("Kerberos authentication test failed: Client did not authenticate to server");
		}
		try {
			// The NTLM check takes the bare user name, which is the part before "@";
			// `fixPrincipal` guarantees that "@" is present.
			AuthenticatorFactory.checkNtlmPassThrough(
					netBiosDomain,
					netBiosHost,
					netBiosDomainController,
					domainController,
					spnPass,
					user.substring(0, user.indexOf("@")),
					pass);
		} catch (final Exception e) {
			throw new NonFatalDomainTrustException("NTLM pass-through authentication test failed", e);
		}
	}

	public void install() {
		final SessionController sc = SessionControllerAdmin.getService(DomainTrust.class);
		// All configuration writes share one transaction, which is committed only after every
		// subtree has been committed. An exception before `t.commit()` skips that commit.
		try (final Transaction t = new Transaction()) {
			try (MetaDbUtil mdu = new MetaDbUtil(sc, "MAIN_MODULE_MANAGEMENT/auth/domain/")) {
				// Each subtree is cleared before writing, so keys from a previous configuration do
				// not survive. The api/control subtree further down is not cleared; only HttpAuth
				// is set there.
				mdu.delete("");
				mdu.setString("Host", host);
				mdu.setString("Realm", domain.toUpperCase());
				mdu.setString("KDC", domainController);
				mdu.commit();
			}
			try (MetaDbUtil mdu = new MetaDbUtil(sc, "MAIN_MODULE_MANAGEMENT/auth/valdator/")) {
				mdu.delete("");
				mdu.setString("Class", Authentication.KERBEROS_LOGIN_MODULE);
				mdu.setString("ServicePass", spnPass);
				mdu.encrypt("ServicePass");
				// Each service login entry uses the same password but its own principal. storeKey
				// is true and isInitiator is false, so these entries act as acceptors.
				mdu.setString("options/principal", spnValdator + "@" + domain.toUpperCase());
				mdu.setString("options/storeKey", "true");
				mdu.setString("options/isInitiator", "false");
				mdu.commit();
			}
			try (MetaDbUtil mdu = new MetaDbUtil(sc, "MAIN_MODULE_MANAGEMENT/auth/HTTP/")) {
				mdu.delete("");
				mdu.setString("Class", Authentication.KERBEROS_LOGIN_MODULE);
				mdu.setString("ServicePass", spnPass);
				mdu.encrypt("ServicePass");
				mdu.setString("options/principal", spnHttp + "@" + domain.toUpperCase());
				mdu.setString("options/storeKey", "true");
				mdu.setString("options/isInitiator", "false");
				mdu.commit();
			}
			try (MetaDbUtil mdu = new MetaDbUtil(sc, "MAIN_MODULE_MANAGEMENT/auth/cifs/")) {
				mdu.delete("");
				mdu.setString("Class", Authentication.KERBEROS_LOGIN_MODULE);
				mdu.setString("ServicePass", spnPass);
				mdu.encrypt("ServicePass");
				mdu.setString("options/principal", spnCifs + "@" + domain.toUpperCase());
				mdu.setString("options/storeKey", "true");
				mdu.setString("options/isInitiator", "false");
				mdu.commit();
			}
			try (MetaDbUtil mdu = new MetaDbUtil(sc, "MAIN_MODULE_MANAGEMENT/auth/NTLM/")) {
				mdu.delete("");
				mdu.setString("NetBiosDomain", netBiosDomain);
				mdu.setString("NetBiosName", netBiosHost);
				mdu.setString("NetBiosDomainController", netBiosDomainController);
				mdu.setString("DomainController", domainController);
				mdu.setString("ServicePass", spnPass);
				mdu.encrypt("ServicePass");
				mdu.commit();
			}
			try (MetaDbUtil mdu = new MetaDbUtil(sc, "MAIN_MODULE_MANAGEMENT/api/control/")) {
				mdu.setBoolean("HttpAuth", true);
				mdu.commit();
			}
			t.commit();
		}
	}

	private static String fixPrincipal(String principal, final String domain) throws DomainTrustException {
		final int i = principal.indexOf("@");
		if (i < 0) {
			return principal + "@" + domain.toUpperCase();
		}
		return principal.substring(0, i + 1) + principal.substring(i + 1).toUpperCase();
	}

	private static Collection<InetSocketAddress> getDomainControllers(final String domain) throws DomainTrustException {
		final String typeSRV = "SRV";
		final String[] types = new String[] { typeSRV };
		try {
			final DirContext ctx = new InitialDirContext();
			// Queries the DNS SRV records for the domain controllers through the JNDI DNS
			// provider. If no SRV attribute exists, an empty list results, which `discover`
			// reports as an error.
			final Attributes attributes = ctx.getAttributes("dns:/_ldap._tcp.dc._msdcs." + domain, types);
			if (attributes.get(typeSRV) == null) {
				return Collections.emptyList();
			}
			final NamingEnumeration<?> e = attributes.get(typeSRV).getAll();
			final TreeMap<Integer, InetSocketAddress> result = new TreeMap<>();
			while (e.hasMoreElements()) {
				final String line = (String) e.nextElement();
				// SRV data is "priority weight port target". The trailing dot of the target is
				// removed. Records with equal priority overwrite each other in the map, so only
				// the last one read is kept.
				final String[] parts = line.split("\\s+");
				final int prio = Integer.parseInt(parts[0]);
				final int port = Integer.parseInt(parts[2]);
				String host = parts[3];
				if (host.endsWith(".")) {
					host = host.substring(0, host.length() - 1);
				}
				result.put(prio, new InetSocketAddress(host, port));
			}
			return result.values();
		} catch (final Exception e) {
			throw new DomainTrustException("Could not find domain controller", e);
		}
	}

	/**
	 * Runs the action as the logged-in subject so that GSS and LDAP use its Kerberos credentials.
	 * It unwraps `PrivilegedActionException` so that callers see the original exception.
	 */
	private static <T> T inContext(final LoginContext loginContext, final PrivilegedExceptionAction<T> action)
			throws Exception {
		try {
			return Subject.doAs(loginContext.getSubject(), action);
		} catch (final PrivilegedActionException e) {
			throw e.getException();
		}
	}

	private static LoginContext login(final String user, final String pass, final boolean initiator)
			throws DomainTrustException {
		final Map<String, String> clientOptions = new HashMap<>();
		clientOptions.put("principal", user);
		clientOptions.put("storeKey", "true");
		clientOptions.put("isInitiator", Boolean.toString(initiator));
		// Supplies the given name and password to the login module, ignores informational text and
		// rejects any other callback, which makes the login fail.
		final CallbackHandler callbackHandler = callbacks -> {
			for (final Callback callback : callbacks) {
				if (callback instanceof TextOutputCallback) {
					continue;
				}
				if (callback instanceof NameCallback) {
					final NameCallback nc = (NameCallback) callback;
					nc.setName(user);
					continue;
				}
				if (callback instanceof PasswordCallback) {
					final PasswordCallback pc = (PasswordCallback) callback;
					pc.setPassword(pass.toCharArray());
					continue;
				}
				throw new UnsupportedCallbackException(callback, "Unsupported callback");
			}
		};
		try {
			final LoginContext lc = new LoginContext(
					DomainTrust.class.getName(),
					null,
					callbackHandler,
					new Configuration() {
						@Override
						public AppConfigurationEntry[] getAppConfigurationEntry(final String name) {
							return new AppConfigurationEntry[] {
									new AppConfigurationEntry(
											Authentication.KERBEROS_LOGIN_MODULE,
											AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
											clientOptions) };
						}
					});
			lc.login();
			return lc;
		} catch (final Exception e) {
			throw new DomainTrustException(
					"Could not authenticate to the domain controller using the provided credentials for user: " + user,
					e);
		}
	}

	/**
	 * Each call performs a new Kerberos login and opens a new LDAP context bound with GSSAPI.
	 * `DomainTrustException`s from the login or the callback pass through unchanged; anything else
	 * is wrapped.
	 */
	private void inLdap(final DirContextConsumer callback) throws DomainTrustException {
		try {
			inContext(
					login(user, pass, true),
					() -> {
						final Hashtable<Object, Object> env = new Hashtable<>();
						env.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
						env.put("java.naming.provider.url", "ldap://" + dc.getHostName() + ":" + dc.getPort());
						env.put("java.naming.security.authentication", "GSSAPI");
						env.put("javax.security.sasl.qop", "auth-conf");
						callback.consume(new InitialDirContext(env));
						return null;
					});
		} catch (final DomainTrustException e) {
			throw e;
		} catch (Exception e) {
			throw new DomainTrustException(e);
		}
	}

	/**
	 * Requires the forward lookup of the host to reverse-resolve to the same name, ignoring case.
	 * For example, "app.corp.example.com" passes only if its address has a PTR record naming
	 * "app.corp.example.com".
	 */
	private static void validateHost(final String host) throws DomainTrustException {
		try {
			final InetAddress addr = InetAddress.getByName(host);
			final String canonical = reverseLookup(addr);
			if (canonical == null) {
				throw new DomainTrustException(
						"Given hostname \"" + host + "\" is not a canonical hostname for the associated address: "
								+ addr.getHostAddress());
			}
			if (!host.equalsIgnoreCase(canonical)) {
				throw new DomainTrustException(
						"Given hostname \"" + host + "\" does not match canonical hostname \"" + canonical
								+ "\" for the associated address: " + addr.getHostAddress());
			}
		} catch (final UnknownHostException e) {
			throw new DomainTrustException("Given hostname \"" + host + "\" is unknown", e);
		} catch (final Exception e) {
			throw new DomainTrustException("Could not validate hostname \"" + host + "\"", e);
		}
	}

	private static String reverseLookup(final InetAddress addr) throws NamingException {
		final StringBuilder reverseLookup = new StringBuilder("dns:/");
		final byte[] octets = addr.getAddress();
		for (int i = octets.length - 1; i >= 0; i--) {
			reverseLookup.append(Byte.toUnsignedInt(octets[i]));
			reverseLookup.append(".");
		}
		reverseLookup.append("in-addr.arpa");
		final Attribute ptr = new InitialDirContext()
				.getAttributes(reverseLookup.toString(), new String[] { "PTR" })
				.get("ptr");
		// Returns null when there is no PTR record or its value is not a string. Otherwise every
		// trailing dot is stripped so that the result compares equal to plain host names.
		if (ptr == null || !(ptr.get() instanceof String)) {
			return null;
		}
		String canonical = (String) ptr.get();
		while (canonical.endsWith(".")) {
			canonical = canonical.substring(0, canonical.length() - 1);
		}
		return canonical;
	}

	/**
	 * Callback for `inLdap`. It may throw any exception, and `inLdap` converts that exception into
	 * a `DomainTrustException`.
	 */
	private interface DirContextConsumer {
		void consume(DirContext ctx) throws Exception;
	}

}
