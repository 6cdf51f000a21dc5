package valdator.roi.ejb.common;

import valdator.commons.encrypt.ntlm.DesEncryption;
import valdator.commons.encrypt.ntlm.EncoderHandler;
import valdator.commons.encrypt.ntlm.NTLMEncryption;
import valdator.commons.string.StringUtils;
import valdator.commons.utils.ChallengeGenerator;
import valdator.commons.xml.XMLUtils;
import valdator.roi.auth.AuthenticatorFactory;
import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.PrimaryUserProfileObjectClientBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.naming.NamingException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * Class with implement mainly functions for a CredentialManager base Interface
 * 
 */
public abstract class BaseCredentialManager implements CredentialManager {

    /**
     * When true, checkCredential encodes the given password before storing it on the credential
     * and checking it.
     */
    protected boolean	encodePassword		= true;
    protected String	credentialManagerName	= null;
    /**
     * One HTTP authenticator factory is shared by all instances. checkCredential takes a new
     * authenticator from it for each fallback login and closes it afterwards.
     */
    private static final AuthenticatorFactory factory = AuthenticatorFactory.get("HTTP");
    /** Caches loaded configurations */
    public static Hashtable configCache = null;

    /**
     * 
     * Constructor of BaseCredentialManager
     * 
     */
    public BaseCredentialManager() {

    }

    /**
     * 
     * sets name of credential manager
     * 
     * @param name
     *            the new name
     */
    public void setCredentialManagerName(String name) {
	credentialManagerName = name;
    }

    /**
     * 
     * check the the credentials, user and name has to be checked in the ROI-Database password can be checked in external database or checked in ROI-Database
     * user and password can also be changed
     * 
     * @param credential
     *            the credential for checking, after successfull login the credential-object is filled with additional informations
     * 
     * @return true ... if login is successfull
     */
    @Override
    public boolean checkCredential(CredentialObject credential) {
	if (checkAuthInterface(credential.getAuthInterface())) {
	    System.err.println("CheckCredential " + "(ClassBasedAuth)");
	    if (credential.getAuthInterface().isClassBasedAuthActive()) {
		return true;
	    }
	}
	String user = credential.getUserName();
	String password = credential.getPassWord();
	boolean bRet = false;
	// Without a user name, or with neither a password nor an external check interface, no database
	// access happens and the result is false.
	if ((user != null) && ((password != null) || (credential.getCheckCredentialInterface() != null))) {

	    try {
		ConnectionUtils cu = new ConnectionUtils();
		try (final Connection conn = cu.getConnection(true)) {
		    String oldPassword = null;
		    if (encodePassword) {
			if (password != null) {
			    password = getEncodedPassword(credential, password);
			    // This receives the value already returned by getEncodedPassword, not the clear
			    // text. The result is null unless DES encryption is requested.
			    oldPassword = getEncodedOldPassword(credential, password);
			}
		    }

		    String select = "select DISTINGUISHEDNAME from ROICREDENTIALALIASES where ALIAS=?";

		    try (final PreparedStatement pstmt = conn.prepareStatement(select)) {
			// Aliases are stored uppercase, so the lookup ignores the case of the login name. If a
			// row matches, the name becomes the stored distinguished name. If not, the name stays
			// as given, in its original case.
			pstmt.setString(1, user.toUpperCase());
			try (final ResultSet rs = pstmt.executeQuery()) {
			    if (rs.next()) {
				user = rs.getString(1);
			    }
			}
		    }

		    // The credential is overwritten with the resolved name and the encoded password before
		    // any check, so the caller sees these values even when the login fails.
		    credential.setUserName(user);
		    credential.setPassWord(password);
		    credential.setOldPassword(oldPassword);

		    if (credential.getCheckCredentialInterface() != null) {
			// getPasswordHashes returns null in this class, so this branch needs a subclass that
			// overrides it. Otherwise the next call throws, the exception is caught below and the
			// result is false.
			CredentialPasswordBean bean = getPasswordHashes(conn, credential);
			bRet = credential.getCheckCredentialInterface().checkCredential(credential, bean.getLmHash(), bean.getNtlmHash(), bean.getNgosPassword());
		    } else {
			bRet = checkCredentialInternal(conn, credential);
		    }

		    // Only when the local check failed and a clear text password is present is the shared
		    // HTTP authenticator asked. Its answer becomes the return value and also marks the
		    // credential as externally authenticated.
		    if (!bRet && credential.getClearTextPassword() != null) {
            try(AuthenticatorFactory.Authenticator authenticator = factory.getAuthenticator()) {
                authenticator.auth(user, credential.getClearTextPassword());
                credential.setAuthenticatedExternally(bRet = authenticator.isAuthenticated());
            }
		    }

		    // After an external success the flag is cleared on the credential before the stored
		    // hashes are rewritten from it via RoiCredentialManager.
		    if (credential.isAuthenticatedExternally()) {
			credential.setAuthenticatedExternally(false);
			RoiCredentialManager.updatePasswordHashes(conn, credential);
		    }

		}
	    } catch (NamingException ne) {
		ne.printStackTrace(System.err);
		System.err.println("\n-------------- Error in checkCredential ------\n" + "DBRef does not exists"
			+ "\n-------------- Error in checkCredential ------\n\n");
	    } catch (Exception e) {
		e.printStackTrace(System.err);
	    }

	}
	return bRet;
    }

