/*
 * Client-side view of a directory group. Membership changes are sent as system options on a fresh
 * definition and applied with update, while member and parent lookups go through the
 * DirectoryGroupObjectRemote reference. Lifecycle hooks check that a new group sits under the
 * group administration folder, record its folder path, start an admin synchronization and block
 * trash-style deletion. The group's content quota is a separate ContentQuotaObjectClientBean
 * linked both ways: the quota points at the group, and the group's CONTENTQUOTAOBJECT attribute
 * points at the quota. Outside synchronization, access checks refuse modifying access on the world
 * group.
 */
package valdator.roi.ejb.client.beans;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.interfaces.remote.DirectoryGroupObjectRemote;
import valdator.roi.interfaces.adminsync.AdminSyncServiceCaller;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Set;

@ObjDoc(groups = ObjDoc.Group.USERMANAGEMENT, description = "Client Bean for the DirectoryGroupObject Class")
public class DirectoryGroupObjectClientBean extends DirectoryObjectClientBean implements Serializable {

  public static final String METADB_SYSTEM_OPTION = "GroupMetaDbGroupPath";

  public static String CLASS_NAME = "DIRECTORYGROUPOBJECT";

  public static String OWNERUNIQUENAME_ATTRIBUTE = "OWNERUNIQUENAME";
  public static String CONTENTQUOTAOBJECT_ATTRIBUTE = "CONTENTQUOTAOBJECT";

