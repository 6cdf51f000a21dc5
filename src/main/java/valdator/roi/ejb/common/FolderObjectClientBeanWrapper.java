package valdator.roi.ejb.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.cache.GenericCache;
import valdator.roi.common.utils.Beans;
import valdator.roi.common.utils.DataHandler;
import valdator.roi.common.utils.DataHandlerFactory;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.ChangeHistoryRelationObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.virtual.VirtualFolderDescription;
import valdator.roi.ejb.virtual.VirtualFolderDescriptionProvider;
import valdator.roi.ejb.virtual.VirtualFolderHelper;
import valdator.roi.ejb.virtual.VirtualFolderMetadataHandler;
import valdator.roi.ejb.virtual.VirtualRuleDescription;
import valdator.roi.ejb.virtual.VirtualRuleProcessor;
import valdator.roi.exception.RoiException;
import valdator.roi.searchengine.AdvancedSearchQuery;
import valdator.roi.searchengine.AdvancedSearchResult;
import valdator.roi.searchengine.IndexHandlerInterface;
import valdator.roi.searchengine.IndexHelper;
import valdator.roi.statistic.SmartFolderStatistic;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wrapper for already existing folders which calculates the folder content
 * dynamically
 */
public class FolderObjectClientBeanWrapper extends FolderObjectClientBean {

    private static final long serialVersionUID = -4721869596748408272L;

    private static final String TRANSLATION_METADB_PATH = "MAIN_MODULE_MANAGEMENT/asf/translation";

    private static final String MAX_ROWS = "MAIN_MODULE_MANAGEMENT/asf/max_row";

    private static final int DEFAULT_MAX_ROWS = 50;

    private static final String CACHE_LIFETIME = "MAIN_MODULE_MANAGEMENT/asf/cache_lifetime";

    private static final int DEFAULT_CACHE_LIFETIME = 30;

    private SmartFolderStatistic sfs = SmartFolderStatistic.getInstance();

    /**
     * value which this folder represents depending on the parent folder
     */
    private String value;

    /**
     * real folder used as base
     */
    private FolderObjectClientBean entryPoint;

    /**
     * parent folder of this virtual folder
     */
    private FolderObjectClientBeanWrapper parent;

    private VirtualFolderDescriptionProvider virtualFolderDescriptionProvider = null;

    private VirtualFolderMetadataHandler virtualFolderMetadataHandler = null;

    /**
     * cached search query of this folder
     */
    private String query;

    public FolderObjectClientBeanWrapper(final FolderObjectClientBeanWrapper parent, FolderObjectClientBean entryPoint) {
        this.parent = parent;
        this.entryPoint = entryPoint;
        this.value = null;
        this.virtualFolderDescriptionProvider = new VirtualFolderDescriptionProvider(entryPoint);
        this.virtualFolderMetadataHandler = new VirtualFolderMetadataHandler(this);
    }

    public FolderObjectClientBeanWrapper(FolderObjectClientBeanWrapper parent,
            FolderObjectClientBean entryPoint, String value, final VirtualFolderDescription description) {

        this.parent = parent;
        this.entryPoint = entryPoint;
        this.value = value;
        this.virtualFolderDescriptionProvider = new VirtualFolderDescriptionProvider(entryPoint, description);
        this.virtualFolderMetadataHandler = new VirtualFolderMetadataHandler(this);
    }

    @Override
    public SessionController getSessionController() {
        return entryPoint.getSessionController();
    }

    @Override
    public valdator.roi.ejb.common.AttributeValue getAttribute(String attribute) throws Exception {
        if (attribute.equalsIgnoreCase("name") && value != null) {
            return AttributeValue.newAttributeValueObject(value);
        } else if (attribute.equals(LOCKSTATE_ATTRIBUTE)) {
            return AttributeValue.newAttributeValueObject(0);
        } else {
            return entryPoint.getAttribute(attribute);
        }
    }

    @Override
    public String getClassName() throws Exception {
        return entryPoint.getClassName();
    }

    /**
     * Prepares an ID which consists of the UUID of the entry point and all values in
     * the generated path which refer to this folder
     *
     * @return the id of this folder as string
     */
    @Override
    public String getID() {
        StringBuilder sb = new StringBuilder();
        List<String> parentValues = new ArrayList<>();

        // prepare identifier as "asf:" + <uuid of entry point> and all wrapped folders on the drill
        // down
        // i.e. asf:<uuid of entry point>:<value of folder level 1>: ...
        sb.append("asf:");
        sb.append(entryPoint.getUUID());

        // collect all wrapped folders in reverse order
        if (parent != null && parent.getFacetValue() != null) {
            FolderObjectClientBeanWrapper currentParent = parent;

            do {
                parentValues.add(currentParent.getFacetValue());

                currentParent = currentParent.getParent();
            } while (currentParent != null && currentParent.getFacetValue() != null);
        }

        // reverse the order
        Collections.reverse(parentValues);

        // create a string in the correct order in the identifier order
        for (String parentValue : parentValues) {
            sb.append(":");
            sb.append(parentValue);
        }

        // add facet value to the identifier
        if (value != null) {
            sb.append(":");
            sb.append(value);
        }

        return sb.toString();
    }

