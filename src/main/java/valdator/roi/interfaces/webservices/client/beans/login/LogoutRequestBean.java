package valdator.roi.interfaces.webservices.client.beans.login;

import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;

/**
 * Request of the logout operation.
 */
public class LogoutRequestBean extends BaseRequestBean {
}
