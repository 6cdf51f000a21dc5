/*
 * Sets up a FileObjectSessionFacade for MetaDb property entries. Once the file facade's
 * constructor has run, it replaces the definition in gosfc with a
 * MetaDbPropertyEntryObjectClientBeanDefinition.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

/**
 * Facade for MetaDb property entries; it only installs the matching definition.
 */
public class MetaDbPropertyEntryObjectSessionFacade extends FileObjectSessionFacade
{

  public MetaDbPropertyEntryObjectSessionFacade(SessionController sessionController) throws Exception
  {
    super(sessionController);
    gosfc.setGlobalObjectClientBeanDefinition(new MetaDbPropertyEntryObjectClientBeanDefinition(sessionController));
  }
}
