package valdator.roi.ejb.interfaces.remote;

import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;

/**
 * Beschreibung: Diese Schnittstelle wird von Relationen implementiert, die eine Verbindung zwischen Email und Objekten herstellen k&ouml;nnen.
 * Achtung: leftward ist ein Objekt, wahrend das Objekt in right allozierte Objekte besitzen kann. 
 * <br/><br/>
 * <br/>
 * Besonderheiten: Kopierleistung fuer Archivierte Mails angepasst. Es wird keine Freefile zurueckgereicht, da Archive-Objekte keine besitzen.
 */
public interface MailAttachmentsRelationObjectRemote
	extends AllocationRelationObjectRemote
{
	/**
	 * Kopierverpackung, die nur auf Rechte ueberprueft, Daten fuellt und dann Relation kopiert.
	 * Besitzt keine CopyImpl-Variante. Objekte, die nur verlinkt werden, sollen uns diesbezueglich NICHT interessieren !
     * @param aDefinition Parameterframe
     * @param aRel die Relation
     * @param aRightObject das rechtsseitige Objekt
	 * @throws Exception 
	 */
	@Override
	public void copyRightObject(SessionController aSessionController, SuperObjectClientBeanDefinition aDefinition, RelationObjectClientBean aRel, SuperObjectClientBean aRightObject)
	throws java.rmi.RemoteException, Exception;	

}
