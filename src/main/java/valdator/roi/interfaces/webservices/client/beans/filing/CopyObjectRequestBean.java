/*
 * Carries the object to copy, a target folder lookup and attribute names; it extends
 * BaseRequestBean, not BaseItemsRequestBean, so it has requestAttributes of its own but no paging
 * fields.
 */
package valdator.roi.interfaces.webservices.client.beans.filing;

import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;

/**
 * Copies an object, optionally into another folder; requestAttributes describe the copy in the reply.
 */
public class CopyObjectRequestBean extends BaseRequestBean {
	/**
	 * Null until set; the bean itself does not require a value here.
	 */
	private ObjectLookupBean toFolder = null;
	private ObjectLookupBean object = null;
	private String[] requestAttributes = null;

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

	public String[] getRequestAttributes() {
		return requestAttributes;
	}

	public void setRequestAttributes(String[] requestAttributes) {
		this.requestAttributes = requestAttributes;
	}
}
