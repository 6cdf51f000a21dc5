/*
 * Sets up a FileObjectSessionFacade for object files by replacing the definition in the inherited
 * gosfc container with an ObjectFileObjectClientBeanDefinition after the superclass constructor.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.ObjectFileObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

/**
 * Facade for object files; it only installs the matching definition.
 */
public class ObjectFileObjectSessionFacade extends FileObjectSessionFacade
{

  public ObjectFileObjectSessionFacade(SessionController sessionController) throws Exception
  {
    super(sessionController);
    gosfc.setGlobalObjectClientBeanDefinition(new ObjectFileObjectClientBeanDefinition(sessionController));
  }
}
