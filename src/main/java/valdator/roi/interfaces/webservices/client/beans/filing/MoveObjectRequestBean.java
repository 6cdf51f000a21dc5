/*
 * Carries three ObjectLookupBean fields for the source folder, the target folder and the object,
 * each null until set; the bean checks neither that they are present nor that they differ.
 */
package valdator.roi.interfaces.webservices.client.beans.filing;

import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;

/**
 * Moves an object from one folder to another.
 */
public class MoveObjectRequestBean extends BaseRequestBean {
	/**
	 * The one field here that AddItemToFolderRequestBean lacks.
	 */
	private ObjectLookupBean fromFolder = null;
	private ObjectLookupBean toFolder = null;
	private ObjectLookupBean object = null;

	public ObjectLookupBean getFromFolder() {
		return fromFolder;
	}

	public void setFromFolder(ObjectLookupBean fromFolder) {
		this.fromFolder = fromFolder;
	}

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
