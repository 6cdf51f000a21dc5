package valdator.roi.interfaces.webservices.client.beans.filing;

import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;

/**
 * Reply of the upload: the id of the object holding the content.
 */
public class UploadFileResponseBean extends BaseResponseBean {
	/**
	 * Printed by WsFilingServlet as the whole text/plain body of the upload reply.
	 */
	private String objectId = null;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
}
