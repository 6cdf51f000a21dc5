package valdator.roi.interfaces.webservices.client.utils.filing;

import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;

/**
 * Creates a folder through WsCreateObject: set the name, description or other attributes and
 * the destination folder; the reply returns the new object's ID.
 */
public class WsCreateFolder extends WsCreateObject {

	public WsCreateFolder(LoginResponseBean loginResponseBean, String url, String transactionId) {
		super(loginResponseBean, url, transactionId);
		// Called after super(), so FolderObject replaces any class name set before it.
		setClassName("FolderObject");
	}
}
