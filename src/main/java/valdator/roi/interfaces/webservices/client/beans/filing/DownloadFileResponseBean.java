package valdator.roi.interfaces.webservices.client.beans.filing;

import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;

/**
 * Reply of the download.
 */
public class DownloadFileResponseBean extends BaseResponseBean {
}
