package valdator.roi.sessionfacade.common;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Basisklasse der clientseitigen SessionFacades. Hält den SessionController,
 * die Einstellung, ob mit eigener Transaktion gearbeitet wird, und die
 * Systemoptionen dieser SessionFacade.
 */
public class SessionFacade {
    protected SessionController sessionController = null;
    protected boolean withTransaction = true;

    /**
     * Hashtable rejects null keys and values, so option names must not be null, and a null value
     * is handled as removal instead.
     */
    private Hashtable systemOptions = new Hashtable();
    public StringUtils su = new StringUtils();

    /**
     * Ein Konstruktor braucht immer einen SessionController!
     * 
     * @param pSessionController
     * @throws Exception
     */

    public SessionFacade(SessionController pSessionController)
            throws Exception {
        sessionController = pSessionController;

    }

    /**
     * Gibt einen Roi Transaction Handler zurück, wenn setWithTransaction nicht
     * auf false gesetzt wurde
     * 
     * @return
     */
    public RoiTransactionHandler getRoiTransactionHandler() {
        RoiTransactionHandler rth = null;
        // Returns a new handler on every call, so each caller owns it and must end or abort it.
        // After beginTransaction this yields null until that transaction is completed or aborted.
        if (getWithTransaction()) {
            rth = new RoiTransactionHandler();
            return rth;
        }
        return null;
    }

    public void setWithTransaction(boolean pWithTransaction) {
        withTransaction = pWithTransaction;
    }

    /**
     * @return true wenn defaulmäßig der Fall oder wenn es explizit gesetzt
     *         wurde.
     */
    public boolean getWithTransaction() {
        return withTransaction;
    }

    /**
     * Beginnt eine Transaktion mit der übergebenen Transaktion.
     * 
     * anschließend wird setWithTransaction() auf false gesetzt, da das jetzt
     * von außen passiert.
     * 
     * @param pRoiTransactionHandler
     * @throws Exception
     */
    public void beginTransaction(RoiTransactionHandler pRoiTransactionHandler)
            throws Exception {
        if (pRoiTransactionHandler != null) {
            pRoiTransactionHandler.begin();
            // Until completeTransaction or abortTransaction ends it, this facade hands out no
            // handlers of its own.
            setWithTransaction(false);
        }
    }

    /**
     * Führt ein commit auf die übergebene Transktion durch und gibt danach
     * null zurück.
     * 
     * @param pRoiTransactionHandler
     * @return
     * @throws Exception
     */
    public RoiTransactionHandler completeTransaction(RoiTransactionHandler pRoiTransactionHandler)
            throws Exception {
        if (pRoiTransactionHandler != null) {
            setWithTransaction(true);
            pRoiTransactionHandler.end();
            pRoiTransactionHandler = null;
        }
        // Always null at this point; callers assign the result to their handler variable to drop
        // it.
        return pRoiTransactionHandler;
    }

    /**
     * Führt die übergebene Transaktion als Rollback durch.
     * 
     * @param pRoiTransactionHandler
     * @return
     * @throws Exception
     */
    public RoiTransactionHandler abortTransaction(RoiTransactionHandler pRoiTransactionHandler)
            throws Exception {
        if (pRoiTransactionHandler != null) {
            setWithTransaction(true);
            pRoiTransactionHandler.abort();
            pRoiTransactionHandler = null;
        }
        return pRoiTransactionHandler;
    }

    /**
     * Diese Funktion holt alle Objekte aus einem Array von Strings.
     * Jedoch mit dem Seperator "||". Alles das links des Seperators steht,
     * wird verarbeitet als roi ids.
     * Das was rechts steht wird also nicht verarbeitet.
     * - null Feld ist erlaubt.
     * - ungültige oder nicht vorhandene Ids werden übergangen.
     * - doppelte Ids werden nur einmal aufgenommen.
     * 
     * @param objectList
     */
    public Hashtable getHashtableFromObjectList(String[] objectList) {
        Hashtable hRet = new Hashtable();
        if (objectList != null) {
            int len = objectList.length;
            String sId = "";
            for (int i = 0; i < len; i++) {
                sId = objectList[i];

                if (sId != null) {
                    int pos = sId.indexOf("||");
                    // A "||" at index 0 is not cut off; that string then fails to parse and is
                    // skipped like any other bad id.
                    if (pos > 0) {
                        sId = sId.substring(0, pos);
                    }

                    try {
                        Long lId = new Long(sId);
                        GlobalObjectClientBean gocb = sessionController.getGlobalObjectById(lId);
                        if (gocb != null) {
                            // Keyed by the loaded object's id, not the input text, so "7" and
                            // "007" collapse into one entry and the first one wins.
                            String key = "" + gocb.getId().longValue();

                            if (!hRet.containsKey(key)) {
                                hRet.put(key, gocb);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return hRet;
    }

    /**
     * Diese Funktion holt alle Ziele der rechtsseitigen Relationen der
     * übergebenen Relationsklasse von einem Objekt und trägt sie, nach Id
     * geschlüsselt, in actRelationObjects ein; die zugehörigen Relationen
     * kommen in actRelation. Fehler werden übergangen.
     */
    public void fillActRelationsWithReadAccessFromGlobalObject(GlobalObjectClientBean gocb, String relationClassname, Hashtable actRelationObjects, Hashtable actRelation) {
        if (gocb != null) {
            try {
                RelationObjectClientBean[] rs = gocb.getRightwardRelations(relationClassname);
                if (rs != null) {
                    for (int i = 0; i < rs.length; i++) {
                        try {
                            GlobalObjectClientBean poR = rs[i].getRightObject();
                            String key = "" + poR.getId().longValue();
                            // The first relation per target wins and existing entries stay, which
                            // keeps both tables keyed alike.
                            if (!actRelationObjects.containsKey(key)) {
                                actRelationObjects.put(key, poR);
                                actRelation.put(key, rs[i]);
                            }
                        } catch (Exception e) {
                        }
                    }
                }

            } catch (Exception e) {
            }
        }
    }

    public void deleteRelationsFromGlobalObject(GlobalObjectClientBean globalObject, Hashtable hActRelations) {
        // hActRelations is read outside the try, so it must not be null. A failure on one relation
        // skips only that one.
        Enumeration relationEnum = hActRelations.elements();
        while (relationEnum.hasMoreElements()) {
            try {
                RelationObjectClientBean rs = (RelationObjectClientBean) relationEnum.nextElement();
                globalObject.removeRelationship(rs);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Diese Funktion setzt eine Systemoption dieser SessionFacade.
     * 
     * Wenn null übergeben wird, dann wird die Option entfernt.
     * 
     * @param optionName
     * @param value
     */
    public void setSystemOption(String optionName, Object value) {
        if (systemOptions.containsKey(optionName)) {
            systemOptions.remove(optionName);
        }

        if (value != null) {
            systemOptions.put(optionName, value);
        }
    }

    /**
     * Gibt alle SystemOption dieser SessionFacade zurück.
     * 
     * @return
     */
    public Hashtable getAllSystemOption() {
        // Returns the live table, so changes by the caller change this facade's options.
        return systemOptions;
    }

}
