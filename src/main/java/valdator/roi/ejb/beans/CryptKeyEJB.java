package valdator.roi.ejb.beans;

import valdator.commons.rsakeys.RSAKeysUtils;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.CryptKeyAuthInterface;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import java.util.Base64;

/**
 * The EJB for the use of RSAKeysUtils<br>
 * <br/>
 * All classes that access the private key must be registered (using
 * registerClass). A class-name only will be stored and compared with the
 * class name of the caller.
 * 
 */
public class CryptKeyEJB implements SessionBean {

	protected SessionContext context = null;

	public CryptKeyEJB() {
	}

	public void ejbCreate() {
	}

	@Override
	public void ejbActivate() {
	}

	@Override
	public void ejbPassivate() {
	}

	@Override
	public void ejbRemove() {
	}

	@Override
	public void setSessionContext(SessionContext sessionContext) {
		this.context = sessionContext;
	}

	/**
	 * returns the public key for the given ident
	 * 
	 * @param ident
	 * @param sessionController
	 * @return byte[]
	 * @throws Exception
	 */
	public byte[] getPublicKey(String ident,
			SessionController sessionController) throws Exception {
		// Stays null when no row exists for ident, and createCryptKeyPair relies on that null to
		// mean no keys exist yet. Errors are logged and rethrown.
		byte[] publicKey = null;

		ConnectionUtils cu = null;
		try {
			cu = new ConnectionUtils(sessionController);

			try (Connection conn = cu.getConnection()) {
				DatabaseUtils dbu = new DatabaseUtils();
				DatabaseInterface dbi = dbu.getDatabaseInterfaceImpl();

				String selectStmt = dbi
						.getCryptKeyStatementSelectPublicKey();
				try (PreparedStatement pstmt = conn
						.prepareStatement(selectStmt)) {

					pstmt.setString(1, ident);

					try (ResultSet rs = pstmt.executeQuery()) {
						if (rs.next()) {
							byte[] buffer = dbi.getBlob(rs);
							ByteArrayInputStream bais = new ByteArrayInputStream(
									buffer);
							try {
								// Keys are stored as MIME Base64 text with line breaks every 76
								// characters. The MIME decoder skips those breaks, where a basic
								// decoder would reject them.
								Base64.Decoder decoder = Base64.getMimeDecoder();
								publicKey = decoder.decode(bais.readAllBytes());
							} finally {
								bais.close();
							}
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
			throw e;
		}
		return publicKey;
	}

	/**
	 * returns the private key for the given ident
	 * 
	 * @param ident
	 * @param sessionController
	 * @return byte[]
	 * @throws Exception
	 */
	private byte[] getPrivateKey(String ident,
			SessionController sessionController) throws Exception {
		// Only decrypt reaches this. An exception here is logged and not rethrown, so the caller
		// then receives null as the key.
		byte[] privateKey = null;

		ConnectionUtils cu = null;
		try {
			cu = new ConnectionUtils(sessionController);

			try (Connection conn = cu.getConnection()) {
				DatabaseUtils dbu = new DatabaseUtils();
				DatabaseInterface dbi = dbu.getDatabaseInterfaceImpl();

				String selectStmt = dbi
						.getCryptKeyStatementSelectPrivatKey();
				try (PreparedStatement pstmt = conn
						.prepareStatement(selectStmt)) {

					pstmt.setString(1, ident);

					try (ResultSet rs = pstmt.executeQuery()) {
						rs.next();

						byte[] buffer = dbi.getBlob(rs);
						ByteArrayInputStream bais = new ByteArrayInputStream(
								buffer);
						Base64.Decoder decoder = Base64.getMimeDecoder();
						privateKey = decoder.decode(bais.readAllBytes());
						bais.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return privateKey;
	}

	/**
	 * Creates a set of Keys
	 * 
	 * @param ident
	 * @param caller
	 * @param overwriteKeys
	 * @param sessionController
	 * @throws Exception
	 */
	public void createCryptKeyPair(String ident, CryptKeyAuthInterface caller,
			boolean overwriteKeys, SessionController sessionController)
			throws Exception {
		// The caller must pass checkAccess for this ident. The nested deleteCryptKeyPair call
		// checks again.
		if (checkAccess(ident, caller, sessionController)) {
			// Check if we need to create the keys or if they are already there

			boolean generateKeys = true;

			byte[] publicKey = this.getPublicKey(ident, sessionController);

			// Existing keys are kept unless overwriteKeys is set. With it they are deleted first,
			// so the insert below never meets an old pair for this ident.
			if (publicKey != null) {
				if (overwriteKeys) {
					// Delete and insert run on separate connections. If generation or the insert
					// fails after this, the ident is left without keys.
					this.deleteCryptKeyPair(ident, caller, sessionController);
				} else {
					generateKeys = false;
				}
			}

			// generate the keys if necessary
			if (generateKeys) {
				RSAKeysUtils keyUtils = new RSAKeysUtils();
				keyUtils.generateKeys();

				ConnectionUtils cu = null;

				try {
					// Written with the MIME encoder to match the MIME decoder used when reading.
					// Base64 output is ASCII, so getBytes yields one byte per character.
					byte[] privKeyBytes = Base64.getMimeEncoder()
							.encodeToString(keyUtils.getPrivateKey()).getBytes();
					ByteArrayInputStream privKeyIS = new ByteArrayInputStream(
							privKeyBytes, 0, privKeyBytes.length);

					byte[] pubKeyBytes = Base64.getMimeEncoder()
							.encodeToString(keyUtils.getPublicKey()).getBytes();
					ByteArrayInputStream pubKeyIS = new ByteArrayInputStream(
							pubKeyBytes, 0, pubKeyBytes.length);

					cu = new ConnectionUtils(sessionController);

					try (Connection conn = cu.getConnection()) {
						DatabaseUtils dbu = new DatabaseUtils();
						DatabaseInterface dbi = dbu
								.getDatabaseInterfaceImpl();

						String insertStmt = dbi
								.getCryptKeyStatementInsertKeys();
						try (PreparedStatement pstmt = conn
								.prepareStatement(insertStmt)) {

							// Parameter order follows the insert statement: ident, then public
							// key, then private key.
							pstmt.setString(1, ident);
							pstmt.setBinaryStream(2, pubKeyIS,
									pubKeyBytes.length);
							pstmt.setBinaryStream(3, privKeyIS,
									privKeyBytes.length);

							// while doing this you update the ident's keys
							// There is no way back!
							pstmt.execute();
						}
					}
					pubKeyIS.close();
					privKeyIS.close();
				} catch (Exception e) {
					ExceptionUtils.handleException(e);
				}
			}
		} else
			ExceptionUtils.handleException("No access to create a pair of keys",
					"valdator.roi.remote.exception.NoAccess", 21);
	}

	/**
	 * Deletes a set of keys for the given ident
	 * 
	 * @param ident
	 * @param caller
	 * @param sessionController
	 * @throws Exception
	 */
	public void deleteCryptKeyPair(String ident, CryptKeyAuthInterface caller,
			SessionController sessionController) throws Exception {
		// Removes both keys of the ident at once. getPublicKey then returns null for it, and
		// createCryptKeyPair will generate a new pair.
		if (checkAccess(ident, caller, sessionController)) {
			Connection conn = null;

			ConnectionUtils cu = null;
			PreparedStatement pstmt = null;
			try {
				cu = new ConnectionUtils(sessionController);
				conn = cu.getConnection();

				DatabaseUtils dbu = new DatabaseUtils();
				DatabaseInterface dbi = dbu.getDatabaseInterfaceImpl();

				String insertStmt = dbi
						.getCryptKeyStatementDeleteKeys();
				pstmt = conn.prepareStatement(insertStmt);

				pstmt.setString(1, ident);
				// while doing this you delete the ident's keys
				// There is no way back!
				pstmt.execute();
				pstmt.close();
				pstmt = null;
			} catch (Exception e) {
				ExceptionUtils.handleException(e);
			} finally {
				try {
					pstmt.close();
					pstmt = null;
				} catch (Exception e) {
				}
				try {
					cu.closeConnection();
				} catch (Exception e) {
				}
			}
		} else
			ExceptionUtils.handleException(
					"No access to delete a pair of keys",
					"valdator.roi.remote.exception.NoAccess", 21);
	}

	/**
	 * Registers a class for the use of this EJB
	 * 
	 * @param registerIdent
	 * @param registerClassName
	 * @param ident
	 * @param caller
	 * @param sessionController
	 * @throws Exception
	 */
	public void registerClass(String registerIdent, String registerClassName,
			String ident, CryptKeyAuthInterface caller,
			SessionController sessionController) throws Exception {
		// Access is checked for ident, the caller's own, while the row is written for
		// registerIdent. The two may differ.
		if (checkAccess(ident, caller, sessionController)) {
			ConnectionUtils cu = null;
			try {
				cu = new ConnectionUtils(sessionController);

				try (Connection conn = cu.getConnection()) {
					DatabaseUtils dbu = new DatabaseUtils();
					DatabaseInterface dbi = dbu
							.getDatabaseInterfaceImpl();

					String selectStmt = dbi
							.getCryptKeyClassesStatementEntryExists();
					try (PreparedStatement pstmt = conn
							.prepareStatement(selectStmt)) {

						pstmt.setString(1, registerIdent);
						pstmt.setString(2, registerClassName);

						// Registering the same class twice for one ident is rejected with an
						// exception rather than ignored.
						try (ResultSet rs = pstmt.executeQuery()) {
							// an existing record is reported as an error
							if (rs.next())
								throw new Exception(
										"Entry already exists in table!");

							// the class is not inserted for the ident, so let us
							// do that
							String insertStmt = dbi
									.getCryptKeyClassesStatementRegisterClass();
							try (PreparedStatement pstmt2 = conn
									.prepareStatement(insertStmt)) {

								pstmt2.setString(1, registerIdent);
								pstmt2.setString(2, registerClassName);

								pstmt2.execute();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace(System.err);
				ExceptionUtils.handleException(e);
			}
		} else
			ExceptionUtils
					.handleException(
							"No access to register a class for the crypt functions!",
							"valdator.roi.remote.exception.NoAccess", 21);
	}

	/**
	 * Unregisters a class for the use of this EJB
	 * 
	 * @param unregisterIdent
	 * @param unregisterClassName
	 * @param ident
	 * @param caller
	 * @param sessionController
	 * @throws Exception
	 */
	public void unregisterClass(String unregisterIdent,
			String unregisterClassName, String ident,
			CryptKeyAuthInterface caller, SessionController sessionController)
			throws Exception {
		// Only the one pair of unregisterIdent and class name is removed. Other classes registered
		// for that ident stay.
		if (checkAccess(ident, caller, sessionController)) {
			Connection conn = null;

			ConnectionUtils cu = null;
			PreparedStatement pstmt = null;
			try {
				cu = new ConnectionUtils(sessionController);
				conn = cu.getConnection();

				DatabaseUtils dbu = new DatabaseUtils();
				DatabaseInterface dbi = dbu.getDatabaseInterfaceImpl();

				String insertStmt = dbi
						.getCryptKeyClassesStatementUnregisterClass();
				pstmt = conn.prepareStatement(insertStmt);

				pstmt.setString(1, unregisterIdent);
				pstmt.setString(2, unregisterClassName);
				// This deletes that one class for that one ident!
				pstmt.execute();
				pstmt.close();
				pstmt = null;
			} catch (Exception e) {
				ExceptionUtils.handleException(e);
			} finally {
				try {
					pstmt.close();
					pstmt = null;
				} catch (Exception e) {
				}
				try {
					cu.closeConnection();
				} catch (Exception e) {
				}
			}
		} else
			ExceptionUtils
					.handleException(
							"No access to unregister a class for the crypt functions!",
							"valdator.roi.remote.exception.NoAccess", 21);
	}

	/**
	 * decrypts a string
	 * 
	 * @param encryptedStr
	 * @param ident
	 * @param sessionController
	 * @return Decrypted string
	 * @throws Exception
	 */
	public String decrypt(String encryptedStr, String ident,
			SessionController sessionController) throws Exception {
		String ret = "";

		// Null or empty input returns an empty string without reading the private key. This method
		// runs no access check itself; unencrypt adds one.
		if (encryptedStr != null && encryptedStr.length() > 0) {
			byte[] privateKey = this.getPrivateKey(ident, sessionController);

			RSAKeysUtils keyUtils = new RSAKeysUtils();
			keyUtils.setPrivateKey(privateKey);

			ret = keyUtils.decodeString(encryptedStr);
		}
		return ret;
	}

	/**
	 * returns the string that was once given to encrypt. The access of the
	 * caller is checked first.
	 * 
	 * @param encryptedStr
	 * @param ident
	 * @param caller
	 * @param sessionController
	 * @return Decrypted string
	 * @throws Exception
	 */
	@Deprecated
	public String unencrypt(String encryptedStr, String ident,
			CryptKeyAuthInterface caller, SessionController sessionController)
			throws Exception {
		// Gives the same result as decrypt, but checkAccess runs before the private key is read.
		String ret = null;

		if (this.checkAccess(ident, caller, sessionController)) {
			ret = this.decrypt(encryptedStr, ident, sessionController);
		} else
			ExceptionUtils.handleException("No access to unencrypt a string!",
					"valdator.roi.remote.exception.NoAccess", 21);

		return ret;
	}

	/**
	 * encrypts a string
	 * 
	 * @param unencryptedStr
	 * @param ident
	 * @param sessionController
	 * @return Encrypted string
	 * @throws Exception
	 */
	public String encrypt(String unencryptedStr, String ident,
			SessionController sessionController) throws Exception {
		String ret = "";

		// Null or empty input returns an empty string without any key lookup. Only the public key
		// is used, and no access check applies.
		if (unencryptedStr != null && unencryptedStr.length() > 0) {
			byte[] publicKey = this.getPublicKey(ident, sessionController);

			RSAKeysUtils keyUtils = new RSAKeysUtils();
			keyUtils.setPublicKey(publicKey);

			ret = keyUtils.encodeString(unencryptedStr);
		}
		return ret;
	}

	/**
	 * Checks if the caller is allowed to use these functions with the given
	 * ident
	 * 
	 * @param ident
	 * @param caller
	 * @param sessionController
	 * @return true or false
	 * @throws Exception
	 */
	private boolean checkAccess(String ident, CryptKeyAuthInterface caller,
			SessionController sessionController) throws Exception {
		// Callers that are not privileged for crypting are refused without querying the database.
		if (caller.isPrivilegedForCrypting()) {
			// get the class name of the caller
			String className = caller.getClass().getName();

			ConnectionUtils cu = null;
			try {
				cu = new ConnectionUtils(sessionController);

				try (Connection conn = cu.getConnection()) {
					DatabaseUtils dbu = new DatabaseUtils();
					DatabaseInterface dbi = dbu
							.getDatabaseInterfaceImpl();

					String insertStmt = dbi
							.getCryptKeyClassesStatementSelectClass();
					try (PreparedStatement pstmt = conn
							.prepareStatement(insertStmt)) {
						pstmt.setString(1, ident);

						try (ResultSet rs = pstmt.executeQuery()) {
							// We check if we find the same classname in the
							// given records coming from the database
							while (rs.next()) {
								// Compared with the exact runtime class name of the caller, so a
								// subclass must be registered under its own name.
								String classNameFromDB = rs.getString(1);
								if (className.equals(classNameFromDB)) {
									// that is ok, because we found the same
									// classname within the database records
									return true;
								}
							}
							// Even if we did not find the same class, then it
							// may be ok, because the user can be an admin and
							// then the
							// access is granted.
							if (sessionController.isAdminEnabled()) {
								// Admin sessions are accepted only after no registered name
								// matched, and only for privileged callers.
								return true;
							}
						}
					}
				}
			} catch (Exception e) {
				ExceptionUtils.handleException(e);
			}
		}
		// the user is not admin and the record was not found, so no access
		// allowed
		return false;
	}
}
