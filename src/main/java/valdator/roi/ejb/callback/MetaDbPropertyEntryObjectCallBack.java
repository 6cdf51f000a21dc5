/*
 * Handles metadata property entries stored as file objects. On create and on update, the
 * definition passes through encryptValue before the base class sees it. After each update, the
 * updated bean is written into the MetaDbCache singleton. The encryption step only touches entries
 * whose ENTRYDATATYPE is 8192.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.CryptKeyController;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.cache.MetaDbCache;

public class MetaDbPropertyEntryObjectCallBack extends CustomFileObjectCallBack {
	@Override
	public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception {
		encryptValue(sessionController, def);

		super.executeBeforeCreate(sessionController, def);
	}

	@Override
	public void executeAfterUpdate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {

		MetaDbCache.getInstance().update((GlobalObjectClientBean) clientBean);

		super.executeAfterUpdate(sessionController, def, clientBean);
	}

	@Override
	public void executeBeforeUpdate(SessionController sessionController, SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBean) throws Exception {
		encryptValue(sessionController, def);

		super.executeBeforeUpdate(sessionController, def, clientBean);
	}

	/**
	 * Rewrites STRINGVALUE in place. A non-empty value is encrypted with the metadb key through
	 * CryptKeyController, except during synchronization, when it is stored unchanged. An empty
	 * value is replaced by null. Entries with no ENTRYDATATYPE or another type pass through as
	 * given. The cast requires def to be a MetaDbPropertyEntryObjectClientBeanDefinition.
	 */
	private void encryptValue(SessionController sessionController, SuperObjectClientBeanDefinition def)
			throws Exception {
		MetaDbPropertyEntryObjectClientBeanDefinition entryDef = (MetaDbPropertyEntryObjectClientBeanDefinition) def;
		AttributeValue av = entryDef.getAttribute("ENTRYDATATYPE");
		// Datentyp 8192: Wert wird verschlüsselt gespeichert
		if ((av != null) && (av.getLong() == 8192L)) {
			String value = entryDef.getAttribute("STRINGVALUE").getString();
			if ((value != null) && (value.length() > 0)) {
				if (sessionController.isInSychronization()) {
					entryDef.setStringValue(value);
				} else {
					CryptKeyController cryptKeyController = new CryptKeyController();
					entryDef.setStringValue(cryptKeyController.encrypt(value, "metadb", sessionController));
				}
			} else {
				entryDef.setAttribute("STRINGVALUE", null);
			}

		}
	}
}
