package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;

public class CopyUtils {
	
	public static SuperObjectClientBean fullCopy(GlobalObjectClientBean gocb,
			SuperObjectClientBeanDefinition def) throws Exception {
		// The copy always runs with an admin session, not the caller's, so caller permissions do
		// not limit it.
		return gocb.copy(SessionControllerAdmin.getSessionControllerAdmin("CopyUtils"), def);
	}

}
