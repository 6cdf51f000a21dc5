/*
 * Adds a single long size value to the session id and error fields of BaseResponseBean; it reads 0
 * until set.
 */
package valdator.roi.interfaces.webservices.client.beans.administration;

import valdator.roi.interfaces.webservices.client.beans.common.BaseResponseBean;

/**
 * Free space of the database.
 */
public class GetFreeDBSizeResponseBean extends BaseResponseBean {
	private long freeDBSize = 0;

	public long getFreeDBSize() {
		return freeDBSize;
	}

	public void setFreeDBSize(long freeDBSize) {
		this.freeDBSize = freeDBSize;
	}
}
