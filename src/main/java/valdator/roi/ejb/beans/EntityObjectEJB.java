/*
 * Session bean with no members beyond a serial version id.
 */
package valdator.roi.ejb.beans;

import javax.ejb.SessionBean;

public class EntityObjectEJB extends FolderDocumentObjectEJB implements SessionBean {
	
	private static final long serialVersionUID = 1L;

}