    /**
     * 
     * Checks if class based authentication is ok
     * 
     * @param authInt
     * 
     * @return true if authentication is ok
     */
    private boolean checkAuthInterface(ClassBasedAuthInterface authInt) {
	boolean bRet = false;
	if (authInt != null) {
	    String cn = authInt.getClass().getName();
	    // The match is on the exact runtime class name, so subclasses of these classes do not
	    // qualify. Even a match skips the password check only while isClassBasedAuthActive is
	    // true.
	    if (cn.equals("valdator.roi.autoupdate.service.AutoUpdateApplicationService") || cn.equals("valdator.roi.installation.InstallRoi") || cn.equals("valdator.roi.ejb.common.ServiceAuthInterface")) {
		bRet = true;
	    }
	}
	return bRet;
    }

    /**
     * 
     * get the name of the credential manager
     * 
     * @param credential
     *            For this credential
     * 
     * @return The name of the credential
     */
    public static String getCredentialManagerName(CredentialObject credential) {
	String credentialManager = null;
	Connection conn = null;
	PreparedStatement pstmt = null;
	ResultSet rs = null;
	String user = credential.getUserName();
	if (user != null) {
	    try {
		ConnectionUtils cu = new ConnectionUtils();
		conn = cu.getConnection(true);

		String select = "select DISTINGUISHEDNAME from ROICREDENTIALALIASES where ALIAS=?";
		pstmt = conn.prepareStatement(select);
		pstmt.setString(1, user.toUpperCase());
		rs = pstmt.executeQuery();
		if (rs != null) {
		    // If several alias rows match, the last one read wins.
		    while (rs.next()) {
			user = rs.getString(1);
		    }
		}
		rs.close();
		rs = null;
		pstmt.close();
		pstmt = null;

		// The second lookup uses the resolved name, uppercased.
		select = "select credentialmanager from DIRECTORYUSEROBJECT where DISTINGUISHEDNAME = ?";
		pstmt = conn.prepareStatement(select);
		pstmt.setString(1, user.toUpperCase());
		rs = pstmt.executeQuery();

		if (rs != null && rs.next()) {
		    credentialManager = rs.getString(1);
		}

		// This is set even when no row was found, which leaves null on the credential.
		credential.setCredentialManager(credentialManager);
	    } catch (Exception e) {
		e.printStackTrace(System.err);
	    } finally {
		try {
		    rs.close();
		    rs = null;
		} catch (Exception e2) {
		}
		try {
		    pstmt.close();
		    pstmt = null;
		} catch (Exception e2) {
		}
		try {
		    conn.close();
		} catch (Exception e2) {
		}
	    }
	}
	return credentialManager;
    }

    /**
     * 
     * Abstract Function for Method checkCredential
     * 
     * @param conn
     *            the ConnectionUtils
     * 
     * @param credential
     *            the credential
     * 
     * @return true if checkCredential was true
     * 
     * @exception Exception
     *                if not true
     * 
     */
    abstract public boolean checkCredentialInternal(Connection conn, CredentialObject credential) throws Exception;

    /**
     * 
     * Returns the password hashes of the credential, the default implementation returns null
     * 
     * @param conn
     *            the ConnectionUtils
     * 
     * @param credential
     *            the credential
     * 
     * @return the CredentialPasswordBean with LmHash, NTLMHash, NGOSPassword
     * 
     * @exception Exception
     * 
     */
    public CredentialPasswordBean getPasswordHashes(Connection conn, CredentialObject credential) throws Exception {
	return null;
    }

    /**
     * 
     * Abstract Function for Method createCredential
     * 
     * @param sessionController
     * 
     * @param credential
     *            the credential
     * 
     * @param ntlmHash
     * 
     * @param conn
     *            the ConnectionUtils
     * 
     * @param credentialCaller
     * 
     * @exception Exception
     *                if not true
     * 
     */
    abstract public void createCredentialInternal(SessionController sessionController, CredentialObject credential, String ntlmHash, Connection conn, CredentialCallerBean credentialCaller)
	    throws Exception;

    /**
     * 
     * Function for creating a new credential
     * 
     * @param sessionController
     * 
     * @param credential
     *            the credential
     * 
     * @param credentialCaller
     * 
     * @exception Exception
     * 
     */
    @Override
    public void createCredential(SessionController sessionController, CredentialObject credential, CredentialCallerBean credentialCaller) throws Exception {
	Connection conn = null;
	PreparedStatement pstmt = null;
	ConnectionUtils cu = null;
	String user = credential.getUserName();
	String password = credential.getPassWord();

	StringUtils stringUtils = new StringUtils();
	try {
	    cu = new ConnectionUtils(sessionController);
	    conn = cu.getConnection();
	    DesEncryption des = new DesEncryption();
	    // From here on the credential holds the LM hash instead of the clear password. The NTLM
	    // hash is passed to the subclass separately.
	    String lmHash = des.getBaseDESPassword(password);
	    credential.setPassWord(lmHash);
	    NTLMEncryption ntlm = new NTLMEncryption();
	    String ntlmHash = stringUtils.toHexString(ntlm.getNTLMHash(password));
	    createCredentialInternal(sessionController, credential, ntlmHash, conn, credentialCaller);
	    // Every new user gets an alias row mapping its uppercase name to itself. This lets the
	    // alias lookups in checkCredential and getCredentialManagerName resolve the plain name.
	    String insert = "insert into ROICREDENTIALALIASES (ALIAS,DISTINGUISHEDNAME) values (?,?)";
	    pstmt = conn.prepareStatement(insert);
	    pstmt.setString(1, user.toUpperCase());
	    pstmt.setString(2, user.toUpperCase());
	    pstmt.execute();
	} catch (Exception e) {
	    ExceptionUtils.handleException(e);
	} finally {
	    try {
		pstmt.close();
		pstmt = null;
	    } catch (Exception e2) {
	    }
	    try {
		cu.closeConnection();
	    } catch (Exception e) {
	    }
	}
    }