    @Override
    public String getUUID() {
        return getID();
    }

    @Override
    public Long getId() {
        // a virtual folder has no database identifier, 0 is returned
        return 0l;
    }

    /**
     * Determines the path defined by the IDs of the parent folder. The path of the information
     * object will have the following structure.
     * <br>
     * <tt>&lt;existing path of entry point&gt;/&lt;folder name&gt;/&lt;folder name&gt;/ ... &lt;folder name&gt;</tt>
     *
     * @return the path of the folder object
     *
     * @throws Exception is thrown in case of unexpected errors
     */
    @Override
    public String getAnyFolderPath() throws Exception {
        if (value == null) {
            return entryPoint.getAnyFolderPath();
        }
        String currentID = this.getID();

        // remove everything up to the identifier of the entry point
        currentID = currentID.substring(currentID.indexOf(entryPoint.getUUID()) + entryPoint.getUUID().length() + 1);

        // split in local array where each item represents a folder name
        String[] iterableID = currentID.split(":");

        // determine the path of the entry point and add the array of folder names
        StringBuilder anyFolderPath = new StringBuilder();

        anyFolderPath.append(entryPoint.getAnyFolderPath());

        for (int index = 0; index <= iterableID.length - 1; index++) {
            anyFolderPath.append("/");
            anyFolderPath.append(iterableID[index]);
        }

        // the result now looks like the following
        // <existing path of entry point>/<folder name 1>/<folder name 2>/ ... /<current folder name>

        return anyFolderPath.toString();
    }

    @Override
    public void delete(SuperObjectClientBeanDefinition def) throws Exception {
        // if parameter parent is null we are at first level therefor we can call delete
        // on the entry point
        if (parent == null) {
            this.entryPoint.delete(def);
        } else {
            ExceptionUtils.noAccess("Virtual folders may not be deleted");
        }
    }

    @Override
    public RelationObjectClientBean[] getRelations(
            String relationName, String attributeNameThis, String attributeNameObject, Object valueObject) throws Exception {

        RelationObjectClientBean[] rocb = new RelationObjectClientBean[0];
        FolderObjectClientBean targetFolder = VirtualFolderHelper.determineTargetFolder(this);

        if (targetFolder != null) {
            rocb = targetFolder.getRelations(relationName, attributeNameThis, attributeNameObject, valueObject);
        }
        return rocb;
    }

    @Override
    public long[] getScopeAclsById() throws RemoteException, Exception {
        return new long[0];
    }

    @Override
    public GlobalObjectClientBean[] getAllAttachedTo() throws Exception {
        return null;
    }

    @Override
    public GlobalObjectClientBean[] getAllAttachments() throws Exception {
        return null;
    }

    @Override
    public String[] getScopeAclNames() throws RemoteException, Exception {
        return null;
    }

    @Override
    public GlobalObjectClientBean getBelongingObject() throws Exception {
        return null;
    }

    @Override
    public DirectoryUserObjectClientBean getCreator() throws Exception {
        return entryPoint.getSessionController().getUserByName("roi");
    }

    @Override
    public DirectoryUserObjectClientBean getOwner() throws Exception {
        return entryPoint.getSessionController().getUserByName("roi");
    }

    @Override
    public DirectoryUserObjectClientBean getLastModifier() throws Exception {
        return entryPoint.getSessionController().getUserByName("roi");
    }

    /**
     * Returns the access control list for the current wrapped folder which by default
     * is <i>Published</i> or the access control list which is defined in the
     * definition.
     *
     * @return the access control list which is used to determine user access rights.
     */
    @Override
    public AccessControlListObjectClientBean getAcl() throws Exception {
        if (this.virtualFolderDescriptionProvider.getDescription().getAcl() != null) {
            return this.lookupACL(this.virtualFolderDescriptionProvider.getDescription().getAcl());
        } else {
            return this.lookupACL("acl:Published");
        }
    }

    @Override
    public AccessControlListObjectClientBean[] getScopeAcls() {
        return null;
    }

    /**
     * Gets a map of all structured extended attributes of the current wrapped folder as provided
     * by the metadata handler.
     *
     * @return the map with the structured extended attributes
     */
    @Override
    public Map<String, AttributeValue> getStructuredExtendedAttributes() throws Exception {
        return this.virtualFolderMetadataHandler.getStructuredExtendedAttributes();
    }

    @Override
    public Map<String, AttributeValue[]> getStructuredExtendedAttributesAll() throws Exception {
        return this.virtualFolderMetadataHandler.getStructuredExtendedAttributesAll();
    }

    /**
     * Gets the extended attribute of the current wrapped folder as provided by the metadata handler.
     *
     * @param attributeName the name of the attribute
     *
     * @return the attribute value provided by the metadata handler
     */
    @Override
    public AttributeValue getExtendedAttribute(String attributeName) throws Exception {
        return this.virtualFolderMetadataHandler.getExtendedAttribute(attributeName);
    }

    @Override
    public AttributeValue[] getExtendedAttributeAll(String attributeName) throws Exception {
        return this.virtualFolderMetadataHandler.getExtendedAttributeAll(attributeName);
    }

