/*
 * Looks up one object's class name by its id. doWs builds a WsGetItemsAttributes request for a
 * single object and the single CLASSNAME attribute. It keeps the reply in itemsResponseBean and in
 * the inherited genericResponseBean, then strips the quotes from the first attribute of the first
 * item. setId must be called before doWs.
 */
package valdator.roi.interfaces.webservices.client.utils.filing;

import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.items.ItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsBase;

/**
 * Returns the class name of the object with an ID, read through WsGetItemsAttributes. The reply
 * is kept for the error check; an unknown ID gives null.
 */
public class WsGetClassNameFromId extends WsBase {
	private Long id = null;
	private ItemsResponseBean itemsResponseBean = null;

	public WsGetClassNameFromId(LoginResponseBean loginResponseBean, String url, String transactionId) {
		super(loginResponseBean, url, transactionId);
	}

	public String doWs() throws Exception {
		WsGetItemsAttributes wsgia = new WsGetItemsAttributes(getLoginResponseBean(), getUrl(), getTransactionId());
		ObjectLookupBean object = new ObjectLookupBean();
		// Unboxing the id throws NullPointerException if setId was never called or was given null.
		object.setObjectId(id.longValue());
		wsgia.addObject(object);
		wsgia.addAttribute("CLASSNAME");
		itemsResponseBean = wsgia.doWs();
		genericResponseBean = itemsResponseBean;
		if (itemsResponseBean.getErrorKey() == null && itemsResponseBean.getItems() != null && itemsResponseBean.getItems().length > 0) {
			// Only the first item is read, and attribute 0 is CLASSNAME because it is the only
			// attribute requested. For example, a quoted "FolderObject" becomes FolderObject.
			return itemsResponseBean.getItems()[0].getAttributes()[0].replace("\"", "");
		}
		return null;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public ItemsResponseBean getItemsResponseBean() {
		return itemsResponseBean;
	}
}
