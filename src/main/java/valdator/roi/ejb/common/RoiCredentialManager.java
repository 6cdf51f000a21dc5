/*
 * Stores and checks user credentials in the ROICREDENTIALMANAGER table, keyed by distinguished
 * name, and keeps alias names in ROICREDENTIALALIASES. To authenticate, it first loads an optional
 * AuthenticationHandler class named in the configuration of the credential's manager. Without a
 * handler, or when the handler asks for it, the password is checked with a database select;
 * otherwise the handler decides. The create, change, rename and delete hooks work on a connection
 * passed in by the caller. The session-based methods call checkAccess and then open and close
 * their own connection through ConnectionUtils. Every lookup and write upper-cases the
 * distinguished name, so stored keys are upper case and matching ignores the caller's case.
 */
package valdator.roi.ejb.common;

import valdator.commons.encrypt.ntlm.DesEncryption;
import valdator.commons.encrypt.ntlm.NTLMEncryption;
import valdator.commons.string.StringConverterUtils;
import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

/**
 * Useful methods to handle with password hashes. This class implements the
 * locale authentification issues like ROI AuthenticationHandler.
 */
public class RoiCredentialManager extends BaseCredentialManager {

	public RoiCredentialManager() {
	}

	/**
	 * Reads the class name stored under the "AuthenticationHandler" key and creates an instance by
	 * reflection with its no-argument constructor. Any failure inside the try yields null, and
	 * checkCredentialInternal reads null as having no external handler. Such failures include a
	 * missing key, where Class.forName gets null, and a class that cannot be loaded, instantiated
	 * or cast. Exceptions from getCredentialConfig or getParameters happen before the try and
	 * propagate.
	 */
	protected AuthenticationHandler getAuthClass(Connection c, CredentialObject credential) throws Exception {
		String credentialManagerName = credential.getCredentialManager();
		CredentialConfig credentialConfig = getCredentialConfig(credentialManagerName);
		Hashtable parameters = credentialConfig.getParameters();
		try {
			String authHandlerS = (String) parameters.get("AuthenticationHandler");
			AuthenticationHandler authHandler = (AuthenticationHandler) Class.forName(authHandlerS).newInstance();
			if (authHandler == null)
				return null;
			else
				return authHandler;
		} catch (Exception e) {
			return null;
		}
    }

	/**
	 * Builds a fresh handler instance the same way as getAuthClass and lets it authenticate,
	 * recording the outcome on the credential with setAuthenticatedExternally. An exception while
	 * loading the handler or authenticating returns false without setting that flag.
	 */
	protected boolean handleAuthClass(Connection c, CredentialObject credential) throws Exception {
		String credentialManagerName = credential.getCredentialManager();
		CredentialConfig credentialConfig = getCredentialConfig(credentialManagerName);
		Hashtable parameters = credentialConfig.getParameters();
		try {
			String authHandlerS = (String) parameters.get("AuthenticationHandler");
			AuthenticationHandler authHandler = (AuthenticationHandler) Class.forName(authHandlerS).newInstance();
			boolean b = authHandler.authenticate(c, credential);
			if (b) {
				credential.setAuthenticatedExternally(true);
			} else {
				credential.setAuthenticatedExternally(false);
			}
			return b;
		} catch (Exception e) {
        }
        return false;
    }

	/**
	 * Updates the stored password hashes when the stored hash differs from the
	 * hash of the given password.
	 */
	private static void updatePasswordHashes(Connection c, String username, String password) throws Exception {
		// The hex form of the NTLM hash is the format compared against the PASSWORD column below.
		NTLMEncryption ntlmEncryption = new NTLMEncryption();
		byte[] b = ntlmEncryption.getNTLMHash(password);
		String ntlmHash = StringConverterUtils.toHexString(b);

		try {
			String statement = "select PASSWORD from ROICREDENTIALMANAGER where DISTINGUISHEDNAME=?";

			try (PreparedStatement pstmt = c.prepareStatement(statement)) {
				pstmt.setString(1, username.toUpperCase());
				try (ResultSet rs = pstmt.executeQuery()) {
					// Only a found row whose PASSWORD equals the fresh hash ends the method early;
					// a missing row or a different hash falls through to the password change.
					if (rs.next() && ntlmHash.equals(rs.getString(1))) {
						// stored hash is already up to date
						return;
					}
				}
			}
		} catch (Exception exc) {
			// If handleException returns instead of rethrowing, execution continues to the
			// password change, so a failed lookup also leads to rewriting the hashes.
			ExceptionUtils.handleException(exc);
		}

		// The change goes through changePassword with an admin session controller and a caller
		// bean, both built from the string "Login" rather than from the caller's own session.
		RoiCredentialManager roiCredentialManager = new RoiCredentialManager();
		String chpwd = "Login";
		SessionController sca = SessionControllerAdmin.getSessionControllerAdmin(chpwd);
		CredentialCallerBean credentialCaller = new CredentialCallerBean(chpwd);
		roiCredentialManager.changePassword(sca, username, password, credentialCaller);
	}

