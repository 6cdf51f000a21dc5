/*
 * Builds web-service item beans from global objects and resolves object references for the service
 * classes that extend it. fillItemBean turns a list of requested attribute names into a parallel
 * array of string values. lookupObject turns an ObjectLookupBean into a GlobalObjectClientBean
 * using whichever key the lookup bean carries. The session bean passed to the constructor is kept
 * for subclasses, which read their session controller from it.
 */
package valdator.roi.interfaces.webservices.server;

import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.interfaces.webservices.client.beans.common.ItemBean;
import valdator.roi.interfaces.webservices.client.beans.common.ObjectLookupBean;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

import java.util.Vector;

public class BaseItemService {

  protected WebServiceSessionBean wsSessionBean = null;

  public BaseItemService(WebServiceSessionBean wsSessionBean) {
    this.wsSessionBean = wsSessionBean;
  }
  
  protected ItemBean fillItemBean(GlobalObjectClientBean globalObject, String[] requestedAttributes, String myPath) {
    // -1000 marks "no depth given"
    return fillItemBean(globalObject, requestedAttributes, myPath, -1000);
  }
    
  /**
   * The result has one slot per requested name, in the same order. Any slot whose value can't be
   * read becomes the unquoted text "null", so one bad attribute never fails the whole item. The
   * requestedAttributes array itself must not be null.
   */
  protected ItemBean fillItemBean(GlobalObjectClientBean globalObject, String[] requestedAttributes, String myPath, int depth) {
    ItemBean itemBean = new ItemBean();
    int len = requestedAttributes.length;
    String[] responseAttributes = new String[len];
    for (int i = 0; i < len; i++) {
      String attribute = requestedAttributes[i];
      if (attribute.equalsIgnoreCase("anyPath")) {
        try {
          // A path supplied by the caller wins, so the object's own folder path is only looked up
          // when myPath is null.
          if (myPath != null) {
            responseAttributes[i] = "\"" + myPath + "\"";
          }
          else {
            responseAttributes[i] = "\"" + globalObject.getAnyFolderPath() + "\"";
          }
        }
        catch (Exception e) {
          responseAttributes[i] = "null";
        }
      }
      else if (attribute.equalsIgnoreCase("depth") && (depth != -1000)) {
        responseAttributes[i] = "\"" + depth + "\"";
      }
      else if (attribute.equalsIgnoreCase("id")) {
        try {
          responseAttributes[i] = "\"" + globalObject.getId().toString() + "\"";
        }
        catch (Exception e) {
          responseAttributes[i] = "null";
        }
      }
      else if (attribute.equalsIgnoreCase("classname")) {
        try {
          responseAttributes[i] = "\"" + globalObject.getClassName() + "\"";
        }
        catch (Exception e) {
          responseAttributes[i] = "null";
        }
      }
      else {
        try {
          // Generic attributes are rendered by the attribute's own toString with the object's
          // session controller and are not wrapped in quotes, unlike the built-in cases above.
          responseAttributes[i] = globalObject.getAttribute(attribute).toString(globalObject.getSessionController());
        }
        catch (Exception e) {
          responseAttributes[i] = "null";
        }
      }
    }
    itemBean.setAttributes(responseAttributes);
    return itemBean;
  }
  
  /**
   * Copies the vector into an array in the same order. A null vector gives null and an empty one
   * gives an empty array; an element that is not an ItemBean throws ClassCastException.
   */
  protected ItemBean[] getItemBeans(Vector itemList) throws Exception {
    if (itemList != null) {
      int len = itemList.size();
      ItemBean[] itemBeans = new ItemBean[len];
      for (int i = 0; i < len; i++) {
        itemBeans[i] = (ItemBean)itemList.elementAt(i);
      }
      return itemBeans;
    }
    return null;
  }
  
  /**
   * Keys are tried in a fixed order: a non-empty full path, then an object id other than -1, then
   * a class name and name that are both non-empty. Null is returned when none of these is set or
   * the name search finds nothing.
   */
  protected GlobalObjectClientBean lookupObject(SessionController sessionController, ObjectLookupBean olBean) throws Exception {
    if ((olBean.getFullPath() != null) && (olBean.getFullPath().length() > 0)) {
      return sessionController.findGlobalObjectByPath(olBean.getFullPath());
    }
    else if (olBean.getObjectId() != -1) {
      return sessionController.getGlobalObjectById(new Long(olBean.getObjectId()));
    }
    else if ((olBean.getClassName() != null) && (olBean.getName() != null) && (olBean.getClassName().length() > 0) && (olBean.getName().length() > 0)) {
      ClassObjectClientBean classObject = sessionController.getClassObject(olBean.getClassName());
      SuperObjectClientBean[] soArr =
        sessionController.getSuperObjectByAttribute(sessionController, GlobalObjectClientBean.NAME_ATTRIBUTE, olBean.getName(), true, classObject);
      if ((soArr != null) && (soArr.length > 0)) {
        // If several objects of the class share the name, the first one in the returned array is
        // used.
        return (GlobalObjectClientBean)soArr[0];
      }
    }
    return null;
  }

  protected boolean isEmpty(String s) {
    return ((s == null) || (s.length() == 0));
  }
  
}
