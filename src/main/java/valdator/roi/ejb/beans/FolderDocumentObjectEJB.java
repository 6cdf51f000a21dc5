package valdator.roi.ejb.beans;

import javax.ejb.SessionBean;

/**
 * Session bean of the folder documents; all behaviour comes from FolderObjectEJB.
 */
public class FolderDocumentObjectEJB extends FolderObjectEJB implements SessionBean {

  /**
   * Fixed value keeps serialized beans readable when the class changes compatibly.
   */
  private static final long serialVersionUID = 1L;

}
