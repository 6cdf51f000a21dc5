/*
 * Session bean for attribute lookup objects that adds nothing to GlobalObjectEJB.
 */
package valdator.roi.ejb.beans;

import javax.ejb.SessionBean;

public class AttributeLookupObjectEJB extends GlobalObjectEJB implements SessionBean {

  private static final long serialVersionUID = 1L;


}
