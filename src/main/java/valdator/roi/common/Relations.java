/*
 * Decides whether deleting a relation should also delete its right object. A null right object or
 * a relation to itself gives false, and the "deleteAllReferences" system option gives true.
 * Otherwise the right object's leftward folder, allocation and change-history relations are
 * counted, and more than one keeps the object.
 */
package valdator.roi.common;

import valdator.roi.ejb.client.beans.AllocationRelationObjectClientBean;
import valdator.roi.ejb.client.beans.ChangeHistoryRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;

public class Relations {
  private static final String[] STRONG_RELATIONS = new String[] { FolderRelationObjectClientBean.CLASS_NAME,
      AllocationRelationObjectClientBean.CLASS_NAME, ChangeHistoryRelationObjectClientBean.CLASS_NAME };

  public static boolean deleteRightObject(SuperObjectClientBeanDefinition def, GlobalObjectClientBean left,
      GlobalObjectClientBean right) throws Exception {
    if (right == null) {
      return false;
    }
    if (left != null && left.equals(right)) {
      return false;
    }
    if (def.getSystemOption("deleteAllReferences") != null) {
      return true;
    }

    // One folder relation plus one allocation relation makes the count 2, giving false; a single
    // relation in total gives true.
    var count = 0;
    for (var className : STRONG_RELATIONS) {
      count += right.getLeftwardRelationCount(className);
      if (count > 1) {
        return false;
      }
    }

    return true;
  }
}
