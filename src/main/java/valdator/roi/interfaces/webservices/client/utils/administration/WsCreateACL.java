package valdator.roi.interfaces.webservices.client.utils.administration;

import valdator.roi.interfaces.webservices.client.beans.login.LoginResponseBean;
import valdator.roi.interfaces.webservices.client.utils.filing.WsCreateObject;

/**
 * Creates an ACL (a CustomAclObject) through WsCreateObject: set the name, description or other
 * attributes and the destination folder; the reply returns the new object's ID.
 */
public class WsCreateACL extends WsCreateObject {

	public WsCreateACL(LoginResponseBean loginResponseBean, String url, String transactionId) {
		super(loginResponseBean, url, transactionId);
		// Set after super(), so a later setClassName call by the caller replaces CustomAclObject.
		setClassName("CustomAclObject");
	}
}
