package valdator.roi.interfaces.webservices.client.beans.filing;

import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;

/**
 * Reply of the filing operations.
 */
public class FilingResponseBean extends BaseResponseBean {
}
