/*
 * Client bean for application objects that supplies its own definition type, marks its audit
 * entries as not for sync, and overrides addToPathDateQueue with an empty body so this class
 * queues nothing.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;

import java.io.Serializable;

@ObjDoc(groups = ObjDoc.Group.ADMINISTRATION, description = "Client Bean for the ApplicationObject Class")
public class ApplicationObjectClientBean extends GlobalObjectClientBean implements Serializable
{
	public static String CLASS_NAME = "APPLICATIONOBJECT";
	
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
	{
	    return new ApplicationObjectClientBeanDefinition(sessionController);
	}
	
	public int makeAuditEntry() {
		return AuditUtil.ACTION_EXT_NOT_FOR_SYNC;
	}
	
	public void addToPathDateQueue() throws Exception {
	};
	
}