    /**
     * @return FALSE always as a virtual folder/wrapped folder cannot be linked
     */
    @Override
    public boolean isLinked() throws Exception {
        return false;
    }

    /**
     * @return FALSE always as a virtual folder/wrapped folder cannot be linked
     */
    @Override
    public boolean isLinkedNotVisible() throws Exception {
        return false;
    }

    /**
     * @return FALSE always as a virtual folder/wrapped folder does not have an attachment
     */
    @Override
    public boolean getHasAttachments() throws Exception {
        return false;
    }

    /**
     * @return FALSE always as a virtual folder/wrapped folder cannot be attached
     */
    @Override
    public boolean isAttached() throws Exception {
        return false;
    }

    @Override
    public boolean isTemporary() throws Exception {
        return entryPoint.isTemporary();
    }

    /**
     * Returns the parent of the current folder. If the parent is null (this is the initial folder) then
     * the parents of the entry point are returned
     *
     * @return the parent of the current folder or the parents of the entry point
     *
     * @throws Exception is thrown in case of unexpected errors
     */
    @Override
    public FolderObjectClientBean[] getParents() throws Exception {
        List<FolderObjectClientBean> parentList = new ArrayList<>();

        if (parent != null) {
            parentList.add(parent);
        } else {
            parentList.addAll(Arrays.asList(entryPoint.getParents()));
        }

        return parentList.toArray(new FolderObjectClientBean[0]);
    }

    @Override
    public String getName() throws Exception {
        return determineName();
    }

    @Override
    public String getDisplayName() throws Exception {
        return createDisplayName();
    }

    @Override
    public boolean getIsFolder() throws Exception {
        return true;
    }

    /**
     * Checks the insert right, which is determined by the target folder.
     *
     * @return TRUE if insert rights are granted
     * @throws Exception
     */
    @Override
    public boolean getMayInsert() throws Exception {
        return this.checkEffectiveAccess(16384L);
    }

    /**
     * Checks the remove right, which is determined by the target folder.
     *
     * @return TRUE if remove rights are granted
     * @throws Exception
     */
    @Override
    public boolean getMayRemove() throws Exception {
        return this.checkEffectiveAccess(32768L);
    }

    /**
     * A wrapped folder may never be modified.
     *
     * @return FALSE always
     * @throws Exception
     */
    @Override
    public boolean getMayModify() throws Exception {
        return false;
    }

    @Override
    public boolean getMayDelete() throws Exception {
        boolean returnValue = false;

        // if parameter parent is null we are at first level therefor we can call delete on the entry point
        if (parent == null) {
            returnValue = entryPoint.getMayDelete();
        }

        return returnValue;
    }

    /**
     * @return the current date, a virtual folder has no real update date
     */
    @Override
    public Date getUpdateDate() throws Exception {
        return new Date();
    }

    /**
     * @return the current date, a virtual folder has no real creation date
     */
    @Override
    public Date getCreateDate() throws Exception {
        return new Date();
    }

    /**
     * @return returns the current date, the folder has no real modification date
     */
    @Override
    public Date getLastModifyDate() throws Exception {
        return new Date();
    }

    /**
     * @return the fixed flags of a wrapped folder
     */
    @Override
    public int getFlags() throws Exception {
        return 4;
    }

    /**
     * @return the fixed system flags of a wrapped folder
     */
    @Override
    public long getSystemFlags() throws Exception {
        return 3L;
    }

    /**
     * Checks the access for the <i>directoryObject</i>.
     *
     * @param directoryObject the user or group which must be checked
     * @param accessLevel the access level which must be checked
     * @param ignoreSharedLock whether shared locks should be ignored
     *
     * @return TRUE if access is granted
     */
    @Override
    public boolean checkEffectiveAccess(DirectoryObjectClientBean directoryObject, long accessLevel,
            boolean ignoreSharedLock) throws Exception {
        return checkEffectiveAccess(getAcl().getName(), accessLevel, null, ignoreSharedLock, directoryObject);
    }

    @Override
    public boolean checkEffectiveAccess(long accessLevel) throws Exception {
        return checkEffectiveAccess(getAcl().getName(), accessLevel, null, null, null);
    }

    @Override
    public boolean checkEffectiveAccess(long accessLevel, String lockIdentifier) throws Exception {
        return checkEffectiveAccess(getAcl().getName(), accessLevel, lockIdentifier, null, null);
    }

    /**
     * Returns all objects of the given relation of the entry point. Change history relations
     * are not supported.
     *
     * @param relationName the relation which must be matched
     *
     * @return the related objects or null for the change history relation
     */
    @Override
    public GlobalObjectClientBean[] getRightwardRelationObjects(String relationName) throws Exception {
        if (relationName.equals(ChangeHistoryRelationObjectClientBean.CLASS_NAME)) {
            return null;
        }

        return this.entryPoint.getRightwardRelationObjects(relationName);
    }

    /**
     * unused - just a dummy<br><br>
     * The method is not used.
     */
    @Override
    public void checkCycle(GlobalObjectClientBean gocb) throws Exception {
        // not used
    }

