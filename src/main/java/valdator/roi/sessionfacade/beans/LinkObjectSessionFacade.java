/*
 * Adapts the folder facade to link objects. The constructor installs the link definition in gosfc,
 * and setLink stores a string under LinkObjectClientBean.LINK_ATTRIBUTE through the inherited
 * attribute path.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.LinkObjectClientBean;
import valdator.roi.ejb.client.beans.LinkObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

/**
 * Facade for link objects; besides the definition it sets the link string.
 */
public class LinkObjectSessionFacade extends FolderObjectSessionFacade
{

  public LinkObjectSessionFacade(SessionController sessionController) throws Exception
  {
    super(sessionController);
    gosfc.setGlobalObjectClientBeanDefinition(new LinkObjectClientBeanDefinition(sessionController));
  }

  public void setLink(String link) throws Exception
  {
    // The link goes through the same setAttributeInternal as any other attribute value, and the
    // string is passed on unchanged, null included.
    setAttributeInternal(LinkObjectClientBean.LINK_ATTRIBUTE, link);
  }
}
