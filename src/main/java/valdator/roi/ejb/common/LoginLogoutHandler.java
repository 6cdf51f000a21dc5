package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.SessionInfoObjectClientBean;

/**
 * globaler Handler für die Anmeldung/Abmeldung von Nutzern
 */
public interface LoginLogoutHandler {
	
	/**
	 * Wird nach einer erfolgreichen Anmeldung eines Nutzers aufgerufen.
	 * 
	 * Der Handler kann entscheiden ob die Anmeldung fortgesetzt werden darf.
	 * Im Fehlerfall muss der Handler eine Exception werfen.
	 * 
	 * @param sessionController
	 * @param credentialObject
	 * @param sessionInfo
	 */	
	public boolean postLogin(SessionController sessionController, CredentialObject credentialObject, SessionInfoObjectClientBean sessionInfo) throws Exception;
	
	/**
	 * Wird vor der Abmeldung des Nutzers aufgerufen.
	 * 
	 * Im Fehlerfall muss der Handler eine Exception werfen.
	 * 
	 * @param sessionController
	 * @param sessionInfo
	 */
	public void preLogout(SessionController sessionController, SessionInfoObjectClientBean sessionInfo) throws Exception;
	
}