    /**
     * 
     * Function for deleting a credential
     * 
     * @param sessionController
     * 
     * @param distinguisheName
     *            User to Delete
     * 
     * @param conn
     *            the ConnectionUtils
     * 
     * @exception Exception
     * 
     */
    abstract public void deleteCredentialInternal(SessionController sessionController, String distinguisheName, Connection conn) throws Exception;

    /**
     * 
     * Function for deleting a credential
     * 
     * @param sessionController
     * 
     * @param distinguisheName
     *            User to Delete
     * 
     * @exception Exception
     * 
     */
    @Override
    public void deleteCredential(SessionController sessionController, String distinguisheName) throws Exception {
	// The access check runs before a connection is opened, so a denied caller changes nothing.
	checkAccess(sessionController, distinguisheName);
	Connection conn = null;
	PreparedStatement pstmt = null;
	ConnectionUtils cu = null;
	try {

	    cu = new ConnectionUtils(sessionController);
	    conn = cu.getConnection();

	    deleteCredentialInternal(sessionController, distinguisheName, conn);
	    String delete = "delete from ROICREDENTIALALIASES where DISTINGUISHEDNAME=?";
	    pstmt = conn.prepareStatement(delete);
	    pstmt.setString(1, distinguisheName);
	    pstmt.execute();
	} catch (Exception e) {
	    ExceptionUtils.handleException(e);
	} finally {
	    try {
		pstmt.close();
		pstmt = null;
	    } catch (Exception e2) {
	    }
	    try {
		cu.closeConnection();
	    } catch (Exception e) {
	    }
	}
    }

    /**
     * 
     * Function for cleanup a credential
     * 
     * @param sessionController
     * 
     * @param distinguisheName
     *            User to cleanup
     * 
     * @exception Exception
     * 
     */
    @Override
    public void cleanUpCredential(SessionController sessionController, String distinguisheName) throws Exception {
	// Unlike deleteCredential, this removes only the subclass's data and leaves the alias rows in
	// place.
	checkAccess(sessionController, distinguisheName);
	Connection conn = null;
	ConnectionUtils cu = null;
	try {

	    cu = new ConnectionUtils(sessionController);
	    conn = cu.getConnection();
	    deleteCredentialInternal(sessionController, distinguisheName, conn);
	} catch (Exception e) {
	    ExceptionUtils.handleException(e);
	} finally {
	    try {
		cu.closeConnection();
	    } catch (Exception e) {
	    }
	}
    }

    /**
     * 
     * This method is used to get the encoded NT-Password, the key is derived from the UUID of the user
     * 
     * @param sessionController
     * 
     * @param password
     *            password to encode
     * 
     * @param user
     *            distinguish name
     * 
     * @return encoded password
     * 
     * @exception Exception
     * 
     */
    @Override
    public String getEncodedNTPassword(SessionController sessionController, String password, String user) throws Exception {
	checkAccess(sessionController, user);
	String ngosPassword = null;
	{
	    DirectoryUserObjectClientBean du = (DirectoryUserObjectClientBean) sessionController.getUserByName(user);
	    // The key material is built from the user's UUID alone. getDecodedNTPassword builds it the
	    // same way, and both must stay identical or stored passwords can no longer be decoded.
	    EncoderHandler eh = new EncoderHandler("" + du.getUUID(), "" + du.getUUID() + "/" + du.getUUID());

	    // A null password gives null rather than an error.
	    ngosPassword = (password == null) ? null : eh.getEncodedPassword(password);
	}
	return ngosPassword;
    }

    /**
     * 
     * This method is used to get the decoded NT-Password
     * 
     * @param sessionController
     * 
     * @param ntPassword
     *            password to decode
     * 
     * @param user
     *            DirectoryUserObjectClientBean
     * 
     * @return decoded password
     * 
     * @exception Exception
     * 
     */
    public String getDecodedNTPassword(SessionController sessionController, String ntPassword, DirectoryUserObjectClientBean user) throws Exception {
	String password = null;
	checkAccess(sessionController, user.getName());
	// Any decoding error is printed and null is returned.
	try {
	    EncoderHandler eh = new EncoderHandler("" + user.getUUID(), "" + user.getUUID() + "/" + user.getUUID());
	    password = eh.getPassword(ntPassword);
	} catch (Exception e) {
	    e.printStackTrace(System.err);
	}
	return password;
    }

    /**
     * 
     * This method is used to get the decoded NT-Password with the key of the user id and home folder id
     * 
     * @param sessionController
     * 
     * @param ntPassword
     *            password to decode
     * 
     * @param user
     *            DirectoryUserObjectClientBean
     * 
     * @return decoded password
     * 
     * @exception Exception
     * 
     */
    public String getDecodedNTPasswordOld(SessionController sessionController, String ntPassword, DirectoryUserObjectClientBean user) throws Exception {
	String password = null;
	checkAccess(sessionController, user.getName());
	try {
	    PrimaryUserProfileObjectClientBean pup = user.getPrimrayUserProfile();
	    FolderObjectClientBean homeFolder = pup.getHomeFolder();
	    // This form of the key combines the user id with the id of the home folder. Any failure,
	    // including a user without profile or home folder, returns null without a message.
	    EncoderHandler eh = new EncoderHandler("" + user.getId(), "" + homeFolder.getId());
	    password = eh.getPassword(ntPassword);
	} catch (Exception e) {
	}
	return password;
    }

