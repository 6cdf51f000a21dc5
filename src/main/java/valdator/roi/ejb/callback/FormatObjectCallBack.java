/*
 * Ties format objects to the objects that use them and guards that link. After create, the new
 * format is assigned to objects whose extensions match it. Before delete, it refuses removal with
 * error 55 while any object still references the format. Before update, it rejects any change to
 * the extension or table-name attributes with error 73, since those values define which objects
 * the format covers.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.FormatObjectUtils;
import valdator.roi.ejb.common.SessionController;

public class FormatObjectCallBack extends CustomInternalObjectCallBack {


  @Override
  public void executeAfterCreate(
      SessionController sessionController,
      SuperObjectClientBeanDefinition def,
      SuperObjectClientBean clientBean) throws Exception {
    FormatObjectClientBean formatObject = (FormatObjectClientBean) clientBean;
    FormatObjectUtils utils = new FormatObjectUtils(sessionController);
    // The assignment runs before the parent hook, so the new format is applied as soon as it
    // exists.
    utils.setFormatObjectToObjectsWithThisExtensions(formatObject);

    super.executeAfterCreate(sessionController, def, clientBean);
  }

  @Override
  public void executeBeforeDelete(SessionController sessionController,
      SuperObjectClientBeanDefinition def, 
      SuperObjectClientBean clientBean) throws Exception {
    FormatObjectClientBean formatObject = (FormatObjectClientBean) clientBean;

    FormatObjectUtils utils = new FormatObjectUtils(sessionController);

    // The reference check runs before the parent delete, so a format in use raises the error
    // before any deletion work.
    if (utils.hasObjectWithThisFormatObject(formatObject)) {
      ExceptionUtils.handleException("FormatObject couldn't be delete, it has a reference to an object.", "valdator.roi.remote.exception.FormatObjectHasReference", 55);
    }

    super.executeBeforeDelete(sessionController, def, clientBean);
  }

  @Override
  public void executeBeforeUpdate(SessionController sessionController,
      SuperObjectClientBeanDefinition def, 
      SuperObjectClientBean clientBean) throws Exception {
    // The mere presence of either attribute in the definition triggers the error, even when the
    // value equals the current one.
    if (def.getAttribute(FormatObjectClientBean.EXTENSION_ATTRIBUTE) != null) {
      ExceptionUtils.handleException("Update not allowed for attribute: FormatObject." + FormatObjectClientBean.EXTENSION_ATTRIBUTE, "valdator.roi.remote.exception.AttributeUpdateNotAllowed", 73);
    }
    if (def.getAttribute(FormatObjectClientBean.TABLENAME_ATTRIBUTE) != null) {
      ExceptionUtils.handleException("Update not allowed for attribute: FormatObject." + FormatObjectClientBean.TABLENAME_ATTRIBUTE, "valdator.roi.remote.exception.AttributeUpdateNotAllowed", 73);
    }
    super.executeBeforeUpdate(sessionController, def, clientBean);
  }
}
