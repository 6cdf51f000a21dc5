package valdator.roi.ejb.interfaces.remote;

import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.DbPrimaryKey;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.ejb.EJBObject;
import javax.ejb.RemoveException;

/**
 * Beschreibung: Diese Schnittstelle ist die Basis aller Objekte, die uerbhaupt im System  
 * angesiedelt sind. Sie regelt die UID, versieht diese mit einer dynamisch bildbaren Liste
 * an Attributen und unterstuetzt eine auf Serialisat basierende rekursive Replikation.
 */

public interface SuperObjectEntityRemote
	extends EJBObject
{
	 /**
	 * liefert die Objekt-Id zurück.  
	 * @return Id des Objektes 
	 */
	Long getId(SessionController aSessionController) throws RemoteException, Exception;

	 /**
	 * liefert die Objekt-Id der Klasse zurück.  
	 * @return ClassId des Objektes 
	 * @exception java.rmi.RemoteException
	 */
	Long getClassId(SessionController aSessionController) throws java.rmi.RemoteException, Exception;

	/**
	 * Setzt eine bestimmte Eigenschaft an diesem Objekt
	 * @param aSuperObject ParameterFrame
	 * @param attributeClassId ClassId des Attributes
	 * @param value Neuer Wert
	 * @exception java.rmi.RemoteException
	 */
	void setAttribute(SessionController aSessionController, SuperObjectClientBean aSuperObject, String attributeClassId, AttributeValue value) throws RemoteException, Exception;

	/**
	 * Beschreibung: liefert das Attibute mit der uebergebenen Id zurück.
	 * @param attributeClassId ClassId des Attributes
	 * @return Attributwert
	 */
	AttributeValue getAttribute(SessionController aSessionController, String attributeClassId) throws RemoteException, Exception;

	/**
	 * fuehrt ein fillClientBean der übergebenen ClientBean aus 
	 * @param pSuperObjectClientBean Das zu fuellende Client Bean (FilledVector soll angegeben sein ! )
	 * @return Das uebergebene SuperObjectClientBean 
	 */
	SuperObjectClientBean fillClientBean(SessionController aSessionController, SuperObjectClientBean pSuperObjectClientBean) throws RemoteException, Exception;
	
	
	/**
 	* Loescht das Objekt innerhalb des JVMs.
    * @param aSuperObject Parameterframe
	* @exception javax.ejb.RemoveException
	*/
	void remove(SessionController aSessionController, SuperObjectClientBean aSuperObject, SuperObjectClientBeanDefinition aDefinition) throws javax.ejb.RemoveException, java.rmi.RemoteException, Exception;	
	

	/**
 	* Aktualisiert den Entity-Zustand innerhalb des JVMs.
	*<br/><br/>
	*@param aSuperObjectClientBean Parameterframe 
	* @exception java.rmi.RemoteException 
	*/
 	void update(SessionController aSessionController, SuperObjectClientBean aSuperObjectClientBean, SuperObjectClientBeanDefinition aDefinition) throws java.rmi.RemoteException, Exception;

	/**
	 * bestimmt alle Attribute: Schlüssel = ClassId des Attributes, Wert : Value fuer das jeweilige Attribut,  
	 */
	java.util.Hashtable getAttributes(SessionController aSessionController) throws RemoteException, Exception;
	
	/**
	* bestimmt alle Attributwerte des uebergebenen Attributes: , Rückgabewert stellt die Werte selber dar 
	*/
	Hashtable getAttributeArray(SessionController aSessionController, String attributeClassId) throws RemoteException, Exception;

	/**
	* Gibt an, welche Veränderung das SuperObject das letzte mal durchgemacht hat. 
	* @return Zaehler der letzten Veraenderung
	* @throws RemoteException
	* @throws Exception
	*/
	long getLastUpdateCounter() throws RemoteException, Exception;

/**
 * Liefert ein neues oder bestand freies Client Bean
 */
SuperObjectClientBean getClientBean(SessionController aSessionController, SuperObjectEntityRemote aThis, DbPrimaryKey aDbPrimaryKey)throws RemoteException, Exception;



}
