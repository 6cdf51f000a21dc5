package valdator.roi.ejb.beans;

import javax.ejb.SessionBean;

/**
 * This is the bean class for the RemoteRelationObjectEJB enterprise bean.
 */
public class RemoteRelationObjectEJB extends InternalObjectEJB implements SessionBean
{
}
