package valdator.ngos.dynawebservices.client.beans.system;

/**
 * Stands in for the maker's NgOS web services (valdator.ngos.dynawebservices.client.beans.system.GetSessionInfoRequestBean).
 * Asks NgOSSystemService.getSessionInfo about the sessions of a user and module.
 */
public class GetSessionInfoRequestBean {
	private boolean active = false;
	private String moduleInfo = null;
	private String userName = null;
	private boolean ignoreActiveSession = false;

	public boolean getActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getModuleInfo() {
		return moduleInfo;
	}

	public void setModuleInfo(String moduleInfo) {
		this.moduleInfo = moduleInfo;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean getIgnoreActiveSession() {
		return ignoreActiveSession;
	}

	public void setIgnoreActiveSession(boolean ignoreActiveSession) {
		this.ignoreActiveSession = ignoreActiveSession;
	}
}
