/*
 * Throws IllegalStateException from setRollbackOnly, where an EJB container marks the transaction
 * for rollback, and gives the UserTransaction to every bean, where EJB gives it only to
 * bean-managed ones.
 */
package host;

import java.security.Identity;
import java.security.Principal;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.EntityContext;
import javax.ejb.MessageDrivenContext;
import javax.ejb.SessionContext;
import javax.ejb.TimerService;
import javax.transaction.UserTransaction;
import javax.xml.rpc.handler.MessageContext;

/**
 * Stands in for the JBoss 4 host: the context a bean instance gets from its container. It gives
 * the bean's home, its EJBObject, its primary key (entities) and the UserTransaction; the rest is
 * not offered by this host.
 */
public class BeanContext implements SessionContext, EntityContext, MessageDrivenContext {

	private final EJBHome home;
	EJBObject object;
	Object primaryKey;

	BeanContext(Object home, Object object, Object primaryKey) {
		this.home = (EJBHome) home;
		this.object = (EJBObject) object;
		this.primaryKey = primaryKey;
	}

	public EJBHome getEJBHome() {
		return home;
	}

	public EJBObject getEJBObject() {
		return object;
	}

	public Object getPrimaryKey() {
		return primaryKey;
	}

	public UserTransaction getUserTransaction() {
		return HostTransactionManager.transactionManager;
	}

	private static IllegalStateException notOffered() {
		return new IllegalStateException("not offered by the host");
	}

	public EJBLocalHome getEJBLocalHome() {
		throw notOffered();
	}

	public Properties getEnvironment() {
		throw notOffered();
	}

	public Identity getCallerIdentity() {
		throw notOffered();
	}

	public Principal getCallerPrincipal() {
		throw notOffered();
	}

	public boolean isCallerInRole(Identity role) {
		throw notOffered();
	}

	public boolean isCallerInRole(String role) {
		throw notOffered();
	}

	public void setRollbackOnly() {
		throw notOffered();
	}

	public boolean getRollbackOnly() {
		throw notOffered();
	}

	public TimerService getTimerService() {
		throw notOffered();
	}

	public Object lookup(String name) {
		throw notOffered();
	}

	public EJBLocalObject getEJBLocalObject() {
		throw notOffered();
	}

	public MessageContext getMessageContext() {
		throw notOffered();
	}

	public <T> T getBusinessObject(Class<T> businessInterface) {
		throw notOffered();
	}

	public Class getInvokedBusinessInterface() {
		throw notOffered();
	}
}