    /**
     * Adds an item to the deleted item list of the target folder of the current wrapped folder.
     *
     * @param itemToAdd the item which should be added to the deleted items list
     * @param remove passed on to the target folder
     */
    @Override
    public void addDeletedItem(GlobalObjectClientBean itemToAdd, boolean remove) throws Exception {
        FolderObjectClientBean targetFolder = VirtualFolderHelper.determineTargetFolder(this);

        if (targetFolder != null) {
            targetFolder.addDeletedItem(itemToAdd, remove);
        }
    }

    /**
     * Removes a passed item from a virtual folder by removing the item from the detected target folder.
     *
     * @param gocb item which should be removed.
     */
    @Override
    public void removeItem(GlobalObjectClientBean gocb) throws Exception {
        FolderObjectClientBean targetFolder = VirtualFolderHelper.determineTargetFolder(this);

        if (targetFolder != null) {
            FolderObjectClientBean rawTargetFolder = (FolderObjectClientBean) targetFolder.asRaw();
            rawTargetFolder.removeItem(gocb);
        }
    }

    /**
     * Checks via the target folder whether the given item can be removed.
     *
     * @param sessionController current session controller to determine user access
     * @param checkValue item which must be checked
     *
     * @return TRUE if it can be removed, FALSE otherwise or if no target folder exists
     */
    @Override
    public boolean canRemoveItem(SessionController sessionController, SuperObjectClientBean checkValue) throws Exception {
        boolean returnValue = false;
        FolderObjectClientBean targetFolder = VirtualFolderHelper.determineTargetFolder(this);

        if (targetFolder != null) {
            returnValue = targetFolder.canRemoveItem(sessionController, checkValue);
        }

        return returnValue;
    }

    /**
     * @deprecated use instead <i>add</i>
     */
    @Deprecated
    @Override
    public void addItem(GlobalObjectClientBean ro) throws Exception {
        add(ro);
    }

    /**
     * @deprecated use instead <i>add</i>
     */
    @Deprecated
    @Override
    public void addItem(GlobalObjectClientBean ro, SuperObjectClientBeanDefinition def) throws Exception {
        this.add(ro, def);
    }

    /**
     * Adds an item to the current wrapped folder using the target directory as base.
     * Access control <i>RIGHT_INSERT</i> will be checked
     *
     * @param itemToAdd item which should be added
     *
     * @return Relation clientbean containing all important information
     */
    @Override
    public RelationObjectClientBean add(GlobalObjectClientBean itemToAdd) throws Exception {
        return this.add(itemToAdd, null);
    }

    /**
     * Adds an item to the current wrapped folder using the target directory as base.
     * Access control <i>RIGHT_INSERT</i> will be checked
     *
     * @param itemToAdd item which should be added
     * @param traversalDefinition definition passed on to the target folder
     *
     * @return Relation clientbean containing all important informations
     */
    @Override
    public RelationObjectClientBean add(GlobalObjectClientBean itemToAdd, SuperObjectClientBeanDefinition traversalDefinition)
            throws Exception {
        return this.addToTarget(itemToAdd, traversalDefinition);
    }

    /**
     * Checks if the query of the current wrapped folder finds an item matching to the given
     * name.
     *
     * @param name the name which is searched
     *
     * @return TRUE of an item with the same name was found
     */
    @Override
    public boolean hasItem(String name) throws Exception {
        boolean hasItem = false;
        String query = this.prepareQuery();

        query += " name:\"" + name + "\"";

        AdvancedSearchResult asr = this.search(null, query, 0);

        if (asr.total > 0) {
            hasItem = true;
        }

        return hasItem;
    }

    /**
     * Counts all items of the current folder which are not folders themselves.
     *
     * @return the number of elements within the folder which are not folders.
     */
    @Override
    public int getItemsCountNoFolder() throws Exception {
        return itemsCountNoFolder(this.virtualFolderDescriptionProvider.getDescription());
    }

    /**
     * Counts all items of the current folder which are folders themselves.
     *
     *@return the number of folders within the folder.
     */
    @Override
    public int getItemsCountOnlyFolder() throws Exception {
        return itemsCountOnlyFolder(this.virtualFolderDescriptionProvider.getDescription());
    }

    @Override
    public int getItemsCount() throws Exception {
        return this.getItems().length;
    }

    @Override
    public int getRealItemsCount() throws Exception {
        return this.getItemsCount();
    }

    /**
     * Returns all items, the class names are ignored
     *
     * @param objectClassNames name of the object class names.
     * @return all items of the folder
     * @throws Exception
     */
    @Override
    public GlobalObjectClientBean[] getItemsObjectsOnly(String[] objectClassNames) throws Exception {
        return this.getItems();
    }

    /**
     * Gets an item with the given name
     *
     * @param name name of the item
     * @param likeSearch no like search will be done, just a normal search
     *
     * @return returns an element matching to the name
     */
    @Override
    public GlobalObjectClientBean getItem(String name, boolean likeSearch) throws Exception {
        GlobalObjectClientBean returnObject = null;

        returnObject = getItem(this.virtualFolderDescriptionProvider.getDescription(), name);
        return returnObject;
    }

