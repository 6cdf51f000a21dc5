/*
 * Sets up a GlobalObjectSessionFacade for directory objects by putting a
 * DirectoryObjectClientBeanDefinition into the inherited gosfc container as soon as the superclass
 * constructor has returned.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.DirectoryObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

/**
 * Facade for directory objects; it only installs the matching definition.
 */
public class DirectoryObjectSessionFacade extends GlobalObjectSessionFacade
{

  public DirectoryObjectSessionFacade(SessionController sessionController) throws Exception
  {
    super(sessionController);
    // Any definition the parent constructor may have stored in gosfc is replaced here, so this one
    // is what the facade works with.
    gosfc.setGlobalObjectClientBeanDefinition(new DirectoryObjectClientBeanDefinition(sessionController));
  }
}
