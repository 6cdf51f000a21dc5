/*
 * Starts metadata inheritance when attributes or folder membership change. Depending on the event
 * it queues the work, sends a message, or runs the inheritance at once with admin rights.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.AttributeXMLObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.workers.MetadataInheritor;

public class AttributeXMLObjectUtils
{

  public static void attributeObjectAdded(final GlobalObjectClientBean obj,
                                          final AttributeXMLObjectClientBean attributeObj)
    throws Exception
  {
    // Only folders queue inheritance, and only when the attribute is inheritable and
    // isDirectAttached holds for this folder.
    if (obj instanceof FolderObjectClientBean && attributeObj.isInheritable()
        && attributeObj.isDirectAttached(obj))
    {
      MetadataInheritor.queue(obj);
    }
  }

  public static void attributeObjectChanged(AttributeXMLObjectClientBean attributeObj)
    throws Exception
  {
    new MessageUtils().sendUpdateToMetaDataInheritanceEvent(attributeObj,
                                                            null);
  }

  public static void itemAdded(final GlobalObjectClientBean parent,
                               final GlobalObjectClientBean obj)
    throws Exception
  {
    MetadataInheritor.inherit(asAdmin(obj),
                              null);
  }

  /**
   * Unlike itemAdded, this passes the former parent on to inherit.
   */
  public static void itemRemoved(final GlobalObjectClientBean parent,
                                 final GlobalObjectClientBean obj)
    throws Exception
  {
    MetadataInheritor.inherit(asAdmin(obj),
                              parent);
  }

  /**
   * Returns obj itself when its session already has admin rights. Otherwise it reloads the same
   * object by id through an admin session, so the result may be a different instance.
   */
  private static <T extends GlobalObjectClientBean> T asAdmin(T obj)
    throws Exception
  {
    SessionController sessionController = obj.getSessionController();
    if (sessionController.isAdminEnabled())
      return obj;
    return (T)sessionController.asAdmin().getGlobalObjectById(obj.getId());
  }

}