	/**
	 * Obtains its own connection with getConnection(true) and closes it through try-with-resources
	 * once the update returns or throws.
	 */
	public static void updatePasswordHashes(String username, String password) throws Exception {
		ConnectionUtils conU = new ConnectionUtils();		
		try (Connection c = conU.getConnection(true)){
			updatePasswordHashes(c, username, password);
		}
	}

	/**
	 * Updates hashes only when a clear-text password is present and differs from getPassWord(); a
	 * null clear-text password, or one equal to the password field, leaves the stored hashes
	 * untouched.
	 */
	public static void updatePasswordHashes(Connection c, CredentialObject credential) throws Exception {
		if (credential.getClearTextPassword() != null) {
			if (!credential.getClearTextPassword().equals(credential.getPassWord())) {
				updatePasswordHashes(c, credential.getUserName(), credential.getClearTextPassword());
			}
		}
	}
	
	/**
	 * Returns true when the user name and password match a stored row, or when the configured
	 * handler accepts the credential.
	 */
	@Override
	public boolean checkCredentialInternal(Connection conn, CredentialObject credential) throws Exception {

		AuthenticationHandler handler = getAuthClass(conn, credential);
		// The database check runs when no handler could be loaded or the handler's
		// checkWithLoginLogoutHandler returns true; in every other case handleAuthClass alone
		// decides.
		if (handler == null || handler.checkWithLoginLogoutHandler()) {

			boolean b = false;
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			try {
				DatabaseInterface dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
				// The select text comes from the database-specific DatabaseInterface. Its first
				// parameter is the upper-cased user name and its second the password. A row whose
				// first column is 1 marks a match.
				String select = dbi.getCredentialManagerSelect();
				pstmt = conn.prepareStatement(select);
				pstmt.setString(1, credential.getUserName().toUpperCase());
				pstmt.setString(2, credential.getPassWord());
				rs = pstmt.executeQuery();
				if (rs != null) {
					// All returned rows are scanned; any row with value 1 sets b, and rows with
					// other values never reset it.
					while (rs.next()) {
						int i = rs.getInt(1);
						if (i == 1) {
							b = true;
						}
					}
				}

				// When the current password does not match, the same select is repeated with
				// getOldPassword(), so a credential still carrying the previous password is also
				// accepted.
				if (b == false) {
					System.err.println("CheckCredential (OLD Method)");
					rs.close();
					pstmt.close();
					pstmt = conn.prepareStatement(select);
					pstmt.setString(1, credential.getUserName().toUpperCase());
					pstmt.setString(2, credential.getOldPassword());
					rs = pstmt.executeQuery();
					if (rs != null) {
						while (rs.next()) {
							int i = rs.getInt(1);
							if (i == 1) {
								b = true;
							}
						}
					}

				}
			} finally {
				// Each close is wrapped on its own so that a null or already closed resource
				// neither replaces the result nor hides an exception from the try block.
				try {
				    rs.close();
				    rs= null;
				} catch (Exception e) {
				}
				try {
				    pstmt.close();
				    pstmt = null;
				} catch (Exception e) {
				}
			}

			return b;
		} else {
			return handleAuthClass(conn, credential);
		}
    }

	@Override
	public void createCredentialInternal(SessionController sessionController, CredentialObject credential, String ntlmPassWord, Connection c, CredentialCallerBean credentialCaller) throws Exception {
		PreparedStatement pstmt = null;
		try {
			// PASSWORD receives the ntlmPassWord argument, LMPASSWORD receives
			// credential.getPassWord(), and NTPASSWORD starts as an empty string.
			String statement = "insert into ROICREDENTIALMANAGER (DISTINGUISHEDNAME, PASSWORD, LMPASSWORD, NTPASSWORD) values (?,?,?,?)";
			pstmt = c.prepareStatement(statement);
			pstmt.setString(1, credential.getUserName().toUpperCase());
			pstmt.setString(2, ntlmPassWord);
			pstmt.setString(3, credential.getPassWord());
			pstmt.setString(4, "");

			pstmt.execute();
			// The statement is closed and set to null on success, so the close in finally then
			// hits null and is ignored; after an earlier failure the finally close releases it.
			pstmt.close();
			pstmt = null;
		} finally {
			try {
				pstmt.close();
				pstmt = null;
			} catch (Exception e) {
			}
		}
    }