  @Override
  public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
    return new DirectoryGroupObjectClientBeanDefinition(sessionController);
  }

  public void addMember(DirectoryObjectClientBean dObject) throws Exception {
    addMembers(new DirectoryObjectClientBean[] { dObject });
  }

  public void addMember(DirectoryObjectClientBean dObject, boolean primaryGroup) throws Exception {
    // Unlike addMembers, which sends primaryGroup as false, this sends the caller's flag under
    // groupAddMembersPrimaryGroup.
    DirectoryGroupObjectClientBeanDefinition def = (DirectoryGroupObjectClientBeanDefinition) getNewDefinition(sessionController);
    def.setSystemOption("groupAddMembers", new DirectoryObjectClientBean[] { dObject });
    def.setSystemOption("groupAddMembersPrimaryGroup", primaryGroup);
    update(def);
  }

  /**
   * All given members go in a single update, so one server round covers the whole array.
   */
  public void addMembers(DirectoryObjectClientBean[] dObject) throws Exception {
    DirectoryGroupObjectClientBeanDefinition def = (DirectoryGroupObjectClientBeanDefinition) getNewDefinition(sessionController);
    def.setSystemOption("groupAddMembers", dObject);
    def.setSystemOption("primaryGroup", Boolean.FALSE);
    update(def);
  }

  public void removeMember(DirectoryObjectClientBean dObject) throws Exception {
    removeMembers(new DirectoryObjectClientBean[] { dObject });
  }

  /**
   * Works like addMembers but uses the groupRemoveMembers option and sends no primary-group flag.
   */
  public void removeMembers(DirectoryObjectClientBean[] dObject) throws Exception {
    DirectoryGroupObjectClientBeanDefinition def = (DirectoryGroupObjectClientBeanDefinition) getNewDefinition(sessionController);
    def.setSystemOption("groupRemoveMembers", dObject);
    update(def);
  }

  public DirectoryObjectClientBean[] getAllMembers() throws Exception {
    DirectoryGroupObjectRemote remGroup = (DirectoryGroupObjectRemote) getRemoteReference();
    // Passes an empty Hashtable as the selectedGroups argument; the overload below takes that
    // table from the caller.
    return remGroup.getAllMembers(sessionController, this, new Hashtable());
  }

  public DirectoryObjectClientBean[] getAllMembers(Hashtable selectedGroups) throws Exception {
    DirectoryGroupObjectRemote remGroup = (DirectoryGroupObjectRemote) getRemoteReference();
    return remGroup.getAllMembers(sessionController, this, selectedGroups);
  }

  @ObjDocAttribute(value = "all direct and indirect user members of this group")
  public DirectoryObjectClientBean[] getAllUserMembers() throws Exception {
    DirectoryGroupObjectRemote remGroup = (DirectoryGroupObjectRemote) getRemoteReference();
    return remGroup.getAllUserMembers(sessionController, this, new Hashtable());
  }

  public DirectoryObjectClientBean[] getAllUserMembers(Hashtable selectedGroups) throws Exception {
    DirectoryGroupObjectRemote remGroup = (DirectoryGroupObjectRemote) getRemoteReference();
    return remGroup.getAllUserMembers(sessionController, this, selectedGroups);
  }

  @ObjDocAttribute(value = "all direct members (users and groups) of this group")
  public DirectoryObjectClientBean[] getDirectMembers() throws Exception {
    DirectoryGroupObjectRemote remGroup = (DirectoryGroupObjectRemote) getRemoteReference();
    return remGroup.getDirectMembers(sessionController, this);
  }

  public DirectoryGroupObjectClientBean[] getDirectGroupMembers() throws Exception {
    DirectoryGroupObjectRemote remGroup = (DirectoryGroupObjectRemote) getRemoteReference();
    return remGroup.getDirectGroupMembers(sessionController, this);
  }

  public DirectoryGroupObjectClientBean[] getParentGroups() throws Exception {
    DirectoryGroupObjectRemote remGroup = (DirectoryGroupObjectRemote) getRemoteReference();
    return remGroup.getParentGroups(sessionController, this);
  }

  public DirectoryUserObjectClientBean[] getDirectUserMembers() throws Exception {
    DirectoryGroupObjectRemote remGroup = (DirectoryGroupObjectRemote) getRemoteReference();
    return remGroup.getDirectUserMembers(sessionController, this);
  }

  @Override
  @ObjDocAttribute(value = "get the AreaName")
  public String getAreaName() throws Exception {
    return "Group";
  }

  @Override
  public void executeBeforeItemAdded(SessionController sessionController, GlobalObjectClientBean lo, GlobalObjectClientBean ro, SuperObjectClientBeanDefinition relDef) throws Exception {
    // The folder check is skipped while the session is synchronizing.
    if (!sessionController.isInSychronization()) {
      String pathPrefix = "/valdator/roi/administration/group";
      String loFolderPath = null;
      // If the path lookup throws, including on a null path, loFolderPath stays null and the check
      // below is skipped.
      try {
        loFolderPath = lo.getAnyFolderPath().toLowerCase();
      } catch (Exception ex) {
      }

      if (loFolderPath != null) {
        // Lower-casing makes the comparison case-insensitive. It is a prefix test, so any folder
        // below the group folder also passes, for example
        // /valdator/roi/Administration/Group/Sales.
        if (!loFolderPath.startsWith(pathPrefix)) {
          ExceptionUtils.handleException("Wrong folder for a group", "valdator.roi.remote.exception.WrongFolderForObject", 65);
        }
      }
    }
    super.executeBeforeItemAdded(sessionController, lo, ro, relDef);
  }

  @Override
  public void executeAfterItemAdded(SessionController sessionController, GlobalObjectClientBean lo, GlobalObjectClientBean ro) throws Exception {
    // Same flow as the CustomAclObjectClientBean hook, but relative to the group folder and stored
    // under GroupMetaDbGroupPath. The left object's first folder path below that folder, minus its
    // first character, is written back with update callbacks requested.
    if (getId().longValue() == ro.getId().longValue()) {
      System.err.println("executeAfterItemAdded : " + ro.getName());
      FolderObjectClientBean baseFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/valdator/roi/Administration/Group");
      if (baseFolder != null) {
        String[] allPath = lo.getAllFolderPath(baseFolder.getId());
        if (allPath != null) {
          String myGroupPath = allPath[0].substring(1);
          System.err.println("executeAfterItemAdded myGroupPath : " + myGroupPath);
          DirectoryGroupObjectClientBeanDefinition def = (DirectoryGroupObjectClientBeanDefinition) ro.getNewDefinition(sessionController);
          def.setSystemOption(METADB_SYSTEM_OPTION, myGroupPath);
          def.setSystemOption("PerformUpdateCallbacks", "");
          ro.update(def);
        }

        GenericCache gc = null;
        String adminSyncKey = "noAdminSyncFor_" + ro.getId();
        // The per-session cache holds opt-out keys; the new group is synchronized only when
        // noAdminSyncFor_<id> is absent.
        gc = GenericCache.getInstance("AdminSyncGenericCache_" + sessionController.getSessionId(), 10000, 10000, 80000);
        if (!gc.contains(adminSyncKey)) {
          AdminSyncServiceCaller assu = new AdminSyncServiceCaller();
          assu.syncObject(sessionController, ro, null, null, null, false, null, "executeAfterItemAdded");
        }
      }
    }
  }

  public boolean isDirectMember(DirectoryObjectClientBean member) throws Exception {
    DirectoryGroupObjectRemote remGroup = (DirectoryGroupObjectRemote) getRemoteReference();
    return remGroup.isDirectMember(sessionController, this, member);
  }

  @Override
  public void leaveAclAfterMove(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def) throws Exception {

  }

  public void executeAfterMemberRemoved(SuperObjectClientBeanDefinition def) throws Exception {
    // With a null definition the sync call gets null options; otherwise every system option of the
    // definition is forwarded.
    Hashtable allSystemOptions = null;
    if (def != null) {
      allSystemOptions = def.getAllSystemOption();
    }
    AdminSyncServiceCaller assu = new AdminSyncServiceCaller();
    assu.syncObject(sessionController, this, null, null, null, false, allSystemOptions, "executeAfterMemberRemoved");
  }

  public Set<Long> getAllUserMembersDirect(SessionController sessionController) throws Exception {
    DirectoryGroupObjectRemote remGroup = (DirectoryGroupObjectRemote) getRemoteReference();
    // Returns only ids, as a Set of Long, and looks them up by this group's id instead of passing
    // the bean.
    return remGroup.getAllUserMembersDirect(sessionController, getId());
  }

  @ObjDocAttribute(value = "get cotent quota object")
  public ContentQuotaObjectClientBean getContenQuotaObject() throws Exception {
    // A missing attribute yields null, which setContentQuotaAllocatedStorage treats as no quota
    // yet.
    AttributeValue av = getAttribute(CONTENTQUOTAOBJECT_ATTRIBUTE);
    if (av != null) {
      return (ContentQuotaObjectClientBean) av.getGlobalObjectClientBean(sessionController);
    } else {
      return null;
    }
  }

  public void setContenQuotaObject(ContentQuotaObjectClientBean quota) throws Exception {
    setAttribute(CONTENTQUOTAOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(quota));
  }

  public void setContentQuotaAllocatedStorage(long allocatedStorage) throws Exception {
    ContentQuotaObjectClientBean quota = getContenQuotaObject();
    // With no quota yet, a new quota object is created and linked; otherwise the existing quota
    // bean gets the new value.
    if (quota == null) {
      createContentQuotaObjectClientBean(allocatedStorage);
    } else {
      quota.setAllocatedStorage(allocatedStorage);
    }
  }

  private ContentQuotaObjectClientBean createContentQuotaObjectClientBean(long allocatedStorage) throws Exception {
    // Consumed storage starts at -1 and both name fields are set to GroupQuotaObject. The quota is
    // created first so that the group's attribute can then point at the returned bean.
    ContentQuotaObjectClientBeanDefinition def = new ContentQuotaObjectClientBeanDefinition(getSessionController());
    def.setName("GroupQuotaObject");
    def.setUniqueName("GroupQuotaObject");
    def.setAssociatedGlobalObject(this);
    def.setConsumedStorage(-1l);
    def.setAllocatedStorage(allocatedStorage);
    ContentQuotaObjectClientBean quota = (ContentQuotaObjectClientBean) getSessionController().createGlobalObject(def);
    setContenQuotaObject(quota);
    return quota;
  }

  @Override
  @ObjDocAttribute(value = "get xml of the client bean")
  public String getXml() throws Exception {
    StringBuffer sb = new StringBuffer();
    // Passing false keeps DirectoryObjectClientBean.getXml from adding the end tag, so the INGROUP
    // elements come before the single end tag appended here.
    sb.append(super.getXml(false));
    sb.append(getXMLEndTag(sessionController));
    return sb.toString();
  }

  @Override
  public boolean checkEffectiveAccess(DirectoryObjectClientBean directoryObject, long accessLevel, boolean ignoreSharedLock) throws Exception {
    if (!sessionController.isInSychronization()) {
      // every access bit except the read-only ones counts as a modification
      long effAccessLevel = 4294967290L;
      // Any overlap with the mask counts as a modify request; for such requests on the world group
      // the answer is false without asking the superclass.
      boolean isModify = (effAccessLevel & accessLevel) > 0;
      if (isModify) {
        if (sessionController.isWorldGroup(this)) {
          return false;
        }
      }
    }
    return super.checkEffectiveAccess(directoryObject, accessLevel, ignoreSharedLock);
  }

  @Override
  public void delete(SuperObjectClientBeanDefinition def) throws Exception {
    // Only the trash path, marked by the SetExpirationDateInsteadOfDelete option, is rejected. A
    // null definition, or one without that option, goes straight to the inherited delete.
    if (def != null && def.getSystemOption("SetExpirationDateInsteadOfDelete") != null) {
      ExceptionUtils.handleException("Group can not be put into the trash, but only deleted directly",
                                     "valdator.roi.remote.exception.NotAllowed",
                                     20);
    }
    super.delete(def);
  }

}
