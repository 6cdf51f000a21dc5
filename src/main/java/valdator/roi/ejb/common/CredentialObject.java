/*
 * Carries the credentials and client context of one login between callers: the user name, several
 * password forms, client and network details, encryption flags and pluggable check and auth hooks.
 * The stored name may hold a user part and a role joined by the delimiter from RoiProperties, and
 * getUserName and getRoleName split it again on every call. setUserName(String) cuts off a
 * trailing "@domain" and passes both parts to the two-argument overload. That overload keeps any
 * stored role or resolves the name through the SessionController directory lookups. getUserObject
 * later fetches the directory user for the current user part.
 */
package valdator.roi.ejb.common;

import valdator.commons.statistic.Statistic;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.statistic.SessionControllerStatistic;

import java.io.Serializable;

public class CredentialObject implements Serializable {

    /**
     * Shared error reporter: the lookup methods record failures here instead of throwing them.
     */
    final static Statistic stat = SessionControllerStatistic.getInstance();

    /**
     * Holds either a plain name or user part, role delimiter and role; it is never returned raw,
     * only through getRoleOrUserName.
     */
    private String userName = null;
    private String passWord = null;
    private String clearTextPassword = null;

    private boolean useDesEncryption = true;
    private boolean ownDesEncryption = false;

    private boolean notSetNtPassword = false;
    private String modulInfo = null;
    private String clientInfo = null;
    private String ip = null;
    private String mac = null;
    private String[] aliases = null;

    private String credentialManager = null;

    private CheckCredentialInterface checkCredentialInterface = null;
    private ClassBasedAuthInterface authInterface = null;
    private String oldPassword = null;

    private String originalUserName = null;

    private boolean authenticatedByHandler = false;

    private String loginInfo = null;

    private boolean authenticatedExternally;

    public boolean isAuthenticatedByHandler() {
        return authenticatedByHandler;
    }

    public void setAuthenticatedByHandler(boolean authenticatedByHandler) {
        this.authenticatedByHandler = authenticatedByHandler;
    }

    public String getOriginalUserName() {
        return originalUserName;
    }

    public void setOriginalUserName(String originalUserName) {
        this.originalUserName = originalUserName;
    }

    public String getClearTextPassword() {
        return clearTextPassword;
    }

    public void setClearTextPassword(String clearTextPassword) {
        this.clearTextPassword = clearTextPassword;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String newPassWord) {
        passWord = newPassWord;
    }

    public String getUserName() {
        return getRoleOrUserName("user");
    }

    public String getRoleName() {
        return getRoleOrUserName("role");
    }

    /**
     * Splits userName at the first occurrence of the configured delimiter, and only a position
     * above 0 counts, so a delimiter at index 0 means no role. Example with "#" as delimiter:
     * "anna#admin" gives user "anna" and role "admin"; "anna" gives user "anna" and role null. A
     * null userName, or a type other than "user" or "role", yields null.
     */
    private String getRoleOrUserName(String type) {
        // The delimiter is fetched again on each call rather than cached in the object.
        RoiProperties rp = new RoiProperties();
        String delim = rp.getRoleDelimiter();

        if (userName != null) {
            int roleDelimiterPos = userName.indexOf(delim);
            if (type.equals("user")) {
                if (roleDelimiterPos > 0) {
                    return userName.substring(0, roleDelimiterPos);
                } else {
                    return userName;
                }
            } else if (type.equals("role")) {
                if (roleDelimiterPos > 0) {
                    return userName.substring(roleDelimiterPos + 1);
                } else {
                    return null;
                }
            }
        }

        return null;
    }

    public void setUserName(String newUserName) {
        String newDomain = null;
        if (newUserName != null) {
            int i = newUserName.indexOf("@");
            if (i > 0) {
                newDomain = newUserName.substring(i + 1);
                newUserName = newUserName.substring(0, i);
            }
        }
        setUserName(newUserName, newDomain);
    }