    /**
     * Returns all items within the current wrapped folder.
     *
     * @return returns all folders which match the current search depending on the definition
     * or description
     */
    @Override
    public GlobalObjectClientBean[] getItems() throws Exception {
        return getItemsRecursive(this.virtualFolderDescriptionProvider.getDescription()).
            toArray(new GlobalObjectClientBean[0]);
    }

    @Override
    public FolderObjectClientBean createPath(String path) throws Exception {
        return createPath(path, null);
    }

    /**
     * Creates the path within the target folder of the smart folder.
     */
    @Override
    public FolderObjectClientBean createPath(String path, AccessControlListObjectClientBean acl) throws Exception {
        FolderObjectClientBean targetFolder = VirtualFolderHelper.determineTargetFolder(this);

        if (targetFolder == null) {
            throw new RoiException("Target folder for smart folder could not be determined. Please " +
                "check the log for further information");
        }

        FolderObjectClientBean rawClientBean = (FolderObjectClientBean) targetFolder.asRaw();

        return rawClientBean.createPath(path, acl);
    }

    /**
     * Returns the entry point for the wrapped folder
     *
     * @return the real folder used as base
     */
    public FolderObjectClientBean getEntryPoint() {
        return entryPoint;
    }

    public VirtualFolderMetadataHandler getVirtualFolderMetadataHandler() {
        return virtualFolderMetadataHandler;
    }

    public VirtualFolderDescriptionProvider getVirtualFolderDescriptionProvider() {
        return virtualFolderDescriptionProvider;
    }

    @Override
    public String toString() {
        return getUUID();
    }

    public String getQuery() throws Exception {
        return this.prepareQuery();
    }

    /**
     * Determines the facet field based on the current description
     *
     * @return the facet field of the description
     */
    public String getFacetField() throws Exception {
        return this.virtualFolderDescriptionProvider.getDescription().getFacet();
    }

    public FolderObjectClientBeanWrapper getParent() {
        return parent;
    }

    public String getFacetValue() {
        return value;
    }

    /**
     * Gets the creation difference based on the value of the <i>asf/cache_lifetime</i> within the metadb based
     * on the entry point. The value is defined in seconds.
     *
     * @return the defined lifetime in milliseconds
     */
    private Long getCreationDifference() throws Exception {
        MetaDb metaDb = entryPoint.getSessionController().getMetaDbInstance();

        int definedLifeTime = DEFAULT_CACHE_LIFETIME;
        String[] cacheLifeTime = metaDb.getSimplePropertyValue(CACHE_LIFETIME);

        if (cacheLifeTime != null && cacheLifeTime.length > 0) {
            definedLifeTime = Integer.parseInt(cacheLifeTime[0]);
        }

        return new Long(definedLifeTime * 1000);
    }

    private RelationObjectClientBean addToTarget(GlobalObjectClientBean itemToAdd,
            SuperObjectClientBeanDefinition traversalDefinition) throws Exception {

        if (checkEffectiveAccess(16384L)) {
            FolderObjectClientBean targetFolder = VirtualFolderHelper.determineTargetFolder(this);

            if (targetFolder != null) {
                FolderObjectClientBean rawClientBean = (FolderObjectClientBean) targetFolder.asRaw();

                return rawClientBean.add(itemToAdd, traversalDefinition);
            }
        } else {
            ExceptionUtils.noAccess("No Access");
        }

        return null;
    }

    private AccessControlListObjectClientBean lookupACL(String acl) {
        if (!acl.contains("acl:")) {
            acl = "acl:" + acl;
        }

        return (AccessControlListObjectClientBean) Beans.lookup(this.entryPoint.getSessionController(), acl);
    }

    private boolean checkEffectiveAccess(String acl, long accessLevel, String lockIdentifier, Boolean ignoreSharedLock,
            DirectoryObjectClientBean directoryObject) throws Exception {
        // without a user or group given, the session's login user is checked
        if (directoryObject == null) {
            directoryObject = this.entryPoint.getSessionController().getLoginUser();
        }

        /*
         * insert and remove rights are checked on the target folder, all other rights are checked
         * against the acl of the definition
         */
        if (accessLevel == 16384L || accessLevel == 32768L) {
            FolderObjectClientBean targetDirectory = VirtualFolderHelper.determineTargetFolder(this);

            if (targetDirectory != null) {
                if (ignoreSharedLock != null) {
                    // check is passed through to the original one with the given user or group
                    return targetDirectory.checkEffectiveAccess(directoryObject, accessLevel, ignoreSharedLock);
                } else if (lockIdentifier != null && !lockIdentifier.isEmpty()) {
                    // check is passed through to the original one as UUID of a lock was set
                    return targetDirectory.checkEffectiveAccess(accessLevel, lockIdentifier);
                } else {
                    // check is passed through to the original one
                    return targetDirectory.checkEffectiveAccess(accessLevel);
                }
            } else {
                return false;
            }
        }

        if (lockIdentifier != null && !lockIdentifier.isEmpty()) {
            return false;
        }

        if (ignoreSharedLock != null && ignoreSharedLock) {
            return false;
        }

        // no acl set we will compare the access rights with published
        if (acl == null || acl.isEmpty()) {
            long aclId = 0;
            GlobalObjectClientBean aclObject = this.lookupACL("Published");

            if (aclObject != null) {
                aclId = aclObject.getId();
            }

            return AclUserResolver.checkEffectiveAccess(directoryObject, new long[] {
                        aclId }, accessLevel);
        } else {
            GenericCache aclCache = GenericCache.
                getInstance("Roi.FolderObjectClientBeanWrapper.ACL" +
                    this.entryPoint.getSessionController().getSessionId());
            Object cachedAccess = aclCache.get(acl + ":" + accessLevel + ":" + directoryObject.getId());

            if (cachedAccess == null) {
                long aclId = this.lookupACL(acl).getId();
                boolean access = AclUserResolver.
                    checkEffectiveAccess(directoryObject,
                        new long[] {
                        aclId }, accessLevel);

                aclCache.put(acl + ":" + accessLevel + ":" + directoryObject.getId(), access);
                return access;
            } else {
                return (Boolean) cachedAccess;
            }
        }
    }