    /**
     * 
     * change the valdator password on the server side
     * 
     * @param sessionController
     * 
     * @param password
     *            the new password
     * 
     * @param user
     * 
     * @exception Exception
     * 
     */
    public void changeValdatorPassword(SessionController sessionController, String password, DirectoryUserObjectClientBean user) throws Exception {
	checkAccess(sessionController, user.getName());
	ConnectionUtils cu = new ConnectionUtils(sessionController);
	try (final Connection conn = cu.getConnection()) {
	    final String update = "update ROICREDENTIALMANAGER set NTPASSWORD=? where DISTINGUISHEDNAME=?";
	    try (final PreparedStatement pstmt = conn.prepareStatement(update)) {
		// The value is written as given, with no hashing or encoding here. The name is matched in
		// uppercase.
		pstmt.setString(1, password);
		pstmt.setString(2, user.getDistinguishedName().toUpperCase());
		pstmt.execute();
	    }
	}
    }

    /**
     * 
     * Abstract Function for Method changePasswordInternal
     * 
     * @param sessionController
     * 
     * @param distinguisheName
     *            User
     * 
     * @param ntlmHash
     * 
     * @param lmHash
     * 
     * @param ngosPassword
     * 
     * @param conn
     *            the ConnectionUtils
     * 
     * @param credentialCaller
     * 
     * @exception Exception
     * 
     */
    abstract public void changePasswordInternal(SessionController sessionController, String distinguisheName, String ntlmHash, String lmHash, String ngosPassword, Connection conn,
	    CredentialCallerBean credentialCaller) throws Exception;

    /**
     * 
     * Function for changing a password for credential
     * 
     * @param sessionController
     * 
     * @param distinguisheName
     *            User
     * 
     * @param password
     *            the new password
     * 
     * @param credentialCaller
     * 
     * @exception Exception
     * 
     */
    @Override
    public void changePassword(SessionController sessionController, String distinguisheName, String password, CredentialCallerBean credentialCaller) throws Exception {
	// commit is reached only when the access check, the property updates, the hash update and the
	// audit entry all succeed.
	try (final Transaction t = new Transaction();) {
	    checkAccess(sessionController, distinguisheName);
	    // The accounts "roi" and "guest", in any case, also keep their password in RoiProperties,
	    // which is set before the hashes.
	    if (distinguisheName.equalsIgnoreCase("roi")) {
		new RoiProperties().setRoiSystemPassword(password);
	    }
	    if (distinguisheName.equalsIgnoreCase("guest")) {
		new RoiProperties().setRoiGuestPassword(password);
	    }

	    updatePasswords(sessionController, distinguisheName, password, credentialCaller);

	    // The audit entry records the PASSWORD attribute with an empty value, so the change is
	    // logged without the new password.
	    Map attributes = new HashMap();
	    HashMap attrSub = new HashMap();
	    attributes.put(new Long(1), attrSub);
        attrSub.put("PASSWORD", AttributeValue.newAttributeValueObject(""));

	    DirectoryUserObjectClientBean user = sessionController.getUserByName(distinguisheName);
	    AuditUtil.createAuditEntry(user, sessionController.getLoginUser(), AuditUtil.ACTION_UPDATE, attributes);
	    t.commit();
	}
    }

    /**
     * 
     * Abstract Function for Method changeDistinguisheNameInternal
     * 
     * @param sessionController
     * 
     * @param distinguisheNameNew
     *            the new User distinguisheName
     * 
     * @param distinguisheNameOld
     * 
     * @param conn
     *            the ConnectionUtils
     * 
     * @param credentialCaller
     * 
     * @exception Exception
     * 
     */
    abstract public void changeDistinguisheNameInternal(SessionController sessionController, String distinguisheNameNew, String distinguisheNameOld, Connection conn,
	    CredentialCallerBean credentialCaller) throws Exception;

    /**
     * 
     * Function for changing DistinguisheName
     * 
     * @param sessionController
     * 
     * @param distinguisheNameOld
     *            the old User distinguisheName
     * 
     * @param distinguisheNameNew
     *            the new User distinguisheName
     * 
     * @param credentialCaller
     * 
     * @exception Exception
     * 
     */
    @Override
    public void changeDistinguisheName(SessionController sessionController, String distinguisheNameOld, String distinguisheNameNew, CredentialCallerBean credentialCaller) throws Exception {
	checkAccess(sessionController, distinguisheNameOld);
	Connection conn = null;
	PreparedStatement pstmt = null;
	ConnectionUtils cu = null;
	try {
	    cu = new ConnectionUtils(sessionController);
	    conn = cu.getConnection();
	    // The subclass's own data is changed first, before the shared tables.
	    changeDistinguisheNameInternal(sessionController, distinguisheNameNew, distinguisheNameOld, conn, credentialCaller);
	    String update = "update ROICREDENTIALMANAGER set DISTINGUISHEDNAME=? where DISTINGUISHEDNAME=?";
	    pstmt = conn.prepareStatement(update);
	    pstmt.setString(1, distinguisheNameNew.toUpperCase());
	    pstmt.setString(2, distinguisheNameOld.toUpperCase());
	    pstmt.execute();
	    pstmt.close();
	    pstmt = null;
	    update = "update ROICREDENTIALALIASES set DISTINGUISHEDNAME=? where DISTINGUISHEDNAME=?";
	    pstmt = conn.prepareStatement(update);
	    pstmt.setString(1, distinguisheNameNew.toUpperCase());
	    pstmt.setString(2, distinguisheNameOld.toUpperCase());
	    pstmt.execute();
	    pstmt.close();
	    pstmt = null;
	    // The self alias row still holds the old name as its alias after the update above, so it
	    // is renamed as well. All three updates use uppercase names.
	    update = "update ROICREDENTIALALIASES set ALIAS=? where ALIAS=?";
	    pstmt = conn.prepareStatement(update);
	    pstmt.setString(1, distinguisheNameNew.toUpperCase());
	    pstmt.setString(2, distinguisheNameOld.toUpperCase());
	    pstmt.execute();
	} catch (Exception e) {
	    ExceptionUtils.handleException(e);
	} finally {
	    try {
		pstmt.close();
		pstmt = null;
	    } catch (Exception e2) {
	    }
	    try {
		cu.closeConnection();
	    } catch (Exception e) {
	    }
	}
    }