	@Override
	public void deleteCredentialInternal(SessionController sessionController, String distinguisheName, Connection conn) throws Exception {
		PreparedStatement pstmt = null;
		try {
			// Removes only the ROICREDENTIALMANAGER row; entries in ROICREDENTIALALIASES are not
			// touched here.
			String statement = "delete from ROICREDENTIALMANAGER where DISTINGUISHEDNAME=?";
			pstmt = conn.prepareStatement(statement);
			pstmt.setString(1, distinguisheName.toUpperCase());
			pstmt.execute();
		} finally {
			try {
				pstmt.close();
				pstmt = null;
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void changePasswordInternal(SessionController sessionController, String distinguisheName, String password, String lmPassword, String ntPassword, Connection conn, CredentialCallerBean credentialCaller) throws Exception {
		PreparedStatement pstmt = null;
		try {
			// All three hash columns are overwritten together, so a caller must pass every value;
			// JDBC stores SQL NULL for a null argument.
			String statement = "update ROICREDENTIALMANAGER set PASSWORD=?, LMPASSWORD=?, NTPASSWORD=? where DISTINGUISHEDNAME=?";
			pstmt = conn.prepareStatement(statement);
			pstmt.setString(1, password);
			pstmt.setString(2, lmPassword);
			pstmt.setString(3, ntPassword);
			pstmt.setString(4, distinguisheName.toUpperCase());
			pstmt.execute();
		} finally {
			try {
				pstmt.close();
				pstmt = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Does nothing; this manager writes no hashes through this method.
	 */
	public void setLMAndNTHashes(SessionController sessionController, DirectoryUserObjectClientBean du, String lmHash, String ntHash) throws Exception {
	}

	@Override
	public void changeDistinguisheNameInternal(SessionController sessionController, String distinguisheNameNew, String distinguisheNameOld, Connection c, CredentialCallerBean credentialCaller)
			throws Exception {
		PreparedStatement pstmt = null;
		try {
			// Only the key in ROICREDENTIALMANAGER is renamed, with both names upper-cased; for
			// example "cn=admin,o=org" becomes "CN=ADMIN,O=ORG". When no row has the old name, the
			// update changes zero rows without error.
			String statement = "update ROICREDENTIALMANAGER set DISTINGUISHEDNAME=? where DISTINGUISHEDNAME=?";
			pstmt = c.prepareStatement(statement);
			pstmt.setString(1, distinguisheNameNew.toUpperCase());
			pstmt.setString(2, distinguisheNameOld.toUpperCase());
			pstmt.execute();
			pstmt.close();
			pstmt = null;
		} finally {
			try {
				pstmt.close();
				pstmt = null;
			} catch (Exception e) {
			}
		}
	}

	@Override
	public String getNtPassword(SessionController sessionController, String distinguisheName) throws Exception {
		// The elapsed time of the access check and of the lookup is printed to standard error as
		// "getNtPassword 1" and "getNtPassword 2".
		long time = System.currentTimeMillis();
		checkAccess(sessionController, distinguisheName);

		System.err.println("getNtPassword 1: " + (System.currentTimeMillis() - time));
		time = System.currentTimeMillis();

		Connection c = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ConnectionUtils conU = null;
		String ntPassword = null;
		try {
			conU = new ConnectionUtils(sessionController);
			c = conU.getConnection();
			String statement = "select NTPASSWORD from ROICREDENTIALMANAGER where DISTINGUISHEDNAME=?";
			pstmt = c.prepareStatement(statement);
			pstmt.setString(1, distinguisheName.toUpperCase());
			rs = pstmt.executeQuery();
			// The result of next() is not checked. With no matching row, getString throws and the
			// exception goes to handleException; if that returns, the method gives back null.
			rs.next();
			ntPassword = rs.getString(1);
		} catch (Exception ex) {
            ExceptionUtils.handleException(ex);
		} finally {
			try {
				rs.close();
				rs = null;
			} catch (Exception e) {
			}
			try {
				pstmt.close();
				pstmt = null;
			} catch (Exception e) {
			}
			// closeConnection releases the connection that ConnectionUtils opened for this
			// session; the statement and result set are closed first.
			try {
				conU.closeConnection();
			} catch (Exception e) {
			}
		}

		System.err.println("getNtPassword 2: " + (System.currentTimeMillis() - time));
		time = System.currentTimeMillis();

		return ntPassword;
	}

	@Override
	public void changePasswordToDes(SessionController sessionController, String distinguisheName) throws Exception {

		checkAccess(sessionController, distinguisheName);

		Connection c = null;
		PreparedStatement pstmt = null;

		ConnectionUtils conU = null;
		try {
			StringUtils stringUtils = new StringUtils();
			conU = new ConnectionUtils(sessionController);
			c = conU.getConnection();
			String statement = "select PASSWORD,LMPASSWORD from ROICREDENTIALMANAGER where DISTINGUISHEDNAME=?";
			pstmt = c.prepareStatement(statement);
			pstmt.setString(1, distinguisheName.toUpperCase());
			ResultSet rs = pstmt.executeQuery();
			String ntlmHash = null;
			String lmHash = null;
			String password = null;
			if (rs.next()) {
				ntlmHash = rs.getString(1);
				lmHash = rs.getString(2);

				password = ntlmHash;
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;

			// The conversion runs only when LMPASSWORD is null or empty; a row that already holds
			// a value there is left unchanged.
			if (lmHash == null || lmHash.length() == 0) {

				// The NTPASSWORD value is derived from the value read from PASSWORD before the
				// local hash variables are overwritten below.
				String ngosPassword = getEncodedNTPassword(sessionController, ntlmHash, distinguisheName);

				DesEncryption des = new DesEncryption();
				// Both new values come from the value read from PASSWORD: its DES form goes into
				// LMPASSWORD and its hex NTLM hash into PASSWORD.
				lmHash = des.getBaseDESPassword(password);

				NTLMEncryption ntlm = new NTLMEncryption();
				byte[] tmpHash = ntlm.getNTLMHash(password);
				ntlmHash = stringUtils.toHexString(tmpHash);

				statement = "update ROICREDENTIALMANAGER set PASSWORD=?, LMPASSWORD=?, NTPASSWORD=? where DISTINGUISHEDNAME=?";
				pstmt = c.prepareStatement(statement);
				pstmt.setString(1, ntlmHash);
				pstmt.setString(2, lmHash);
				pstmt.setString(3, ngosPassword);
				pstmt.setString(4, distinguisheName.toUpperCase());
				pstmt.execute();
			}
		} catch (Exception ex) {
            ExceptionUtils.handleException(ex);
		} finally {
			try {
				pstmt.close();
				pstmt = null;
			} catch (Exception e) {
			}
			try {
				conU.closeConnection();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void changeAliases(SessionController sessionController, String distinguisheName, String[] aliases) throws Exception {
		checkAccess(sessionController, distinguisheName);

		Connection c = null;
		PreparedStatement pstmt = null;

		ConnectionUtils conU = null;

		try {
			conU = new ConnectionUtils(sessionController);
			c = conU.getConnection();
			// Removes every alias of the user except the row whose alias equals the distinguished
			// name itself, so that self-alias survives the replacement.
			String statement = "delete from ROICREDENTIALALIASES where DISTINGUISHEDNAME=? and alias != DISTINGUISHEDNAME";
			pstmt = c.prepareStatement(statement);
			pstmt.setString(1, distinguisheName.toUpperCase());
			pstmt.execute();
			pstmt.close();
			pstmt = null;

			// A null or empty array only clears the other aliases. Null or empty entries are
			// skipped, and each remaining alias is stored upper-cased, for example "admin2" as
			// "ADMIN2".
			if (aliases != null && aliases.length > 0) {
				for (int i = 0, len = aliases.length; i < len; i++) {
					if (aliases[i] != null && aliases[i].length() > 0) {
						statement = "insert into ROICREDENTIALALIASES (ALIAS,DISTINGUISHEDNAME) values (?,?)";
						pstmt = c.prepareStatement(statement);
						pstmt.setString(1, aliases[i].toUpperCase());
						pstmt.setString(2, distinguisheName.toUpperCase());
						pstmt.execute();
						pstmt.close();
						pstmt = null;
					}
				}
			}
		} catch (Exception ex) {
            ExceptionUtils.handleException(ex);
		} finally {
			try {
				conU.closeConnection();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Works on the caller's connection and performs no access check, unlike the session-based
	 * methods.
	 */
	@Override
	public CredentialPasswordBean getPasswordHashes(Connection c, CredentialObject credential) throws Exception {
		CredentialPasswordBean bean = new CredentialPasswordBean();
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			String statement = "select PASSWORD,NTPASSWORD,LMPASSWORD from ROICREDENTIALMANAGER where DISTINGUISHEDNAME=?";
			pstmt = c.prepareStatement(statement);
			pstmt.setString(1, credential.getUserName().toUpperCase());
			rs = pstmt.executeQuery();
			// Without a matching row the bean comes back with its fields unset. PASSWORD fills the
			// NTLM hash, NTPASSWORD the ngos password and LMPASSWORD the LM hash.
			if (rs.next()) {
				bean.setNtlmHash(rs.getString(1));
				bean.setNgosPassword(rs.getString(2));
				bean.setLmHash(rs.getString(3));
			}
		} catch (Exception ex) {
            ExceptionUtils.handleException(ex);
		} finally {
			try {
				rs.close();
				rs = null;
			} catch (Exception e) {
			}
			try {
				pstmt.close();
				pstmt = null;
			} catch (Exception e) {
			}
		}

		return bean;
	}

	@Override
	public CredentialInfoBean getCredentialInfo(SessionController sessionController, String distinguisheName) throws Exception {
		// Stays null when the user has no row; setCredentialInfo relies on this to choose between
		// insert and update.
		CredentialInfoBean credInfo = null;
		checkAccess(sessionController, distinguisheName);

		Connection c = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		ConnectionUtils conU = null;
		try {
			conU = new ConnectionUtils(sessionController);
			c = conU.getConnection();
			String statement = "select DISTINGUISHEDNAME,PASSWORD,NTPASSWORD,LMPASSWORD from ROICREDENTIALMANAGER where DISTINGUISHEDNAME=?";
			pstmt = c.prepareStatement(statement);
			pstmt.setString(1, distinguisheName.toUpperCase());
			rs = pstmt.executeQuery();
			if (rs.next()) {
				credInfo = new CredentialInfoBean();
				credInfo.setUserName(rs.getString(1));
				credInfo.setPassWord(rs.getString(2));
				credInfo.setNtPassWord(rs.getString(3));
				credInfo.setLmPassWord(rs.getString(4));
				// The path comes from getPathOfUser with the name as passed in, not upper-cased.
				credInfo.setPath(getPathOfUser(sessionController, distinguisheName));
			}
		} catch (Exception ex) {
            ExceptionUtils.handleException(ex);
		} finally {
			try {
				rs.close();
				rs = null;
			} catch (Exception e) {
			}
			try {
				pstmt.close();
				pstmt = null;
			} catch (Exception e) {
			}
			try {
				conU.closeConnection();
			} catch (Exception e) {
			}
		}

		return credInfo;
	}

	@Override
	public void setCredentialInfo(SessionController sessionController, CredentialInfoBean credentialInfo) throws Exception {
		checkAccess(sessionController, credentialInfo.getUserName().toUpperCase());

		Connection c = null;
		PreparedStatement pstmt = null;

		ConnectionUtils conU = null;
		String ntPassword = null;
		try {
			conU = new ConnectionUtils(sessionController);
			c = conU.getConnection();

			// getCredentialInfo runs its own access check and opens a second connection while this
			// one is still held.
			CredentialInfoBean oldCredentialInfo = getCredentialInfo(sessionController, credentialInfo.getUserName());
			String statement = null;
			if (oldCredentialInfo == null) {
				statement = "insert into ROICREDENTIALMANAGER (PASSWORD, NTPASSWORD, LMPASSWORD, DISTINGUISHEDNAME) values (?,?,?,?)";
			} else {
				statement = "update ROICREDENTIALMANAGER set PASSWORD=?,NTPASSWORD=?,LMPASSWORD=? where DISTINGUISHEDNAME=?";
			}
			// Both statements list their parameters in the same order (PASSWORD, NTPASSWORD,
			// LMPASSWORD, name), so one set of bindings serves the insert and the update.
			pstmt = c.prepareStatement(statement);
			pstmt.setString(1, credentialInfo.getPassWord());
			pstmt.setString(2, credentialInfo.getNtPassWord());
			pstmt.setString(3, credentialInfo.getLmPassWord());
			pstmt.setString(4, credentialInfo.getUserName().toUpperCase());
			pstmt.execute();

		} catch (Exception ex) {
            ExceptionUtils.handleException(ex);
		} finally {
			try {
				pstmt.close();
				pstmt = null;
			} catch (Exception e) {
			}
			try {
				conU.closeConnection();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Does nothing for this manager.
	 */
	@Override
	public void updatePaths(SessionController sessionController, String userName) throws Exception {
	}

	/**
	 * Does nothing for this manager.
	 */
	@Override
	public void updateUser(DirectoryUserObjectClientBean user) throws Exception {
	}
}
