/*
 * Session bean whose lifecycle callbacks do nothing. Its two business methods pass the object id
 * straight to the ObjectUpdateHandler singleton and return that handler's counter, so every bean
 * instance reads the same server-side state.
 */
package valdator.roi.ejb.beans;

import valdator.roi.ejb.common.ObjectUpdateHandler;

import java.rmi.RemoteException;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Session bean (ejb/ObjectUpdateHandler) that gives the client beans the update counters held by
 * the server's ObjectUpdateHandler.
 */
public class ObjectUpdateHandlerEJB implements SessionBean {

	protected SessionContext context = null;

	public ObjectUpdateHandlerEJB() {
	}

	public void ejbCreate() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	public void setSessionContext(SessionContext sessionContext) {
		// The context is only stored; no method of this bean reads it.
		this.context = sessionContext;
	}

	public long getUpdateCounter(Long id) throws RemoteException, Exception {
		return ObjectUpdateHandler.getInstance().getUpdateCounter(id);
	}

	public long getUpdateCounterInit(Long id) throws RemoteException, Exception {
		return ObjectUpdateHandler.getInstance().getUpdateCounterInit(id);
	}

}
