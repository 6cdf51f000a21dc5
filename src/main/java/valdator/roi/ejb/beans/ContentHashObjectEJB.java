/*
 * Session bean that adds no members, taking all behaviour from InternalObjectEJB.
 */
package valdator.roi.ejb.beans;

import javax.ejb.SessionBean;

public class ContentHashObjectEJB extends InternalObjectEJB implements SessionBean {

  private static final long serialVersionUID = 1L;

}