    /**
     * 
     * Function for changing aliases
     * 
     * @param sessionController
     * 
     * @param distinguisheName
     * 
     * @param aliases
     * 
     * @exception Exception
     * 
     */
    @Override
    public void changeAliases(SessionController sessionController, String distinguisheName, String[] aliases) throws Exception {
	checkAccess(sessionController, distinguisheName);

	Connection conn = null;
	PreparedStatement pstmt = null;
	ConnectionUtils cu = null;

	try {
	    cu = new ConnectionUtils(sessionController);
	    conn = cu.getConnection();
	    // Each user keeps a row whose alias equals its own distinguished name, inserted by
	    // createCredential. This delete spares that row, so only the extra aliases are replaced.
	    String delete = "delete from ROICREDENTIALALIASES where DISTINGUISHEDNAME=? and alias != DISTINGUISHEDNAME";
	    pstmt = conn.prepareStatement(delete);
	    pstmt.setString(1, distinguisheName.toUpperCase());
	    pstmt.execute();
	    pstmt.close();
	    pstmt = null;
	    if (aliases != null && aliases.length > 0) {
		int len = aliases.length;
		for (int i = 0; i < len; i++) {
		    // Null and empty aliases are skipped. The rest are stored uppercase, matching the
		    // uppercase lookups elsewhere.
		    if (aliases[i] != null && aliases[i].length() > 0) {
			String insert = "insert into ROICREDENTIALALIASES (ALIAS,DISTINGUISHEDNAME) values (?,?)";
			pstmt = conn.prepareStatement(insert);
			pstmt.setString(1, aliases[i].toUpperCase());
			pstmt.setString(2, distinguisheName.toUpperCase());
			pstmt.execute();
			pstmt.close();
			pstmt = null;
		    }
		}
	    }
	} catch (Exception e) {
	    ExceptionUtils.handleException(e);
	} finally {
	    try {
		cu.closeConnection();
	    } catch (Exception e) {
	    }
	}
    }

    /**
     * 
     * Function for get aliases
     * 
     * @param sessionController
     * 
     * @param distinguisheName
     * 
     * @return aliases
     * 
     * @exception Exception
     * 
     */
    @Override
    public String[] getAliases(SessionController sessionController, String distinguisheName) throws Exception {
	checkAccess(sessionController, distinguisheName);
	String[] aliases = null;

	Connection conn = null;
	PreparedStatement pstmt = null;
	ConnectionUtils cu = null;

	try {
	    cu = new ConnectionUtils(sessionController);
	    conn = cu.getConnection();
	    // The self row is excluded here too. When no other alias exists, null is returned rather
	    // than an empty array.
	    String select = "select alias from ROICREDENTIALALIASES where DISTINGUISHEDNAME=? and alias != DISTINGUISHEDNAME";
	    pstmt = conn.prepareStatement(select);
	    pstmt.setString(1, distinguisheName.toUpperCase());
	    ResultSet rs = pstmt.executeQuery();
	    Vector v = new Vector();
	    if (rs != null) {
		while (rs.next()) {
		    String s = rs.getString(1);
		    if (s != null && s.length() > 0) {
			v.addElement(s);
		    }
		}
	    }
	    rs.close();
	    rs = null;
	    pstmt.close();
	    pstmt = null;
	    int len = v.size();
	    if (len > 0) {
		aliases = new String[len];
		for (int i = 0; i < len; i++) {
		    aliases[i] = (String) v.elementAt(i);
		}
	    }
	} catch (Exception e) {
	    ExceptionUtils.handleException(e);
	} finally {
	    try {
		cu.closeConnection();
	    } catch (Exception e) {
	    }
	}
	return aliases;
    }

    /**
     * 
     * Function for get informations of the credential
     * 
     * @param sessionController
     * 
     * @return informations about the credential
     * 
     * @exception Exception
     * 
     */
    @Override
    abstract public CredentialInfoBean getCredentialInfo(SessionController sessionController, String distinguisheName) throws Exception;

    /**
     * 
     * Function for set informations of the credential
     * 
     * @param sessionController
     * 
     * @param infoBean
     * 
     * @exception Exception
     * 
     */
    @Override
    abstract public void setCredentialInfo(SessionController sessionController, CredentialInfoBean infoBean) throws Exception;

