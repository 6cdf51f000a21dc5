/*
 * Provides an engine context bound to a single administrative session shared by every instance in
 * the JVM. The session is created on first use and re-validated at most once per check interval.
 * When the engine initialises, every content item in a fixed library folder is executed, so
 * scripts start with that library loaded. close does nothing.
 */
package valdator.roi.scripting;

import valdator.commons.logging.Log;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;

public class DefaultEngineContext extends NestedEngineContext implements AutoCloseable {

  private static final String MY_LIBRARY_PATH = "/valdator/roi/Scripting/Libraries/default";
  
  /**
   * Shared by every instance; it is replaced whenever connectAdmin runs.
   */
  private static SessionController sessionControllerAdmin;
  private static Object syncObject = new Object();
  /**
   * The value -1 lies in the past, so the very first call always connects.
   */
  private static long nextCheck = -1;
  /**
   * Milliseconds between session checks.
   */
  private static final long CHECK_INTERVAL = 30000;

  /**
   * Connects as the configured system user through the service authentication interface.
   */
  private static void connectAdmin() throws Exception {
    RoiProperties rp = new RoiProperties();
    CredentialObject credential = new CredentialObject();
    credential.setUserName(rp.getRoiSystemUser());
    credential.setModulInfo("DefaultEngineContext");
    credential.setAuthInterface(new ServiceAuthInterface());
    sessionControllerAdmin = SessionController.connect(credential);
  }

  private static SessionController getSessionController() throws Exception {
        // Between checks the cached session is returned without any validation. Example: a check
        // at t=1000 sets nextCheck to 31000, and calls before then skip the lock. If reconnecting
        // fails, a new connection replaces the old session. If connecting itself throws, nextCheck
        // is not advanced, so the next call tries again.
        if (nextCheck <= System.currentTimeMillis()) {
            synchronized (syncObject) {
                if (sessionControllerAdmin == null) {
                    connectAdmin();
                } else {
                    try {
                      sessionControllerAdmin.reconnectIfNeeded();
                    } catch (Exception e) {
                        connectAdmin();
                    }
                }
                nextCheck = System.currentTimeMillis() + CHECK_INTERVAL;
            }
        }
        return sessionControllerAdmin;
    }

    /**
     * Defaults to sandboxed execution.
     */
    public DefaultEngineContext() throws Exception {
        this(true);
    }
    
    public DefaultEngineContext(boolean sandboxed) throws Exception {
        // The session is obtained before the superclass is built, so a connection failure makes
        // the constructor throw.
        super(sandboxed, getSessionController());
    }

    /**
     * Nested contexts take their state from the parent and do no session lookup.
     */
    protected DefaultEngineContext(NestedEngineContext superContext) {
        super(superContext);
    }

    /**
     * Items are executed in the order the folder returns them. Any exception, such as a missing
     * folder, a wrong cast or a script error, is logged and stops the remaining items, but it does
     * not fail initialisation.
     */
    protected void initializeEngine() {
        super.initializeEngine();
        try {
            final FolderObjectClientBean folder = (FolderObjectClientBean) sessionControllerAdmin.findGlobalObjectByPath(MY_LIBRARY_PATH);
            for (final GlobalObjectClientBean item : folder.items()) {
                if (item instanceof ContentInterface) {
                    exec((ContentInterface) item);
                }
            }
        } catch (Exception e) {
            Log.error("Could not execute default library", e);
        }
    }

    /**
     * Left empty so that try-with-resources blocks leave the shared engine and session untouched.
     */
    @Override
    public void close() {
        // no op, global engine
    }

}
