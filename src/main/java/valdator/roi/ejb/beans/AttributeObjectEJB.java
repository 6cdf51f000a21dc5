package valdator.roi.ejb.beans;

import javax.ejb.SessionBean;

/**
 * Session bean of the attribute objects (ejb/AttributeObject); all behaviour comes from
 * SuperObjectEJB.
 */
public class AttributeObjectEJB extends SuperObjectEJB implements SessionBean {

  /**
   * Fixed, so serialized instances stay compatible when the class changes.
   */
  private static final long serialVersionUID = 1L;

}