    private int getMaxRowCount() {
        int maxRows = DEFAULT_MAX_ROWS;

        MetaDb metaDb = entryPoint.getSessionController().getMetaDbInstance();
        String[] maxRow = metaDb.getSimplePropertyValue(MAX_ROWS);

        if (maxRow != null && maxRow.length > 0) {
            maxRows = Integer.parseInt(maxRow[0]);
        } else {
            maxRows = DEFAULT_MAX_ROWS;
        }

        return maxRows;
    }

    private int itemsCountNoFolder(VirtualFolderDescription localDescription) throws Exception {
        int itemsCount = 0;

        if (localDescription.getRules() != null) {
            VirtualFolderDescription ruleItem = VirtualRuleProcessor.
                processRules(localDescription.getRules(), this.value);
            itemsCount = itemsCountNoFolder(ruleItem);
        } else if (localDescription.getFacet() == null) {
            StringBuilder localQuery = new StringBuilder();

            localQuery.append("(").append(this.prepareQuery()).append(") isfolder:false");

            AdvancedSearchResult asr = this.search(null, localQuery.toString(), 0);
            itemsCount = new Long(asr.total).intValue();
        }

        return itemsCount;
    }

    private int itemsCountOnlyFolder(VirtualFolderDescription localDescription) throws Exception {
        int folderCount = 0;

        if (localDescription.getFolders() != null) {
            folderCount = localDescription.getFolders().size();
        } else if (localDescription.getFacet() != null) {
            AdvancedSearchResult asr = this.search(localDescription.getFacet(), this.prepareQuery(), 0);
            folderCount = new Long(asr.total).intValue();
        } else if (localDescription.getRules() != null) {
            VirtualFolderDescription ruleItem = VirtualRuleProcessor.
                processRules(localDescription.getRules(), this.value);
            folderCount = itemsCountOnlyFolder(ruleItem);
        } else {
            StringBuilder localQuery = new StringBuilder();

            localQuery.append("(").append(this.prepareQuery()).append(") isfolder:true");

            AdvancedSearchResult asr = this.search(null, localQuery.toString(), 0);
            folderCount = new Long(asr.total).intValue();
        }

        return folderCount;
    }

    /**
     * Searches the whole index for objects matching the query.
     *
     * @return the search result with all matching objects of the current query within the index
     */
    private AdvancedSearchResult search() throws Exception {
        return this.search(null, null, null);
    }

    /**
     * Searches the whole index for objects matching the query. It is possible to define a facet and the size of the
     * result set:
     * <ul>
     * <li>If a facet field is set, the result contains the values of this facet field.</li>
     * <li>The size of the result set can be set.</li>
     * </ul>
     *
     * @param facetField the facet field, may be null
     * @param searchQuery the manually defined query for the search, the folder query is used if not set
     * @param maxRows the maximum number of rows, the metadb value or default is used if null
     *
     * @return the search result with all matching objects of the query within the index
     */
    private AdvancedSearchResult search(String facetField, String searchQuery, Integer maxRows) throws Exception {
        IndexHandlerInterface ihd = IndexHelper.getIndexHandlerDefault();

        /*
         * if the search query is set we will search for the given query, otherwise the (cached) query
         * of this folder is used
         */
        if (searchQuery == null || searchQuery.isEmpty()) {
            searchQuery = this.prepareQuery();
        }

        AdvancedSearchQuery asq = new AdvancedSearchQuery(entryPoint.getSessionController(), ihd, searchQuery);

        // if facet field is set and not empty we set the minimum facet count to 1 and the facet field to the given value
        if (facetField != null && !facetField.isEmpty()) {
            asq.facetMinCount(1);
            asq.facetFields(facetField);
        }

        /*
         * If the maxRows field is NULL the defined metadb value or the default value for it will be taken. Otherwise
         * when a value is given the value of the max rows will be set this given value
         */
        if (maxRows == null) {
            maxRows = getMaxRowCount();
        }

        asq.rows(maxRows);

        return asq.search();
    }