    public void setUserName(String newUserName, String newDomain) {
        // When a role is already stored, only the user part is replaced and the role is kept. The
        // domain is then dropped and no lookup runs, e.g. stored "anna#admin" plus ("bob", "corp")
        // gives "bob#admin".
        if (userName != null) {
            String role = getRoleOrUserName("role");
            if (role != null) {
                userName = newUserName + new RoiProperties().getRoleDelimiter() + role;
                return;
            }
        }

        // userName is first set to "name@domain" and then replaced by the directory's own name if
        // a lookup finds the user. Lookups run in order: by full "name@domain", by bare name, then
        // as an e-mail address, and the first non-null result wins.
        if (newUserName != null && newDomain != null) {
            userName = (newUserName + "@" + newDomain);
            SessionController sc = SessionControllerAdmin.getService(CredentialObject.class);
            try {
                DirectoryUserObjectClientBean user = sc.getUserByName(userName);

                if (user == null) {
                    user = sc.getUserByName(newUserName);
                }

                if (user == null) {
                    user = sc.getDirectoryUserFromEmailAddress(userName);
                }
                if (user != null) {
                    userName = user.getName();
                }
            } catch (Exception e) {
                stat.error().exception(e).send("Error looking up user name: " + newUserName
                        + ", domain: " + newDomain);
            }
        } else {
            // Without a domain the name is stored exactly as given, null included.
            userName = newUserName;
        }
    }

    public boolean getUseDesEncryption() {
        return useDesEncryption;
    }

    public void setUseDesEncryption(boolean useDesEncryption) {
        this.useDesEncryption = useDesEncryption;
    }

    public boolean isOwnDesEncryption() {
        return ownDesEncryption;
    }

    public void setOwnDesEncryption(boolean ownDesEncryption) {
        this.ownDesEncryption = ownDesEncryption;
    }

    public String getModulInfo() {
        return modulInfo;
    }

    public void setModulInfo(String modulInfo) {
        this.modulInfo = modulInfo;
    }

    public String getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(String clientInfo) {
        this.clientInfo = clientInfo;
    }

    public boolean getNotSetNtPassword() {
        return notSetNtPassword;
    }

    public void setNotSetNtPassword(boolean notSetNtPassword) {
        this.notSetNtPassword = notSetNtPassword;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String[] getAliases() {
        return aliases;
    }

    public void setAliases(String[] aliases) {
        this.aliases = aliases;
    }

    public String getCredentialManager() {
        // An unset manager reads as "roi", so callers never get null here.
        return (credentialManager == null) ? "roi" : credentialManager;
    }

    public void setCredentialManager(String p) {
        credentialManager = p;
    }

    public CheckCredentialInterface getCheckCredentialInterface() {
        return checkCredentialInterface;
    }

    public void setCheckCredentialInterface(CheckCredentialInterface p) {
        checkCredentialInterface = p;
    }

    public ClassBasedAuthInterface getAuthInterface() {
        return authInterface;
    }

    public void setAuthInterface(ClassBasedAuthInterface p) {
        authInterface = p;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String p) {
        oldPassword = p;
    }

    public String getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(String p) {
        loginInfo = p;
    }

    public boolean isAuthenticatedExternally() {
        return authenticatedExternally;
    }

    public void setAuthenticatedExternally(boolean authenticatedExternally) {
        this.authenticatedExternally = authenticatedExternally;
    }

    /**
     * Queries by the user part only, so a role suffix is never sent to the lookup. Errors are
     * reported and give null, the same result as having no user name.
     */
    public DirectoryUserObjectClientBean getUserObject() {
        // The local variable shadows the field and holds the role-free user part.
        String userName = getUserName();
        if (userName != null) {
            try {
                return SessionControllerAdmin.getSessionControllerAdmin("CredentialObject").getUserByName(userName);
            } catch (Exception e) {
                stat.error()
                        .exception(e)
                        .send("Could not get user with the name " + userName);
            }
        }
        return null;
    }

}
