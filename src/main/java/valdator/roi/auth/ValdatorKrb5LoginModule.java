package valdator.roi.auth;

import com.sun.security.auth.module.Krb5LoginModule;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * Kerberos login module for user principal names whose suffix is not the realm (written with an
 * escaped \@, e.g. "user\@other.example@REALM"): the option principalType (the enterprise name
 * type, see Authentication.KRB_NT_ENTERPRISE) is taken here, the login itself is the JVM's
 * Krb5LoginModule, which reads such escaped names as one principal of the realm.
 */
public class ValdatorKrb5LoginModule implements LoginModule {

	private final Krb5LoginModule delegate = new Krb5LoginModule();

	@Override
	public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState, Map<String, ?> options) {
		// The options are copied so the caller's map is left unchanged, and principalType is
		// removed before the JVM module takes the rest as its own options.
		Map<String, Object> krb5Options = new HashMap<>(options);
		krb5Options.remove("principalType");
		delegate.initialize(subject, callbackHandler, sharedState, krb5Options);
	}

	@Override
	public boolean login() throws LoginException {
		// The whole login lifecycle is passed through unchanged to the JVM module.
		return delegate.login();
	}

	@Override
	public boolean commit() throws LoginException {
		return delegate.commit();
	}

	@Override
	public boolean abort() throws LoginException {
		return delegate.abort();
	}

	@Override
	public boolean logout() throws LoginException {
		return delegate.logout();
	}
}
