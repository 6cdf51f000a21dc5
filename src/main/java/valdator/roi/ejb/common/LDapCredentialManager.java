/*
 * Stores user credentials as entries in an LDAP directory reached through JNDI, carrying out the
 * credential-manager operations of its base class. Each operation reads its configuration, opens
 * an admin-bound DirContext with getConnection, does its work and closes the context in a finally
 * block that ignores close errors. Reads go through the private getCredentialInfo, which finds an
 * entry by cn anywhere under baseDN. Writes fill an LDapCreateUserInfo and pass it to
 * createOrUpdateUser, which either creates the entry or moves, renames and updates an existing
 * one. Paths are "/"-separated segments that map to nested ou entries under an optional cnUsers
 * container.
 */
package valdator.roi.ejb.common;

import valdator.commons.encrypt.ntlm.DesEncryption;
import valdator.commons.encrypt.ntlm.NTLMEncryption;
import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.EmailUserProfileObjectClientBean;

import java.security.MessageDigest;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import java.util.Base64;

/**
 * Most operations read configuration under the inherited credentialManagerName;
 * checkCredentialInternal and createCredentialInternal instead use the manager name carried by the
 * credential object.
 */
public class LDapCredentialManager extends BaseCredentialManager {

	/**
	 * Returns true only if an entry with this cn exists and the supplied password equals its
	 * stored ngfsPassword or lmPassword; returns false when no entry is found.
	 */
	@Override
	public boolean checkCredentialInternal(Connection conn, CredentialObject credential) throws Exception {
		boolean valid = false;
		DirContext context = null;
		try {
			CredentialConfig config = getCredentialConfig(credential.getCredentialManager());
			context = getConnection(config);
			CredentialInfoBean infoBean = getCredentialInfo(config, credential.getUserName(), context);
			// No hashing happens here, so a match needs the credential's password in the same form
			// as the stored attribute. The user name is not upper-cased before the search, unlike
			// most other operations.
			if (infoBean != null && (infoBean.getPassWord().equals(credential.getPassWord()) || infoBean.getLmPassWord().equals(credential.getPassWord()))) {
				valid = true;
			}
		} finally {
			// If the config lookup or getConnection failed, context is still null; whatever close
			// then throws is swallowed, so the earlier exception is the one that propagates.
			try {
				context.close();
			} catch (Exception e) {
				// ignore
			}
		}
		return valid;
	}

