/*
 * Carries the three inputs of a user deletion on top of the common request fields; it stores them
 * without checking that either user is set or that the two differ.
 */
package valdator.roi.interfaces.webservices.client.beans.administration;

import valdator.roi.interfaces.webservices.client.beans.common.BaseRequestBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;

/**
 * Deletes a user; owningUser takes over the user's objects.
 */
public class DeleteUserRequestBean extends BaseRequestBean {
	/**
	 * Both lookups start null until a caller sets them.
	 */
	private ObjectLookupBean user = null;
	private ObjectLookupBean owningUser = null;
	/**
	 * Defaults to false, so a request that never calls the setter does not ask for the home folder
	 * to be deleted.
	 */
	private boolean deleteHomeFolder = false;

	public ObjectLookupBean getUser() {
		return user;
	}

	public void setUser(ObjectLookupBean user) {
		this.user = user;
	}

	public ObjectLookupBean getOwningUser() {
		return owningUser;
	}

	public void setOwningUser(ObjectLookupBean owningUser) {
		this.owningUser = owningUser;
	}

	public boolean isDeleteHomeFolder() {
		return deleteHomeFolder;
	}

	public void setDeleteHomeFolder(boolean deleteHomeFolder) {
		this.deleteHomeFolder = deleteHomeFolder;
	}
}
