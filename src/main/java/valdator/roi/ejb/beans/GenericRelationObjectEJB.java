/*
 * Declares a relation session bean that adds nothing to inherited relation behaviour.
 */
package valdator.roi.ejb.beans;

import javax.ejb.SessionBean;

public class GenericRelationObjectEJB extends RelationObjectEJB implements SessionBean
{

  private static final long serialVersionUID = 1L;

}
