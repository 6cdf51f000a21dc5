/*
 * Session bean for file objects whose attribute-setting and update calls pass straight through to
 * the GlobalObjectEJB implementations.
 */
package valdator.roi.ejb.beans;

import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.interfaces.remote.SuperObjectEntityRemote;

import java.rmi.RemoteException;

import javax.ejb.SessionBean;

public class FileObjectEJB extends GlobalObjectEJB implements SessionBean
{ 
	  
    /**
     * Delegates with the same arguments, so setAttribute behaves as in the parent, including its
     * exceptions.
     */
    public void setAttribute(SessionController sessionController, SuperObjectClientBean clientBean, Long id, String attribute, AttributeValue value,SuperObjectEntityRemote entityRemote) throws RemoteException,Exception
	{
		super.setAttribute(sessionController,clientBean,id,attribute, value,entityRemote);
        
	}
    
    /**
     * Also delegates unchanged; any file-specific update step would go here, before or after the
     * parent call.
     */
    public void update(SessionController sessionController, SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition definition, SuperObjectEntityRemote entityRemote) throws  java.rmi.RemoteException,Exception
	{
	      super.update(sessionController,clientBean,definition,entityRemote);
	}
    
}
