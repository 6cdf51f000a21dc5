package valdator.roi.ejb.interfaces.remote;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.rmi.RemoteException;
import java.util.Hashtable;

/**
 * Beschreibung: Diese Schnittstelle ist die Basis aller Objekte, die taktisch im System
 * angesiedelt sind. Es wird ein Verzeichnis angelegt, auf dem rekursive Strukturen
 * dargestellt werden k&ouml;nnen, eine Versionierung unterst&uuml;tzt wird und das eine
 * Auswahl der &lt;Besten&gt; Versionen unterst&uuml;tzt. <br/>
 * <br/>
 * GlobalObject ist die Basiskomponente, die Zeitmachinen der QueryEJB nutzt um
 * alle Versionen rekursiv zu erkunden.<br/>
 * <br/>
 * <br/>
 * Besonderheiten: Dieses EJB wird nur als internes EJB implementiert. Die
 * KlassenID sind fixiert. Das RelationObject darf nicht andere RelationObjecte
 * linken. Eigentlich ist dies ein sehr tragfaehiges Relationsobject, das auch im
 * Back-End-Bereich fuer die verschiedensten Aufgaben benutzt werden darf.<br/>
 */

public interface GlobalObjectRemote
		extends SuperObjectRemote {
	/**
	 * Ermittelt alle FolderContainer zum uebergebenen GlobalObject und gibt diese als Array
	 * zurueck.
	 * 
	 * @return ein Array von FolderContainer-Objekten oder null, wenn keiner
	 *         gefunden wurde.
	 */

	public FolderObjectClientBean[] getParents(SessionController aSessionController, GlobalObjectClientBean aDir)
	   throws java.rmi.RemoteException, Exception;

	/**
	 * Ermittelt den FolderContainer zum uebergebenen GlobalObject und gibt diesen zurueck.
	 * Ist kein Relationstyp angegeben, wird irgendein Folder uebergeben. Wird ein
	 * Relationstyp uebergeben, wird das Object nur in diesem gesucht.
	 * 
	 * @param aRelationType
	 *            Relations Type, in den das Object eingehaengt ist.
	 * @return der FolderContainer.
	 */
	public FolderObjectClientBean getParent(SessionController aSessionController, GlobalObjectClientBean aDir, String aRelationType)
	   throws java.rmi.RemoteException, Exception;

	/**
	 * Ermittelt irgendeinen Pfadnamen zum uebergebenen Folder durchsucht alle Elternfolder
	 * bis zum ersten Parent-Folder. Ist kein Relationstyp angegeben, wird irgendein Folder
	 * uebergeben. Wird ein Relationstyp uebergeben, wird das Object nur in diesem gesucht.
	 * 
	 * @param aRelType
	 *            Relations Type, in den das Object eingehaengt ist.
	 * @return der Pfadname oder NULL, wenn keiner ermittelbar war.
	 */
	public String getAnyFolderPath(SessionController aSessionController, GlobalObjectClientBean aDir, Long aRelType)
		throws java.rmi.RemoteException, Exception;

	/**
	 * Ermittelt alle verschiedenen Pfadnamen (mit Id als SubString) zum uebergebenen
	 * Folder durchsucht die TopEltern zu ihren Eltern rekursiv herab bis zum
	 * GlobalObject. Ist kein Relationstyp angegeben, dann wird alles zurueckgegeben. Sonst
	 * nur die Eltern, die unter diesem Relationstyp zu finden sind. Alle Parents muessen
	 * einen gleichnamigen LeftwardRelationType besitzen, aber keinen anderen. Also nimmt
	 * man anfangs einen Relationstyp, kann man nur noch Parents mit diesem Typ
	 * beruecksichtigen.
	 * 
	 * @param aRelType
	 *            Relations Type, in den das Object eingehaengt ist.
	 * @return der Pfadname oder NULL, wenn keiner ermittelbar war.
	 */
	public String[] getAllFolderPath(SessionController aSessionController, GlobalObjectClientBean aDir, Long aRelType)
	  throws java.rmi.RemoteException, Exception;

	/**
	 * Ermittelt die Anzahl der Objekte, die mit diesem Objekt verlinkt sind. WICHTIG: Die
	 * Objekte sollten nicht vom Typ DirectoryObject sein, sonst erhaelt man die Anzahl
	 * aller unterhalb liegenden Objekte + der eigentlichen Objekte
	 * 
	 * @param aRelationTypeTo
	 *            Relationstype zum Leaf-Object
	 * @return Anzahl der Objekte, die an diesem Objekt verlinkt sind
	 */
	public int getLeftwardRelationCount(SessionController aSessionController, GlobalObjectClientBean aDir, String aRelationTypeTo)
	  throws java.rmi.RemoteException, Exception;

	/**
	 * Ermittelt alle Objekte, die mit diesem Objekt verlinkt sind. Es muessen alle
	 * Relations vom uebergebenen Typ an diesem Objekt angehaengt sein.
	 * 
	 * @param aRelationTypeTo
	 *            Relationstype zum Leaf-Object
	 * @return Alle Relationen, die an diesem Objekt verlinkt sind
	 */
	public RelationObjectClientBean[] getLeftwardRelations(SessionController aSessionController, GlobalObjectClientBean aDir, String aRelationTypeTo)
	  throws java.rmi.RemoteException, Exception;

 	/**
	 * Ermittelt alle Objekte, die mit diesem Objekt verlinkt sind. Es muessen alle
	 * Relations einer bestimmten Relations-Class an diesem Objekt angehaengt sein
	 * 
	 * @param aRelationCls
	 * @return Alle Relationen, die an diesem Objekt verlinkt sind
	 */
	public RelationObjectClientBean[] getLeftwardRelationsByClassId(SessionController aSessionController, GlobalObjectClientBean aDir, String aRelationCls) throws java.rmi.RemoteException, Exception;

	/**
	 * Ermittelt alle Objekte, die mit diesem Objekt verlinkt sind. Es muessen alle
	 * Relations vom uebergebenen Typ an diesem Objekt angehaengt sein.
	 * 
	 * @param aRelationTypeTo
	 *            Relationstype zum Leaf-Object
	 * @return Alle Objekte, die an diesem Objekt verlinkt sind
	 */
	public GlobalObjectClientBean[] getLeftwardRelationObjects(SessionController aSessionController, GlobalObjectClientBean aDir, String aRelationTypeTo)
	  throws java.rmi.RemoteException, Exception;

	/**
	 * Ermittelt alle Objekte, die mit diesem Objekt verlinkt sind. Es muessen alle
	 * Relations vom uebergebenen Typ an diesem Objekt angehaengt sein.
	 * 
	 * @param aRelationType
	 *            Relationstype zum Leaf-Object
	 * @return Alle Objekte, die an diesem Objekt verlinkt sind
	 */
	public GlobalObjectClientBean[] getRightwardRelationObjects(SessionController aSessionController, GlobalObjectClientBean aDir, String aRelationType)
	  throws java.rmi.RemoteException, Exception;

	/**
	 * Ermittelt alle Objekte, die mit diesem Objekt verlinkt sind. Es muessen alle
	 * Relations vom uebergebenen Typ an diesem Objekt angehaengt sein.
	 * 
	 * @param aRelationTypeTo
	 *            Relationstype zum Leaf-Object
	 * @return Alle Objekte, die an diesem Objekt verlinkt sind
	 */
	public GlobalObjectClientBean[] getLeftwardGenericRelationObjects(SessionController aSessionController, GlobalObjectClientBean aDir, String aRelationTypeTo)
	  throws java.rmi.RemoteException, Exception;

	/**
	 * Ermittelt alle Objekte, die mit diesem Objekt verlinkt sind. Es muessen alle
	 * Relations vom uebergebenen Typ an diesem Objekt angehaengt sein.
	 * 
	 * @param aRelationTypeTo
	 *            Relationstype vom Leaf-Object
	 * @return Alle Objekte, die an diesem Objekt verlinkt sind
	 */
	public GlobalObjectClientBean[] getRightwardGenericRelationObjects(SessionController aSessionController, GlobalObjectClientBean aDir, String aRelationTypeTo)
	  throws java.rmi.RemoteException, Exception;

	/**
	 * Loescht die Verbindung zu einem Objekt
	 * 
	 * @param aRel die zu loeschende Relation
	 */
	public void removeRelationship(SessionController aSessionController, GlobalObjectClientBean aDir, RelationObjectClientBean aRel)
	  throws java.rmi.RemoteException, Exception;

	/**
	 * Loescht die Verbindungen zu Objekten
	 * 
	 * @param aRels die zu loeschenden Relationen
	 */
	public void removeRelationship(SessionController aSessionController, GlobalObjectClientBean aDir, RelationObjectClientBean[] aRels)
	  throws java.rmi.RemoteException, Exception;

	/**
	 * Ermittelt alle Objekte, die mit diesem Objekt verlinkt sind. Es muessen alle
	 * Relations vom uebergebenen Typ an diesem Objekt angehaengt sein.
	 * 
	 * Vorsicht: Beim Loeschen dieser Relations werden auch die darunterliegenden Objekte
	 * geloescht. Sind diese mehrfach eingehaengt, kann dies unter Umstaenden gefaehrlich
	 * sein !
	 * 
	 * @param aRelationTypeTo
	 *            Relationstype zum Leaf-Object
	 * @return Alle Relationen, die an diesem Objekt verlinkt sind
	 */
	public RelationObjectClientBean[] getRightwardRelations(SessionController aSessionController, GlobalObjectClientBean aDir, String aRelationTypeTo)
	  throws java.rmi.RemoteException, Exception;

	/**
	 * Ermittelt alle Objekte, die mit diesem Objekt verlinkt sind. Es muessen alle
	 * Relations einer bestimmten Relations-Class an diesem Objekt angehaengt sein.
	 * 
	 * Vorsicht: Beim Loeschen dieser Relations werden auch die darunterliegenden Objekte
	 * geloescht. Sind diese mehrfach eingehaengt, kann dies unter Umstaenden gefaehrlich
	 * sein !
	 * 
	 * @param aRelationClass
	 *            Relations-Class zum Leaf-Object
	 * @return Alle Relationen, die an diesem Objekt verlinkt sind
	 */
	public RelationObjectClientBean[] getRightwardRelationsByClassId(SessionController aSessionController, GlobalObjectClientBean aDir, String aRelationClass) throws java.rmi.RemoteException, Exception;

	/**
	 * Ermittelt alle Objekte, die mit diesem Objekt verlinkt sind. Es muessen alle
	 * Relations vom Attribut der klasse &lt;Generische Relation&gt; an diesem Objekt
	 * angehaengt sein und denselben String im Attribut RightwardRelationType besitzen.
	 * 
	 * Vorsicht: Beim Loeschen dieser Relations werden auch die darunterliegenden Objekte
	 * geloescht. Sind diese mehrfach eingehaengt, kann dies unter Umstaenden gefaehrlich
	 * sein !
	 * 
	 * @param aRightwardRelationType
	 *            Dieser String wird im RightwardRelationType vermutet
	 * @return Alle Relationen, die an diesem Objekt verlinkt sind
	 */
	public RelationObjectClientBean[] getRightwardGenericRelations(SessionController aSessionController, GlobalObjectClientBean aDir, String aRightwardRelationType)
	  throws java.rmi.RemoteException, Exception;

	/**
	 * Ermittelt alle Objekte, die mit diesem Objekt verlinkt sind. Es muessen alle
	 * Relations vom Attribut der klasse &lt;Generische Relation&gt; an diesem Objekt
	 * angehaengt sein und denselben String im Attribut LeftwardRelationType besitzen.
	 * 
	 * @param aLeftwardRelationType
	 *            Dieser String wird im LeftwardRelationType erwartet
	 * @return Alle Relationen, die an diesem Objekt verlinkt sind
	 */
	public RelationObjectClientBean[] getLeftwardGenericRelations(SessionController aSessionController, GlobalObjectClientBean aDir, String aLeftwardRelationType)
	  throws java.rmi.RemoteException, Exception;

	/**
	 * Ermittelt alle Relationen eines Typs, das an irgendeinem anderen Objekt hängt. Die
	 * Relationen sind vom Attribut der Klasse &lt;Generische Relation&gt; und haben
	 * derselben String im Attribut RightwardRelationType besitzen.
	 * 
	 * @param aRightwardRelationType
	 *            Diese String wird im RightwardRelationType erwartet
	 * @return Alle Relationen, die an diesem Objekt verlinkt sind
	 */
	public RelationObjectClientBean[] getRelations(SessionController aSessionController, String aRelationClass, String aClass, Object className,
			String aRightwardRelationType, Object rightwardRelationTypeValue)
					throws java.rmi.RemoteException, Exception;

	/**
	 * Ermittelt alle Relationen einer Relationsklasse, deren Attribut den uebergebenen
	 * Wert hat und die an Objekten der uebergebenen Klasse mit dem uebergebenen
	 * Attributwert haengen.
	 * 
	 * @param aRelationAttributeName
	 *            Name des Attributes an der Relation
	 * @param aRelationValue
	 *            erwarteter Wert des Attributes an der Relation
	 * @return Alle gefundenen Relationen
	 */
	public RelationObjectClientBean[] getRelations(SessionController aSessionController, String aClass, String aAttributeName, Object aAttributeValue,
			String aRelationClass,
			String aRelationAttributeName, Object aRelationValue)
					throws java.rmi.RemoteException, Exception;


	/**
	 * Verlinkt dieses GlobalObject mit einem anderen in einem bestimmten Relationstyp. es
	 * wird fuer diese Verbindung ein neues Objekt RelationObject erzeugt. Es hat als
	 * Eigenschaften den RelationType und beide glopState.
	 */
	public RelationObjectClientBean addRelationship(SessionController aSessionController, GlobalObjectClientBean aDir, GlobalObjectClientBean aLeaf, RelationObjectClientBeanDefinition aDef)
	  throws java.rmi.RemoteException, Exception;


	/**
	 * Verlaesst eine Scope-ACL in einem Objekt. acl wird verlassen, wenn objectscope
	 * besteht, und wird nicht geloescht. Ab diesem Zeitpunkt jedoch kann dieses die ACL
	 * nicht mehr nutzen. Folders, die nur mit linkage nutzen, behalten weiterhin die
	 * Rechte an Ihren Objekten, die nicht zurueckverlinkt sind.
	 * 
	 * @param aLeavingAcl
	 *            Die ACL, die betroffen ist
	 */
	public void leaveAcl(SessionController aSessionController, SuperObjectClientBean aEntity, SuperObjectClientBeanDefinition aDefinition ,AccessControlListObjectClientBean aLeavingAcl)
	  throws java.rmi.RemoteException, Exception;


	/**
	 * GlobalObjecte werden nicht direkt geloescht, sondern zum RecyclingObject verlinkt.
	 * Dort werden die Kongruenzen mitsamt der individuellen ACLs hinterlegt.
	 */
	public void deleteToRecycling(SessionController aSessionController ,SuperObjectClientBean aEntity, SuperObjectClientBeanDefinition aDefinition)
	   throws java.rmi.RemoteException, Exception;

	/**
	 * Dieses GlobalObject wird aus dem RecycleFolder entfernt
	 */
	public void undelete(SessionController aSessionController ,SuperObjectClientBean aEntity, SuperObjectClientBeanDefinition aDefinition)
	  throws java.rmi.RemoteException, Exception;
	
	/**
	 * Loescht dieses GlobalObject.
	 */
	@Override
	public void delete(SessionController aSessionController, SuperObjectClientBean aEntity, SuperObjectClientBeanDefinition aDefinition, SuperObjectEntityRemote aRemote)
	throws java.rmi.RemoteException, Exception;

	/**
	 * Ermittelt alle Folder Container zu diesem GlobalObject und gibt diese als Hashtable
	 * zurueck. Ist kein FolderType angegeben, ist jedes Objekt am Wurzelverzeichnis des
	 * Folders zu zaehlen; sonst alle unterhalb.
	 * 
	 * @param aRelationType
	 *            Relations Type, in den das Object eingehaengt ist.
	 * @param aDepth
	 *            Gibt an, wieviele Ebenen ueberprueft werden sollen.
	 * @return eine Hashtable von FolderContainer-Objekten oder null, wenn keiner
	 *         gefunden wurde.
	 */
	public Hashtable getAllFolderPathObjects(SessionController aSessionController, GlobalObjectClientBean aDir, Long aRelationType, Long aDepth)
			throws java.rmi.RemoteException, Exception;

	/**
	 * Prueft die effektiven Zugriffsrechte, die der uebergebene User auf das Objekt hat.
	 * 
	 * @param aUserDir
	 *            Der User, der die Rechte haben will
	 * @param aBinaryCheckVector
	 *            Die Zugriffsrechte, die geprueft werden sollen
	 * @return Als Long kodierte Berechtigung
	 */
	public long checkEffectiveAccess(SessionController aSessionController, GlobalObjectClientBean aDir, DirectoryObjectClientBean aUserDir, long aBinaryCheckVector)
			throws java.rmi.RemoteException, Exception;
	
	
	/**
	 * Prueft die effektiven Zugriffsrechte, die der uebergebene User auf das Objekt hat.
	 * Uebergeordente Rechte werden nur dann beruecksichtigt, wenn <code>aPrecision</code> auf
	 * <code>false</code> gesetzt wurde. Sonst werden nur die hier vorhandenen Rechtebits zugrunde gelegt
	 * 
	 * @param aUserDir
	 *            Der User, der die Rechte haben will
	 * @param aBinaryCheckVector
	 *            Die Zugriffsrechte, die geprueft werden sollen
	 * @return Als Long kodierte Berechtigung
	 */
	public long checkEffectiveAccess(SessionController aSessionController, GlobalObjectClientBean aDir, DirectoryObjectClientBean aUserDir, long aBinaryCheckVector, boolean aPrecision)
			throws java.rmi.RemoteException, Exception;	
	/**
	 * Ermittelt alle Ordner in einer bestimmten Tiefe zu diesem GlobalObject und gibt die
	 * Anzahl der Objekte dieser Klasse, die ueber diesen Ordner laufen, zurueck. Ist kein
	 * FolderType angegeben, ist jedes Objekt am Wurzelverzeichnis des Folders zu zaehlen;
	 * sonst alle unterhalb.
	 * 
	 * @param aRelationType
	 *            Der Relationstyp, der gezaehlt werden soll
	 * @return Die Nummer der Objekte dieses Typs
	 */
	@SuppressWarnings("unchecked")
	public int getMainObjectCount(SessionController aSessionController, String aRelationType, Long aDepth)
			throws java.rmi.RemoteException, Exception;

	/**
	 * Ermittelt alle AclIDs, die auf diesem Objekt eingenistet sind.
	 * 
	 * @return die IDs der ACLs dieses Objektes
	 */
	public long[] getAllAclIDs(SessionController aSessionController, GlobalObjectClientBean aDir)
			throws java.rmi.RemoteException, Exception;

	/**
	 * Prueft, ob eine bestimmte ACL bereits an diesem Objekt in einem bestimmten
	 * Geltungsbereich gesetzt ist. Ist mehr als ein Bit aktiviert, so muss
	 * das gesamte Modell bereits bekannt sein.
	 * 
	 * @param aCheckingAcl
	 *            Die Acl, die getestet werden soll.
	 * @param aScopeFlag
	 *            Der Geltungsbereich, der geprueft werden soll
	 * 
	 * @return true, wenn die ACL mit mindestens einem Bit direkt gesetzt ist
	 */
	public boolean isScopeAclSet(SessionController aSessionController, GlobalObjectClientBean aDir, AccessControlListObjectClientBean aCheckingAcl, int aScopeFlag)
			throws java.rmi.RemoteException, Exception;

	/**
	 * Setzt eine defaultmaessige AccessControlList-Verbindung. Ist das Verzeichnis
	 * &ouml;ffentlich (oder man hat die rechte dazu, diese Verbindung zu setzen), wird
	 * mit Kopplung des Containers immer auch kopiert. Das Objekt muss ein &ouml;ffentlich
	 * gekoppelter Container sein.
	 * 
	 * @param aUnionActiveAcl Die Acl, die verbunden werden soll
	 */
	public void setScopeAcl(SessionController aSessionController, GlobalObjectClientBean aDir, AccessControlListObjectClientBean aUnionActiveAcl)
					throws java.rmi.RemoteException, Exception;

	/**
	 * Setzt eine defaultmaessige AccessControlList-Verbindung. Ist das Verzeichnis
	 * &ouml;ffentlich (oder man hat die rechte dazu, diese Verbindung zu setzen), wird
	 * mit Kopplung des Containers immer auch kopiert. Das Objekt muss ein &ouml;ffentlich
	 * gekoppelter Container sein.
	 * 
	 * @param aUnionActiveAcl Die Acl, die verbunden werden soll
	 */
	public void setScopeAcl(SessionController aSessionController ,GlobalObjectClientBean aDir, AccessControlListObjectClientBean aUnionActiveAcl,SuperObjectClientBeanDefinition aDefinition)
					throws java.rmi.RemoteException, Exception;

	/**
	 * Loescht Zugriffsbits einer bestimmten LocalACL, um damit Geltungsbereiche zu
	 * entfernen.
	 * 
	 * @param aClearingLocalAccessControlListObject
	 *            Die zu entfernende LocalACL
	 */
	public void deleteScopeAcl(SessionController aSessionController, GlobalObjectClientBean aDir, AccessControlListObjectClientBean aClearingLocalAccessControlListObject)
			throws java.rmi.RemoteException, Exception;


	/**
	 * Loescht Zugriffsbits einer bestimmten LocalACL, um damit Geltungsbereiche zu
	 * entfernen.
	 * 
	 * @param aClearingLocalAccessControlListObject
	 *            Die zu entfernende LocalACL
	 */
	public void deleteScopeAcl(SessionController aSessionController, GlobalObjectClientBean aDir, AccessControlListObjectClientBean aClearingLocalAccessControlListObject,SuperObjectClientBeanDefinition aDefinition)

			throws java.rmi.RemoteException, Exception;

	/**
	 * Setzt mehrere zugewiesene ACLs auf einen anderen Scope. Dies wird normalerweise
	 * deaktiviert.
	 * 
	 * @param aUnionLocalACLs
	 *            Array mit den LocalACLs, die festgesetzt werden sollen
	 */
	public void setScopeAcl(SessionController aSessionController, GlobalObjectClientBean aDir, AccessControlListObjectClientBean[] aUnionLocalACLs)
					throws java.rmi.RemoteException, Exception;


	/**
	 * Loescht mehrere Rechte, die auf einen bestimmten Geltungsbereich verteilt sind
	 * 
	 * @param aClearingLocalACLs
	 *            Die Array mit den zu entfernenden LocalACLs
	 */
	public void deleteScopeAcl(SessionController aSessionController, GlobalObjectClientBean aDir, AccessControlListObjectClientBean[] aClearingLocalACLs)
			throws java.rmi.RemoteException, Exception;

	/**
	 * Setzt mehrere zugewiesene ACLs auf einen anderen Scope. Dies wird normalerweise
	 * deaktiviert.
	 * 
	 * @param aUnionLocalACLs
	 *            Array mit den LocalACLs, die festgesetzt werden sollen
	 */
	public void setScopeAcl(SessionController aSessionController, GlobalObjectClientBean aDir, AccessControlListObjectClientBean[] aUnionLocalACLs,SuperObjectClientBeanDefinition aDefinition)
					throws java.rmi.RemoteException, Exception;


	/**
	 * Loescht mehrere Rechte, die auf einen bestimmten Geltungsbereich verteilt sind
	 * 
	 * @param aClearingLocalACLs
	 *            Die Array mit den zu entfernenden LocalACLs
	 */
	public void deleteScopeAcl(SessionController aSessionController, GlobalObjectClientBean aDir, AccessControlListObjectClientBean[] aClearingLocalACLs,SuperObjectClientBeanDefinition aDefinition)
			throws java.rmi.RemoteException, Exception;

	/**
	 * Loescht alle Berechtigungen, die auf dem Objekt eingenistet sind.
	 */
	public void deleteAllScopeAcls(SessionController aSessionController, GlobalObjectClientBean aDir)
			throws java.rmi.RemoteException, Exception;

	/**
	 * Loescht alle Berechtigungen, die auf dem Objekt eingenistet sind.
	 * 
	 * @param aDef Uebergebene Definition
	 */
	public void deleteAllScopeAcls(SessionController aSessionController, GlobalObjectClientBean aDir, SuperObjectClientBeanDefinition aDef)
		throws java.rmi.RemoteException, Exception;

	/**
	 * Liest alle berechtigungen aus einem Objekt aus, die an diesem Objekt eingenistet
	 * sind.
	 * 
	 * @return Alle an diesem Objekt eingenisteten LocalACL-Objects
	 */
	public AccessControlListObjectClientBean[] getScopeAcls(SessionController aSessionController, GlobalObjectClientBean aDir)
		  throws java.rmi.RemoteException, Exception;
	
	/**
	 * Liest alle Berechtigungen aus einem Objekt aus, die an diesem Objekt eingenistet
	 * sind.
	 * 
	 * @param aDir
	 *            Der Bereich, der durchsucht werden soll
	 * @return Alle an diesem Objekt eingenisteten LocalACL-IDs
	 */
	public long[] getScopeAclsById(SessionController aSessionController,GlobalObjectClientBean aDir)
		  throws java.rmi.RemoteException, Exception;
	
	/**
	 * Prueft, ob das Objekt relationiert ist und gibt die IDs der rechtsseitigen
	 * Relationen zurueck
	 * @param aId ID des Objektes
	 * @param aName Name der Relation
	 * @return die IDs der rechtsseitigen Objekte
	 */	
	public Long[] getRightwardIdsFromRelations(Long aId, String aName) throws java.rmi.RemoteException, Exception;
	
	
	/**
	 * Erzeugt uebergebenen File im PWC Inbox Verzeichnis.
	 * 
	 * @param aDir
	 * @param aParentDir
	 * @return ein GlobalObject.
	 */
	public GlobalObjectClientBean checkOut(SessionController aSessionController, GlobalObjectClientBean aDir, GlobalObjectClientBean aParentDir) throws java.rmi.RemoteException, Exception;

	/**
	 * Erstellt einen neue Version eines schon bestehenden File.
	 * 
	 * @param aReadFileName
	 * @param readComment
	 * @param aUnlockCheckOutFlag
	 * @param aDomain
	 * @return ein GlobalObject.
	 */
	public GlobalObjectClientBean checkIn(SessionController aSessionController, String aReadFileName, String readComment, boolean aUnlockCheckOutFlag, GlobalObjectClientBean aDomain)throws java.rmi.RemoteException, Exception;
	/**
	 * Loescht den PWC (Private Working Copy, verlinktes File) und aendert das Flag CheckInOnly auf False.
	 * 
	 * @param aDir
	 * @throws Exception
	 */
	public void cancelCheckOut(SessionController aSessionController, GlobalObjectClientBean aDir)throws java.rmi.RemoteException, Exception;
	
	/**
	 * Gibt das Folder Objekt zurueck (PWC)
	 * 
	 * @return das PWC Folder Objekt
	 */
	public FolderObjectClientBean getPWCFolder(SessionController aSessionController)throws java.rmi.RemoteException, Exception;
	
	
	/**
	 * Funktion welche nach jedem Update einer Entitaet gerufen wird. Implementierungen die Daten in anderen Tabellen halten muss sich um die taktgerechte 
	 * Allokation kuemmern.
     * @param aEntity Parameterframe
	 * @throws Exception 
	 */
	public void executeAfterUpdate(SessionController aSessionController, GlobalObjectClientBean aEntity, SuperObjectClientBeanDefinition aDefinition)
	throws java.rmi.RemoteException, Exception;
	
	
	/**
	 * Ueber alle bereits gebildeten Pfadrelationen werden die relevanten Parents ermittelt
	 * und als Liste zurückgegeben. Werden nur linksseitige Relationsnamen übergeben.
	 * @param aRelName Liste der zu verwendenden Relationen
	 * @return Liste der Parents
	 */	
	public SuperObjectClientBean[] getSpecificParents(SessionController aSessionController, GlobalObjectClientBean aBean, String aRelName)
	throws java.rmi.RemoteException, Exception;
		
	/**
	 * Gibt an, ob das Objekt irgendein anderes enthält. 
	 * @param aIncludeInherited, ob nur das Objekt derivierte Scope-ACLs beinhaltet.
	 * @param aRelationClassName Name der Relationsklasse
	 * @return true, wenn verwandte Objekte vorhanden sind
	 */		
	public boolean hasRelated(SessionController aSessionController, GlobalObjectClientBean aBean, String aRelationClassName, boolean aIncludeInherited) throws java.rmi.RemoteException, Exception;
	
}
