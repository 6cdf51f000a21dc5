package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.AttributeXMLObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

/**
 * Facade for attribute XML objects; it only installs the matching definition.
 */
public class AttributeXMLObjectSessionFacade extends FileObjectSessionFacade
{

  public AttributeXMLObjectSessionFacade(SessionController sessionController) throws Exception
  {
    super(sessionController);
    // Set after the superclass constructor, so this definition replaces any definition installed
    // earlier.
    gosfc.setGlobalObjectClientBeanDefinition(new AttributeXMLObjectClientBeanDefinition(sessionController));
  }
}
