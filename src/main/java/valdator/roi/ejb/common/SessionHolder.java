/*
 * Exposes one shared instance whose session lookup parses the id as a long and asks
 * SessionController for the matching session, holding no sessions of its own.
 */
package valdator.roi.ejb.common;

@Deprecated
public class SessionHolder {
    //
    // SessionHolder is a singleton
    //
    public static final SessionHolder sessionHolder = new SessionHolder();

    public static synchronized SessionHolder getInstance() {
        return sessionHolder;
    }

    public synchronized void addSession(String sessionId, SessionController sessionController) {
    }

    public synchronized void removeSession(String sessionId) {
    }

    public synchronized SessionController getSession(String sessionId) {

        // Long.valueOf throws NumberFormatException for a null or non-numeric id such as "abc".
        return SessionController.getSessionControllerById(Long.valueOf(sessionId));
    }

}
