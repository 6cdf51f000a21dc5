package valdator.ngos.dynawebservices.client.beans.system;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Stands in for the maker's NgOS web services (valdator.ngos.dynawebservices.client.beans.system.GetSessionInfoResponseBean).
 * Reply of NgOSSystemService.getSessionInfo: the module of the session found.
 */
public class GetSessionInfoResponseBean extends DynaGenericResponseBean {
	private String moduleInfo = null;

	public String getModuleInfo() {
		return moduleInfo;
	}

	public void setModuleInfo(String moduleInfo) {
		this.moduleInfo = moduleInfo;
	}
}
