/*
 * A session facade over SuperObject entities: most methods forward directly to the
 * SuperObjectEntityRemote that the caller passes in. copy and delete wrap their work in a callback
 * resolved by class id through CallBackUtils: a before-hook, the action, an after-hook, then
 * finishCallBack. delete also removes ACL rows for global objects, flags the cached bean as
 * deleted, and fires an after-delete-relation callback for relations. getDefinition fills a
 * definition by reading every attribute of the object's class through getAttribute.
 */
package valdator.roi.ejb.beans;

import valdator.roi.ejb.callback.SuperObjectCallBack;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientCachedBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.CallBackUtils;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.BaseDatabaseImpl;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.ejb.interfaces.remote.SuperObjectEntityRemote;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class SuperObjectEJB implements SessionBean {

	protected javax.ejb.SessionContext context = null;

	public void ejbCreate() {
	}

	public void ejbPassivate() {
	}

	public void ejbActivate() {
	}

	public void ejbRemove() {
	}

	public void setSessionContext(SessionContext sCtx) {
		context = sCtx;
	}


	/**
	 * Sets the specified attribute for this SuperObject
	 * 
	 * @param sessionController
	 * @param clientBean
	 * @param id
	 * @param attribute
	 * @param value
	 * @throws RemoteException
	 * @throws Exception
	 */
	public void setAttribute(SessionController sessionController, SuperObjectClientBean clientBean, Long id, String attribute, AttributeValue value, SuperObjectEntityRemote entityRemote)
		throws RemoteException, Exception
	{
		entityRemote.setAttribute(sessionController, clientBean, attribute, value);
	}

	public AttributeValue getAttribute(SessionController sessionController, Long id, String attribute, SuperObjectEntityRemote entityRemote)
		throws RemoteException, Exception
	{
		return entityRemote.getAttribute(sessionController, attribute);
	}

	public Map<String, AttributeValue> getAttributeArray(SessionController sessionController, Long id, String attribute, SuperObjectEntityRemote entityRemote)
		throws RemoteException, Exception
	{
		return entityRemote.getAttributeArray(sessionController, attribute);
	}

	public SuperObjectClientBean fillClientBean(SessionController sessionController, Long id, SuperObjectClientBean bean, SuperObjectEntityRemote entityRemote)
		throws RemoteException, Exception
	{
		bean = entityRemote.fillClientBean(sessionController, bean);
		
		return bean;
	}

	public SuperObjectClientBeanDefinition getDefinition(
		SessionController sessionController,
		SuperObjectClientBean superObjectClientBean,
		SuperObjectClientBeanDefinition superObjectClientBeanDefinition,
		SuperObjectEntityRemote entityRemote)
		throws RemoteException, Exception
	{
		// Looks up the attribute table for the object's class, keyed by attribute name; each key
		// is then read from the entity.
		Hashtable hAllAttributes =
			(Hashtable) sessionController.getAllAttributes().get(sessionController, superObjectClientBean.getClassId());

		Enumeration attrEnum = hAllAttributes.keys();
		while (attrEnum.hasMoreElements()) {
			String attrName = attrEnum.nextElement().toString();
			// Each value comes through getAttribute, so one entity call is made per attribute of
			// the class.
			superObjectClientBeanDefinition.setAttribute(
				attrName,
				getAttribute(sessionController, superObjectClientBean.getId(), attrName, entityRemote));
		}

		return superObjectClientBeanDefinition;
	}

	/**
	 * Copies this SuperObject using the given definition
	 * 
	 * @param sessionController
	 * @param superObjectClientBean
	 * @param superObjectClientBeanDefinition
	 * @param entityRemote
	 * @return
	 * @throws RemoteException
	 * @throws Exception
	 */
	public SuperObjectClientBean copy(
		SessionController sessionController,
		SuperObjectClientBean superObjectClientBean,
		SuperObjectClientBeanDefinition superObjectClientBeanDefinition,
		SuperObjectEntityRemote entityRemote)
		throws RemoteException, Exception
	{
		SuperObjectClientBean copySuperObjectClientBean = null;
		SuperObjectCallBack callBack = null;

		CallBackUtils cbu = new CallBackUtils();

		try {
			// The callback is chosen by the definition's class id, not the source bean's, so the
			// copy runs the hooks of the target class.
			callBack = cbu.getCallBackFromClassId(sessionController, superObjectClientBeanDefinition.getClassId());
			// The before-hook runs before createSuperObject consumes the definition, and the
			// after-hook receives both the original and the new bean.
			callBack.executeBeforeCopy(sessionController, superObjectClientBeanDefinition, superObjectClientBean);

			copySuperObjectClientBean = sessionController.createSuperObject(superObjectClientBeanDefinition);

			callBack.executeAfterCopy(
				sessionController,
				superObjectClientBeanDefinition,
				superObjectClientBean,
				copySuperObjectClientBean);

			// Setting cbu to null after finishing keeps the finally block from finishing a second
			// time; if an earlier step threw, cbu is still set and finally finishes it.
			cbu.finishCallBack(sessionController);
			cbu = null;
		} catch (RemoteException re) {
			System.err.println("------------------s-RE-------------");
			re.printStackTrace(System.err);
			System.err.println("-------------------E--RE-----------");
			throw re;
		} catch (Exception e) {
			System.err.println("------------------s--------------");
			e.printStackTrace(System.err);
			System.err.println("-------------------E-------------");
			ExceptionUtils.handleException(e);
		} finally {
			try {
				if(cbu!=null) cbu.finishCallBack(sessionController);
			} catch (Exception finishe) {
				finishe.printStackTrace();
			}
		}
		
		return copySuperObjectClientBean;
	}

	/**
	 * Deletes this SuperObject
	 * 
	 * @param sessionController
	 * @param superObjectClientBean
	 * @param definition
	 * @throws RemoteException
	 * @throws Exception
	 */
	public void delete(
		SessionController sessionController,
		SuperObjectClientBean superObjectClientBean,
		SuperObjectClientBeanDefinition definition,
		SuperObjectEntityRemote entityRemote)
		throws RemoveException, RemoteException, Exception
	{
		String myClassName = "";
		SuperObjectCallBack callBack = null;
		CallBackUtils cbu = null;
		
		try {
			myClassName = superObjectClientBean.getClass().getName();

			cbu = new CallBackUtils();
			callBack = cbu.getCallBackFromClassId(sessionController, superObjectClientBean.getClassId());
			
			callBack.executeBeforeDelete(sessionController, definition, superObjectClientBean);

			// ACL entries are removed before the entity itself.
			if(superObjectClientBean instanceof GlobalObjectClientBean) {
				this.deleteObjectFromAclObjectTable(sessionController, (GlobalObjectClientBean)superObjectClientBean);
			}
			
			// when delete relation site get the roid + loid and call method executeAfterDeleteRelation
			Long roId = null;
			Long loId = null;
			GlobalObjectClientBean ro = null; 
			GlobalObjectClientBean lo = null;
			boolean callAfterCallBack = false;
			Exception noIdException = null;

			// Both end ids of a relation are read before the entity is removed. A failure is kept
			// in noIdException instead of stopping the delete.
			if(superObjectClientBean instanceof RelationObjectClientBean) {
				try {
					loId = ((RelationObjectClientBean)superObjectClientBean).getLeftObject().getId();
					roId = ((RelationObjectClientBean)superObjectClientBean).getRightObject().getId();
				}
				catch(Exception idE) {
					noIdException = idE;
				}
				callAfterCallBack = true;
			}
			
			SuperObjectClientCachedBean cachedBean = SuperObjectClientCachedBean.getCachedBean(superObjectClientBean.getId());

			// Ensures a transacted cached bean exists so it can be flagged as deleted once removal
			// succeeds.
			if (cachedBean == null || !cachedBean.isTransacted()) {
				cachedBean = SuperObjectClientCachedBean.setCachedBeanTransacted(superObjectClientBean);
			}
			
			// The first call passes the session, bean and definition to the entity's own remove
			// logic, and the no-argument remove() follows.
			entityRemote.remove(sessionController, superObjectClientBean, definition);

			entityRemote.remove();
			
			// A missing end id aborts only non-admin sessions, and only after removal has already
			// run; admin sessions continue but skip the relation callback.
			if(noIdException != null && !sessionController.isAdminEnabled()) {
				throw noIdException;
			}

			if(cachedBean!=null) {
				cachedBean.setDeleted(true);
			}
			// when delete relation site get the roid + loid and call method executeAfterDeleteRelation
			if(callAfterCallBack 
				&& roId!=null
				&& loId!=null
			) {
				ro = sessionController.getGlobalObjectById(roId);
				if(ro!=null) {
					lo = sessionController.getGlobalObjectById(loId);
					if(lo!=null) {
						callBack.executeAfterDeleteRelation(sessionController, definition, lo, ro);
					}
				}
			}
		}
		catch(Exception e) {
			ExceptionUtils.handleException(e);
		}
		finally {
			// cbu is null if the bean was null before CallBackUtils was created; the resulting
			// exception is swallowed here.
			try {
				cbu.finishCallBack(sessionController);
			}
			catch(Exception fE) {
				// nothing to do
			}
		}
	}

	private void deleteObjectFromAclObjectTable(SessionController sessionController, GlobalObjectClientBean clientBean)
		throws Exception
	{
		Connection conn = null;
		ConnectionUtils cu = null;

		// Resolved outside the try, so a failure here propagates directly instead of through
		// handleException.
		BaseDatabaseImpl dbi = (BaseDatabaseImpl) new DatabaseUtils().getDatabaseInterfaceImpl();

		try {
			cu = new ConnectionUtils(sessionController);
			conn = cu.getConnection();

			// Removes the object's ACL rows across all scopes on a connection of its own.
			dbi.deleteAclObjectTableAllScopes(conn, clientBean.getId());

		}
		catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
		finally {
			try {
				// cu is null when the ConnectionUtils constructor failed; that case is swallowed.
				cu.closeConnection();
			}
			catch (Exception e) {
				//do nothing
			}

		}
	}

	public void update(
		SessionController sessionController,
		SuperObjectClientBean clientBean,
		SuperObjectClientBeanDefinition definition,
		SuperObjectEntityRemote entityRemote)
		throws RemoteException, Exception
	{
		entityRemote.update(sessionController, clientBean, definition);
	}
}
