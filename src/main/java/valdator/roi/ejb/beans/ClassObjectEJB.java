package valdator.roi.ejb.beans;

import javax.ejb.SessionBean;

/**
 * Session bean of the class objects (ejb/ClassObject); all behaviour comes from SuperObjectEJB.
 */
public class ClassObjectEJB extends SuperObjectEJB implements SessionBean {

  /**
   * Fixed, so serialized instances stay compatible when the class changes.
   */
  private static final long serialVersionUID = 1L;

}