    /**
     * Checks the name for an invalid ending character and for characters which are not allowed
     * within names
     *
     * @param name the name which must be checked
     *
     * @return true if all checks were positive
     */
    private boolean isValidName(String name) throws Exception {
        boolean isValid = true;

        SmartFolderStatistic sfs = SmartFolderStatistic.getInstance();

        if (name != null && !name.isEmpty()) {
            RoiPropertiesMetaDb rpmd = new RoiPropertiesMetaDb(sessionController);

            String endChars = rpmd.getNameEndNotWithChars();
            String notAllowedChars = rpmd.getNotAllowedNameChars();

            if (endChars.indexOf(name.charAt(name.length() - 1)) > -1) {
                isValid = false;
                sfs.error("ValdatorSmartFolder: Name used with invalid ending \"" +
                    name.charAt(name.length() - 1) + "\". Full name: " + name);
            }

            if (isValid) {
                int index = 0;

                do {
                    if (name.indexOf(notAllowedChars.charAt(index)) > -1) {
                        isValid = false;
                        sfs.error("ValdatorSmartFolder: Name used with invalid character \"" +
                            notAllowedChars.charAt(index) + "\". Full name: " + name);
                    }

                    index += 1;
                } while (index < notAllowedChars.length() && isValid);
            }
        }

        return isValid;
    }

    /**
     * Determines the correct item for the given folder. If the item name is found the right object
     * will be returned, otherwise NULL.
     *
     * @param description which contains the direct informations (name, query and facet)
     * @param name the given name we want to have the item for
     *
     * @return null if nothing was found or a the correct item
     */
    private GlobalObjectClientBean getItem(VirtualFolderDescription description, String name) throws Exception {
        Map<String, VirtualFolderDescription> folders = description.getFolders();
        VirtualRuleDescription[] rules = description.getRules();

        GlobalObjectClientBean returnObject = null;

        if (folders != null && folders.size() > 0) {
            for (Map.Entry<String, VirtualFolderDescription> entry : folders.entrySet()) {
                if (entry.getKey().toLowerCase().equals(name.toLowerCase())) {
                    returnObject = new FolderObjectClientBeanWrapper(this, this.entryPoint, name, entry.getValue());
                }
            }
        } else if (rules != null) {
            VirtualFolderDescription ruleItem = VirtualRuleProcessor.processRules(rules, name);

            if (ruleItem != null) {
                returnObject = new FolderObjectClientBeanWrapper(this, this.entryPoint, name, ruleItem);
            }
        } else {
            returnObject = searchForItem(name);

            if (returnObject == null) {
                FolderObjectClientBean targetFolder = VirtualFolderHelper.determineTargetFolder(this);

                if (targetFolder != null) {
                    returnObject = targetFolder.getItem(name);
                }
            }
        }

        return returnObject;
    }

    private GlobalObjectClientBean searchForItem(String name) throws Exception {
        GlobalObjectClientBean returnObject = null;

        AdvancedSearchResult asr = this.search();

        List<Map<String, AttributeInfo>> rows = asr.rows;
        List<GlobalObjectClientBean> searchResultBeans = new ArrayList<>();

        for (Map<String, AttributeInfo> entry : rows) {
            GlobalObjectClientBean dbBean = (GlobalObjectClientBean) Beans.
                tryLookup(entryPoint.getSessionController(), (String) entry.get("uuid").value);

            if (dbBean != null) {
                searchResultBeans.add(dbBean);
            }
        }

        for (GlobalObjectClientBean gocb : searchResultBeans) {
            String objectName = gocb.getName().toLowerCase();

            if (objectName.equals(name.toLowerCase())) {
                if (!gocb.isDeleted()) {
                    returnObject = gocb;
                }
            }
        }

        return returnObject;
    }

