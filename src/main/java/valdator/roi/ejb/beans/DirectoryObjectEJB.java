package valdator.roi.ejb.beans;

import javax.ejb.SessionBean;

/**
 * Session bean of the directory objects (users and groups); all behaviour comes from
 * GlobalObjectEJB.
 */
public class DirectoryObjectEJB extends GlobalObjectEJB implements SessionBean {

  /**
   * Fixed, so serialized instances stay compatible when the class changes.
   */
  private static final long serialVersionUID = 1L;

}
