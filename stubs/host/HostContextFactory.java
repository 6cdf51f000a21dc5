package host;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

/**
 * Stands in for the JBoss 4 host: the InitialContextFactory that jndi.properties names. Its
 * context sees the names of the in-process container, which the first lookup boots.
 */
public class HostContextFactory implements InitialContextFactory {

	public Context getInitialContext(Hashtable environment) {
		// java.naming.provider.url is ignored here.
		return new HostContext(environment);
	}
}
