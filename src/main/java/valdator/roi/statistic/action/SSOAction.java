/*
 * Joins this server to a domain for single sign-on through DomainTrust. formCreate collects host,
 * domain, an optional domain controller, admin credentials and an ignore-test flag. runActionSync
 * runs discover, establish, test and install in that order, and calls abolish if testing or
 * installing fails. It reports the outcome to the user as a prompt.
 */
package valdator.roi.statistic.action;

import valdator.commons.forms.FormItem;
import valdator.commons.statistic.CoreStatistic;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemAction;
import valdator.commons.statistic.SystemTaskException;

import java.util.Collection;
import java.util.Map;

public class SSOAction extends SystemAction {

    private static final SSOAction instance = new SSOAction(
            CoreStatistic.getInstance().getGroup("Actions")
    );

    protected SSOAction(Statistic parent) {
        super(parent);
    }

    public static SSOAction getInstance() {
        return instance;
    }

    @Override
    public String getDescription() {
        return "SSO: Enable Single Sign-On by joining a domain";
    }

    @Override
    public String getShortDescription() {
        return "SSO";
    }

    @Override
    public Collection<FormItem> formCreate(Map<String, Object> formData) {
        FormItem.Collection fields = new FormItem.Collection();

        String host;
        try {
            // Prefills the host; if guessing fails, the form still renders with an empty value.
            host = DomainTrust.guessHostName();
        } catch (Exception e) {
            host = "";
            info("Could not determine the local host name automatically");
        }

        fields.stringField("host")
        .title("Host")
        .description("Fully qualified, canonical host name of this machine")
        .value(host)
        .allowBlank(false)
        .add();

        fields.stringField("domain")
        .title("Domain Name")
        .description("Fully qualified name of the domain to join")
        .value("")
        .allowBlank(false)
        .add();

        // May be blank; the value goes to discover as entered.
        fields.stringField("dc")
        .title("Domain Controller")
        .description("Fully qualified name of the domain controller to use, optionally followed by the LDAP port if different from the standard of 389 (may be omitted)")
        .value("")
        .allowBlank(true)
        .add();

        fields.stringField("user")
        .title("User")
        .description("Administrative user in the target domain")
        .value("")
        .allowBlank(false)
        .add();

        fields.passwordField("pass")
        .title("Password")
        .description("Password of the administrative user")
        .value("")
        .allowBlank(false)
        .add();

        fields.boolField("ignoreTest")
        .title("Ignore test")
        .description("Ignore if the SSO test performed during the join process fails")
        .value(false)
        .allowBlank(false)
        .add();

        fields.button("save")
        .description("Join")
        .add();

        return fields.getCollection();
    }

    @Override
    public boolean runActionSync(Map<String, Object> args) throws SystemTaskException {
        if (isButton("save", args)) {
            String host = (String) args.get("host");
            String domain = (String) args.get("domain");
            String dc = (String) args.get("dc");
            String user = (String) args.get("user");
            String pass = (String) args.get("pass");
            // The flag is unboxed from the form's Boolean value.
            boolean ignoreTest = (boolean) args.get("ignoreTest");

            try {
                DomainTrust dt = new DomainTrust(domain, user, pass);
                info("Discovering domain controllers...");
                dt.discover(dc);
                info("Establishing domain trust...");
                dt.establish(host);
                // This block covers only the steps after establish, so abolish runs only once a
                // trust has been set up.
                try {
                    info("Checking domain trust...");
                    try {
                        dt.test();
                    } catch (Exception e) {
                        // A failed test is tolerated when the user asked for it or the exception
                        // is non-fatal; any other failure goes on to the rollback.
                        if (ignoreTest || e instanceof DomainTrust.NonFatalDomainTrustException) {
                            warning("Test failed, proceeding anyway...", e);
                        } else {
                            throw e;
                        }
                    }
                    info("Activating SSO...");
                    dt.install();
                } catch (Exception e) {
                    // A rollback failure is logged on its own so the original error is still the
                    // one rethrown.
                    try {
                        dt.abolish();
                    } catch (Exception undoError) {
                        error("Could not undo domain trust after an error occurred during testing or installation.", undoError);
                    }
                    throw e;
                }
                // Reached only when every step succeeded.
                setPromptAfterAction("Domain joined successfully. The server must be restarted for the changes to take effect.");
            } catch (Exception e) {
                error(e);
                // The prompt includes the exception message when there is one.
                String message = e.getMessage();
                if (message == null) {
                    setPromptAfterAction("Failed to join the domain, please consult the log for more information.");
                } else {
                    setPromptAfterAction("Failed to join the domain: " + message);
                }
            }
        }
        // Returns false whether the join succeeded or failed.
        return false;
    }

}
