/*
 * Declares the remote EJB component interface of a system session bean, which clients reach
 * through the container over RMI. Every operation takes a SessionController as its first argument,
 * followed by its own inputs. Every operation declares both java.rmi.RemoteException and the broad
 * Exception, so callers must handle any checked exception. The operations cover several areas:
 * object lookup and creation by id, primary key, path or attribute; class and attribute metadata;
 * credentials, passwords and aliases; event-assistance entries; deleted objects, ACLs and groups;
 * and database size, counts and performance checks. Several names are overloaded, so the static
 * types of the arguments decide which variant runs.
 */
package valdator.roi.ejb.interfaces.remote;

import valdator.commons.statistic.PerformanceValueHolder;
import valdator.commons.statistic.SystemCheck;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.DataBaseObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AssociatedGroupOfDirectoryObject;
import valdator.roi.ejb.common.CredentialCallerBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.DbPrimaryKey;
import valdator.roi.ejb.common.InitSessionReturnBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManagerBean;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * Extending javax.ejb.EJBObject makes this the remote view that the container implements.
 * EJBObject itself extends java.rmi.Remote, which is why every method must declare
 * RemoteException.
 */
public interface SystemSessionRemote extends javax.ejb.EJBObject
{
  /**
   * Ids are boxed Long values, so the signature accepts null. The three getXById methods differ
   * only in the client bean type they return.
   */
  public GlobalObjectClientBean getGlobalObjectById(SessionController sessionController, Long id) throws java.rmi.RemoteException, Exception;

  public InternalObjectClientBean getInternalObjectById(SessionController sessionController, Long id) throws java.rmi.RemoteException, Exception;

  public DataBaseObjectClientBean getDataBaseObjectById(SessionController sessionController, Long id) throws java.rmi.RemoteException, Exception;

  /**
   * This is the DbPrimaryKey alternative to the id lookup. getGlobalObjectByPrimaryKey and
   * getInternalObjectByPrimaryKey follow the same pattern for the other two bean types.
   */
  public DataBaseObjectClientBean getDataBaseObjectByPrimaryKey(SessionController sessionController, DbPrimaryKey primKey) throws java.rmi.RemoteException, Exception;

  /**
   * The three create methods take the same SuperObjectClientBeanDefinition argument type and
   * differ only in the bean type they return. The caller therefore picks the method by the kind of
   * object it expects back.
   */
  public GlobalObjectClientBean createGlobalObject(SessionController sessionController, SuperObjectClientBeanDefinition bean) throws java.rmi.RemoteException, Exception;

  public InternalObjectClientBean createInternalObject(SessionController sessionController, SuperObjectClientBeanDefinition bean) throws java.rmi.RemoteException, Exception;

  public SuperObjectClientBean createSuperObject(SessionController sessionController, SuperObjectClientBeanDefinition bean) throws java.rmi.RemoteException, Exception;

  public Long findClassIdByAttribute(SessionController sessionController, String className, Long attributeId) throws java.rmi.RemoteException, Exception;

  /**
   * The result is a raw Hashtable, so keys and values come back as Object and the caller must cast
   * them to whatever types the implementation stores.
   */
  public Hashtable getAllAttributesFromClassId(SessionController sessionController, Long classId) throws java.rmi.RemoteException, Exception;

  /**
   * This name is overloaded on Long versus String. A classId argument selects this variant, and a
   * className string selects the next one.
   */
  public ClassObjectClientBean getClassObjectOld(SessionController sessionController, Long classId) throws java.rmi.RemoteException, Exception;

  public ClassObjectClientBean getClassObjectOld(SessionController sessionController, String className) throws java.rmi.RemoteException, Exception;

  public InitSessionReturnBean initSession(SessionController sessionController, CredentialObject credentialObject) throws java.rmi.RemoteException, Exception;

  public String getEncodedNTPassword(SessionController sessionController, CredentialObject userCredentials) throws java.rmi.RemoteException, Exception;

  public void changeValdatorPassword(SessionController sessionController, DirectoryUserObjectClientBean user, String valdatorPassword) throws java.rmi.RemoteException, Exception;

  /**
   * Takes the valdator, NT and LM password values separately together with the caller and the
   * directory user, so all of them are supplied by the client rather than derived here.
   */
  public void setPasswordsDirect(SessionController sessionController, String userName, String valdatorPassword, String ntPassword, String lmPassword, CredentialCallerBean caller,
      DirectoryUserObjectClientBean directoryUser) throws java.rmi.RemoteException, Exception;

  public void initApplicationContainer(SessionController sessionController) throws java.rmi.RemoteException, Exception;

  /**
   * Four overloads share this name: path only, path plus a createNonExisting flag, path with a
   * Long folder id, and path with a FolderObjectClientBean. A call such as
   * findGlobalObjectByPath(sc, null, "x") fails to compile as ambiguous, because both the Long and
   * the folder-bean overloads apply. The caller must cast the null.
   */
  public GlobalObjectClientBean findGlobalObjectByPath(SessionController sessionController, String globalObjectPath) throws java.rmi.RemoteException, Exception;

