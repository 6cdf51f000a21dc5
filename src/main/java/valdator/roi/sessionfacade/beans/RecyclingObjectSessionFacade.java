/*
 * Sets up a FolderObjectSessionFacade for recycling objects by replacing the definition in the
 * inherited gosfc container with a RecyclingObjectClientBeanDefinition after the superclass
 * constructor.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.RecyclingObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

/**
 * Facade for recycling objects; it only installs the matching definition.
 */
public class RecyclingObjectSessionFacade extends FolderObjectSessionFacade
{

  public RecyclingObjectSessionFacade(SessionController sessionController) throws Exception
  {
    super(sessionController);
    gosfc.setGlobalObjectClientBeanDefinition(new RecyclingObjectClientBeanDefinition(sessionController));
  }
}
