/*
 * Pairs the target folder with the object, both as ObjectLookupBean and both null until set, on
 * top of the transaction id of BaseRequestBean.
 */
package valdator.roi.interfaces.webservices.client.beans.filing;

import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;

/**
 * Links an object into a further folder.
 */
public class AddItemToFolderRequestBean extends BaseRequestBean {
	/**
	 * Unlike MoveObjectRequestBean, there is no source folder field here.
	 */
	private ObjectLookupBean toFolder = null;
	private ObjectLookupBean object = null;

	public ObjectLookupBean getToFolder() {
		return toFolder;
	}

	public void setToFolder(ObjectLookupBean toFolder) {
		this.toFolder = toFolder;
	}

	public ObjectLookupBean getObject() {
		return object;
	}

	public void setObject(ObjectLookupBean object) {
		this.object = object;
	}
}
