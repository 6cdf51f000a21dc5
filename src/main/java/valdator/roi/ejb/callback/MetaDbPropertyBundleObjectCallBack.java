/*
 * Links folder-type property bundles to the metadata cache. Create forces the area name to
 * MetaDbProperty. Adding an item first runs the duplicate-entry check on both sides of the
 * relation. After each completed update, the updated bean is written into the MetaDbCache
 * singleton before the base after-update runs.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.cache.MetaDbCache;
import valdator.roi.metadb.common.MetaDbUtils;

public class MetaDbPropertyBundleObjectCallBack extends CustomFolderObjectCallBack {
	@Override
	public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def)
			throws Exception {
		def.setAttribute(FolderObjectClientBean.AREANAME_ATTRIBUTE,
				AttributeValue.newAttributeValueObject("MetaDbProperty"));
		super.executeBeforeCreate(sessionController, def);
	}

	@Override
	public void executeBeforeAddItem(SessionController sessionController, SuperObjectClientBeanDefinition def,
			SuperObjectClientBeanDefinition relDef, SuperObjectClientBean lo, SuperObjectClientBean ro)
			throws Exception {
		MetaDbUtils mdbu = new MetaDbUtils(sessionController);
		// If the check throws, the exception propagates and the base add never runs. The value the
		// call returns is not used here.
		mdbu.hasDuplicatEntry((GlobalObjectClientBean) lo, (GlobalObjectClientBean) ro);
		super.executeBeforeAddItem(sessionController, def, relDef, lo, ro);
	}

	@Override
	public void executeAfterUpdate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
		// The cache is refreshed with the updated bean before super runs.
		MetaDbCache.getInstance().update((GlobalObjectClientBean) clientBean);
		super.executeAfterUpdate(sessionController, def, clientBean);
	}
}