    /**
     * 
     * This function checks if the login user has permission to access the user
     * 
     * @param sessionController
     * 
     * @param userName
     *            the name for user which should be checked
     * 
     * @exception Exception
     *                if no access for user
     * 
     */
    protected void checkAccess(SessionController sessionController, String userName) throws Exception {
	DirectoryUserObjectClientBean dirUser = sessionController.getLoginUser();
	long loginUserId = dirUser.getId();
	boolean hasAccess = false;
	// Admin sessions pass without further checks. Otherwise the login user must be the owner or
	// the creator of the target user.
	if (!sessionController.isAdminEnabled()) {
	    DirectoryUserObjectClientBean user = sessionController.getUserByName(userName);
	    long userOwnerId = user.getOwner().getId();
	    long userCreatorId = user.getCreator().getId();

	    if ((userOwnerId == loginUserId) || (userCreatorId == loginUserId)) {
		hasAccess = true;
	    }
	} else {
	    hasAccess = true;
	}

	if (!hasAccess) {
	    ExceptionUtils.handleException("No access for this user action", "valdator.roi.remote.exception.NoAccess", 21);
	}
    }

    /**
     * 
     * returns a new CredentialManager
     * 
     * @param credentialConfig
     * 
     * @return new CredentialManager
     * 
     * @exception Exception
     * 
     */
    public static CredentialManager getCredentialManager(CredentialConfig credentialConfig) throws Exception {
	// The configured class must extend BaseCredentialManager and have a public no-argument
	// constructor, otherwise the cast or newInstance throws.
	BaseCredentialManager cred = (BaseCredentialManager) Class.forName(credentialConfig.getCredentialClass()).newInstance();
	cred.setCredentialManagerName(credentialConfig.getName());
	return cred;
    }

    /**
     * 
     * return the config with the special credential-name
     * 
     * @param credentialName
     * 
     * @return the CredentialConfig
     * 
     */
    public static synchronized CredentialConfig getCredentialConfig(String credentialName) {
	CredentialConfig credentialConfig = null;
	if (credentialName != null) {
	    // The cache is created on first use. This method is synchronized, so creation and reloads
	    // happen one call at a time.
	    if (BaseCredentialManager.configCache == null) {
		BaseCredentialManager.configCache = new Hashtable();
	    }
	    if (BaseCredentialManager.configCache.containsKey(credentialName)) {
		credentialConfig = (CredentialConfig) BaseCredentialManager.configCache.get(credentialName);
	    }
	    // A cached config is dropped when the file time recorded at load differs from the file's
	    // current time, so edits to the XML file take effect on the next call.
	    if (credentialConfig != null) {
		long lastFileTime = credentialConfig.getLastFileTime();
		long actFileTime = credentialConfig.getActualFileTime();
		if (lastFileTime != actFileTime) {
		    credentialConfig = null;
		    BaseCredentialManager.configCache.remove(credentialName);
		}
	    }
	    try {
		if (credentialConfig == null) {
		    String serverHome = System.getProperty("jboss.server.home.dir");
		    // For the name "test" this reads
		    // <jboss.server.home.dir>/deploy/roi.ear/config/credentialconfig/test_credential.xml.
		    String configDir = serverHome + "/deploy/roi.ear/config/credentialconfig/" + credentialName + "_credential.xml";
		    File file = new File(configDir);
		    // A missing file returns null and caches nothing, so the file is looked up again on
		    // every call.
		    if (file.exists()) {
			XMLUtils xmlUtils = new XMLUtils();
			InputStreamReader isr = new InputStreamReader(new FileInputStream(file));
			Document doc = xmlUtils.parseXML(isr);
			NodeList nl = doc.getChildNodes();
			credentialConfig = new CredentialConfig();
			credentialConfig.setConfigFile(configDir);
			credentialConfig.setName(credentialName);
			int len = nl.getLength();
			for (int i = 0; i < len; i++) {
			    Node node = nl.item(i);
			    // Only a top-level CredentialConfig element is parsed. A document without it still
			    // yields a config with just name and file set, and that config is cached.
			    if (node.getNodeName().equalsIgnoreCase("CredentialConfig")) {
				BaseCredentialManager.parseCredentialConfig(node, credentialConfig);

			    }
			}
			isr.close();
			BaseCredentialManager.configCache.put(credentialName, credentialConfig);
		    } else {
			System.err.println("Credential-Configuration: " + configDir + " is missing!");
		    }
		}
	    } catch (Exception e) {
		e.printStackTrace(System.err);
	    }
	}
	return credentialConfig;
    }

    /**
     * 
     * Return all configured credentials
     * 
     * @return all configured credentials
     * 
     * @exception Exception
     * 
     */
    public static ArrayList getAllConfigs() throws Exception {
	String serverHome = System.getProperty("jboss.server.home.dir");
	String configDir = serverHome + "/deploy/roi.ear/config/credentialconfig";
	File dir = new File(configDir);
	File[] configFiles = dir.listFiles();
	ArrayList al = new ArrayList();
	if (configFiles != null) {
	    int len = configFiles.length;
	    for (int i = 0; i < len; i++) {
		String confName = configFiles[i].getName();
		// The config name is the file name up to its last underscore, e.g. "test_credential.xml"
		// gives "test". A file name without an underscore makes substring throw. A name with no
		// matching config file adds a null entry to the list.
		String name = confName.substring(0, confName.lastIndexOf('_'));
		CredentialConfig config = getCredentialConfig(name);
		al.add(config);
	    }
	}
	return al;
    }

