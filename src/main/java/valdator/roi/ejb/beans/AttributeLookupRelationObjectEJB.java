/*
 * Relation bean for attribute lookup relations that keeps RelationObjectEJB behaviour unchanged.
 */
package valdator.roi.ejb.beans;

import javax.ejb.SessionBean;

public class AttributeLookupRelationObjectEJB extends RelationObjectEJB implements SessionBean {


}
