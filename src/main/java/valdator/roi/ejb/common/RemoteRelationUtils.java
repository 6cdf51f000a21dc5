package valdator.roi.ejb.common;

import valdator.roi.common.beans.AutoUpdateInfo;
import valdator.roi.common.utils.JavaUtil;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.client.beans.RemoteRelationObjectClientBean;
import valdator.roi.ejb.client.beans.RemoteRelationObjectClientBeanDefinition;
import valdator.roi.search.SearchClass;

import java.io.Serializable;

/**
* Hilfsmethoden fuer RemoteRelation-Objekte.
*
*/
public class RemoteRelationUtils implements Serializable {

    /**
     * Every search and create runs within this session.
     */
    private SessionController sessionController = null;

    /**
     * Erzeugt die Hilfsklasse fuer die uebergebene Session.
     */
    public RemoteRelationUtils(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    /**
     * Gibt die zu der Verbindung gehoerenden RemoteRelationObjectClientBean-Objekte zurueck.
     *
     * @param globalObject  Das Objekt mit dem das RemoteRelationObjectClientBean verlinkt ist.
     * @param remoteId      Die RemoteId
     * @param systemId      Die SystemId
     * @return Die zu der Verbindung gehoerenden RemoteRelationObjectClientBean-Objekte oder null.
     * @throws Exception
     */
    public RemoteRelationObjectClientBean[] getRemoteRelationObject(GlobalObjectClientBean globalObject, String remoteId, String systemId) throws Exception {
            // Throws NullPointerException if globalObject is null.
            return getRemoteRelationObject(globalObject.getId(), remoteId, systemId);
    }

    /**
     * Gibt die zu der Verbindung gehoerenden RemoteRelationObjectClientBean-Objekte zurueck.
     *
     * @param id            Die Id des Objektes mit dem das RemoteRelationObjectClientBean verlinkt ist.
     * @param remoteId      Die RemoteId
     * @param systemId      Die SystemId
     * @return Die zu der Verbindung gehoerenden RemoteRelationObjectClientBean-Objekte oder null.
     * @throws Exception
     */
    public RemoteRelationObjectClientBean[] getRemoteRelationObject(Long id, String remoteId, String systemId) throws Exception {

        try {
        	// During auto update the class may not exist yet, so null is returned instead of
        	// searching.
        	if(AutoUpdateInfo.inAutoUpdate && this.sessionController.getClassObject(RemoteRelationObjectClientBean.CLASS_NAME)==null) {
        		return null;
        	}
            InternalObjectClientBean[] accb = null;
            SearchClass sc = new SearchClass(this.sessionController);
            sc.setBindOn();
            sc.setClassname(new String[] {InternalObjectClientBean.CLASS_NAME, RemoteRelationObjectClientBean.CLASS_NAME});
            sc.setJoin(InternalObjectClientBean.CLASS_NAME, null, RemoteRelationObjectClientBean.CLASS_NAME, null);
            // Each given value adds an AND condition; with all three null, every relation object
            // is found.
            if (id != null) {
                sc.setAttributeEQUAL(RemoteRelationObjectClientBean.CLASS_NAME, "REFERENCEOBJECT", id, false);
                sc.setSearchClauseAND();
            }
            if (remoteId != null) {
                sc.setAttributeEQUAL(RemoteRelationObjectClientBean.CLASS_NAME, "REMOTEID", remoteId, false);
                sc.setSearchClauseAND();
            }
            if (systemId != null) {
                sc.setAttributeEQUAL(RemoteRelationObjectClientBean.CLASS_NAME, "SYSTEMID", systemId, false);
                sc.setSearchClauseAND();
            }

            sc.openSearch(InternalObjectClientBean.CLASS_NAME);
            accb = sc.getItemsInternalObject();
            sc.closeSearch();

            // On any error the exception is handled and null is returned, so callers must allow
            // null.
            if (accb == null)
                return null;
            JavaUtil ju = new JavaUtil();
            return (RemoteRelationObjectClientBean[]) ju.convertArray(accb, RemoteRelationObjectClientBean.class.getName());

        } catch (Exception e) {
            ExceptionUtils.handleException(e);
            return null;
        }
    }
    
    /**
     * Gibt zur übergebenen RemoteId und der SystemId das referenzierte GlobalObjectClientBean zurueck.
     *
     * @param remoteId      Die RemoteId
     * @param systemId      Die SystemId
     * @return Das GlobalObjectClientBean oder null.
     * @throws Exception
     */
    public GlobalObjectClientBean getGlobalObjectFromRemoteId(String remoteId, String systemId) throws Exception {
        RemoteRelationObjectClientBean[] relObj = getRemoteRelationObject((Long)null, remoteId, systemId);
        if (relObj != null && relObj.length > 0) {
            // With several matches only the first is used.
            return relObj[0].getReferenceObject();
        }
        return null;
    }

    /**
     * Gibt zum übergebenen GlobalObjectClientBean und der SystemId die RemoteId zurueck.
     *
     * @param globalObject      GlobalObjectClientBean
     * @param systemId          Die SystemId
     * @return Die RemoteId oder null.
     * @throws Exception
     */
    public String getRemoteIdFromGlobalObject(GlobalObjectClientBean globalObject, String systemId) throws Exception {
        RemoteRelationObjectClientBean[] relObj = getRemoteRelationObject(globalObject, null, systemId);
        if (relObj != null && relObj.length > 0) {
            return relObj[0].getRemoteId();
        }
        return null;
    }

    /**
     * Gibt zum übergebenen GlobalObjectClientBean alle RemoteIds mit SystemIds zurueck.
     *
     * @param globalObject      GlobalObjectClientBean
     * @return RemoteIds oder null.
     * @throws Exception
     */
    public RemoteRelationObjectClientBean[] getRemoteIdsFromGlobalObject(GlobalObjectClientBean globalObject) throws Exception {
        RemoteRelationObjectClientBean[] relObj = getRemoteRelationObject(globalObject, null, null);
        return relObj;
    }

    /**
     * Loescht die passenden RemoteRelationObjectClientBean-Objekte.
     *
     * @param clientBean    GlobalObjectClientBean
     * @param remoteId      Die RemoteId
     * @param systemId      Die SystemId
     * @throws Exception
     */
    public void deleteRemoteRelationObject(GlobalObjectClientBean clientBean, String remoteId, String systemId) throws Exception {
        RemoteRelationObjectClientBean[] acocb = null;
        acocb = getRemoteRelationObject(clientBean.getId(), remoteId, systemId);
        if (acocb != null) {
            for (int i = 0; i < acocb.length; i++)
                acocb[i].delete();
        }
    }
    
    /**
     * Erstellt für ein Objekt eine RemoteRelation oder aktualisiert eine bestehende.
     *
     * @param clientBean
     *          Das Objekt das die Relation haben soll.
     *
     * @throws Exception
     */
    public void createRemoteRelation(GlobalObjectClientBean clientBean, String remoteId, String systemId) throws Exception {
        // Existing relations with the same three values are updated in place, so repeated calls do
        // not create duplicates.
        RemoteRelationObjectClientBean[] remRel = getRemoteRelationObject(clientBean.getId(), remoteId, systemId);
        if (remRel != null && remRel.length > 0) {
            RemoteRelationObjectClientBeanDefinition relDef = (RemoteRelationObjectClientBeanDefinition)remRel[0].getDefinition(this.sessionController);
            relDef.setReferenceObject(clientBean);
            relDef.setRemoteId(remoteId);
            relDef.setSystemId(systemId);
            remRel[0].update(relDef);
        } else {
            RemoteRelationObjectClientBeanDefinition relDef = new RemoteRelationObjectClientBeanDefinition(this.sessionController);
            relDef.setReferenceObject(clientBean);
            relDef.setRemoteId(remoteId);
            relDef.setSystemId(systemId);
            this.sessionController.createInternalObject(relDef);
        }        
    }
    
}
