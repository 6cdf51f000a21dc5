/*
 * Runs credential checks against whichever authentication setups are configured. formCreate asks
 * for a username and password, and initialize receives them under the same keys. For each of the
 * NTLM, CIFS and HTTP settings bundles present in the metadb, initialize registers one check. Each
 * check reports ok through checkSuccessful or fails with the exception message. If no username is
 * supplied, initialize registers one skipped check and nothing else.
 */
package valdator.roi.statistic.check;

import valdator.commons.forms.FormItem;
import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemCheckSuite;
import valdator.commons.statistic.SystemTaskException;
import valdator.roi.auth.AuthenticatorFactory;
import valdator.roi.metadb.common.MetaDbAccessor;
import valdator.roi.metadb.util.MetaDbUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

public class AuthenticationCheck extends SystemCheckSuite{

    //================================================================================
    // Properties
    //--------------------------------------------------------------------------------
    private static final AuthenticationCheck instance = new AuthenticationCheck(CoreStatistic.getInstance().getGroup("Checks"));
    /**
     * Metadb bundle keys. Whether each bundle exists decides if the matching check is registered
     * in initialize.
     */
    private static final String NTLM_BASE_KEY = "MAIN_MODULE_MANAGEMENT/auth/NTLM";
    private static final String CIFS_BASE_KEY = "MAIN_MODULE_MANAGEMENT/auth/cifs";
    private static final String HTTP_BASE_KEY = "MAIN_MODULE_MANAGEMENT/auth/HTTP";
    /**
     * Rebuilt on every formCreate call, so it only holds the most recently built form.
     */
    private FormItem.Collection form;
    //================================================================================


    //================================================================================
    // Constructors
    //--------------------------------------------------------------------------------
    protected AuthenticationCheck(Statistic parent) {
        super(parent);
    }
    //================================================================================


    //================================================================================
    // Getter/Setter
    //--------------------------------------------------------------------------------
    public static AuthenticationCheck getInstance() {
        return instance;
    }

    /**
     * Both fields are required. Their labels "Username" and "Password" are the keys that
     * initialize and checkKerberos later read from args. formData is not consulted.
     */
    public Collection<FormItem> formCreate(Map<String, Object> formData) {
        form = new FormItem.Collection();
        form.stringField("Username")
                .description("Name of the user to test the authentication with")
                .allowBlank(false)
                .add();
        form.passwordField("Password")
                .description("Password for the given user")
                .allowBlank(false)
                .add();
        return form.getCollection();
    }

    @Override
    public String getDescription() {
        return "Authentication configuration check";
    }

    @Override
    public String getShortDescription() {
        return "Authentication";
    }

    @Override
    protected void initialize(Map<String, Object> args) throws SystemTaskException {
        // Only the username decides this; a missing password does not skip. Without credentials, a
        // single "Skipping" check is registered and the bundle checks are never added.
        if(args.get("Username") == null) {
            addCheck("Skipping", () -> {
                skip("Test skipped, must be executed individually");
            });
            return;
        }

        // Created once per initialize. It tests which bundles exist and is captured by the NTLM
        // check, which reads settings from it later.
        MetaDbAccessor mda = new MetaDbAccessor(getName());

        if(mda.bundleExists(NTLM_BASE_KEY)) {
            addCheck("NTLM configuration check", () -> {
                // The read util is opened inside the check body, so each run of the check gets its
                // own. The finally block closes it whether the pass-through succeeds or throws.
                MetaDbUtil mdu = mda.getReadUtil(NTLM_BASE_KEY);
                try {
                    // Domain, NetBIOS and controller settings come from the bundle. ServicePass is
                    // stored encrypted and is decrypted before being passed. An IOException
                    // becomes a failure carrying its message.
                    AuthenticatorFactory.checkNtlmPassThrough(
                            mdu.getString("NetBiosDomain"),
                            mdu.getString("NetBiosName"),
                            mdu.getString("NetBiosDomainController"),
                            mdu.getString("DomainController"),
                            mdu.decryptString(mdu.getString("ServicePass")),
                            (String) args.get("Username"),
                            (String) args.get("Password")
                    );
                    checkSuccessful();
                } catch(IOException e) {
                    fail(e.getMessage());
                } finally {
                    mdu.close();
                }
            });
        }

        if(mda.bundleExists(CIFS_BASE_KEY)) {
            addCheck("CIFS configuration check", () -> {
                try {
                    // The service name is passed exactly as written: lowercase "cifs" here and
                    // uppercase "HTTP" below.
                    checkKerberos("cifs", args);
                } catch(AuthenticatorFactory.AuthException e) {
                    fail(e.getMessage());
                }
            });
        }

        if(mda.bundleExists(HTTP_BASE_KEY)) {
            addCheck("HTTP configuration check", () -> {
                try {
                    checkKerberos("HTTP", args);
                } catch(AuthenticatorFactory.AuthException e) {
                    fail(e.getMessage());
                }
            });
        }
    }
    //================================================================================


    //================================================================================
    // Tests
    //--------------------------------------------------------------------------------
    private void checkKerberos(String name, Map<String, Object> args) throws AuthenticatorFactory.AuthException {
        AuthenticatorFactory.checkKerberos(
                name,
                (String) args.get("Username"),
                (String) args.get("Password")
        );
        checkSuccessful();
    }

    /**
     * Single success message used by all three configuration checks.
     */
    private void checkSuccessful() {
        ok("Check with the defined configuration and entered credentials successful");
    }
    //================================================================================
}
