/*
 * Keeps lookup objects in step with attribute values of the object this behavior is attached to,
 * and can push its behavior name down into folder contents. init reads an Inherit flag and one
 * config bundle per MetaDb sub-bundle under basePath. After each create or update, every bundle
 * becomes one lookup object per combination of its value1 and value2 values; existing lookups
 * found by ident and main object are reused, missing ones are created and surplus ones are
 * deleted. With Inherit set, linking an object into this one through a folder relation rewrites
 * that object's behavior name, and recursively that of its folder items.
 */
package valdator.roi.behavior;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.client.beans.AttributeLookupObjectClientBean;
import valdator.roi.ejb.client.beans.AttributeLookupRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueList;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.AttributeLookupObjectSessionFacade;

import java.util.HashMap;
import java.util.Map;

public class AttributeLookupBehavior extends BaseBehavior {
	/**
	 * Admin session, used to read MetaDb, search lookup objects and write inherited behavior
	 * names; lookup objects themselves are created and updated through the object's own session.
	 */
	private SessionController sessionControllerAdmin;
	private SessionController sessionController;
	private GlobalObjectClientBean object;
	private boolean inherit;
	/**
	 * Bundle name mapped to keys "ident" and "value1", plus "value2" only when configured; filled
	 * by init and read on every create and update.
	 */
	private Map<String, Map<String, String>> config;

	// single null entry so that a missing value still yields one lookup combination
	private static final String[] empty = { null };

	@Override
	public void init(SessionController sessionControllerAdmin, GlobalObjectClientBean object, String basePath)
			throws Exception {
		this.sessionControllerAdmin = sessionControllerAdmin;
		this.sessionController = object.getSessionController();

		this.object = object;

		MetaDb metaDb = sessionControllerAdmin.getMetaDbInstance();
		// Inherit stays false when the property is null or empty; only the first entry is parsed,
		// and anything but "true" in any case gives false.
		String[] inherit = metaDb.getSimplePropertyValue(basePath + "Inherit");
		if (inherit != null && inherit.length > 0) {
			this.inherit = Boolean.parseBoolean(inherit[0]);
		}
		config = new HashMap<String, Map<String, String>>();
		String[] bundles = metaDb.listSimplePropertyBundle(basePath);
		if (bundles != null) {
			for (String bundle : bundles) {
				Map<String, String> ci = new HashMap<String, String>();
				String ident = getString(metaDb, basePath + bundle + "/Ident", null);
				String value1 = getString(metaDb, basePath + bundle + "/Value1Attribute", null);
				String value2 = getString(metaDb, basePath + bundle + "/Value2Attribute", null);
				// A bundle missing Ident or Value1Attribute fails the whole init; a missing
				// Value2Attribute is allowed and later acts as one null value.
				if (ident == null) {
					throw new Exception("No Ident defined");
				}
				if (value1 == null) {
					throw new Exception("No Value1 defined");
				}
				ci.put("ident", ident);
				ci.put("value1", value1);
				if (value2 != null) {
					ci.put("value2", value2);
				}
				config.put(bundle, ci);
			}
		}
	}

	/**
	 * Returns def when the lookup throws, which covers a null array and an empty one as well as
	 * MetaDb errors.
	 */
	private String getString(MetaDb metaDb, String path, String def) {
		String v = def;
		try {
			v = metaDb.getSimplePropertyValue(path)[0];
		} catch (Exception e) {
			// missing property: keep the default
		}
		return v;
	}

	@Override
	public void afterCreate(GlobalObjectClientBeanDefinition def) throws Exception {
		for (Map.Entry<String, Map<String, String>> entry : config.entrySet()) {
			createOrUpdateAttributeLookup(entry.getValue());
		}
	}

	@Override
	public void afterUpdate(GlobalObjectClientBeanDefinition def) throws Exception {
		for (Map.Entry<String, Map<String, String>> entry : config.entrySet()) {
			createOrUpdateAttributeLookup(entry.getValue());
		}
	}

	@Override
	public void afterAssociateRight(RelationObjectClientBean relation, GlobalObjectClientBean other) throws Exception {
		if (inherit && relation instanceof FolderRelationObjectClientBean) {
			inherit(other);
		}
	}

	/**
	 * Maps the cross product of both value lists onto existing lookups in query order. Example:
	 * value1 {"a","b"} with no value2 (one null) gives two combinations; with three existing
	 * lookups the first two are updated and the third deleted, with one the first is updated and a
	 * second created. An attribute list with no entries gives zero combinations, so every existing
	 * lookup for the ident is deleted.
	 */
	private void createOrUpdateAttributeLookup(Map<String, String> attrs) throws Exception {
		String[] value1 = getValue(attrs.get("value1"));
		String[] value2 = getValue(attrs.get("value2"));
		String ident = attrs.get("ident");
		SuperObjectClientBean[] alo = findAttrLookup(ident);
		int used = 0;
		for (int i = 0; i < value1.length; ++i) {
			for (int j = 0; j < value2.length; ++j) {
				AttributeLookupObjectClientBean existing = null;
				if (alo != null && alo.length > used) {
					existing = (AttributeLookupObjectClientBean) alo[used];
					++used;
				}
				create(existing, ident, value1[i], value2[j]);
			}
		}
		if (alo != null) {
			for (int i = used; i < alo.length; ++i) {
				alo[i].delete();
			}
		}
	}

