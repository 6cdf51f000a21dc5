package valdator.agceptit.dynawebservices.client.beans;

/**
 * Stands in for the maker's dynawebservices library (valdator.agceptit.dynawebservices.client.beans.ExtendedLoginRequestBean).
 * Credentials of the extendedLogin operation, with the module and client the login is for.
 */
public class ExtendedLoginRequestBean {
	private String userName = null;
	private String passWord = null;
	private String moduleInfo = null;
	private String clientInfo = null;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getModuleInfo() {
		return moduleInfo;
	}

	public void setModuleInfo(String moduleInfo) {
		this.moduleInfo = moduleInfo;
	}

	public String getClientInfo() {
		return clientInfo;
	}

	public void setClientInfo(String clientInfo) {
		this.clientInfo = clientInfo;
	}
}
