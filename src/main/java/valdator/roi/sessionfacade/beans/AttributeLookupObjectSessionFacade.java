/*
 * Facade for attribute lookup objects that adds nothing to the base facade except installing an
 * AttributeLookupObjectClientBeanDefinition at construction.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.AttributeLookupObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

public class AttributeLookupObjectSessionFacade extends GlobalObjectSessionFacade
{
	
  public AttributeLookupObjectSessionFacade(SessionController sessionController) throws Exception
  {
    super(sessionController);
    gosfc.setGlobalObjectClientBeanDefinition(new AttributeLookupObjectClientBeanDefinition(sessionController));
  }
}