	/**
	 * A reused lookup keeps its name, ident, main object and ACL and only gets new values; a new
	 * one gets all of them, with the ACL copied from the object, and is then tied to the object by
	 * an attribute lookup relation.
	 */
	private void create(AttributeLookupObjectClientBean existing, String ident, String value1, String value2)
			throws Exception {
		AttributeLookupObjectSessionFacade sf = new AttributeLookupObjectSessionFacade(sessionController);

		if (existing != null) {
			sf.setGlobalObject(existing);
		} else {
			sf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE,
					AttributeLookupObjectClientBean.CLASS_NAME + "_$$ID$$");
			sf.setNameWithId(true);

			sf.setAttribute(AttributeLookupObjectClientBean.IDENT_ATTRIBUTE, ident);

			sf.setAttribute(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE, object);

			sf.setAccessControlList(object.getAcl());
		}
		sf.setAttribute(AttributeLookupObjectClientBean.VALUE1_ATTRIBUTE, value1);
		sf.setAttribute(AttributeLookupObjectClientBean.VALUE2_ATTRIBUTE, value2);

		if (existing != null) {
			sf.update();
		} else {
			existing = (AttributeLookupObjectClientBean) sf.create();
			object.addRelationship(existing, new AttributeLookupRelationObjectClientBeanDefinition(sessionController));
		}
	}

	private String[] getValue(String attr) {
		if (attr == null) {
			return empty;
		}
		try {
			// "~~" is tested before "~" because every "~~" name also starts with "~". "~~name"
			// takes the first entry of the extended attribute's full list, "~name" the single
			// extended attribute, "id" in any case the object id, and any other name is read
			// upper-cased as a plain attribute. Any exception gives the single-null result.
			if (attr.startsWith("~~")) {
				return getValue(object.getExtendedAttributeAll(attr.substring(2))[0]);
			} else if (attr.startsWith("~")) {
				return getValue(object.getExtendedAttribute(attr.substring(1)));
			} else if (attr.equalsIgnoreCase("id")) {
				return new String[] { object.getId().toString() };
			} else {
				return getValue(object.getAttribute(attr.toUpperCase()));
			}
		} catch (Exception e) {
			return empty;
		}
	}

	/**
	 * A list becomes one string per item in order, a single value a one-element array, and null
	 * the single-null array so it still counts as one combination.
	 */
	private static String[] getValue(AttributeValue av) {
		if (av == null) {
			return empty;
		} else if (av instanceof AttributeValueList) {
			AttributeValueList avl = (AttributeValueList) av;
			int len = avl.size();
			String[] result = new String[len];
			AttributeValue[] items = avl.toArray(new AttributeValue[len]);
			for (int i = 0; i < len; ++i) {
				result[i] = items[i].getObject().toString();
			}
			return result;
		} else {
			return new String[] { av.getObject().toString() };
		}
	}

	/**
	 * Matches both the ident and the main object id, so lookups of other objects or other bundles
	 * are never reused; the result may be null.
	 */
	private SuperObjectClientBean[] findAttrLookup(String ident) throws Exception {
		ClassObjectClientBean co = sessionControllerAdmin.getClassObject(AttributeLookupObjectClientBean.CLASS_NAME);
		SuperObjectClientBean[] soArr = sessionControllerAdmin.getSuperObjectByAttributes(sessionControllerAdmin, co,
				new String[] { AttributeLookupObjectClientBean.IDENT_ATTRIBUTE,
						GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE },
				new Object[] { ident, object.getId() }, new int[] { 0, 0 }, new boolean[] { true, true },
				new int[] { 1, 1 }, null, null);
		return soArr;
	}

	/**
	 * Skips an object that already has the same behavior name; otherwise reloads it by id through
	 * the admin session before changing it.
	 */
	private void inherit(GlobalObjectClientBean other) throws Exception {
		String behaviorName = object.getBehaviorName();
		if (!behaviorName.equals(other.getBehaviorName())) {
			inherit(behaviorName, sessionControllerAdmin.getGlobalObjectById(other.getId()));
		}
	}

	/**
	 * An item that already has the name is skipped together with everything beneath it.
	 */
	private void inherit(String behaviorName, GlobalObjectClientBean other) throws Exception {
		SuperObjectClientBeanDefinition def = other.getNewDefinition(sessionControllerAdmin);
		def.setAttribute(GlobalObjectClientBean.BEHAVIOR_ATTRIBUTE,
				AttributeValue.newAttributeValueObject(behaviorName));
		other.updateSilent(def);
		if (other.getIsFolder()) {
			FolderObjectClientBean folder = (FolderObjectClientBean) other;
			for (GlobalObjectClientBean item : folder.items()) {
				if (!behaviorName.equals(item.getBehaviorName())) {
					inherit(behaviorName, item);
				}
			}
		}
	}
}
