package valdator.roi.ejb.beans;

import javax.ejb.SessionBean;

/**
 * Session bean of the internal objects; all behaviour comes from SuperObjectEJB.
 */
public class InternalObjectEJB extends SuperObjectEJB implements SessionBean {

  /**
   * Fixed value keeps serialized beans readable when the class changes compatibly.
   */
  private static final long serialVersionUID = 1L;

}
