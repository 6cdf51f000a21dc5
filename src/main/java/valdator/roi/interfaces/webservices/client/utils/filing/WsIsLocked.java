/*
 * Reports an object's lock state as a Boolean. doWs asks WsGetItemsAttributes for the LOCKSTATE
 * attribute of the object given by setObject and stores the reply in genericResponseBean. It
 * returns null when the reply has an error key or no items.
 */
package valdator.roi.interfaces.webservices.client.utils.filing;

import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.roi.interfaces.webservices.client.beans.items.ItemsResponseBean;
import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.utils.common.WsBase;

/**
 * Tells whether an object is locked, read from its LOCKSTATE attribute through
 * WsGetItemsAttributes (0 is unlocked). An object that is not found gives null.
 */
public class WsIsLocked extends WsBase {
	private ObjectLookupBean object = null;

	public WsIsLocked(LoginResponseBean loginResponseBean, String url, String transactionId) {
		super(loginResponseBean, url, transactionId);
	}

	public Boolean doWs() throws Exception {
		WsGetItemsAttributes wsgia = new WsGetItemsAttributes(getLoginResponseBean(), getUrl(), getTransactionId());
		wsgia.addObject(object);
		wsgia.addAttribute("LOCKSTATE");
		ItemsResponseBean itemsResponseBean = wsgia.doWs();
		genericResponseBean = itemsResponseBean;
		if (itemsResponseBean.getErrorKey() == null && itemsResponseBean.getItems() != null && itemsResponseBean.getItems().length > 0) {
			String lockState = itemsResponseBean.getItems()[0].getAttributes()[0].replace("\"", "");
			// Any value other than exactly 0 after the quotes are stripped counts as locked. For
			// example, "0" gives false and "2" gives true.
			return Boolean.valueOf(!lockState.equals("0"));
		}
		return null;
	}

	public void setObject(ObjectLookupBean object) {
		this.object = object;
	}
}