    /**
     * 
     * parse the CredentialConfig
     * 
     * @param node
     * 
     * @param credentialConfig
     * 
     * @exception Exception
     * 
     */
    private static void parseCredentialConfig(Node node, CredentialConfig credentialConfig) throws Exception {
	NodeList nl = node.getChildNodes();
	XMLUtils xmlUtils = new XMLUtils();
	int len = nl.getLength();
	for (int i = 0; i < len; i++) {
	    Node subNode = nl.item(i);
	    if (subNode.getNodeName().equalsIgnoreCase("CredentialClass")) {
		credentialConfig.setCredentialClass(xmlUtils.getValueFromNode(subNode));
	    } else if (subNode.getNodeName().equalsIgnoreCase("Parameters")) {
		// A second Parameters element replaces the parameters of the first.
		Hashtable parameters = new Hashtable();
		BaseCredentialManager.parseParameters(subNode, parameters);
		credentialConfig.setParameters(parameters);
	    }
	}
    }

    /**
     * 
     * parse the Parameters
     * 
     * @param node
     * 
     * @param parameters
     * 
     * @exception Exception
     * 
     */
    private static void parseParameters(Node node, Hashtable parameters) throws Exception {
	NodeList nl = node.getChildNodes();
	int len = nl.getLength();
	for (int i = 0; i < len; i++) {
	    Node subNode = nl.item(i);
	    if (subNode.getNodeName().equalsIgnoreCase("Parameter")) {
		BaseCredentialManager.parseParameter(subNode, parameters);
	    }
	}
    }

    /**
     * 
     * parse the Parameter
     * 
     * @param node
     * 
     * @param parameters
     * 
     * @exception Exception
     * 
     */
    private static void parseParameter(Node node, Hashtable parameters) throws Exception {
	NodeList nl = node.getChildNodes();
	XMLUtils xmlUtils = new XMLUtils();
	int len = nl.getLength();
	String name = null;
	String value = null;
	for (int i = 0; i < len; i++) {
	    Node subNode = nl.item(i);
	    if (subNode.getNodeName().equalsIgnoreCase("Name")) {
		name = xmlUtils.getValueFromNode(subNode);
	    } else if (subNode.getNodeName().equalsIgnoreCase("Value")) {
		value = xmlUtils.getValueFromNode(subNode);
	    }
	}
	// A parameter needs both Name and Value. A later parameter with the same name replaces an
	// earlier one.
	if (name != null && value != null) {
	    parameters.put(name, value);
	}

    }

    /**
     * 
     * returns a new CredentialManager
     * 
     * @param credential
     * 
     * @return new CredentialManager
     * 
     * @exception Exception
     * 
     */
    public static CredentialManager getCredentialManager(CredentialObject credential) throws Exception {
	String credentialManager = BaseCredentialManager.getCredentialManagerName(credential);
	CredentialConfig config = BaseCredentialManager.getCredentialConfig(credentialManager);
	BaseCredentialManager cm = null;
	// A user with no credential manager recorded, or one whose config file is missing, yields
	// null.
	if (config != null) {
	    cm = (BaseCredentialManager) BaseCredentialManager.getCredentialManager(config);
	    cm.setCredentialManagerName(credentialManager);
	}
	return cm;
    }

    /**
     * 
     * updates the passwords in the credential-manager for user in user-object
     * 
     * @param sessionController
     * 
     * @param user
     *            the user for the update
     * 
     * @return true if password is available
     * 
     * @exception Exception
     * 
     */

    public boolean updatePasswords(SessionController sessionController, DirectoryUserObjectClientBean user) throws Exception {
	boolean bRet = false;
	CredentialInfoBean infoBean = getCredentialInfo(sessionController, user.getDistinguishedName());
	// Without credential info nothing is changed and false is returned.
	if (infoBean != null) {
	    // A stored NT password is decoded and hashed again. Without one, a random password is set
	    // instead: 16 random bytes give 32 hex characters, so the password is "pwd_" plus those,
	    // 36 characters in all. False then tells the caller that no stored password was available.
	    if (infoBean.getNtPassWord() != null && infoBean.getNtPassWord().trim().length() != 0) {
		String password = getDecodedNTPassword(sessionController, infoBean.getNtPassWord(), user);
		updatePasswords(sessionController, user.getDistinguishedName(), password, null);
		bRet = true;
	    } else {
		// no stored NT password: set an auto-generated password
		byte[] randomBytes = new byte[16];
		new SecureRandom().nextBytes(randomBytes);
		String password = "pwd_" + new StringUtils().toHexString(randomBytes);
		updatePasswords(sessionController, user.getDistinguishedName(), password, null);
		bRet = false;
	    }
	}

	return bRet;
    }

