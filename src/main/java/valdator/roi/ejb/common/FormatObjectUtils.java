package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderDocumentObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.search.SearchClass;

import java.util.Vector;

public class FormatObjectUtils {
  private SessionController sessionController = null;
  /**
   * Content can sit in file objects and in folder documents, so every search runs once per class
   * and the results are joined in this order.
   */
  private String[] allInterfaces = {FileObjectClientBean.CLASS_NAME, FolderDocumentObjectClientBean.CLASS_NAME};

  public FormatObjectUtils(SessionController s) {
    this.sessionController = s;
  }



  /**
   * Method to set a formatObject to all content objects with
   * the given extension
   * @param formatObject FormatObjectClientBean
   * @param extension String to use e.g. txt
   * @throws Exception
   */
  public void setFormatObjectToObjectsWithThisExtensions(FormatObjectClientBean formatObject, String extension) throws Exception {
    // A null result means nothing matched and there is nothing to update.
    ContentInterface[] contentObjects = getAllContentObjectsWithExtension(extension);
    if (contentObjects != null) {
      int len = contentObjects.length;
      for (int i = 0; i < len; i++) contentObjects[i].setFormatObject(formatObject);
    }
  }

  /**
   * Method to set a formatObject to all content objects with
   * the extension of the format object
   * @param formatObject FormatObjectClientBean
   * @throws Exception
   */
  public void setFormatObjectToObjectsWithThisExtensions(FormatObjectClientBean formatObject) throws Exception {
    setFormatObjectToObjectsWithThisExtensions(formatObject, formatObject.getExtension());
  }


  /**
   * get all file objects with the extension of the formatObject
   * @param formatObject FormatObjectClientBean
   * @return ContentInterface[] or null
   */
  public ContentInterface[] getAllContentObjectsWithExtension(FormatObjectClientBean formatObject) throws Exception {
    return getAllContentObjectsWithExtension(formatObject.getExtension());
  }


  /**
   * get all file objects with the given extension
   * @param extension String to use e.g. txt
   * @return ContentInterface[] or null
   */
  public ContentInterface[] getAllContentObjectsWithExtension(String extension) throws Exception {
    ContentInterface[] allObject = null;
    Vector v = new Vector();

    int len = allInterfaces.length;
    for (int i = 0; i < len; i++) {
      // The name value is "%." plus the extension, so "txt" becomes "%.txt". Pass the extension
      // without its leading dot.
      SuperObjectClientBean[] allBeans = sessionController.getSuperObjectByAttributes(sessionController,
                                                                                      sessionController.getClassObject(allInterfaces[i]),
                                                                                      new String[]{GlobalObjectClientBean.NAME_ATTRIBUTE}, new Object[]{"%." + extension},
                                                                                      new int[]{8}, new boolean[]{true}, new int[]{1}, null, null);
      if (allBeans != null) {
        int lenB = allBeans.length;
        for (int k = 0; k < lenB; k++) {
          // Every bean found is assumed to implement ContentInterface; any other type makes this
          // cast fail.
          ContentInterface contentInterface = (ContentInterface) allBeans[k];
          v.addElement(contentInterface);
          System.err.println(contentInterface.getName());
        }
      }
    }
    len = v.size();
    // Returns null rather than an empty array when nothing matches, so callers must check for
    // null.
    if (len > 0) {
      allObject = new ContentInterface[len];
      for (int i = 0; i < len; i++) allObject[i] = (ContentInterface) v.elementAt(i);
    }
    return allObject;
  }


  /**
   * Test for all object with this formatObject
   * @param formatObject FormatObjectClientBean
   * @return true if object found
   */
  public boolean hasObjectWithThisFormatObject(FormatObjectClientBean formatObject) throws Exception {
    int count = 0;
    int len = allInterfaces.length;
    for (int i = 0; i < len; i++) {
      SearchClass sc = new SearchClass(sessionController);
      sc.setBindOn();
      sc.setCountOnly();
      sc.setClassname(new String[]{allInterfaces[i]});
      // Count-only search per class. The counts are summed, so a match in either class gives true.
      sc.setAttributeData(allInterfaces[i], FileObjectClientBean.FORMATOBJECT_ATTRIBUTE, formatObject, 0, false);
      sc.openSearch(InternalObjectClientBean.CLASS_NAME);
      count += sc.getSelectCounter();
    }
    return (count > 0);
  }
}