	/**
	 * The ntlmPassWord argument becomes ngfsPassword and the credential's own password becomes
	 * lmPassword. No ntPassword attribute is written because that field is null.
	 */
	@Override
	public void createCredentialInternal(SessionController sessionController, CredentialObject credential, String ntlmPassWord, Connection conn, CredentialCallerBean credentialCaller) throws Exception {
		DirContext context = null;
		try {
			CredentialConfig config = getCredentialConfig(credential.getCredentialManager());
			context = getConnection(config);
			LDapCreateUserInfo userInfo = new LDapCreateUserInfo();
			userInfo.setUserName(credential.getUserName().toUpperCase());
			userInfo.setPassWord(ntlmPassWord);
			userInfo.setLmPassWord(credential.getPassWord());
			userInfo.setNtPassWord(null);
			// An empty path is non-null, so createOrUpdateUser calls createAllPaths(""), which
			// yields the default container. With cnUsers "cn=Users" that is "cn=Users,", and an
			// existing entry found in any other container is moved there.
			userInfo.setPath("");
			createOrUpdateUser(sessionController, config, context, userInfo);
		} finally {
			try {
				context.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * Deletes only the first entry whose cn matches the upper-cased name; if the search finds
	 * nothing, nothing is deleted and no error is raised.
	 */
	@Override
	public void deleteCredentialInternal(SessionController sessionController, String distinguisheName, Connection conn) throws Exception {
		DirContext context = null;
		try {
			CredentialConfig config = getCredentialConfig(this.credentialManagerName);
			String baseDN = (String) config.getParameters().get("baseDN");
			context = getConnection(config);
			SearchControls sc = new SearchControls();
			sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
			NamingEnumeration results = context.search(baseDN, "(cn={0})", new Object[] { distinguisheName.toUpperCase() }, sc);
			if (results != null && results.hasMore()) {
				SearchResult item = (SearchResult) results.next();
				// The search result name is relative to baseDN. "cn=ALICE,ou=Sales" gives parent
				// "ou=Sales,", and "cn=ALICE" alone gives "", so the parent is baseDN itself.
				String p = item.getName();
				String oldPath = null;
				if (p.indexOf(",") != -1) {
					oldPath = p.substring(p.indexOf(",") + 1);
					oldPath = oldPath + ",";
				} else {
					oldPath = "";
				}
				DirContext orgPath = (DirContext) context.lookup(oldPath + baseDN);
				// The entry is destroyed through its parent context, which accepts only the
				// single-component name "cn=...".
				orgPath.destroySubcontext("cn=" + distinguisheName.toUpperCase());
			}
		} finally {
			try {
				context.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * Name and new name are equal, so no rename happens, and no path is set, so the entry is not
	 * moved. A null lmPw or ntPw leaves that stored attribute unchanged, because
	 * createOrUpdateUser replaces only fields that are non-null.
	 */
	@Override
	public void changePasswordInternal(SessionController sessionController, String distinguisheName, String pw, String lmPw, String ntPw, Connection conn, CredentialCallerBean credentialCaller) throws Exception {
		DirContext context = null;
		try {
			CredentialConfig config = getCredentialConfig(this.credentialManagerName);
			context = getConnection(config);
			LDapCreateUserInfo userInfo = new LDapCreateUserInfo();
			userInfo.setUserName(distinguisheName.toUpperCase());
			userInfo.setNewUserName(distinguisheName.toUpperCase());
			userInfo.setPassWord(pw);
			userInfo.setLmPassWord(lmPw);
			userInfo.setNtPassWord(ntPw);
			createOrUpdateUser(sessionController, config, context, userInfo);
		} finally {
			try {
				context.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * Only the two names are set, so the update branch renames the entry inside its current
	 * container. It then issues a replace with an empty attribute set, which changes nothing.
	 */
	@Override
	public void changeDistinguisheNameInternal(SessionController sessionController, String distinguisheNameNew, String distinguisheNameOld, Connection conn, CredentialCallerBean credentialCaller) throws Exception {
		DirContext context = null;
		try {
			CredentialConfig config = getCredentialConfig(this.credentialManagerName);
			context = getConnection(config);
			LDapCreateUserInfo userInfo = new LDapCreateUserInfo();
			userInfo.setUserName(distinguisheNameOld.toUpperCase());
			userInfo.setNewUserName(distinguisheNameNew.toUpperCase());
			createOrUpdateUser(sessionController, config, context, userInfo);
		} finally {
			try {
				context.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	@Override
	public String getNtPassword(SessionController sessionController, String distinguisheName) throws Exception {
		// Two timings go to stderr: "1" covers checkAccess and "2" covers connecting and reading
		// the entry, both in milliseconds.
		long time = System.currentTimeMillis();
		checkAccess(sessionController, distinguisheName);
		System.err.println("getNtPassword 1: " + (System.currentTimeMillis() - time));
		time = System.currentTimeMillis();
		DirContext context = null;
		String ntPassword = null;
		try {
			CredentialConfig config = getCredentialConfig(this.credentialManagerName);
			context = getConnection(config);
			CredentialInfoBean infoBean = getCredentialInfo(config, distinguisheName.toUpperCase(), context);
			// Null when the entry has no ntPassword attribute.
			ntPassword = infoBean.getNtPassWord();
		} finally {
			try {
				context.close();
			} catch (Exception e) {
				// ignore
			}
		}
		System.err.println("getNtPassword 2: " + (System.currentTimeMillis() - time));
		return ntPassword;
	}

	/**
	 * Replaces only the ntPassword attribute and returns the value it was given unchanged.
	 */
	public String setNtPassword(SessionController sessionController, String distinguisheName, String encodedNtPassword) throws Exception {
		checkAccess(sessionController, distinguisheName);
		DirContext context = null;
		try {
			CredentialConfig config = getCredentialConfig(this.credentialManagerName);
			context = getConnection(config);
			LDapCreateUserInfo userInfo = new LDapCreateUserInfo();
			userInfo.setUserName(distinguisheName.toUpperCase());
			userInfo.setNtPassWord(encodedNtPassword);
			createOrUpdateUser(sessionController, config, context, userInfo);
		} finally {
			try {
				context.close();
			} catch (Exception e) {
				// ignore
			}
		}
		return encodedNtPassword;
	}

	/**
	 * Acts only on entries whose lmPassword is missing or empty; entries that already have one are
	 * left untouched.
	 */
	@Override
	public void changePasswordToDes(SessionController sessionController, String distinguisheName) throws Exception {
		checkAccess(sessionController, distinguisheName);
		DirContext context = null;
		try {
			StringUtils stringUtils = new StringUtils();
			CredentialConfig config = getCredentialConfig(this.credentialManagerName);
			context = getConnection(config);
			CredentialInfoBean infoBean = getCredentialInfo(config, distinguisheName.toUpperCase(), context);
			String lmHash = infoBean.getLmPassWord();
			String ntlmHash = infoBean.getPassWord();
			// The current ngfsPassword value is the input to all three derivations, so the new
			// values come from the stored value and not from a clear-text password.
			String password = ntlmHash;
			if (lmHash == null || lmHash.length() == 0) {
				String ngosPassword = getEncodedNTPassword(sessionController, password, distinguisheName);
				DesEncryption des = new DesEncryption();
				lmHash = des.getBaseDESPassword(password);
				NTLMEncryption ntlm = new NTLMEncryption();
				// NTLMEncryption returns bytes; StringUtils turns them into the hex string stored
				// in ngfsPassword.
				ntlmHash = stringUtils.toHexString(ntlm.getNTLMHash(password));
				LDapCreateUserInfo userInfo = new LDapCreateUserInfo();
				userInfo.setUserName(distinguisheName.toUpperCase());
				userInfo.setPassWord(ntlmHash);
				userInfo.setLmPassWord(lmHash);
				userInfo.setNtPassWord(ngosPassword);
				// Writes ngfsPassword, lmPassword and ntPassword together in one replace.
				// userPassword is also rewritten from getDecodedSystemPassword, because the update
				// branch passes no clear password to getMd5Pw.
				createOrUpdateUser(sessionController, config, context, userInfo);
			}
		} finally {
			try {
				context.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * Opens a context bound as the configured admin DN. The caller owns the returned context and
	 * must close it.
	 */
	public DirContext getConnection(CredentialConfig config) throws Exception {
		String adminDn = (String) config.getParameters().get("adminDN");
		String adminPw = (String) config.getParameters().get("adminPassWord");
		String authMethod = (String) config.getParameters().get("authMethod");
		String url = (String) config.getParameters().get("url");
		String contextFactory = (String) config.getParameters().get("initialContextFactory");
		// Each of the five parameters must be present: Hashtable rejects null values with a
		// NullPointerException. The 11 is only an initial capacity.
		Hashtable authEnv = new Hashtable(11);
		authEnv.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);
		authEnv.put(Context.PROVIDER_URL, url);
		authEnv.put(Context.SECURITY_AUTHENTICATION, authMethod);
		authEnv.put(Context.SECURITY_PRINCIPAL, adminDn);
		authEnv.put(Context.SECURITY_CREDENTIALS, adminPw);

		DirContext authContext = new InitialDirContext(authEnv);
		return authContext;
	}

	/**
	 * Maps stored attributes to the result: ngfsPassword to ntlmHash, lmPassword to lmHash,
	 * ntPassword to ngosPassword. It uses the inherited manager name, not the one in the
	 * credential.
	 */
	@Override
	public CredentialPasswordBean getPasswordHashes(Connection conn, CredentialObject credential) throws Exception {
		CredentialPasswordBean bean = new CredentialPasswordBean();
		DirContext context = null;
		try {
			CredentialConfig config = getCredentialConfig(this.credentialManagerName);
			context = getConnection(config);
			CredentialInfoBean infoBean = getCredentialInfo(config, credential.getUserName().toUpperCase(), context);
			bean.setNtlmHash(infoBean.getPassWord());
			bean.setLmHash(infoBean.getLmPassWord());
			bean.setNgosPassword(infoBean.getNtPassWord());
		} finally {
			try {
				context.close();
			} catch (Exception ign) {
				// ignore
			}
		}
		return bean;
	}

	/**
	 * Returns null when no entry matches. If several entries share the cn, the loop keeps
	 * overwriting credInfo, so the last result wins.
	 */
	private CredentialInfoBean getCredentialInfo(CredentialConfig config, String userName, DirContext authContext) throws Exception {
		CredentialInfoBean credInfo = null;
		String baseDn = (String) config.getParameters().get("baseDN");
		SearchControls sc = new SearchControls();
		sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
		// The {0} placeholder makes JNDI escape special characters in the user name instead of
		// splicing them into the filter text.
		NamingEnumeration results = authContext.search(baseDn, "(cn={0})", new Object[] { userName }, sc);
		System.err.println("CN : " + results.toString());
		if (results == null) {
			System.err.println("No item in the name list");
		} else {
			while (results.hasMore()) {
				SearchResult item = (SearchResult) results.next();
				Attributes attrs = item.getAttributes();
				credInfo = new CredentialInfoBean();
				// With cnUsers "cn=Users", the relative name "cn=ALICE,ou=Team,ou=Sales,cn=Users"
				// becomes "Sales/Team": the leading cn is dropped, the container suffix is removed
				// and the ou values are reversed.
				String path = convertToNgfsPath(config, item.getName(), true);
				credInfo.setPath(path);
				// attributes may be missing when the value was never set
				Attribute pwAttr = attrs.get("ngfsPassword");
				credInfo.setPassWord(pwAttr != null ? (String) pwAttr.get() : null);
				pwAttr = attrs.get("lmPassword");
				credInfo.setLmPassWord(pwAttr != null ? (String) pwAttr.get() : null);
				pwAttr = attrs.get("ntPassword");
				credInfo.setNtPassWord(pwAttr != null ? (String) pwAttr.get() : null);
				credInfo.setUserName(userName);
			}
		}
		return credInfo;
	}

	/**
	 * Adds a trailing comma to a non-empty path so it can be put directly in front of baseDN. Null
	 * and "" are returned as they are, so "" + baseDN still names the base.
	 */
	private String correctPath(String path) {
		if (path != null && path.length() > 0 && !path.endsWith(",")) {
			path = path + ",";
		}
		return path;
	}

	/**
	 * Creates "ou=groupName," + path + baseDN, where path is the parent below baseDN. Because
	 * NameAlreadyBoundException is ignored, calling it again for an existing unit does nothing.
	 */
	private void createOrganizationalUnit(CredentialConfig config, DirContext authContext, String path, String groupName) throws Exception {
		try {
			String baseDN = (String) config.getParameters().get("baseDN");
			path = correctPath(path);
			BasicAttributes attrs = new BasicAttributes();
			BasicAttribute ouAttr = new BasicAttribute("ou", groupName);
			attrs.put(ouAttr);
			BasicAttribute ocAttr = new BasicAttribute("objectClass");
			ocAttr.add("top");
			ocAttr.add("organizationalUnit");
			attrs.put(ocAttr);
			authContext.createSubcontext("ou=" + groupName + "," + path + baseDN, attrs);
		} catch (NameAlreadyBoundException ign) {
			// ignore
		}
	}

	/**
	 * Example with cnUsers "cn=Users": "Sales/Team" gives "ou=Team,ou=Sales,cn=Users,". Without
	 * cnUsers the first segment has no separator, giving "ou=Team,ou=Sales,". StringTokenizer
	 * skips empty segments, so "/Sales//Team" gives the same result.
	 */
	private String convertToLdapPath(CredentialConfig config, String ngfsPath) {
		String sep = "";
		String result = "";
		if (config.getParameters().containsKey("cnUsers")) {
			String cnUsers = (String) config.getParameters().get("cnUsers");
			if (cnUsers != null && cnUsers.length() > 0) {
				result = cnUsers;
				sep = ",";
			}
		}
		StringTokenizer stt = new StringTokenizer(ngfsPath, "/");
		while (stt.hasMoreElements()) {
			String piece = (String) stt.nextElement();
			result = "ou=" + piece + sep + result;
			sep = ",";
		}
		result = correctPath(result);
		return result;
	}

	private String convertToNgfsPath(CredentialConfig config, String ldapPath, boolean removeLeadingCN) {
		// Without a comma the name is only the cn itself, so the remaining path is empty.
		if (removeLeadingCN && ldapPath.indexOf(",") != -1) {
			ldapPath = ldapPath.substring(ldapPath.indexOf(",") + 1);
		} else if (removeLeadingCN) {
			ldapPath = "";
		}
		if (config.getParameters().containsKey("cnUsers")) {
			String cnUsers = (String) config.getParameters().get("cnUsers");
			// The suffix check ignores case, so "CN=USERS" in the directory still matches a
			// configured "cn=Users".
			if (ldapPath.toUpperCase().endsWith(cnUsers.toUpperCase())) {
				ldapPath = ldapPath.substring(0, ldapPath.toUpperCase().lastIndexOf(cnUsers.toUpperCase()));
			}
		}
		String sep = "";
		String result = "";
		StringTokenizer st = new StringTokenizer(ldapPath, ",");
		while (st.hasMoreElements()) {
			String piece = st.nextToken();
			if (piece.length() > 0) {
				// Keeps the text after the first '='. A piece with no '=' gives -1 + 1 = 0 and is
				// kept whole.
				piece = piece.substring(piece.indexOf('=') + 1);
				result = piece + sep + result;
				sep = "/";
			}
		}
		return result;
	}

	/**
	 * Builds the same DN suffix as convertToLdapPath but creates each ou before using it. Every
	 * unit is created under the result accumulated so far, so parents always exist before their
	 * children.
	 */
	private String createAllPaths(CredentialConfig config, DirContext authContext, String path) throws Exception {
		String sep = "";
		String result = "";
		if (config.getParameters().containsKey("cnUsers")) {
			String cnUsers = (String) config.getParameters().get("cnUsers");
			if (cnUsers != null && cnUsers.length() > 0) {
				// result is still "" here, so the container is created as an ou directly under
				// baseDN, named by the text after '=' in cnUsers.
				this.createOrganizationalUnit(config, authContext, result, cnUsers.substring(cnUsers.indexOf('=') + 1));
				result = cnUsers;
				sep = ",";
			}
		}
		StringTokenizer stt = new StringTokenizer(path, "/");
		while (stt.hasMoreElements()) {
			String piece = (String) stt.nextElement();
			this.createOrganizationalUnit(config, authContext, result, piece);
			result = "ou=" + piece + sep + result;
			sep = ",";
		}
		result = correctPath(result);
		return result;
	}

	/**
	 * A null path means the entry is not moved; a non-null path is first created in the directory
	 * and then compared with the entry's current container. Only the first search hit is used.
	 */
	public void createOrUpdateUser(SessionController sessionController, CredentialConfig config, DirContext authContext, LDapCreateUserInfo userInfo) throws Exception {
		String baseDN = (String) config.getParameters().get("baseDN");
		String path = null;
		if (userInfo.getPath() != null) {
			path = createAllPaths(config, authContext, userInfo.getPath());
		}
		boolean create = true;
		String oldPath = null;
		DirContext orgUser = null;
		DirContext orgPath = null;
		SearchControls sc = new SearchControls();
		sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
		NamingEnumeration results = authContext.search(baseDN, "(cn={0})", new Object[] { userInfo.getUserName() }, sc);
		if (results != null && results.hasMore()) {
			SearchResult item = (SearchResult) results.next();
			System.err.println(item.getClass().getName());
			System.err.println("Path: " + item.getName());
			String p = item.getName();
			if (p.indexOf(",") != -1) {
				oldPath = p.substring(p.indexOf(",") + 1);
				oldPath = oldPath + ",";
			} else {
				oldPath = "";
			}
			// Both contexts are kept for the update branch: orgUser is the entry itself and
			// orgPath its parent, which a move needs.
			orgUser = (DirContext) authContext.lookup(p + "," + baseDN);
			orgPath = (DirContext) authContext.lookup(oldPath + baseDN);
			create = false;
		}
		if (create) {
			//create a new user object
			if (path == null) {
				// A new entry with no requested path goes into the default container, the cnUsers
				// container or baseDN.
				path = createAllPaths(config, authContext, "");
			}
			BasicAttributes attrs = new BasicAttributes();
			BasicAttribute ocAttr = new BasicAttribute("objectClass");
			ocAttr.add("top");
			ocAttr.add("organizationalRole");
			ocAttr.add("simpleSecurityObject");
			ocAttr.add("ngfsSamAccount");
			attrs.put(ocAttr);
			BasicAttribute cnAttr = new BasicAttribute("cn", userInfo.getUserName());
			attrs.put(cnAttr);
			if (userInfo.getPassWord() != null) {
				// On create, the password field is passed as clearPw, so userPassword is the MD5
				// digest of that value. The ntPassword argument is not used because getMd5Pw
				// overwrites it.
				BasicAttribute pwAttr = new BasicAttribute("userPassword", getMd5Pw(sessionController, userInfo.getNtPassWord(), userInfo.getUserName(), userInfo.getPassWord()).getBytes());
				attrs.put(pwAttr);
				BasicAttribute ngfsPwAttr = new BasicAttribute("ngfsPassword", userInfo.getPassWord());
				attrs.put(ngfsPwAttr);
			} else {
				// Entries created without a password still get a userPassword attribute, with an
				// empty string as its value.
				BasicAttribute pwAttr = new BasicAttribute("userPassword", "");
				attrs.put(pwAttr);
			}
			if (userInfo.getLmPassWord() != null) {
				BasicAttribute lmAttr = new BasicAttribute("lmPassword", userInfo.getLmPassWord());
				attrs.put(lmAttr);
			}
			if (userInfo.getNtPassWord() != null) {
				BasicAttribute ntAttr = new BasicAttribute("ntPassword", userInfo.getNtPassWord());
				attrs.put(ntAttr);
			}
						
			if (userInfo.getMailAdresses() != null) {
				ArrayList al = userInfo.getMailAdresses();
				int len = al.size();
				// Multi-valued attribute with one value per address, in list order.
				BasicAttribute ntAttr = new BasicAttribute("mail");
				for (int i = 0; i < len;i++){
					ntAttr.add((String)al.get(i));
				
				}
				attrs.put(ntAttr);
			}
			
			
			// path is "" or ends with ",", so the DN is well formed, e.g.
			// "cn=ALICE,ou=Sales,cn=Users," followed by baseDN.
			authContext.createSubcontext("cn=" + userInfo.getUserName() + "," + path + baseDN, attrs);
		} else {
			//update object
			BasicAttributes attrs = new BasicAttributes();
			// check if path has changed
			if (path != null && !path.equals(oldPath)) {
				DirContext newPath = (DirContext) authContext.lookup(path + baseDN);
				newPath.bind("cn=" + userInfo.getUserName(), orgUser);
				orgPath.unbind("cn=" + userInfo.getUserName());
				oldPath = path;
			}
			// rename object
			String userName = userInfo.getUserName();
			// The rename keeps the container. userName then holds the new name so the replace
			// below addresses the renamed entry.
			if ((userInfo.getNewUserName() != null) && (!(userInfo.getNewUserName().equals(userName)))) {
				authContext.rename("cn=" + userName + "," + oldPath + baseDN,
						"cn=" + userInfo.getNewUserName() + "," + oldPath + baseDN);
				userName = userInfo.getNewUserName();
			}
			// set new userPassword attribute
			if (userInfo.getPassWord() != null) {
				// With clearPw null, getMd5Pw takes the password from
				// sessionController.getDecodedSystemPassword for the name held in userInfo, not
				// from the password field.
				BasicAttribute pwAttr = new BasicAttribute("userPassword", getMd5Pw(sessionController, userInfo.getNtPassWord(), userInfo.getUserName(), null).getBytes());
				attrs.put(pwAttr);
			}
			// set new ngfsPassword attribute
			if (userInfo.getPassWord() != null) {
				BasicAttribute pwAttr = new BasicAttribute("ngfsPassword", userInfo.getPassWord());
				attrs.put(pwAttr);
			}
			// set new lmPassword attribute
			if (userInfo.getLmPassWord() != null) {
				BasicAttribute lmAttr = new BasicAttribute("lmPassword", userInfo.getLmPassWord());
				attrs.put(lmAttr);
			}
			// set new ntPassword attribute
			if (userInfo.getNtPassWord() != null) {
				BasicAttribute ntAttr = new BasicAttribute("ntPassword", userInfo.getNtPassWord());
				attrs.put(ntAttr);
			}
			// set new mail attribute
			if (userInfo.getMailAdresses() != null) {
				ArrayList al = userInfo.getMailAdresses();
				int len = al.size();
				BasicAttribute ntAttr = new BasicAttribute("mail");
				for (int i = 0; i < len;i++){
					ntAttr.add((String)al.get(i));
			
				}
				attrs.put(ntAttr);
			}
			// REPLACE_ATTRIBUTE changes only the attributes put in attrs and leaves all others as
			// they are. For a pure move or rename the set is empty.
			authContext.modifyAttributes("cn=" + userName + "," + oldPath + baseDN, DirContext.REPLACE_ATTRIBUTE, attrs);
		}
	}

	/**
	 * Returns "{MD5}" plus the Base64 of the 16-byte digest. That is 24 characters with "=="
	 * padding, so 29 characters in all. getBytes uses the platform default charset.
	 */
	public String getMd5Pw(SessionController sessionController, String pw, String userName, String clearPw) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");

		if (clearPw == null) {
			pw = sessionController.getDecodedSystemPassword(userName);
		} else {
			pw = clearPw;
		}
		byte[] salt = new byte[0];
		String label = null;
		md5.reset();
		md5.update(pw.getBytes());
		// An empty salt adds nothing, so the digest equals plain MD5 of the password bytes.
		md5.update(salt);
		byte[] pwhash = md5.digest();
		String s = "{MD5}" + Base64.getEncoder().encodeToString(pwhash);
		return s;
	}

	/**
	 * Returns a copy of the stored fields, or null after logging when no entry has the upper-cased
	 * cn.
	 */
	@Override
	public CredentialInfoBean getCredentialInfo(SessionController sessionController, String distinguisheName) throws Exception {
		checkAccess(sessionController, distinguisheName);
		DirContext context = null;
		CredentialInfoBean credInfo = new CredentialInfoBean();
		try {
			CredentialConfig config = getCredentialConfig(this.credentialManagerName);
			context = getConnection(config);
			CredentialInfoBean infoBean = getCredentialInfo(config, distinguisheName.toUpperCase(), context);
			if (infoBean != null) {
				credInfo.setPassWord(infoBean.getPassWord());
				credInfo.setLmPassWord(infoBean.getLmPassWord());
				credInfo.setNtPassWord(infoBean.getNtPassWord());
				credInfo.setUserName(infoBean.getUserName());
				credInfo.setPath(infoBean.getPath());
			} else {
				System.err.println("ERROR: LDAP User not found: " + distinguisheName);
				credInfo = null;
			}
		} finally {
			try {
				context.close();
			} catch (Exception e) {
				// ignore
			}
		}
		return credInfo;
	}

	@Override
	public void setCredentialInfo(SessionController sessionController, CredentialInfoBean credentialInfo) throws Exception {
		checkAccess(sessionController, credentialInfo.getUserName().toUpperCase());
		DirContext context = null;
		try {
			CredentialConfig config = getCredentialConfig(this.credentialManagerName);
			context = getConnection(config);
			LDapCreateUserInfo userInfo = new LDapCreateUserInfo();
			userInfo.setUserName(credentialInfo.getUserName().toUpperCase());
			userInfo.setNtPassWord(credentialInfo.getNtPassWord());
			userInfo.setLmPassWord(credentialInfo.getLmPassWord());
			userInfo.setPassWord(credentialInfo.getPassWord());
			// A non-null path makes createOrUpdateUser create the needed ou chain and move the
			// entry if its container differs.
			userInfo.setPath(credentialInfo.getPath());
			
			// The directory user is looked up with the name as given, not upper-cased. Its profile
			// addresses replace the entry's whole mail attribute, and no profiles gives an empty
			// list.
			DirectoryUserObjectClientBean user = sessionController.getUserByName(credentialInfo.getUserName());
			ArrayList al = new ArrayList();
			EmailUserProfileObjectClientBean[] profiles = user.getEmailUserProfiles();
			if (profiles != null) {
				int len = profiles.length;
				for (int i = 0; i < len; i++) {
					al.add(profiles[i].getEmailAddress());
				}
			}
			userInfo.setMailAdresses(al);
			createOrUpdateUser(sessionController, config, context, userInfo);
			
		} finally {
			try {
				context.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * Only the path is set, so the entry is at most moved and its attributes are left alone. When
	 * getPathOfUser returns null, nothing is written.
	 */
	@Override
	public void updatePaths(SessionController sessionController, String userName) throws Exception {
		DirContext context = null;
		try {
			CredentialConfig config = getCredentialConfig(this.credentialManagerName);
			context = getConnection(config);
			LDapCreateUserInfo userInfo = new LDapCreateUserInfo();
			String path = getPathOfUser(sessionController, userName.toUpperCase());
			if (path != null) {
				userInfo.setUserName(userName.toUpperCase());
				userInfo.setPath(path);
				createOrUpdateUser(sessionController, config, context, userInfo);
			}
		} finally {
			try {
				context.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * Only the mail list is set, so the update replaces the mail attribute alone. The user's own
	 * session controller is used, and no checkAccess call is made here.
	 */
	@Override
	public void updateUser(DirectoryUserObjectClientBean user) throws Exception {
		DirContext context = null;
		try {
			CredentialConfig config = getCredentialConfig(this.credentialManagerName);
			context = getConnection(config);
			LDapCreateUserInfo userInfo = new LDapCreateUserInfo();
			ArrayList al = new ArrayList();
			EmailUserProfileObjectClientBean[] profiles = user.getEmailUserProfiles();
			if (profiles != null) {
				int len = profiles.length;
				for (int i = 0; i < len; i++) {
					al.add(profiles[i].getEmailAddress());
				}
			}
			userInfo.setUserName(user.getName().toUpperCase());
			userInfo.setMailAdresses(al);
			createOrUpdateUser(user.getSessionController(), config, context, userInfo);
		} finally {
			try {
				context.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}
}
