package valdator.roi.ejb.client.beans;

import valdator.roi.common.beans.FolderDeleteRelationObjectInfoBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.BaseObject;
import valdator.roi.ejb.common.FolderObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SortSpecification;
import valdator.roi.ejb.interfaces.remote.FolderObjectRemote;
import valdator.roi.search.SearchLowLevel;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Client Bean for folders: the items of a folder are the right objects of its folder
 * relations, which the FolderObject EJB searches, adds and removes.
 */
@ObjDoc(groups = ObjDoc.Group.FOLDER, description = "Client Bean for the FolderObject Class")
public class FolderObjectClientBean extends GlobalObjectClientBean implements FolderObject, Serializable {

	public static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "FOLDEROBJECT";

	public static String AREANAME_ATTRIBUTE = "AREANAME";

	/**
	 * Id of the root folder of the repository.
	 */
	public static long ROOT_FOLDER_ID = 9999;

	/**
	 * Shared by items() so callers never get null; a zero-length array holds nothing to change, so
	 * one instance serves every caller.
	 */
	private static final GlobalObjectClientBean[] emptyItems = new GlobalObjectClientBean[0];

	/**
	 * Sort order of getItems; without one the items come in the search's default order.
	 */
	private SortSpecification sortSpecification = null;

	public FolderObjectClientBean() {
		super();
	}

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new FolderObjectClientBeanDefinition(sessionController);
	}

	/**
	 * The relation definition that links this folder to a new item.
	 */
	public SuperObjectClientBeanDefinition getFolderRelationObjectCreateDefinition(SessionController sessionController) throws Exception {
		return new FolderPathRelationObjectClientBeanDefinition(sessionController);
	}

	/**
	 * The definition this folder gives a new file; a plain folder has none of its own, so the
	 * caller keeps its definition.
	 */
	public SuperObjectClientBeanDefinition getFileObjectCreateDefinition(SessionController sessionController) throws Exception {
		return null;
	}

	/**
	 * The definition this folder gives a new folder; a plain folder has none of its own, so the
	 * caller keeps its definition.
	 */
	public SuperObjectClientBeanDefinition getFolderObjectCreateDefinition(SessionController sessionController, FolderObjectSessionFacade facade) throws Exception {
		return null;
	}

	/**
	 * A definition of the given class for an object created in this folder.
	 */
	public SuperObjectClientBeanDefinition getCreateDefinition(SessionController sessionController, ClassObjectClientBean classObject, GlobalObjectClientBeanDefinition def) throws Exception {
		// The client bean class is loaded by name and built through its no-argument constructor
		// only to obtain a fresh definition of that class; a missing class or constructor throws.
		SuperObjectClientBean bean = (SuperObjectClientBean) Class.forName(classObject.getClientBeanClass()).newInstance();
		return getCreateDefinition((GlobalObjectClientBeanDefinition) bean.getNewDefinition(sessionController), def);
	}

	/**
	 * A definition for a copy of the given object in this folder.
	 */
	public SuperObjectClientBeanDefinition getCreateDefinition(SessionController sessionController, ClassObjectClientBean classObject, GlobalObjectClientBean object, GlobalObjectClientBeanDefinition def) throws Exception {
		// The definition comes from the given object's own class, so a copy keeps the object's
		// subclass.
		return getCreateDefinition((GlobalObjectClientBeanDefinition) object.getNewDefinition(sessionController), def);
	}

	private SuperObjectClientBeanDefinition getCreateDefinition(GlobalObjectClientBeanDefinition newDef, GlobalObjectClientBeanDefinition def) throws Exception {
		// def may be null; then no system options are copied. The add-to-folder option is set in
		// every case, to this folder.
		if (def != null) {
			newDef.setAllSystemOption(def.getAllSystemOption());
		}
		newDef.setAddToFolderOption(this);
		return newDef;
	}

	@ObjDocAttribute("the area name of the folder")
	@Override
	public String getAreaName() throws Exception {
		AttributeValue av = getAttribute(AREANAME_ATTRIBUTE);
		if (av == null) {
			return null;
		}
		return av.getString();
	}

	public void setAreaName(String value) throws Exception {
		setAttribute(AREANAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setSortSpecification(SortSpecification sortSpecification) {
		this.sortSpecification = sortSpecification;
	}

	/**
	 * The folder itself, as stored; wrapped folders reach their target folder through it.
	 */
	public GlobalObjectClientBean asRaw() throws Exception {
		return this;
	}

	/**
	 * True if this folder lies below the given folder, at any depth.
	 */
	public boolean insideFolder(Long folderId) throws Exception {
		return insideFolder(folderId, true);
	}

	/* **********************    items ********************** */

	@Deprecated
	public void addItem(GlobalObjectClientBean ro) throws Exception {
		add(ro);
	}

	@Deprecated
	public void addItem(GlobalObjectClientBean ro, SuperObjectClientBeanDefinition def) throws Exception {
		add(ro, def);
	}

	public RelationObjectClientBean add(GlobalObjectClientBean itemToAdd) throws Exception {
		return add(itemToAdd, null);
	}

	/**
	 * def may be null, as add(itemToAdd) passes it; the relation returned by the FolderObject EJB
	 * is passed back.
	 */
	public RelationObjectClientBean add(GlobalObjectClientBean itemToAdd, SuperObjectClientBeanDefinition def) throws Exception {
		FolderObjectRemote remObj = (FolderObjectRemote) getRemoteReference();
		return remObj.addItem(sessionController, this, itemToAdd, def);
	}

	@Override
	public void add(BaseObject item) throws Exception {
		// The item must be a GlobalObjectClientBean, otherwise the cast throws ClassCastException.
		add((GlobalObjectClientBean) item);
	}

	public void removeItem(GlobalObjectClientBean gocb) throws Exception {
		FolderObjectRemote remObj = (FolderObjectRemote) getRemoteReference();
		remObj.removeItem(sessionController, this, gocb);
	}

	@Override
	public void remove(BaseObject item) throws Exception {
		// Same cast rule as add(BaseObject).
		removeItem((GlobalObjectClientBean) item);
	}

	public void checkCycle(GlobalObjectClientBean gocb) throws Exception {
		FolderObjectRemote remObj = (FolderObjectRemote) getRemoteReference();
		remObj.checkCycle(sessionController, this, gocb);
	}

	/**
	 * True if the user of the given session may remove items from this folder.
	 */
	public boolean canRemoveItem(SessionController sessionController, SuperObjectClientBean checkValue) throws Exception {
		return checkEffectiveAccess(32768L);
	}

	/**
	 * Records the item as deleted from this folder (directly deleted).
	 */
	public void addDeletedItem(GlobalObjectClientBean itemToAdd) throws Exception {
		addDeletedItem(itemToAdd, true);
	}

	/**
	 * Records the item as deleted from this folder with a folder delete relation; direct tells
	 * whether the item itself was deleted or only went with a deleted folder.
	 */
	public void addDeletedItem(GlobalObjectClientBean itemToAdd, boolean direct) throws Exception {
		FolderDeleteRelationObjectClientBeanDefinition def = new FolderDeleteRelationObjectClientBeanDefinition(sessionController);
		// direct goes onto the definition before the relation is added, so the relation carries it
		// from creation on.
		def.setAttribute(FolderDeleteRelationObjectClientBean.DIRECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(direct));
		addRelationship(itemToAdd, def);
	}

	/**
	 * The items deleted from this folder in the delete with the given id.
	 */
	public GlobalObjectClientBean[] getDeletedItems(Long deleteId) throws Exception {
		// Null when there are no delete relations at all; an empty array when there are some but
		// none with this delete id. deleteId must not be null, since it is unboxed for the
		// comparison.
		RelationObjectClientBean[] relations = getRightwardRelations(FolderDeleteRelationObjectClientBean.CLASS_NAME);
		if (relations == null) {
			return null;
		}
		Vector items = new Vector();
		for (int i = 0; i < relations.length; i++) {
			FolderDeleteRelationObjectClientBean relation = (FolderDeleteRelationObjectClientBean) relations[i];
			if (relation.getDeleteId() == deleteId.longValue()) {
				items.addElement(relation.getRightObject());
			}
		}
		GlobalObjectClientBean[] itemArr = new GlobalObjectClientBean[items.size()];
		items.copyInto(itemArr);
		return itemArr;
	}

	/**
	 * One entry per object deleted from this folder, with the id of the delete that removed it.
	 */
	public FolderDeleteRelationObjectInfoBean[] getFolderDeleteRelationObjectInfoBean() throws Exception {
		// One info bean per delete relation, in the relations' order; null is passed on when
		// getRightwardRelations gives null.
		RelationObjectClientBean[] relations = getRightwardRelations(FolderDeleteRelationObjectClientBean.CLASS_NAME);
		if (relations == null) {
			return null;
		}
		FolderDeleteRelationObjectInfoBean[] infoBeans = new FolderDeleteRelationObjectInfoBean[relations.length];
		for (int i = 0; i < relations.length; i++) {
			FolderDeleteRelationObjectClientBean relation = (FolderDeleteRelationObjectClientBean) relations[i];
			infoBeans[i] = new FolderDeleteRelationObjectInfoBean();
			infoBeans[i].setDeleteId(relation.getDeleteId());
			infoBeans[i].setGlobalObject(relation.getRightObject());
		}
		return infoBeans;
	}

	@ObjDocAttribute("the items of the folder")
	public GlobalObjectClientBean[] getItems() throws Exception {
		return getItems(false);
	}

	public GlobalObjectClientBean[] getItems(boolean withDocumentOption) throws Exception {
		// Null for every condition and sort array: no conditions, sorted by the folder's sort
		// specification if one is set.
		return getItems(withDocumentOption, null, null, null, null, null, null, null, null, null);
	}

	/**
	 * The items whose name matches the pattern, with % as wildcard (Storage.clear).
	 */
	public GlobalObjectClientBean[] getItems(String namePattern) throws Exception {
		// One condition, the name LIKE namePattern; unlike getItem, ignorecase is false here.
		return getItems(false, new String[] { GlobalObjectClientBean.CLASS_NAME }, new String[] { GlobalObjectClientBean.NAME_ATTRIBUTE },
				new Object[] { namePattern }, new int[] { SearchLowLevel.LIKE }, new boolean[] { false }, new int[] { SearchLowLevel.AND }, null, null, null);
	}

	/**
	 * The items that match the given attribute conditions; conditions and sort arrays are passed
	 * on to the search of the FolderObject EJB. Without an own sort order the sort
	 * specification of the folder applies.
	 */
	public GlobalObjectClientBean[] getItems(boolean withDocumentOption, String className[], String attributeName[], Object value[], int qualification[],
			boolean ignorecase[], int clause[], String sortClassnames[], String sortAttribute[], int sortOrder[]) throws Exception {
		// The folder's sort specification replaces all three sort arrays, and only when
		// sortClassnames is null; a sortAttribute or sortOrder given without sortClassnames is
		// then overwritten.
		if (sortClassnames == null && sortSpecification != null) {
			sortClassnames = sortSpecification.getSortClassnames();
			sortAttribute = sortSpecification.getSortAttributes();
			sortOrder = sortSpecification.getSortOrders();
		}
		FolderObjectRemote remObj = (FolderObjectRemote) getRemoteReference();
		return remObj.getItems(sessionController, this, withDocumentOption, className, attributeName, value, qualification, ignorecase, clause, sortClassnames,
				sortAttribute, sortOrder, null);
	}

	@Override
	public GlobalObjectClientBean[] items() throws Exception {
		// Never null; callers get the shared empty array instead.
		GlobalObjectClientBean[] items = getItems();
		if (items != null) {
			return items;
		}
		return emptyItems;
	}

	public GlobalObjectClientBean[] getItemsOnlyFolder() throws Exception {
		// The condition arrays are parallel, one entry per condition; here a single one, ISFOLDER
		// equal to true.
		return getItems(false, isFolderClassName(), isFolderAttribute(), isFolderValue(true), equal(), noCase(), and(), null, null, null);
	}

	public GlobalObjectClientBean[] getItemsNoFolder() throws Exception {
		return getItems(false, isFolderClassName(), isFolderAttribute(), isFolderValue(false), equal(), noCase(), and(), null, null, null);
	}

	/**
	 * The items that are instances of one of the given classes; without classes all items.
	 */
	public GlobalObjectClientBean[] getItemsObjectsOnly(String[] objectClassNames) throws Exception {
		if (objectClassNames == null) {
			return getItems();
		}
		// getClassIds joins the class ids with commas for the IN condition; classes with ids 12
		// and 40 give "12,40".
		return getItems(false, isFolderClassName(), new String[] { CLASSID_ATTRIBUTE }, new Object[] { getClassIds(objectClassNames) }, new int[] { SearchLowLevel.IN },
				noCase(), and(), null, null, null);
	}

	/**
	 * The item with the given name, compared without regard to case, or null.
	 */
	public GlobalObjectClientBean getItem(String name) throws Exception {
		return getItem(name, false);
	}

	/**
	 * The item with the given name, compared without regard to case, or null; with likeSearch
	 * the name may hold the wildcards of a like search.
	 */
	public GlobalObjectClientBean getItem(String name, boolean likeSearch) throws Exception {
		int qualification = likeSearch ? SearchLowLevel.LIKE : SearchLowLevel.EQUAL;
		// Only the first match is returned. When several match, as a like search allows, the
		// search order decides, and the folder's sort specification sets that order if present.
		GlobalObjectClientBean[] items = getItems(false, new String[] { GlobalObjectClientBean.CLASS_NAME }, new String[] { NAME_ATTRIBUTE }, new Object[] { name },
				new int[] { qualification }, new boolean[] { true }, and(), null, null, null);
		if (items == null || items.length == 0) {
			return null;
		}
		return items[0];
	}

	/**
	 * True if the folder holds an item with the given name, also one the user cannot see.
	 */
	public boolean hasItem(String name) throws Exception {
		FolderObjectRemote remObj = (FolderObjectRemote) getRemoteReference();
		// No sort arrays here; only whether a match exists is asked.
		return remObj.hasItem(sessionController, this, new String[] { GlobalObjectClientBean.CLASS_NAME }, new String[] { NAME_ATTRIBUTE }, new Object[] { name },
				equal(), new boolean[] { true }, and());
	}

	@Override
	public int getItemsCount() throws Exception {
		// No conditions; the sort specification plays no part in counts.
		return getItemsCount(null, null, null, null, null, null);
	}

	public int getItemsCount(String className[], String attributeName[], Object value[], int qualification[], boolean ignorecase[], int clause[]) throws Exception {
		FolderObjectRemote remObj = (FolderObjectRemote) getRemoteReference();
		return remObj.getItemsCount(sessionController, this, className, attributeName, value, qualification, ignorecase, clause);
	}

	/**
	 * The number of all items, also of those the user cannot see.
	 */
	@Override
	public int getRealItemsCount() throws Exception {
		// The folder is fetched again through the session from asAdmin(), so the count is not
		// limited by this user's access. This bean and its session stay unchanged; the id must
		// still belong to a folder for the cast.
		SessionController scAdmin = sessionController.asAdmin();
		FolderObjectClientBean folder = (FolderObjectClientBean) scAdmin.getGlobalObjectById(getId());
		return folder.getItemsCount();
	}

	public int getItemsCountOnlyFolder() throws Exception {
		return getItemsCount(isFolderClassName(), isFolderAttribute(), isFolderValue(true), equal(), noCase(), and());
	}

	public int getItemsCountNoFolder() throws Exception {
		return getItemsCount(isFolderClassName(), isFolderAttribute(), isFolderValue(false), equal(), noCase(), and());
	}

	public int getItemsCountObjectsOnly(String[] objectClassNames) throws Exception {
		if (objectClassNames == null) {
			return getItemsCount();
		}
		return getItemsCount(isFolderClassName(), new String[] { CLASSID_ATTRIBUTE }, new Object[] { getClassIds(objectClassNames) }, new int[] { SearchLowLevel.IN },
				noCase(), and());
	}

	/**
	 * Creates the folders of the given path ("a/b/c") below this folder where they don't exist
	 * yet and returns the last one.
	 */
	public FolderObjectClientBean createPath(String path) throws Exception {
		return createPath(path, null);
	}

	/**
	 * As createPath(String); folders it creates get the given ACL, or without one the ACL they get
	 * in their parent folder.
	 */
	public FolderObjectClientBean createPath(String path, AccessControlListObjectClientBean acl) throws Exception {
		// StringTokenizer skips empty tokens, so "a//b" and "/a/b/" act like "a/b", and a path of
		// only slashes returns this folder.
		FolderObjectClientBean folder = this;
		StringTokenizer st = new StringTokenizer(path, "/");
		while (st.hasMoreTokens()) {
			String name = st.nextToken();
			// Names match without regard to case, so "Docs" reuses an existing "docs"; an existing
			// item that is not a folder makes the cast below throw.
			GlobalObjectClientBean item = folder.getItem(name);
			if (item == null) {
				FolderObjectClientBeanDefinition def = new FolderObjectClientBeanDefinition(sessionController);
				def.setName(name);
				// Each new folder goes into the previous level, not into this folder. The acl
				// applies only to folders created here; existing ones keep theirs.
				def.setAddToFolderOption(folder);
				if (acl != null) {
					def.setAcl(acl);
				}
				item = sessionController.createGlobalObject(def);
			}
			folder = (FolderObjectClientBean) item;
		}
		return folder;
	}

	/* **********************    private stuff ********************** */

	private String getClassIds(String[] classNames) throws Exception {
		StringBuffer ids = new StringBuffer();
		for (int i = 0; i < classNames.length; i++) {
			// The comma goes only between ids, so a single class gives just its id, e.g. "12".
			if (i > 0) {
				ids.append(",");
			}
			ids.append(sessionController.getClassObject(classNames[i]).getId().longValue());
		}
		return ids.toString();
	}

	/**
	 * Each helper builds a new one-element array on every call, so no call can change the
	 * conditions of another.
	 */
	private static String[] isFolderClassName() {
		return new String[] { GlobalObjectClientBean.CLASS_NAME };
	}

	private static String[] isFolderAttribute() {
		return new String[] { ISFOLDER_ATTRIBUTE };
	}

	private static Object[] isFolderValue(boolean value) {
		return new Object[] { Boolean.valueOf(value) };
	}

	private static int[] equal() {
		return new int[] { SearchLowLevel.EQUAL };
	}

	private static boolean[] noCase() {
		return new boolean[] { false };
	}

	private static int[] and() {
		return new int[] { SearchLowLevel.AND };
	}

}
