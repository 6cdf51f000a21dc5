package valdator.roi.ejb.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * View JavaDoc of class {@link SessionControllerAdmin}.<br>
 * helper class, which references a default roi session per ident. The session uses the roi system user.
 *
 */
public class SessionControllerAdmin {

    private static final String KEEPALIVE_TIME_KEY = "__SCA_KeepAlive";
    /**
     * A cached session is checked for reconnect at most once per 30 s, i.e. 30000 ms.
     */
    private static final long KEEPALIVE_THRESHOLD = 30000;

    /**
     * One shared session per ident; never removed, so idents should come from a bounded set.
     */
    private static final Map<String, SessionController> sessionControllers = new ConcurrentHashMap<>();

    public static SessionController get(String ident) {
        return getSessionControllerAdmin(ident);
    }

    public static SessionController get(Class<?> clazz) {
        return getSessionControllerAdmin(clazz.getName());
    }

    public static SessionController get(Object object) {
        return getSessionControllerAdmin(object.getClass().getName());
    }

    public static SessionController getService(String ident) {
        // Returns the shared cached controller, so the service and no-expiration settings apply to
        // every user of that ident.
        return get(ident).makeService().noExpiration();
    }

    public static SessionController getService(Class<?> clazz) {
        return get(clazz).makeService().noExpiration();
    }

    public static SessionController getService(Object object) {
        return get(object).makeService().noExpiration();
    }

    /**
     * Returns the administrative session controller for the given ident
     *
     * @param ident will be used for logging purpose and to identify Session
     * @return roi session controller
     */
    public static SessionController getSessionControllerAdmin(String ident) {
        return getSessionControllerAdmin(null, ident);
    }

    /**
     * Returns a session controller within SCA
     *
     * @param sessionController of the caller
     * @param ident will be used for logging purpose and to identify Session
     * @return roi session controller
     */
    public static SessionController getSessionControllerAdmin(SessionController sessionController, String ident) {
        // A main-admin caller session is reused so no extra system-user session is opened.
        if (sessionController != null && sessionController.isMainAdmin()) {
            try {
                sessionController.reconnectIfNeeded();
                return sessionController;
            } catch (Exception e) {
                // A failed reconnect falls back to the shared administrative session instead of
                // failing.
                e.printStackTrace();
                // fall back to the administrative session below
            }
        }
        try {
            return lookup(ident);
        } catch (Exception e) {
            throw new IllegalStateException("Could not get administrative session", e);
        }
    }

    private static SessionController lookup(String ident) throws Exception {
        SessionController sessionController = sessionControllers.get(ident);
        if (sessionController == null) {
            sessionController = connect(ident);
        }

        Long keepaliveTime = (Long) sessionController.get(KEEPALIVE_TIME_KEY);
        // Reconnects once the stored deadline has passed or was never set, then moves it 30 s
        // ahead.
        if (keepaliveTime == null || keepaliveTime < System.currentTimeMillis()) {
            sessionController.reconnectIfNeeded();
            sessionController.put(KEEPALIVE_TIME_KEY, System.currentTimeMillis() + KEEPALIVE_THRESHOLD);
        }
        return sessionController;
    }

    private static SessionController connect(String ident) throws Exception {
        // Locked and rechecked so two threads cannot both create a session for the same ident.
        synchronized (sessionControllers) {
            SessionController sessionController = sessionControllers.get(ident);
            if (sessionController == null) {
                CredentialObject credential = new CredentialObject();
                credential.setUserName(new RoiProperties().getRoiSystemUser());
                credential.setAuthInterface(new ServiceAuthInterface());
                credential.setModulInfo(ident);
                // Stored before the keepalive is set, so a failing put still leaves the session
                // cached.
                sessionControllers.put(ident, sessionController = SessionController.connect(credential));
                sessionController.put(KEEPALIVE_TIME_KEY, System.currentTimeMillis() + KEEPALIVE_THRESHOLD);
            }
            return sessionController;
        }
    }
}