  public GlobalObjectClientBean findGlobalObjectByPath(SessionController sessionController, String globalObjectPath, boolean createNonExisting) throws java.rmi.RemoteException, Exception;

  public GlobalObjectClientBean findGlobalObjectByPathFromRoot(SessionController sessionController, String globalObjectPath) throws java.rmi.RemoteException, Exception;

  public GlobalObjectClientBean findGlobalObjectByPath(SessionController sessionController, Long folderId, String globalObjectPath) throws java.rmi.RemoteException, Exception;

  /**
   * The NoLookup variants exist for a plain path and for a folder bean plus path, mirroring two of
   * the findGlobalObjectByPath overloads.
   */
  public GlobalObjectClientBean findGlobalObjectByPathNoLookup(SessionController sessionController, String globalObjectPath) throws java.rmi.RemoteException, Exception;

  public GlobalObjectClientBean findGlobalObjectByPathNoLookup(SessionController sessionController, FolderObjectClientBean folderObject, String globalObjectPath) throws java.rmi.RemoteException, Exception;

  public GlobalObjectClientBean findGlobalObjectByPath(SessionController sessionController, FolderObjectClientBean folderObject, String globalObjectPath) throws java.rmi.RemoteException, Exception;

  public FolderObjectClientBean getRootFolder(SessionController sessionController) throws java.rmi.RemoteException, Exception;

  public GlobalObjectClientBean getGlobalObjectByPrimaryKey(SessionController sessionController, DbPrimaryKey primKey) throws java.rmi.RemoteException, Exception;

  public InternalObjectClientBean getInternalObjectByPrimaryKey(SessionController sessionController, DbPrimaryKey primKey) throws java.rmi.RemoteException, Exception;

  /**
   * The declared return type is Object, so the caller must know the concrete type and cast to it.
   * The attribute is addressed by name, class name, class prefix, array id and parent id.
   */
  public Object getAttributeArray(SessionController sessionController, String attributeName, String className, String classPrefix, Long arrayId, Long parentId)
      throws java.rmi.RemoteException, Exception;

  /**
   * getFormatByMimeType returns the same bean type as this extension lookup, keyed by MIME type
   * instead.
   */
  public FormatObjectClientBean getFormatByExtension(SessionController sessionController, String fileExtension) throws java.rmi.RemoteException, Exception;

  public FormatObjectClientBean getFormatByMimeType(SessionController sessionController, String mimeType) throws java.rmi.RemoteException, Exception;

  public void createCredential(SessionController sessionController, CredentialObject userCredentials, CredentialCallerBean caller) throws java.rmi.RemoteException, Exception;

  /**
   * changePassword, changeDistinguisheName and setLMAndNTHashes identify the user by a name string
   * and also take a CredentialCallerBean. changeValdatorPassword instead takes a
   * DirectoryUserObjectClientBean, so callers must supply whichever form of user the method asks
   * for.
   */
  public void changePassword(SessionController sessionController, String userName, String valdatorPassword, CredentialCallerBean caller) throws java.rmi.RemoteException, Exception;

  /**
   * Aliases travel as a String array in both directions. getUserNameByAliasName maps one alias
   * back to a user name.
   */
  public void changeAliases(SessionController sessionController, String userName, String aliases[]) throws java.rmi.RemoteException, Exception;

  public String[] getAliases(SessionController sessionController, String userName) throws java.rmi.RemoteException, Exception;

  public void changePasswordToDes(SessionController sessionController, String userName) throws java.rmi.RemoteException, Exception;

  public void changeDistinguisheName(SessionController sessionController, String userName, String distinguishedName, CredentialCallerBean caller) throws java.rmi.RemoteException, Exception;

  /**
   * The criteria arrive as separate arrays: attribute names, values, operators, case flags, chain
   * operators, logical attribute names and joins. The signature does not tie their lengths
   * together, and maxCount comes last.
   */
  public SuperObjectClientBean[] getSuperObjectByAttributes(SessionController sessionController, ClassObjectClientBean classObject, String attributeNames[], Object values[],
      int operators[], boolean caseSensitiv[], int chainOperators[], String logicalAttributeNames[], int joins[], int maxCount) throws java.rmi.RemoteException, Exception;

  public SuperObjectClientBean[] getSuperObjectByAttribute(SessionController sessionController, String attributeName, Object attributeValue, boolean useWildCards,
      ClassObjectClientBean classObject) throws java.rmi.RemoteException, Exception;

  /**
   * This overload adds a subClassName string between useWildCards and the class object. Both
   * overloads return an array of SuperObjectClientBean.
   */
  public SuperObjectClientBean[] getSuperObjectByAttribute(SessionController sessionController, String attributeName, Object attributeValue, boolean useWildCards, String subClassName,
      ClassObjectClientBean classObject) throws java.rmi.RemoteException, Exception;

  public DataBaseObjectClientBean createDataBaseObject(SessionController sessionController, SuperObjectClientBeanDefinition bean) throws java.rmi.RemoteException, Exception;

