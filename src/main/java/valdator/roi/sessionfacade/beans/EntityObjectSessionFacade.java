/*
 * Handles entity objects on top of the folder-document facade; setEntityClass records the entity
 * class as the extended attribute "_valdator_entity_class".
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.EntityObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

public class EntityObjectSessionFacade extends FolderDocumentObjectSessionFacade
{

  public EntityObjectSessionFacade(SessionController _sessionController) throws Exception
  {
    super(_sessionController);
    gosfc.setGlobalObjectClientBeanDefinition(new EntityObjectClientBeanDefinition(_sessionController));
  }
  
  public void setEntityClass(String ec) throws Exception
  {
    setExtendedAttribute("_valdator_entity_class", ec, false);
  }

}