    /**
     * Get a list of all contained items (unresolved value beans) within the query
     * and each subfolder.
     *
     * @param description which contains the direct infromation (name, query and facet)
     *
     * @return a list of contained beans
     */
    private List<GlobalObjectClientBean> getItemsRecursive(VirtualFolderDescription description) throws Exception {
        List<GlobalObjectClientBean> facetResults = new ArrayList<>();

        String facetField = description.getFacet();
        Map<String, VirtualFolderDescription> folders = description.getFolders();
        VirtualRuleDescription[] rules = description.getRules();

        if (facetField != null && !facetField.isEmpty()) {
            AdvancedSearchResult asr = this.search(facetField, null, null);
            Map<String, Long> facetValues = asr.facetFields.get(facetField);

            if (facetValues != null) {
                for (Map.Entry<String, Long> entry : facetValues.entrySet()) {
                    VirtualFolderDescription ruleItem = VirtualRuleProcessor.processRules(rules, entry.getKey());

                    // if rules are set we will check for each rule if the user has the right to view the folder. this
                    // check can only be done here as the facet result is needed for the rules
                    if (ruleItem != null && this.checkEffectiveAccess(ruleItem.getAcl(), 1L,
                                null, null, null)) {
                        if (this.isValidName(entry.getKey())) {
                            facetResults.add(new FolderObjectClientBeanWrapper(this, this.entryPoint,
                                    entry.getKey(), ruleItem));
                        }
                    }
                }
            }
        } else if (folders != null && folders.size() > 0) {
            for (Map.Entry<String, VirtualFolderDescription> entry : folders.entrySet()) {
                if (this.checkEffectiveAccess(entry.getValue().getAcl(), 1L,
                            null, null, null)) {
                    if (this.isValidName(entry.getKey())) {
                        facetResults.add(new FolderObjectClientBeanWrapper(this, this.entryPoint,
                                entry.getKey(), entry.getValue()));
                    }
                }
            }
        } else {
            AdvancedSearchResult asr = this.search();

            List<Map<String, AttributeInfo>> rows = asr.rows;

            for (Map<String, AttributeInfo> entry : rows) {
                String entryUUID = (String) entry.get("uuid").value;

                GlobalObjectClientBean dbBean = (GlobalObjectClientBean) Beans.
                    tryLookup(entryPoint.getSessionController(), entryUUID);

                if (dbBean != null && !dbBean.isDeleted()) {
                    facetResults.add(dbBean);
                }
            }

            /*
             * the search result may not contain items which were added to the target folder recently
             * and are not yet indexed. therefore we add the elements of the target folder created within
             * the metadb defined "lifetime" of the cache
             */
            FolderObjectClientBean targetFolder = VirtualFolderHelper.determineTargetFolder(this);

            if (targetFolder != null) {
                Long range = System.currentTimeMillis() - getCreationDifference();

                GlobalObjectClientBean[] newlyCreatedElements = targetFolder.
                    getItems(false, new String[] {
                            GlobalObjectClientBean.CLASS_NAME
                        }, new String[] {
                            GlobalObjectClientBean.CREATEDATE_ATTRIBUTE
                        }, new Object[] {
                            new Date(range)
                        }, new int[] {
                            3
                        }, new boolean[] {
                            false
                        }, new int[] {
                            1
                        }, null, null, null);

                if (newlyCreatedElements != null) {
                    for (GlobalObjectClientBean bean : newlyCreatedElements) {
                        if (!facetResults.contains(bean)) {
                            facetResults.add(bean);
                        }
                    }
                }
            }
        }

        return facetResults;
    }

    private String determineName() throws Exception {
        String name = null;

        if (this.parent == null) {
            name = this.entryPoint.getName();
        } else {
            name = this.value;
        }

        return name;
    }

    private String prepareQuery() throws Exception {
        if (this.query == null) {
            if (this.parent != null && this.virtualFolderDescriptionProvider.getDescription().isStandaloneQuery() == true) {
                this.query = getQueryFromDefinition();
            } else {
                // compile search query
                StringBuilder sb = new StringBuilder();

                if (this.parent != null) {
                    sb.append(this.parent.getQuery());

                    String facetField = this.parent.getFacetField();

                    if (facetField != null && !facetField.isEmpty()) {
                        if (sb.length() > 0) {
                            sb.append(" AND ");
                        }

                        sb.append(facetField);
                        sb.append(":\"");
                        sb.append(this.value);
                        sb.append("\"");
                    }
                }

                String definitionQuery = getQueryFromDefinition();

                if (definitionQuery != null && !definitionQuery.isEmpty()) {
                    if (sb.length() > 0) {
                        sb.append(" AND ");
                    }

                    sb.append("(");
                    sb.append(getQueryFromDefinition());
                    sb.append(")");
                }

                this.query = sb.toString();
            }
        }

        return this.query;
    }

    private String getQueryFromDefinition() throws Exception {
        String descriptionQuery = VirtualFolderHelper.getResolvedQuery(this);

        if (descriptionQuery != null && descriptionQuery.isEmpty()) {
            sfs.error("Empty query defined within definition for entry point with uuid: " +
                this.entryPoint.getUUID());
        }

        return descriptionQuery;
    }

    /**
     * If a multilanguage definition for names is defined within the meta-db, the
     * right translation will be used if defined for the current user profile language
     *
     * @throws Exception is thrown in case of unexpected errors
     */
    private String createDisplayName() throws Exception {
        String displayName = this.determineName();
        String language = this.entryPoint.getSessionController().getLoginUser().getInfoUserProfile().getLanguage();

        if (language != null && !language.isEmpty() && this.value != null) {
            DataHandler csvHandler = DataHandlerFactory.getHandler(this.entryPoint.getSessionController(),
                    TRANSLATION_METADB_PATH);
            List<Map<String, Object>> csvResult = null;

            try {
                csvResult = csvHandler.read(this.value, new HashMap<String, Object>());
            } catch (NullPointerException npe) {
                SmartFolderStatistic sfs = SmartFolderStatistic.getInstance();
                sfs.debug(npe, "CSV Handler for global translation file can not be found");
            }

            if (csvResult != null && csvResult.size() > 0) {
                Object csvObject = csvResult.get(0).get(language);

                if (csvObject != null) {
                    String translation = (String) csvObject;

                    if (!translation.isEmpty()) {
                        displayName = translation;
                    }
                }
            }
        }

        return displayName;
    }

}
