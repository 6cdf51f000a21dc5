package valdator.roi.auth;

import valdator.commons.statistic.Statistic;
import valdator.commons.utils.ChallengeGenerator;
import valdator.roi.statistic.SessionControllerStatistic;

import com.sun.security.auth.module.Krb5LoginModule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;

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

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * Helper class that provides several methods needed for kerberos authentication.
 *
 */
public class Authentication {
    /**
     * The GSS structs for either a kerberos service or a kerberos client principal.
     */
    public static class Identity {
        public GSSName name;
        public GSSContext context;
        public LoginContext loginContext;
    }

    /**
     * A simple JAAS configuration that allows you to "create" an authentication context for a given class with a given set of parameters.
     *
     */
    private static class DynamicConfiguration extends Configuration {
        private final String className;
        private final Map<String,?> options;

        public DynamicConfiguration(String className, Map<String,?> options) {
            this.className = className;
            this.options = options;
        }

        @Override
        public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
            return new AppConfigurationEntry[] {new AppConfigurationEntry(className, AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options)};
        }
    }

    private static final Statistic stat = SessionControllerStatistic.getInstance();

    /**
     * When the JVM offers no PrincipalName.KRB_NT_ENTERPRISE support, authentication of UPNs that don't match the realm
     * name is not supported. (Otherwise it is possible using an a\@b@c notation for names containing the @ symbol.)
     */
    private static boolean LEGACY_MODE;

    /**
     * Sticky label for legacy mode warning
     */
    private static final String LEGACY_MODE_STICKY = Authentication.class.getCanonicalName() + ".LEGACY_MODE";

    /**
     * The value for a principalType=X option on the Krb5LoginModule. -1 means no support.
     */
    public static final int KRB_NT_ENTERPRISE;

    /**
     * Full class name of the kerberos login module. If the JVM supports the kerberos enterprise principal type, it is
     * {@link ValdatorKrb5LoginModule}, otherwise com.sun.security.auth.module.Krb5LoginModule.
     */
    public static String KERBEROS_LOGIN_MODULE;

    // Magic OIDs as defined in the SPNEGO HTTP Authentication Negotiation and GSSAPI Negotiation Mechanism documents.
    public static final String OID_SPNEGO = "1.3.6.1.5.5.2";
    public static final String OID_KRB5 = "1.2.840.113554.1.2.2";
    public static final String OID_MS_KRB5 = "1.2.840.48018.1.2.2";
    public static final String OID_NTLMSSP = "1.3.6.1.4.1.311.2.2.10";

    static {
        int krbNtEnterprise = -1;
        try {
            // Enterprise principals are enabled only when both the getProxy method and the
            // KRB_NT_ENTERPRISE field exist. Any reflection failure leaves -1, which selects
            // legacy mode.
            Class.forName("sun.security.krb5.Credentials").getMethod("getProxy");
            krbNtEnterprise = (Integer)Class.forName("sun.security.krb5.PrincipalName").getField("KRB_NT_ENTERPRISE").get(null);
        }
        catch (Exception e) {
        }
        KRB_NT_ENTERPRISE = krbNtEnterprise;
        if (krbNtEnterprise >= 0) {
            LEGACY_MODE = false;
            KERBEROS_LOGIN_MODULE = ValdatorKrb5LoginModule.class.getCanonicalName();
        }
        else {
            LEGACY_MODE = true;
            KERBEROS_LOGIN_MODULE = Krb5LoginModule.class.getCanonicalName();
        }
    }

    /**
     * Returns the name of the first principal associated with the login context's subject. This is used as the
     * principal name of the service when calling {@link GSSManager#createName(String, Oid)}.
     *
     * @param lc an existing login context
     * @return the primary service principal name for lc
     */
    private static String getServicePrincipal(LoginContext lc) {
        // Assumes the subject holds at least one principal; otherwise next() throws
        // NoSuchElementException.
        return lc.getSubject().getPrincipals().iterator().next().getName();
    }

    /**
     * Creates a callback handler for the JAAS callback interface. Depending of intended use, it'll serve both as the
     * client's authentication handler and as the server's "what is your password" handler. When password is null, no
     * callback handler is created (callbacks are null).
     *
     * @param name the principal or server name to set
     * @param password the password for name
     * @return the callback handler, or null if password is null
     */
    private static CallbackHandler callbackHandler(final String name, final String password) {
        // A null handler makes the login module rely on its own options, such as a keytab, rather
        // than prompting.
        if (password == null) {
            return null;
        }

        return callbacks -> {
            for (Callback callback : callbacks) {
                if (callback instanceof TextOutputCallback) {
                    // Informational text callbacks are ignored, while any other unknown callback
                    // aborts the login.
                    continue;
                }
                else if (callback instanceof NameCallback) {
                    NameCallback nc = (NameCallback)callback;
                    nc.setName(name);
                }
                else if (callback instanceof PasswordCallback) {
                    PasswordCallback pc = (PasswordCallback)callback;
                    pc.setPassword(password.toCharArray());
                }
                else {
                    throw new UnsupportedCallbackException(callback, "Unsupported callback");
                }
            }
        };
    }

    /**
     * Helper function that allows us to execute a task within a specified login context.
     *
     * @param loginContext the client/server context to run as
     * @param action       some privileged action that should be executed
     * @return the return value of the privileged action
     * @throws Exception on any error, including when the action encountered any
     */
    public static <T> T inContext(LoginContext loginContext, PrivilegedExceptionAction<T> action) throws Exception {
        try {
            return Subject.doAs(loginContext.getSubject(), action);
        }
        catch (PrivilegedActionException e) {
            // Unwraps the action's checked exception so callers see the original cause.
            throw e.getException();
        }
    }

    /**
     * Login as a kerberos service user (Acceptor in MSFT jargon).
     * This effectively creates a new kerberos context as returned by {@link GSSManager#createContext(org.ietf.jgss.GSSCredential)} with
     * the service credentials as returned by {@link GSSManager#createCredential(GSSName, int, Oid, int)}.
     *
     * @param serviceName The user-defined name for the service, i.e: "MyService"
     * @param servicePass the password for the service user
     * @param className {@code options}'s KRB5 login module class
     * @param options    a list of kerberos login options as documented in the Krb5LoginModule
     *                   this map also needs to contain a {@code principal=servicename/servicehost@REALM} entry, i.e: "MyService/host@DOMAIN"
     * @return an initialized kerberos context for the service that could be fed to {@link GSSContext#acceptSecContext(byte[], int, int)}
     * @throws Exception if an error occurs during the login process
     */
    public static Identity loginService(String serviceName, String servicePass, String className, Map<String,String> options) throws Exception {
        Identity service = new Identity();
        service.loginContext = new LoginContext(serviceName, null, callbackHandler(options.get("principal"), servicePass),
                                                new DynamicConfiguration(className, options));
        service.loginContext.login();

        // Acceptor context only needs to be instantiated once - use GSSContext.acceptSecContext to check tickets from
        // individual clients
        GSSManager gssManager = GSSManager.getInstance();
        Oid oid = new Oid(OID_SPNEGO);
        // The service name is derived from the logged-in subject, not from the "principal" option
        // itself.
        service.name = gssManager.createName(getServicePrincipal(service.loginContext), null).canonicalize(oid);
        // Credential creation must run as the service subject so the JAAS-held keys are visible to
        // GSS.
        inContext(service.loginContext, () -> service.context = gssManager.createContext(gssManager.createCredential(service.name, GSSCredential.DEFAULT_LIFETIME, oid,
                                                                                                                      GSSCredential.ACCEPT_ONLY)));
        return service;
    }

    /**
     * Login as a kerberos client (Initiator in MSFT jargon).
     * This creates a new kerberos context with {@link GSSManager#createContext(org.ietf.jgss.GSSName, Oid, org.ietf.jgss.GSSCredential, int)}
     * that targets the given service.
     *
     * @param service The service <b>identity</b> as a struct. Please note that the struct requires the {@code loginContext} and {@code name} members to be set.
     * @param userName the UPN of the client, i.e.: "username" or "username@domain". The name supports escaped @ characters, which
     *                 are required if you want to use non-matching domain names (like test@DOMAIN.LOCAL in a {@code test@other.example} domain),
     *                 which requires a JVM with enterprise principal support and the included {@link ValdatorKrb5LoginModule}
     * @param userPass a valid password for the account
     * @return an initialized kerberos context for the principal.
     * @throws Exception if an error occurs during the login process.
     */
    public static Identity loginClient(Identity service, String userName, String userPass) throws Exception {
        // The realm is taken from the service principal
        String spn = getServicePrincipal(service.loginContext);
        String realmSuffix = spn.substring(spn.lastIndexOf("@"));
        Map<String,Object> options = new HashMap<>();
        if (!userName.toLowerCase().endsWith(realmSuffix.toLowerCase())) {
            // Check for incomplete principal names and append the realm name
            if (userName.contains("@")) {
                // The original implementation only supports matching realm names - try to support non-matching names
                // by auto-escaping the @ into a \@
                userName = userName.replace("@", "\\@");
            }
            userName = userName + realmSuffix;
        }
        // After the realm is appended, this can only fail when the realm suffix itself lacks "@".
        int i = userName.lastIndexOf("@");
        if (i < 0) {
            throw new AuthenticatorFactory.AuthException("Invalid principal name (realm missing): " + userName);
        }
        if (userName.contains("\\@")) {
            // In legacy mode this value is -1, and login with an escaped name is still attempted
            // after the warning.
            options.put("principalType", KRB_NT_ENTERPRISE); // support for non-matching domain names
            if (LEGACY_MODE) {
                stat.warning().sticky(LEGACY_MODE_STICKY)
                    .detail(
                        "Password authentication for users using UPN suffixes that don't match the domain name are not supported for your JVM version. Please consider upgrading.")
                    .send("You are using an outdated JVM, please consider upgrading.");
            }
        }
        // The realm part of the principal name is upper-cased
        userName = userName.substring(0, i + 1) + userName.substring(i + 1).toUpperCase();
        options.put("storeKey", "true");

        Identity client = new Identity();
        client.loginContext = new LoginContext("TestKerberosClient", null, callbackHandler(userName, userPass),
                                               new DynamicConfiguration(KERBEROS_LOGIN_MODULE, options));
        client.loginContext.login();

        GSSManager gssManager = GSSManager.getInstance();
        Oid oid = new Oid(OID_SPNEGO);
        // Initiator context needs to be instantiated for each login
        // see: https://docs.oracle.com/javase/8/docs/technotes/guides/security/jgss/tutorials/BasicClientServer.html
        // and: https://docs.oracle.com/javase/8/docs/technotes/guides/security/jgss/jgss-ref.html#ims
        client.name = gssManager.createName(userName, null).canonicalize(oid);
        GSSCredential clientCreds = inContext(client.loginContext, () -> gssManager.createCredential(client.name, GSSCredential.DEFAULT_LIFETIME, oid,
                                                                                                     GSSCredential.INITIATE_ONLY));
        // The target is the service's canonical name, so the service identity must have been built
        // first.
        client.context = gssManager.createContext(service.name, oid, clientCreds, GSSCredential.DEFAULT_LIFETIME);

        return client;
    }

    /**
     * Build an NTLM challenge according to [MS-NLMP]. This is an implementation of the CHALLENGE_MESSAGE.
     *
     * @param t1m      The first message sent to us by the client
     * @param domain   The domainname of our local domain, as the client sees it
     * @param name     Our servername, as the client sees it
     * @return a t2m message that can be fed to future accept calls.
     * @throws IOException if the target information can't be written
     */
    public static Type2Message ntlmChallenge(Type1Message t1m, String domain, String name) throws IOException {
        // [MS-NLMP] 2.2.1.2 "Negotiate Flag Fields":
        // Those flags are set based on the flags passed by the client, you can't set any flags that the client didn't.
        Type2Message t2m = new Type2Message(t1m, ChallengeGenerator.getRealChallenge(8), domain);

        // TargetInfo basically contains the same fields as the AvPair list of the NTLMv2 blob
        // You can find a list of them in [MS-NLMP] sect. 2.2.2.1
        String netBiosDomain = domain.toUpperCase();
        String netBiosName = name.toUpperCase();
        String dnsDomain = domain;
        String dnsName = name;
        ByteArrayOutputStream targetInfo = new ByteArrayOutputStream();
        // AvPair ids: 2 is the NetBIOS domain, 1 the NetBIOS computer, 4 the DNS domain, 3 the DNS
        // computer and 7 the timestamp.
        putBlock(targetInfo, 2, netBiosDomain);
        putBlock(targetInfo, 1, netBiosName);
        putBlock(targetInfo, 4, dnsDomain);
        putBlock(targetInfo, 3, dnsName);
        // This block describes the current server time as a Windows filetime (100ns intervals since 1601-01-01).
        putBlock(targetInfo, 7, (System.currentTimeMillis() * 10_000L) + 116_444_736_000_000_000L);
        // The list must be ended by a type=0, length=0 entry
        putBlock(targetInfo, 0, "");
        t2m.setTargetInformation(targetInfo.toByteArray());

        return t2m;
    }

    private static void putBlock(ByteArrayOutputStream os, int type, byte[] contentBytes) throws IOException {
        int length = contentBytes.length;
        // The type and length are written as 16-bit little-endian. Lengths over 65535 would be
        // truncated.
        os.write((byte)(type & 0xff));
        os.write((byte)((type & 0xff00) >> 8));
        os.write((byte)(length & 0xff));
        os.write((byte)((length & 0xff00) >> 8));
        os.write(contentBytes);
    }

    private static void putBlock(ByteArrayOutputStream os, int type, long content) throws IOException {
        ByteBuffer bb = ByteBuffer.allocate(8);
        // Writes the 64-bit value least significant byte first, as the filetime layout requires.
        bb.put((byte)(int)content);
        content >>= 8;
        bb.put((byte)(int)content);
        content >>= 8;
        bb.put((byte)(int)content);
        content >>= 8;
        bb.put((byte)(int)content);
        content >>= 8;
        bb.put((byte)(int)content);
        content >>= 8;
        bb.put((byte)(int)content);
        content >>= 8;
        bb.put((byte)(int)content);
        content >>= 8;
        bb.put((byte)(int)content);
        putBlock(os, type, bb.array());
    }

    private static void putBlock(ByteArrayOutputStream os, int type, String content) throws IOException {
        // NTLM strings are UTF-16LE, so the length written is twice the character count.
        putBlock(os, type, content.getBytes(StandardCharsets.UTF_16LE));
    }

    /**
     * Parses ASN.1 data into a single object.
     */
    public static DERObject parse(byte[] data) throws IOException {
        try (ASN1InputStream ais = new ASN1InputStream(new ByteArrayInputStream(data))) {
            return ais.readObject();
        }
    }

    /**
     * Builds a DERSequence from the given items.
     */
    public static DERSequence buildSequence(ASN1Encodable... item) {
        return new DERSequence(item);
    }

    @SuppressWarnings("unchecked")
    public static <T> T cast(Object object, Class<T> type) throws AuthenticatorFactory.AuthException {
        if (object == null) {
            throw new AuthenticatorFactory.AuthException("Expected object of type " + type + ", got null");
        }
        else if (!type.isAssignableFrom(object.getClass())) {
            throw new AuthenticatorFactory.AuthException("Expected object of type " + type + ", got " + object.getClass().getName());
        }
        return (T)object;
    }

    public static <T> T get(DERTaggedObject tagged, int tag, Class<T> type) throws AuthenticatorFactory.AuthException {
        if (tagged.getTagNo() != tag) {
            throw new AuthenticatorFactory.AuthException("Expected tag " + tag + ", got tag " + tagged.getTagNo());
        }
        return cast(tagged.getObject(), type);
    }

    /**
     * Helper method for accessing a specific element of a sequence with a type check.
     *
     * @param seq a DERSequence
     * @param i   index of sequence (starting from 0)
     * @return the element at pos i
     */
    public static <T> T get(DERSequence seq, int i, Class<T> type) throws AuthenticatorFactory.AuthException {
        // The message reports i as the minimum length, although i + 1 elements are needed.
        if (seq.size() <= i) {
            throw new AuthenticatorFactory.AuthException("Sequence too short - expected at least length " + i);
        }
        return cast(seq.getObjectAt(i), type);
    }

    public static <T> T getTag(DERSequence seq, int tag, Class<T> type) throws AuthenticatorFactory.AuthException {
        // Returns the first tagged element with a matching tag; untagged elements are skipped.
        for (int i = 0; i < seq.size(); i++) {
            DEREncodable obj = seq.getObjectAt(i);
            if (obj instanceof DERTaggedObject) {
                DERTaggedObject tagged = (DERTaggedObject)obj;
                if (tagged.getTagNo() == tag)
                    return cast(tagged.getObject(), type);
            }
        }
        throw new AuthenticatorFactory.AuthException("Missing tag " + tag);
    }
}
