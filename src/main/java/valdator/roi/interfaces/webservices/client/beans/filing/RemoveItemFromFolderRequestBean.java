/*
 * Pairs the folder with the object, both as ObjectLookupBean and null until set, on top of the
 * transaction id of BaseRequestBean; its fields match MoveObjectRequestBean without toFolder.
 */
package valdator.roi.interfaces.webservices.client.beans.filing;

import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;

/**
 * Removes one folder link of an object.
 */
public class RemoveItemFromFolderRequestBean extends BaseRequestBean {
	private ObjectLookupBean fromFolder = null;
	private ObjectLookupBean object = null;

	public ObjectLookupBean getFromFolder() {
		return fromFolder;
	}

	public void setFromFolder(ObjectLookupBean fromFolder) {
		this.fromFolder = fromFolder;
	}

	public ObjectLookupBean getObject() {
		return object;
	}

	public void setObject(ObjectLookupBean object) {
		this.object = object;
	}
}