    /**
     * 
     * Sets the LM and NT hashes of the user
     * 
     * @param sessionController
     * 
     * @param userName
     * 
     * @param lmHash
     *            the hash value of the new lan-man password
     * 
     * @param ntHash
     *            the hash value of the new ntlm password
     * 
     * @param credentialCaller
     * 
     * @exception Exception
     * 
     */
    @Override
    public void setLMAndNTHashes(SessionController sessionController, String userName, String lmHash, String ntHash, CredentialCallerBean credentialCaller) throws Exception {
	/* placeholder value for the NGOS password */
	String ngosPassword = "disabled";

	Connection conn = null;
	ConnectionUtils cu = null;

	try {
	    cu = new ConnectionUtils(sessionController);
	    conn = cu.getConnection();

	    StringUtils su = new StringUtils();

	    if (ntHash != null) {
		// pad the hash with zeros to 21 bytes
		byte[] pwBytes = StringUtils.hexToByte(ntHash);
		// An NTLM hash is 16 bytes. It is copied into a 21-byte array, so the last 5 bytes stay
		// zero and the result is 42 hex characters. A decoded hash longer than 21 bytes makes
		// arraycopy throw. The LM hash is passed on unchanged.
		byte[] padded = new byte[21];
		System.arraycopy(pwBytes, 0, padded, 0, pwBytes.length);
		ntHash = su.toHexString(padded);
	    }

	    changePasswordInternal(sessionController, userName, ntHash, lmHash, ngosPassword, conn, credentialCaller);

	} catch (Exception e) {
	    ExceptionUtils.handleException(e);
	} finally {
	    try {
		cu.closeConnection();
	    } catch (Exception e) {
	    }
	}

    }

    /**
     * 
     * Update functions for the passwords
     * 
     * @param sessionController
     * 
     * @param dnName
     * 
     * @param password
     *            the password for update
     * 
     * @param credentialCaller
     * 
     * @exception Exception
     * 
     */
    @Override
    public void updatePasswords(SessionController sessionController, String dnName, String password, CredentialCallerBean credentialCaller) throws Exception {
	StringUtils stringUtils = new StringUtils();
	NTLMEncryption ntlm = new NTLMEncryption();
	// All three stored forms come from the same clear password. getEncodedNTPassword also runs
	// checkAccess, so a denied caller fails before a connection is opened.
	String ntlmHash = stringUtils.toHexString(ntlm.getNTLMHash(password));

	DesEncryption des = new DesEncryption();
	String lmHash = des.getBaseDESPassword(password);
	String ngosPassword = getEncodedNTPassword(sessionController, password, dnName);

	Connection conn = null;
	ConnectionUtils cu = null;

	try {
	    cu = new ConnectionUtils(sessionController);
	    conn = cu.getConnection();
	    changePasswordInternal(sessionController, dnName, ntlmHash, lmHash, ngosPassword, conn, credentialCaller);
	} catch (Exception e) {
	    ExceptionUtils.handleException(e);
	} finally {
	    try {
		cu.closeConnection();
	    } catch (Exception e) {
	    }
	}
    }

    /**
     * 
     * returns the encoded Password of the credential
     * 
     * @param credential
     * 
     * @param password
     * 
     * @return encoded Password
     * 
     * @exception Exception
     * 
     */
    protected String getEncodedPassword(CredentialObject credential, String password) throws Exception {
	String ret = null;
	// When this flag is set, the result is the hex NTLM hash of the password. Otherwise the plain
	// password is kept, uppercased unless the credential does its own DES encryption.
	if (credential.getUseDesEncryption()) {
	    StringUtils stringUtils = new StringUtils();
	    NTLMEncryption ntlm = new NTLMEncryption();
	    ret = stringUtils.toHexString(ntlm.getNTLMHash(password));
	} else {
	    ret = password;
	    if (!credential.isOwnDesEncryption()) {
		ret = password.toUpperCase();
	    }
	}
	return ret;
    }

    /**
     * 
     * returns the encoded old Password of the credential
     * 
     * @param credential
     * 
     * @param password
     * 
     * @return encoded Password
     * 
     * @exception Exception
     * 
     */
    protected String getEncodedOldPassword(CredentialObject credential, String password) throws Exception {
	String ret = null;
	if (credential.getUseDesEncryption()) {
	    DesEncryption des = new DesEncryption();
	    // A new 8-byte challenge is drawn on every call, so the result differs between calls for
	    // the same password.
	    ret = des.getDesEncodedPasswordAsHexString(ChallengeGenerator.getChallenge(8), password);
	}
	return ret;
    }

    /**
     * 
     * Generates the paths of the credential
     * 
     * @param sessionController
     * 
     * @param distinguisheName
     * 
     * @exception Exception
     * 
     */
    @Override
    abstract public void updatePaths(SessionController sessionController, String distinguisheName) throws Exception;

    /**
     * 
     * Update functions for the user
     * 
     * @param user
     *            the user for update
     * 
     * @exception Exception
     * 
     */
    @Override
    abstract public void updateUser(DirectoryUserObjectClientBean user) throws Exception;

    /**
     * 
     * returns the path of the user
     * 
     * @param sessionController
     * 
     * @param distinguisheName
     * 
     * @return path of the user
     * 
     * @exception Exception
     * 
     */
    protected static String getPathOfUser(SessionController sessionController, String distinguisheName) throws Exception {
	String folderPath = null;
	try {
	    DirectoryUserObjectClientBean user = sessionController.getUserByName(distinguisheName);
	    String startPath = "/valdator/roi/Administration/User";
	    GlobalObjectClientBean startFolder = sessionController.findGlobalObjectByPath(startPath);
	    folderPath = user.getAnyFolderPath(startFolder.getId());
	    // If the returned path is "/Sales/North/jdoe", this leading character and the last segment
	    // are cut, giving "Sales/North". A path with a single segment gives "". Any failure
	    // returns null.
	    folderPath = folderPath.substring(1);
	    if (folderPath.lastIndexOf("/") != -1) {
		folderPath = folderPath.substring(0, folderPath.lastIndexOf("/"));
	    } else {
		folderPath = "";
	    }
	} catch (Exception e) {
	    folderPath = null;
	}
	return folderPath;
    }

}