  public void updateDataBaseObject(SessionController sessionController, SuperObjectClientBeanDefinition bean, ClassObjectClientBean classObject) throws java.rmi.RemoteException, Exception;

  public ClassObjectClientBean getRootClassObjectFromClassId(SessionController sessionController, Long classId) throws java.rmi.RemoteException, Exception;

  public DirectoryUserObjectClientBean createUser(SessionController sessionController, UserManagerBean userBean) throws java.rmi.RemoteException, Exception;

  /**
   * The minimum date is a primitive long millisecond value, so it cannot be null. The result is a
   * raw ArrayList whose elements the caller must cast.
   */
  public ArrayList getEventAssistanceList(SessionController sessionController, String eventAssistanceObjectClassType[], int maxCount, long minDateInMillis) throws java.rmi.RemoteException,
      Exception;

  /**
   * As with getAllAttributesFromClassId, this is a raw Hashtable, so entries arrive as Object.
   */
  public Hashtable getAllTableCount(SessionController sessionController) throws java.rmi.RemoteException, Exception;

  public DirectoryUserObjectClientBean getDirectoryUserFromEmailAddress(SessionController sessionController, String emailAddress) throws java.rmi.RemoteException, Exception;

  public boolean isObjectExistant(SessionController sessionController, String className, String propertyName) throws java.rmi.RemoteException, Exception;

  public boolean existGlobalObjectById(SessionController sessionController, Long globalObjectId) throws java.rmi.RemoteException, Exception;

  /**
   * Read state is set per entry id here. setEventAssistanceEntryUnRead reverses it, and
   * setEventAssistanceAllRead takes no id at all.
   */
  public void setEventAssistanceEntryRead(SessionController sessionController, Long eventAssistanceEntryId) throws java.rmi.RemoteException, Exception;

  public void setEventAssistanceEntryUnRead(SessionController sessionController, Long eventAssistanceEntryId) throws java.rmi.RemoteException, Exception;

  public void setEventAssistanceAllRead(SessionController sessionController) throws java.rmi.RemoteException, Exception;

  public GlobalObjectClientBean[] getMyDeletedObjects(SessionController sessionController) throws java.rmi.RemoteException, Exception;

  public GlobalObjectClientBean[] getAllDeletedObjects(SessionController sessionController) throws java.rmi.RemoteException, Exception;

  /**
   * Sizes such as this one and getDbSize come back as primitive long, so unlike the Long ids
   * elsewhere they cannot be null.
   */
  public long getFreeDBSize(SessionController sessionController) throws java.rmi.RemoteException, Exception;

  /**
   * The user is typed as the broader DirectoryObjectClientBean, and the depth is a primitive int
   * treeLevel. The ACL lookups below take a specific user or group bean instead.
   */
  public AssociatedGroupOfDirectoryObject[] getAssociatedGroupOfDirectoryObject(SessionController sessionController, DirectoryObjectClientBean user, int treeLevel,
      boolean onlySpecialRights) throws java.rmi.RemoteException, Exception;

  public AccessControlListObjectClientBean[] getAssociatedAclsOfDirectoryUser(SessionController sessionController, DirectoryUserObjectClientBean user) throws java.rmi.RemoteException, Exception;

  public AccessControlListObjectClientBean[] getAssociatedAclsOfDirectoryGroup(SessionController sessionController, DirectoryGroupObjectClientBean group, boolean onlySpecialRights)
      throws java.rmi.RemoteException, Exception;

  public int getIndexCounter(SessionController sessionController) throws java.rmi.RemoteException, Exception;

  public void reInitStartup(SessionController sessionController) throws java.rmi.RemoteException, Exception;

  public void eventAssistanceDeleteExpirationObjects(SessionController sessionController) throws java.rmi.RemoteException, Exception;

  public long getDbSize(SessionController sessionController) throws java.rmi.RemoteException, Exception;

  /**
   * This takes the user name with both the old and the new password as plain strings.
   * changePassword takes only the new one plus a caller bean.
   */
  public void changeCredential(SessionController sessionController, String user, String oldPassword, String newPassword) throws java.rmi.RemoteException, Exception;

  public boolean updatePasswords(SessionController sessionController, DirectoryUserObjectClientBean user) throws java.rmi.RemoteException, Exception;

  public String getUserNameByAliasName(SessionController sessionController, String aliasUserName) throws java.rmi.RemoteException, Exception;

  public long getScopeAclCount(SessionController sessionController, AccessControlListObjectClientBean acl) throws java.rmi.RemoteException, Exception;

  public void setLMAndNTHashes(SessionController sessionController, String userName, String lmHash, String ntHash, CredentialCallerBean callerBean) throws java.rmi.RemoteException, Exception;

  /**
   * The performance map is keyed by String with PerformanceValueHolder values, and a SystemCheck
   * is passed alongside. The method returns void, so its signature carries no result back.
   */
  public void performanceTestDb(SessionController sessionController, Map<String, PerformanceValueHolder> performance, SystemCheck systemCheck) throws java.rmi.RemoteException, Exception;

  public String getDatabaseDriverName(SessionController sessionController) throws java.rmi.RemoteException, Exception;

}
