package valdator.roi.interfaces.webservices.client.utils.filing;

import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.items.ItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsBase;

/**
 * Returns the ID of the object at a full path, read through WsGetItemsAttributes. The reply is
 * kept for the error check; an unknown path gives null and the error key OBJECT_NOT_FOUND.
 */
public class WsGetIdFromFullPath extends WsBase {
	private String fullpath = null;
	private ItemsResponseBean itemsResponseBean = null;

	public WsGetIdFromFullPath(LoginResponseBean loginResponseBean, String url, String transactionId) {
		super(loginResponseBean, url, transactionId);
	}

	public Long doWs() throws Exception {
		WsGetItemsAttributes wsgia = new WsGetItemsAttributes(getLoginResponseBean(), getUrl(), getTransactionId());
		ObjectLookupBean object = new ObjectLookupBean();
		// The full path is sent exactly as set.
		object.setFullPath(fullpath);
		wsgia.addObject(object);
		wsgia.addAttribute("ID");
		itemsResponseBean = wsgia.doWs();
		genericResponseBean = itemsResponseBean;
		// Null comes back on an error key or when there are no items. A value that is not a number
		// once the quotes are stripped throws NumberFormatException.
		if (itemsResponseBean.getErrorKey() == null && itemsResponseBean.getItems() != null && itemsResponseBean.getItems().length > 0) {
			// the value comes quoted, e.g. "4711"
			return new Long(itemsResponseBean.getItems()[0].getAttributes()[0].replace("\"", ""));
		}
		return null;
	}

	public void setFullpath(String fullpath) {
		this.fullpath = fullpath;
	}

	public ItemsResponseBean getItemsResponseBean() {
		return itemsResponseBean;
	}
}
