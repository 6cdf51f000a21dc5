/*
 * Declares the remote EJB contract for reading and changing generic objects that carry a dynamic
 * list of attributes keyed by attribute definition class id. Every method takes the caller's
 * SessionController first and a SuperObjectEntityRemote last, so the session-side logic always
 * works against an entity handle the caller passes in rather than one it looks up itself. Client
 * beans and their definitions travel in and out as parameter frames. GlobalObjectRemote extends
 * this contract and overrides delete.
 */
package valdator.roi.ejb.interfaces.remote;

import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.EJBObject;
import javax.ejb.RemoveException;

/**
 * Interface of a SuperObjectEJB
 */

public interface SuperObjectRemote
		extends EJBObject {

	

	/**
	 * Unlike SuperObjectEntityRemote.setAttribute, the object is also named by aId, and the
	 * attribute by its definition class id rather than an attribute class id.
	 */
	void setAttribute(SessionController aSessionController, SuperObjectClientBean aSuperObjectClientBean, Long aId, String aAttributeDefinitionClassId, AttributeValue aValue,
							  SuperObjectEntityRemote aSuperObjectEntityBean) throws java.rmi.RemoteException, Exception;

	/**
	 * Single-value read that pairs with setAttribute, using the same id and definition class id;
	 * getAttributeArray below returns all values of one attribute as a map instead.
	 */
	AttributeValue getAttribute(SessionController aSessionController, Long aId, String aAttributeDefinitionClassId, SuperObjectEntityRemote aSuperObjectEntityBean) 
	throws java.rmi.RemoteException, Exception;

	/**
	 * bestimmt alle Attributwerte des uebergebenen Attributes: , ReckgabeWert stellt die Werte selber dar 
	 */
	Map<String, AttributeValue> getAttributeArray(SessionController aSessionController, Long aId, String aAttributeDefinitionClassId, SuperObjectEntityRemote aSuperObjectEntityBean)
	throws RemoteException, Exception;
	
	
	/**
	 * Returns a SuperObjectClientBean, presumably the one passed in after filling, as the
	 * entity-level fillClientBean documents for its own variant.
	 */
	SuperObjectClientBean fillClientBean(SessionController aSessionController, Long aId, SuperObjectClientBean aSuperObjectClientBean, SuperObjectEntityRemote aSuperObjectEntityBean) throws RemoteException, Exception;


	/**
	 * Gibt alles ueber dieses Objekt bekannt
	 */
	SuperObjectClientBeanDefinition getDefinition(SessionController aSessionController, SuperObjectClientBean aSuperObjectClientBean, SuperObjectClientBeanDefinition aDefinition, SuperObjectEntityRemote aSuperObjectEntityBean)
	throws RemoteException, Exception;




	/**
	 * Erzeugt eine Kopie dieses Datensatzes
	 */
	SuperObjectClientBean copy(SessionController aSessionController, SuperObjectClientBean aSuperObjectClientBean, SuperObjectClientBeanDefinition aDefinition, SuperObjectEntityRemote aSuperObjectEntityBean)
	throws RemoteException, Exception;


	/**
	 * Entfernt das Objekt innerhalb des JVMs.
	 * @param aSuperObjectClientBean Parameterframe
	 */
	void delete(SessionController aSessionController, SuperObjectClientBean aSuperObjectClientBean, SuperObjectClientBeanDefinition aDefinition, SuperObjectEntityRemote aSuperObjectEntityBean)
	throws RemoveException, java.rmi.RemoteException, Exception;



	/**
	 * Aktualisiert den Entity-Zustand innerhalb des JVMs.
	 * @param aSuperObjectClientBean Parameterframe
	 */
	void update(SessionController aSessionController, SuperObjectClientBean aSuperObjectClientBean, SuperObjectClientBeanDefinition aDefinition, SuperObjectEntityRemote aSuperObjectEntityBean)
	throws java.rmi.RemoteException, Exception;

}
