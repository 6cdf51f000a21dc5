/*
 * Client bean for a permission bundle. It holds a name and an access level as attributes under the
 * keys below. The access level is stored as a plain number derived from an AccessLevel, and audit
 * entries for this class report the ACTION_EXT_NOT_FOR_SYNC action from AuditUtil.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.common.AccessLevel;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;

@ObjDoc(groups = { ObjDoc.Group.ADMINISTRATION }, description = "Client Bean for the PermissionBundleObject Class")
public class PermissionBundleObjectClientBean extends InternalObjectClientBean
    implements Serializable
{

  /**
   * Name of the ROI Class.
   */
  public static String CLASS_NAME = "PERMISSIONBUNDLEOBJECT";

  public static String ACCESSLEVEL_ATTRIBUTE = "ACCESSLEVEL";

  public static String NAME_ATTRIBUTE = "NAME";

  @Override
  public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController)
      throws Exception
  {
    return new PermissionBundleObjectClientBeanDefinition(sessionController);
  }

  public long getAccessLevel() throws Exception
  {
    // Returns the raw stored number, not an AccessLevel; callers that need the object must rebuild
    // it from this value.
    return getAttribute(ACCESSLEVEL_ATTRIBUTE).getLong();
  }

  public void setAccessLevel(final AccessLevel level) throws Exception
  {
    // Only the effective level is kept, boxed as a Long, so any other state of the AccessLevel
    // passed in is not stored.
    setAttribute(ACCESSLEVEL_ATTRIBUTE,
      AttributeValue.newAttributeValueObject(new Long(level.getEffectiveLevel())));
  }

  @ObjDocAttribute("the name of the Object")
  public String getName() throws Exception
  {
    return getAttribute(NAME_ATTRIBUTE).getString();
  }

  public void setName(final String name) throws Exception
  {
    setAttribute(NAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(name));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int makeAuditEntry()
  {
    return AuditUtil.ACTION_EXT_NOT_FOR_SYNC;
  }
}
