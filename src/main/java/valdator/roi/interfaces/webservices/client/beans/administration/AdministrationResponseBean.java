package valdator.roi.interfaces.webservices.client.beans.administration;

import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;

/**
 * Reply of the administration operations.
 */
public class AdministrationResponseBean extends BaseResponseBean {
}
