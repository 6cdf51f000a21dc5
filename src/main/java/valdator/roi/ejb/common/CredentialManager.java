package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;

/**
 * Manages stored credentials and password hashes for directory users.
 */
public interface CredentialManager {
    /**
     * Returns whether the given credential is valid.
     */
    public boolean checkCredential(CredentialObject credential);

    /**
     * Creates a stored credential; callerBean describes the calling context.
     */
    public void createCredential(SessionController sessionController, CredentialObject credential, CredentialCallerBean callerBean) throws Exception;

    /**
     * Returns the NT password stored for the given NT name.
     */
    public String getNtPassword(SessionController sessionController, String ntName) throws Exception;

    /**
     * Replaces the stored password hashes of commonName with encodeHash.
     */
    public void updatePasswords(SessionController sessionController, String commonName, String encodeHash,
                                CredentialCallerBean callerBean) throws Exception;

    /**
     * Removes the credential stored for commonName.
     */
    public void deleteCredential(SessionController sessionController, String commonName) throws Exception;

    /**
     * Encodes userPass as an NT password for the named credential.
     */
    public String getEncodedNTPassword(SessionController sessionController, String credentialName, String userPass) throws Exception;

    public void changePassword(SessionController sessionController, String credentialName,
    		String userPass, CredentialCallerBean callerBean) throws Exception ;

    /**
     * Fügt nur die DES Passwörter hinzu
     * @param sessionController
     * @param encodePassword
     * @throws Exception
     */
    public void changePasswordToDes(SessionController sessionController, String encodePassword) throws Exception;

    /**
     * Aendert den unique namen im tree
     * @param sessionController
     * @param commonName
     * @param distinguishedName
     * @param callerBean
     * @throws Exception
     */
    public void changeDistinguisheName(SessionController sessionController, String commonName,
                                              String distinguishedName, CredentialCallerBean callerBean) throws Exception;

    /**
     * Fügt aliasnamen zum user hinzu.
     * @param sessionController
     * @param commonName
     * @param aliases
     * @throws Exception
     */
    public void changeAliases(SessionController sessionController, String commonName, String[] aliases) throws Exception;

    /**
     * Liefert die aliasnamen
     * @param sessionController
     * @param distinguishedName
     * @throws Exception
     */
    public String[] getAliases(SessionController sessionController, String distinguishedName) throws Exception;

    /**
     * Liefert die CredentialInfo fuer ein CredentialObject
     * @param sessionController
     * @param distinguishedName
     * @throws Exception
     */
    public CredentialInfoBean getCredentialInfo(SessionController sessionController, String distinguishedName) throws Exception;


    /**
     * Setzt Credentialinfo
     * @param sessionController
     * @param credentialInfo
     * @throws Exception
     */
    public void setCredentialInfo(SessionController sessionController, CredentialInfoBean credentialInfo) throws Exception;

    /**
     * Updates the paths stored for the credential of commonName.
     */
    public void updatePaths(SessionController sessionController, String commonName)  throws Exception;

    /**
     * Removes leftover credential data for commonName.
     */
    public void cleanUpCredential(SessionController sessionController, String commonName) throws Exception;

    /**
     * Transfers the user's current data into its credential.
     */
    public void updateUser(DirectoryUserObjectClientBean user) throws Exception;

    /**
     * Sets the LM and NT hashes directly, without a plain-text password.
     */
    public void setLMAndNTHashes(SessionController sessionController, String commonName, String lm, String nt, CredentialCallerBean callerBean) throws Exception;

}
